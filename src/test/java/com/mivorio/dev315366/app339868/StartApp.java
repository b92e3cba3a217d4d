package com.mivorio.dev315366.app339868;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Starts a station screen as Android would from the launcher (the station named by the
 * start.station property, Radio57106 by default), taps its first row, and prints the screen's
 * title, its rows and the play state it then shows. Run by the README's start command; Device does
 * the device's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Robolectric 4.18.1 prints every broadcast it delivers to standard error; the example's
        // own lines go to standard output.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        String station = System.getProperty("start.station", "Radio57106");
        Device device = new Device();
        SherlockListActivity screen = device.launch(station);

        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        System.out.println("Screen: " + screen.getSupportActionBar().getTitle());
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            System.out.println("  row " + i + ": " + rows.getItem(i));
        }

        list.performItemClick(rows.getView(0, null, list), 0, 0);
        device.run();

        TextView title = (TextView) screen.findViewById(R.id.track_title);
        TextView time = (TextView) screen.findViewById(R.id.time_current);
        System.out.println("Tapped row 0: player " + device.service(AudioService.class).getState()
                + ", pause button " + (screen.findViewById(R.id.pause).getVisibility() == View.VISIBLE
                        ? "shown" : "hidden")
                + ", title \"" + title.getText() + "\", time " + time.getText());
    }
}
