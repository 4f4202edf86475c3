/*
 * Holds the game's images as public fields, none of which is assigned in this class, and the game
 * text as wrapped lines: loadText reads a string table and splits every entry into lines, leaving
 * textLines with one row per entry.
 */
import javax.microedition.lcdui.Image;

/**
 * Holds references to loaded game images and text.
 */
public final class Assets {
   public Image selectItemImage;
   public Image cursor0Image;
   public Image cursor1Image;
   public Image newStarImage;
   public Image copyrightImage;
   public Image confirmImage;
   public Image returnImage;
   public Image backImage;
   public Image promptBackImage;
   public Image[] mainMenuImages;
   public Image modeTitleImage;
   public Image[] modeImages;
   public Image groupTitleImage;
   public Image groupImage;
   public Image lockedGroupImage;
   public Image soundTextImage;
   public Image chessTextImage;
   public Image soundTagImage;
   public Image volumeOffImage;
   public Image volumeOnImage;
   public Image arrowImage;
   public Image lineImage;
   public Image[] pauseMenuImages;
   public Image[] tagImages;
   public Image[] starImages;
   public Image coverImage;
   public Image gameLogoImage;
   public String[][] textLines;

   /**
    * Replaces textLines on each call; each entry is wrapped at width 200 with the third argument
    * false, so textLines[i][j] is line j of entry i.
    */
   void loadText() {
      String[] lines = GameUtils.loadStringArray("String.daaat");
      this.textLines = new String[lines.length][];

      for (int i = 0; i < this.textLines.length; ++i) {
         this.textLines[i] = GameUtils.wrapText(lines[i], 200, false);
      }
   }
}
