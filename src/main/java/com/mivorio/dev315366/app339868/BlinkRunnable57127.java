/*
 * Flips the timeCurrentView label between visible and invisible, driven by radio.unusedFlag: true
 * shows it and sets the flag false, false hides it and sets it true.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnable57127
    implements Runnable
{

    BlinkRunnable57127(Radio57127 radio57127)
    {
        radio = radio57127;
    }

    // Toggles the time label's visibility on each run
    @Override
    public final void run()
    {
        boolean flag = false;
        // A null label leaves both the view and the flag unchanged.
        if (radio.timeCurrentView != null)
        {
            if (radio.unusedFlag)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Radio57127 radio57127 = radio;
            // Inverting the flag last makes consecutive runs alternate.
            if (!radio.unusedFlag)
            {
                flag = true;
            }
            radio57127.unusedFlag = flag;
        }
    }

    final Radio57127 radio;
}
