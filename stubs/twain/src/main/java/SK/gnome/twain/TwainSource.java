/*
 * Stand-in for the Morena TWAIN interface (a commercial driver API that Linux lacks): one
 * simulated TWAIN source, always online, with fixed capabilities (TWAIN codes). It produces pages
 * of the set frame, resolution and pixel type: one per scan from the flatbed, FEEDER_PAGES when
 * the feeder is enabled.
 */
package SK.gnome.twain;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Answers from fixed values and its own fields, not from a scanner. A TWAIN source reports its
 * capabilities from the device, but here getDeviceOnLine, getFeederLoaded and getPaperDetectable
 * always give true, the physical area is always 8.5 by 14 inches, and the supported lists never
 * change. setIndicators, setVisible, setDuplexEnabled and both mask methods ignore their argument.
 * setResolution takes any value without checking it against getSupportedXResolution. nextPage
 * draws its pages in memory, and a feeder scan always yields FEEDER_PAGES of them.
 */
public class TwainSource {
	public static final int FEEDER_PAGES = 3;
	/** TWSS_ A4, USLETTER, USLEGAL, A5, MAXSIZE. */
	private static final int[] SIZES = { 1, 3, 4, 5, 54 };
	private static final double[][] SIZE_INCHES = { { 8.27, 11.69 }, { 8.5, 11 }, { 8.5, 14 }, { 5.83, 8.27 },
			{ 8.5, 14 } };

	private final String name;
	private int pixelType = 2;
	private double resolution = 100;
	private double frameWidth = 8.27;
	private double frameHeight = 11.69;
	private int supportedSize = 1;
	private boolean feederEnabled;
	private int pagesLeft;

