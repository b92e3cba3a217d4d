package com.mivorio.dev315366.app339868;

import android.database.DataSetObserver;

/**
 * Relays each data-set change to the ActivityChooserView it was built with. The base onChanged
 * runs first, then the view's static onDataChanged hook.
 */
final class ChooserDataObserver2 extends DataSetObserver
{

    ChooserDataObserver2(ActivityChooserView activitychooserview)
    {
        chooserView = activitychooserview;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        ActivityChooserView.onDataChanged(chooserView);
    }

    final ActivityChooserView chooserView;
}
