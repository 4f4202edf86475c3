/*
 * Checks mode select and group select: the mode carousel, the timed mode's single unlocked group,
 * and the scrolling window of daily groups. Each key waits for the host field it should change.
 * Mode changes also wait for the slide to end, so that the next key is taken.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GroupTest {
    static int host(Phone p, String name) {
        return p.num(p.host(), name);
    }

    @Test
    public void modeSelectCyclesTheThreeModesAndOpensGroupSelect() {
        Phone p = Phone.start().toModeSelect();
        int[] keys = {Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT};
        // RIGHT cycles 0, 1, 2 and wraps to 0; LEFT from 0 wraps to 2.
        int[] modes = {1, 2, 0, 2};
        for (int i = 0; i < keys.length; i++) {
            int mode = modes[i];
            p.key(keys[i], () -> host(p, "levelMode") == mode);
            p.waitFor("the slide", () -> host(p, "subState") == 0);
        }
        // Group select (18) backs out to mode select (17) and then to the main menu (5).
        p.key(Phone.LEFT_SOFT, () -> p.state() == 18);
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 17);
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 5);
    }

    @Test
    public void theTimedModeKeepsToItsUnlockedGroupAndOkStartsTheSelectedGroup() {
        Phone p = Phone.start().toModeSelect();
        p.toGroups(1);
        p.waitFor("one group", () -> host(p, "levelCount") == 1);
        // A fresh save unlocks one timed group, so RIGHT leaves the cell at 0.
        p.tap(Phone.RIGHT);
        assertEquals(0, host(p, "levelCell"));
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 17);
        p.toGroups(0);
        p.key(Phone.RIGHT, () -> host(p, "levelCell") == 1);
        p.startGroup();
        // Group 1 begins at level 5, after group 0's five levels.
        assertEquals(5, p.num(p.screen(), "col"));
    }

    @Test
    public void theGroupWindowScrollsARowAtATimeAndWrapsAtBothEnds() {
        Phone p = DailyTest.twentyDays().toMenu(false);
        p.waitFor("the offer", () -> host(p, "showDailyOffer") == 1);
        p.key(Phone.LEFT_SOFT, () -> p.state() == 18);
        // Four groups a row and two rows in view; today's group, the last, is in the bottom row.
        int[][] steps = {{0, 19, 12, 20}, {Phone.RIGHT, 0, 0, 8}, {Phone.LEFT, 19, 12, 20}, {Phone.UP, 15, 12, 20},
            {Phone.UP, 11, 8, 16}, {Phone.DOWN, 15, 8, 16}, {Phone.DOWN, 19, 12, 20}, {Phone.DOWN, 0, 0, 8}};
        // Each step is the key, the expected cell, then the window's first cell and end cell; a
        // key of 0 only checks the window. From the last cell, 19, RIGHT wraps to 0 and LEFT wraps
        // back. UP to 15 keeps the window, 11 pulls it up a row to 8..16, and DOWN past 19 wraps
        // to the top.
        for (int[] step : steps) {
            if (step[0] != 0) {
                p.key(step[0], () -> host(p, "levelCell") == step[1]);
            }
            p.waitFor("rows " + step[2] + " to " + step[3], () -> host(p, "rowStart") == step[2] && host(p, "rowEnd") == step[3]);
        }
    }
}
