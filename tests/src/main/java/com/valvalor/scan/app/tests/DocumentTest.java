/*
 * Drives page commands in the running application and checks the page images they produce:
 * rotation, gray and colour adjustment, deskew, crop, resize, undo, saving and printing. Pages are
 * added by writing test images into the page folder. Commands run on the current selection, and
 * results are read back with ImageIO or converted through ImageMagickUtils. Test methods run in
 * name order and share state: a leaves one red page that b adjusts, b adds a green page, c adds a
 * blue one and deletes it again, and d prints what remains. A command that opens a dialog is
 * posted to the UI thread so the test thread can fill the dialog once it appears.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvalor.generic.tools.image.action.ImageMagickUtils;
import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;
import com.valvalor.scan.app.tab.scan.dialog.AdjustCropDialog;
import com.valvalor.scan.app.tab.scan.dialog.AdjustResizeDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Rotate, adjust, undo, save and print on pages of known colours and sizes (J14 to J19).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DocumentTest {
	/**
	 * Folder under the working directory that receives the documents saved by the tests.
	 */
	static final File OUT = new File(System.getProperty("user.dir"), "target");

	/** Makes a test file a page, as the import does with the files it converts. */
	static IFile addPage(String name) throws Exception {
		// The suffix is taken from the last dot, so red.png gives ".png" and the copied page keeps
		// its extension.
		return addPage(name.substring(name.lastIndexOf('.')), Files.readAllBytes(ScanTest.testFile(name).toPath()));
	}

	/**
	 * Writes the bytes to a new temp file inside the page folder, adds it as a page and returns
	 * the last entry of the page list, taking the newest page to be appended at the end.
	 */
	static IFile addPage(String suffix, byte[] content) throws Exception {
		File page = File.createTempFile("page", suffix, ScanProjectFactory.getPageFolder().getLocation().toFile());
		Files.write(page.toPath(), content);
		ScanProjectAction.addPage(page);
		// Waits for pending UI work so the page list read next includes the new page.
		UI.settle();
		List<IFile> pages = ScanTest.pages();
		return pages.get(pages.size() - 1);
	}

	static BufferedImage image(IFile page) throws Exception {
		// Reads the full page image; the IFile's own location holds the thumbnail, which test a
		// reads separately.
		return ImageIO.read(ScanProjectAction.getPageFile(page));
	}

	/**
	 * Selects the pages, runs the command and settles the UI; used for commands that need no
	 * dialog answered.
	 */
	static void on(String command, IFile... pages) throws Exception {
		ScanTest.select(pages);
		ScanTest.run(command, null);
		UI.settle();
	}

	/** Runs an adjust command whose dialog the answer fills in and confirms. */
	static void withDialog(String command, Class<?> dialog, Consumer<Shell> answer, IFile... pages) throws Exception {
		startWithDialog(command, dialog, answer, pages);
		UI.settle();
	}

	/**
	 * Posts the command to the UI thread rather than running it here, so the test thread stays
	 * free to wait for the dialog shell, fill it and press OK on the UI thread. It does not wait
	 * for the command's job, so callers can act while that job runs.
	 */
	static Object startWithDialog(String command, Class<?> dialog, Consumer<Shell> answer, IFile... pages) throws Exception {
		ScanTest.select(pages);
		Display.getDefault().asyncExec(() -> ScanTest.run(command, null));
		Shell shell = UI.dialog(dialog);
		return UI.call(() -> {
			answer.accept(shell);
			UI.click(UI.button(shell, IDialogConstants.OK_LABEL));
			return null;
		});
	}

	/**
	 * Like startWithDialog for commands without a dialog: it only posts the command, and returns
	 * null so it fits UI.Callable in cancelThenUndo.
	 */
	static Object start(String command, IFile... pages) {
		ScanTest.select(pages);
		Display.getDefault().asyncExec(() -> ScanTest.run(command, null));
		return null;
	}

	/**
	 * Starts a page command and cancels its job, as the progress dialog's Cancel does, once the
	 * page has changed: undo still restores the page.
	 */
	static void cancelThenUndo(UI.Callable<Object> command, IFile page) throws Exception {
		File file = ScanProjectAction.getPageFile(page);
		byte[] before = Files.readAllBytes(file.toPath());
		// The modification time is what tells the loop below that the command has rewritten this
		// page.
		long modified = file.lastModified();
		command.call();
		// Waits up to 1000 × 10 ms, about 10 s, for the page file to change, so the cancel comes
		// after this page was written but while other pages are still pending.
		for (int i = 0; i < 1000 && file.lastModified() == modified; i++) {
			Thread.sleep(10);
		}
		for (Job job : Job.getJobManager().find(null)) {
			// Only running user jobs are cancelled; waiting jobs and system jobs are left alone.
			if (job.isUser() && job.getState() == Job.RUNNING) {
				job.cancel();
			}
		}
		UI.settle();
		// The page must really have changed, otherwise the undo check below would pass without
		// anything being restored.
		assertFalse(Arrays.equals(before, Files.readAllBytes(file.toPath())));
		on("AdjustUndo", page);
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
	}

	/**
	 * setSelection sends no SWT event, so the radio states are set by hand and then the chosen
	 * button is clicked so the dialog reacts to the mode change.
	 */
	static void mode(Shell shell, String selected, String... others) {
		Button button = UI.button(shell, selected);
		button.setSelection(true);
		for (String other : others) {
			UI.button(shell, other).setSelection(false);
		}
		UI.click(button);
	}

	static void cropTo30x40(Shell shell) {
		mode(shell, Messages.AdjustCropDialog_SIZE_MODE, Messages.AdjustCropDialog_AUTO_MODE,
				Messages.AdjustCropDialog_POURCENTAGE_MODE);
		// Picks the first entry of the first combo in the dialog.
		UI.find(shell, Combo.class, c -> true).select(0);
		List<Spinner> spinners = InfoTest.all(shell, Spinner.class);
		// The first two spinners get 30 and 40 in size mode; test b reads these back as the page's
		// new width and height.
		spinners.get(0).setSelection(30);
		spinners.get(1).setSelection(40);
	}

	static void resizeTo200(Shell shell) {
		mode(shell, Messages.AdjustResizeDialog_POURCENTAGE_MODE, Messages.AdjustResizeDialog_SIZE_MODE);
		// The third spinner gets 200 in percentage mode; test b sees a page 30 wide become 60
		// wide.
		InfoTest.all(shell, Spinner.class).get(2).setSelection(200);
	}

	/** The pages of a saved or printed document, as the import reads them. */
	static int pagesOf(File document, String name) throws Exception {
		// Converts into a new temp folder on every call, so the count holds only this document's
		// pages; name only labels the folder and the output file.
		File folder = Files.createTempDirectory(name).toFile();
		return ImageMagickUtils.imageMagickConvertDocumentToImage(document, new File(folder, name + ".png"), "png").size();
	}

	@Test
	public void a_rotateLeftThenRightRestoresAndUndoRestoresTheLastChange() throws Exception {
		// Deletes every existing page, so the red page added next is the only one and later tests
		// find it at index 0.
		ScanTest.select(ScanTest.pages().toArray(new IFile[0]));
		ScanTest.run("PagesDelete", null);
		UI.settle();
		IFile red = addPage("red.png");

		on("PagesRotationLeft", red);
		// red.png is 60 wide and 80 high: rotating left swaps the sides so the width reads 80, and
		// rotating right gives 60 again with the pixel at (30, 40) still pure red.
		assertEquals(80, image(red).getWidth());
		on("PagesRotationRight", red);
		assertEquals(60, image(red).getWidth());
		assertEquals(0xff0000, image(red).getRGB(30, 40) & 0xffffff);

		on("AdjustGray", red);
		BufferedImage gray = image(red);
		// A gray pixel has equal channels, so the blue byte must match the red byte.
		int level = gray.getRGB(30, 40) & 0xff;
		assertEquals(level, (gray.getRGB(30, 40) >> 16) & 0xff);
		// the thumbnail follows the page
		BufferedImage thumbnail = ImageIO.read(red.getLocation().toFile());
		int center = thumbnail.getRGB(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
		assertEquals(center & 0xff, (center >> 16) & 0xff);

		// Undo reverts only the last change, the gray adjustment, so the page is red again.
		on("AdjustUndo", red);
		assertEquals(0xff0000, image(red).getRGB(30, 40) & 0xffffff);

		// cancelled while large pages wait their turn
		ByteArrayOutputStream large = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB), "png", large);
		// Red comes first in the array, so its change can be seen while the two 2000 × 2000 blank
		// pages still keep the job busy.
		IFile[] pages = { red, addPage(".png", large.toByteArray()), addPage(".png", large.toByteArray()) };
		for (String command : new String[] { "AdjustGray", "AdjustColor", "AdjustDeskew", "PagesRotationLeft" }) {
			cancelThenUndo(() -> start(command, pages), red);
		}
		cancelThenUndo(() -> startWithDialog("AdjustCrop", AdjustCropDialog.class, DocumentTest::cropTo30x40, pages), red);
		cancelThenUndo(() -> startWithDialog("AdjustSize", AdjustResizeDialog.class, DocumentTest::resizeTo200, pages), red);
		// Removes the two large pages so test b starts with the red page alone.
		on("PagesDelete", pages[1], pages[2]);
	}

	@Test
	public void b_adjustsChangeThePageAsImageMagickSays() throws Exception {
		// The red page left by test a, now the only page.
		IFile red = ScanTest.pages().get(0);
		on("AdjustColor", red);
		on("AdjustDeskew", red);
		// Deskew can change the canvas, so only a lower bound of the original width of 60 is
		// checked.
		assertTrue(image(red).getWidth() >= 60);

		withDialog("AdjustCrop", AdjustCropDialog.class, DocumentTest::cropTo30x40, red);
		assertEquals(30, image(red).getWidth());
		assertEquals(40, image(red).getHeight());

		withDialog("AdjustSize", AdjustResizeDialog.class, DocumentTest::resizeTo200, red);
		assertEquals(60, image(red).getWidth());

		IFile green = addPage("green-100dpi.png");
		// Resolution mode with the fourth spinner at 50 must give the green page a size of 50 ×
		// 75.
		withDialog("AdjustSize", AdjustResizeDialog.class, shell -> {
			mode(shell, Messages.AdjustResizeDialog_RESOLUTION_MODE, Messages.AdjustResizeDialog_SIZE_MODE,
					Messages.AdjustResizeDialog_POURCENTAGE_MODE);
			InfoTest.all(shell, Spinner.class).get(3).setSelection(50);
		}, green);
		assertEquals(50, image(green).getWidth());
		assertEquals(75, image(green).getHeight());
	}

	@Test
	public void c_saveAllAndSelection() throws Exception {
		IFile blue = addPage("blue.jpg");
		// Red, green and blue pages, in that order, are the whole project at this point.
		List<IFile> pages = ScanTest.pages();
		ScanTest.run("SaveFormat", "pdf");
		File all = new File(OUT, "all.pdf");
		// UI.chooseFile runs MainSave and answers its file dialog with this path; the PDF must
		// have one page per project page.
		UI.chooseFile(() -> ScanTest.run("MainSave", null), all.getAbsolutePath(), true);
		UI.settle();
		File read = new File(Files.createTempDirectory("all").toFile(), "read.png");
		List<File> pdfPages = ImageMagickUtils.imageMagickConvertDocumentToImage(all, read, "png");
		assertEquals(pages.size(), pdfPages.size());
		// unregistered: the first page carries the (white) watermark, the others keep their colour
		BufferedImage first = ImageIO.read(pdfPages.get(0));
		assertEquals(0xffffff, first.getRGB(first.getWidth() / 2, first.getHeight() / 2) & 0xffffff);
		BufferedImage last = ImageIO.read(pdfPages.get(pdfPages.size() - 1));
		// The sample is snapped to the nearest of four reference colours, so small colour shifts
		// from the lossy JPEG source do not fail the check.
		assertEquals(0x0000ff, ScanTest.closest(last.getRGB(last.getWidth() / 2, last.getHeight() / 2) & 0xffffff,
				new int[] { 0xff0000, 0x00ff00, 0x0000ff, 0xffffff }));

		ScanTest.run("SaveFormat", "tiff");
		// Selects green, at index 1, and blue; the TIFF must hold exactly those two pages.
		ScanTest.select(pages.get(1), blue);
		File selection = new File(OUT, "selection.tiff");
		UI.chooseFile(() -> ScanTest.run("MainSaveSelection", null), selection.getAbsolutePath(), true);
		UI.settle();
		assertEquals(2, pagesOf(selection, "selection"));

		// an image format holds one page
		ScanTest.run("SaveFormat", "png");
		// Posted asynchronously because the warning would block this thread; the test thread then
		// confirms it with OK.
		Display.getDefault().asyncExec(() -> ScanTest.run("MainSave", null));
		Shell warning = UI.dialog(MessageDialog.class);
		UI.call(() -> {
			UI.click(UI.button(warning, IDialogConstants.OK_LABEL));
			return null;
		});

		// With app.save.delete set to yes, saving the selection also removes the saved page from
		// the project, leaving one page fewer.
		AppPreference.getPreferenceStore().setValue("app.save.delete", "yes");
		try {
			ScanTest.select(blue);
			File png = new File(OUT, "blue.png");
			UI.chooseFile(() -> ScanTest.run("MainSaveSelection", null), png.getAbsolutePath(), true);
			UI.settle();
			assertTrue(png.exists());
			assertFalse(blue.exists());
			assertEquals(pages.size() - 1, ScanTest.pages().size());
		} finally {
			// Restores the preference and the PDF format even after a failure, so later tests see
			// the defaults.
			AppPreference.getPreferenceStore().setToDefault("app.save.delete");
			ScanTest.run("SaveFormat", "pdf");
		}
	}

	/**
	 * Prints through GTK's print dialog to its "Print to File" printer, which writes output.pdf in
	 * the working folder; with selection, the dialog's Selection range is clicked first.
	 */
	static File print(boolean selection) throws Exception {
		// Deleted first so the wait below cannot be satisfied by the file of an earlier print.
		File output = new File(System.getProperty("user.dir"), "output.pdf");
		output.delete();
		// the dialog opens centred on the window
		Point center = UI.call(() -> {
			// Widget bounds are read inside UI.call, as SWT allows widget access only on the UI
			// thread.
			Rectangle bounds = UI.window().getBounds();
			return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		});
		// Runs on its own thread because MainPrint does not return until the print dialog is
		// answered.
		Thread print = new Thread(() -> ScanTest.run("MainPrint", null));
		print.start();
		// Up to 10 rounds of about 2 s: each sends Down and then Return at the centre and joins
		// the print thread for 2 s, ending early once printing returns.
		for (int attempt = 0; attempt < 10 && print.isAlive(); attempt++) {
			Thread.sleep(2000);
			UI.x(null, "xdotool", "mousemove", "" + center.x, "" + center.y, "key", "Down");
			if (selection) {
				UI.x(null, "xdotool", "mousemove", "" + (center.x - 271), "" + (center.y + 124), "click", "1");
			}
			UI.x(null, "xdotool", "mousemove", "" + center.x, "" + center.y, "key", "Return");
			print.join(2000);
		}
		UI.settle();
		// Waits up to 50 × 200 ms, 10 s, for the PDF to appear, then one more second before it is
		// returned.
		for (int i = 0; i < 50 && !output.exists(); i++) {
			Thread.sleep(200);
		}
		Thread.sleep(1000);
		return output;
	}

	@Test
	public void d_printAllAndSelection() throws Exception {
		List<IFile> pages = ScanTest.pages();
		// Printing everything gives one PDF page per project page; printing with only the first
		// page selected gives one page.
		assertEquals(pages.size(), pagesOf(print(false), "printed"));
		ScanTest.select(pages.get(0));
		assertEquals(1, pagesOf(print(true), "selection"));
	}
}
