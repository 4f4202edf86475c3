/*
 * Loads two colour sets of ten digit images, plus a slash image, through one lazily created shared
 * instance, and draws decimal strings digit by digit. drawNumber places each digit image and moves
 * along by that digit's width, which it gets from getNumberWidth. getNumberWidth can also add up
 * the widths for a whole multi-digit integer. The first index into the image table picks the
 * colour set and must be 0 or 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitImages {
   /**
    * Indexed as [colour set][digit value], with one row for each entry of prefixes.
    */
   private Image[][] digitImages;
   private Image slashImage;
   private int[][] state;
   private static DigitImages instance;
   private static final String[] prefixes = new String[]{"y", "g"};

   private DigitImages() {
      this.loadImages();
      this.resetState();
   }

   private void loadImages() {
      this.slashImage = GameUtils.createImage("backslant");
      GameUtils.createImage("colon");
      this.digitImages = new Image[prefixes.length][10];

      // The tick counter advances once after each complete colour set has been loaded.
      for(int i = 0; i < this.digitImages.length; ++i) {
         for(int j = 0; j < 10; ++j) {
            this.digitImages[i][j] = GameUtils.createImage(prefixes[i] + j);
         }

         GameUtils.incrementTicks();
      }

   }

   private void resetState() {
      // On first use the array is simply created, so every entry starts at zero; a later reset
      // zeroes only columns 0 and 1 of each row.
      if(this.state == null) {
         this.state = new int[2][10];
      } else {
         for(int i = this.state.length - 1; i >= 0; --i) {
            this.state[i][0] = 0;
            this.state[i][1] = 0;
         }
      }

   }

   public static DigitImages getInstance() {
      if(instance == null) {
         instance = new DigitImages();
      }

      return instance;
   }

   /**
    * Each character becomes an index by subtracting 48 ('0'), so the string may hold only the
    * characters 0 to 9. Alignment 0 starts at x and works rightward. Alignment 1 starts from the
    * last character at x and works leftward: for "12", '2' is drawn at x and '1' at x minus the
    * width of '2'. Any other alignment draws nothing.
    */
   public final void drawNumber(Graphics g, String number, int x, int y, int colorIndex, int anchor, int alignment) {
      int length = number.length();
      int offsetX;
      int i;
      if(alignment == 0) {
         offsetX = 0;

         for(i = 0; i < length; ++i) {
            this.drawDigit(g, number.charAt(i) - 48, x + offsetX, y, colorIndex, anchor);
            offsetX += this.getNumberWidth(colorIndex, number.charAt(i) - 48);
         }
      } else if(alignment == 1) {
         offsetX = 0;

         for(i = length - 1; i >= 0; --i) {
            this.drawDigit(g, number.charAt(i) - 48, x - offsetX, y, colorIndex, anchor);
            offsetX += this.getNumberWidth(colorIndex, number.charAt(i) - 48);
         }
      }

   }

   private void drawDigit(Graphics g, int digit, int x, int y, int colorIndex, int anchor) {
      g.drawImage(this.digitImages[colorIndex][digit], x, y, anchor);
   }

   /**
    * A value below 10 is one image. Otherwise the digit count comes from the decimal string and
    * the widths are summed from the lowest digit up: for 305, the divisors 1, 10 and 100 pick the
    * digits 5, 0 and 3.
    */
   public final int getNumberWidth(int offset, int value) {
      if(value < 10) {
         return this.digitImages[offset][value].getWidth();
      } else {
         int digitCount = String.valueOf(value).trim().length();
         int totalWidth = 0;
         int divisor = 1;

         for(int i = 0; i < digitCount; ++i) {
            totalWidth += this.digitImages[offset][(value / divisor) % 10].getWidth();
            divisor *= 10;
         }

         return totalWidth;
      }
   }

   public final void drawSlash(Graphics g, int x, int y, int anchor) {
      g.drawImage(this.slashImage, x, y, 24);
   }
}
