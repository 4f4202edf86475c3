/*
 * Runs a full-screen canvas with its own game-loop thread, and turns key events into bit masks
 * that subclasses poll. The constructor calls initGame and then starts the loop. Each frame the
 * loop calls updateGame, updateLogic and repaint, then clears the one-frame key edges and sleeps.
 * keyState keeps every held key until it is released, while actionBits and lastKey hold only the
 * latest press until the end of the frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class CanvasBase extends Canvas implements Runnable {

    /**
     * Pause between frames in milliseconds, on top of the time the frame's own work takes.
     */
    private int frameDelay = 80;

    /**
     * Volatile so that a stop call from another thread ends the loop at its next check.
     */
    private volatile boolean running = true;

    protected short state;

    protected static CanvasBase instance = null;

    /**
     * One bit per held key: digits 0 to 9 use bits 1 to 512, up, down, left, right and fire use
     * 1024 to 16384, pound uses 32768 and star uses 65536.
     */
    private int keyState;

    private int lastKey;

    /**
     * Either zero or the single bit of the latest press, so the is...Pressed tests compare with
     * equality rather than masking.
     */
    private int actionBits;

    /**
     * Counts repeat polls since the last press and is shared by all four repeat tests.
     */
    private int idleTicks;

    public CanvasBase() {
        // instance is set before initGame, so subclass setup can already reach it through keys().
        // The thread starts last, so no frame runs before initGame has returned.
        instance = this;
        setFullScreenMode(true);
        initGame();
        // start the game loop thread
        new Thread(this).start();
    }

    public static CanvasBase keys() {
        return instance;
    }

    /** Game loop: updates, repaints and sleeps until stopped. */
    public void run() {
        while (running) {
            updateGame();
            updateLogic();
            repaint();

            // Runs after the frame's logic, so a press recorded by the callback is seen by a
            // single update pass.
            resetKeys();

            try {
                Thread.sleep(frameDelay);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }// while

        // Called on the loop thread once stop has been seen, after the last frame's sleep.
        onRelease();
    }// run()

    /**
     * This is a callback. It is called when a key is pressed.
     * @param keyCode
     */
    protected void keyPressed(int keyCode) {
        // A new press restarts the repeat count, so the next repeat test fires at once.
        idleTicks = 0;
        lastKey = keyCode;

        // These codes stay in lastKey for isOkPressed and isBackPressed but never set a bit in
        // keyState.
        if (keyCode == -6 || keyCode == -7 ||
                keyCode == -10 || keyCode == -11) {
            return;
        }

        // A key that maps to a game action sets only that action's bit and returns, so the digit
        // switch below never sees it.
        switch (getGameAction(keyCode)) {
            case UP:
                keyState |= 1024;
                actionBits = 1024;
                return;
            case DOWN:
                keyState |= 2048;
                actionBits = 2048;
                return;
            case LEFT:
                keyState |= 4096;
                actionBits = 4096;
                return;
            case RIGHT:
                keyState |= 8192;
                actionBits = 8192;
                return;
            case FIRE:
                keyState |= 16384;
                actionBits = 16384;
                return;
            default:
                break;
        }

        // Keys with no game action reach their digit, pound or star bit. Any other code changes
        // only lastKey and idleTicks.
        switch (keyCode) {
            case KEY_NUM0:
                keyState |= 1; // 000001
                actionBits = 1;
                break;
            case KEY_NUM1:
                keyState |= 2; // 000010
                actionBits = 2;
                break;
            case KEY_NUM2:
                keyState |= 4; // 000100
                actionBits = 4;
                break;
            case KEY_NUM3:
                keyState |= 8; // 001000
                actionBits = 8;
                break;
            case KEY_NUM4:
                keyState |= 16; // 010000
                actionBits = 16;
                break;
            case KEY_NUM5:
                keyState |= 32; // 100000
                actionBits = 32;
                break;
            case KEY_NUM6:
                keyState |= 64;
                actionBits = 64;
                break;
            case KEY_NUM7:
                keyState |= 128;
                actionBits = 128;
                break;
            case KEY_NUM8:
                keyState |= 256;
                actionBits = 256;
                break;
            case KEY_NUM9:
                keyState |= 512;
                actionBits = 512;
                break;
            case KEY_POUND:
                keyState |= 32768;
                actionBits = 32768;
                break;
            case KEY_STAR:
                keyState |= 65536;
                actionBits = 65536;
                break;
            default:
                break;
        }
    }

    /**
     * This is a callback. It is called when a key is released.
     * @param keyCode
     */
    protected void keyReleased(int keyCode) {
        // Mirrors keyPressed: these codes never set a bit, so there is nothing to clear.
        if (keyCode == -6 || keyCode == -7 ||
                keyCode == -11 || keyCode == -10) {
            return;
        }

        // val starts at 0, so val ^= n equals n, and only that one bit is cleared from keyState.
        int val = 0;

        if (keyState == 0)  return;

        // Uses the same order as keyPressed, so a release clears the bit that its press set.
        switch (getGameAction(keyCode)) {
            case UP:
                val ^= 1024;
                keyState &= ~val;
                return;
            case DOWN:
                val ^= 2048;
                keyState &= ~val;
                return;
            case LEFT:
                val ^= 4096;
                keyState &= ~val;
                return;
            case RIGHT:
                val ^= 8192;
                keyState &= ~val;
                return;
            case FIRE:
                val ^= 16384;
                keyState &= ~val;
                return;
            default:
                break;
        }

        switch (keyCode) {
            case KEY_NUM0:
                val ^= 1;
                keyState &= ~val;
                return;
            case KEY_NUM1:
                val ^= 2;
                keyState &= ~val;
                return;
            case KEY_NUM2:
                val ^= 4;
                keyState &= ~val;
                return;
            case KEY_NUM3:
                val ^= 8;
                keyState &= ~val;
                return;
            case KEY_NUM4:
                val ^= 16;
                keyState &= ~val;
                return;
            case KEY_NUM5:
                val ^= 32;
                keyState &= ~val;
                return;
            case KEY_NUM6:
                val ^= 64;
                keyState &= ~val;
                return;
            case KEY_NUM7:
                val ^= 128;
                keyState &= ~val;
                return;
            case KEY_NUM8:
                val ^= 256;
                keyState &= ~val;
                return;
            case KEY_NUM9:
                val ^= 512;
                keyState &= ~val;
                return;
            case KEY_POUND:
                val ^= 32768;
                keyState &= ~val;
                return;
            case KEY_STAR:
                val ^= 65536;
                keyState &= ~val;
                return;
            default:
                break;
        }
    }

    private void resetKeys() {
        actionBits = 0;
        lastKey = 0;
    }

    /**
     * Also drops held keys, so a key still down counts as held again only after its next press.
     */
    public final void clearKeys() {
        resetKeys();
        keyState = 0;
    }

    public final boolean isUpPressed() {
        return (actionBits == 1024);
    }

    public final boolean isDownPressed() {
        return (actionBits == 2048);
    }

    public final boolean isLeftPressed() {
        return (actionBits == 4096);
    }

    public final boolean isRightPressed() {
        return (actionBits == 8192);
    }

    public final boolean isFirePressed() {
        return (actionBits == 16384);
    }

    public final boolean isBit32Set() {
        return (actionBits == 32);
    }

    /**
     * Reads lastKey, so it is true only during the frame of the press.
     */
    public final boolean isOkPressed() {
        return (lastKey == -6);
    }

    public final boolean isBackPressed() {
        return (lastKey == -7 || lastKey == -11);
    }

    /**
     * Tests the held bit, not the press edge. It is true on the first poll after a press and then
     * on every third poll while left stays held. Example: idleTicks goes 0, 1, 2, 3, giving true,
     * false, false, true.
     */
    public final boolean isLeftRepeat() {
        tickRepeatTimer();

        // NB: isLeftPressed()
        if ((keyState & 4096) != 0) {
            if ((idleTicks++ % 3) == 0) {
                return true;
            }
        }

        return false;
    }

    public final boolean isRightRepeat() {
        tickRepeatTimer();

        // NB: isRightPressed()
        if ((keyState & 8192) != 0) {
            if ((idleTicks++ % 3) == 0) {
                return true;
            }
        }

        return false;
    }

    public final boolean isUpRepeat() {
        tickRepeatTimer();

        // NB: isUpPressed()
        if ((keyState & 1024) != 0) {
            if ((idleTicks++ % 3) == 0) {
                return true;
            }
        }

        return false;
    }

    public final boolean isDownRepeat() {
        tickRepeatTimer();

        // NB: isDownPressed()
        if ((keyState & 2048) != 0) {
            if ((idleTicks++ % 3) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Subtracting 30, a multiple of 3, keeps idleTicks small without breaking the every-third
     * cadence: 31 becomes 1, and both leave remainder 1.
     */
    private void tickRepeatTimer() {
        idleTicks = (idleTicks > 30 ? idleTicks - 30 : idleTicks);
    }

    /** Stops the game loop. */
    public final void stop() {
        running = false;
    }

    protected void paint(Graphics g) {
        // The font is set before every draw call, so subclasses start each paint with Layout.font.
        g.setFont(Layout.font);
        draw(g);
    }

    /**
     * Held keys are cleared first so input from the old state does not leak into the new one.
     * onStageChanged runs after state holds the new value.
     */
    public final void changeState(short stg) {
        clearKeys();
        this.state = stg;
        onStageChanged(stg);
    }

    protected abstract void initGame();

    protected abstract void updateGame();

    protected abstract void draw(Graphics g);

    protected abstract void updateLogic();

    protected abstract void onStageChanged(short stage);

    public abstract short currentStage();

    protected abstract void onRelease();
}
