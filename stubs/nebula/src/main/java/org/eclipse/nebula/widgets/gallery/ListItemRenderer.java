/*
 * Stand-in for the Nebula Gallery widget (not served by any registry): a small thumbnail with its
 * label on the right, as in a list.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class ListItemRenderer extends AbstractGalleryItemRenderer {

	public void draw(GC gc, GalleryItem item, int x, int y, int width, int height, boolean selected) {
		drawBackground(gc, x, y, width, height, selected);
		drawImage(gc, item.getImage(), x + 2, y + 2, height - 4, height - 4);
		Point text = gc.textExtent(item.getText());
		gc.drawText(item.getText(), x + height + 4, y + (height - text.y) / 2, true);
	}
}
