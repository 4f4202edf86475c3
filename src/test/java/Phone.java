import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the game on MicroEmulator's headless host, in the emulator's own MIDlet class loader, as a
 * phone runs it. Keys go in through the display; the game's objects are read by reflection.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** The URLs the game asked the phone to open. */
    public static final List<String> requests = new Vector<>();
    private static Phone current;

    static {
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.contains("handle the following URL")) {
                requests.add(text);
            }
        });
    }

    public final MIDlet midlet;
    public final MIDletAccess access;
    private final ClassLoader loader;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.access = MIDletBridge.getMIDletAccess(midlet);
        this.loader = midlet.getClass().getClassLoader();
    }

    /** A new phone with an empty record store. */
    public static Phone start() {
        return start(null);
    }

    /** A new start of the game; with a store, that record store is kept, as on a restarted phone. */
    public static Phone start(RecordStoreManager store) {
        if (current != null && MIDletBridge.getCurrentMIDlet() == current.midlet) {
            current.call(current.host(), "stop");
            current.waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != current.midlet);
        }
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath",
            System.getProperty("game.classes", "target/classes"), "GameMidlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == before || !midlet.getClass().getName().equals("GameMidlet")) {
            fail("GameMidlet did not start");
        }
        if (store != null) {
            ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
        }
        current = new Phone(midlet);
        current.waitFor("the first frame", () -> current.host() != null);
        return current;
    }

    public RecordStoreManager store() {
        return MIDletBridge.getRecordStoreManager();
    }

    /** The game's GameHost. */
    public Object host() {
        return get("CanvasBase", "instance");
    }

    public int state() {
        return ((Number) field(host(), "state")).intValue();
    }

    public Object screen() {
        return field(host(), "gamePanel");
    }

    public Class<?> type(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A static field of a game class, or, for a singleton class, the instance's field. */
    public Object get(String cls, String name) {
        return read(type(cls), null, name);
    }

    public Object singleton(String cls) {
        return call(type(cls), "getInstance");
    }

    public Object field(Object obj, String name) {
        return read(obj.getClass(), obj, name);
    }

    /** Follows a dotted path of fields from obj. */
    public Object path(Object obj, String names) {
        for (String name : names.split("\\.")) {
            obj = field(obj, name);
        }
        return obj;
    }

    public int num(Object obj, String names) {
        Object value = path(obj, names);
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    private static Object read(Class<?> cls, Object obj, String name) {
        try {
            return find(cls, name).get(obj);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public void set(Object obj, String name, Object value) {
        try {
            find(obj instanceof Class ? (Class<?>) obj : obj.getClass(), name).set(obj instanceof Class ? null : obj, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new AssertionError("no field " + name + " in " + cls);
    }

    /** Calls a method of obj, or a static one when obj is a Class. */
    public Object call(Object obj, String name, Object... args) {
        Class<?> cls = obj instanceof Class ? (Class<?>) obj : obj.getClass();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(obj instanceof Class ? null : obj, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + cls);
    }

    /** Waits, bounded, until the condition holds. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (host state " + (host() == null ? "-" : state()) + ")");
            }
            pause(20);
        }
    }

    public void waitState(int state) {
        waitFor("host state " + state, () -> state() == state);
    }

    /**
     * Presses and releases a key until the condition holds: a press that comes while a screen
     * still opens is not taken, so it is given again after a while.
     */
    public void key(int code, BooleanSupplier done) {
        for (int i = 0; i < 40; i++) {
            access.getDisplayAccess().keyPressed(code);
            access.getDisplayAccess().keyReleased(code);
            long end = System.currentTimeMillis() + 600;
            while (System.currentTimeMillis() < end) {
                if (done.getAsBoolean()) {
                    return;
                }
                pause(10);
            }
        }
        fail("key " + code + " had no effect (host state " + state() + ")");
    }

    /** Presses a key into the next frame and releases it, for screens that need no wait. */
    public void tap(int code) {
        access.getDisplayAccess().keyPressed(code);
        pause(200);
        access.getDisplayAccess().keyReleased(code);
        pause(100);
    }

    /** Holds a key until the condition holds, as the board's cursor reads held keys. */
    public void hold(int code, BooleanSupplier done) {
        access.getDisplayAccess().keyPressed(code);
        try {
            waitFor("held key " + code, done);
        } finally {
            access.getDisplayAccess().keyReleased(code);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // The way a player reaches places.

    /** From the sound prompt (right soft: yes, left soft: no) to the main menu. */
    public Phone toMenu(boolean sound) {
        key(sound ? RIGHT_SOFT : LEFT_SOFT, () -> state() != 1 || num(singleton("MenuScreen"), "state") == 1);
        waitState(4);
        key(FIRE, () -> state() == 5);
        return this;
    }

    /** To the main menu with the offer of today's levels closed. */
    public Phone toList(boolean sound) {
        toMenu(sound);
        closeOffer();
        return this;
    }

    /** Closes the offer of today's levels, which the main menu shows until a daily group is opened. */
    public void closeOffer() {
        waitFor("the main menu", () -> state() == 5 && ((boolean[]) field(singleton("PanelRenderer"), "panelDone"))[0]);
        if (num(host(), "showDailyOffer") == 1) {
            key(RIGHT_SOFT, () -> num(host(), "showDailyOffer") == 0);
        }
    }

    /** Walks the main menu to an item and fires it. */
    public void menuItem(int index, BooleanSupplier done) {
        while (num(host(), "cursorIndex") != index) {
            int at = num(host(), "cursorIndex");
            key(DOWN, () -> num(host(), "cursorIndex") != at);
        }
        key(FIRE, done);
    }

    /** From a new game, with no save, past the tutorial prompt to mode select. */
    public Phone toModeSelect() {
        return toModeSelect(false);
    }

    public Phone toModeSelect(boolean sound) {
        toList(sound);
        menuItem(0, () -> state() == 16);
        key(RIGHT_SOFT, () -> state() == 17);
        return this;
    }

    /** A new phone, from a new game to the first level of a mode's first group, in play. */
    public static Phone playing(int mode, boolean sound) {
        Phone p = start().toModeSelect(sound);
        p.toGroups(mode);
        p.startGroup();
        return p;
    }

    /** From mode select to the group select of a mode. */
    public void toGroups(int mode) {
        while (num(host(), "levelMode") != mode) {
            int at = num(host(), "levelMode");
            key(RIGHT, () -> num(host(), "levelMode") != at);
        }
        key(LEFT_SOFT, () -> state() == 18);
    }

    /** From group select, plays the group at the cursor up to its first level's play. */
    public Object startGroup() {
        key(LEFT_SOFT, () -> state() == 9);
        return waitPlay();
    }

    /** Waits until the board has flown in and the cursor takes keys; returns the puzzle. */
    public Object waitPlay() {
        Object puzzle = field(screen(), "puzzle");
        waitFor("play", () -> num(screen(), "mode") == 1 && num(puzzle, "state") == 1);
        return puzzle;
    }

    /** Moves the board's cursor to a cell, holding the arrow keys as a player does. */
    public void cursorTo(int row, int col) {
        Object puzzle = field(screen(), "puzzle");
        while (num(puzzle, "cellY") != row || num(puzzle, "cellX") != col) {
            int y = num(puzzle, "cellY"), x = num(puzzle, "cellX");
            hold(y > row ? UP : y < row ? DOWN : x > col ? LEFT : RIGHT,
                () -> num(puzzle, "cellY") != y || num(puzzle, "cellX") != x);
        }
    }

    /** Lays a path of {row, column} cells and finishes it; waits for the result, mode 2 or 3. */
    public int draw(int[][] cells) {
        Object puzzle = field(screen(), "puzzle");
        cursorTo(cells[0][0], cells[0][1]);
        key(FIRE, () -> num(puzzle, "pathLength") == 1);
        for (int i = 1; i < cells.length; i++) {
            cursorTo(cells[i][0], cells[i][1]);
        }
        key(FIRE, () -> num(puzzle, "state") != 2);
        waitFor("the board's result", () -> num(screen(), "mode") == 2 || num(screen(), "mode") == 3);
        return num(screen(), "mode");
    }

    /** The cells of a column from one row to another. */
    public static int[][] column(int col, int from, int to) {
        int[][] cells = new int[to - from + 1][];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new int[] {from + i, col};
        }
        return cells;
    }
}
