/*
 * Checks the first track's player: it loops while a level plays, and it is released while the game
 * menu is open, while the app is hidden, and on group select. With sound off, no player is
 * created.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
    static Object track(Phone p) {
        return ((Object[]) p.field(p.singleton("SoundPlayer"), "players"))[0];
    }

    static boolean looping(Phone p) {
        Object player = track(p);
        // A loop count of -1 together with state 400, the MMAPI started state, is taken as playing
        // on a loop.
        return player != null && p.num(player, "iLoopCount") == -1 && (Integer) p.call(player, "getState") == 400;
    }

    @Test
    public void trackZeroLoopsInPlayAndStopsForTheMenuHidingAndGroupSelect() {
        Phone p = Phone.playing(1, true);
        p.waitFor("the music", () -> looping(p));
        // Opening the game menu releases the track, and closing it starts the track again.
        p.key(Phone.LEFT_SOFT, () -> track(p) == null);
        p.key(Phone.RIGHT_SOFT, () -> looping(p));
        // Hiding the app stops the music and opens the game menu, which RIGHT_SOFT then closes.
        p.access.pauseApp();
        assertEquals(null, track(p));
        p.key(Phone.RIGHT_SOFT, () -> looping(p));
        ((long[][]) p.field(p.singleton("StopWatch"), "times"))[0][1] = System.currentTimeMillis() - 100000;
        // With the clock set 100 s back the timed level runs out, and leaving its result for group
        // select stops the music.
        p.waitFor("the time to run out", () -> p.num(p.screen(), "mode") == 3);
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 18);
        p.waitFor("the music to stop", () -> track(p) == null);
    }

    @Test
    public void withSoundOffNothingPlays() {
        Phone p = Phone.playing(0, false);
        Phone.pause(500);
        assertEquals(0, p.num(p.singleton("SoundPlayer"), "volume"));
        // Both player slots stay empty.
        assertArrayEquals(new Object[2], (Object[]) p.field(p.singleton("SoundPlayer"), "players"));
    }
}
