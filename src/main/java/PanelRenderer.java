/*
 * Animates and draws up to five framed rectangles that move from a start rectangle to a target
 * one. setPanelGeometry stores four start and four target corners per panel and starts one Painter
 * move per corner under id 30 + index * 4 + corner, with corners in top-left, top-right,
 * bottom-left, bottom-right order and speeds scaled by distance. checkPanel polls those four moves
 * and sets panelDone, and drawPanel reads the corners' current positions from Painter to tile the
 * back image inside and border images around them. A panel needs setPanelGeometry, or one of the
 * two helpers that call it, before the other methods read its moves.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton that animates and renders panel rectangles with corner images.
 */
public final class PanelRenderer {
   /**
    * Per panel, eight x, y points: 0 to 3 are the start corners and 4 to 7 the target corners,
    * each group in top-left, top-right, bottom-left, bottom-right order.
    */
   private int[][][] cellCorners;
   /**
    * Per panel, each corner's travel distance, which is then overwritten by its scaled speed.
    */
   private int[][] cellSizes;
   /**
    * Cleared by setPanelGeometry and set true only by checkPanel once all four corner moves report
    * finished.
    */
   public boolean[] panelDone;
   private Image leftColumnImage;
   private Image rightColumnImage;
   private Image upColumnImage;
   private Image bottomColumnImage;
   private Image topLeftImage;
   private Image bottomLeftImage;
   private Image topRightImage;
   private Image bottomRightImage;
   private Image backImage;
   private static PanelRenderer instance;

   /**
    * Creates the renderer, and so loads its nine images, on the first call only.
    */
   public static PanelRenderer getInstance() {
      if (instance == null) {
         instance = new PanelRenderer();
      }

      return instance;
   }

   // moves panel 0 from its current target rectangle to the given one; the index is not used
   public final void setPanelCorners(int index, int x, int y, int width, int height) {
      // Example: a target at 10, 20 with corner 5 at x 110 and corner 6 at y 80 gives a start of
      // 10, 20 with width 100 and height 60, moved at speed 10.
      int panel = 0;
      this.setPanelGeometry(panel, this.cellCorners[panel][4][0], this.cellCorners[panel][4][1],
            this.cellCorners[panel][5][0] - this.cellCorners[panel][4][0],
            this.cellCorners[panel][6][1] - this.cellCorners[panel][4][1], x, y, width, height, 10);
   }

   // starts from a zero-sized rectangle at the given point
   public final void setPanelLayout(int index, int fromX, int fromY, int fromWidth, int fromHeight, int toX, int toY, int toWidth, int toHeight) {
      this.setPanelGeometry(index, fromX, fromY, 0, 0, toX, toY, toWidth, toHeight, 10);
   }

