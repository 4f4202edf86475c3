/*
 * Records a path the player traces over a grid of 24-pixel cells and animates it. addStep appends
 * cells to path, and when a cell stops being the last one it gives that cell a line piece (1
 * start, 2 corner, 3 straight) and a rotation; stepping back onto the previous cell removes the
 * last cell. The state value picks what update and paint do. States 1 and 3 show a cycling cursor
 * at cellX/cellY, and states 2 and 4 draw the path with an animated head. In state 4 the path
 * passes to board after a short delay, and the board's state later sends this object back to state
 * 1. Neither board nor path is created in this class.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PathPuzzle {
   Board board;
   /**
    * cellX is a column and cellY a row; the cursor is drawn centred on that cell at origin + cell
    * * 24 + 12.
    */
   int cellX;
   int cellY;
   int originX;
   int originY;
   int rows;
   int cols;
   short state;
   /**
    * Each entry holds row, column, piece type and the rotation passed to drawImageRegion; -1 marks
    * an unused slot.
    */
   int[][] path;
   int pathLength;
   private Image[] yImages;
   private Image line1Image;
   private Image line2Image;
   private Image line3Image;
   private Image line4Image;
   private Image lineBackImage;
   private Image[] norlineImages;
   int direction;
   private final int[][] moveTable;
   private final int[] frameOrder;
   private int step;
   private int phase = 0;
   private int timer;
   int frame;

   public PathPuzzle() {
      // each row: row delta, column delta, direction, rotation of the corner piece
      this.moveTable = new int[][]{{1, -1, 4096, 6}, {1, -1, 2048, 5}, {1, 1, 2048, 3}, {1, 1, 8192, 0}, {-1, 1, 1024, 6}, {-1, 1, 8192, 5}, {-1, -1, 1024, 0}, {-1, -1, 4096, 3}};
      // Ping-pong order over the four head images, played by update in state 2.
      this.frameOrder = new int[]{0, 1, 2, 3, 2, 1};
      this.loadImages();
   }

   private void loadImages() {
      GameUtils.incrementTicks();
      this.line1Image = GameUtils.createImage("line1");
      GameUtils.incrementTicks();
      this.line2Image = GameUtils.createImage("line2");
      GameUtils.incrementTicks();
      this.line3Image = GameUtils.createImage("line3");
      GameUtils.incrementTicks();
      this.line4Image = GameUtils.createImage("line4");
      GameUtils.incrementTicks();
      this.yImages = new Image[4];

      int i;
      for(i = 0; i < this.yImages.length; ++i) {
         this.yImages[i] = GameUtils.createImage("y-" + (i + 1));
      }

      GameUtils.incrementTicks();
      this.norlineImages = new Image[6];

      for(i = 0; i < this.norlineImages.length; ++i) {
         this.norlineImages[i] = GameUtils.createImage("norline-" + (i + 1));
      }

      GameUtils.incrementTicks();
      this.lineBackImage = GameUtils.createImage("lineback");
      GameUtils.incrementTicks();
   }

   /**
    * State 1 clears the whole path and slides the sprite out. State 2 restarts the head animation
    * at step 1 and slides the sprite in. State 4 restarts the hand-over delay. State 3 only stores
    * the value.
    */
   public final void setState(short state2) {
      this.state = state2;
      if(this.state == 1) {
         this.clearPath(-1);
         GameUtils.slideSpriteOut(4, 10, false);
      } else if(this.state != 2) {
         if(this.state == 4) {
            this.timer = 0;
         }
      } else {
         this.step = 1;
         this.phase = 0;
         GameUtils.slideSpriteIn(4, 10, false);
      }
   }

   public final void update() {
      switch(this.state) {
      case 1:
         break;
      case 2:
         // After setState(2), step runs 2 to 5 and then wraps to 0, which starts the pause. Phase
         // then counts from 1 up to 11 and returns to 0, so the head holds frame 0 for ten calls
         // before the next cycle.
         if(this.phase == 0) {
            ++this.step;
            if(this.step >= this.frameOrder.length) {
               this.step = 0;
               ++this.phase;
            }
         } else {
            ++this.phase;
            if(this.phase > 10) {
               this.phase = 0;
            }
         }
         return;
      case 3:
         // Waits for the board to reach state 1, then returns to state 1, which clears the path.
         if(this.board.state == 1) {
            this.setState((short)1);
         }
         break;
      default:
         return;
      case 4:
         ++this.timer;
         // Hands the path over on the sixth update call after entering state 4.
         if(this.timer > 5) {
            // This shares the array rather than copying it, so a later clearPath(-1) in state 1
            // also wipes what the board holds.
            this.board.path = this.path;
            this.board.setState(2);
            this.setState((short)3);
         }

         return;
      }

      // Reached only from states 1 and 3; it wraps the cursor frame over the six norline images.
      this.frame = ++this.frame % this.norlineImages.length;
   }

   public final void paint(Graphics g) {
      switch(this.state) {
      case 1:
      case 3:
         g.drawImage(this.norlineImages[this.frame], this.originX + this.cellX * 24 + 12, this.originY + this.cellY * 24 + 12, 3);
         break;
      case 2:
      case 4:
         // The last entry is skipped because it gets its piece type only when the next cell is
         // added. Each piece is drawn over the lineback tile at its cell's top-left corner.
         for(int i = 0; i < this.pathLength - 1; ++i) {
            g.drawImage(this.lineBackImage, this.originX + this.path[i][1] * 24, this.originY + this.path[i][0] * 24, 20);
            Image lineImage = null;
            switch(this.path[i][2]) {
            case 1:
               lineImage = this.line1Image;
               break;
            case 2:
               lineImage = this.line2Image;
               break;
            case 3:
               lineImage = this.line3Image;
               break;
            case 4:
               lineImage = this.line4Image;
            }

            GameUtils.drawImageRegion(g, lineImage, 0, 0, 24, 24, this.path[i][3], this.originX + this.path[i][1] * 24, this.originY + this.path[i][0] * 24, 20);
         }

         g.drawImage(this.yImages[this.frameOrder[this.step]], this.originX + this.cellX * 24 + 12, this.originY + this.cellY * 24 + 12, 3);
      }

   }

   /**
    * Here y is a row and x a column. A repeat of the last cell is ignored, and the first cell only
    * records its position. Each later cell fixes the piece of the cell before it, judged from the
    * cell two back.
    */
   public final void addStep(int dir, int y, int x) {
      if(this.pathLength == 0) {
         this.path[this.pathLength][0] = y;
         this.path[this.pathLength][1] = x;
         ++this.pathLength;
      } else if(y != this.path[this.pathLength - 1][0] || x != this.path[this.pathLength - 1][1]) {
         if(this.pathLength == 1) {
            this.path[this.pathLength][0] = y;
            this.path[this.pathLength][1] = x;
            // The start cell's rotation comes from the direction of the first move: 1024 gives 3,
            // 2048 gives 0, 4096 gives 5, and 8192 gives 6.
            this.path[0][2] = 1;
            switch(dir) {
            case 1024:
               this.path[0][3] = 3;
               break;
            case 2048:
               this.path[0][3] = 0;
               break;
            case 4096:
               this.path[0][3] = 5;
               break;
            case 8192:
               this.path[0][3] = 6;
            }

            ++this.pathLength;
         } else if(y - this.path[this.pathLength - 2][0] == 0 && x - this.path[this.pathLength - 2][1] == 0) {
            // stepping back onto the previous cell removes the last step
            this.clearPath(--this.pathLength);
            // Once only the start cell remains, the particles are reset and state 1 clears the
            // path completely.
            if(this.pathLength == 1) {
               GameScreen.instance.particles.setState((byte)0);
               this.setState((short)1);
            }
         } else {
            this.path[this.pathLength][0] = y;
            this.path[this.pathLength][1] = x;
            // From here on, x and y hold the offset from the cell two back to the new cell, so the
            // middle cell can be classified.
            x -= this.path[this.pathLength - 2][1];
            y -= this.path[this.pathLength - 2][0];
            // An offset of 2 on either axis means a straight run: for example (2,2), (2,3), (2,4)
            // gives x = 2, so the piece is type 3 with rotation 6. Otherwise the middle cell is a
            // corner.
            if(Math.abs(x) != 2 && Math.abs(y) != 2) {
               this.path[this.pathLength - 1][2] = 2;
               int rotation = 0;

               // Looks for the row matching the diagonal offset and the move direction; if no row
               // matches, the rotation is 0. For example, the cells (2,2), (3,2), (3,3) with
               // direction 2048 give rotation 3.
               for(int k = this.moveTable.length - 1; k >= 0; --k) {
                  if(this.moveTable[k][0] == y && this.moveTable[k][1] == x && this.moveTable[k][2] == dir) {
                     rotation = this.moveTable[k][3];
                     break;
                  }
               }

               this.path[this.pathLength - 1][3] = rotation;
               ++this.pathLength;
            } else {
               this.path[this.pathLength - 1][2] = 3;
               if(Math.abs(x) == 2) {
                  this.path[this.pathLength - 1][3] = 6;
               } else if(Math.abs(y) == 2) {
                  this.path[this.pathLength - 1][3] = 0;
               }

               ++this.pathLength;
            }
         }
      }
   }

   /**
    * With -1 it wipes every slot and resets the length. With an index it wipes only that slot and
    * leaves pathLength to the caller.
    */
   private void clearPath(int toIndex) {
      int i;
      if(toIndex == -1) {
         for(i = 0; i < this.path.length; ++i) {
            this.path[i][0] = -1;
            this.path[i][1] = -1;
            this.path[i][2] = -1;
            this.path[i][3] = -1;
         }

         this.pathLength = 0;
      } else {
         this.path[toIndex][0] = -1;
         this.path[toIndex][1] = -1;
         this.path[toIndex][2] = -1;
         this.path[toIndex][3] = -1;
      }

   }
}
