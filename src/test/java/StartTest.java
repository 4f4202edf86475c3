/*
 * Drives a started Phone through key presses and checks the state number and fields read from
 * named singletons after each step. The first test answers the opening prompt with the right soft
 * key, checks that sound is on and player slot 1 is filled, and expects states 3, 4 and 5 in turn.
 * The second test writes save data and starts a second Phone from the first one's store to check
 * that the data comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void yesToSoundPlaysItsCueThenSplashLoadingAndTheCoverLeadToTheMainMenu() {
        Phone p = Phone.start();
        assertEquals(1, p.state());
        Object prompt = p.singleton("MenuScreen");
        assertEquals(0, p.num(prompt, "state"));
        // The lambda is the condition paired with the key; here the prompt's state field must go
        // from 0 to 1.
        p.key(Phone.RIGHT_SOFT, () -> p.num(prompt, "state") == 1);
        Object sound = p.singleton("SoundPlayer");
        assertTrue((Boolean) p.call(sound, "isSoundOn"));
        assertNotNull(((Object[]) p.field(sound, "players"))[1]);
        // States 3 and 4 are awaited in this order before FIRE is expected to lead to 5.
        p.waitState(3);
        p.waitState(4);
        p.key(Phone.FIRE, () -> p.state() == 5);
    }

    @Test
    public void theBestScoresAndTheUnlockedGroupsSurviveARestartAndContinueIsOffered() {
        Phone p = Phone.start().toList(false);
        Object save = p.singleton("SaveData");
        p.set(save, "unlockedGroups", 2);
        ((long[][]) p.field(save, "records"))[0][1] = 77;
        p.call(save, "save");
        // Built from the first Phone's store, so the reload can see what save wrote just above.
        Phone again = Phone.start(p.store()).toList(false);
        save = again.singleton("SaveData");
        assertTrue(again.num(save, "loaded") == 1);
        assertEquals(2, again.num(save, "unlockedGroups"));
        assertEquals(77, ((long[][]) again.field(save, "records"))[0][1]);
        // Moving the host's cursor to index 1 selects the entry that FIRE turns into state 17.
        again.key(Phone.DOWN, () -> again.num(again.host(), "cursorIndex") == 1);
        again.key(Phone.FIRE, () -> again.state() == 17);
    }
}
