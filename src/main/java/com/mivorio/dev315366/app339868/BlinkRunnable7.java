/*
 * Each run flips timeCurrentView between visible and invisible, using dialogShown as the blink
 * phase, which gives a blinking elapsed-time display when the runnable is posted repeatedly.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnable7
    implements Runnable
{

    final Radio57128 radio;

    BlinkRunnable7(Radio57128 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            // If the flag is true the view is shown, then the flag is inverted so the next run
            // hides it. With no view, the flag stays unchanged.
            if(radio.dialogShown)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            Radio57128 activity = radio;
            boolean shown = activity.dialogShown;
            boolean toggled = false;
            if(!shown)
                toggled = true;
            activity.dialogShown = toggled;
        }
    }
}