	TwainSource(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public boolean getDeviceOnLine() throws TwainException {
		return true;
	}

	public void setIndicators(boolean indicators) throws TwainException {
	}

	public void setVisible(boolean visible) throws TwainException {
	}

	public void maskUnsupportedCapabilityException(boolean mask) {
	}

	public void maskBadValueException(boolean mask) {
	}

	public boolean getUIControllable() throws TwainException {
		return true;
	}

	public void setSupportedSizes(int size) throws TwainException {
		for (int i = 0; i < SIZES.length; i++) {
			if (SIZES[i] == size) {
				supportedSize = size;
				setFrame(0, 0, SIZE_INCHES[i][0], SIZE_INCHES[i][1]);
				return;
			}
		}
		throw new TwainException("Bad value for ICAP_SUPPORTEDSIZES: " + size);
	}

	public void setFrame(double left, double top, double right, double bottom) throws TwainException {
		frameWidth = Math.min(right - left, getPhysicalWidth());
		frameHeight = Math.min(bottom - top, getPhysicalHeight());
	}

	public void setFeederEnabled(boolean enabled) throws TwainException {
		feederEnabled = enabled;
	}

	/** Only asked of sources that report duplex, which this one does not. */
	public void setDuplexEnabled(boolean enabled) throws TwainException {
	}

	public void setPixelType(int type) throws TwainException {
		if (type < 0 || type > 2) {
			throw new TwainException("Bad value for ICAP_PIXELTYPE: " + type);
		}
		pixelType = type;
	}

	public void setResolution(double dpi) throws TwainException {
		resolution = dpi;
	}

	public double getPhysicalWidth() throws TwainException {
		return 8.5;
	}

	public double getPhysicalHeight() throws TwainException {
		return 14;
	}

	/** TWUN_INCHES. */
	public int getUnits() throws TwainException {
		return 0;
	}

	public int[] getSupportedUnits() throws TwainException {
		return new int[] { 0 };
	}

	public int[] getSupportedSupportedSizes() throws TwainException {
		return SIZES.clone();
	}

	public int getDefaultSupportedSizes() throws TwainException {
		return supportedSize;
	}

	public int[] getSupportedPixelType() throws TwainException {
		return new int[] { 0, 1, 2 };
	}

	public int getDefaultPixelType() throws TwainException {
		return 2;
	}

	public double[] getSupportedXResolution() throws TwainException {
		return new double[] { 75, 100, 150, 200, 300 };
	}

	public double getDefaultXResolution() throws TwainException {
		return 100;
	}

	/** TWSX_NATIVE, TWSX_FILE, TWSX_MEMORY. */
	public int[] getSupportedTransferMech() throws TwainException {
		return new int[] { 0, 1, 2 };
	}

	public int getDefaultTransferMech() throws TwainException {
		return 0;
	}

	/** TWFF_BMP, TWFF_JFIF, TWFF_PNG. */
	public int[] getSupportedImageFileFormat() throws TwainException {
		return new int[] { 2, 4, 7 };
	}

	public boolean getAutoFeed() throws TwainException {
		return feederEnabled;
	}

	public boolean getFeederEnabled() throws TwainException {
		return feederEnabled;
	}

	public boolean getFeederLoaded() throws TwainException {
		return true;
	}

	public boolean getPaperDetectable() throws TwainException {
		return true;
	}

	/** TWDX_NONE: the simulated source scans one side only. */
	public int getDuplex() throws TwainException {
		return 0;
	}

	/** TWJC_NONE. */
	public int[] getSupportedJobControl() throws TwainException {
		return new int[] { 0 };
	}

	public double getActualXResolution() throws TwainException {
		return resolution;
	}

	public int getActualImageWidth() throws TwainException {
		return (int) Math.round(frameWidth * resolution);
	}

	public int getActualImageLength() throws TwainException {
		return (int) Math.round(frameHeight * resolution);
	}

	public int getActualPixelType() throws TwainException {
		return pixelType;
	}

	public boolean hasMoreImages() throws TwainException {
		return pagesLeft > 0;
	}

	/**
	 * The next page of the current scan, starting a new scan when none is under way: a white page
	 * with a dark band and the page number.
	 */
	public BufferedImage nextPage() {
		if (pagesLeft <= 0) {
			pagesLeft = feederEnabled ? FEEDER_PAGES : 1;
		}
		int number = (feederEnabled ? FEEDER_PAGES : 1) - pagesLeft + 1;
		pagesLeft--;
		int type = pixelType == 0 ? BufferedImage.TYPE_BYTE_BINARY
				: pixelType == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
		BufferedImage page = new BufferedImage((int) Math.round(frameWidth * resolution),
				(int) Math.round(frameHeight * resolution), type);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		g.setColor(pixelType == 2 ? Color.BLUE : Color.BLACK);
		g.fillRect(page.getWidth() / 10, page.getHeight() / 10, page.getWidth() * 8 / 10, page.getHeight() / 20);
		g.drawString("Page " + number, page.getWidth() / 10, page.getHeight() / 4);
		g.dispose();
		return page;
	}

	/**
	 * File transfer: writes the next page to the file in the TWFF_ format asked (2 BMP, 4 or 8
	 * JPEG, 7 PNG), with the resolution recorded in the PNG pHYs chunk or the JPEG JFIF header.
	 */
	public void acquireImage(boolean interactive, String path, int fileFormat) throws TwainException {
		String format = fileFormat == 2 ? "bmp" : fileFormat == 7 ? "png" : fileFormat == 4 || fileFormat == 8 ? "jpg" : null;
		if (format == null) {
			throw new TwainException("Bad value for ICAP_IMAGEFILEFORMAT: " + fileFormat);
		}
		BufferedImage page = nextPage();
		if (!"png".equals(format) && page.getType() != BufferedImage.TYPE_INT_RGB) {
			BufferedImage rgb = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(page, 0, 0, null);
			page = rgb;
		}
		try {
			ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(page), null);
			String name = metadata.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(name);
			if ("png".equals(format)) {
				IIOMetadataNode density = new IIOMetadataNode("pHYs");
				density.setAttribute("pixelsPerUnitXAxis", Long.toString(Math.round(resolution / 0.0254)));
				density.setAttribute("pixelsPerUnitYAxis", Long.toString(Math.round(resolution / 0.0254)));
				density.setAttribute("unitSpecifier", "meter");
				root.appendChild(density);
				metadata.setFromTree(name, root);
			} else if ("jpg".equals(format)) {
				IIOMetadataNode density = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
				density.setAttribute("resUnits", "1");
				density.setAttribute("Xdensity", Long.toString(Math.round(resolution)));
				density.setAttribute("Ydensity", Long.toString(Math.round(resolution)));
				metadata.setFromTree(name, root);
			}
			ImageOutputStream output = ImageIO.createImageOutputStream(new File(path));
			try {
				writer.setOutput(output);
				writer.write(null, new IIOImage(page, null, metadata), null);
			} finally {
				output.close();
				writer.dispose();
			}
		} catch (Exception e) {
			throw new TwainException(e.toString());
		}
	}
}
