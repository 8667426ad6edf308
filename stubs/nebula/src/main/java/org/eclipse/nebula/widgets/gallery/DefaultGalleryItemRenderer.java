/*
 * Stand-in for the Nebula Gallery widget (not served by any registry): the thumbnail above its
 * label.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class DefaultGalleryItemRenderer extends AbstractGalleryItemRenderer {

	public void draw(GC gc, GalleryItem item, int x, int y, int width, int height, boolean selected) {
		drawBackground(gc, x, y, width, height, selected);
		Point text = gc.textExtent(item.getText());
		drawImage(gc, item.getImage(), x + 2, y + 2, width - 4, height - text.y - 6);
		gc.drawText(item.getText(), x + Math.max(2, (width - text.x) / 2), y + height - text.y - 2, true);
	}
}
