/*
 * Runs the game's front end as a state machine on a 240 by 320 canvas, and hands the play screens
 * to GameScreen and the first menu screens to MenuScreen. Each entry to a state runs
 * onStageChanged, which lays out that state's panel and cursor. After that, updateLogic reads
 * keys, updateGame advances animations, and draw paints, each switching on the same state number.
 * State 3 starts a background thread that fills Assets and GameScreen and then sets loaded; the
 * later menu states read those images, so they can only follow it. The menus share one animated
 * cursor (Painter slot 4) and two panel animations (PanelRenderer panels 0 and 1).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameHost extends CanvasBase
{
	/**
	 * Used to close the application in onRelease and to open the external link from the more-games
	 * overlay.
	 */
	private GameMidlet midlet;

	public Assets images;

	SaveData gameState;

	GameScreen gamePanel;

	/**
	 * Only states 6 and 17 set this to 1. It means a two-panel slide is running. updateGame puts
	 * it back to 0 once both panels report done, and onStageChanged clears it on every state
	 * change.
	 */
	private int subState;

	/**
	 * Left edge of the centred panel, computed as (240 - width) >> 1. Subtraction binds tighter
	 * than the shift, so a 200-pixel panel gives 20.
	 */
	private int menuX;

	private int menuY;

	/**
	 * Top of the main-menu item list, centring 7 rows of 25 px plus 5 px of padding: (320 - 175 -
	 * 5) >> 1 = 70. Item i is drawn at 70 + 7 + 25i, and the cursor sits at 70 + 5 + 25i.
	 */
	private int menuStartY;

	/**
	 * Index of the first text line shown on the help and about pages. It stays within 0 to
	 * maxScroll.
	 */
	private int scrollOffset;

	/**
	 * Number of text lines that fit in 160 px, for example 10 lines at a font height of 16.
	 */
	private int visibleCount;

	/**
	 * Largest scrollOffset, equal to lines minus visibleCount and clamped at 0. At 0, the help and
	 * about screens ignore scrolling.
	 */
	private int maxScroll;

	/**
	 * The loading thread writes this and the update loop reads it. The thread sets it only as its
	 * last step, so state 3 cannot move on while assets are still being assigned.
	 */
	boolean loaded;

	/**
	 * Selected main-menu row, 0 to 6. It also picks the tag image drawn by drawSelector.
	 * onStageChanged never resets it, so the menu reopens on the last chosen row.
	 */
	private int cursorIndex;

	/**
	 * Only the length and the order of these strings are used. The visible labels come from
	 * mainMenuImages.
	 */
	private String[] mainItems = { "new game", "continue", "moregame",
			"option", "help", "about", "exit" };

	/**
	 * Main-menu overlay asking to confirm a new game over an existing save. It is opened from row
	 * 0 when a save is loaded.
	 */
	private boolean showConfirm;

	/**
	 * True while state 16 shows its prompt. In that state the game screen is neither ticked nor
	 * painted until this is cleared.
	 */
	private boolean pendingConfirm;

	/**
	 * Copied from LevelData.changed each time the main menu opens. Accepting the offer also clears
	 * LevelData.changed.
	 */
	private boolean showDailyOffer;

	private boolean showMoreGames;

	/**
	 * Mode chosen on the mode screen, kept in 0 to 2. It indexes modeImages and groupCounts and is
	 * passed to startLevel and getRecord.
	 */
	private int levelMode;

	/**
	 * Zero-based selected cell in the level grid. Keys move it by 1 or by cellsPerRow, and
	 * scrollLevels wraps it.
	 */
	private int levelCell;

	/**
	 * Cell selected at the start of the frame, so the marker can slide from the old cell to the
	 * new one.
	 */
	private int prevLevelCell;

	/**
	 * Frame counter into animOffsets. It advances once per update while in state 18.
	 */
	private int animIndex;

	/**
	 * Screen position of the first grid cell. boardY moves up cellSize px for each scrolled row,
	 * and slot 1 of Painter animates that move.
	 */
	private int boardX;

	private int boardY;

	private int oldBoardY;

	/**
	 * Both values come from the level panel size in onStageChanged, using cellSize pixels per
	 * cell.
	 */
	private int rowsVisible;

	private int cellsPerRow;

	/**
	 * The cells from rowStart up to, but not including, rowEnd form the visible window.
	 * scrollLevels shifts it one row at a time.
	 */
	private int rowStart;

	private int rowEnd;

	/**
	 * When true, the next entry to state 18 recomputes the visible window around levelCell.
	 */
	private boolean forceScroll;

	/**
	 * Number of cells the cursor may reach. In mode 1 this is the save's unlocked group count, not
	 * the full group count.
	 */
	private int levelCount;

	private int levelRows;

	/**
	 * Pixel lift applied to the selected cell each frame, rising to 3 and falling back. The list
	 * repeats every 11 updates.
	 */
	private int[] animOffsets = { 1, 1, 1, 2, 3, 3, 3, 2, 1, 1, 1 };

	/**
	 * Width and height in pixels of one level-grid cell.
	 */
	private int cellSize = 55;

	private int helpPage;

	/**
	 * Only the length is used here, for wrapping helpPage through 0 to 2.
	 */
	private String[] helpPageNames = { "intro", "codex", "operation" };

	private String[] helpLines;

	/**
	 * Options row under the cursor: 0 is volume (cursor at menuY + 60), 1 is the tile set (cursor
	 * at menuY + 155).
	 */
	private int selectedHalf;

	/**
	 * Tile set shown in the options preview. It is not reset on entering options, and Back
	 * restores savedTileSet.
	 */
	private int tileSet;

	private int savedVolume;

	private int savedTileSet;

	private int volume;

	/**
	 * Volume moves by 20 between 0 and 100, which gives the 5 volume bars drawn in state 8.
	 */
	private int volumeStep = 20;

	/**
	 * Number of backImage copies needed to span 240 px, rounded up.
	 */
	private int bgTiles;

	/**
	 * The background is a 5 by 4 grid of pulsing circles 60 px apart, with the first centre at
	 * (30, 40).
	 */
	private int gridRows;

	private int gridCols;

	private int gridCenterX;

	private int gridCenterY;

	/**
	 * Number of promptBackImage tiles needed to cover 240 by 320 for the overlay dimming.
	 */
	private int tileCols;

	private int tileRows;

	/**
	 * For each background circle, [0] is a countdown to its next frame and [1] is its index into
	 * animFrames.
	 */
	private int[][][] cellState;

	/**
	 * Amount subtracted from a 25-px radius, so circles pulse between radius 24 and 19.
	 */
	private int[] animFrames = { 1, 2, 3, 4, 5, 6, 5, 4, 3, 2 };

	private int prevCursorY;

	private int cursorY;

	/**
	 * Width of the highlight bar behind the cursor. barCount is how many 100-px selectItemImage
	 * copies cover it.
	 */
	private int barWidth;

	private int barCount;

	/**
	 * False from each setCursorY call until the cursor's slide ends. The main menu ignores keys
	 * while it is false.
	 */
	private boolean cursorSettled;

	private boolean showBar;

	/**
	 * Swaps which side cursor0Image and cursor1Image are drawn on.
	 */
	private boolean arrowsSwapped;

	static
	{
		// Runs once when the class loads, before any host is built.
		DebugLog.disableLogging(2);
	}

	public GameHost(final GameMidlet midlet)
	{
		this.midlet = midlet;
		// The static field is assigned on each construction, so it refers to the latest GameHost.
		CanvasBase.instance = this;
	}

	/**
	 * Builds the asset holder, the save singleton and the game screen before any state runs. The
	 * loading thread later fills fields on both images and gamePanel, so both must exist first.
	 */
	protected final void initGame()
	{
		this.images = new Assets();
		this.gameState = SaveData.getInstance();
		this.gamePanel = new GameScreen(this);

		MenuScreen.getInstance().setState(0);
		// State 1 hands input, update and painting to MenuScreen, which was just put into its
		// state 0.
		this.changeState((short) 1);
	}

	/**
	 * Setup for a new state, run once per change. It overwrites state and clears subState first,
	 * so each case starts from a quiet panel.
	 */
	protected final void onStageChanged(final short state)
	{
		this.state = state;
		subState = 0;

		switch (this.state)
		{
		case 3:
			// Puts the progress counter back to its start so the bar drawn in state 3 fills from
			// the left again.
			GameUtils.resetTicks();

			this.loaded = false;

			// loads all resources in the background, advancing the progress ticks
			new Thread()
			{
				public final void run()
				{
					DigitImages.getInstance();

					final GameHost game = GameHost.this;
					final Assets img = game.images;
					GameUtils.incrementTicks();
					img.selectItemImage = GameUtils.createImage("selectitem");
					GameUtils.incrementTicks();
					img.cursor0Image = GameUtils.createImage("cursor0");
					GameUtils.incrementTicks();
					img.cursor1Image = GameUtils.createImage("cursor1");
					GameUtils.incrementTicks();
					img.confirmImage = GameUtils.createImage("confirm");
					GameUtils.incrementTicks();
					img.returnImage = GameUtils.createImage("return");
					GameUtils.incrementTicks();
					img.backImage = GameUtils.createImage("back");
					GameUtils.incrementTicks();
					img.promptBackImage = GameUtils.createImage("back1");
					GameUtils.incrementTicks();
					GameUtils.createImage("mail");
					GameUtils.incrementTicks();
					img.newStarImage = GameUtils.createImage("newstar");
					GameUtils.incrementTicks();
					// Eight images: one per menu row, plus [7], which is drawn in place of row 1
					// when there is no save.
					img.mainMenuImages = new Image[8];

					int i = 0;

					while (i < img.mainMenuImages.length)
					{
						img.mainMenuImages[i] = GameUtils
								.createImage("mainmenuitem" + i);
						++i;
					}

					GameUtils.incrementTicks();
					img.arrowImage = GameUtils.createImage("arrow");
					GameUtils.incrementTicks();
					img.modeTitleImage = GameUtils.createImage("modetitle");
					img.modeImages = new Image[3];

					int b = 0;

					while (b < img.modeImages.length)
					{
						img.modeImages[b] = GameUtils
								.createImage("mode" + b);
						++b;
					}

					GameUtils.incrementTicks();
					img.groupTitleImage = GameUtils.createImage("cptitle");
					img.groupImage = GameUtils.createImage("cpselect");
					img.lockedGroupImage = GameUtils.createImage("cpunselect");
					GameUtils.incrementTicks();
					img.soundTextImage = GameUtils.createImage("soundtext");
					img.chessTextImage = GameUtils.createImage("chesstext");
					img.soundTagImage = GameUtils.createImage("soundtag");
					img.volumeOffImage = GameUtils.createImage("sounditem0");
					img.volumeOnImage = GameUtils.createImage("sounditem1");
					GameUtils.incrementTicks();
					img.lineImage = GameUtils.createImage("line");
					GameUtils.incrementTicks();
					img.pauseMenuImages = new Image[4];
					img.pauseMenuImages[0] = GameUtils.createImage("breakmenu0");
					// These two slots reuse main-menu images, so mainMenuImages must be loaded
					// before this point.
					img.pauseMenuImages[1] = img.mainMenuImages[3];
					img.pauseMenuImages[2] = img.mainMenuImages[4];
					img.pauseMenuImages[3] = GameUtils.createImage("breakmenu1");
					GameUtils.incrementTicks();
					img.starImages = new Image[3];

					int c = 0;

					while (c < img.starImages.length)
					{
						img.starImages[c] = GameUtils.createImage("star" + c);
						++c;
					}

					GameUtils.incrementTicks();
					img.tagImages = new Image[7];

					int t = 0;

					while (t < img.tagImages.length)
					{
						img.tagImages[t] = GameUtils.createImage("tag" + t);
						++t;
					}

					GameUtils.incrementTicks();
					img.coverImage = GameUtils.createImage("cover");
					img.copyrightImage = GameUtils.createImage("copyright");
					GameUtils.incrementTicks();
					img.gameLogoImage = GameUtils.createImage("gamelogo");
					GameUtils.incrementTicks();
					img.loadText();
					GameUtils.incrementTicks();
					GameUtils.createImage("smallgl");

					final GameScreen panel = game.gamePanel;
					GameUtils.incrementTicks();
					panel.puzzle = new PathPuzzle();
					GameUtils.incrementTicks();
					panel.board = new Board();
					GameUtils.incrementTicks();
					panel.col = 0;
					GameUtils.incrementTicks();
					panel.backImage = GameUtils.createImage("gameback");
					panel.panelImage = GameUtils.createImage("gamepanel");
					panel.returnIcon = GameUtils.createImage("gamereturn");
					panel.pauseIcon = GameUtils.createImage("gameinterupt");
					panel.passImage = GameUtils.createImage("pass");
					panel.failureImage = GameUtils.createImage("failure");
					panel.scoreIcon = GameUtils.createImage("scoretag");
					panel.setIcon = GameUtils.createImage("settag");
					panel.timeIcon = GameUtils.createImage("timetag");
					GameUtils.incrementTicks();
					// ParticleSet is an inner class of GameScreen, so it is created through the
					// panel instance.
					panel.particles = panel.new ParticleSet(10);
					GameUtils.incrementTicks();
					panel.sprites = new SpriteList();
					GameUtils.incrementTicks();
					panel.script = new TaskScheduler(panel.host);
					GameUtils.incrementTicks();
					PanelRenderer.getInstance();
					LevelData.getInstance();
					game.gameState.load();

					DebugLog.logMessage(" ======================== "
							+ GameUtils.getTicks());

					// Set only after every asset and singleton above exists. updateGame in state 3
					// waits for this flag.
					game.loaded = true;
				}
			}.start();
			break;

		case 4:
			// Cover setup. Ceiling division means a 100-px backImage needs 3 copies across 240 px.
			this.bgTiles = GameUtils.divideCeil(240, this.images.backImage
					.getWidth());
			this.tileCols = GameUtils.divideCeil(240, this.images.promptBackImage
					.getWidth());
			this.tileRows = GameUtils.divideCeil(320, this.images.promptBackImage
					.getHeight());
			this.gridRows = 5;
			this.gridCols = 4;
			this.gridCenterX = 30;
			this.gridCenterY = 40;

			// Gives each circle a random starting delay and a frame index that steps 0 to 9 and
			// wraps. With 20 circles and 10 frames, each frame index is used twice, so neighbours
			// pulse out of phase.
			this.cellState = new int[this.gridRows][this.gridCols][2];

			int animIdx = 0;

			int row = 0;

			while (row < this.gridRows)
			{
				int col = 0;

				while (col < this.gridCols)
				{
					this.cellState[row][col][0] = GameUtils.randomInRange(0, 5);
					this.cellState[row][col][1] = animIdx;
					++animIdx;

					if (animIdx >= this.animFrames.length)
					{
						animIdx = 0;
					}
					++col;
				}
				++row;
			}
			break;

		case 5:
			// Centres panel 0 vertically and the item list inside it. The bar is 10 px narrower
			// than the panel.
			menuY = 320 - Layout.positions[0][1] >> 1;
			menuStartY = 320 - mainItems.length * 25 - 5 >> 1;
			PanelRenderer.getInstance().setPanelCorners(0,
					240 - Layout.positions[0][0] >> 1, menuY,
					Layout.positions[0][0], Layout.positions[0][1]);
			setCursorBar(Layout.positions[0][0] - 10, true, false);
			// Puts the cursor on the remembered row, for example row 2 at 70 + 5 + 50 = 125 when
			// menuStartY is 70.
			setCursorY(menuStartY + 5 + cursorIndex * 25);
			GameUtils.slideSpriteIn(5, 10, false);
			GameUtils.slideSpriteIn(7, 30, false);

			final LevelData ld = LevelData.getInstance();
			showDailyOffer = ld.changed;

			if (showDailyOffer)
			{
				// Prepares panel 1 as the overlay box, and the menu draws it when the offer shows.
				// The same geometry is reused for the confirm and more-games overlays.
				PanelRenderer.getInstance().setPanelGeometry(1,
						Layout.segments[8][0], Layout.segments[8][1],
						Layout.positions[5][0], Layout.positions[5][1],
						Layout.segments[8][2], Layout.segments[8][3],
						Layout.positions[5][0], Layout.positions[5][1], 50);
			}
			break;

		case 6:
			helpPage = 0;
			// Always opens on the first help page, and loadHelpPage sets the scroll limits for it.
			loadHelpPage();
			menuX = 240 - Layout.positions[1][0] >> 1;
			menuY = 320 - Layout.positions[1][1] >> 1;
			PanelRenderer
					.getInstance()
					.setPanelCorners(0, menuX, menuY, Layout.positions[1][0],
							Layout.positions[1][1]);
			// Clears panel 1's layout. Panel 1 is only drawn here while a page slide is running.
			PanelRenderer.getInstance()
					.setPanelLayout(1, 0, 0, 0, 0, 0, 0, 0, 0);
			setCursorBar(Layout.positions[1][0] - 20, false, true);
			setCursorY(menuY + 5);
			GameUtils.slideSpriteOut(5, 10, false);
			break;

		case 7:
			menuX = 240 - Layout.positions[1][0] >> 1;
			menuY = 320 - Layout.positions[1][1] >> 1;
			PanelRenderer
					.getInstance()
					.setPanelCorners(0, menuX, menuY, Layout.positions[1][0],
							Layout.positions[1][1]);
			setCursorBar(Layout.positions[1][0] - 20, false, true);
			setCursorY(menuY + 5);
			scrollOffset = 0;
			visibleCount = 160 / Layout.fontHeight;
			// Text block 3 holds the about text. For example, 14 lines with 10 visible gives
			// maxScroll 4.
			maxScroll = this.images.textLines[3].length - visibleCount;

			if (maxScroll < 0)
			{
				maxScroll = 0;
			}
			GameUtils.slideSpriteOut(5, 10, false);
			break;

		case 8:
			selectedHalf = 0;
			// Saves the volume and the board's tile set on entry, so Back can restore both.
			volume = SoundPlayer.getInstance().getVolume();
			savedVolume = volume;
			savedTileSet = this.gamePanel.board.tileSet;
			menuX = 240 - Layout.positions[4][0] >> 1;
			menuY = 320 - Layout.positions[4][1] >> 1;
			PanelRenderer
					.getInstance()
					.setPanelCorners(0, menuX, menuY, Layout.positions[4][0],
							Layout.positions[4][1]);
			setCursorBar(Layout.positions[4][0] - 20, false, false);

			// selectedHalf was just set to 0, so the cursor always opens on the volume row.
			if (selectedHalf == 0)
			{
				setCursorY(menuY + 60);
			}
			else
			{
				setCursorY(menuY + 155);
			}
			GameUtils.slideSpriteOut(5, 10, false);
			break;

		case 9:
			// Starts the music only when the game's own menu is not open and sound is on.
			if (!this.gamePanel.menuOpen && SoundPlayer.getInstance().isSoundOn())
			{
				SoundPlayer.getInstance().play(0, -1);
			}
			break;

		default:
			break;

		case 16:
			// The tutorial prompt shows first. updateLogic clears this flag on OK or Back.
			this.pendingConfirm = true;
			break;

		case 17:
			menuX = 240 - Layout.positions[2][0] >> 1;
			menuY = 320 - Layout.positions[2][1] >> 1;
			PanelRenderer
					.getInstance()
					.setPanelCorners(0, menuX, menuY, Layout.positions[2][0],
							Layout.positions[2][1]);
			setCursorBar(Layout.positions[2][0] - 20, false, true);
			setCursorY(menuY + 5);
			GameUtils.slideSpriteIn(5, 10, false);
			break;

		case 18:
			final LevelData levelData = LevelData.getInstance();
			levelCount = levelData.groupCounts[levelMode];

			// In mode 1 the navigable count comes from the save's unlocked group count rather than
			// groupCounts. Render still draws every groupCounts cell.
			if (levelMode == 1)
			{
				levelCount = SaveData.getInstance().unlockedGroups;
			}
			DebugLog.logMessage("当前模式下大关卡数量 : _cpCurNumInMode = "
					+ levelCount);
			// Cells per row and visible rows come from the panel size. For example, a 220 by 200
			// panel gives 4 cells and (200 - 35) / 55 = 3 rows.
			cellsPerRow = Layout.positions[3][0] / cellSize;
			rowsVisible = (Layout.positions[3][1] - 35) / cellSize;
			menuX = 240 - Layout.positions[3][0] >> 1;
			menuY = 320 - Layout.positions[3][1] >> 1;

			// The total number of grid rows, rounded up: 10 levels at 4 per row is 3.
			levelRows = GameUtils.divideCeil(levelCount, cellsPerRow);

			// Worked example with 4 per row, 3 visible rows and 30 cells, forcing cell 25.
			// rowStart becomes 24 and rowEnd 36. That passes 30, so rowEnd becomes 30 and rowStart
			// becomes 30 - 12 + (4 - 2) = 20, showing rows 20-23, 24-27 and 28-29. With only 10
			// cells, the window becomes 0 to 10.
			if (forceScroll
					|| (levelCell < rowStart) && (levelCell > rowEnd)
					&& (rowStart != rowEnd))
			{
				rowStart = levelCell / cellsPerRow * cellsPerRow;
				rowEnd = rowStart + cellsPerRow * rowsVisible;
				DebugLog.logMessage("cpStart : cpEnd = " + rowStart + " : "
						+ rowEnd);

				if (levelCount < cellsPerRow * rowsVisible)
				{
					rowEnd = levelCount;
					rowStart = 0;
				}

				if (rowEnd > levelCount)
				{
					rowEnd = levelCount;
					rowStart = rowEnd - cellsPerRow * rowsVisible
							+ (rowEnd % cellsPerRow == 0 ? 0
									: cellsPerRow - rowEnd % cellsPerRow);
				}
				DebugLog.logMessage("cpStart : cpEnd = " + rowStart + " : "
						+ rowEnd);
			}

			// Centres groupImage horizontally inside the first cellSize-wide column.
			boardX = menuX + (cellSize - this.images.groupImage.getWidth()) / 2;
			// Shifts the grid up by whole rows. rowStart 20 at 4 per row moves it up 5 × 55 = 275
			// px.
			boardY = menuY + 50
					- rowStart / cellsPerRow * cellSize;
			PanelRenderer
					.getInstance()
					.setPanelCorners(0, menuX, menuY, Layout.positions[3][0],
							Layout.positions[3][1]);
			// Slot 0 carries the marker arrow, which ends 12 px right of and 30 px below the
			// selected cell's corner.
			Painter.startMove(0, 0, 0, boardX + levelCell % cellsPerRow
					* cellSize + 12, boardY + levelCell / cellsPerRow
					* cellSize + 30, 50);
			// Slot 1 holds boardY. It starts with equal ends, and scrollLevels later gives it a
			// real move.
			Painter.startMove(1, boardX, boardY, boardX, boardY, 70);
			setCursorBar(Layout.positions[3][0] - 20, false, true);
			setCursorY(menuY + 5);
			GameUtils.slideSpriteOut(5, 10, false);
			GameUtils.slideSpriteIn(11, 10, true);
			// Stops any playing music on the level grid.
			SoundPlayer.getInstance().stopAll();

			DebugLog.logMessage("cpStart : cpEnd = " + rowStart + " : "
					+ rowEnd);
			DebugLog.logMessage("_cpItemPy = " + boardY);
			break;

		case 19:
			MenuScreen.getInstance().setState(2);
			break;
		}
	}

	public final short currentStage()
	{
		return this.state;
	}

	protected final void updateLogic()
	{
		switch (this.state)
		{
		// States 1 and 19 delegate key handling to MenuScreen.
		case 1:
			MenuScreen.getInstance().handleInput();
			break;

		case 4:
			if (this.isFirePressed() || this.isOkPressed())
			{
				// Drops the cover images once the player leaves the cover; they are not drawn
				// again.
				this.images.coverImage = null;
				this.images.copyrightImage = null;
				this.changeState((short) 5);
			}
			break;

		case 5:
			// Menu input is taken only after updateCursor sets cursorSettled. setCursorY clears
			// it, so every cursor move blocks input until updateCursor sets it again. The open
			// animation of panel 0 must also be done.
			if (cursorSettled)
			{
				if (!PanelRenderer.getInstance().panelDone[0])
				{
					break;
				}

				// An open overlay (confirm, then the daily offer, then more games) takes all input
				// before the item list.
				if (showConfirm)
				{
					if (this.isOkPressed())
					{
						showConfirm = false;
						try
						{
							// If deleting the save throws, the overlay is already closed and the
							// state stays on the main menu.
							gameState.delete();
							changeState((short) 16);
						}
						catch (final Exception ex)
						{
							ex.printStackTrace();
						}
					}
					else if (this.isBackPressed())
					{
						showConfirm = false;
					}
				}
				else if (showDailyOffer)
				{
					if (this.isBackPressed())
					{
						showDailyOffer = false;
					}
					else if (this.isOkPressed())
					{
						// Accepting the offer goes straight to level select in mode 2 on today's
						// group. It clears changed so the offer is not repeated.
						levelMode = 2;
						LevelData.getInstance().changed = false;
						setLevelCell(LevelData.getInstance().lastIndex, true);
						changeState((short) 18);
					}
				}
				else if (showMoreGames)
				{
					if (this.isBackPressed())
					{
						showMoreGames = false;
					}
					else if (this.isOkPressed())
					{
						GameUtils
								.openUrl(midlet,
										"http://go.gameportal.example/gcomm1/portal/spchannel.do?url=http://d.cn");
						showMoreGames = false;
					}
				}
				else
				{
					// Up wraps from row 0 to row 6 and skips row 1 when no save is loaded. From
					// row 2 it goes to 1, then to 0.
					if (this.isUpPressed())
					{
						--cursorIndex;

						if (cursorIndex < 0)
						{
							cursorIndex = mainItems.length - 1;
						}

						// Only one step is skipped, which is enough because only row 1 is ever
						// unavailable.
						if ((cursorIndex == 1) && !gameState.loaded)
						{
							--cursorIndex;
						}
						setCursorY(menuStartY + 5 + cursorIndex * 25);
						GameUtils.slideSpriteIn(7, 30, false);
					}
					else if (this.isDownPressed())
					{
						// Down wraps from row 6 to row 0. Without a save, row 0 moves on to 2.
						++cursorIndex;

						if (cursorIndex >= mainItems.length)
						{
							cursorIndex = 0;
						}

						if (cursorIndex == 1)
						{
							if (!gameState.loaded)
							{
								++cursorIndex;
							}
						}
						setCursorY(menuStartY + 5 + cursorIndex * 25);
						GameUtils.slideSpriteIn(7, 30, false);
					}
					else if (this.isFirePressed() || this.isOkPressed())
					{
						// Indexes follow mainItems order. Index 2 opens the more-games overlay,
						// and index 5 goes to state 7.
						switch (cursorIndex)
						{
						case 0:
							if (gameState.loaded)
							{
								showConfirm = true;
								PanelRenderer.getInstance().setPanelGeometry(1,
										Layout.segments[8][0],
										Layout.segments[8][1],
										Layout.positions[5][0],
										Layout.positions[5][1],
										Layout.segments[8][2],
										Layout.segments[8][3],
										Layout.positions[5][0],
										Layout.positions[5][1], 50);
							}
							else
							{
								// With no save to lose, the new game starts at once without the
								// confirm overlay.
								gameState.delete();
								changeState((short) 16);
								levelMode = 0;
							}
							break;

						case 1:
							// Continue is only possible when a save exists; otherwise the press
							// does nothing.
							if (gameState.loaded)
							{
								changeState((short) 17);
								levelMode = 0;
							}
							break;

						case 2:
							showMoreGames = true;
							PanelRenderer.getInstance().setPanelGeometry(1,
									Layout.segments[8][0],
									Layout.segments[8][1],
									Layout.positions[5][0],
									Layout.positions[5][1],
									Layout.segments[8][2],
									Layout.segments[8][3],
									Layout.positions[5][0],
									Layout.positions[5][1], 50);
							break;

						case 3:
							this.changeState((short) 8);
							break;

						case 4:
							this.changeState((short) 6);
							break;

						case 5:
							this.changeState((short) 7);
							break;

						case 6:
							this.changeState((short) 19);
							break;
						}
					}
				}
			}
			break;

		case 6:
			// Keys are ignored while two help pages are sliding.
			if (subState == 1)
			{
				break;
			}

			if (this.isBackPressed())
			{
				// When help was opened from the game's own menu, Back lays that menu out again and
				// returns to play rather than to the main menu.
				if (this.gamePanel.menuOpen)
				{
					this.gamePanel.layoutMenu();
					this.changeState((short) 9);
				}
				else
				{
					this.changeState((short) 5);
				}
			}
			else if (this.isLeftPressed())
			{
				// Left: panel 1 (the old page) slides off to the left, and panel 0 (the new page)
				// enters from x 243 at the right edge. Pages wrap 0 ← 2.
				scrollOffset = 0;
				--helpPage;

				if (helpPage < 0)
				{
					helpPage = helpPageNames.length - 1;
				}
				loadHelpPage();
				subState = 1;
				PanelRenderer.getInstance()
						.setPanelGeometry(1, menuX, menuY,
								Layout.positions[1][0],
								Layout.positions[1][1],
								-Layout.positions[1][0] - 3, menuY,
								Layout.positions[1][0],
								Layout.positions[1][1], 50);
				PanelRenderer.getInstance().setPanelGeometry(0, 243, menuY,
						Layout.positions[1][0], Layout.positions[1][1], menuX,
						menuY, Layout.positions[1][0], Layout.positions[1][1],
						50);
			}
			else if (this.isRightPressed())
			{
				// Right mirrors Left: the old page leaves to the right and the new one enters from
				// the left.
				scrollOffset = 0;
				++helpPage;

				if (helpPage >= helpPageNames.length)
				{
					helpPage = 0;
				}
				loadHelpPage();
				subState = 1;
				PanelRenderer.getInstance().setPanelGeometry(1, menuX, menuY,
						Layout.positions[1][0], Layout.positions[1][1], 243,
						menuY, Layout.positions[1][0], Layout.positions[1][1],
						50);
				PanelRenderer.getInstance()
						.setPanelGeometry(0, -Layout.positions[1][0] - 3,
								menuY, Layout.positions[1][0],
								Layout.positions[1][1], menuX, menuY,
								Layout.positions[1][0], Layout.positions[1][1],
								50);
			}

			// Scrolling is also checked in a frame that switched pages, after loadHelpPage has
			// reset the offset.
			if (maxScroll > 0)
			{
				if (this.isUpPressed())
				{
					--scrollOffset;

					if (scrollOffset < 0)
					{
						scrollOffset = 0;
					}
				}
				else if (this.isDownPressed())
				{
					++scrollOffset;

					if (scrollOffset > maxScroll)
					{
						scrollOffset = maxScroll;
					}
				}
			}
			break;

		case 7:
			if (this.isBackPressed())
			{
				this.changeState((short) 5);
			}

			// Short about texts with maxScroll 0 ignore Up and Down.
			if (maxScroll == 0)
			{
				break;
			}

			if (this.isUpPressed())
			{
				--scrollOffset;

				if (scrollOffset < 0)
				{
					scrollOffset = 0;
				}
			}
			else if (this.isDownPressed())
			{
				++scrollOffset;

				if (scrollOffset > maxScroll)
				{
					scrollOffset = maxScroll;
				}
			}
			break;

		case 8:
			// Up and Down both toggle between the two option rows.
			if (this.isUpPressed() || this.isDownPressed())
			{
				if (selectedHalf == 0)
				{
					selectedHalf = 1;
					setCursorY(menuY + 155);
				}
				else
				{
					selectedHalf = 0;
					setCursorY(menuY + 60);
				}
			}
			else if (this.isLeftPressed())
			{
				if (selectedHalf == 0)
				{
					// Volume changes only from 1 or more going down and under 100 going up, and
					// takes effect at once. With step 20 it stays on 0, 20, … 100.
					if (volume > 0)
					{
						volume -= volumeStep;
						SoundPlayer.getInstance().setVolume(volume);
					}
				}
				else
				{
					// tileSet cycles 0 to 2. It picks the preview tile set and is passed to
					// board.setTileSet on confirm.
					--tileSet;

					if (tileSet < 0)
					{
						tileSet = 2;
					}
				}
			}
			else if (this.isRightPressed())
			{
				if (selectedHalf == 0)
				{
					if (volume < 100)
					{
						volume += volumeStep;
						SoundPlayer.getInstance().setVolume(volume);
					}
				}
				else
				{
					++tileSet;

					if (tileSet > 2)
					{
						tileSet = 0;
					}
				}
			}
			else if (this.isFirePressed() || this.isOkPressed())
			{
				// The tile set only reaches the board on confirm; volume was already applied as it
				// changed.
				this.gamePanel.board.setTileSet(tileSet);

				if (this.gamePanel.menuOpen)
				{
					this.gamePanel.layoutMenu();
					this.changeState((short) 9);
				}
				else
				{
					this.changeState((short) 5);
				}
			}
			else if (this.isBackPressed())
			{
				// Back undoes both settings, putting back the values saved when the screen opened.
				tileSet = savedTileSet;
				DebugLog.logMessage(savedVolume + " | " + volume);
				volume = savedVolume;
				SoundPlayer.getInstance().setVolume(savedVolume);

				if (this.gamePanel.menuOpen)
				{
					this.gamePanel.layoutMenu();
					this.changeState((short) 9);
				}
				else
				{
					this.changeState((short) 5);
				}
			}
			break;

		case 9:
			this.gamePanel.processInput();
			break;

		default:
			break;

		case 16:
			if (pendingConfirm)
			{
				if (this.isOkPressed() || this.isFirePressed())
				{
					this.gamePanel.startLevel(-1, 0);
					pendingConfirm = false;
					break;
				}

				if (this.isBackPressed())
				{
					pendingConfirm = false;
					this.changeState((short) 17);
					break;
				}
			}
			this.gamePanel.processInput();
			break;

		case 17:
			// While the modes slide, keys are ignored.
			if (subState == 1)
			{
			}
			else if (this.isFirePressed() || this.isOkPressed())
			{
				// Entering the grid always selects cell 0 and forces the visible window to be
				// recomputed.
				setLevelCell(0, true);
				this.changeState((short) 18);
			}
			else if (this.isBackPressed())
			{
				this.changeState((short) 5);
			}
			else if (this.isLeftPressed())
			{
				// Left and Right wrap the mode through 0 to 2 and slide in the new mode image. The
				// panel directions match the help pages.
				--levelMode;

				if (levelMode < 0)
				{
					levelMode = 2;
				}
				subState = 1;
				PanelRenderer.getInstance()
						.setPanelGeometry(1, menuX, menuY,
								Layout.positions[2][0],
								Layout.positions[2][1],
								-Layout.positions[2][0] - 3, menuY,
								Layout.positions[2][0],
								Layout.positions[2][1], 50);
				PanelRenderer.getInstance().setPanelGeometry(0, 243, menuY,
						Layout.positions[2][0], Layout.positions[2][1], menuX,
						menuY, Layout.positions[2][0], Layout.positions[2][1],
						50);
			}
			else if (this.isRightPressed())
			{
				++levelMode;

				if (levelMode >= 3)
				{
					levelMode = 0;
				}
				subState = 1;
				PanelRenderer.getInstance()
						.setPanelGeometry(1, menuX, menuY,
								Layout.positions[2][0],
								Layout.positions[2][1], 243, menuY,
								Layout.positions[2][0], Layout.positions[2][1],
								50);
				PanelRenderer.getInstance()
						.setPanelGeometry(0, -Layout.positions[2][0] - 3,
								menuY, Layout.positions[2][0],
								Layout.positions[2][1], menuX, menuY,
								Layout.positions[2][0], Layout.positions[2][1],
								50);
			}
			break;

		case 18:
			prevLevelCell = levelCell;

			if (this.isFirePressed() || this.isOkPressed())
			{
				// Each cell starts at levelCell * 5, so cell 3 passes 15.
				this.gamePanel.startLevel(levelMode, levelCell * 5);
				this.changeState((short) 9);
			}
			else if (this.isBackPressed())
			{
				this.changeState((short) 17);
			}
			else if (this.isLeftPressed())
			{
				--levelCell;
				GameUtils.slideSpriteIn(11, 10, false);
				scrollLevels();
			}
			else if (this.isRightPressed())
			{
				++levelCell;
				GameUtils.slideSpriteIn(11, 10, false);
				scrollLevels();
			}
			else if (this.isUpPressed())
			{
				levelCell -= cellsPerRow;
				GameUtils.slideSpriteIn(11, 10, false);
				scrollLevels();
			}
			else if (this.isDownPressed())
			{
				// A Down press past the end goes to the last cell while a partial row still lies
				// below. With 10 cells and 4 per row (3 rows), cell 7 goes to 11 and then to 9.
				// From cell 9, the target 13 is kept, and scrollLevels wraps it to 0.
				levelCell += cellsPerRow;

				if ((levelCell >= levelCount)
						&& (((levelCell - cellsPerRow) / cellsPerRow + 1) < levelRows))
				{
					levelCell = levelCount - 1;
				}
				GameUtils.slideSpriteIn(11, 10, false);
				scrollLevels();
			}

			// Slides the marker arrow from the previous cell to the new one over 30 steps.
			if (prevLevelCell != levelCell)
			{
				Painter.startMove(0, boardX + prevLevelCell % cellsPerRow
						* cellSize + 12, boardY + prevLevelCell / cellsPerRow
						* cellSize + 30, boardX + levelCell % cellsPerRow
						* cellSize + 12, boardY + levelCell / cellsPerRow
						* cellSize + 30, 30);
			}
			break;

		case 19:
			MenuScreen.getInstance().handleInput();
			break;
		}
	}

	protected final void updateGame()
	{
		switch (this.state)
		{
		case 1:
			MenuScreen.getInstance().update();
			break;

		case 3:
			// Ticks from the loader count up; once loaded is set, 6 more are added per update.
			// From 98 the count reaches 104, is clamped to 100, and the state changes on the next
			// update.
			if (!this.loaded)
			{
				break;
			}

			if (GameUtils.getTicks() != 100)
			{
				GameUtils.addTicks(6);
			}

			if (GameUtils.getTicks() > 100)
			{
				GameUtils.setTicksDefault(100);
			}
			else if (GameUtils.getTicks() == 100)
			{
				this.changeState((short) 4);
			}
			break;

		case 4:
			this.updateAnimation();
			break;

		case 5:
			this.updateAnimation();
			GameUtils.updateSprite(5);
			GameUtils.updateSprite(7);
			PanelRenderer.getInstance().checkPanel(0);
			PanelRenderer.getInstance().checkPanel(1);
			this.updateCursor();
			break;

		case 6:
			this.updateAnimation();
			GameUtils.updateSprite(5);
			this.updateCursor();

			// A help-page slide ends when both panels report done. The input block in updateLogic
			// is then lifted.
			if (subState == 0)
			{
				PanelRenderer.getInstance().checkPanel(0);
			}
			else if (subState == 1)
			{
				PanelRenderer.getInstance().checkPanel(0);
				PanelRenderer.getInstance().checkPanel(1);

				if (PanelRenderer.getInstance().panelDone[0]
						&& PanelRenderer.getInstance().panelDone[1])
				{
					subState = 0;
				}
			}
			break;

		case 7:
			this.updateAnimation();
			GameUtils.updateSprite(5);
			this.updateCursor();
			PanelRenderer.getInstance().checkPanel(0);
			break;

		case 8:
			this.updateAnimation();
			GameUtils.updateSprite(5);
			this.updateCursor();
			PanelRenderer.getInstance().checkPanel(0);
			break;

		case 9:
			this.gamePanel.tick();
			break;

		default:
			break;

		case 16:
			if (!pendingConfirm)
			{
				this.gamePanel.tick();
			}
			break;

		case 17:
			this.updateAnimation();
			GameUtils.updateSprite(5);
			this.updateCursor();

			if (subState == 0)
			{
				PanelRenderer.getInstance().checkPanel(0);
			}
			else if (subState == 1)
			{
				PanelRenderer.getInstance().checkPanel(0);
				PanelRenderer.getInstance().checkPanel(1);

				if (PanelRenderer.getInstance().panelDone[0]
						&& PanelRenderer.getInstance().panelDone[1])
				{
					subState = 0;
				}
			}
			break;

		case 18:
			this.updateAnimation();
			GameUtils.updateSprite(5);
			GameUtils.updateSprite(11);
			this.updateCursor();
			PanelRenderer.getInstance().checkPanel(0);
			PanelRenderer.getInstance().checkPanel(1);
			// While the board's slide is running, boardY copies slot 1 so the grid and hit
			// positions move together.
			Painter.setActive(0);
			Painter.setActive(1);

			if (!Painter.isFinished(1))
			{
				boardY = Painter.getY(1);
			}
			++animIndex;

			if (animIndex >= animOffsets.length)
			{
				animIndex = 0;
			}
			break;
		}
	}

	protected final void draw(final Graphics g)
	{
		switch (this.state)
		{
		case 1:
			MenuScreen.getInstance().paint(g);
			break;

		case 2:
			break;

		case 3:
			GameUtils.fillBackground(g, 0);
			// Loading screen: a 102-px outline with a fill whose width is the tick count, so at
			// most 100 px fills the inside.
			GameUtils.drawShadowText(g, "资源加载中...", 0xffffff, 0x3333ff, 120,
					238, 33);
			g.setColor(0xffffff);
			g.drawRect(70, 240, 102, 7);
			g.setColor(255);
			g.fillRect(71, 241, GameUtils.getTicks(), 6);
			break;

		case 4:
			this.drawBackground(g);

			// Anchor 3 centres both ways, 33 sets the bottom-centre, and 17 the top-centre.
			g.drawImage(this.images.coverImage, 120, 160, 3);
			g.setColor(0xffffff);
			GameUtils.drawShadowText(g, "按确认键进入游戏", 0xffffff, 0x2222ff, 120,
					240, 33);
			g.drawImage(this.images.copyrightImage, 120, 318, 33);
			break;

		case 5:
			this.drawBackground(g);
			this.drawTitle(g);
			this.drawSelector(g);
			PanelRenderer.getInstance().drawPanel(g, 0);

			int i = 0;

			while (i < this.images.mainMenuImages.length - 1)
			{
				// The second row uses mainMenuImages[7] instead while no save is loaded. The loop
				// stops at length - 1 so that spare image is not drawn as an item.
				if ((i == 1) && !gameState.loaded)
				{
					g.drawImage(this.images.mainMenuImages[7],
							120,
							menuStartY + 7 + i * 25, 17);
				}
				else
				{
					g.drawImage(this.images.mainMenuImages[i], 120,
							menuStartY + 7 + i * 25, 17);
				}
				++i;
			}
			this.drawCursor(g);
			this.drawFooter(g);

			// Each overlay dims the menu with tiles, then draws panel 1 with its text and the
			// footer and soft-key images on top.
			if (showConfirm)
			{
				this.drawTiles(g);
				this.drawSubmenu(g, 0);
				this.drawFooter(g);
				this.drawSoftKeys(g);
			}
			if (showDailyOffer)
			{
				this.drawTiles(g);
				this.drawSubmenu(g, 1);
				this.drawFooter(g);
				this.drawSoftKeys(g);
			}
			if (showMoreGames)
			{
				this.drawTiles(g);
				this.drawSubmenu(g, 2);
				this.drawFooter(g);
				this.drawSoftKeys(g);
			}
			break;

		case 6:
			this.drawBackground(g);
			this.drawSelector(g);
			this.drawTitle(g);
			PanelRenderer.getInstance().drawPanel(g, 0);

			if (subState == 1)
			{
				PanelRenderer.getInstance().drawPanel(g, 1);
			}
			this.drawCursor(g);
			this.drawSoftKeys(g);
			g.drawImage(this.images.mainMenuImages[4], 120, menuY + 12, 17);
			g.drawImage(this.images.lineImage, 120,
					menuY + 30, 17);

			int y = 0;

			i = scrollOffset;

			while ((i < (scrollOffset + visibleCount))
					&& (i < helpLines.length))
			{
				GameUtils.drawShadowText(g, helpLines[i], 0xffffff, 0x333333,
						menuX + 10, 40 + menuY + y
								* Layout.fontHeight, 20);
				++i;
				++y;
			}

			// Up and down arrows appear only when there is more text in that direction. The side
			// arrows always show, because Left and Right always switch pages.
			if (scrollOffset > 0)
			{
				this.drawArrow(g, 110, 300, 0);
			}

			if (scrollOffset < maxScroll)
			{
				this.drawArrow(g, 130, 300, 1);
			}
			this.drawArrow(g, 90, 300, 2);
			this.drawArrow(g, 150, 300, 3);
			break;

		case 7:
			this.drawBackground(g);
			this.drawSelector(g);
			this.drawTitle(g);
			PanelRenderer.getInstance().drawPanel(g, 0);
			this.drawCursor(g);
			this.drawSoftKeys(g);
			g.drawImage(this.images.mainMenuImages[5], 120, menuY + 12, 17);
			g.drawImage(this.images.lineImage, 120,
					menuY + 30, 17);

			int iy = 0;

			int j = scrollOffset;

			while ((j < (scrollOffset + visibleCount))
					&& (j < this.images.textLines[3].length))
			{
				if ((j != 0) && (j != 1))
				{
					GameUtils.drawShadowText(g, this.images.textLines[3][j],
							0xffffff, 0x333333, menuX + 10, 40 + menuY + iy
									* Layout.fontHeight, 20);
				}
				else
				{
					GameUtils.drawShadowText(g, this.images.textLines[3][j],
							0xffffff, 0x333333, menuX + Layout.positions[1][0]
									/ 2, 40 + menuY + iy
									* Layout.fontHeight, 17);
				}
				++j;
				++iy;
			}

			if (scrollOffset > 0)
			{
				this.drawArrow(g, 110, 300, 0);
			}

			if (scrollOffset < maxScroll)
			{
				this.drawArrow(g, 130, 300, 1);
			}
			break;

		case 8:
			this.drawBackground(g);
			this.drawSelector(g);
			this.drawTitle(g);
			PanelRenderer.getInstance().drawPanel(g, 0);
			this.drawSoftKeys(g);
			this.drawFooter(g);
			g.drawImage(this.images.soundTextImage, 120, menuY + 22, 17);
			g.drawImage(this.images.lineImage, 120,
					menuY + 40, 17);
			g
					.drawImage(
							this.images.soundTagImage,
							menuX + 25,
							menuY + 70, 6);

			int k = 0;

			// Five volume slots 15 px apart, each lit when the volume reaches it. A volume of 60
			// lights 3.
			while (k < 5)
			{
				g.drawImage(this.images.volumeOffImage, menuX + 55 + k * 15, menuY
						+ 70, 3);

				if (k < volume / 20)
				{
					g.drawImage(this.images.volumeOnImage, menuX + 55 + k * 15,
							menuY + 70, 3);
				}
				++k;
			}
			g.drawImage(
					this.images.chessTextImage,
					120,
					menuY + 106, 17);
			g.drawImage(this.images.lineImage, 120,
					menuY + 126, 17);

			// preview of the selected tile set
			final Board board = this.gamePanel.board;
			int startX = menuX + 32;
			final int startY = menuY + 140;
			int frame = tileSet;
			int col = 0;

			int dx = startX;
			int dy = startY;
			int rx = frame;

			Graphics dg;

			Board bd;
			// Draws 2 rows of 4 base tiles. In columns 1 and 2, tile [1] goes on the diagonal
			// cells (row 0 column 1, row 1 column 2) and tile [5] on the other two.
			for (dg = g, bd = board, col = 0; col < 2; col++)
			{
				for (int c = 0; c < 4; c++)
				{
					dg.drawImage(bd.tileImages[rx][0], dx + c
							* bd.tileImages[rx][0].getWidth(), dy + col
							* bd.tileImages[rx][0].getHeight(), 20);

					if ((c != 0) && (c != 3))
					{
						if (col == (c - 1))
						{
							dg.drawImage(bd.tileImages[rx][1], dx + c
									* bd.tileImages[rx][0].getWidth(), dy + col
									* bd.tileImages[rx][0].getHeight(), 20);
						}
						else
						{
							dg.drawImage(bd.tileImages[rx][5], dx + c
									* bd.tileImages[rx][0].getWidth(), dy + col
									* bd.tileImages[rx][0].getHeight(), 20);
						}
					}
				}
			}
			this.drawCursor(g);
			break;

		case 9:
			this.gamePanel.paint(g);
			break;

		default:
			break;

		case 16:
			// The prompt replaces the game screen entirely until pendingConfirm is cleared.
			if (pendingConfirm)
			{
				GameUtils.fillBackground(g, 0);
				GameUtils.drawShadowText(g, "是否进入教学关", 0xffffff, 0x333333,
						120, 160, 33);
				GameUtils.drawShadowText(g, "进入", 0xffffff, 0x333333, 0, 320,
						36);
				GameUtils.drawShadowText(g, "跳过", 0xffffff, 0x333333, 240, 320,
						40);
			}
			else
			{
				this.gamePanel.paint(g);
			}
			break;

		case 17:
			this.drawBackground(g);
			this.drawTitle(g);
			this.drawSelector(g);
			PanelRenderer.getInstance().drawPanel(g, 0);

			if (subState == 1)
			{
				PanelRenderer.getInstance().drawPanel(g, 1);
			}
			this.drawCursor(g);
			this.drawFooter(g);
			this.drawSoftKeys(g);
			g.drawImage(this.images.modeTitleImage, 120, menuY + 12, 17);
			g.drawImage(this.images.lineImage, 120,
					menuY + 30, 17);
			g.drawImage(this.images.modeImages[levelMode], 120, menuY
							+ 50, 17);
			break;

		case 18:
			this.drawBackground(g);
			this.drawTitle(g);
			this.drawSelector(g);
			PanelRenderer.getInstance().drawPanel(g, 0);
			this.drawCursor(g);
			this.drawFooter(g);
			this.drawSoftKeys(g);
			g.drawImage(this.images.groupTitleImage, 120,
					menuY + 12, 17);
			g.drawImage(this.images.lineImage, 120,
					menuY + 30, 17);
			// Clips to the panel below its 35-px title so scrolled rows do not draw over the
			// header.
			g.setClip(menuX, menuY + 35, Layout.positions[3][0],
					Layout.positions[3][1] - 35);

			final LevelData lvl = LevelData.getInstance();
			// Draws every group of the mode, even in mode 1 where the cursor only reaches the
			// unlocked ones.
			int count = lvl.groupCounts[levelMode];
			i = 0;

			while (i < count)
			{
				// The selected cell is lifted by the current animOffsets value, and the marker
				// arrow is drawn at slot 0's moving position.
				if (levelCell == i)
				{
					g.drawImage(this.images.groupImage, boardX + i
							% cellsPerRow * cellSize, boardY + i
							/ cellsPerRow * cellSize - animOffsets[animIndex],
							20);

					if ((levelMode == 2)
							&& !LevelData.getInstance().isOpened(i))
					{
						g.drawImage(
								this.images.newStarImage,
								boardX + i % cellsPerRow
										* cellSize
										+ this.images.groupImage.getWidth(),
								boardY + i / cellsPerRow
										* cellSize
										- animOffsets[animIndex], 3);
					}
					// Centres the number 12 px into the cell by subtracting half its width.
					DigitImages.getInstance()
							.drawNumber(
									g,
									String.valueOf(i + 1),
									boardX + i % cellsPerRow * cellSize
											+ (12 - DigitImages.getInstance()
													.getNumberWidth(1, i + 1)
													/ 2),
									boardY + i / cellsPerRow * cellSize + 13
											- animOffsets[animIndex], 1, 6, 0);
					this.drawArrow(g, Painter.getX(0), Painter.getY(0), 0);
				}
				else
				{
					// In mode 1, cells at or past the save's unlocked group count use
					// lockedGroupImage instead of groupImage.
					if ((i >= gameState.unlockedGroups)
							&& (levelMode == 1))
					{
						g.drawImage(this.images.lockedGroupImage, boardX + i
								% cellsPerRow * cellSize, boardY + i
								/ cellsPerRow * cellSize, 20);
					}
					else
					{
						g.drawImage(this.images.groupImage, boardX + i
								% cellsPerRow * cellSize, boardY + i
								/ cellsPerRow * cellSize, 20);

						if ((levelMode == 2)
								&& !LevelData.getInstance().isOpened(i))
						{
							g.drawImage(this.images.newStarImage, boardX + i
									% cellsPerRow * cellSize
									+ this.images.groupImage.getWidth(), boardY
									+ i / cellsPerRow * cellSize, 3);
						}
					}
					DigitImages.getInstance()
							.drawNumber(
									g,
									String.valueOf(i + 1),
									boardX + i % cellsPerRow * cellSize
											+ (12 - DigitImages.getInstance()
													.getNumberWidth(1, i + 1)
													/ 2),
									boardY + i / cellsPerRow * cellSize + 13,
									1, 6, 0);
				}
				++i;
			}
			// Restores the full-screen clip, then shows the stored record for the selected cell
			// beside sprite 11.
			GameUtils.setClipScreen(g);
			g.drawImage(this.gamePanel.scoreIcon, GameUtils.spriteX(11) - 5,
					GameUtils.spriteY(11), 40);
			DigitImages.getInstance().drawNumber(
					g,
					String.valueOf(gameState
							.getRecord(levelMode, levelCell)),
					GameUtils.spriteX(11) + 5,
					GameUtils.spriteY(11), 0, 36, 0);
			break;

		case 19:
			MenuScreen.getInstance().paint(g);
			break;
		}
	}

	protected final void onRelease()
	{
		midlet.destroyApp(true);
	}

	public final void showNotify()
	{
	}

	/**
	 * Called when the canvas is hidden. It silences sound and, during play in game modes 1, 2, 3
	 * or 9, opens the game's menu if it is not already open.
	 */
	public final void hideNotify()
	{
		SoundPlayer.getInstance().stopAll();

		if ((this.state == 9)
				&& ((this.gamePanel.mode == 1)
						|| (this.gamePanel.mode == 9)
						|| (this.gamePanel.mode == 2) || (this.gamePanel.mode == 3))
				&& !this.gamePanel.menuOpen)
		{
			this.gamePanel.openMenu();
		}
	}

	/**
	 * Call before entering state 18. With force true, onStageChanged rebuilds the visible window
	 * around cell.
	 */
	public final void setLevelCell(final int cell, final boolean force)
	{
		levelCell = cell;
		forceScroll = force;
	}

	/**
	 * Keeps levelCell in range and the window around it; its checks run in this order. Example
	 * with 4 per row, 3 rows and 30 cells: Right from 29 wraps to 0 with window 0 to 12. Left from
	 * 0 goes to 29 with window 20 to 30. Moving to rowEnd shifts both ends down one row, and
	 * moving above rowStart shifts them up one row.
	 */
	private void scrollLevels()
	{
		DebugLog.logMessage("start : end = " + rowStart + " / " + rowEnd);

		if (levelCell >= levelCount)
		{
			levelCell = 0;
			rowStart = 0;
			rowEnd = (cellsPerRow * rowsVisible > levelCount) ? levelCount
					: (cellsPerRow * rowsVisible);
		}
		else if (levelCell >= rowEnd)
		{
			rowStart += cellsPerRow;
			rowEnd = (rowStart + cellsPerRow * rowsVisible > levelCount) ? levelCount
					: (rowStart + cellsPerRow * rowsVisible);
		}
		else if (levelCell < 0)
		{
			levelCell = levelCount - 1;
			rowEnd = levelCount;
			rowStart = (rowEnd > cellsPerRow * rowsVisible) ? (rowEnd
					- cellsPerRow * rowsVisible + (levelCount % cellsPerRow == 0 ? 0
					: cellsPerRow - levelCount % cellsPerRow)) : 0;
		}
		else if (levelCell < rowStart)
		{
			rowStart -= cellsPerRow;
			rowEnd = rowStart + cellsPerRow * rowsVisible;
		}

		// Any window change moves boardY by whole rows, and Painter slot 1 animates the move over
		// 70 steps.
		oldBoardY = boardY;
		boardY = menuY + 50
				- rowStart / cellsPerRow * cellSize;

		if (boardY != oldBoardY)
		{
			Painter.startMove(1, boardX, oldBoardY, boardX, boardY, 70);
		}
	}

	/**
	 * helpPage 0 to 2 selects text blocks 0 to 2, and the scroll limits are recomputed for the
	 * new block.
	 */
	private void loadHelpPage()
	{
		switch (helpPage)
		{
		case 0:
			helpLines = this.images.textLines[0];
			break;

		case 1:
			helpLines = this.images.textLines[1];
			break;

		case 2:
			helpLines = this.images.textLines[2];
			break;
		}
		scrollOffset = 0;
		visibleCount = 160 / Layout.fontHeight;
		maxScroll = helpLines.length - visibleCount;

		if (maxScroll < 0)
		{
			maxScroll = 0;
		}
	}

	/**
	 * Each call counts a circle down by 1. When the count passes below 0, the circle's frame
	 * advances (wrapping after 10) and the count resets to 2, so each frame lasts 3 calls.
	 */
	private void updateAnimation()
	{
		int row = 0;

		while (row < gridRows)
		{
			int col = 0;

			while (col < gridCols)
			{
				--cellState[row][col][0];

				if (cellState[row][col][0] < 0)
				{
					++cellState[row][col][1];

					if (cellState[row][col][1] >= animFrames.length)
					{
						cellState[row][col][1] = 0;
					}
					cellState[row][col][0] = 2;
				}
				++col;
			}
			++row;
		}
	}

	/**
	 * Tiles the background image across the width, then draws the pulsing circles. Each row gets a
	 * colour lightened by a larger amount.
	 */
	private void drawBackground(final Graphics g)
	{
		int i = 0;

		while (i < bgTiles)
		{
			g.drawImage(this.images.backImage, i
					* this.images.backImage.getWidth(), 0, 20);
			++i;
		}
		int color = 2714224;

		int row = 0;

		while (row < gridRows)
		{
			g.setColor(GameUtils.lightenColor(color, row * 398100));

			int col = 0;

			while (col < gridCols)
			{
				// The circle's bounding box is centred on (30 + 60·col, 40 + 60·row), with radius
				// 25 minus the frame value. Frame value 6 gives a 38-px box.
				g.fillArc(gridCenterX - (25 - animFrames[cellState[row][col][1]])
						+ (col * 60), gridCenterY
						- (25 - animFrames[cellState[row][col][1]])
						+ (row * 60), (25 - animFrames[cellState[row][col][1]]) << 1,
						(25 - animFrames[cellState[row][col][1]]) << 1, 0, 360);
				++col;
			}
			++row;
		}
	}

	private void drawTiles(final Graphics g)
	{
		// Tiles the overlay image over tileRows by tileCols, stepping by the image width in both
		// directions.
		final int tileSize = this.images.promptBackImage.getWidth();

		int row = 0;

		while (row < tileRows)
		{
			int col = 0;

			while (col < tileCols)
			{
				g.drawImage(this.images.promptBackImage, col * tileSize, row
						* tileSize, 20);
				++col;
			}
			++row;
		}
	}

	private void drawSubmenu(final Graphics g, final int type)
	{
		PanelRenderer.getInstance().drawPanel(g, 1);

		// Text appears only after panel 1 finishes opening. Types 0, 1 and 2 choose text blocks
		// 15, 16 and 17, drawn centred from y 250.
		if (PanelRenderer.getInstance().panelDone[1])
		{
			int textIndex = 0;

			if (type == 0)
			{
				textIndex = 15;
			}
			else if (type == 1)
			{
				textIndex = 16;
			}
			else if (type == 2)
			{
				textIndex = 17;
			}

			int i = 0;

			while (i < this.images.textLines[textIndex].length)
			{
				GameUtils.drawShadowText(g,
						this.images.textLines[textIndex][i], 0xffffff,
						0x333333, 120, 250 + Layout.fontHeight * i, 17);
				++i;
			}
		}
	}

	public final void setCursorBar(final int width, final boolean bar,
			final boolean swapArrows)
	{
		showBar = bar;
		arrowsSwapped = swapArrows;
		barWidth = width;
		// Rounds up to whole 100-px images: a width of 170 needs 2.
		barCount = barWidth / 100 + (barWidth % 100 == 0 ? 0 : 1);

		// On the first call both cursor values are 0. This jump sets the slide start to 160, so
		// the first slide begins mid-screen rather than at the top.
		if (prevCursorY == 0)
		{
			setCursorY(160);
		}
	}

	/**
	 * Slides the cursor over 20 steps from its last target to y along the centre line x 120, and
	 * blocks main-menu input until updateCursor sees the slide end.
	 */
	public final void setCursorY(final int y)
	{
		prevCursorY = cursorY;
		cursorY = y;
		cursorSettled = false;
		Painter.startMove(4, 120, prevCursorY, 120,
				cursorY, 20);
	}

	/**
	 * Must run every update for the cursor states; otherwise slot 4 never advances and
	 * cursorSettled stays false.
	 */
	public final void updateCursor()
	{
		Painter.setActive(4);

		if (Painter.isFinished(4))
		{
			cursorSettled = true;
		}
	}

	public final void drawCursor(final Graphics g)
	{
		if (showBar)
		{
			// The clip cuts the last 100-px image to the bar's width. The bar is centred on slot
			// 4's x and is 20 px tall.
			g.setClip(Painter.getX(4)
					- barWidth / 2, Painter.getY(4),
					barWidth, 20);

			int i = 0;

			while (i < barCount)
			{
				g.drawImage(this.images.selectItemImage, Painter.getX(4)
						- barWidth / 2 + i * 100, Painter.getY(4), 20);
				++i;
			}
			GameUtils.setClipScreen(g);
		}

		// Anchor 10 (VCENTER|RIGHT) puts one image just left of the bar. Anchor 6 (VCENTER|LEFT)
		// puts the other just right of it. arrowsSwapped swaps which image goes on which side.
		if (arrowsSwapped)
		{
			g
					.drawImage(
							this.images.cursor1Image,
							Painter.getX(4) - barWidth / 2 - 2,
							Painter.getY(4) + 10, 10);
			g.drawImage(this.images.cursor0Image, Painter
					.getX(4)
					+ barWidth / 2 + 2, Painter.getY(4) + 10, 6);
		}
		else
		{
			g
					.drawImage(
							this.images.cursor0Image,
							Painter.getX(4) - barWidth / 2 - 2,
							Painter.getY(4) + 10, 10);
			g.drawImage(this.images.cursor1Image, Painter
					.getX(4)
					+ barWidth / 2 + 2, Painter.getY(4) + 10, 6);
		}
	}

	private void drawFooter(final Graphics g)
	{
		// Bottom-left (anchor 36) confirm image.
		g.drawImage(this.images.confirmImage, 0, 320, 36);
		this.drawFooterImage(g, 0, 320, 36);
	}

	public final void drawFooterImage(final Graphics g, final int x,
			final int y, final int anchor)
	{
		g.drawImage(this.images.confirmImage, x, y, anchor);
	}

	private void drawSoftKeys(final Graphics g)
	{
		// Return image anchored bottom-right (anchor 40) in the screen corner.
		this.drawImageAt(g, 240, 320, 40);
	}

	public final void drawImageAt(final Graphics g, final int x, final int y,
			final int anchor)
	{
		g.drawImage(this.images.returnImage, x, y, anchor);
	}

	private void drawArrow(final Graphics g, final int x, final int y,
			final int direction)
	{
		// Directions 0 to 3 map to transform codes 0, 3, 6 and 5 for drawImageRegion; any other
		// value keeps 0.
		int transform = 0;

		if (direction == 0)
		{
			transform = 0;
		}
		else if (direction == 1)
		{
			transform = 3;
		}
		else if (direction == 2)
		{
			transform = 6;
		}
		else if (direction == 3)
		{
			transform = 5;
		}
		GameUtils.drawImageRegion(g, this.images.arrowImage, 0, 0,
				this.images.arrowImage.getWidth(),
				this.images.arrowImage.getHeight(), transform, x, y, 3);
	}

	private void drawTitle(final Graphics g)
	{
		// The logo follows sprite 5, so it slides in on the main menu and out on the sub-screens.
		GameUtils.drawSpriteImage(g, 5, this.images.gameLogoImage, 17);
	}

	private void drawSelector(final Graphics g)
	{
		// Shows the tag for the current main-menu row on sprite 7. cursorIndex stays within the 7
		// tag images.
		GameUtils.drawSpriteImage(g, 7, this.images.tagImages[cursorIndex], 3);
	}
}
