package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {

    @Test
    public void urlPlaysTheUrlAndRewindGoesBackToTheStart() {
        String url = "http://localhost:8000/Radio57106/episode.mp3";
        // Only this URL has media info, so the player can prepare no other source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        SoundboardService service =
                Robolectric.buildService(SoundboardService.class).create().get();

        service.onStartCommand(new Intent("com.mivorio.dev315366.app339868.soundboard.action.URL",
                Uri.parse(url), RuntimeEnvironment.getApplication(), SoundboardService.class),
                0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertTrue(service.isPlaying());
        assertEquals(url, service.getCurrentItem().getUri());
        assertTrue(service.getPosition() >= 2000);

        service.onStartCommand(new Intent(service.getRewindAction()), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, service.getPosition());
        assertTrue(service.isPlaying());
    }
}
