/*
 * Plays MIDI resources through MMAPI using one shared, lazily created instance. play first stops
 * whatever was started, then builds a new realized and prefetched Player for the chosen file. It
 * starts that player on a new thread, where the stored volume is applied. The soundOn flag, set
 * directly or through setVolume, decides whether updateSound plays music 0 in a loop or stops
 * everything.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
   /**
    * Holds one slot per entry of soundFiles. That static array is initialised when the class
    * loads, before any instance exists.
    */
   Player[] players = new Player[soundFiles.length];
   boolean started = false;
   private boolean soundOn;
   int volume;
   private static SoundPlayer instance = null;
   private static String[] soundFiles = new String[]{"sss.mid", "sound1.mid"};

   public static SoundPlayer getInstance() {
      if(instance == null) {
         instance = new SoundPlayer();
      }

      return instance;
   }

   private SoundPlayer() {
      this.volume = 60;
   }

   /**
    * loops goes to setLoopCount, where -1 repeats without end. If the player cannot be created,
    * the method returns without setting started.
    */
   public final void play(final int index, final int loops) {
      if(this.started) {
         this.stopAll();
      }

      this.players[index] = this.createPlayer(soundFiles[index]);
      final Player player = this.players[index];
      if(player == null) {
         return;
      }

      player.setLoopCount(loops);
      this.started = true;
      (new Thread() {

         public final void run() {
            try {
               player.start();
               ((VolumeControl)player.getControl("VolumeControl")).setLevel(volume);
            } catch (IllegalStateException e) {
               e.printStackTrace();
            } catch (MediaException e) {
               e.printStackTrace();
            }

         }
      }).start();
   }

   /**
    * Closes every player that is still open and drops its reference.
    */
   public final void stopAll() {
      for(int i = 0; i < this.players.length; ++i) {
         if(this.players[i] != null) {
            int state = this.players[i].getState();
            // Players that are already closed stay in the array.
            if(state != Player.CLOSED) {
               this.players[i].close();
               this.players[i] = null;
            }
         }
      }

      this.started = false;
   }

   /**
    * Only records the level and the on/off flag; players that are already running keep their
    * volume.
    */
   public final void setVolume(int vol) {
      this.volume = vol;
      if(this.volume == 0) {
         this.soundOn = false;
      } else {
         this.soundOn = true;
      }

   }

   public final void setSoundOn(boolean s) {
      this.soundOn = s;
   }

   public final boolean isSoundOn() {
      return this.soundOn;
   }

   public final int getVolume() {
      return this.volume;
   }

   public final void updateSound(int oldVolume, int newVolume) {
      // Sound on plays track 0 looping without end (-1).
      if(this.soundOn) {
         this.play(0, -1);
      } else {
         this.stopAll();
      }

   }

   /**
    * Returns null if the resource cannot be opened, realized or prefetched, after printing the
    * stack trace and a message that ends with the file name.
    */
   private Player createPlayer(String midiFileName) {
      Player player = null;

      try {
         player = Manager.createPlayer(this.getClass().getResourceAsStream(midiFileName), "audio/midi");
         player.realize();
         player.prefetch();
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("\u521b\u5efa\u58f0\u97f3\u6587\u4ef6\u9519\u8bef\uff01" + midiFileName);
      }

      return player;
   }
}
