/*
 * Runs one puzzle screen on a 240x320 canvas: it copies a level grid into the board and path
 * puzzle, reads keys, advances animations each tick and draws the result. processInput, tick and
 * paint all branch on the shared mode byte and the menuOpen flag, and they read row, col, score
 * and the static instance. Mode 9 slides the HUD in and then hands over to play mode 1, and play
 * leads to the pass (2) or failure (3) screens. Mode 10 instead replays a task script loaded from
 * "event.dat". board, puzzle, particles, sprites and script are never created here, so they must
 * be assigned before startLevel or any per-frame call. ParticleSet keeps the shapes that float
 * behind everything else.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    GameHost host;
    /**
     * Set by the constructor, so only the most recently built screen is reachable through it;
     * processInput and tick use it to reach particles and puzzle.
     */
    static GameScreen instance;
    public ParticleSet particles;
    /**
     * Stays null until assigned from outside; tick, paint and buildSprites all dereference it.
     */
    SpriteList sprites = null;
    public Board board;
    public PathPuzzle puzzle;
    TaskScheduler script;
    /**
     * Entry actions for a mode run in setMode. tick and paint handle 1, 2, 3, 9 and 10, and 99 is
     * set on leaving through the menu and has no handling.
     */
    byte mode;
    /**
     * Picks the level list data.maps[row]; -1 instead takes a grid from data.templates and leads
     * to script mode 10.
     */
    private int row;
    /**
     * Index of the level within the row; levels are grouped in fives, so col / 5 is the group, for
     * example col 7 is in group 1.
     */
    int col;
    /**
     * Reset only by startLevel, so retries and next levels keep adding to it; each pass adds the
     * whole seconds left on the clock.
     */
    private long score;
    boolean menuOpen;
    /**
     * Cycles 0..6 while the timer is low, and drives the blink of the time display.
     */
    private int frameCounter;
    public Image backImage, panelImage, returnIcon, pauseIcon, passImage, failureImage,
            scoreIcon, setIcon, timeIcon;
    /**
     * When false, drawHud skips the time icon and number.
     */
    private boolean blink;
    /**
     * Highlighted pause-menu entry, kept within 0..menuItems.length-1 by wrap-around in
     * processInput.
     */
    private int menuIndex;
    /**
     * Top of the menu panel; the cursor and the menu images are both placed at menuY + 12 + index
     * * 25.
     */
    private int menuY;
    /**
     * Only the length of this array is read, to bound menuIndex; the menu itself is drawn from
     * host.images.pauseMenuImages.
     */
    private String[] menuItems = {
        "continue", "option", "help", "return"
    };

    public GameScreen(GameHost g) {
        host = g;
        instance = this;
    }

    /**
     * Score is cleared before loading, so a new run starts from zero, while loadLevel alone keeps
     * the running score.
     */
    public final void startLevel(int r, int c) {
        score = 0L;
        loadLevel(r, c);
        enterNextMode();
    }

    /**
     * Loads level (r, c) into board and puzzle and restarts stopwatch 0; score is left untouched,
     * and board and puzzle must already exist.
     */
    public final void loadLevel(int r, int c) {
        row = r;
        col = c;
        int group = col / 5;
        // Row 2 marks the level's group as opened the first time one of its levels is loaded, then
        // saves history and the opened flags.
        if (row == 2 && !LevelData.getInstance().isOpened(group)) {
            LevelData data = LevelData.getInstance();
            // This needs opened to already have an element at index group.
            data.opened.setElementAt(new Integer(1), group);
            SaveData.getInstance();
            SaveData.saveDayTime(LevelData.encodeStrings(data.history), LevelData.encodeIntegers(data.opened));
            data = LevelData.getInstance();
            // Needs history to be non-empty with a numeric last entry, or elementAt or
            // Integer.valueOf throws; when that entry equals today's stamp, changed is cleared.
            if (GameUtils.currentDateStamp() == Integer.valueOf((String) data.history.elementAt(data.history.size() - 1)).intValue()) {
                LevelData.getInstance().changed = false;
            }
        }
        Board b = board;
        // mapSet and mapIndex hold the level's set and index here and are read back just
        // below to pick the grid.
        b.mapSet = row;
        b.mapIndex = col;
        LevelData data = LevelData.getInstance();
        int set = b.mapSet;
        int index = b.mapIndex;

        // A set of -1 takes the grid from data.templates, and any other set takes it from that
        // row's level list.
        b.grid = GameUtils.copyByteGrid(set == -1 ? GameUtils.copyByteGrid(data.templates[index]) : GameUtils.copyByteGrid((byte[][]) data.maps[set].elementAt(index)));
        // Columns come from the first row only, so an empty grid throws here and every row is
        // assumed to be as long as the first.
        b.rows = b.grid.length;
        b.cols = b.grid[0].length;
        // Cells are 24 pixels and the grid is centred on 240x320; for example 8 columns give (240
        // - 192) / 2 = 24 and 10 rows give (320 - 240) / 2 = 40.
        b.originX = (240 - 24 * b.cols) / 2;
        b.originY = (320 - 24 * b.rows) / 2;
        b.rowHints = null;
        // rowHints, fallFrom and fallTo are rebuilt at the new grid size so nothing from the
        // previous level stays in them.
        b.rowHints = new byte[b.rows];
        b.fallFrom = null;
        b.fallFrom = new byte[b.rows][b.cols];
        b.fallTo = null;
        b.fallTo = new byte[b.rows][b.cols];
        b.animator = null;
        // The mover is an inner object of this board and is built on the freshly copied grid and
        // origin.
        b.animator = b.new TileMover(b.grid, b.originX, b.originY);

        // The puzzle takes the board's geometry and starts its cursor at the centre cell; 8
        // columns by 10 rows gives cellX 4, cellY 5.
        puzzle.board = board;
        puzzle.originX = puzzle.board.originX;
        puzzle.originY = puzzle.board.originY;
        puzzle.rows = puzzle.board.rows;
        puzzle.cols = puzzle.board.cols;
        puzzle.cellX = puzzle.cols / 2;
        puzzle.cellY = puzzle.rows / 2;
        puzzle.path = null;
        // Room for one step per cell; each step keeps its row in [0] and its column in [1], which
        // the revisit check in processInput compares.
        puzzle.path = new int[puzzle.rows * puzzle.cols][4];
        // -1 means no key was handled this frame; processInput only logs a step when this is
        // something else.
        puzzle.direction = -1;
        puzzle.pathLength = 0;
        // While the puzzle is in state 3, processInput ignores cursor keys.
        puzzle.setState((short) 3);
        // Starts the clock from zero for the new level; getTimeLeft counts down from it.
        StopWatch.getInstance().start(0);
    }

    /**
     * Row -1 goes straight into the script in mode 10; every other row starts with the HUD
     * slide-in of mode 9.
     */
    private void enterNextMode() {
        if (row == -1) {
            setMode((byte) 10);
            return;
        }
        setMode((byte) 9);
    }

    /**
     * Sound stops first, and setMenuOpen then pauses the clock and swaps the HUD sprites.
     */
    public final void openMenu() {
        SoundPlayer.getInstance().stopAll();
        setMenuOpen(true);
    }

    /**
     * Stores the mode and runs its one-time entry work. Modes 1, 5, 6, 7 and 8 need nothing, and
     * unknown values such as 99 fall through to default.
     */
    public final void setMode(byte m) {
        mode = m;
        switch (mode) {
            case 1:
                return;
            case 2:
                buildSprites();
                return;
            case 3:
                showResults();
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                // Hides the menu sprites 9 and 10 and the path sprite 4 and slides HUD sprites 0
                // to 3 in; tick moves on to mode 1 when those four have finished.
                GameUtils.slideSpriteOut(9, 10, false);
                GameUtils.slideSpriteOut(10, 10, false);
                GameUtils.slideSpriteOut(4, 10, false);
                GameUtils.slideSpriteIn(0, 10, true);
                GameUtils.slideSpriteIn(1, 10, true);
                GameUtils.slideSpriteIn(2, 10, true);
                GameUtils.slideSpriteIn(3, 10, true);
                particles.spawnAll();
                board.setState(6);
                return;
            case 10:
                TaskScheduler taskScript = script;
                // The previous script is dropped before the table is read, so a reload never mixes
                // old tasks with new ones.
                taskScript.tasks = null;
                taskScript.queue = null;
                taskScript.labels = null;
                taskScript.routes = null;
                // The table holds "t" with label strings, "p" with route point rows and "c" with
                // task rows; a missing key gives null and fails below.
                Hashtable table = GameUtils.loadHashtable("event.dat");
                taskScript.labels = (String[]) table.get("t");
                int[][] seqData = (int[][]) table.get("p");
                Vector groups = new Vector();   // 用Vector存放同一任务的点序列
                Vector currentGroup = null;       // 当前正在构建的组
                int prevTaskId = 0;

                // Consecutive rows with the same task id form one route; ids 0,0,1,1,1 give routes
                // of 2 and 3 points. The same id appearing again later, after another id, starts a
                // separate route.
                for (int i = 0; i < seqData.length; i++) {
                    if (i == 0) {
                        prevTaskId = seqData[i][0];
                        currentGroup = new Vector();
                    }
                    if (seqData[i][0] != prevTaskId) {
                        groups.addElement(currentGroup);
                        currentGroup = new Vector();
                        prevTaskId = seqData[i][0];
                    }

                    currentGroup.addElement(seqData[i]);

                    // prevTaskId was just synced to this row's id, so the second test holds and
                    // the final row always closes its group; an empty table gives no routes.
                    if (i == seqData.length - 1 && seqData[i][0] == prevTaskId) {
                        groups.addElement(currentGroup);
                    }
                }

                // Routes are numbered by order of appearance, not by task id value. Each point
                // stays the same array taken from the table, so rewriting [1] below changes that
                // data as well.
                taskScript.routes = new int[groups.size()][][];
                for (int i = 0; i < taskScript.routes.length; i++) {
                    Vector group = (Vector) groups.elementAt(i);
                    taskScript.routes[i] = new int[group.size()][];
                    for (int j = 0; j < taskScript.routes[i].length; j++) {
                        taskScript.routes[i][j] = (int[]) group.elementAt(j);
                        // Each route point is read as [0] task id, [1] direction, [2] row and [3]
                        // column, and tick feeds [2] and [3] into puzzle.cellY and puzzle.cellX.
                        int[] point = taskScript.routes[i][j];
                        int direction;
                        // route directions are stored as 0..3 and turned into key codes here
                        switch (taskScript.routes[i][j][1]) {
                            // The codes match the keys in processInput: 0 becomes 1024 (up), 1
                            // 2048 (down), 2 4096 (left) and 3 8192 (right); other values become
                            // 0.
                            case 0:
                                direction = 1024;
                                break;
                            case 1:
                                direction = 2048;
                                break;
                            case 2:
                                direction = 4096;
                                break;
                            case 3:
                                direction = 8192;
                                break;
                            default:
                                direction = 0;
                                break;
                        }

                        point[1] = direction;
                    }
                }

                // Task row layout: [1] goes to the Task constructor, [3] is nextIndex, [6] is the
                // link count followed by that many links from [7], then the argument count and the
                // arguments. With [6] = 2 the links are [7] and [8], the argument count is [9] and
                // the arguments start at [10].
                int[][] taskData = (int[][]) table.get("c");
                taskScript.tasks = new TaskScheduler.Task[taskData.length];

                for (int i = 0; i < taskScript.tasks.length; i++) {
                    TaskScheduler.Task task = taskScript.new Task(taskData[i][1]);
                    task.nextIndex = taskData[i][3];
                    int linkCount = taskData[i][6];
                    int[] links = new int[linkCount];
                    for (int k = 0; k < linkCount; k++) {
                        links[k] = taskData[i][k + 7];
                    }
                    task.links = links;

                    int argCount = taskData[i][linkCount + 7];
                    int[] args = new int[argCount];
                    for (int k = 0; k < argCount; k++) {
                        args[k] = taskData[i][8 + taskData[i][6] + k];
                    }
                    task.args = args;
                    taskScript.tasks[i] = task;
                }

                // The queue starts empty before runCurrent is called, and tick and paint walk
                // whatever it holds each frame.
                script.queue = new Vector();
                script.runCurrent();
                particles.spawnAll();
                // Board and puzzle are put in state 1 for the script; the cursor keys of mode 1
                // are not read in mode 10.
                board.setState(1);
                puzzle.setState((short) 1);
                break;
            default:
                break;
        }
    }

    /**
     * An open menu takes every key and the mode handlers are skipped. Otherwise each mode reads
     * its own keys.
     */
    public final void processInput() {
        if (menuOpen) {
            if (host.isUpPressed()) {
                // Moving up from entry 0 wraps to the last entry, 3; down from 3 wraps to 0. The
                // cursor follows, for example index 2 with menuY 102 gives y 164.
                --menuIndex;
                if (menuIndex < 0) {
                    menuIndex = menuItems.length - 1;
                }

                host.setCursorY(menuY + 12 + menuIndex * 25);
                return;
            }
            if (host.isDownPressed()) {
                ++menuIndex;
                if (menuIndex >= menuItems.length) {
                    menuIndex = 0;
                }

                host.setCursorY(menuY + 12 + menuIndex * 25);
                return;
            }
            if (host.isFirePressed() || host.isOkPressed()) {
                // Entry 0 closes the menu and resumes sound, entries 1 and 2 switch the host state
                // and leave the menu open, and entry 3 closes it and sets mode 99 before handing
                // control to host state 5.
                switch (menuIndex) {
                    case 0:
                        setMenuOpen(false);
                        SoundPlayer.getInstance().updateSound(0, -1);
                        return;
                    case 1:
                        host.changeState((short) 8);
                        return;
                    case 2:
                        host.changeState((short) 6);
                        return;
                    case 3:
                        setMenuOpen(false);
                        setMode((byte) 99);
                        host.changeState((short) 5);
                        break;
                    default:
                        break;
                }
                return;
            }
            if (host.isBackPressed()) {
                SoundPlayer.getInstance().updateSound(0, -1);
                setMenuOpen(false);
            }
            return;
        }
        switch (mode) {
            case 1:
                // Opening the menu does not end this frame; the cursor code below still runs once.
                if (CanvasBase.keys().isOkPressed()) {
                    openMenu();
                }

                // The else-if chain handles at most one key per frame, and each move is clamped to
                // the grid edges.
                if (puzzle.state != 3) {
                    if (CanvasBase.keys().isLeftRepeat()) {
                        --puzzle.cellX;
                        if (puzzle.cellX < 0) {
                            puzzle.cellX = 0;
                        }
                        puzzle.direction = 4096;
                    } else if (CanvasBase.keys().isRightRepeat()) {
                        ++puzzle.cellX;
                        if (puzzle.cellX >= puzzle.cols) {
                            puzzle.cellX = puzzle.cols - 1;
                        }
                        puzzle.direction = 8192;
                    } else if (CanvasBase.keys().isUpRepeat()) {
                        --puzzle.cellY;
                        if (puzzle.cellY < 0) {
                            puzzle.cellY = 0;
                        }
                        puzzle.direction = 1024;
                    } else if (CanvasBase.keys().isDownRepeat()) {
                        ++puzzle.cellY;
                        if (puzzle.cellY >= puzzle.rows) {
                            puzzle.cellY = puzzle.rows - 1;
                        }
                        puzzle.direction = 2048;
                    } else if (CanvasBase.keys().isFirePressed()) {
                        // A fire press in state 1 also sets direction, so the block below logs the
                        // current cell with code 16384 as the first path step.
                        if (puzzle.state == 1) {
                            puzzle.direction = 16384;
                            GameUtils.slideSpriteIn(4, 10, false);
                            puzzle.setState((short) 2);
                            instance.particles.setState((byte) 1);
                        } else if (puzzle.state == 2) {
                            StopWatch.getInstance().stop(0);
                            GameUtils.slideSpriteOut(4, 10, false);
                            puzzle.setState((short) 4);
                        }
                    } else if (CanvasBase.keys().isBackPressed()) {
                        if (puzzle.state == 2) {
                            GameUtils.slideSpriteOut(4, 10, false);
                            puzzle.setState((short) 1);
                            instance.particles.setState((byte) 0);
                        }
                    }
                    // direction stays -1 unless a key was handled this frame, and it is reset below
                    // so each press adds at most one step.
                    if (puzzle.state == 2 && puzzle.direction != -1) {
                        instance.particles.setState((byte) 1);
                        // The target cell is the already moved cursor; only path steps 0 to
                        // pathLength-3 are compared. For example pathLength 5 checks steps 0, 1
                        // and 2, and a path of 2 or fewer steps is always free.
                        int y = puzzle.cellY;
                        int x = puzzle.cellX;
                        int step = 0;

                        // a cell already on the path (except the last two) cannot be entered again
                        boolean isFree;
                        while (true) {
                            if (step >= puzzle.pathLength - 2) {
                                isFree = true;
                                break;
                            }

                            if (y == puzzle.path[step][0] && x == puzzle.path[step][1]) {
                                isFree = false;
                                break;
                            }

                            step++;
                        }
                        if (isFree) {
                            puzzle.addStep(puzzle.direction, puzzle.cellY, puzzle.cellX);
                        } else {
                            // A blocked move puts the cursor back on the last path cell, so it
                            // never rests on a cell it may not enter.
                            puzzle.cellY = puzzle.path[puzzle.pathLength - 1][0];
                            puzzle.cellX = puzzle.path[puzzle.pathLength - 1][1];
                        }
                    }
                    puzzle.direction = -1;
                }
                return;
            case 2:
                if (CanvasBase.keys().isBackPressed()) {
                    // Back on the pass screen banks the seconds left. The labelled block either
                    // loads the next level of the same group or, at the end of a group or row,
                    // saves and leaves.
                    score += getTimeLeft();
                    advance: {
                        // Going on needs col + 1 not to be a multiple of 5 and col not to be the
                        // row's last level; for example col 2 goes on to 3, while col 4 ends group
                        // 0.
                        if ((col + 1) % 5 != 0 && col != LevelData.getInstance().mapSizes[row] - 1) {
                            loadLevel(row, ++col);
                            enterNextMode();
                            break advance;
                        }

                        // The record for this row and group is only replaced by a higher score.
                        if (SaveData.getInstance().getRecord(row, col / 5) < score) {
                            SaveData.getInstance().records[row][col / 5] = score;
                        }

                        // In row 1, finishing a group at or past the unlocked count raises
                        // unlockedGroups by one, capped at groupCounts[1]; for example, 3 unlocked
                        // groups and group 2 (cols 10-14) give 4.
                        if (row == 1 && col / 5 + 1 >= SaveData.getInstance().unlockedGroups) {
                            SaveData.getInstance().unlockedGroups = SaveData.getInstance().unlockedGroups + 1;
                            if (SaveData.getInstance().unlockedGroups > LevelData.getInstance().groupCounts[1]) {
                                SaveData.getInstance().unlockedGroups = LevelData.getInstance().groupCounts[1];
                            }
                        }

                        // A failed save is printed and play carries on as if it had worked.
                        try {
                            SaveData.getInstance().save();
                        } catch (Exception savException) {
                            savException.printStackTrace();
                        }

                        // This block is only reached at the end of a row or a group, so one of
                        // these two branches always switches to host state 18. In row 1 the
                        // highlighted cell is the newest unlocked group, and elsewhere it is the
                        // finished group.
                        if (col + 1 == LevelData.getInstance().mapSizes[row]) {
                            host.changeState((short) 18);
                        } else if ((col + 1) % 5 == 0) {
                            if (row == 1) {
                                host.setLevelCell(SaveData.getInstance().unlockedGroups - 1, true);
                            } else {
                                host.setLevelCell(col / 5, false);
                            }

                            host.changeState((short) 18);
                        }
                    }

                    // Runs after both the next-level path and the leaving path.
                    GameUtils.slideSpriteOut(10, 10, false);
                    break;
                }

                if (CanvasBase.keys().isOkPressed()) {
                    openMenu();
                }
                return;
            case 3:
                // On the failure screen, row 1 returns to the level list; other rows retry the
                // same level with the score kept.
                if (CanvasBase.keys().isBackPressed()) {
                    GameUtils.slideSpriteOut(10, 10, false);
                    if (row == 1) {
                        host.setLevelCell(col / 5, false);
                        host.changeState((short) 18);
                        break;
                    }
                    loadLevel(row, col);
                    enterNextMode();
                    break;
                }

                if (CanvasBase.keys().isOkPressed()) {
                    openMenu();
                }
                return;
            case 6:
                return;
            case 8:
                return;
            case 10:
                TaskScheduler scheduler = script;
                if (CanvasBase.keys().isBackPressed()) {
                    // Back leaves the script by switching state 18's neighbour 17 on the key
                    // holder, before any task is looked at.
                    CanvasBase.keys().changeState((short) 17);
                    return;
                }

                // While the chain is done, a fire or OK press on a type 0 task runs the owner's
                // next step; other types ignore keys.
                for (int i = 0; i < scheduler.queue.size(); i++) {
                    TaskScheduler.Task task = (TaskScheduler.Task) scheduler.queue.elementAt(i);
                    if (scheduler.isChainDone()) {
                        switch (task.type) {
                            case 0:
                                if (!CanvasBase.keys().isFirePressed() && !CanvasBase.keys().isOkPressed()) {
                                    break;
                                }
                                task.owner.runCurrent();
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void tick() {
        ParticleSet ps = particles;
        // Particle states: 0 drifts and bounces, 1 pulses for three ticks, 2 grows for 41 ticks, 3
        // shrinks over 11 ticks, and 4 freezes while paint still draws.
        switch (ps.state) {
            case 0:
                for (int i = 0; i < ps.count; i++) {
                    // Shape 3 keeps its arc sweep in [6], so it is not spun here.
                    if (ps.particleData[i][0] != 3) {
                        ps.particleData[i][6] = ps.particleData[i][6] + ps.particleData[i][1];
                        // Keeps the spin angle within 0..360; 350 + 15 gives 365, which becomes 5.
                        ps.particleData[i][6] = ps.particleData[i][6] > 360 ? ps.particleData[i][6] - 360 : ps.particleData[i][6];
                        ps.particleData[i][6] = ps.particleData[i][6] < 0 ? ps.particleData[i][6] + 360 : ps.particleData[i][6];
                    }
                    // When the lifetime drops below zero the particle is respawned with its own
                    // shape and colour at a new random spot.
                    ps.particleData[i][10]--;
                    if (ps.particleData[i][10] < 0) {
                        ps.spawn(i, ps.particleData[i][0], ps.particleData[i][9]);
                    }

                    ps.particleData[i][11]++;
                    if (ps.particleData[i][11] >= ps.angleSteps.length) {
                        ps.particleData[i][11] = 0;
                    }

                    // The shift by 10 scales speed times the table value down by 1024; x is then
                    // kept radius pixels inside the 240-wide screen.
                    ps.particleData[i][7] += ps.particleData[i][2] * GameUtils.cosine(ps.particleData[i][3]) >> 10;
                    if (ps.particleData[i][7] < ps.particleData[i][5]) {
                        ps.particleData[i][7] = ps.particleData[i][5];
                        // Hitting a side wall mirrors the heading to 180 - h, written as 540 - h
                        // wrapped; h 30 gives 150 and h 200 gives 340.
                        ps.particleData[i][3] = 540 - ps.particleData[i][3] > 360 ? 540 - ps.particleData[i][3] - 360 : 540 - ps.particleData[i][3];
                    } else if (ps.particleData[i][7] > 240 - ps.particleData[i][5]) {
                        ps.particleData[i][7] = 240 - ps.particleData[i][5];
                        ps.particleData[i][3] = 540 - ps.particleData[i][3] > 360 ? 540 - ps.particleData[i][3] - 360 : 540 - ps.particleData[i][3];
                    }

                    // y falls as sine rises, so headings count with up as positive; top and bottom
                    // bounces turn h into 360 - h, so 30 becomes 330.
                    ps.particleData[i][8] -= ps.particleData[i][2] * GameUtils.sine(ps.particleData[i][3]) >> 10;
                    if (ps.particleData[i][8] > 320 - ps.particleData[i][5]) {
                        ps.particleData[i][8] = 320 - ps.particleData[i][5];
                        ps.particleData[i][3] = 360 - ps.particleData[i][3];
                    } else if (ps.particleData[i][8] < ps.particleData[i][5]) {
                        ps.particleData[i][8] = ps.particleData[i][5];
                        ps.particleData[i][3] = 360 - ps.particleData[i][3];
                    }
                }
                break;
            case 1:
                ps.stateTimer++;
                // Tick 1 adds 5 to each radius, tick 2 removes it again and tick 3 freezes the
                // set, so the sizes end where they started.
                if (ps.stateTimer == 1) {
                    for (int i = 0; i < ps.count; i++) {
                        ps.particleData[i][5] += 5;
                    }
                    break;
                }

                if (ps.stateTimer == 2) {
                    for (int i = 0; i < ps.count; i++) {
                        ps.particleData[i][5] -= 5;
                    }
                    break;
                }

                if (ps.stateTimer == 3) {
                    ps.setState((byte) 4);
                }
                break;
            case 2:
                ps.stateTimer++;
                // The radius still grows on the tick that switches to state 4, so 41 ticks add 205
                // pixels.
                if (ps.stateTimer > 40) {
                    ps.setState((byte) 4);
                }

                for (int i = 0; i < ps.count; i++) {
                    ps.particleData[i][5] += 5;
                }
                break;
            case 3:
                ps.stateTimer++;
                // Shapes 0 to 2 keep spinning and lose 3 radius a tick down to 0; arcs lose 36
                // degrees, so a full 360 sweep is gone after 10 ticks.
                if (ps.stateTimer > 10) {
                    ps.setState((byte) 4);
                }

                for (int i = 0; i < ps.count; i++) {
                    switch (ps.particleData[i][0]) {
                        case 0:
                        case 1:
                        case 2:
                            ps.particleData[i][6] = ps.particleData[i][6] + ps.particleData[i][1];
                            ps.particleData[i][6] = ps.particleData[i][6] > 360 ? ps.particleData[i][6] - 360 : ps.particleData[i][6];
                            ps.particleData[i][6] = ps.particleData[i][6] < 0 ? ps.particleData[i][6] + 360 : ps.particleData[i][6];
                            ps.particleData[i][10]--;
                            ps.particleData[i][5] -= 3;
                            if (ps.particleData[i][5] < 0) {
                                ps.particleData[i][5] = 0;
                            }
                            break;
                        case 3:
                            ps.particleData[i][6] -= 36;
                            if (ps.particleData[i][6] < 0) {
                                ps.particleData[i][6] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        SpriteList list = sprites;
        // Walked from last to first and only active sprites move; paint uses the same order.
        for (int i = list.items.size() - 1; i >= 0; i--) {
            if (((Sprite) list.items.elementAt(i)).active) {
                ((Sprite) list.items.elementAt(i)).update();
            }
        }

        // HUD sprite slots keep animating even while the menu is open, so slide-ins started by
        // setMenuOpen still finish.
        GameUtils.updateSprite(0);
        GameUtils.updateSprite(1);
        GameUtils.updateSprite(2);
        GameUtils.updateSprite(3);
        GameUtils.updateSprite(4);
        GameUtils.updateSprite(9);
        GameUtils.updateSprite(10);
        // With the menu open the board, puzzle and script are frozen.
        if (menuOpen) {
            PanelRenderer.getInstance().checkPanel(0);
            host.updateCursor();
            return;
        }
        switch (mode) {
            case 1:
                board.update();
                puzzle.update();
                blink = true;
                // Only row 1 is timed. With 1 to 14 seconds left the clock is hidden one frame in
                // seven, and at 0 the level fails.
                if (row == 1) {
                    if (getTimeLeft() < 15L && getTimeLeft() > 0L) {
                        frameCounter = ++frameCounter % 7;
                        if (frameCounter == 0) {
                            blink = false;
                        } else {
                            blink = true;
                        }
                    }

                    if (getTimeLeft() == 0L) {
                        setMode((byte) 3);
                    }
                }
                return;
            case 2:
                PanelRenderer.getInstance().checkPanel(0);
                return;
            case 3:
                PanelRenderer.getInstance().checkPanel(0);
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                // Play starts only after HUD sprites 0 to 3 have finished sliding in.
                if (GameUtils.isSpriteDone(0) && GameUtils.isSpriteDone(1) && GameUtils.isSpriteDone(2) && GameUtils.isSpriteDone(3)) {
                    setMode((byte) 1);
                }
                return;
            case 10:
                board.update();
                puzzle.update();
                TaskScheduler scheduler = script;
                // Every queued task is advanced by type: 0 scrolls text, 1 finishes at once, 2
                // moves the cursor along a route, 3 builds the path along a route, 4 and 5 change
                // puzzle or board state, and 6 finishes and runs the next step.
                for (int j = 0; j < scheduler.queue.size(); j++) {
                    TaskScheduler.Task task = (TaskScheduler.Task) scheduler.queue.elementAt(j);
                    switch (task.type) {
                        case 0:
                            task.done = true;
                            task.delay -= 4;
                            // The scroll offset falls by 4 a tick and jumps back to 230 once it
                            // drops below 10 - value; paint adds it to the text x.
                            if (task.delay < 10 - task.value) {
                                task.delay = 230;
                            }
                            break;
                        case 1:
                            task.done = true;
                            break;
                        case 2:
                            ++task.elapsed;
                            // Every sixth tick the cursor jumps to the next point of route
                            // args[0], with delay as the point index; at the end it stays on the
                            // last point.
                            if (task.elapsed > 5) {
                                task.elapsed = 0;
                                instance.puzzle.cellY = task.owner.routes[task.args[0]][task.delay][2];
                                instance.puzzle.cellX = task.owner.routes[task.args[0]][task.delay][3];
                                ++task.delay;
                            }

                            if (task.delay >= task.owner.routes[task.args[0]].length) {
                                task.done = true;
                                task.delay = task.owner.routes[task.args[0]].length - 1;
                            }
                            break;
                        case 3:
                            ++task.elapsed;
                            if (task.elapsed > 5 && !task.done) {
                                task.elapsed = 0;
                                // Like type 2, but each point is also logged as a path step with
                                // the direction code stored in the route.
                                instance.puzzle.addStep(task.owner.routes[task.args[0]][task.delay][1], task.owner.routes[task.args[0]][task.delay][2], task.owner.routes[task.args[0]][task.delay][3]);
                                instance.puzzle.cellY = task.owner.routes[task.args[0]][task.delay][2];
                                instance.puzzle.cellX = task.owner.routes[task.args[0]][task.delay][3];
                                ++task.delay;
                            }

                            if (task.delay >= task.owner.routes[task.args[0]].length) {
                                task.done = true;
                                task.delay = task.owner.routes[task.args[0]].length - 1;
                            }
                            break;
                        case 4:
                            // Argument 4 acts once, on the 15th tick: it starts path selection if
                            // the puzzle is in state 1, or commits it if in state 2. It also
                            // finishes when puzzle state 3 meets board state 7. Argument 7 puts
                            // the puzzle back in state 1 on the 15th tick.
                            if (task.args[0] == 4) {
                                if (++task.elapsed == 15) {
                                    if (instance.puzzle.state == 1) {
                                        instance.puzzle.setState((short) 2);
                                        task.done = true;
                                    } else if (instance.puzzle.state == 2) {
                                        instance.puzzle.setState((short) 4);
                                    }
                                }

                                if (instance.puzzle.state == 3 && instance.board.state == 7) {
                                    task.done = true;
                                }

                                if (task.elapsed > Integer.MAX_VALUE) {
                                    task.elapsed = 16;
                                }
                            } else if (task.args[0] == 7) {
                                ++task.elapsed;
                                if (task.elapsed == 15) {
                                    instance.puzzle.setState((short) 1);
                                    task.done = true;
                                }

                                if (task.elapsed > Integer.MAX_VALUE) {
                                    task.elapsed = 16;
                                }
                            }
                            break;
                        case 5:
                            ++task.elapsed;
                            if (task.elapsed == 15) {
                                Board target = instance.board;
                                // On the 15th tick the board takes its pending state; the task
                                // counts as done whenever that pending state is 8 or 9, even
                                // before then.
                                target.setState(target.pendingState);
                            }

                            if (task.elapsed > Integer.MAX_VALUE) {
                                task.elapsed = 16;
                            }

                            if (instance.board.pendingState == 8 || instance.board.pendingState == 9) {
                                task.done = true;
                            }
                            break;
                        case 6:
                            task.done = true;
                            task.owner.runCurrent();
                            break;
                        default:
                            break;
                    }

                    // The head of the queue is never replaced. A finished later task is swapped
                    // for tasks[nextIndex] at the end, and the removal shifts the next task into
                    // slot j, so that task waits until the next tick.
                    if (j > 0 && task.done && task.nextIndex != Integer.MAX_VALUE) {
                        scheduler.queue.removeElementAt(j);
                        scheduler.queue.addElement(scheduler.tasks[task.nextIndex]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws back to front: tiled background, particles, sprites, the centred panel image, the
     * mode's layer and finally the menu on top.
     */
    public final void paint(Graphics g) {
        // Enough tiles to cover 240 pixels; a 64-wide image needs 240 / 64 + 1 = 4. Anchor 20 is
        // TOP|LEFT, and anchor 3 further down is HCENTER|VCENTER.
        for (int i = 0; i < 240 / backImage.getWidth() + 1; i++) {
            g.drawImage(backImage, i * backImage.getWidth(), 0, 20);
        }

        ParticleSet ps = particles;
        switch (ps.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                for (int i = 0; i < ps.count; i++) {
                    g.setColor(ps.particleData[i][9]);
                    int x = ps.particleData[i][7];
                    int y = ps.particleData[i][8];
                    int shape = ps.particleData[i][0];
                    int radius = ps.particleData[i][5];
                    int angle = ps.particleData[i][6];
                    int step = ps.particleData[i][11];
                    switch (shape) {
                        case 0:
                            // Three vertices 120 degrees apart around the centre, turned by the
                            // particle's spin angle.
                            g.fillTriangle(x + (radius * GameUtils.cosine(angle) >> 10), y + (radius * GameUtils.sine(angle) >> 10),
                                    x + (radius * GameUtils.cosine(angle + 120) >> 10), y + (radius * GameUtils.sine(angle + 120) >> 10),
                                    x + (radius * GameUtils.cosine(angle + 240) >> 10), y + (radius * GameUtils.sine(angle + 240) >> 10));
                            break;
                        case 1:
                            // Width grows and height shrinks by the current angleSteps value, so
                            // the square squashes as the index cycles; radius 10 with value 3
                            // gives 23 by 17.
                            g.fillRect(x - radius, y - radius, (radius << 1) + ps.angleSteps[step], (radius << 1) - ps.angleSteps[step]);
                            break;
                        case 2: {
                            // Only shape 2 reaches this switch, so sides is always 5 and a
                            // pentagon outline is drawn with corners 72 degrees apart.
                            int sides = 0;
                            switch (shape) {
                                case 0:
                                    sides = 3;
                                    break;
                                case 1:
                                    sides = 4;
                                    break;
                                case 2:
                                    sides = 5;
                                    break;
                                case 3:
                                    sides = 1;
                                    break;
                                default:
                                    break;
                            }
                            for (int k = 0; k < sides; k++) {
                                g.drawLine(x + (radius * GameUtils.cosine(angle + k * (360 / sides)) >> 10),
                                        y + (radius * GameUtils.sine(angle + k * (360 / sides)) >> 10),
                                        x + (radius * GameUtils.cosine(angle + (k + 1) * (360 / sides)) >> 10),
                                        y + (radius * GameUtils.sine(angle + (k + 1) * (360 / sides)) >> 10));
                            }
                            break;
                        }
                        case 3:
                            // The arc sweeps angle degrees from 0, so state 3 shrinking [6] to 0
                            // makes it vanish.
                            g.fillArc(x - radius, y - radius, radius << 1, radius << 1, 0, angle);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        SpriteList list = sprites;
        for (int i = list.items.size() - 1; i >= 0; i--) {
            if (((Sprite) list.items.elementAt(i)).active) {
                ((Sprite) list.items.elementAt(i)).draw(g);
            }
        }

        g.drawImage(panelImage, 120, 160, 3);
        switch (mode) {
            case 1:
                board.paint(g);
                puzzle.paint(g);
                drawHud(g);
                break;
            case 2:
                // The pass screen draws no board, while the failure screen shows the board under
                // its panel.
                drawHud(g);
                PanelRenderer.getInstance().drawPanel(g, 0);
                g.drawImage(passImage, 120, 160, 3);
                break;
            case 3:
                drawHud(g);
                board.paint(g);
                PanelRenderer.getInstance().drawPanel(g, 0);
                g.drawImage(failureImage, 120, 160, 3);
                break;
            case 9:
                drawHud(g);
                break;
            case 10:
                // The script view clears the background, then draws the board, the path and one
                // overlay per queued task.
                GameUtils.fillBackground(g, 0);
                board.paint(g);
                puzzle.paint(g);
                TaskScheduler scheduler = script;
                for (int i = 0; i < scheduler.queue.size(); i++) {
                    TaskScheduler.Task task = (TaskScheduler.Task) scheduler.queue.elementAt(i);
                    switch (task.type) {
                        case 0:
                            // Type 0 draws a box with the label scrolled by delay and clipped to a
                            // 218-pixel strip, so text slides under the box edge. It draws one
                            // fixed string at the right, and a second at the left only once the
                            // chain is done.
                            GameUtils.drawRoundBox(g, 16777215, task.args[3], task.args[1] - 1, task.args[2] - 5, 220,
                                    (Layout.fontHeight << 1) + 4);
                            g.setClip(11, task.args[2] - 5, 218, 50);
                            GameUtils.drawShadowText(g, task.owner.labels[task.args[0]], 16777215, task.args[3],
                                    task.args[1] + task.delay, task.args[2], 20);
                            GameUtils.drawShadowText(g, "\u8df3\u8fc7", 16777215, task.args[3], 225, task.args[2] + Layout.fontHeight, 24);
                            if (task.owner.isChainDone()) {
                                GameUtils.drawShadowText(g, "\u7ee7\u7eed", 16777215, task.args[3], 15, task.args[2] + Layout.fontHeight, 20);
                            }
                            // The clip is restored before the next task, or later drawing would be
                            // cut to the text strip.
                            GameUtils.setClipScreen(g);
                            break;
                        case 1:
                            // Type 1 draws an outlined label and bevel lines, all placed by the
                            // task's arguments.
                            GameUtils.drawOutlineText(g, task.owner.labels[task.args[0]], 16777215, task.args[7], task.args[1],
                                    task.args[2], 20);
                            GameUtils.drawBevelLines(g, task.args[8], task.args[9], task.args[3], task.args[4], task.args[5], task.args[6]);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        if (menuOpen) {
            PanelRenderer.getInstance().drawPanel(g, 0);
            // Menu images use the same y formula as the cursor, anchor 17 being TOP|HCENTER, so
            // the highlight lines up with each entry.
            int length = host.images.pauseMenuImages.length;
            for (int i = 0; i < length; i++) {
                g.drawImage(host.images.pauseMenuImages[i], 120, menuY + 12 + i * 25, 17);
            }
            host.drawCursor(g);
        }
    }

    /**
     * Each HUD piece is placed from its sprite slot, so the whole HUD moves with the slide
     * animations. Only modes 1, 2, 3 and 9 call this, and row -1 only reaches mode 10, so mapSizes
     * is never indexed with -1 here.
     */
    private void drawHud(Graphics g) {
        if (blink) {
            GameUtils.drawSpriteImage(g, 0, timeIcon, 36);
            DigitImages.getInstance().drawNumber(g, String.valueOf(getTimeLeft()), GameUtils.spriteX(0) + 90, GameUtils.spriteY(0), 0, 40, 1);
        }
        GameUtils.drawSpriteImage(g, 1, scoreIcon, 36);
        DigitImages.getInstance().drawNumber(g, String.valueOf(score), GameUtils.spriteX(1) + 80, GameUtils.spriteY(1), 0, 40, 1);
        GameUtils.drawSpriteImage(g, 2, setIcon, 20);
        // Shows the level as col + 1 over the row's level count; col 2 in a row of 12 reads 3 and
        // 12.
        DigitImages.getInstance().drawNumber(g, String.valueOf(col + 1), GameUtils.spriteX(2) + 55, GameUtils.spriteY(2), 0, 24, 1);
        DigitImages.getInstance().drawSlash(g, GameUtils.spriteX(2) + 73, GameUtils.spriteY(2), 24);
        DigitImages.getInstance().drawNumber(g, String.valueOf(LevelData.getInstance().mapSizes[row]), GameUtils.spriteX(2) + 73, GameUtils.spriteY(2), 0, 20, 0);
        GameUtils.drawSpriteImage(g, 3, pauseIcon, 20);
        GameUtils.drawSpriteImage(g, 4, returnIcon, 24);
        host.drawFooterImage(g, GameUtils.spriteX(9), GameUtils.spriteY(9), 20);
        host.drawImageAt(g, GameUtils.spriteX(10), GameUtils.spriteY(10), 24);
    }

    /**
     * Makes sure there is one sprite per board cell, resets each and centres it in its cell. It
     * then lays out the result panel, starts particle growth and swaps sprite 4 for sprite 10.
     */
    private void buildSprites() {
        SpriteList list = sprites;
        int originX = board.originX;
        int originY = board.originY;
        int rows = board.rows;
        int cols = board.cols;
        int total = rows * cols;
        // Entries beyond rows * cols from an earlier, larger board are left as they are; the list
        // only grows.
        int size = list.items.size();
        // one sprite per board cell, reusing the ones already in the list
        for (int i = 0; i < total; i++) {
            if (i >= size) {
                list.items.addElement(new SpriteNode());
            }
            ((Sprite) list.items.elementAt(i)).reset();
            ((Sprite) list.items.elementAt(i)).x = originX + i % cols * 24 + 12;
            ((Sprite) list.items.elementAt(i)).y = originY + i / cols * 24 + 12;
        }
        PanelRenderer.getInstance().setPanelLayout(0, 120, 160, 0, 0, 30, 135, 180, 50);
        particles.setState((byte) 2);
        GameUtils.slideSpriteOut(4, 10, false);
        GameUtils.slideSpriteIn(10, 10, false);
    }

    /**
     * Same panel and sprite swap as the pass screen, but the particles shrink away (state 3) and
     * no cell sprites are built.
     */
    private void showResults() {
        PanelRenderer.getInstance().setPanelLayout(0, 120, 160, 0, 0, 30, 135, 180, 50);
        particles.setState((byte) 3);
        GameUtils.slideSpriteOut(4, 10, false);
        GameUtils.slideSpriteIn(10, 10, false);
    }

    /**
     * Also used after setMenuOpen resets menuIndex, so the cursor starts on the first entry at y
     * 114.
     */
    public final void layoutMenu() {
        PanelRenderer.getInstance().setPanelCorners(0, 40, 102, 160, 115);
        menuY = 102;
        host.setCursorBar(140, true, false);
        host.setCursorY(menuY + 12 + menuIndex * 25);
    }

    /**
     * Counts down 100 seconds, clamped at 0 and truncated to whole seconds; 87,500 ms elapsed
     * gives 12, and anything past 99,000 ms gives 0, which ends a row 1 level in tick.
     */
    private static long getTimeLeft() {
        return (100000L - StopWatch.getInstance().getElapsed(0) < 0L ? 0L : 100000L - StopWatch.getInstance().getElapsed(0)) / 1000L;
    }

    /**
     * Opening resets the highlight, pauses the clock and swaps the pause sprite 3 for the menu
     * sprites 9 and 10. Closing reverses that, resumes the clock only in play with board state 1,
     * replays the entry effects of modes 2 and 3, and clears the host's keys before mode handlers
     * read them again.
     */
    private void setMenuOpen(boolean open) {
        menuOpen = open;
        if (open) {
            menuIndex = 0;
            if (StopWatch.getInstance().isRunning(0)) {
                StopWatch.getInstance().stop(0);
            }
            GameUtils.slideSpriteOut(3, 10, false);
            GameUtils.slideSpriteIn(9, 10, false);
            GameUtils.slideSpriteIn(10, 10, false);
            if (puzzle.state == 2) {
                GameUtils.slideSpriteOut(4, 10, false);
            }
            layoutMenu();
            return;
        }
        if (mode == 1 && board.state == 1) {
            StopWatch.getInstance().resume(0);
        }
        GameUtils.slideSpriteOut(9, 10, false);
        GameUtils.slideSpriteIn(3, 10, false);
        if (puzzle.state == 2) {
            GameUtils.slideSpriteIn(4, 10, false);
        }
        // Sprite 10 is hidden again only in modes 1 and 9; the result modes slide it back in
        // through their entry methods below.
        if (mode != 1) {
            if (mode == 9) {
                GameUtils.slideSpriteOut(10, 10, false);
            }
        } else {
            GameUtils.slideSpriteOut(10, 10, false);
        }
        if (mode == 2) {
            buildSprites();
        }
        if (mode == 3) {
            showResults();
        }
        host.clearKeys();
    }

    /**
     * Ten background shapes whose rows in particleData are driven by tick and drawn by paint
     * according to state.
     */
    public final class ParticleSet {

        int count;
        /**
         * Per particle: [0] shape, [1] spin speed, [2] speed, [3] heading in degrees, [5] radius,
         * [6] spin angle or arc sweep, [7] x, [8] y, [9] colour, [10] lifetime, [11] index into
         * angleSteps.
         */
        int[][] particleData = null;
        int stateTimer;
        int state;
        /**
         * Each row is a pair of colours: the first goes to group 0 and the second to group 1 of
         * the same spawn.
         */
        private final int[][] palette = {
            {13230055, 14807287}, {7798836, 5832745}, {12919, 12964}, {9428452, 8310495}, {15591579, 12115838}, {15776906, 13609849}
        };
        /**
         * Rises 1 to 5 and back over 24 entries; each particle steps through it to squash shape 1.
         */
        final int[] angleSteps = {
            1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1
        };

        public ParticleSet(int unused) {
            count = 10;
        }

        /**
         * Reallocates all rows, then splits the particles into two groups with different shapes
         * and paired colours, and starts drifting.
         */
        public final void spawnAll() {
            particleData = new int[count][12];
            // two groups of particles: {amount, shape, color}
            int[][] groups = new int[2][3];
            groups[0][0] = GameUtils.randomInRange(0, count);
            groups[0][1] = GameUtils.randomInRange(0, 3);
            int colorIndex = GameUtils.randomInRange(0, palette.length - 1);
            groups[0][2] = palette[colorIndex][0];
            // Group 1 takes the remainder, so the two amounts always add up to count and every row
            // gets filled.
            groups[1][0] = count - groups[0][0];
            // Redraws until the second shape differs from the first.
            do {
                groups[1][1] = GameUtils.randomInRange(0, 3);
            } while (groups[1][1] == groups[0][1]);

            groups[1][2] = palette[colorIndex][1];
            int index = 0;

            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < groups[j][0]; k++) {
                    spawn(index, groups[j][1], groups[j][2]);
                    index++;
                }
            }

            setState((byte) 0);
        }

        void spawn(int index, int shape, int color) {
            particleData[index][0] = shape;
            particleData[index][1] = GameUtils.randomInRange(-15, 15);
            particleData[index][2] = GameUtils.randomInRange(2, 5);
            particleData[index][4] = 0;
            particleData[index][5] = GameUtils.randomInRange(10, 20);
            // Position is kept radius pixels inside 240x320, matching the bounce limits in tick.
            particleData[index][7] = GameUtils.randomInRange(particleData[index][5], 240 - particleData[index][5]);
            particleData[index][8] = GameUtils.randomInRange(particleData[index][5], 320 - particleData[index][5]);
            particleData[index][9] = color;
            particleData[index][10] = GameUtils.randomInRange(500, 1000);
            particleData[index][11] = GameUtils.randomInRange(0, angleSteps.length - 1);
            // Shape 1 always starts at a 45 degree heading; shape 3 starts with a full 360 sweep
            // so it is drawn as a whole disc.
            if (shape == 1) {
                particleData[index][3] = 45;
            } else {
                particleData[index][3] = GameUtils.randomInRange(0, 360);
            }

            if (shape == 3) {
                particleData[index][6] = 360;
                return;
            }
            particleData[index][6] = GameUtils.randomInRange(0, 360);
        }

        /**
         * States 1 to 3 restart their timer here, so tick counts their ticks from zero.
         */
        public final void setState(byte newState) {
            state = newState;
            switch (state) {
                case 1:
                case 2:
                case 3:
                    stateTimer = 0;
                    break;
                default:
                    break;
            }
        }
    }
}
