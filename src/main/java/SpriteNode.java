/*
 * Drives a short-lived star particle. reset gives it a random heading and life, and update
 * advances its frame, ages it, wobbles the heading and moves it. draw renders the current frame
 * from images shared by all nodes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteNode extends Sprite {

	private static Image[] starImages = null;

	private int frame;

	private int life;

	/**
	 * Indices into starImages. update holds the last entry, so image 2 shows from the fifth update
	 * on.
	 */
	private static int[] frameSequence = { 0, 0, 0, 1, 1, 2 };

	public static void loadImages() {
		starImages = new Image[3];

		for (int i = 0; i < starImages.length; i++) {
			starImages[i] = GameUtils.createImage("star" + i);
		}
	}

	public final void reset() {
		setAngle(GameUtils.randomInRange(210, 330));
		speed = 2;

		frame = 0;
		life = GameUtils.randomInRange(10, 30);

		active = true;
	}

	public final void update() {
		// point to next frame
		frame++;
		if (frame >= frameSequence.length) {
			frame = frameSequence.length - 1;
		}

		// age of particle
		if (--life <= 0) {
			life = 0;
		}

		// wobble the heading, kept between 210 and 330 degrees
		setAngle(angle + (GameUtils.randomInRange(0, 100) > 50 ? GameUtils.randomInRange(
				0, 15)
				: -GameUtils.randomInRange(0, 15)));
		if (angle < 210) {
			setAngle(210);
		} else if (angle > 330) {
			setAngle(330);
		}

		// update position
		x += speed * GameUtils.cosine(angle) / 1000;
		y -= speed * GameUtils.sine(angle) / 1000;

		// The particle still moved during the update in which its life reached zero.
		if (life == 0) {
			active = false;
		}
	}

	public final void draw(Graphics g) {
		g.drawImage(starImages[frameSequence[frame]], x, y, Graphics.HCENTER
				| Graphics.VCENTER);
	}
}
