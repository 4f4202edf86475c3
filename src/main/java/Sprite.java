/*
 * Base for on-screen objects holding position, heading and speed; subclasses supply reset,
 * per-frame update and drawing.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
	/**
	 * Location data
	 */

	int x;

	int y;

	/**
	 * Movement data
	 */

	int angle;

	int speed;

	/**
	 * Active status
	 */

	boolean active = false;

	public final void setAngle(int a) {
		// Wraps by one turn only, and 360 itself is kept.
		if (a > 360) {
			a -= 360;
		} else if (a < 0) {
			a += 360;
		}

		angle = a;
	}

	public abstract void reset();

	public abstract void update();

	public abstract void draw(Graphics g);
}
