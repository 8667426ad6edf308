/*
 * Stand-in for the Nebula Gallery widget (not served by any registry): paints one thumbnail cell.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public abstract class AbstractGalleryItemRenderer {

	public abstract void draw(GC gc, GalleryItem item, int x, int y, int width, int height, boolean selected);

	/**
	 * Paints the selected cell's background, or nothing for an unselected one.
	 */
	protected void drawBackground(GC gc, int x, int y, int width, int height, boolean selected) {
		if (selected) {
			gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRoundRectangle(x, y, width, height, 8, 8);
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		} else {
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
	}

	/**
	 * Draws the image as large as it fits in the box, keeping its proportions, centred.
	 */
	protected void drawImage(GC gc, Image image, int x, int y, int width, int height) {
		if (image == null || image.isDisposed() || width <= 0 || height <= 0) {
			return;
		}
		Rectangle size = image.getBounds();
		double scale = Math.min((double) width / size.width, (double) height / size.height);
		int w = Math.max(1, (int) (size.width * scale));
		int h = Math.max(1, (int) (size.height * scale));
		gc.drawImage(image, 0, 0, size.width, size.height, x + (width - w) / 2, y + (height - h) / 2, w, h);
	}

	public void dispose() {
	}
}
