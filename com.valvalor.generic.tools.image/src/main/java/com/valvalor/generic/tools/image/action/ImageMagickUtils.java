/*
 * Runs the ImageMagick convert and composite tools, and Ghostscript for PDFs, as child processes
 * to rotate, crop, convert, thumbnail and merge images. Most public operations get the tool folder
 * from getImageMagickPath, build an argument array ending in the output path, run it through
 * execute, and judge success only by whether verifResultFile finds a non-empty output file. Tool
 * folder and environment depend on Platform.getOS: bundled copies on win32 and macosx, the bare
 * command name elsewhere. No state is kept between calls, and failures are logged as warnings and
 * turned into false or an empty list.
 */
package com.valvalor.generic.tools.image.action;

import com.valvalor.generic.tools.image.Activator;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class ImageMagickUtils {

	/**
	 * The external composite process cannot read a bundle URL, so the watermark entry is resolved
	 * through FileLocator.toFileURL to a path on disk.
	 */
	private static String getWatermarkFile() throws IOException {
		String path = FileLocator.toFileURL(Activator.getDefault().getBundle()
				.getEntry("/image/watermark.png")).getPath();
		return new File(path).getAbsolutePath();
	}

	/**
	 * Returns the prefix that command names are appended to, as in prefix + "convert": the win32
	 * bundle root, or the macosx bundle's bin folder. Any other OS yields "", so the command is
	 * looked up on the system PATH. Any exception while resolving logs a warning and returns null,
	 * which every caller treats as tools being unavailable.
	 */
	private static String getImageMagickPath() {
		String os = Platform.getOS();
		if ("win32".equals(os)) {
			try {
				URL relativeURL = Platform.getBundle(
						"com.valvalor.lib.tools.imagemagick.win32").getEntry(
						"/");
				return FileLocator.toFileURL(relativeURL).getPath();
			} catch (Exception e) {
				Activator.log(IStatus.WARNING,
						"ImageMagickUtils.getImageMagickPath", e);
				return null;
			}
		} else if ("macosx".equals(os)) {
			try {
				URL relativeURL = Platform.getBundle(
						"com.valvalor.lib.tools.imagemagick.macosx").getEntry(
						"/bin/");
				return FileLocator.toFileURL(relativeURL).getPath();
			} catch (Exception e) {
				Activator.log(IStatus.WARNING,
						"ImageMagickUtils.getImageMagickPath", e);
				return null;
			}
		} else {
			return "";
		}
	}

	/**
	 * null, returned on win32 and other systems, lets the child inherit this process's
	 * environment. On macosx a copy of the current environment is pointed at the bundled
	 * ImageMagick and Ghostscript programs and libraries; if the bundle cannot be resolved, an
	 * empty array is returned instead.
	 */
	private static String[] getEnv() {
		String os = Platform.getOS();
		if ("win32".equals(os)) {
			return null;
		} else if ("macosx".equals(os)) {
			String imagemagickPath;
			try {
				URL relativeURL = Platform.getBundle(
						"com.valvalor.lib.tools.imagemagick.macosx").getEntry(
						"/");
				imagemagickPath = FileLocator.toFileURL(relativeURL).getPath();
			} catch (Exception e) {
				Activator.log(IStatus.WARNING,
						"ImageMagickUtils.getImageMagickPath", e);
				return new String[] {};
			}
			// exec runs no shell, so the inherited values are joined here and the rest of this
			// process's environment is handed on.
			Map<String, String> env = new HashMap<String, String>(System.getenv());
			// Bundled folders come first so they are found before any installed copies: with a
			// bundle root of /b/, PATH becomes /b/bin:/b/gs9.04/bin: followed by the inherited
			// PATH.
			env.put("PATH", imagemagickPath + "bin:" + imagemagickPath
					+ "gs9.04/bin:" + env.get("PATH"));
			env.put("MAGICK_HOME", imagemagickPath);
			// defaultString turns an unset DYLD_LIBRARY_PATH into "", so the value ends in a bare
			// separator rather than the text null.
			env.put("DYLD_LIBRARY_PATH", imagemagickPath + "lib/:"
					+ imagemagickPath
					+ "gs9.04/share/ghostscript/9.04/lib/:"
					+ StringUtils.defaultString(env.get("DYLD_LIBRARY_PATH")));
			List<String> envList = new ArrayList<String>();
			for (Map.Entry<String, String> entry : env.entrySet()) {
				envList.add(entry.getKey() + "=" + entry.getValue());
			}
			return envList.toArray(new String[envList.size()]);
		} else {
			return null;
		}
	}

	// null keeps the working directory of the current process
	private static File getPath() {
		return null;
	}

	/**
	 * Working directory for conversions that may need Ghostscript: the bundled gs9.04\bin folder
	 * on win32, null elsewhere so the current directory is kept.
	 */
	private static File getGSPath() {
		String os = Platform.getOS();
		if ("win32".equals(os)) {
			return new File(getImageMagickPath(), "gs9.04\\bin");
		} else {
			return null;
		}
	}

	/**
	 * Blocks until the command exits. Both output pipes are drained on their own threads, since a
	 * child that fills an undrained pipe buffer stalls and waitFor would never return. The exit
	 * code is not read; callers decide success from the output file.
	 */
	private static void execute(final String[] commands, final File file)
			throws Exception {
		Process process = Runtime.getRuntime().exec(commands, getEnv(), file);
		StreamGrabber errGrabber = new StreamGrabber(process.getErrorStream());
		StreamGrabber outGrabber = new StreamGrabber(process.getInputStream());
		errGrabber.start();
		outGrabber.start();
		process.waitFor();
	}

	/**
	 * Accepts the output only if it exists and is non-empty; an empty file is deleted so nothing
	 * is left behind from a failed run.
	 */
	private static boolean verifResultFile(File dstFile) {
		if (!dstFile.exists()) {
			return false;
		}
		if (dstFile.length() <= 0) {
			dstFile.delete();
			return false;
		}
		return true;
	}

	/**
	 * rotateValue is passed unchanged to -rotate, e.g. "90". Like the operations below, this
	 * returns false when the tool folder is unknown, the run throws, or no non-empty output
	 * appears.
	 */
	public static boolean imageMagickRotation(File srcImageFile,
			File dstImageFile, String rotateValue) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			String[] commands = {
					imageMagickPath + "convert",
					srcImageFile.getAbsolutePath(),
					"-rotate", rotateValue, "-quiet",
					dstImageFile.getAbsolutePath() };
			execute(commands, getPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickRotation", e);
			return false;
		}
	}

	public static boolean imageMagickGrayscale(File srcImageFile,
			File dstImageFile, boolean blackwhite) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			String[] commands;
			// -monochrome reduces the image to two colours, while -colorspace Gray keeps the grey
			// levels.
			if (blackwhite) {
				commands = new String[] { imageMagickPath + "convert",
						srcImageFile.getAbsolutePath(), "-monochrome", "-quiet",
						dstImageFile.getAbsolutePath() };

			} else {
				commands = new String[] { imageMagickPath + "convert",
						srcImageFile.getAbsolutePath(), "-colorspace", "Gray",
						"-quiet", dstImageFile.getAbsolutePath() };
			}
			execute(commands, getPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickGrayscale", e);
			return false;
		}
	}

	public static boolean imageMagickDeskew(File srcImageFile, File dstImageFile) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			// 40% is the threshold -deskew uses when detecting the skew to straighten.
			String[] commands = { imageMagickPath + "convert",
					srcImageFile.getAbsolutePath(), "-deskew", "40%", "-quiet",
					dstImageFile.getAbsolutePath() };
			execute(commands, getPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickDeskew", e);
			return false;
		}
	}

	public static boolean imageMagickResize(File srcImageFile,
			File dstImageFile, String resizeValue) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			// resizeValue is passed as an ImageMagick geometry, e.g. "50%" or "800x600".
			String[] commands = { imageMagickPath + "convert",
					srcImageFile.getAbsolutePath(), "-resize", resizeValue,
					"-quiet", dstImageFile.getAbsolutePath() };
			execute(commands, getPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator
					.log(IStatus.WARNING, "ImageMagickUtils.imageMagickResize", e);
			return false;
		}
	}

	public static boolean imageMagickResample(File srcImageFile,
			File dstImageFile, String dpiValue) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			// -units comes before the input so that dpiValue, e.g. "300", is read as pixels per
			// inch.
			String[] commands = { imageMagickPath + "convert",
					"-units", "PixelsPerInch",
					srcImageFile.getAbsolutePath(), "-resample", dpiValue,
					"-quiet", dstImageFile.getAbsolutePath() };
			execute(commands, getPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickResample", e);
			return false;
		}
	}

	public static boolean imageMagickAutoCrop(File srcImageFile,
			File dstImageFile) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			// -fuzz 10% lets -trim also remove border pixels close to the corner colour, and
			// +repage drops the leftover canvas offset so the trimmed image starts at 0,0.
			String[] commands = { imageMagickPath + "convert",
					srcImageFile.getAbsolutePath(), "-fuzz", "10%", "-trim",
					"+repage", "-quiet", dstImageFile.getAbsolutePath() };
			execute(commands, getPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickAutoCrop", e);
			return false;
		}
	}

	public static boolean imageMagickCrop(File srcImageFile, File dstImageFile,
			String cropValue) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			// Keeps a cropValue-sized region anchored at the top-left corner: "800x600" becomes
			// "800x600+0+0".
			String[] commands = { imageMagickPath + "convert",
					srcImageFile.getAbsolutePath(), "-crop",
					cropValue + "+0+0", "+repage", "-quiet",
					dstImageFile.getAbsolutePath() };
			execute(commands, getPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "ImageMagickUtils.imageMagickCrop", e);
			return false;
		}
	}

	public static boolean imageMagickAutoLevel(File srcImageFile,
			File dstImageFile) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			String[] commands = { imageMagickPath + "convert",
					srcImageFile.getAbsolutePath(), "-normalize", "-quiet",
					dstImageFile.getAbsolutePath() };
			execute(commands, getPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickAutoLevel", e);
			return false;
		}
	}

	/**
	 * Watermarks a single-image document in place: composite reads and writes only its first
	 * image. Failures are only logged.
	 */
	private static void imageMagickAnnotate(File documentFile) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return;
		}
		try {
			String[] commands = { imageMagickPath + "composite", "-gravity",
					"center", getWatermarkFile(),
					documentFile.getAbsolutePath(),
					documentFile.getAbsolutePath() };
			execute(commands, getPath());
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickAnnotate", e);
		}
	}

	/**
	 * Writes a watermarked copy of srcFile to dstFile and leaves srcFile untouched; failures are
	 * only logged, so callers check dstFile themselves.
	 */
	private static void imageMagickAnnotate(File srcFile,
			File dstFile) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return;
		}
		try {
			String[] commands = { imageMagickPath + "composite", "-gravity",
					"center", getWatermarkFile(),
					srcFile.getAbsolutePath(),
					dstFile.getAbsolutePath() };
			execute(commands, getPath());
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickAnnotate", e);
		}
	}


	/**
	 * The formats follow from the file extensions, e.g. a .bmp source to a .png target; on win32
	 * this runs in the bundled Ghostscript folder through getGSPath.
	 */
	public static boolean imageMagickConvertImageToImage(File srcImageFile,
			File dstImageFile) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			String[] commands = { imageMagickPath + "convert",
					srcImageFile.getAbsolutePath(), "-quiet",
					dstImageFile.getAbsolutePath() };
			execute(commands, getGSPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickConvertImageToImage", e);
			return false;
		}
	}
	
	/**
	 * Same conversion, cropped to width by length pixels from the top-left corner: 1000 and 1400
	 * give "1000x1400+0+0".
	 */
	public static boolean imageMagickConvertImageToImage(File srcImageFile,
			File dstImageFile, int width, int length) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			String[] commands = { imageMagickPath + "convert",
					srcImageFile.getAbsolutePath(), "-crop",
					width +"x"+length+ "+0+0", "+repage", "-quiet",
					dstImageFile.getAbsolutePath() };
			execute(commands, getGSPath());
			return verifResultFile(dstImageFile);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickConvertImageToImage", e);
			return false;
		}
	}


	/**
	 * Returns the produced images in page order. PDFs on macosx, and on win32 except Windows 2000
	 * and XP, go straight to Ghostscript; everything else goes through convert. A single-page
	 * result is imageFile itself, otherwise the numbered page files beside it; on failure the list
	 * is empty, not null.
	 */
	public static List<File> imageMagickConvertDocumentToImage(File documentFile,
			File imageFile, final String imageFormat) {
		final List<File> convertFileList = new ArrayList<File>();
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return convertFileList;
		}
		String os = Platform.getOS();
		boolean windows2000OrXp = SystemUtils.IS_OS_WINDOWS_2000
				|| SystemUtils.IS_OS_WINDOWS_XP;
		try {
			String[] commands = null;

			if ("win32".equals(os)
					&& documentFile.getName().toLowerCase().endsWith(".pdf")
					&& !windows2000OrXp) {
				// Any format other than png uses the jpeg device; png16m writes 24-bit colour PNG.
				String device = "jpeg";
				if ("jpg".equals(imageFormat)) {
					device = "jpeg";
				} else if ("png".equals(imageFormat)) {
					device = "png16m";
				}
				// Ghostscript writes one file per page and replaces %d with the page number, so
				// "scan.jpg" becomes "scan-%d.jpg" and yields scan-1.jpg, scan-2.jpg and so on.
				// The extension match ignores case, and a name not ending in the format is left
				// unchanged.
				String outputFileName = imageFile.getParent()
						+ "\\"
						+ imageFile.getName().replaceAll("(?i)\\." + imageFormat + "$",
								"-%d." + imageFormat);
				// Renders at 200 dpi with 4-bit anti-aliasing for text and graphics; -dBATCH and
				// -dNOPAUSE make the run exit without waiting for input.
				commands = new String[] {
						imageMagickPath + "gs9.04\\bin\\gswin32c.exe", "-q",
						"-dQUIET", "-dPARANOIDSAFER", "-dBATCH", "-dNOPAUSE",
						"-dNOPROMPT", "-sDEVICE=" + device, "-r200",
						"-dTextAlphaBits=4", "-dGraphicsAlphaBits=4",
						"-sOutputFile=\"" + outputFileName + "\"",
						documentFile.getAbsolutePath() };
			} else if ("macosx".equals(os)
					&& documentFile.getName().toLowerCase().endsWith(".pdf")) {
				String device = "jpeg";
				if ("jpg".equals(imageFormat)) {
					device = "jpeg";
				} else if ("png".equals(imageFormat)) {
					device = "png16m";
				}
				String outputFileName = imageFile.getParent()
						+ "/"
						+ imageFile.getName().replaceAll("(?i)\\." + imageFormat + "$",
								"-%d." + imageFormat);
				// Here imageMagickPath is the bundle's bin folder, so ../gs9.04/bin/gs reaches
				// Ghostscript at the bundle root.
				commands = new String[] { imageMagickPath + "../gs9.04/bin/gs",
						"-q", "-dQUIET", "-dPARANOIDSAFER", "-dBATCH",
						"-dNOPAUSE", "-dNOPROMPT", "-sDEVICE=" + device,
						"-r200", "-dTextAlphaBits=4", "-dGraphicsAlphaBits=4",
						"-sOutputFile=" + outputFileName,
						documentFile.getAbsolutePath() };
			} else {
				// For a multi-page document convert writes numbered files such as scan-0.jpg and
				// scan-1.jpg instead of imageFile itself.
				commands = new String[] { imageMagickPath + "convert",
						documentFile.getAbsolutePath(), "-quiet",
						imageFile.getAbsolutePath() };
			}

			execute(commands, getGSPath());
			if (!imageFile.exists() || imageFile.length() <= 0) {
				// multi-page output: collect the numbered page files
				final String imageFileName = imageFile.getName();
				final String startFileName = imageFileName.substring(0,
						imageFileName.lastIndexOf('.')) + "-";
				// Every non-empty regular file in the same folder whose name starts with the
				// prefix, e.g. "scan-", is taken as a page.
				File[] files = imageFile.getParentFile().listFiles(
						new FilenameFilter() {
							public boolean accept(File dir, String name) {
								return name.startsWith(startFileName);
							}
						});
				for (File file : files) {
					if (file.exists() && file.isFile() && file.length() > 0) {
						convertFileList.add(file);
					}
				}
				if (convertFileList.size() > 1) {
					// Sorting by the number between the prefix and the extension puts scan-2.jpg
					// before scan-10.jpg, which a plain name sort would reverse; a name whose
					// middle is not a number compares as equal.
					Collections.sort(convertFileList, new Comparator<File>() {

						public int compare(File o1, File o2) {
							try {
								String elt1 = o1.getName();
								String elt2 = o2.getName();
								String pos1 = elt1.substring(
										startFileName.length(),
										elt1.lastIndexOf('.'));
								String pos2 = elt2.substring(
										startFileName.length(),
										elt2.lastIndexOf('.'));
								return new Integer(pos1)
										.compareTo(new Integer(pos2));
							} catch (final Exception e1) {
								return 0;
							}
						}
					});
				}
				// An empty imageFile left by the run is removed so only the page files remain.
				if (imageFile.exists() && imageFile.length() <= 0) {
					imageFile.delete();
				}
				return convertFileList;
			} else {
				convertFileList.add(imageFile);
				return convertFileList;
			}
		} catch (Exception e) {
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.imageMagickConvertDocumentToImage", e);
			return convertFileList;
		}
	}

	/**
	 * "384x384>" shrinks only images larger than 384 pixels in either dimension, keeping the
	 * aspect ratio, and a one-pixel black border is added; quality 85 becomes "85%".
	 */
	public static boolean imageMagickThumbnailScan(
			File documentFile,
			int quality,
			File thumbnailFile) {
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			String[] commands = new String[] {
					imageMagickPath + "convert",
					documentFile.getAbsolutePath(), 
					"-thumbnail", "384x384>", 
					"-quality", Integer.toString(quality) + "%",
					"-background", "transparent",
					"-gravity", "center",
					"-bordercolor", "black",
					"-border", "1x1",
					thumbnailFile.getAbsolutePath() };
			execute(commands, getPath());
			return verifResultFile(thumbnailFile);
		} catch (Exception e) {
			Activator
					.log(
							IStatus.WARNING,
							"ImageMagickUtils.imageMagickThumbnailScan",
							e);
			return false;
		}
	}

	/**
	 * Merges the inputs, in list order, into outputFile with one convert call, and an empty list
	 * returns false before anything runs. With annotate, the watermark is composited onto the
	 * output in place only after it passed verifResultFile, and the returned result does not
	 * reflect whether watermarking worked.
	 */
	public static boolean createDocumentImage(boolean annotate, String quality, List<File> inputFileList,
			File outputFile) {
		if (inputFileList.isEmpty()) {
			return false;
		}
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			String[] commands;
			// The slots are convert, -quiet, the inputs and the output, plus two for -quality: two
			// inputs with quality "80" give 5 + 2 = 7 slots: convert, -quiet, -quality, 80%, a, b,
			// out.
			if (quality.equals("default")) {
				commands = new String[3 + inputFileList.size()];
			} else {
				commands = new String[5 + inputFileList.size()];
			}
			commands[0] = imageMagickPath + "convert";
			commands[1] = "-quiet";
			int offset = 2;
			if (!quality.equals("default")) {
				commands[2] = "-quality";
				commands[3] = quality + "%";
				offset = 4;
			}
			int i;
			for (i = 0; i < inputFileList.size(); i++) {
				commands[offset + i] = inputFileList.get(i).getAbsolutePath();
			}
			// After the loop i equals the input count, so offset + i is the last slot, kept for
			// the output path.
			commands[offset + i] = outputFile.getAbsolutePath();
			execute(commands, getPath());
			boolean result = verifResultFile(outputFile);
			if (result && annotate) {
				ImageMagickUtils.imageMagickAnnotate(outputFile);
			}
			return result;
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "ImageMagickUtils.createDocumentImage", e);
			return false;
		}
	}

	/**
	 * The sizes count the fixed arguments, the inputs and the output; -compress is always present
	 * and defaults to LZW. Two inputs with default quality give 5 + 2 = 7 slots. With annotate,
	 * the first page is watermarked into a temp file that replaces element 0 of the caller's list,
	 * as in createDocumentPdf.
	 */
	public static boolean createDocumentTiff(boolean annotate, String compress, String quality, 
			List<File> inputFileList,
			File outputFile) {
		if (inputFileList.isEmpty()) {
			return false;
		}
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		try {
			File annotateFile = null;
			if (annotate) {
				annotateFile = File.createTempFile("watermark_", ".png");
				// deleteOnExit removes the temporary file at JVM exit even if an exception skips
				// the delete after the run.
				annotateFile.deleteOnExit();
				ImageMagickUtils.imageMagickAnnotate(inputFileList.get(0), annotateFile);
				if(annotateFile.exists()) {
					inputFileList.set(0, annotateFile);
				}
			}
			String[] commands;
			if (quality.equals("default")) {
				commands = new String[5 + inputFileList.size()];
			} else {
				commands = new String[7 + inputFileList.size()];
			}
			commands[0] = imageMagickPath + "convert";
			commands[1] = "-quiet";
			commands[2] = "-compress";
			// compress "default" maps to LZW; any other value is passed to -compress as is, e.g.
			// "Zip".
			if(compress.equals("default")) {
				commands[3] = "LZW";
			} else {
				commands[3] = compress;
			}
			int offset = 4;
			if (!quality.equals("default")) {
				commands[4] = "-quality";
				commands[5] = quality + "%";
				offset = 6;
			}
			int i;
			for (i = 0; i < inputFileList.size(); i++) {
				commands[offset + i] = inputFileList.get(i).getAbsolutePath();
			}
			commands[offset + i] = outputFile.getAbsolutePath();
			execute(commands, getPath());
			boolean result = verifResultFile(outputFile);
			if (annotateFile != null && annotateFile.exists()) {
				annotateFile.delete();
			}
			return result;
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "ImageMagickUtils.createDocumentTiff", e);
			return false;
		}
	}

	/**
	 * Either setting left at "default" is left out of the command. With annotate, the first page
	 * is watermarked into a temporary JPEG that replaces element 0 of the caller's list and is
	 * deleted after the run.
	 */
	public static boolean createDocumentPdf(boolean annotate, String compress, String quality, 
			List<File> inputFileList, File outputFile) {
		if (inputFileList.isEmpty()) {
			return false;
		}
		String imageMagickPath = getImageMagickPath();
		if (imageMagickPath == null) {
			return false;
		}
		// On macosx a default compression becomes Zip, so the command there always carries
		// -compress.
		if("macosx".equals(Platform.getOS()) && compress.equals("default")) {
			compress = "Zip";
		}
		try {
			File annotateFile = null;
			if (annotate) {
				annotateFile = File.createTempFile("watermark_", ".jpg");
				annotateFile.deleteOnExit();
				ImageMagickUtils.imageMagickAnnotate(inputFileList.get(0), annotateFile);
				if(annotateFile.exists()) {
					inputFileList.set(0, annotateFile);
				}
			}
			String[] commands;
			int offset = 2;
			// The four branches cover each combination of the two settings: 3 slots for neither, 7
			// for both, 5 for one. Compress "JPEG" with quality "75" gives convert, -quiet,
			// -compress, JPEG, -quality, 75%, then the inputs from offset 6 and the output.
			if (compress.equals("default") && quality.equals("default")) {
				commands = new String[3 + inputFileList.size()];
				commands[0] = imageMagickPath + "convert";
				commands[1] = "-quiet";
				offset = 2;
			} else if (!compress.equals("default") && !quality.equals("default")) {
				commands = new String[7 + inputFileList.size()];
				commands[0] = imageMagickPath + "convert";
				commands[1] = "-quiet";
				commands[2] = "-compress";
				commands[3] = compress;
				commands[4] = "-quality";
				commands[5] = quality + "%";
				offset = 6;
			} else if (!compress.equals("default")) {
				commands = new String[5 + inputFileList.size()];
				commands[0] = imageMagickPath + "convert";
				commands[1] = "-quiet";
				commands[2] = "-compress";
				commands[3] = compress;
				offset = 4;
			} else {
				commands = new String[5 + inputFileList.size()];
				commands[0] = imageMagickPath + "convert";
				commands[1] = "-quiet";
				commands[2] = "-quality";
				commands[3] = quality + "%";
				offset = 4;
			}
	
			int i;
			for (i = 0; i < inputFileList.size(); i++) {
				commands[offset + i] = inputFileList.get(i).getAbsolutePath();
			}
			commands[offset + i] = outputFile.getAbsolutePath();
			execute(commands, getPath());
			boolean result = verifResultFile(outputFile);
			if (annotateFile != null && annotateFile.exists()) {
				annotateFile.delete();
			}
			return result;
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "ImageMagickUtils.createDocumentPdf", e);
			return false;
		}
	}
}
