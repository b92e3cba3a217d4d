/*
 * Unit tests for Playlist.advance on a three-track asset playlist in each playlist mode and repeat
 * mode. advance returns whether a track is current after the move, and getCurrentIndex is -1 once
 * playback has stopped.
 */
package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** How advance() moves at the end of the list in each playlist mode and repeat mode. */
public class PlaylistTest {

    /**
     * A current index of -1 builds a playlist with no track chosen yet.
     */
    private static Playlist playlist(PlaylistMode mode, RepeatMode repeat, int current) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < 3; i++) {
            items.add(new AudioItem("Track " + i, "", "track" + i + ".wav", SourceType.ASSET));
        }
        Playlist playlist = new Playlist("Radio57106/radio_playlist", null, items, null);
        playlist.setPlaylistMode(mode);
        playlist.setRepeatMode(repeat);
        playlist.setCurrentIndex(current);
        return playlist;
    }

    @Test
    public void sequentialStopsAfterTheLastTrackWithoutRepeatAndWrapsWithAllTracks() {
        Playlist off = playlist(PlaylistMode.SEQUENTIAL, RepeatMode.OFF, 2);
        // From the last index, 2, with repeat off, advance returns false and the index becomes -1.
        assertFalse(off.advance(AdvanceReason.COMPLETED));
        assertEquals(-1, off.getCurrentIndex());

        Playlist all = playlist(PlaylistMode.SEQUENTIAL, RepeatMode.ALL_TRACKS, 2);
        // With repeat on all tracks, the index wraps from 2 to 0.
        assertTrue(all.advance(AdvanceReason.COMPLETED));
        assertEquals(0, all.getCurrentIndex());
    }

    @Test
    public void oneTrackRepeatsWhenATrackEndsAndMovesOnWhenAsked() {
        Playlist one = playlist(PlaylistMode.SEQUENTIAL, RepeatMode.ONE_TRACK, 2);
        // A track that ends replays itself: the index stays 2. A manual move still advances,
        // wrapping to 0.
        assertTrue(one.advance(AdvanceReason.COMPLETED));
        assertEquals(2, one.getCurrentIndex());
        assertTrue(one.advance(AdvanceReason.MANUAL));
        assertEquals(0, one.getCurrentIndex());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceThenStopsWithoutRepeat() {
        Playlist shuffle = playlist(PlaylistMode.SHUFFLE, RepeatMode.OFF, -1);
        Set<Integer> visited = new HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            assertTrue(shuffle.advance(AdvanceReason.COMPLETED));
            // Set.add returns false for an index already seen, so a repeated shuffle pick fails
            // here.
            assertTrue(visited.add(shuffle.getCurrentIndex()));
        }
        assertEquals(3, visited.size());
        // After all three tracks, a fourth advance stops and resets the index to -1.
        assertFalse(shuffle.advance(AdvanceReason.COMPLETED));
        assertEquals(-1, shuffle.getCurrentIndex());
    }

    @Test
    public void shuffleWithAllTracksStartsANewRoundWithAnotherTrack() {
        Playlist shuffle = playlist(PlaylistMode.SHUFFLE, RepeatMode.ALL_TRACKS, -1);
        int previous = -1;
        // Nine advances make three shuffle rounds. Each pick must differ from the one before,
        // including across the end of a round.
        for (int i = 0; i < 9; i++) {
            assertTrue(shuffle.advance(AdvanceReason.COMPLETED));
            assertTrue(shuffle.getCurrentIndex() != previous);
            previous = shuffle.getCurrentIndex();
        }
    }
}
