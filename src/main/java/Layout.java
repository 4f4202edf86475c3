/*
 * Holds layout data that is computed once, when the class loads: the small plain system font and
 * its line height, a table of x/y position pairs, and a table of four-value segments.
 */
import javax.microedition.lcdui.Font;

public abstract class Layout {
   public static final Font font;
   public static final int fontHeight;
   public static final int[][] positions;
   public static final int[][] segments;

   static {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // return value is not used
      font.charWidth('扯');
      fontHeight = font.getHeight();
      positions = new int[][]{{150, 200}, {220, 200}, {150, 100}, {220, 150}, {160, 220}, {220, 80}};
      // Row 8 is derived from positions[5] (220, 80). Subtraction binds tighter than the shift, so
      // both x values are (240 - 220) >> 1 = 10, and the second y is 320 - 80 - 4 = 236.
      segments = new int[][]{{20, 0, 20, 30}, {140, 0, 140, 30}, {65, 320, 65, 300}, {0, 320, 0, 300}, {240, 320, 240, 300}, {120, -59, 120, 0}, {20, -30, 20, 0}, {200, -50, 200, 25}, {240 - positions[5][0] >> 1, 320, 240 - positions[5][0] >> 1, 320 - positions[5][1] - 4}, {0, 320, 0, 300}, {240, 320, 240, 300}, {120, 345, 120, 318}};
   }
}
