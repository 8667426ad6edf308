/*
 * Stand-in for the Nebula Gallery widget (not served by any registry): the thumbnails of every
 * group in one grid of cells of the given size, with no group title.
 */
package org.eclipse.nebula.widgets.gallery;

public class NoGroupRenderer extends AbstractGalleryGroupRenderer {
	int itemWidth = 80;
	int itemHeight = 80;
	int minMargin = 2;
	boolean autoMargin;

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void setMinMargin(int minMargin) {
		this.minMargin = minMargin;
	}

	/**
	 * With an automatic margin the space left on a row is shared out between the cells.
	 */
	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
	}

	/**
	 * Groups are never collapsed here: they have no title to collapse them with.
	 */
	public void setAlwaysExpanded(boolean alwaysExpanded) {
	}
}
