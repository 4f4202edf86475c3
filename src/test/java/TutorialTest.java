/*
 * Reaches state 16 from the list by choosing entry 0, then presses FIRE until the screen's mode is
 * 10. One test taps FIRE until the state leaves 16. It records the mapIndex of each board seen
 * with an emptied grid, and expects state 17 with maps 0 and 1. The other expects the right soft
 * key to give state 17 while mode stays 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class TutorialTest {
    static Phone toTutorial() {
        Phone p = Phone.start().toList(false);
        p.menuItem(0, () -> p.state() == 16);
        p.key(Phone.FIRE, () -> p.num(p.screen(), "mode") == 10);
        return p;
    }

    /**
     * Returns false at the first cell that is neither 0 nor -1; a grid with no cells counts as
     * empty.
     */
    static boolean empty(Phone p, Object board) {
        for (byte[] row : (byte[][]) p.field(board, "grid")) {
            for (byte cell : row) {
                if (cell != 0 && cell != -1) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void fireAtEachDialogClearsBothBoardsAndEndsInModeSelect() {
        Phone p = toTutorial();
        Object board = p.field(p.screen(), "board");
        // The TreeSet drops repeats and sorts, so the string is "[0, 1]" whatever order maps are
        // cleared in.
        Set<Integer> cleared = new TreeSet<>();
        // Caps the loop at two minutes, so a state stuck at 16 fails the assertion below.
        long end = System.currentTimeMillis() + 120000;
        while (p.state() == 16 && System.currentTimeMillis() < end) {
            if (empty(p, board)) {
                cleared.add(p.num(board, "mapIndex"));
            }
            p.tap(Phone.FIRE);
        }
        assertEquals(17, p.state());
        assertEquals("[0, 1]", cleared.toString());
    }

    @Test
    public void theRightSoftKeyInTheFirstDialogSkipsToModeSelect() {
        Phone p = toTutorial();
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 17);
        assertTrue(p.num(p.screen(), "mode") == 10);
    }
}
