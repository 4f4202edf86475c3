/*
 * Seeds the record stores with earlier days of daily levels and checks how a new start of the game
 * adds today's day. With an empty store, the first start writes five boards and offers them. With
 * twenty stored days, the oldest day and its score give way to today, while the board count stays
 * at one hundred. Each test reads the LevelData and SaveData singletons through Phone after the
 * main menu is reached, so the stores must be written before toMenu runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class DailyTest {
    /** Stores twenty earlier days of daily levels, each opened, with a best score for each group. */
    static Phone twentyDays() {
        Phone p = Phone.start();
        Class<?> u = p.type("GameUtils");
        // Parallel arrays with one slot per day. The stamps and the opened flags become the two
        // records of the day store, and scores[i] is group i's best score; the run 100 to 119
        // makes a shift easy to see.
        int[] dates = new int[20];
        int[] flags = new int[20];
        long[] scores = new long[20];
        byte[][] maps = new byte[100][];
        for (int i = 0; i < 20; i++) {
            dates[i] = 20260101 + i;
            flags[i] = 1;
            scores[i] = 100 + i;
        }
        // Five boards a day for twenty days gives the 100 records, and the third byte, k, makes
        // every record distinct.
        for (int k = 0; k < maps.length; k++) {
            maps[k] = new byte[27];
            maps[k][0] = 5;
            maps[k][1] = 5;
            maps[k][2] = (byte) k;
        }
        // The day store's second record holds the opened flags, which the first test reads back as
        // ints.
        p.call(u, "saveRecords", "RRRRRRRmsDayTime", new byte[][] {ints(p, dates), ints(p, flags)});
        p.call(u, "saveRecords", "RRRRRRRmsEveryday", maps);
        // The fourth record carries the per-group scores that the second test finds shifted in
        // SaveData's records.
        p.call(u, "saveRecords", "RRRRRRRms", new byte[][] {ints(p, new int[] {1}), longs(p, new long[2]),
            longs(p, new long[2]), longs(p, scores)});
        return p;
    }

    /**
     * Encodes through the game's own GameUtils, so the bytes have the layout the game reads back.
     */
    static byte[] ints(Phone p, int[] values) {
        return (byte[]) p.call(p.type("GameUtils"), "intsToBytes", values);
    }

    static byte[] longs(Phone p, long[] values) {
        return (byte[]) p.call(p.type("GameUtils"), "longsToBytes", values);
    }

    @Test
    public void theFirstStartOfADayMakesFiveBoardsAndOffersThemUntilOneIsOpened() {
        // A fresh phone has an empty store, so reaching the menu is the day's first start.
        Phone p = Phone.start().toMenu(false);
        Object levels = p.singleton("LevelData");
        // maps[2] is the list for levelMode 2, the mode that accepting the offer selects below.
        assertEquals(5, ((Vector<?>[]) p.field(levels, "maps"))[2].size());
        assertEquals(5, ((byte[][]) p.call(p.type("GameUtils"), "loadRecords", "RRRRRRRmsEveryday")).length);
        p.waitFor("the offer", () -> p.num(p.host(), "showDailyOffer") == 1);
        // Accepting the offer lands on group select (18) in mode 2 with the first cell chosen.
        p.key(Phone.LEFT_SOFT, () -> p.state() == 18);
        assertEquals(2, p.num(p.host(), "levelMode"));
        assertEquals(0, p.num(p.host(), "levelCell"));
        p.startGroup();
        // Starting the group marks day 0 opened; changed at 0, with the stored flag reading 1,
        // shows the open was written out.
        assertTrue((Boolean) p.call(levels, "isOpened", 0));
        assertTrue(p.num(levels, "changed") == 0);
        byte[][] days = (byte[][]) p.call(p.type("GameUtils"), "loadRecords", "RRRRRRRmsDayTime");
        assertEquals(1, ((int[]) p.call(p.type("GameUtils"), "bytesToInts", days[1]))[0]);
    }

    @Test
    public void aTwentyFirstDayDropsTheOldestDayAndMovesTheScoresDownOneGroup() {
        // Twenty stored days plus today make twenty-one, one more than history keeps.
        Phone p = twentyDays().toMenu(false);
        Object levels = p.singleton("LevelData");
        Vector<?> history = (Vector<?>) p.field(levels, "history");
        assertEquals(20, history.size());
        // The oldest stamp is dropped, so the second stored stamp now leads and today's stamp from
        // currentDateStamp is last.
        assertEquals("20260102", history.elementAt(0));
        assertEquals(String.valueOf(p.call(p.type("GameUtils"), "currentDateStamp")), history.elementAt(19));
        assertEquals(20, ((Vector<?>) p.field(levels, "opened")).size());
        // The flags shift down with the days: the last stored day, opened, is now at 18, and today
        // at 19 is not opened yet.
        assertTrue((Boolean) p.call(levels, "isOpened", 18));
        assertTrue(!(Boolean) p.call(levels, "isOpened", 19));
        Vector<?> maps = ((Vector<?>[]) p.field(levels, "maps"))[2];
        assertEquals(100, maps.size());
        assertEquals(5, ((byte[][]) maps.elementAt(0))[0][0]);
        long[] scores = ((long[][]) p.field(p.singleton("SaveData"), "records"))[2];
        assertEquals(20, scores.length);
        // Scores move down one group: 101 from group 1 is now at 0, 119 at 18, and today's group
        // starts at 0.
        assertEquals(101, scores[0]);
        assertEquals(119, scores[18]);
        assertEquals(0, scores[19]);
    }
}
