import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptSplashAndLoadingLeadToTheMainMenu() {
        Phone p = Phone.start();
        assertEquals(1, p.state());
        p.toMenu(false);
        Object sound = p.singleton("SoundPlayer");
        assertFalse((Boolean) p.call(sound, "isSoundOn"));
        assertEquals(0, p.num(sound, "volume"));
    }
}
