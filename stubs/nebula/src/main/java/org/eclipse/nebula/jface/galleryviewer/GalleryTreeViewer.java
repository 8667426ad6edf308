/*
 * Stand-in for the Nebula Gallery JFace viewer (not served by any registry): shows a tree content
 * provider's elements as gallery groups and their children as thumbnails, with the label
 * provider's text and image, sorted and filtered like any structured viewer.
 */
package org.eclipse.nebula.jface.galleryviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

/**
 * Built on StructuredViewer in this stub, where Nebula's viewer extends AbstractTreeViewer, so
 * tree calls such as expandToLevel or setExpandedState are not available here.
 */
public class GalleryTreeViewer extends StructuredViewer {
	private final Gallery gallery;

	public GalleryTreeViewer(Composite parent, int style) {
		gallery = new Gallery(parent, style);
		hookControl(gallery);
	}

	public Gallery getGallery() {
		return gallery;
	}

	public Control getControl() {
		return gallery;
	}

	/**
	 * The groups are always expanded, so every thumbnail is already shown.
	 */
	public void expandAll() {
	}

	/**
	 * @return the cell of the thumbnail under the point (gallery coordinates), or null.
	 */
	public ViewerCell getCell(Point point) {
		GalleryItem item = gallery.getItem(point);
		return item == null ? null : new GalleryViewerRow(item).getCell(0);
	}

	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}

	/**
	 * The input's elements come from getElements, a group's children from getChildren.
	 */
	protected Object[] getRawChildren(Object parent) {
		if (equals(parent, getRoot()) || !(getContentProvider() instanceof ITreeContentProvider)) {
			return super.getRawChildren(parent);
		}
		Object[] children = ((ITreeContentProvider) getContentProvider()).getChildren(parent);
		return children == null ? new Object[0] : children;
	}

	/**
	 * Rebuilds every group and thumbnail from the root whatever element is passed, unlike a tree
	 * viewer that refreshes only that element's subtree; new items replace the old ones on each
	 * refresh.
	 */
	protected void internalRefresh(Object element) {
		if (getContentProvider() == null || !(getContentProvider() instanceof IStructuredContentProvider)) {
			return;
		}
		gallery.removeAll();
		unmapAllElements();
		for (Object group : getSortedChildren(getRoot())) {
			GalleryItem groupItem = new GalleryItem(gallery, 0);
			associate(group, groupItem);
			doUpdateItem(groupItem, group, true);
			for (Object child : getSortedChildren(group)) {
				GalleryItem item = new GalleryItem(groupItem, 0);
				associate(child, item);
				doUpdateItem(item, child, true);
			}
		}
	}

	protected Widget doFindInputItem(Object element) {
		return equals(element, getRoot()) ? gallery : null;
	}

	protected Widget doFindItem(Object element) {
		for (GalleryItem group : gallery.getItems()) {
			if (equals(element, group.getData())) {
				return group;
			}
			for (GalleryItem item : group.getItems()) {
				if (equals(element, item.getData())) {
					return item;
				}
			}
		}
		return null;
	}

	protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
		if (!(widget instanceof GalleryItem) || !(getLabelProvider() instanceof ILabelProvider)) {
			return;
		}
		ILabelProvider labelProvider = (ILabelProvider) getLabelProvider();
		GalleryItem item = (GalleryItem) widget;
		item.setText(labelProvider.getText(element));
		item.setImage(labelProvider.getImage(element));
	}

	@SuppressWarnings("rawtypes")
	protected List getSelectionFromWidget() {
		List<Object> list = new ArrayList<Object>();
		for (GalleryItem item : gallery.getSelection()) {
			list.add(item.getData());
		}
		return list;
	}

	@SuppressWarnings("rawtypes")
	protected void setSelectionToWidget(List list, boolean reveal) {
		List<GalleryItem> items = new ArrayList<GalleryItem>();
		if (list != null) {
			for (Object element : list) {
				Widget item = doFindItem(element);
				if (item instanceof GalleryItem) {
					items.add((GalleryItem) item);
				}
			}
		}
		gallery.setSelection(items.toArray(new GalleryItem[0]));
		if (reveal && !items.isEmpty()) {
			gallery.showItem(items.get(0));
		}
	}

	public void reveal(Object element) {
		Widget item = doFindItem(element);
		if (item instanceof GalleryItem) {
			gallery.showItem((GalleryItem) item);
		}
	}

	/**
	 * A thumbnail seen as a viewer row of one column.
	 */
	private static class GalleryViewerRow extends ViewerRow {
		private final GalleryItem item;

		GalleryViewerRow(GalleryItem item) {
			this.item = item;
		}

		public Rectangle getBounds(int columnIndex) {
			return getBounds();
		}

		/**
		 * Always an empty rectangle at the origin in this stub, where Nebula's row gives the
		 * thumbnail's own bounds.
		 */
		public Rectangle getBounds() {
			return new Rectangle(0, 0, 0, 0);
		}

		public Widget getItem() {
			return item;
		}

		public int getColumnCount() {
			return 1;
		}

		public Image getImage(int columnIndex) {
			return item.getImage();
		}

		public void setImage(int columnIndex, Image image) {
			item.setImage(image);
		}

		public String getText(int columnIndex) {
			return item.getText();
		}

		public void setText(int columnIndex, String text) {
			item.setText(text);
		}

		/**
		 * No colour or font is kept per thumbnail in this stub, so the getters give null and the
		 * setters do nothing; Nebula's GalleryItem stores them.
		 */
		public Color getBackground(int columnIndex) {
			return null;
		}

		public void setBackground(int columnIndex, Color color) {
		}

		public Color getForeground(int columnIndex) {
			return null;
		}

		public void setForeground(int columnIndex, Color color) {
		}

		public Font getFont(int columnIndex) {
			return null;
		}

		public void setFont(int columnIndex, Font font) {
		}

		public Control getControl() {
			return item.getParent();
		}

		public ViewerRow getNeighbor(int direction, boolean sameLevel) {
			return null;
		}

		public TreePath getTreePath() {
			GalleryItem group = item.getParentItem();
			return group == null ? new TreePath(new Object[] { item.getData() })
					: new TreePath(new Object[] { group.getData(), item.getData() });
		}

		public Object clone() {
			return new GalleryViewerRow(item);
		}

		public Object getElement() {
			return item.getData();
		}
	}
}
