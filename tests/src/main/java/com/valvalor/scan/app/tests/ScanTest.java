/*
 * Drives the Scan tab the way a user would. The test methods run in name order and share one
 * project, so the pages scanned and imported by the early tests are the ones the later tests list,
 * select, reorder, delete and drag. Commands go through the workbench handler service via run,
 * with their radio values. Results are read back from command radio states, source provider
 * variables, ribbon labels and the thumbnail files. A page's order is the POSITION session
 * property on its thumbnail, counted from 1, and several tests put back the scanner, interface or
 * view mode they change.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valvalor.generic.tools.scanner.model.data.ScannerDataTools;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.ui.ribbon.tab.HGRibbonTab;
import com.valvalor.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;
import com.valvalor.scan.app.tab.scan.provider.ScannerSourceProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.galleryviewer.GalleryTreeViewer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.services.ISourceProviderService;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Scan tab with the scanners that ScannerTest found: settings, scan, import, the page list,
 * the page detail and the page commands, run as the program's menus and buttons run them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScanTest {
	/**
	 * Command ids are this prefix plus a short name such as MainScan or PagesUp.
	 */
	static final String COMMAND = "com.valvalor.scan.app.tab.scan.command.";
	static final String GALLERY = "com.valvalor.scan.app.tab.scan.view.pagelistgallery";
	static final String DETAIL = "com.valvalor.scan.app.tab.scan.view.pagedetail";
	static final String TWAIN = "TWAIN stand-in scanner";

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs a command as its menu item or button does, with a radio value or none. */
	static void run(String command, String radio) {
		UI.activate();
		UI.call(() -> {
			Command c = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(COMMAND + command);
			// With a null radio the command runs without parameters; otherwise the value is passed
			// as the RadioState parameter, the way a radio menu item passes it, and radio() later
			// reads the resulting state back.
			ParameterizedCommand parameterized = radio == null ? new ParameterizedCommand(c, null)
					: ParameterizedCommand.generateCommand(c, Collections.singletonMap(RadioState.PARAMETER_ID, radio));
			return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(parameterized, null);
		});
	}

	static String radio(String command) {
		// Reads the current value of the command's radio state, for example "automatic" for
		// ScannerInterface once test:0 is selected.
		return (String) PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(COMMAND + command)
				.getState(RadioState.STATE_ID).getValue();
	}

	static Object variable(String name) {
		// Finds the source provider registered for the variable name and takes that same name out
		// of its current state map, so the result is whatever object that provider stores.
		return UI.call(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(ISourceProviderService.class)
				.getSourceProvider(name).getCurrentState().get(name));
	}

	static boolean ribbonShows(String label) {
		// True when any button in the ribbon folder carries the label, which is how the tests see
		// the ribbon follow a setting.
		return UI.call(() -> UI.button(HGRibbonTabFolder.getInstance(), label) != null);
	}

	/** The thumbnails in position order. */
	static List<IFile> pages() throws Exception {
		List<IFile> pages = new ArrayList<IFile>();
		for (IResource resource : ScanProjectFactory.getThumbnailFolder().members(IResource.FILE)) {
			pages.add((IFile) resource);
		}
		// Sorting by the 1-based position gives display order; thumbnails with positions 3, 1, 2
		// come back in the order 1, 2, 3.
		pages.sort((a, b) -> position(a) - position(b));
		return pages;
	}

	static int position(IFile thumbnail) {
		try {
			// A missing property makes the unboxing to int throw, and the catch turns that into a
			// test failure instead of an error.
			return (Integer) thumbnail.getSessionProperty(ScanProjectAction.POSITION);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The colour in the middle of a page. */
	static int color(IFile thumbnail) throws Exception {
		BufferedImage image = ImageIO.read(ScanProjectAction.getPageFile(thumbnail));
		// getRGB returns ARGB; the mask drops the alpha byte so the value compares directly with
		// constants such as 0xff0000.
		return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xffffff;
	}

	static GalleryTreeViewer gallery() {
		// The gallery view's selection provider is the GalleryTreeViewer that shows the pages.
		return (GalleryTreeViewer) page().findView(GALLERY).getSite().getSelectionProvider();
	}

	static void select(IFile... thumbnails) {
		UI.call(() -> {
			// The gallery view is activated before the selection is set, and true asks the viewer
			// to reveal the selected thumbnails.
			page().activate(page().findView(GALLERY));
			gallery().setSelection(new StructuredSelection(thumbnails), true);
			return null;
		});
	}

	static File testFile(String name) {
		// Test files are resolved against the working directory, under testdata.
		return new File(System.getProperty("user.dir"), "testdata/" + name);
	}

	@Test
	public void a_scanPerspectiveWithItsViewsAndTab() {
		UI.call(() -> {
			// Clicking the Scan tab must switch to the Scan perspective, leave the Scan ribbon tab
			// selected and show its three views.
			UI.click(UI.button(HGRibbonTabFolder.getInstance(), "Scan"));
			assertEquals("com.valvalor.scan.app.tab.scan.perspectives.ScanPerspective", page().getPerspective().getId());
			assertEquals("com.valvalor.scan.app.tab.scan.scanRibbonTab",
					((HGRibbonTab) HGRibbonTabFolder.getInstance().getSelectedTab()).getRibbonTabId());
			for (String view : new String[] { "scanbar", "pagelistgallery", "pagedetail" }) {
				IViewPart part = page().findView("com.valvalor.scan.app.tab.scan.view." + view);
				assertNotNull(view, part);
				assertTrue(view, page().isPartVisible(part));
			}
			return null;
		});
	}

	@Test
	public void b_scannerSettingsFollowTheScanner() {
		run("ScannerName", "test:0");
		// Selecting the SANE device test:0 must set the active scanner variable and put its name
		// on the ribbon.
		assertEquals("test:0", variable(ScannerSourceProvider.ACTIVE_SCANNER_NAME));
		// SANE offers only the automatic interface
		assertEquals("automatic", radio("ScannerInterface"));
		assertEquals("automatic", variable(ScannerSourceProvider.ACTIVE_SCANNER_INTERFACE));
		assertTrue(ribbonShows(Messages.ScanRibbonTabManager_GROUP_SCANNER_INTERFACE_AUTOMATIC));
		assertTrue(ribbonShows("test:0"));

		run("ScannerColor", "GRAY");
		assertEquals("GRAY", variable(ScannerSourceProvider.ACTIVE_SCANNER_COLOR));
		assertTrue(ribbonShows(ScannerDataTools.getColorLabel(ScannerPixelType.GRAY)));
		run("ScannerFormat", "USLETTER");
		assertEquals("USLETTER", radio("ScannerFormat"));

		// black and white exists on the TWAIN stand-in, not on test:0
		run("ScannerName", TWAIN);
		run("ScannerColor", "BLACK_WHITE");
		assertEquals("BLACK_WHITE", radio("ScannerColor"));
		// Switching back must take BLACK_WHITE out of both the radio state and the colour
		// variable.
		run("ScannerName", "test:0");
		assertNotEquals("BLACK_WHITE", radio("ScannerColor"));
		assertNotEquals("BLACK_WHITE", variable(ScannerSourceProvider.ACTIVE_SCANNER_COLOR));
	}

	@Test
	public void c_scanAddsAPageAndInteractiveSaneIsOffline() throws Exception {
		// Counting first lets the test accept whatever pages are already there; the new page must
		// be last, at index before and position before + 1.
		int before = pages().size();
		run("ScannerFormat", "A4");
		run("ScannerDpi", "DPI_200");
		run("MainScan", null);
		UI.settle();
		List<IFile> pages = pages();
		assertEquals(before + 1, pages.size());
		assertEquals(before + 1, position(pages.get(before)));
		// the page file records the scan's resolution
		Process identify = new ProcessBuilder("identify", "-units", "PixelsPerInch", "-format", "%x",
				ScanProjectAction.getPageFile(pages.get(before)).getPath()).start();
		// The printed resolution is parsed as a double and rounded, so output such as 199.99 still
		// matches 200.
		assertEquals(200, Math.round(Double.parseDouble(new String(identify.getInputStream().readAllBytes()))));

		run("ScannerInterface", "interactif");
		// With the interactive interface the scan must add no page and instead show the offline
		// message in a MessageDialog.
		run("MainScan", null);
		Shell message = UI.dialog(MessageDialog.class);
		// The message label is the first one with text and no image, which skips the dialog's icon
		// label; if the dialog shell is not visible, the expected message is compared with null
		// and the check fails.
		assertEquals(com.valvalor.generic.tools.scanner.Messages.ScannerAction_SCANNER_OFFLINE,
				UI.call(() -> ((MessageDialog) message.getData()).getShell().isVisible()
						? UI.find(message, Label.class, l -> l.getText().length() > 0 && l.getImage() == null).getText()
						: null));
		UI.call(() -> ((MessageDialog) message.getData()).close());
		UI.settle();
		assertEquals(before + 1, pages().size());
		// The interface goes back to automatic so the following tests scan with it.
		run("ScannerInterface", "automatic");
	}

	@Test
	public void d_twainFeederScanAddsItsPages() throws Exception {
		int before = pages().size();
		run("ScannerName", TWAIN);
		run("ScannerInterface", "automatic");
		// A feeder scan on the TWAIN device must add three pages in one run.
		run("ScannerSource", "FEEDER");
		run("ScannerDpi", "DPI_75");
		run("MainScan", null);
		UI.settle();
		assertEquals(before + 3, pages().size());
		// test:0 is selected again for the tests that follow.
		run("ScannerName", "test:0");
	}

	@Test
	public void e_importAddsEveryPageInOrder() throws Exception {
		int before = pages().size();
		// Each file goes through the file chooser that MainImport opens. Four pages are expected
		// from the four files, coloured red, blue, green and yellow in import order.
		for (String name : new String[] { "red.png", "blue.jpg", "green-yellow.pdf", "not-an-image.txt" }) {
			UI.chooseFile(() -> run("MainImport", null), testFile(name).getAbsolutePath(), false);
			UI.settle();
		}
		List<IFile> pages = pages();
		assertEquals(before + 4, pages.size());
		int[] colors = { 0xff0000, 0x0000ff, 0x00ff00, 0xffff00 };
		for (int i = 0; i < 4; i++) {
			int color = color(pages.get(before + i));
			// The colour is mapped to the nearest expected one before comparing, and the message
			// names the page's position.
			assertEquals("page " + (before + i + 1), colors[i], closest(color, colors));
		}
	}

	/** JPEG and PDF shift colours a little: the nearest of the expected ones. */
	static int closest(int color, int[] colors) {
		// Picks the nearest candidate by squared distance over the three channels, with shifts 0,
		// 8 and 16 taking blue, green and red. For 0xfa0205, red scores 5*5 + 2*2 + 5*5 = 54
		// against 125004 for blue, so red wins. On a tie the earlier candidate stays, because the
		// test is strictly less-than.
		int best = colors[0];
		long bestDistance = Long.MAX_VALUE;
		for (int candidate : colors) {
			long distance = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				long d = ((color >> shift) & 0xff) - ((candidate >> shift) & 0xff);
				distance += d * d;
			}
			if (distance < bestDistance) {
				bestDistance = distance;
				best = candidate;
			}
		}
		return best;
	}

	@Test
	public void f_galleryListsByPositionInEveryViewMode() throws Exception {
		List<IFile> pages = pages();
		UI.call(() -> {
			Gallery gallery = gallery().getGallery();
			// The thumbnails sit under the gallery's first top-level item, one per page in
			// position order, each holding its thumbnail file as data and titled with its
			// position.
			GalleryItem[] items = gallery.getItems()[0].getItems();
			assertEquals(pages.size(), items.length);
			for (int i = 0; i < items.length; i++) {
				assertEquals(pages.get(i), items[i].getData());
				assertEquals(NLSbind(i + 1), items[i].getText());
			}
			return null;
		});
		for (String mode : new String[] { "mosaique", "low", "medium", "high", "veryhigh" }) {
			// Only mosaique must use ListItemRenderer and every other mode another renderer;
			// medium is set again afterwards.
			run("PagesViewMode", mode);
			assertEquals(mode, radio("PagesViewMode"));
			assertEquals(mode, "mosaique".equals(mode), UI.call(() -> gallery().getGallery().getItemRenderer() instanceof ListItemRenderer));
		}
		run("PagesViewMode", "medium");
	}

	static String NLSbind(int position) {
		// The thumbnail title with the 1-based position bound into the message.
		return org.eclipse.osgi.util.NLS.bind(Messages.PageListGalleryView_THUMBNAIL_TITLE, position);
	}

	@Test
	public void g_detailShowsTheSelectedPageAtThePreferredZoom() throws Exception {
		List<IFile> pages = pages();
		double[] zooms = new double[2];
		String[] preferences = { "height", "width" };
		for (int i = 0; i < 2; i++) {
			// The first page is shown with the zoom preference set to height and the second with
			// width; the detail title carries the page's position, and each zoom is kept for the
			// comparison below.
			AppPreference.getPreferenceStore().setValue("app.preview.zoom", preferences[i]);
			select(pages.get(i));
			int index = i;
			zooms[i] = UI.call(() -> {
				IViewPart detail = page().findView(DETAIL);
				assertEquals(org.eclipse.osgi.util.NLS.bind(Messages.PageDetailView_TITLE_PAGE, index + 1), detail.getTitle());
				return detail.getAdapter(ZoomManager.class).getZoom();
			});
		}
		AppPreference.getPreferenceStore().setToDefault("app.preview.zoom");
		// a page is taller than wide, and so is the detail view here: fitting the width zooms more
		assertTrue(zooms[0] + " < " + zooms[1], zooms[0] < zooms[1]);

		// another view shown and activated leaves the zoom that the user chose
		double chosen = UI.call(() -> {
			// The zoom is set by hand, another view is shown and activated, and the zoom is read
			// back before that view is hidden again.
			ZoomManager zoom = page().findView(DETAIL).getAdapter(ZoomManager.class);
			zoom.setZoom(2.0);
			IViewPart other = page().showView("com.valvalor.scan.app.tab.info.view.about");
			double after = zoom.getZoom();
			page().hideView(other);
			return after;
		});
		assertEquals(2.0, chosen, 0.001);
	}

	@Test
	public void h_upAndDownSwapNeighboursAndKeepTheEnds() throws Exception {
		List<IFile> pages = pages();
		IFile first = pages.get(0);
		IFile second = pages.get(1);
		IFile last = pages.get(pages.size() - 1);
		// Moving the second page up must swap it with the first.
		select(second);
		run("PagesUp", null);
		UI.settle();
		assertEquals(1, position(second));
		assertEquals(2, position(first));

		// Up on the page already at position 1 and Down on the last page must leave both where
		// they are.
		select(second);
		run("PagesUp", null);
		select(last);
		run("PagesDown", null);
		UI.settle();
		assertEquals(1, position(second));
		assertEquals(pages.size(), position(last));

		select(second);
		// Down on the page that is now first swaps it back, so the original first page leads
		// again.
		run("PagesDown", null);
		UI.settle();
		assertEquals(pages.get(0), pages().get(0));
	}

	@Test
	public void i_deleteClosesTheGap() throws Exception {
		List<IFile> pages = pages();
		// Deleting the pages at positions 2 and 3 must renumber the rest from 1 with no gap, so
		// the old fourth page becomes the second.
		select(pages.get(1), pages.get(2));
		run("PagesDelete", null);
		UI.settle();
		List<IFile> left = pages();
		assertEquals(pages.size() - 2, left.size());
		for (int i = 0; i < left.size(); i++) {
			assertEquals(i + 1, position(left.get(i)));
		}
		assertEquals(pages.get(3), left.get(1));
	}

	/** The screen point at the middle of a page's thumbnail. */
	static Point thumbnail(IFile page) {
		return UI.call(() -> {
			Gallery gallery = gallery().getGallery();
			Rectangle area = gallery.getClientArea();
			// The client area is probed in 10-pixel steps and the first point over the page's item
			// is taken. That point is shifted by 30 and 40 and converted to display coordinates
			// for UI.drag, and no match fails the test.
			for (int y = 0; y < area.height; y += 10) {
				for (int x = 0; x < area.width; x += 10) {
					GalleryItem item = gallery.getItem(new Point(x, y));
					if (item != null && page.equals(item.getData())) {
						return gallery.toDisplay(x + 30, y + 40);
					}
				}
			}
			throw new AssertionError("no thumbnail for " + page);
		});
	}

	@Test
	public void j_dragAndDropMovesPagesAndImportsFilesAtThePosition() throws Exception {
		// The low view mode is used for the drags, and medium is restored in the finally block.
		run("PagesViewMode", "low");
		List<IFile> pages = pages();
		// a move inside the gallery: the first page goes to the third position
		UI.drag(thumbnail(pages.get(0)), thumbnail(pages.get(2)));
		UI.settle();
		// The pages in between shift up by one, so the old second page now has position 1.
		assertEquals(3, position(pages.get(0)));
		assertEquals(1, position(pages.get(1)));

		// a file dropped from another window: a drag source offering a file, as a file manager does
		Shell source = UI.call(() -> {
			// A small shell beside the workbench window holds a label whose drag source offers the
			// path of red.png through FileTransfer, as a copy or a move.
			Shell shell = new Shell(UI.window(), SWT.NONE);
			shell.setBounds(UI.window().getBounds().x + 600, UI.window().getBounds().y + 600, 150, 80);
			Label label = new Label(shell, SWT.BORDER);
			label.setText("red.png");
			label.setBounds(0, 0, 150, 80);
			DragSource drag = new DragSource(label, DND.DROP_MOVE | DND.DROP_COPY);
			drag.setTransfer(new Transfer[] { FileTransfer.getInstance() });
			drag.addDragListener(new DragSourceAdapter() {
				public void dragSetData(DragSourceEvent event) {
					event.data = new String[] { testFile("red.png").getAbsolutePath() };
				}
			});
			shell.open();
			return shell;
		});
		try {
			IFile second = pages().get(1);
			// The file is dropped on the page at index 1. One red page must be imported at that
			// index, and the page it landed on must move to position 3. Black is among the
			// candidates so an image that is not red maps elsewhere.
			UI.drag(UI.call(() -> source.toDisplay(75, 40)), thumbnail(second));
			UI.settle();
			List<IFile> after = pages();
			assertEquals(pages.size() + 1, after.size());
			assertEquals(0xff0000, closest(color(after.get(1)), new int[] { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0 }));
			assertEquals(3, position(second));
		} finally {
			UI.call(() -> {
				// The source shell is disposed even when a check fails.
				source.dispose();
				return null;
			});
			run("PagesViewMode", "medium");
		}
	}
}
