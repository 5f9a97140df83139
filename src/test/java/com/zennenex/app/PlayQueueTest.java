/*
 * Exercises the play queue held by the MusicDataMng singleton: choosing a current track, then the
 * next and previous indices it returns under the shuffle and repeat flags. Because the singleton
 * outlives each test, clear resets it through onDestroy after every test.
 */
package com.zennenex.app;

import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.object.TrackObject;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayQueueTest {

    private final MusicDataMng queue = MusicDataMng.getInstance();

    @After
    public void clear() {
        queue.onDestroy();
    }

    /**
     * Tracks differ only by id, and the title is "t" plus the id. setCurrentIndex finds track(3)
     * though it is a fresh object, so it does not match by identity.
     */
    private static TrackObject track(long id) {
        return new TrackObject(id, 1000, "t" + id, null);
    }

    @Test
    public void nextAndPreviousFollowShuffleAndRepeat() {
        // An empty queue has no next track and reports -1.
        assertEquals(-1, queue.getNextIndex(false, false));
        ArrayList<TrackObject> tracks = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            tracks.add(track(i));
        }
        queue.setListPlayingTrackObjects(tracks);
        assertEquals(-1, queue.getCurrentIndex());
        // Track 9 is not in the list, so it is refused. Track 3 sits at index 2.
        assertFalse(queue.setCurrentIndex(track(9)));
        assertTrue(queue.setCurrentIndex(track(3)));
        assertEquals(2, queue.getCurrentIndex());
        assertEquals(3, queue.getNextIndex(false, false));
        // The first flag is shuffle, as the loop below shows. With the second flag also set, next
        // stays on the current index 2.
        assertEquals(2, queue.getNextIndex(true, true));
        assertEquals(1, queue.getPrevIndex(false));
        queue.setCurrentIndex(3);
        // At the last index (3) without shuffle, next gives -1: the queue does not wrap.
        assertEquals(-1, queue.getNextIndex(false, false));
        queue.setCurrentIndex(0);
        assertEquals(-1, queue.getPrevIndex(false));
        // Starting from index 0, 200 rounds of shuffled next and previous together yield exactly
        // 1, 2 and 3. They never yield 0 or -1, so shuffle avoids the current track.
        HashSet<Integer> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            seen.add(queue.getNextIndex(true, false));
            seen.add(queue.getPrevIndex(true));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), seen);

        // A one-track queue has nowhere to shuffle to, so both directions give -1.
        queue.setListPlayingTrackObjects(new ArrayList<>(tracks.subList(0, 1)));
        queue.setCurrentIndex(0);
        assertEquals(-1, queue.getNextIndex(true, false));
        assertEquals(-1, queue.getPrevIndex(true));
    }
}
