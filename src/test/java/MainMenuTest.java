/*
 * Walks the seven-item main menu and the screens it leads to: cursor wrapping, the continue item
 * that is only reachable with a save, the new-game confirm, the tutorial prompt, the about page,
 * the more-games link and the two-step exit. Opened links show up in Phone.requests, which is
 * static and shared, so each test that expects a link clears it afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
    static int cursor(Phone p) {
        return p.num(p.host(), "cursorIndex");
    }

    /**
     * Sends one key and waits for the cursor to land on the given item.
     */
    static void step(Phone p, int key, int to) {
        p.key(key, () -> cursor(p) == to);
    }

    @Test
    public void upAndDownWrapAroundTheSevenItemsAndSkipContinueWithoutASave() {
        Phone p = Phone.start().toList(false);
        // With no save, DOWN from item 0 lands on 2, passing over continue at 1.
        step(p, Phone.DOWN, 2);
        step(p, Phone.UP, 0);
        step(p, Phone.UP, 6);
        // Fire while the cursor still slides from the first item to the last is not taken.
        p.access.getDisplayAccess().keyPressed(Phone.FIRE);
        p.access.getDisplayAccess().keyReleased(Phone.FIRE);
        // Nothing repeats this raw press, so after 300 ms the main menu (5) must still be shown.
        Phone.pause(300);
        assertEquals(5, p.state());
        step(p, Phone.DOWN, 0);
        // Once a save exists, continue becomes reachable and leads to mode select (17).
        p.call(p.singleton("SaveData"), "save");
        step(p, Phone.DOWN, 1);
        p.key(Phone.FIRE, () -> p.state() == 17);
    }

    @Test
    public void aNewGameOverASaveAsksFirstThenDeletesItOnOk() {
        Phone p = Phone.start().toList(false);
        Object save = p.singleton("SaveData");
        p.call(save, "save");
        // New game over a save asks first; back closes the prompt and keeps the save loaded.
        p.menuItem(0, () -> p.num(p.host(), "showConfirm") == 1);
        p.key(Phone.RIGHT_SOFT, () -> p.num(p.host(), "showConfirm") == 0);
        assertTrue(p.num(save, "loaded") == 1);
        p.key(Phone.FIRE, () -> p.num(p.host(), "showConfirm") == 1);
        // OK goes on to the tutorial prompt (16) and removes the save, so its store no longer
        // loads.
        p.key(Phone.LEFT_SOFT, () -> p.state() == 16);
        assertFalse(p.num(save, "loaded") == 1);
        assertEquals(null, p.call(p.type("GameUtils"), "loadRecords", "RRRRRRRms"));
    }

    @Test
    public void theTutorialPromptSkipsToModeSelect() {
        Phone p = Phone.start().toList(false);
        // Without a save, new game goes straight to the tutorial prompt.
        p.menuItem(0, () -> p.state() == 16);
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 17);
    }

    @Test
    public void theAboutPageScrolls() {
        Phone p = Phone.start().toList(false);
        p.menuItem(5, () -> p.state() == 7);
        // maxScroll is set once the page is laid out, so it is waited for before scrolling.
        p.waitFor("the page", () -> p.num(p.host(), "maxScroll") > 0);
        p.key(Phone.DOWN, () -> p.num(p.host(), "scrollOffset") == 1);
        p.key(Phone.UP, () -> p.num(p.host(), "scrollOffset") == 0);
        p.key(Phone.RIGHT_SOFT, () -> p.state() == 5);
    }

    @Test
    public void moreGamesOpensItsLinkOnOkAndClosesOnBack() {
        Phone p = Phone.start().toList(false);
        p.menuItem(2, () -> p.num(p.host(), "showMoreGames") == 1);
        // Back on the dialog opens no link, while OK below opens exactly one.
        p.key(Phone.RIGHT_SOFT, () -> p.num(p.host(), "showMoreGames") == 0);
        assertTrue(Phone.requests.isEmpty());
        p.key(Phone.FIRE, () -> p.num(p.host(), "showMoreGames") == 1);
        p.key(Phone.LEFT_SOFT, () -> p.num(p.host(), "showMoreGames") == 0);
        p.waitFor("the link", () -> Phone.requests.size() == 1);
        // Cleared so the shared list starts empty for the next test.
        Phone.requests.clear();
    }

    @Test
    public void exitAsksTwiceAndEndsTheMidlet() {
        Phone p = Phone.start().toList(false);
        p.menuItem(6, () -> p.state() == 19);
        // The first exit prompt can be declined, back to the menu (5), where the offer shows
        // again.
        p.key(Phone.LEFT_SOFT, () -> p.state() == 5);
        p.closeOffer();
        p.key(Phone.FIRE, () -> p.state() == 19);
        Object prompt = p.singleton("MenuScreen");
        // RIGHT_SOFT on the first prompt moves MenuScreen to its second question, state 3;
        // LEFT_SOFT there ends the MIDlet, which also opens a link.
        p.key(Phone.RIGHT_SOFT, () -> p.num(prompt, "state") == 3);
        p.key(Phone.LEFT_SOFT, () -> MIDletBridge.getCurrentMIDlet() != p.midlet);
        p.waitFor("the link", () -> Phone.requests.size() == 1);
        Phone.requests.clear();
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
