import javax.microedition.lcdui.Image;

/**
 * Holds references to loaded game images and text.
 */
public final class Assets {
   public Image introImage;
   public Image pauseImage;
   public Image nextImage;
   public Image infoImage;
   public Image fontImage;
   public Image exitImage;
   public Image menuImage;
   public Image arrowImage;
   public Image iconImage;
   public Image[] digitImages;
   public Image dotImage;
   public Image[] bulletImages;
   public Image lockImage;
   public Image doorImage;
   public Image heartImage;
   public Image coinImage;
   public Image voidImage;
   public Image quitImage;
   public Image okImage;
   public Image lampImage;
   public Image newImage;
   public Image keyImage;
   public Image[] gotoImages;
   public Image[] tryImages;
   public Image[] charImages;
   public Image jumpImage;
   public Image cursorImage;
   public String[][] textLines;

   /**
    * Each entry of the string file is wrapped at width 200. textLines[i] holds the pieces of entry
    * i, so it has as many entries as the file.
    */
   void loadText() {
      String[] lines = GameUtils.loadStringArray("String.daaat");
      this.textLines = new String[lines.length][];

      for (int i = 0; i < this.textLines.length; ++i) {
         this.textLines[i] = GameUtils.wrapText(lines[i], 200, false);
      }
   }
}
