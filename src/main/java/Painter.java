/**
 * Moves points step by step toward their targets.
 */
public final class Painter {

  private Painter() { }

  /**
   * One row per slot, inc 0 to 49, holding x, y, target x, target y and speed.
   */
  private static int[][] tweens = new int[50][5];

  private static int distance;
  private static int heading;

  //////////////////////////
  /// Public interface   ///
  //////////////////////////

  public static void startMove(int inc, int srcx, int srcy,
                              int destx, int desty, int speed) {
    tweens[inc][0] = srcx;
    tweens[inc][1] = srcy;
    tweens[inc][2] = destx;
    tweens[inc][3] = desty;
    tweens[inc][4] = speed;
  }

  public static void setActive(int inc) {
    distance = GameUtils.approxHypot(tweens[inc][2] - tweens[inc][0],
                                     tweens[inc][3] - tweens[inc][1]);

    if (distance == 0) {
      tweens[inc][0] = tweens[inc][2];
      tweens[inc][1] = tweens[inc][3];
      tweens[inc][4] = 0;
      return;
    }

    // Snaps to the target but keeps the speed, so isFinished turns true only on the next setActive.
    if (distance == 1 || distance == 2) {
      tweens[inc][0] = tweens[inc][2];
      tweens[inc][1] = tweens[inc][3];
      return;
    }

    if (distance < tweens[inc][4]) {
      // Halves the speed near the target and keeps it odd, never 0: 8 becomes 5, then 3, then 1.
      tweens[inc][4] = (tweens[inc][4] / 2) | 1;
    }

    // y-axis points down on screen, but for GameUtils.sine and GameUtils.cosine
    // +ve y points up.
    heading = 360 - GameUtils.atan2Degrees(tweens[inc][2] - tweens[inc][0],
                                           tweens[inc][3] - tweens[inc][1],
                                           distance);
    // The shift divides by 1024.
    tweens[inc][0] += ((tweens[inc][4] * GameUtils.cosine(heading)) >> 10);
    tweens[inc][1] -= ((tweens[inc][4] * GameUtils.sine(heading)) >> 10);
  }

  public static int getX(int inc) {
    return tweens[inc][0];
  }

  public static int getY(int inc) {
    return tweens[inc][1];
  }

  public static boolean isFinished(int inc) {
    return (tweens[inc][4] == 0);
  }
}
