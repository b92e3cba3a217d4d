package com.mivorio.dev315366.app339868;

import android.view.View;
import android.widget.TextView;

// Toggles the time view on each run so that it blinks.
class PlayerBlinkTask
	implements Runnable
{
	final Radio57124 player;

	PlayerBlinkTask(Radio57124 player)
	{
		this.player = player;
	}

	public final void run()
	{
		TextView textView = player.currentTimeView;
		if (textView != null) {
			// Visibility follows the flag before it flips, so successive runs alternate shown and
			// hidden. A null view leaves the flag untouched.
			if (player.hasPendingIntent)
				textView.setVisibility(View.VISIBLE);
			else
				textView.setVisibility(View.INVISIBLE);
			player.hasPendingIntent = !player.hasPendingIntent;
		}
	}
}
