/*
 * Flips the current-time label between visible and invisible, using radio.unusedFlag as the phase:
 * true shows the label and sets the flag false, false hides it and sets it true.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnable57126
    implements Runnable
{

    BlinkRunnable57126(Radio57126 radio57126)
    {
        radio = radio57126;
    }

    // Toggles the time label's visibility on each run
    @Override
    public final void run()
    {
        boolean flag = false;
        // Without a time label the run changes nothing, not even the flag.
        if (radio.currentTimeView != null)
        {
            if (radio.unusedFlag)
            {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Radio57126 radio57126 = radio;
            // The flag is inverted after the visibility change, so two runs restore the starting
            // state.
            if (!radio.unusedFlag)
            {
                flag = true;
            }
            radio57126.unusedFlag = flag;
        }
    }

    final Radio57126 radio;
}
