/**
 * Measures elapsed wall-clock time in milliseconds through one shared, lazily created instance;
 * start, stop, reset, resume and the queries all use row 0 of the time table, and only markStop
 * writes to the row it is given.
 */
public final class StopWatch {
   /**
    * Column 1 is the start time and column 2 the stop time. A stop time of 0 means running, and a
    * start time of 0 means not started.
    */
   private long[][] times;
   private static StopWatch instance = null;

   private StopWatch() {
      this.times = new long[10][3];
   }

   public static StopWatch getInstance() {
      if(instance == null) {
         instance = new StopWatch();
      }

      return instance;
   }

   public final void reset(int timer) {
      this.times[0][0] = 0L;
      this.times[0][1] = 0L;
      this.times[0][2] = 0L;
   }

   public final void start(int timer) {
      this.times[0][1] = System.currentTimeMillis();
      this.times[0][2] = 0L;
   }

   public final void stop(int timer) {
      this.markStop(0);
   }

   public final long getElapsed(int i) {
      if(this.times[0][1] == 0L) {
         return 0L;
      } else {
         // Stopped with start 1000 and stop 4000, it reports 3000. While running, it reports now
         // minus start.
         return this.times[0][2] == 0L?System.currentTimeMillis() - this.times[0][1]:this.times[0][2] - this.times[0][1];
      }
   }

   public final void markStop(int i) {
      this.times[i][2] = System.currentTimeMillis();
   }

   public final void resume(int timer) {
      // Moves the start forward by the paused gap so the earlier span carries over. With start
      // 1000 and stop 4000, resuming at 9000 sets start to 6000, so at 9500 the elapsed time is
      // 3500.
      this.times[0][1] = System.currentTimeMillis() - (this.times[0][2] - this.times[0][1]);
      this.times[0][2] = 0L;
   }

   public final boolean isRunning(int timer) {
      return this.times[0][2] == 0L && this.times[0][1] != 0L;
   }
}
