/*
 * Shows a GameHost built with this MIDlet when the app starts, and forwards start and pause to its
 * show and hide notifications. The latest instance is kept in a static field.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

    private GameHost view = new GameHost(this);

    /** Singleton. */
    static GameMidlet instance;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() throws MIDletStateChangeException {
        Display d = Display.getDisplay(this);
        d.setCurrent(view);
        view.showNotify();
    }

    protected void pauseApp() {
        view.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
