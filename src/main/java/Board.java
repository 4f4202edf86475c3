/*
 * Runs a board of byte cells on a grid of 24-pixel squares through numbered states: setState
 * prepares a state, update advances it by one frame and paint draws the grid for it. State 2
 * cycles the cells on path for four frames, state 3 sweeps marked rows one more column per frame,
 * and state 4 drops the remaining 1 and 5 tiles into gaps before going back to state 3, which
 * repeats until no row qualifies. State 5 then picks state 9 if any cell other than 0 or -1
 * remains and state 8 if not, and those call GameScreen.instance.setMode with 3 and 2. State 6
 * flies tiles in with a TileMover and ends in state 1. Where the key stage is 16, a move goes
 * through deferState, which parks the target in pendingState and enters state 7.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board {
   /**
    * Three tile sets of 13 images each, loaded by appending the set and the image index to "p-";
    * tiles refers to one of these rows.
    */
   Image[][] tileImages;
   Image[] tiles;
   int tileSet;
   /**
    * Five images drawn in state 3 for cell values above 10, indexed by value & 0xf, so values 16
    * to 20 pick images 0 to 4.
    */
   private Image[][] bonusImages;
   int mapSet;
   int mapIndex;
   /**
    * Cell values: -1 is empty and never drawn, 0 is drawn as tiles[0], 1 to 8 cycle in state 2,
    * and 16 to 20 are the frames advanceCell walks a cleared cell through. grid, fallFrom, fallTo
    * and rowHints are not allocated in this class and must be sized for rows and cols before
    * states 3 and 4 run.
    */
   byte[][] grid = null;
   byte[][] fallFrom;
   byte[][] fallTo = null;
   byte[] rowHints = null;
   /**
    * Pixel position of cell 0, 0; cell row, col is drawn at originX + col * 24, originY + row *
    * 24.
    */
   int originX;
   int originY;
   int rows;
   int cols;
   /**
    * Current state number; update does nothing for states 1 and 7, while paint draws the grid for
    * both.
    */
   int state;
   int[][] path;
   /**
    * Frame counter shared by states 2, 4, 8 and 9; in state 4 it also selects the tile image that
    * paint draws.
    */
   private int stepCount;
   private int frameTimer;
   /**
    * How many columns from the sweep's starting edge state 3 has reached; it starts at 1 and stops
    * growing at cols.
    */
   private int revealedCols;
   private int phase;
   private boolean changed = false;
   /**
    * State that deferState saves while the board waits in state 7.
    */
   int pendingState;
   /**
    * Must be set before the board enters state 6, because update and paint dereference it there.
    */
   TileMover animator = null;

   public Board() {
      this.loadImages();
   }

   /**
    * Loads all three tile sets at once, so setTileSet only changes which array tiles refers to.
    */
   private void loadImages() {
      GameUtils.incrementTicks();
      this.tileImages = new Image[3][13];

      int col;
      for (col = 0; col < this.tileImages.length; col++) {
         for (int row = 0; row < this.tileImages[col].length; row++) {
            this.tileImages[col][row] = GameUtils.createImage(new StringBuffer().append("p-").append(col).append(row).toString());
            GameUtils.incrementTicks();
         }
      }

      // This must run after tileImages is filled, because setTileSet takes one of its rows.
      this.setTileSet(0);
      GameUtils.incrementTicks();
      // Only one row of five bonus images is kept, named by appending 1 to 5 to "ba-" and stored
      // at 0 to 4.
      this.bonusImages = new Image[1][5];

      for (col = 0; col < 5; col++) {
         this.bonusImages[0][col] = GameUtils.createImage(new StringBuffer().append("ba-").append(col + 1).toString());
      }

      GameUtils.incrementTicks();
   }

   /**
    * Sets state, then does the entry work for it; cases 3 and 5 may call setState again, so the
    * state on return can differ from the argument.
    */
   public final void setState(int state) {
      this.state = state;
      switch (this.state) {
         case 2:
            this.stepCount = 0;
            return;
         case 3: {
            for (int i = 0; i < this.rowHints.length; i++) {
               this.rowHints[i] = 0;
            }

            // Only the row sum is tested: with cols 8 the targets are 6 and 30, and a sum of 30
            // gives hint 30 / 6 = 5 while a sum of 6 gives hint 1.
            int greenTotal = 1 * (this.cols - 2);
            int redTotal = 5 * (this.cols - 2);
            boolean noFullRow = true;

            // a row whose cells all share one colour gets marked with that colour
            for (int row = 0; row < this.rows; row++) {
               int sum = 0;
               for (int col = 0; col < this.cols; col++) {
                  sum += this.grid[row][col];
               }

               if (sum == greenTotal || sum == redTotal) {
                  this.rowHints[row] = (byte) (sum / (this.cols - 2));
                  noFullRow = false;
               }
            }

            // With no row marked, state 5 is entered at once; revealedCols is still reset
            // afterwards, though the state has already moved on.
            if (noFullRow) {
               this.setState(5);
            }

            this.revealedCols = 1;
            return;
         }
         case 4: {
            // Both buffers are cleared first, because paint reads a 0 in them as "show the grid
            // cell", which is what columns that do not fall need.
            for (int row = 0; row < this.rows; row++) {
               for (int col = 0; col < this.cols; col++) {
                  this.fallTo[row][col] = 0;
                  this.fallFrom[row][col] = 0;
               }
            }

            // let the coloured tiles of each column drop into the gaps below them
            for (int col = 0; col < this.cols; col++) {
               int gapRow = 0;
               boolean hasGap = false;
               boolean hasTileAbove = false;

               // Scanning upwards, gapRow becomes the lowest -1 cell, and the column falls only if
               // a 1 or 5 tile sits somewhere above it; other values do not count.
               for (int row = this.rows - 1; row >= 0; row--) {
                  if (this.grid[row][col] != -1) {
                     if (hasGap && (this.grid[row][col] == 1 || this.grid[row][col] == 5)) {
                        hasTileAbove = true;
                        break;
                     }
                  } else if (!hasGap) {
                     hasGap = true;
                     gapRow = row;
                  }
               }

               // Example with rows 5 to 1 holding 1, -1, 5, -1, 1: gapRow is 4, fallTo[4] = 5
               // and fallTo[3] = 1, so rows 4 to 1 become 5, 1, -1, -1. Row 0 is never
               // rewritten.
               if (hasGap && hasTileAbove) {
                  int row = gapRow;
                  int target = gapRow;

                  // fallFrom keeps the old column from the gap upwards for phase 0. fallTo
                  // packs the 1 and 5 tiles down from the gap, in their original order, for phase
                  // 1.
                  for (; gapRow >= 0; gapRow--) {
                     this.fallFrom[gapRow][col] = this.grid[gapRow][col];
                     if (this.fallFrom[gapRow][col] == 1 || this.fallFrom[gapRow][col] == 5) {
                        this.fallTo[target][col] = this.fallFrom[gapRow][col];
                        target--;
                     }
                  }

                  for (; row >= 1; row--) {
                     if (this.fallTo[row][col] != 0) {
                        this.grid[row][col] = this.fallTo[row][col];
                     } else {
                        this.grid[row][col] = -1;
                     }
                  }
               }
            }

            // Phase 0 starts the two-phase drop that update counts through.
            this.phase = 0;
         }
         // falls through to reset the step counter
         case 9:
            this.stepCount = 0;
            break;
         // Any cell that is neither 0 nor -1 sends the board to state 9 and an all-empty grid
         // sends it to state 8; at key stage 16 both go through deferState instead.
         case 5: {
            for (int row = 0; row < this.rows; row++) {
               for (int col = 0; col < this.cols; col++) {
                  if (this.grid[row][col] != 0 && this.grid[row][col] != -1) {
                     if (CanvasBase.keys().currentStage() == 16) {
                        this.deferState(9);
                        return;
                     }

                     this.setState(9);
                     return;
                  }
               }
            }

            if (CanvasBase.keys().currentStage() == 16) {
               this.deferState(8);
               break;
            }

            this.setState(8);
            return;
         }
         // State 8 only resets its counters here; its next update switches GameScreen to mode 2.
         case 8:
            this.stepCount = 0;
            this.frameTimer = 0;
            return;
         default:
            break;
      }
   }

   /**
    * Records the state the caller wanted and enters state 7, where update does nothing and paint
    * just draws the grid.
    */
   private void deferState(int pendingState) {
      this.pendingState = pendingState;
      this.setState(7);
   }

   /**
    * Advances the current state by one frame; each counter below counts calls to this method.
    */
   public final void update() {
      switch (this.state) {
         case 2:
            // path holds row, col pairs and ends at the first -1. Every listed cell that is
            // not 0 steps once per frame, wrapping from 8 back to 1.
            for (int i = 0; i < this.path.length && this.path[i][0] != -1 && this.path[i][1] != -1; i++) {
               if (this.grid[this.path[i][0]][this.path[i][1]] != 0) {
                  this.grid[this.path[i][0]][this.path[i][1]]++;
                  if (this.grid[this.path[i][0]][this.path[i][1]] >= 9) {
                     this.grid[this.path[i][0]][this.path[i][1]] = 1;
                  }
               }
            }

            // After four frames each listed cell has stepped four times, so 3 becomes 7 and 6
            // becomes 2, and the row check of state 3 runs.
            this.stepCount++;
            if (this.stepCount >= 4) {
               if (CanvasBase.keys().currentStage() == 16) {
                  this.deferState(3);
                  return;
               }

               this.setState(3);
               return;
            }
            break;
         case 3: {
            // Rows marked 5 sweep from the left edge and rows marked 1 from the right, each frame
            // advancing every non-empty cell in the first revealedCols columns from that edge,
            // including cells already advanced.
            for (int row = 0; row < this.rows; row++) {
               if (this.rowHints[row] == 5) {
                  for (int col = 0; col < this.revealedCols; col++) {
                     if (this.grid[row][col] != 0 && this.grid[row][col] != -1) {
                        this.grid[row][col] = advanceCell(this.grid[row][col], 5);
                     }
                  }
               } else if (this.rowHints[row] == 1) {
                  for (int col = 0; col < this.revealedCols; col++) {
                     if (this.grid[row][this.cols - col - 1] != 0 && this.grid[row][this.cols - col - 1] != -1) {
                        this.grid[row][this.cols - col - 1] = advanceCell(this.grid[row][this.cols - col - 1], 1);
                     }
                  }
               }
            }

            this.revealedCols++;
            if (this.revealedCols >= this.cols) {
               this.revealedCols = this.cols;
            }

            // A row is done once the last cell its sweep reaches holds -1: column 1 for rows
            // marked 1 and column cols - 2 for rows marked 5. Unmarked rows never block.
            boolean cleared = true;
            for (int row = 0; row < this.rows; row++) {
               if (this.rowHints[row] == 1) {
                  if (this.grid[row][1] != -1) {
                     cleared = false;
                  }
               } else if (this.rowHints[row] == 5 && this.grid[row][this.cols - 2] != -1) {
                  cleared = false;
               }

               if (!cleared) {
                  break;
               }
            }

            if (cleared) {
               // State 4 lets tiles drop and then returns to state 3 to look for new full rows.
               this.setState(4);
               return;
            }
            break;
         }
         case 4:
            // Trace from setState(4), where stepCount is 0: frame 1 makes it 1, frame 2 clamps it
            // to 1 and enters phase 1, frame 3 makes it 0, and frame 4 makes it -1 and returns to
            // state 3.
            if (this.phase == 0) {
               this.stepCount++;
               if (this.stepCount > 1) {
                  this.stepCount = 1;
                  this.phase++;
                  return;
               }
               break;
            }

            if (this.phase == 1) {
               this.stepCount--;
               if (this.stepCount < 0) {
                  this.setState(3);
                  return;
               }
            }
            break;
         case 6: {
            TileMover mover = this.animator;
            // Phase 0 waits: delay starts at 1 and the flight begins once it reaches rows - 2, so
            // with 8 rows it begins after 5 frames.
            if (mover.phase == 0) {
               mover.delay++;
               if (mover.delay >= mover.rows - 2) {
                  mover.phase++;
               }
            } else if (mover.phase == 1) {
               // move every tile towards its target cell
               mover.finished = true;
               for (int row = 0; row < mover.rows; row++) {
                  for (int col = 0; col < mover.cols; col++) {
                     // distance is the approximate length from the tile's current point to its
                     // target.
                     mover.distance = GameUtils.approxHypot(mover.positions[row][col * 5 + 2] - mover.positions[row][col * 5],
                           mover.positions[row][col * 5 + 3] - mover.positions[row][col * 5 + 1]);
                     if (mover.distance == 0) {
                        mover.positions[row][col * 5 + 4] = 0;
                     } else if (mover.distance != 1 && mover.distance != 2) {
                        // Once the tile is closer than its speed, the speed is halved with the low
                        // bit set, so 20 becomes 11, then 5, 3 and 1, slowing the tile near its
                        // target.
                        if (mover.distance < mover.positions[row][col * 5 + 4]) {
                           mover.positions[row][col * 5 + 4] = (short) (mover.positions[row][col * 5 + 4] / 2 | 1);
                        }

                        mover.finished = false;
                        mover.angle = 360 - GameUtils.atan2Degrees(mover.positions[row][col * 5 + 2] - mover.positions[row][col * 5],
                              mover.positions[row][col * 5 + 3] - mover.positions[row][col * 5 + 1], mover.distance);
                        // Each step is speed times the cosine and sine of angle, shifted right by
                        // 10, i.e. divided by 1024; x grows with the cosine term and y shrinks
                        // with the sine term.
                        mover.positions[row][col * 5] += mover.positions[row][col * 5 + 4] * GameUtils.cosine(mover.angle) >> 10;
                        mover.positions[row][col * 5 + 1] -= mover.positions[row][col * 5 + 4] * GameUtils.sine(mover.angle) >> 10;
                     } else {
                        // At a distance of 1 or 2 the tile snaps onto its target instead of
                        // stepping.
                        mover.positions[row][col * 5] = mover.positions[row][col * 5 + 2];
                        mover.positions[row][col * 5 + 1] = mover.positions[row][col * 5 + 3];
                     }
                  }
               }

               // The flight ends on the first frame where every tile was already in place or
               // snapped.
               if (mover.finished) {
                  mover.phase++;
               }
            } else if (mover.phase == 2) {
               // Phase 2 shows frame 0 and then frame 1 before done is set; paint uses frame to
               // choose tiles 12 and 11 for type 5 cells and 10 and 9 for type 1 cells.
               mover.frame++;
               if (mover.frame > 1) {
                  mover.frame = 1;
                  mover.done = true;
               }
            }

            if (this.animator.done) {
               // The sound call and the move to state 1 happen on the same frame that done is set.
               SoundPlayer.getInstance().updateSound(0, -1);
               this.setState(1);
               return;
            }
            break;
         }
         case 8:
            GameScreen.instance.setMode((byte) 2);
            return;
         case 9:
            this.stepCount++;
            if (this.stepCount > 5) {
               GameScreen.instance.setMode((byte) 3);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Draws tiles[0] behind the inner cells, rows and columns 1 to size - 2, then the cells of the
    * current state on top; anchor 20 is TOP | LEFT, so each cell's image starts at its top-left
    * pixel.
    */
   public final void paint(Graphics graphics) {
      if (this.state != 6 || this.state == 8) {
         for (int row = 1; row < this.rows - 1; row++) {
            for (int col = 1; col < this.cols - 1; col++) {
               this.drawCell(graphics, (byte) 0, this.originX + col * 24, this.originY + row * 24);
            }
         }
      }

      switch (this.state) {
         case 1:
         case 2:
         case 5:
         case 7:
         case 8:
         case 9:
            graphics.setColor(0);
            for (int row = 0; row < this.rows; row++) {
               for (int col = 0; col < this.cols; col++) {
                  this.drawCell(graphics, this.grid[row][col], this.originX + col * 24, this.originY + row * 24);
               }
            }
            return;
         case 3:
            for (int row = 0; row < this.rows; row++) {
               for (int col = 0; col < this.cols; col++) {
                  if (this.grid[row][col] < 16) {
                     this.drawCell(graphics, this.grid[row][col], this.originX + col * 24, this.originY + row * 24);
                  }
               }
            }

            // bonus tiles are drawn on top of the ordinary ones
            for (int row = 0; row < this.rows; row++) {
               for (int col = 0; col < this.cols; col++) {
                  if (this.grid[row][col] >= 16) {
                     this.drawCell(graphics, this.grid[row][col], this.originX + col * 24, this.originY + row * 24);
                  }
               }
            }
            return;
         case 4:
            // Phase 0 draws falling tiles at their old rows from fallFrom, and phase 1 at their
            // new rows from fallTo. Other cells show the grid unchanged.
            if (this.phase == 0) {
               for (int row = 0; row < this.rows; row++) {
                  for (int col = 0; col < this.cols; col++) {
                     // With stepCount 0 or 1, a falling 1 tile uses tiles 9 or 10 and a 5 tile
                     // uses 11 or 12.
                     if (this.fallFrom[row][col] == 1) {
                        this.drawCell(graphics, (byte) (9 + this.stepCount), this.originX + col * 24, this.originY + row * 24);
                     } else if (this.fallFrom[row][col] == 5) {
                        this.drawCell(graphics, (byte) (11 + this.stepCount), this.originX + col * 24, this.originY + row * 24);
                     } else if (this.fallFrom[row][col] != -1) {
                        this.drawCell(graphics, this.grid[row][col], this.originX + col * 24, this.originY + row * 24);
                     }
                  }
               }
               return;
            }

            if (this.phase == 1) {
               for (int row = 0; row < this.rows; row++) {
                  for (int col = 0; col < this.cols; col++) {
                     if (this.fallTo[row][col] == 1) {
                        this.drawCell(graphics, (byte) (9 + this.stepCount), this.originX + col * 24, this.originY + row * 24);
                     } else if (this.fallTo[row][col] == 5) {
                        this.drawCell(graphics, (byte) (11 + this.stepCount), this.originX + col * 24, this.originY + row * 24);
                     } else {
                        this.drawCell(graphics, this.grid[row][col], this.originX + col * 24, this.originY + row * 24);
                     }
                  }
               }
               return;
            }
            break;
         case 6: {
            // Nothing is drawn while the mover waits in phase 0; from phase 1 each tile shows
            // tiles[0] at its current point, and from phase 2 type 5 and type 1 cells get tiles 12
            // - frame and 10 - frame on top.
            TileMover mover = this.animator;
            if (mover.phase > 0) {
               for (int row = 0; row < mover.rows; row++) {
                  for (int col = 0; col < mover.cols; col++) {
                     graphics.drawImage(this.tiles[0], mover.positions[row][col * 5], mover.positions[row][col * 5 + 1], 20);
                  }
               }
            }

            if (mover.phase > 1) {
               for (int row = 0; row < mover.rows; row++) {
                  for (int col = 0; col < mover.cols; col++) {
                     if (mover.cellTypes[row][col] == 5) {
                        graphics.drawImage(this.tiles[12 - mover.frame], mover.positions[row][col * 5],
                              mover.positions[row][col * 5 + 1], 20);
                     } else if (mover.cellTypes[row][col] == 1) {
                        graphics.drawImage(this.tiles[10 - mover.frame], mover.positions[row][col * 5],
                              mover.positions[row][col * 5 + 1], 20);
                     }
                  }
               }
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Steps one cell of a state 3 sweep. Below 16, direction 5 counts down from 5 to 4 to 3 and
    * jumps to 16 once the value would reach 2 or less, while direction 1 counts up from 1 to 2 to
    * 3 and jumps to 16 at 4. From 16 it counts to 20, and 21, whose low four bits are 5, becomes
    * -1, emptying the cell.
    */
   private static byte advanceCell(byte value, int direction) {
      if (value < 16) {
         if (direction == 5) {
            if (--value <= 2) {
               value = 16;
            }
         } else if (direction == 1 && ++value >= 4) {
            value = 16;
         }

         return value;
      }

      byte next;
      if (((next = (byte) (value + 1)) & 0xf) >= 5) {
         next = -1;
      }

      return next;
   }

   /**
    * Skips -1; in state 3 any value above 10 is drawn from bonusImages centred in the 24-pixel
    * cell (anchor 3 is HCENTER | VCENTER), otherwise tiles[value] is drawn top-left, so other
    * values must be 0 to 12.
    */
   private void drawCell(Graphics graphics, byte value, int x, int y) {
      if (value == -1) {
         return;
      }

      switch (this.state) {
         case 3:
            if (value > 10) {
               graphics.drawImage(this.bonusImages[0][value & 0xf], x + 12, y + 12, 3);
               return;
            }
            break;
         default:
            break;
      }

      graphics.drawImage(this.tiles[value], x, y, 20);
   }

   /**
    * tileSet must be 0 to 2, and tiles is the same array as tileImages[tileSet].
    */
   public final void setTileSet(int tileSet) {
      this.tileSet = tileSet;
      this.tiles = this.tileImages[tileSet];
   }

   /**
    * Animation data for state 6: one flying tile per entry of cellTypes, each headed for a cell
    * laid out from its own originX, originY in 24-pixel steps; type 1 and type 5 cells get a
    * coloured overlay in paint.
    */
   final class TileMover {
      int rows;
      int cols;
      private int originX;
      private int originY;
      short[][] positions;
      byte[][] cellTypes;
      int distance;
      int angle;
      boolean finished;
      boolean done;
      int phase;
      int frame;
      int delay;

      /**
       * cellTypes must have at least one row, since cols is read from row 0; the array reference
       * is kept as given, and phase, frame and delay start at 0, 0 and 1.
       */
      public TileMover(byte[][] cellTypes, int originX, int originY) {
         this.cellTypes = cellTypes;
         this.rows = this.cellTypes.length;
         this.cols = this.cellTypes[0].length;
         this.originX = originX;
         this.originY = originY;
         this.positions = new short[this.rows][this.cols * 5];
         this.done = false;
         this.frame = 0;
         this.phase = 0;
         this.delay = 1;
         this.initPositions();
      }

      // each tile keeps x, y, target x, target y and speed
      private void initPositions() {
         for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.cols; col++) {
               // Each tile starts at a random x between 0 and 240 and a negative y between -24 and
               // -70, with speed 20.
               this.positions[row][col * 5] = (short) GameUtils.randomInRange(0, 240);
               this.positions[row][col * 5 + 1] = (short) -GameUtils.randomInRange(24, 70);
               this.positions[row][col * 5 + 2] = (short) (this.originX + col * 24);
               this.positions[row][col * 5 + 3] = (short) (this.originY + row * 24);
               this.positions[row][col * 5 + 4] = 20;
            }
         }
      }
   }
}
