/*
 * Runs a four-state front-end sequence through one shared, lazily created instance. setState frees
 * the images of the state being left and loads the images of the new one. handleInput reacts to
 * the OK and back keys, update drives the timed splash animation, and paint draws whatever the
 * current state shows. State 0 is a sound prompt leading to the splash in state 1, which hands
 * control to the key handler's state 3 when it ends. States 2 and 3 are yes/no prompts, and both
 * answers in state 3 call stop on the key handler.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
   private Image logoImage;
   private Image logo2Image;
   private Image yesImage;
   private Image noImage;
   private Image lineImage;
   private Image tagImage;
   private Image backImage;
   private Image splash1Image;
   private Image splash2Image;
   private Image splash3Image;
   private Image splash4Image;
   private Image exitMoreImage;
   private Image text1Image;
   private Image text2Image;
   /**
    * Takes values 0 to 3; it selects both the image group that is loaded and the branch taken in
    * handleInput, update and paint.
    */
   private int state;
   /**
    * Splash picture to overlay: 0 means none, and 1 to 4 select splash1 to splash4.
    */
   private int frameIndex = 0;
   private int frameTimer = 0;
   /**
    * Splash stage: 0 is the opening wait, 1 steps through the frames, and 2 is the closing wait.
    */
   private int phase = 0;
   private static MenuScreen instance = null;

   public static MenuScreen getInstance() {
      if(instance == null) {
         instance = new MenuScreen();
      }

      return instance;
   }

   /**
    * The unload has to come before the load. loadImage keeps any field that is not null, so state
    * 3 would otherwise keep the group 2 yes/no images instead of loading g_yes3 and g_no3. State 2
    * loads without unloading because entering state 1 already cleared the group 0 yes, no and line
    * fields.
    */
   public final void setState(int state) {
      this.state = state;
      switch(this.state) {
      case 0:
         this.loadImages(0);
         break;
      case 1:
         this.unloadImages(0);
         this.loadImages(1);
         break;
      case 2:
         this.loadImages(2);
         break;
      case 3:
         this.unloadImages(2);
         this.loadImages(3);
      }

   }

   /**
    * State 1 ignores keys, so the splash always runs to its end.
    */
   public final void handleInput() {
      switch(this.state) {
      case 0:
         if(CanvasBase.keys().isOkPressed()) {
            // OK at the first prompt sets volume 0 and turns sound off. Back plays sound 1 with a
            // loop count of 1 and turns sound on.
            SoundPlayer.getInstance().setVolume(0);
            SoundPlayer.getInstance().setSoundOn(false);
            this.setState(1);
         } else if(CanvasBase.keys().isBackPressed()) {
            SoundPlayer.getInstance().play(1, 1);
            SoundPlayer.getInstance().setSoundOn(true);
            this.setState(1);
         }
         break;
      case 1:
         break;
      case 2:
         if(CanvasBase.keys().isOkPressed()) {
            CanvasBase.keys().changeState((short)5);
         } else if(CanvasBase.keys().isBackPressed()) {
            this.setState(3);
         }
         break;
      case 3:
         if(CanvasBase.keys().isOkPressed()) {
            GameUtils.openUrl(GameMidlet.instance, "http://portal.example/gcomm1/portal/spchannel.do?url=http://store.example");
            CanvasBase.keys().stop();
         } else if(CanvasBase.keys().isBackPressed()) {
            CanvasBase.keys().stop();
         }
      }

   }

   /**
    * Phase 0 waits 16 calls (the timer goes past 15) and then shows splash1. Phase 1 moves on one
    * frame per call, to 2, 3 and 4. Phase 2 waits another 16 calls, then frees the splash images
    * and switches the key handler to state 3.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         return;
      case 1:
         if(this.phase == 0) {
            ++this.frameTimer;
            if(this.frameTimer > 15) {
               this.frameIndex = 1;
               ++this.phase;
               this.frameTimer = 0;
            }
         } else if(this.phase == 1) {
            ++this.frameIndex;
            if(this.frameIndex >= 4) {
               ++this.phase;
            }
         } else if(this.phase == 2) {
            ++this.frameTimer;
            if(this.frameTimer > 15) {
               this.unloadImages(1);
               CanvasBase.keys().changeState((short)3);
            }
         }
      default:
      }
   }

   public final void paint(Graphics graphics) {
      int width;
      switch(this.state) {
      case 0:
         this.paintFrame(graphics);
         graphics.drawImage(this.logoImage, 120, 160, 33);
         graphics.drawImage(this.text1Image, 120, 245, 17);
         graphics.drawImage(this.tagImage, 120, 230, 33);
         break;
      case 1:
         // Draws count copies of the back image side by side, each one width pixels to the right
         // of the previous.
         width = this.backImage.getWidth();
         int count = GameUtils.divideCeil(240, width);

         for(int i = 0; i < count; ++i) {
            graphics.drawImage(this.backImage, i * width, 0, 20);
         }

         graphics.drawImage(this.logo2Image, 120, 160, 3);
         // Frame 0, during the opening wait, shows only the second logo.
         switch(this.frameIndex) {
         case 0:
         default:
            break;
         case 1:
            graphics.drawImage(this.splash1Image, 120, 160, 3);
            break;
         case 2:
            graphics.drawImage(this.splash2Image, 120, 160, 3);
            break;
         case 3:
            graphics.drawImage(this.splash3Image, 120, 160, 3);
            break;
         case 4:
            graphics.drawImage(this.splash4Image, 120, 160, 3);
         }
         break;
      case 2:
         this.paintFrame(graphics);
         graphics.drawImage(this.text2Image, 120, 160, 17);
         break;
      case 3:
         this.paintFrame(graphics);
         graphics.drawImage(this.exitMoreImage, 120, 0, 17);
      }

   }

   /**
    * Shared backdrop for states 0, 2 and 3: a filled background, the line image, then "no"
    * anchored bottom-left at x 20 and "yes" anchored bottom-right at x 220.
    */
   private void paintFrame(Graphics g) {
      GameUtils.fillBackground(g, 0);
      g.drawImage(this.lineImage, 120, 270, 33);
      g.drawImage(this.noImage, 20, 310, 36);
      g.drawImage(this.yesImage, 220, 310, 40);
   }

   /**
    * Each group loads only the images its state paints. Because loadImage skips fields that are
    * already set, an image listed in several groups, such as g_line, is loaded only once while its
    * field stays non-null.
    */
   private void loadImages(int groupIndex) {
      switch(groupIndex) {
      case 0:
         this.logoImage = loadImage(this.logoImage, "g_logo1");
         this.tagImage = loadImage(this.tagImage, "g_tag");
         this.yesImage = loadImage(this.yesImage, "g_yes1");
         this.noImage = loadImage(this.noImage, "g_no1");
         this.lineImage = loadImage(this.lineImage, "g_line");
         this.text1Image = loadImage(this.text1Image, "g_text1");
         return;
      case 1:
         this.backImage = loadImage(this.backImage, "g_back");
         this.logo2Image = loadImage(this.logo2Image, "g_logo2");
         this.splash1Image = loadImage(this.splash1Image, "g_splashImage1");
         this.splash2Image = loadImage(this.splash2Image, "g_splashImage2");
         this.splash3Image = loadImage(this.splash3Image, "g_splashImage3");
         this.splash4Image = loadImage(this.splash4Image, "g_splashImage4");
         return;
      case 2:
         this.yesImage = loadImage(this.yesImage, "g_yes2");
         this.noImage = loadImage(this.noImage, "g_no2");
         this.lineImage = loadImage(this.lineImage, "g_line");
         this.text2Image = loadImage(this.text2Image, "g_text2");
         return;
      case 3:
         this.yesImage = loadImage(this.yesImage, "g_yes3");
         this.noImage = loadImage(this.noImage, "g_no3");
         this.lineImage = loadImage(this.lineImage, "g_line");
         this.exitMoreImage = loadImage(this.exitMoreImage, "g_exitmore");
      default:
      }
   }

   /**
    * Clearing the references lets the images be garbage collected. Group 2 leaves lineImage set,
    * so state 3 reuses it.
    */
   private void unloadImages(int groupIndex) {
      switch(groupIndex) {
      case 0:
         this.logoImage = null;
         this.tagImage = null;
         this.text1Image = null;
         this.yesImage = null;
         this.noImage = null;
         this.lineImage = null;
         return;
      case 1:
         this.backImage = null;
         this.logo2Image = null;
         this.splash1Image = null;
         this.splash2Image = null;
         this.splash3Image = null;
         this.splash4Image = null;
         return;
      case 2:
         this.text2Image = null;
         this.yesImage = null;
         this.noImage = null;
         return;
      case 3:
         this.yesImage = null;
         this.noImage = null;
         this.lineImage = null;
         this.exitMoreImage = null;
      default:
      }
   }

   /**
    * Creates the image only when the field passed in is null; otherwise it returns that image
    * unchanged.
    */
   private static Image loadImage(Image image, String name) {
      if(image == null) {
         image = GameUtils.createImage(name);
      }

      return image;
   }
}