   /**
    * Index must be 0 to 4; width and height are added to x and y to place the right and bottom
    * corners.
    */
   public final void setPanelGeometry(int index, int fromX, int fromY, int fromWidth, int fromHeight, int toX, int toY, int toWidth, int toHeight, int speed) {
      this.cellCorners[index][0][0] = fromX;
      this.cellCorners[index][0][1] = fromY;
      this.cellCorners[index][1][0] = fromX + fromWidth;
      this.cellCorners[index][1][1] = fromY;
      this.cellCorners[index][2][0] = fromX;
      this.cellCorners[index][2][1] = fromY + fromHeight;
      this.cellCorners[index][3][0] = fromX + fromWidth;
      this.cellCorners[index][3][1] = fromY + fromHeight;
      this.cellCorners[index][4][0] = toX;
      this.cellCorners[index][4][1] = toY;
      this.cellCorners[index][5][0] = toX + toWidth;
      this.cellCorners[index][5][1] = toY;
      this.cellCorners[index][6][0] = toX;
      this.cellCorners[index][6][1] = toY + toHeight;
      this.cellCorners[index][7][0] = toX + toWidth;
      this.cellCorners[index][7][1] = toY + toHeight;
      // panelDone is cleared even when the early return below runs, and that return starts no new
      // Painter moves, so only a later checkPanel sets panelDone again.
      this.panelDone[index] = false;
      if (this.cellCorners[index][0][0] == this.cellCorners[index][4][0] && this.cellCorners[index][0][1] == this.cellCorners[index][4][1]
            && this.cellCorners[index][1][0] == this.cellCorners[index][5][0] && this.cellCorners[index][1][1] == this.cellCorners[index][5][1]
            && this.cellCorners[index][2][0] == this.cellCorners[index][6][0] && this.cellCorners[index][2][1] == this.cellCorners[index][6][1]
            && this.cellCorners[index][3][0] == this.cellCorners[index][7][0] && this.cellCorners[index][3][1] == this.cellCorners[index][7][1]) {
         return;
      }

      int shortest = 0;

      // Corners are paired as 0 with 4, up to 3 with 7. A shortest of 0 counts as not yet set, and
      // a corner that does not move is left out of it.
      for (int corner = 0; corner < this.cellCorners[index].length / 2; ++corner) {
         int distance = GameUtils.approxHypot(Math.abs(this.cellCorners[index][corner + 4][0] - this.cellCorners[index][corner][0]),
               Math.abs(this.cellCorners[index][corner + 4][1] - this.cellCorners[index][corner][1]));
         this.cellSizes[index][corner] = distance;
         if (distance != 0 && (shortest == 0 || shortest > distance)) {
            shortest = distance;
         }
      }

      // scale the speeds so that all corners arrive together
      for (int corner = 0; corner < this.cellSizes[index].length; ++corner) {
         // Example with speed 10: corners moving 40 and 80 pixels get speeds 40 * 10 / 40 = 10 and
         // 80 * 10 / 40 = 20, and a corner that does not move gets 0.
         this.cellSizes[index][corner] = this.cellSizes[index][corner] * speed / shortest;
      }

      for (int corner = 0; corner < this.cellCorners[index].length / 2; ++corner) {
         Painter.startMove(30 + (index << 2) + corner, this.cellCorners[index][corner][0], this.cellCorners[index][corner][1],
               this.cellCorners[index][corner + this.cellCorners[index].length / 2][0],
               this.cellCorners[index][corner + this.cellCorners[index].length / 2][1], this.cellSizes[index][corner]);
      }
   }

   /**
    * Calls setActive and isFinished on each of the panel's four Painter ids; panelDone becomes
    * true only when all four report finished.
    */
   public final void checkPanel(int index) {
      boolean moving = false;

      for (int corner = 0; corner < this.cellCorners[index].length / 2; ++corner) {
         Painter.setActive(30 + (index << 2) + corner);
         if (!Painter.isFinished(30 + (index << 2) + corner)) {
            moving = true;
         }
      }

      this.panelDone[index] = !moving;
   }

