/*
 * On each global layout pass, and only while view.c() is true, calls dismiss on view.f() when the
 * view is hidden, or show when shown.
 */
package com.mivorio.dev315366.app339868;

import android.view.ViewTreeObserver;

class ActivityChooserLayoutListener
	implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ActivityChooserView view;

	ActivityChooserLayoutListener(ActivityChooserView view)
	{
		this.view = view;
	}

	public final void onGlobalLayout()
	{
		if (view.c())
			if (!view.isShown())
				view.f().dismiss();
			else {
				view.f().show();
				if (view.a != null)
				view.a.subUiVisibilityChanged(true);
			}
	}
}
