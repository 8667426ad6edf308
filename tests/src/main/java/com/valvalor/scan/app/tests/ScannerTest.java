/*
 * Exercises scanner discovery and scanning through the search dialog, ScannerAction's scanner list
 * and scan call, and the capability dialog. The methods run in name order and build on each other.
 * A cancelled search leaves no scanners, and a finished search stores the SANE devices and sets
 * scanner.search to no. With twain.enable set, a second search also lists the TWAIN device, which
 * then scans one page to a file, and ScanTest works with the scanners found here.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvalor.generic.tools.scanner.Messages;
import com.valvalor.generic.tools.scanner.action.IScannerCallback;
import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.dialog.ScannerCapabilityDialog;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettingsAutomatic;
import com.valvalor.generic.tools.scanner.preference.ScannerPreference;
import com.valvalor.generic.tools.scanner.wizard.SearchScannerDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The scanner search (SANE test backend, SANE_CONFIG_DIR=tests/sane, and the TWAIN stand-in), the
 * TWAIN file transfer and the capability dialog.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScannerTest {

	private static final String TWAIN = "TWAIN stand-in scanner";

	/**
	 * Names of the scanners that ScannerAction currently holds, in its order.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Scanner scanner : ScannerAction.getScanners()) {
			names.add(scanner.getName());
		}
		return names;
	}

	private static SearchScannerDialog openSearch() {
		// The dialog opens without blocking so the test can go on pressing its buttons.
		return UI.call(() -> {
			SearchScannerDialog dialog = new SearchScannerDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}

	private static void press(SearchScannerDialog dialog, String label) {
		UI.call(() -> {
			UI.click(UI.button(dialog.getShell(), label));
			return null;
		});
	}

	@Test
	public void a_cancelWhileSearchPendingEmptiesTheList() {
		// With scanner.search set to yes, cancelling must leave the scanner list empty.
		ScannerPreference.getPreferenceStore().setValue("scanner.search", "yes");
		SearchScannerDialog dialog = openSearch();
		press(dialog, IDialogConstants.CANCEL_LABEL);
		assertEquals(0, names().size());
	}

	@Test
	public void b_searchFindsSaneDevicesAndFinishSavesThem() throws Exception {
		search();
		assertTrue(names().contains("test:0"));
		assertTrue(names().contains("test:1"));
		assertFalse(names().contains(TWAIN));
		assertEquals("no", ScannerPreference.getPreferenceStore().getString("scanner.search"));
	}

	private static void search() throws Exception {
		SearchScannerDialog dialog = openSearch();
		press(dialog, IDialogConstants.NEXT_LABEL);
		// Finish is polled up to 100 times, 200 ms apart, giving the search about 20 seconds;
		// after that Finish is pressed anyway.
		for (int i = 0; i < 100; i++) {
			boolean canFinish = UI.call(() -> {
				Button finish = UI.button(dialog.getShell(), IDialogConstants.FINISH_LABEL);
				return finish != null && finish.isEnabled();
			});
			if (canFinish) {
				break;
			}
			Thread.sleep(200);
		}
		press(dialog, IDialogConstants.FINISH_LABEL);
		// A null shell shows that the dialog closed after Finish.
		assertTrue(UI.call(() -> dialog.getShell() == null));
	}

	/**
	 * Collects every page the scan reports and keeps the last fatal message, which stays null
	 * unless one is reported.
	 */
	private static class Callback implements IScannerCallback {
		final List<File> pages = new ArrayList<File>();
		String message;

		public void fatalMessage(String message) {
			this.message = message;
		}

		/**
		 * Each page is recorded, and true is returned for every one.
		 */
		public boolean addPage(File file) {
			pages.add(file);
			return true;
		}
	}

	/**
	 * A6 in gray at 100 dpi, with the given transfer mode and paper source, hidden indicators and
	 * PNG output.
	 */
	private static ScannerSettingsAutomatic twainSetting(String transfer, ScannerPaperSource source) {
		ScannerSettingsAutomatic setting = new ScannerSettingsAutomatic();
		setting.setPaperSize(ScannerPaperSize.A6);
		setting.setPaperSource(source);
		setting.setPixelType(ScannerPixelType.GRAY);
		setting.setResolution(ScannerResolution.DPI_100);
		setting.setTransferMode(transfer);
		setting.setIndicatorsMode("hide");
		setting.setOutputFormat("png");
		return setting;
	}

	/**
	 * A6 is not among the stand-in's sizes, so the frame is set in inches and the page is checked
	 * against the size after the scan: 105 x 148 mm at 100 dpi.
	 */
	private static void assertA6(File file) throws Exception {
		// The sizes follow from A6 at 100 dpi: 105 / 25.4 * 100 = 413.4 gives 413, and 148 / 25.4
		// * 100 = 582.7 gives 583.
		BufferedImage page = ImageIO.read(file);
		assertEquals(413, page.getWidth());
		assertEquals(583, page.getHeight());
	}

	@Test
	public void c_twainSearchAndFileTransferGivesTheOutputFormat() throws Exception {
		ScannerPreference.getPreferenceStore().setValue("twain.enable", "yes");
		search();
		assertTrue(names().contains(TWAIN));
		assertTrue(names().contains("test:0"));

		Callback callback = new Callback();
		// The scan writes into a fresh temporary directory; the file transfer must give one PNG
		// page of A6 size and no fatal message.
		ScannerAction.scan(TWAIN, twainSetting("file", ScannerPaperSource.FLAT),
				Files.createTempDirectory("scan").toFile(), true, callback);
		assertEquals(null, callback.message);
		assertEquals(1, callback.pages.size());
		assertTrue(callback.pages.get(0).getName().endsWith(".png"));
		assertA6(callback.pages.get(0));
	}

	@Test
	public void d_capabilityDialogShowsWhatTheScannerReports() {
		String text = UI.call(() -> {
			ScannerCapabilityDialog dialog = new ScannerCapabilityDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				// The first Combo and the first Text in the dialog are used. select alone sends no
				// Selection event in SWT, so the event is sent by hand for the dialog to show
				// test:0's capabilities.
				Combo combo = UI.find(dialog.getShell(), Combo.class, c -> true);
				combo.select(combo.indexOf("test:0"));
				combo.notifyListeners(SWT.Selection, new Event());
				return UI.find(dialog.getShell(), Text.class, t -> true).getText();
			} finally {
				dialog.close();
			}
		});
		// The text must list test:0's pixel types, its default pixel type and its paper sources
		// with exactly these labels.
		assertTrue(text, text.contains(Messages.ScannerCapabilityDialog_SUPPORTED_PIXEL_TYPES + ": [Gray, Color]"));
		assertTrue(text, text.contains(Messages.ScannerCapabilityDialog_DEFAULT_PIXEL_TYPE + ": Gray"));
		assertTrue(text, text.contains(Messages.ScannerCapabilityDialog_SUPPORTED_SOURCES + ": [Flatbed, Automatic Document Feeder]"));
	}
}
