package com.mivorio.dev315366.app339868;

import android.view.View;
import android.widget.TextView;

// Toggles the time view on each run so that it blinks.
class PlayerV2BlinkTask
	implements Runnable
{
	final Radio57125 player;

	PlayerV2BlinkTask(Radio57125 player)
	{
		this.player = player;
	}

	public final void run()
	{
		TextView textView = player.currentTimeView;
		if (textView != null) {
			// Visibility follows the flag before it flips, so successive runs alternate shown and
			// hidden. A null view leaves the flag untouched.
			if (player.keepPlaying)
				textView.setVisibility(View.VISIBLE);
			else
				textView.setVisibility(View.INVISIBLE);
			player.keepPlaying = !player.keepPlaying;
		}
	}
}
