/*
 * Stand-in for the Nebula Gallery widget (not served by any registry): a scrolled grid of
 * thumbnails, laid out by the group renderer and painted by the item renderer, selected with the
 * mouse (Ctrl and Shift too) and the arrow keys. It sends SWT.Selection when the selection
 * changes and SWT.DefaultSelection on double-click or Enter, with the item in the event.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class Gallery extends Canvas {
	final List<GalleryItem> groups = new ArrayList<GalleryItem>();
	final List<GalleryItem> selection = new ArrayList<GalleryItem>();
	private AbstractGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
	private AbstractGalleryGroupRenderer groupRenderer = new NoGroupRenderer();
	private GalleryItem anchor;

	public Gallery(Composite parent, int style) {
		// Always scrolls vertically and fills rows left to right in this stub; Nebula's Gallery
		// can also lay thumbnails out horizontally when given SWT.H_SCROLL.
		super(parent, style | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> updateScrollBar());
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseDoubleClick, e -> {
			GalleryItem item = getItem(new Point(e.x, e.y));
			if (item != null) {
				notify(SWT.DefaultSelection, item);
			}
		});
		addListener(SWT.KeyDown, this::keyDown);
		addListener(SWT.Traverse, e -> e.doit = e.detail != SWT.TRAVERSE_RETURN);
		getVerticalBar().addListener(SWT.Selection, e -> redraw());
	}

	public AbstractGalleryItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public void setItemRenderer(AbstractGalleryItemRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
		redraw();
	}

	public AbstractGalleryGroupRenderer getGroupRenderer() {
		return groupRenderer;
	}

	public void setGroupRenderer(AbstractGalleryGroupRenderer groupRenderer) {
		this.groupRenderer = groupRenderer;
		itemsChanged();
	}

	public GalleryItem[] getItems() {
		return groups.toArray(new GalleryItem[0]);
	}

	public void removeAll() {
		for (GalleryItem group : getItems()) {
			group.dispose();
		}
	}

	public GalleryItem[] getSelection() {
		return selection.toArray(new GalleryItem[0]);
	}

	public void setSelection(GalleryItem[] items) {
		selection.clear();
		selection.addAll(Arrays.asList(items));
		anchor = items.length > 0 ? items[0] : null;
		redraw();
	}

	/** The thumbnails in display order. */
	private List<GalleryItem> cells() {
		List<GalleryItem> cells = new ArrayList<GalleryItem>();
		for (GalleryItem group : groups) {
			cells.addAll(group.items);
		}
		return cells;
	}

	private NoGroupRenderer grid() {
		// Any group renderer other than a NoGroupRenderer is ignored here, and groups get no title
		// bar: the thumbnails of all groups run on in one grid. Nebula's Gallery lays out and
		// draws groups through the renderer it is given.
		return groupRenderer instanceof NoGroupRenderer ? (NoGroupRenderer) groupRenderer : new NoGroupRenderer();
	}

	private int columns() {
		NoGroupRenderer grid = grid();
		return Math.max(1, (getClientArea().width - grid.minMargin) / (grid.itemWidth + grid.minMargin));
	}

	private int margin() {
		NoGroupRenderer grid = grid();
		if (!grid.autoMargin) {
			return grid.minMargin;
		}
		int columns = columns();
		return Math.max(grid.minMargin, (getClientArea().width - columns * grid.itemWidth) / (columns + 1));
	}

	/** The cell of the index-th thumbnail, in control coordinates. */
	private Rectangle bounds(int index) {
		NoGroupRenderer grid = grid();
		int columns = columns();
		int margin = margin();
		int x = margin + (index % columns) * (grid.itemWidth + margin);
		int y = grid.minMargin + (index / columns) * (grid.itemHeight + grid.minMargin) - getVerticalBar().getSelection();
		return new Rectangle(x, y, grid.itemWidth, grid.itemHeight);
	}

	void itemsChanged() {
		if (!isDisposed()) {
			updateScrollBar();
			redraw();
		}
	}

	private void updateScrollBar() {
		NoGroupRenderer grid = grid();
		int rows = (cells().size() + columns() - 1) / columns();
		int height = grid.minMargin + rows * (grid.itemHeight + grid.minMargin);
		int visible = Math.max(1, getClientArea().height);
		ScrollBar bar = getVerticalBar();
		bar.setMaximum(Math.max(height, 1));
		bar.setThumb(Math.min(visible, Math.max(height, 1)));
		bar.setPageIncrement(visible);
		bar.setIncrement(Math.max(1, grid.itemHeight / 2));
		bar.setVisible(height > visible);
		if (bar.getSelection() > height - visible) {
			bar.setSelection(Math.max(0, height - visible));
		}
	}

	private void paint(GC gc) {
		List<GalleryItem> cells = cells();
		Rectangle area = getClientArea();
		for (int i = 0; i < cells.size(); i++) {
			Rectangle cell = bounds(i);
			if (cell.intersects(area)) {
				itemRenderer.draw(gc, cells.get(i), cell.x, cell.y, cell.width, cell.height,
						selection.contains(cells.get(i)));
			}
		}
	}

	/**
	 * @return the thumbnail under the point, in control coordinates, or null.
	 */
	public GalleryItem getItem(Point point) {
		List<GalleryItem> cells = cells();
		for (int i = 0; i < cells.size(); i++) {
			if (bounds(i).contains(point)) {
				return cells.get(i);
			}
		}
		return null;
	}

	/** Scrolls so that the thumbnail is in view. */
	public void showItem(GalleryItem item) {
		int index = cells().indexOf(item);
		if (index < 0) {
			return;
		}
		Rectangle cell = bounds(index);
		ScrollBar bar = getVerticalBar();
		int visible = getClientArea().height;
		if (cell.y < 0) {
			bar.setSelection(bar.getSelection() + cell.y);
		} else if (cell.y + cell.height > visible) {
			bar.setSelection(bar.getSelection() + cell.y + cell.height - visible);
		}
		redraw();
	}

	private void mouseDown(Event e) {
		setFocus();
		GalleryItem item = getItem(new Point(e.x, e.y));
		if (e.button == 3 && item != null && selection.contains(item)) {
			return;
		}
		if (item == null) {
			if (selection.isEmpty() || (e.stateMask & (SWT.MOD1 | SWT.MOD2)) != 0) {
				return;
			}
			setSelection(new GalleryItem[0]);
		} else if ((e.stateMask & SWT.MOD1) != 0 && e.button == 1) {
			if (!selection.remove(item)) {
				selection.add(item);
			}
			anchor = item;
		} else if ((e.stateMask & SWT.MOD2) != 0 && anchor != null && e.button == 1) {
			List<GalleryItem> cells = cells();
			int from = cells.indexOf(anchor);
			int to = cells.indexOf(item);
			selection.clear();
			selection.addAll(cells.subList(Math.min(from, to), Math.max(from, to) + 1));
		} else {
			setSelection(new GalleryItem[] { item });
		}
		redraw();
		notify(SWT.Selection, item);
	}

	private void keyDown(Event e) {
		List<GalleryItem> cells = cells();
		if (cells.isEmpty()) {
			return;
		}
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			if (anchor != null) {
				notify(SWT.DefaultSelection, anchor);
			}
			return;
		}
		int index = anchor == null ? -1 : cells.indexOf(anchor);
		int columns = columns();
		switch (e.keyCode) {
		case SWT.ARROW_LEFT:
			index--;
			break;
		case SWT.ARROW_RIGHT:
			index++;
			break;
		case SWT.ARROW_UP:
			index -= columns;
			break;
		case SWT.ARROW_DOWN:
			index = index < 0 ? 0 : index + columns;
			break;
		case SWT.HOME:
			index = 0;
			break;
		case SWT.END:
			index = cells.size() - 1;
			break;
		default:
			return;
		}
		GalleryItem item = cells.get(Math.max(0, Math.min(cells.size() - 1, index)));
		setSelection(new GalleryItem[] { item });
		showItem(item);
		notify(SWT.Selection, item);
	}

	private void notify(int type, GalleryItem item) {
		Event event = new Event();
		event.item = item;
		notifyListeners(type, event);
	}
}
