/*
 * Drives the in-play game menu, the options screen and the help screen with key presses, and
 * checks their fields and host states. open and item read the menu fields of the current screen.
 * item steps the cursor down one press at a time, and each press waits for the index to change
 * before the next. The waits use host state 5 for the main menu, 8 for options, 6 for help and 9
 * for play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMenuTest {
    static boolean open(Phone p) {
        return p.num(p.screen(), "menuOpen") == 1;
    }

    static void item(Phone p, int index) {
        // key repeats a press until its condition holds, so waiting for any change, not for index,
        // moves one row per call and lets the cursor wrap.
        while (p.num(p.screen(), "menuIndex") != index) {
            int at = p.num(p.screen(), "menuIndex");
            p.key(Phone.DOWN, () -> p.num(p.screen(), "menuIndex") != at);
        }
    }

    @Test
    public void theGameMenuStopsTheClockAndLeadsToOptionsHelpAndTheMainMenu() {
        Phone p = Phone.playing(0, false);
        Object watch = p.singleton("StopWatch");
        // Opening the menu must also stop the stop watch, and closing it with FIRE starts it
        // again.
        p.key(Phone.LEFT_SOFT, () -> open(p) && !(Boolean) p.call(watch, "isRunning", 0));
        p.key(Phone.FIRE, () -> !open(p) && (Boolean) p.call(watch, "isRunning", 0));
        p.key(Phone.LEFT_SOFT, () -> open(p));
        item(p, 1);
        p.key(Phone.FIRE, () -> p.state() == 8);
        // Back from options returns to play with the menu still open, so item can pick the next
        // entry without reopening it.
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 9);
        item(p, 2);
        p.key(Phone.FIRE, () -> p.state() == 6);
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 9);
        assertTrue(open(p));
        p.key(Phone.RIGHT_SOFT, () -> !open(p));
        // Hiding the app while the menu is closed opens it again.
        p.access.pauseApp();
        assertTrue(open(p));
        item(p, 3);
        // Item 3 leaves play for the main menu.
        p.key(Phone.FIRE, () -> p.state() == 5);
    }

    @Test
    public void optionsKeepTheVolumeAndTileSetOnOkAndRestoreThemOnBack() {
        Phone p = Phone.start().toList(false);
        Object sound = p.singleton("SoundPlayer");
        Object board = p.field(p.screen(), "board");
        p.menuItem(3, () -> p.state() == 8);
        // Sound was declined, so the volume starts at 0 and each RIGHT adds 20, up to 100.
        for (int volume = 20; volume <= 100; volume += 20) {
            int v = volume;
            p.key(Phone.RIGHT, () -> p.num(sound, "volume") == v);
        }
        // A further RIGHT at 100 leaves the volume there, as LEFT then reaching 80 shows.
        p.tap(Phone.RIGHT);
        p.key(Phone.LEFT, () -> p.num(sound, "volume") == 80);
        // UP moves to the other half, the tile-set row, where RIGHT picks set 1.
        p.key(Phone.UP, () -> p.num(p.host(), "selectedHalf") == 1);
        p.key(Phone.RIGHT, () -> p.num(p.host(), "tileSet") == 1);
        // OK applies both changes: the board takes tileSet 1, and its tiles become image set 1.
        p.key(Phone.LEFT_SOFT, () -> p.state() == 5);
        assertEquals(1, p.num(board, "tileSet"));
        assertSame(((Object[]) p.field(board, "tileImages"))[1], p.field(board, "tiles"));
        // The daily offer shows again on the main menu and is closed first; the cursor is still on
        // item 3, so FIRE reopens options.
        p.closeOffer();
        p.key(Phone.FIRE, () -> p.state() == 8);
        p.key(Phone.RIGHT, () -> p.num(sound, "volume") == 100);
        p.key(Phone.DOWN, () -> p.num(p.host(), "selectedHalf") == 1);
        p.key(Phone.RIGHT, () -> p.num(p.host(), "tileSet") == 2);
        // Back discards the new volume and tile set: the volume is restored to 80, and both host
        // and board keep set 1.
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 5);
        assertEquals(80, p.num(sound, "volume"));
        assertEquals(1, p.num(p.host(), "tileSet"));
        assertEquals(1, p.num(board, "tileSet"));
    }

    @Test
    public void helpSlidesBetweenThreePagesAndScrollsTheLongOne() {
        Phone p = Phone.start().toList(false);
        p.menuItem(4, () -> p.state() == 6);
        // Each key is paired with its expected page: RIGHT goes from 0 to 1, LEFT back to 0, and
        // LEFT again wraps to 2.
        int[] keys = {Phone.RIGHT, Phone.LEFT, Phone.LEFT};
        int[] pages = {1, 0, 2};
        for (int i = 0; i < keys.length; i++) {
            int page = pages[i];
            p.key(keys[i], () -> p.num(p.host(), "helpPage") == page);
            // The next key is sent only once the slide has ended.
            p.waitFor("the slide", () -> p.num(p.host(), "subState") == 0);
            if (page == 1) {
                // Page 1 is the long one, so it can scroll one step down and back.
                assertTrue(p.num(p.host(), "maxScroll") > 0);
                p.key(Phone.DOWN, () -> p.num(p.host(), "scrollOffset") == 1);
                p.key(Phone.UP, () -> p.num(p.host(), "scrollOffset") == 0);
            }
        }
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 5);
    }
}