   /**
    * Width is the x span from corner 0 to corner 1 and height the y span from corner 0 to corner
    * 2, each rounded up to whole 20-pixel images; a width of 50 gives 2 + 1 = 3 columns.
    */
   public final void drawPanel(Graphics g, int index) {
      int span = Painter.getX(30 + (index << 2) + 1) - Painter.getX(30 + (index << 2));
      int columns = span / 20 + (span % 20 == 0 ? 0 : 1);
      span = Painter.getY(30 + (index << 2) + 2) - Painter.getY(30 + (index << 2));
      int rows = span / 20 + (span % 20 == 0 ? 0 : 1);
      // Back images are tiled from the top-left corner under a clip of the inner rectangle, so the
      // last column and row are cut to fit.
      g.setClip(Painter.getX(30 + (index << 2)), Painter.getY(30 + (index << 2)),
            Painter.getX(30 + (index << 2) + 1) - Painter.getX(30 + (index << 2)),
            Painter.getY(30 + (index << 2) + 2) - Painter.getY(30 + (index << 2)));

      for (int row = 0; row < rows; ++row) {
         for (int col = 0; col < columns; ++col) {
            g.drawImage(this.backImage, Painter.getX(30 + (index << 2)) + col * 20, Painter.getY(30 + (index << 2)) + row * 20, 20);
         }
      }

      GameUtils.setClipScreen(g);
      // Each border is a 3-pixel strip just outside one side: the left strip is anchored TOP |
      // RIGHT (24) and the top strip BOTTOM | LEFT (36) on their edges, while the right and bottom
      // strips use TOP | LEFT (20).
      g.setClip(Painter.getX(30 + (index << 2)) - 3, Painter.getY(30 + (index << 2)), 3,
            Painter.getY(30 + (index << 2) + 2) - Painter.getY(30 + (index << 2)));

      for (int row = 0; row < rows; ++row) {
         g.drawImage(this.leftColumnImage, Painter.getX(30 + (index << 2)), Painter.getY(30 + (index << 2)) + row * 20, 24);
      }

      GameUtils.setClipScreen(g);
      g.setClip(Painter.getX(30 + (index << 2) + 1), Painter.getY(30 + (index << 2) + 1), 3,
            Painter.getY(30 + (index << 2) + 3) - Painter.getY(30 + (index << 2) + 1));

      for (int row = 0; row < rows; ++row) {
         g.drawImage(this.rightColumnImage, Painter.getX(30 + (index << 2) + 1), Painter.getY(30 + (index << 2)) + row * 20, 20);
      }

      GameUtils.setClipScreen(g);
      g.setClip(Painter.getX(30 + (index << 2)), Painter.getY(30 + (index << 2)) - 3,
            Painter.getX(30 + (index << 2) + 1) - Painter.getX(30 + (index << 2)), 3);

      for (int col = 0; col < columns; ++col) {
         g.drawImage(this.upColumnImage, Painter.getX(30 + (index << 2)) + col * 20, Painter.getY(30 + (index << 2)), 36);
      }

      GameUtils.setClipScreen(g);
      g.setClip(Painter.getX(30 + (index << 2) + 2), Painter.getY(30 + (index << 2) + 2),
            Painter.getX(30 + (index << 2) + 3) - Painter.getX(30 + (index << 2) + 2), 3);

      for (int col = 0; col < columns; ++col) {
         g.drawImage(this.bottomColumnImage, Painter.getX(30 + (index << 2) + 2) + col * 20, Painter.getY(30 + (index << 2) + 2), 20);
      }

      GameUtils.setClipScreen(g);
      // Corner images are drawn without a narrowing clip and anchored to extend outward from their
      // corners: 40 is BOTTOM | RIGHT, 36 BOTTOM | LEFT, 24 TOP | RIGHT and 20 TOP | LEFT.
      g.drawImage(this.topLeftImage, Painter.getX(30 + (index << 2)), Painter.getY(30 + (index << 2)), 40);
      g.drawImage(this.topRightImage, Painter.getX(30 + (index << 2) + 1), Painter.getY(30 + (index << 2) + 1), 36);
      g.drawImage(this.bottomLeftImage, Painter.getX(30 + (index << 2) + 2), Painter.getY(30 + (index << 2) + 2), 24);
      g.drawImage(this.bottomRightImage, Painter.getX(30 + (index << 2) + 3), Painter.getY(30 + (index << 2) + 3), 20);
   }

   /**
    * The arrays are sized for five panels, so index arguments to the other methods must be 0 to 4.
    */
   private PanelRenderer() {
      this.leftColumnImage = GameUtils.createImage("leftcolumn");
      this.rightColumnImage = GameUtils.createImage("rightcolumn");
      this.upColumnImage = GameUtils.createImage("upcolumn");
      this.bottomColumnImage = GameUtils.createImage("bottomcolumn");
      this.backImage = GameUtils.createImage("panelback");
      this.topLeftImage = GameUtils.createImage("lt");
      this.bottomLeftImage = GameUtils.createImage("lb");
      this.topRightImage = GameUtils.createImage("rt");
      this.bottomRightImage = GameUtils.createImage("rb");
      this.cellCorners = new int[5][8][2];
      this.cellSizes = new int[5][4];
      this.panelDone = new boolean[5];
   }
}
