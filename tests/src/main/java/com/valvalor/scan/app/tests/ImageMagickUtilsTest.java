/*
 * Calls ImageMagickUtils directly on small images drawn with Java2D, outside the application
 * window, and checks each result by reading it back with ImageIO. Each test gets a new temp folder
 * from createDir, so files of one test do not meet another.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvalor.generic.tools.image.action.ImageMagickUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * ImageMagickUtils on real images; needs ImageMagick and Ghostscript with PDF allowed.
 */
public class ImageMagickUtilsTest {

	private File dir;

	@Before
	public void createDir() throws Exception {
		dir = Files.createTempDirectory("imagemagick").toFile();
	}

	/**
	 * Writes a PNG of the given size filled with one colour and returns its file.
	 */
	static File image(File dir, String name, int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		File file = new File(dir, name);
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void grayscaleAndBlackWhite() throws Exception {
		File src = image(dir, "src.png", 20, 20, new Color(200, 30, 30));
		File gray = new File(dir, "gray.png");
		assertTrue(ImageMagickUtils.imageMagickGrayscale(src, gray, false));
		// The gray result must have a single colour component, and for the mid-red source its
		// level lies strictly between black and white.
		assertEquals(1, ImageIO.read(gray).getColorModel().getNumColorComponents());
		int rgb = ImageIO.read(gray).getRGB(5, 5);
		int level = rgb & 0xff;
		assertTrue(level > 0 && level < 255);

		File bw = new File(dir, "bw.png");
		// With the black-and-white flag set, the result has 1-bit pixels.
		assertTrue(ImageMagickUtils.imageMagickGrayscale(src, bw, true));
		assertEquals(1, ImageIO.read(bw).getColorModel().getPixelSize());
	}

	@Test
	public void failureLeavesNoResult() throws Exception {
		File dst = new File(dir, "dst.png");
		// Rotating a file that does not exist returns false and leaves no destination file.
		assertTrue(!ImageMagickUtils.imageMagickRotation(new File(dir, "missing.png"), dst, "90"));
		assertTrue(!dst.exists());
	}

	/**
	 * Converts the PDF to PNG pages based on the name read.png, checks their count, and returns
	 * the centre colour of the first page without its alpha byte.
	 */
	private int centerOfFirstPage(File pdf, int pages) throws Exception {
		List<File> pageFiles = ImageMagickUtils.imageMagickConvertDocumentToImage(pdf,
				new File(dir, "read.png"), "png");
		assertEquals(pages, pageFiles.size());
		BufferedImage first = ImageIO.read(pageFiles.get(0));
		return first.getRGB(first.getWidth() / 2, first.getHeight() / 2) & 0xffffff;
	}

	@Test
	public void pdfWithAndWithoutWatermark() throws Exception {
		List<File> pages = new ArrayList<File>();
		pages.add(image(dir, "p1.png", 400, 300, Color.BLACK));
		pages.add(image(dir, "p2.png", 400, 300, Color.BLACK));

		File plain = new File(dir, "plain.pdf");
		assertTrue(ImageMagickUtils.createDocumentPdf(false, "default", "default", new ArrayList<File>(pages), plain));
		assertEquals(0x000000, centerOfFirstPage(plain, 2));

		// The first conversion wrote its pages under the same read.png base in the same folder, so
		// they are removed before converting again.
		new File(dir, "read-0.png").delete();
		new File(dir, "read-1.png").delete();
		File marked = new File(dir, "marked.pdf");
		// With the first argument true, the centre of the first page is white from the watermark
		// instead of the plain black.
		assertTrue(ImageMagickUtils.createDocumentPdf(true, "Zip", "default", new ArrayList<File>(pages), marked));
		assertEquals(0xffffff, centerOfFirstPage(marked, 2));
	}
}
