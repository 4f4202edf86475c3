/*
 * Plays levels through the Phone helpers and checks how each ends: a cleared or failed result, the
 * path rules, the timed clock, and a timed group's score and unlock. The last test bypasses play
 * and drives the board's update directly on grids it installs, to check flipping, row clearing and
 * falling. Screen mode 2 is a cleared level and 3 a failed one. The board's state 8 is won and 9
 * is failed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    /** The paths that solve the first group of maputmost.dat, the timed mode's levels. */
    static final int[][][] TIMED = {
        Phone.column(3, 1, 5),
        {{0, 2}, {0, 1}, {0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {4, 1}, {4, 2}},
        {{2, 3}, {2, 2}, {1, 2}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {5, 2}, {4, 2}, {4, 3}, {5, 3}},
        {{8, 5}, {8, 6}, {8, 7}, {7, 7}, {7, 6}, {7, 5}, {6, 5}, {6, 6}, {6, 7}, {5, 7}, {5, 6}, {5, 5}},
        {{4, 2}, {4, 1}, {3, 1}, {3, 0}, {4, 0}, {5, 0}, {5, 1}, {6, 1}, {6, 2}, {6, 3}, {7, 3}, {7, 4}, {6, 4},
            {5, 4}, {5, 3}},
    };

    @Test
    public void aClearedLevelAddsTheSecondsLeftAndPlaysTheNextOne() {
        Phone p = Phone.playing(0, false);
        // Column 3 from row 1 to 5 solves mode 0's first level.
        assertEquals(2, p.draw(Phone.column(3, 1, 5)));
        // RIGHT_SOFT on the result moves to the next level, col 1; the score is printed if the
        // check fails.
        p.key(Phone.RIGHT_SOFT, () -> p.num(p.screen(), "col") == 1);
        assertTrue(p.path(p.screen(), "score").toString(), (Long) p.path(p.screen(), "score") > 90);
        p.waitPlay();
    }

    @Test
    public void aKeyHeldIntoPlayAndLetGoWhileAnotherIsHeldDoesNotMoveTheCursor() {
        Phone p = Phone.start().toModeSelect();
        p.toGroups(1);
        // RIGHT is held while play starts, which drops the keys held until then.
        p.access.getDisplayAccess().keyPressed(Phone.RIGHT);
        Object puzzle = p.startGroup();
        int x = p.num(puzzle, "cellX");
        p.access.getDisplayAccess().keyPressed(Phone.DOWN);
        p.access.getDisplayAccess().keyReleased(Phone.RIGHT);
        p.access.getDisplayAccess().keyReleased(Phone.DOWN);
        // After a second, the release of RIGHT while DOWN is held must not have moved cellX.
        Phone.pause(1000);
        assertEquals(x, p.num(puzzle, "cellX"));
    }

    @Test
    public void aFailedLevelIsPlayedAgain() {
        Phone p = Phone.playing(0, false);
        // Column 2 does not solve the level, so it fails (3); after RIGHT_SOFT the same level, col
        // 0, starts again with an empty path.
        assertEquals(3, p.draw(Phone.column(2, 1, 5)));
        p.key(Phone.RIGHT_SOFT, () -> p.num(p.screen(), "mode") != 3);
        assertEquals(0, p.num(p.screen(), "col"));
        p.waitPlay();
        assertEquals(0, p.num(p.field(p.screen(), "puzzle"), "pathLength"));
    }

    @Test
    public void thePathRefusesItsOwnCellsStepsBackAndIsDropped() {
        Phone p = Phone.playing(0, false);
        Object puzzle = p.field(p.screen(), "puzzle");
        // FIRE starts the path at the cursor, and each of the three moves below adds one cell,
        // giving 4.
        p.key(Phone.FIRE, () -> p.num(puzzle, "pathLength") == 1);
        p.cursorTo(4, 3);
        p.cursorTo(4, 4);
        p.cursorTo(3, 4);
        assertEquals(4, p.num(puzzle, "pathLength"));
        // tap is used because nothing is expected to change: the refused move keeps both the
        // length and the cursor.
        p.tap(Phone.LEFT);
        assertEquals(4, p.num(puzzle, "pathLength"));
        assertEquals(3, p.num(puzzle, "cellY"));
        assertEquals(4, p.num(puzzle, "cellX"));
        // Moving back onto the previous cell removes the last cell instead of adding one.
        p.cursorTo(4, 4);
        assertEquals(3, p.num(puzzle, "pathLength"));
        // RIGHT_SOFT drops the whole path and returns the puzzle to state 1.
        p.key(Phone.RIGHT_SOFT, () -> p.num(puzzle, "state") == 1);
        assertEquals(0, p.num(puzzle, "pathLength"));
    }

    @Test
    public void aTimedGroupKeepsItsBestScoreAndUnlocksTheNextGroup() {
        // Mode 1 is the timed mode, and TIMED holds its five solutions in order.
        Phone p = Phone.playing(1, false);
        for (int level = 0; level < 5; level++) {
            assertEquals(2, p.draw(TIMED[level]));
            int next = level + 1;
            // After the fifth level there is no next col, and the game returns to group select
            // (18), so either result ends the wait.
            p.key(Phone.RIGHT_SOFT, () -> p.num(p.screen(), "col") == next || p.state() == 18);
            if (next < 5) {
                p.waitPlay();
            }
        }
        p.waitState(18);
        Object save = p.singleton("SaveData");
        // Clearing the group unlocks a second group and stores the screen's score in
        // records[1][0]; the cursor then sits on the new group.
        assertEquals(2, p.num(save, "unlockedGroups"));
        assertEquals(p.path(p.screen(), "score"), ((long[][]) p.field(save, "records"))[1][0]);
        assertEquals(1, p.num(p.host(), "levelCell"));
        p.waitFor("two groups", () -> p.num(p.host(), "levelCount") == 2);
    }

    @Test
    public void theTimedClockBlinksUnderFifteenSecondsAndFailsTheLevelAtZero() {
        Phone p = Phone.playing(1, false);
        long[] watch = ((long[][]) p.field(p.singleton("StopWatch"), "times"))[0];
        // Setting times[0][1] 90 s into the past reaches the blinking range; 99.5 s makes the time
        // run out.
        watch[1] = System.currentTimeMillis() - 90000;
        p.waitFor("a blink", () -> p.num(p.screen(), "blink") == 0);
        watch[1] = System.currentTimeMillis() - 99500;
        p.waitFor("the time to run out", () -> p.num(p.screen(), "mode") == 3);
        // A timed level that runs out returns to group select rather than being played again.
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 18);
    }

    /**
     * Copies int rows into a byte grid so that tests can write cell values, including -1, as plain
     * ints.
     */
    static byte[][] grid(int[][] rows) {
        byte[][] grid = new byte[rows.length][];
        for (int r = 0; r < rows.length; r++) {
            grid[r] = new byte[rows[r].length];
            for (int c = 0; c < rows[r].length; c++) {
                grid[r][c] = (byte) rows[r][c];
            }
        }
        return grid;
    }

    /** Runs the board, as a frame does, from a state until it is won (8) or failed (9). */
    static int run(Phone p, Object board, byte[][] grid, int state) {
        // The size fields and the hint and fall arrays are replaced together with grid, so that
        // all agree with the new size; the first row's length gives the column count.
        p.set(board, "grid", grid);
        p.set(board, "rows", grid.length);
        p.set(board, "cols", grid[0].length);
        p.set(board, "rowHints", new byte[grid.length]);
        p.set(board, "fallFrom", new byte[grid.length][grid[0].length]);
        p.set(board, "fallTo", new byte[grid.length][grid[0].length]);
        p.call(board, "setState", state);
        // At most 200 updates; if neither 8 nor 9 is reached, the last state is returned and the
        // caller's assertion fails.
        for (int i = 0; i < 200 && p.num(board, "state") != 8 && p.num(board, "state") != 9; i++) {
            p.call(board, "update");
        }
        return p.num(board, "state");
    }

    @Test
    public void thePathFlipsItsTilesFullRowsClearAndTheRowsAboveFall() {
        Phone p = Phone.start();
        // Declining sound reaches host state 4, where the screen already holds a board.
        p.key(Phone.LEFT_SOFT, () -> p.state() == 4);
        Object board = p.field(p.screen(), "board");
        // run leaves path as set here, so the second grid below runs with the same path.
        p.set(board, "path", new int[][] {{0, 2}, {2, 2}, {-1, -1}});
        byte[][] g = grid(new int[][] {{0, 0, 0, 0, 0}, {0, 1, 5, 1, 0}, {0, 5, 1, 5, 0}, {0, 1, 5, 5, 0}, {0, 0, 0, 0, 0}});
        // Tiles remain, so the run fails (9). In the expected grid the old row 1, 1 5 1, now sits
        // in row 2, row 1 reads -1 across and row 3 is unchanged: row 2 cleared and the row above
        // fell into it.
        assertEquals(9, run(p, board, g, 2));
        assertArrayEquals(grid(new int[][] {{0, 0, 0, 0, 0}, {0, -1, -1, -1, 0}, {0, 1, 5, 1, 0}, {0, 1, 5, 5, 0},
            {0, 0, 0, 0, 0}}), g);
        // Full rows of both colours clear together, and a board with nothing left is won.
        g = grid(new int[][] {{0, 0, 0, 0, 0}, {0, 5, 5, 5, 0}, {0, 1, 1, 1, 0}, {0, 0, 0, 0, 0}});
        assertEquals(8, run(p, board, g, 3));
    }
}
