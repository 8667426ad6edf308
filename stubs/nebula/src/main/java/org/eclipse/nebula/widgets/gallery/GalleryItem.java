/*
 * Stand-in for the Nebula Gallery widget (not served by any registry): a group of the gallery, or
 * a thumbnail in a group, with its text, image and data.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;

public class GalleryItem extends Item {
	private final Gallery gallery;
	private final GalleryItem parentItem;
	final List<GalleryItem> items = new ArrayList<GalleryItem>();

	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		gallery = parent;
		parentItem = null;
		parent.groups.add(this);
		parent.itemsChanged();
	}

	public GalleryItem(GalleryItem parent, int style) {
		super(parent.gallery, style);
		gallery = parent.gallery;
		parentItem = parent;
		parent.items.add(this);
		gallery.itemsChanged();
	}

	public Gallery getParent() {
		return gallery;
	}

	public GalleryItem getParentItem() {
		return parentItem;
	}

	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	public void setText(String text) {
		super.setText(text == null ? "" : text);
		gallery.redraw();
	}

	public void setImage(Image image) {
		super.setImage(image);
		gallery.redraw();
	}

	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GalleryItem item : getItems()) {
			item.dispose();
		}
		if (parentItem != null) {
			parentItem.items.remove(this);
		} else {
			gallery.groups.remove(this);
		}
		gallery.selection.remove(this);
		super.dispose();
		gallery.itemsChanged();
	}
}
