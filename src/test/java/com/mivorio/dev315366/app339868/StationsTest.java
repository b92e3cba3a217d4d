package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Every station screen, in turn, opens from the launcher with its title, dimmed background,
 * control bar and one row per track of its arrays, and plays its first row when it is tapped.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationsTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> stations() {
        List<Object[]> stations = new ArrayList<>();
        for (int number = 57106; number <= 57128; number++) {
            stations.add(new Object[] { "Radio" + number });
        }
        return stations;
    }

    private final String station;

    public StationsTest(String station) {
        this.station = station;
    }

    @Test
    public void opensShowsItsTracksAndPlaysTheFirst() throws Exception {
        Device device = new Device();
        SherlockListActivity screen = device.launch(station);

        assertEquals("Radio " + station.substring(5), screen.getSupportActionBar().getTitle());
        assertEquals(0x7f333333, ((ColorDrawable) screen.findViewById(R.id.background_frosting)
                .getBackground()).getColor());
        for (int id : new int[] { R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next,
                R.id.indicator_shuffle_box, R.id.indicator_repeat_box, R.id.track_title,
                R.id.time_current, R.id.seekbar }) {
            assertNotNull(screen.findViewById(id));
        }

        String[] titles = RuntimeEnvironment.getApplication().getResources().getStringArray(
                screen.getResources().getIdentifier(station + "_track_titles", "array",
                        screen.getPackageName()));
        ListView list = screen.getListView();
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        device.run();
        AudioService service = device.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(titles[0], service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(titles[0], ((TextView) screen.findViewById(R.id.track_title)).getText()
                .toString());
    }

    @Test
    public void shuffleAndRepeatBoxesCycleTheServicesModes() throws Exception {
        Device device = new Device();
        SherlockListActivity screen = device.launch(station);
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        device.run();
        AudioService service = device.service(AudioService.class);

        for (PlaylistMode mode : new PlaylistMode[] { PlaylistMode.SHUFFLE,
                PlaylistMode.SEQUENTIAL }) {
            screen.findViewById(R.id.indicator_shuffle_box).performClick();
            assertEquals(mode, service.getPlaylistMode());
        }
        for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS,
                RepeatMode.OFF }) {
            screen.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(mode, service.getPlaylist().getRepeatMode());
        }
    }
}
