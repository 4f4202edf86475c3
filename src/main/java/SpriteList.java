/*
 * Builds 100 SpriteNode objects in a Vector, then loads their shared star images.
 */
import java.util.Vector;

public final class SpriteList {
	Vector items;

	public SpriteList() {
		initStars();
	}

	// Initialize items
	private void initStars() {
		items = new Vector();
		for (int i = 0; i < 100; i++) {
			SpriteNode sn = new SpriteNode();
			items.addElement(sn);
		}

		SpriteNode.loadImages();
	}
}
