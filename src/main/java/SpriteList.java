import java.util.Vector;

public final class SpriteList {
	Vector stars;

	public SpriteList() {
		initStars();
	}

	// Initialize stars
	private void initStars() {
		stars = new Vector();
		for (int i = 0; i < 100; i++) {
			SpriteNode sn = new SpriteNode();
			stars.addElement(sn);
		}

		// The images are static and shared by all nodes, and every node's draw needs them.
		SpriteNode.loadImages();
	}
}
