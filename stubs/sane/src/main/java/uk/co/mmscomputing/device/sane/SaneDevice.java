/*
 * Replacement for the mmscomputing SANE Java API (not served by any registry): a SANE device
 * driven through scanimage. The options are read from "scanimage -A", the values set here are
 * passed to the scan, and a feeder scan runs one "scanimage --batch" whose pages are handed out one
 * by one until the feeder is empty.
 */
package uk.co.mmscomputing.device.sane;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import uk.co.mmscomputing.device.sane.option.Descriptor;
import uk.co.mmscomputing.device.sane.option.IntList;
import uk.co.mmscomputing.device.sane.option.StringList;

/**
 * Each call runs scanimage through run, which keeps standard output as bytes and reads standard
 * error back from a temporary file. Options are parsed on the first getOption. An option listing
 * values with "|" becomes an IntList when every value parses as an integer once a trailing unit is
 * cut, and a StringList otherwise. The values set go to every scan as --name=value, in the order
 * they were first set. With no source option, or with Flatbed, each getImage runs one scan. cancel
 * deletes the pages still queued, so the next feeder call scans again.
 */
public class SaneDevice {
	/** "    --mode Gray|Color [Gray]" */
	private static final Pattern OPTION = Pattern.compile("^\\s+--?([\\w-]+)\\s+(.*?)\\s+\\[(.*)\\]$");

	private final String name;
	private Map<String, Descriptor> options;
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private LinkedList<File> batch;
	private File batchDir;

	static class Result {
		int exitCode;
		byte[] out;
		String err;

		String text() {
			return new String(out);
		}
	}

	static Result run(String... command) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(command);
		File err = File.createTempFile("sane", ".err");
		builder.redirectError(err);
		Process process = builder.start();
		Result result = new Result();
		try (InputStream in = process.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			result.out = out.toByteArray();
		}
		result.exitCode = process.waitFor();
		result.err = new String(Files.readAllBytes(err.toPath()));
		err.delete();
		return result;
	}

	SaneDevice(String name) {
		this.name = name;
	}

	public String getDeviceName() {
		return name;
	}

	/**
	 * Opens the device and reads its options; fails when the device cannot be opened.
	 */
	public Descriptor[] getOptionDescriptors() throws Exception {
		Result result = run("scanimage", "-d", name, "-A");
		if (result.exitCode != 0) {
			throw new IOException("Unable to open <" + name + ">: " + result.err.trim());
		}
		options = new LinkedHashMap<String, Descriptor>();
		for (String line : result.text().split("\n")) {
			Matcher matcher = OPTION.matcher(line);
			if (!matcher.matches()) {
				continue;
			}
			String optionName = matcher.group(1);
			String constraint = matcher.group(2);
			String value = matcher.group(3);
			if (!constraint.contains("|")) {
				options.put(optionName, new Descriptor(optionName, value));
				continue;
			}
			String[] words = constraint.replaceAll("(dpi|mm|%|us|bit)$", "").split("\\|");
			try {
				int[] numbers = Arrays.stream(words).mapToInt(Integer::parseInt).toArray();
				options.put(optionName, new IntList(optionName, numbers, value));
			} catch (NumberFormatException e) {
				options.put(optionName, new StringList(optionName, words, value));
			}
		}
		return options.values().toArray(new Descriptor[0]);
	}

	public Descriptor getOption(String optionName) throws Exception {
		if (options == null) {
			getOptionDescriptors();
		}
		return options.get(optionName);
	}

	public void setOption(String optionName, String value) throws Exception {
		Descriptor option = getOption(optionName);
		if (option == null) {
			throw new IllegalArgumentException("<" + name + "> has no option " + optionName);
		}
		option.setValue(value);
		values.put(optionName, value);
	}

	public void setOption(String optionName, double value) throws Exception {
		setOption(optionName, value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value));
	}

	private List<String> command(String... more) {
		List<String> command = new ArrayList<String>(Arrays.asList("scanimage", "-d", name, "--format=png"));
		for (Map.Entry<String, String> value : values.entrySet()) {
			command.add("--" + value.getKey() + "=" + value.getValue());
		}
		command.addAll(Arrays.asList(more));
		return command;
	}

	/**
	 * Scans one page. From a feeder the whole batch is scanned first; when it is used up, or the
	 * feeder is empty, SaneNoDocumentsException is thrown.
	 */
	public BufferedImage getImage() throws Exception {
		String source = values.get("source");
		boolean feeder = source != null && !source.equalsIgnoreCase("Flatbed");
		if (!feeder) {
			Result result = run(command().toArray(new String[0]));
			if (result.exitCode != 0 || result.out.length == 0) {
				throw noDocuments(result.err) ? new SaneNoDocumentsException(result.err.trim())
						: new IOException(result.err.trim());
			}
			return ImageIO.read(new java.io.ByteArrayInputStream(result.out));
		}
		if (batch == null) {
			batchDir = Files.createTempDirectory("sane").toFile();
			Result result = run(command("--batch=" + new File(batchDir, "page%04d.png").getAbsolutePath())
					.toArray(new String[0]));
			File[] pages = batchDir.listFiles();
			Arrays.sort(pages);
			batch = new LinkedList<File>(Arrays.asList(pages));
			if (batch.isEmpty() && !noDocuments(result.err)) {
				throw new IOException(result.err.trim());
			}
		}
		if (batch.isEmpty()) {
			throw new SaneNoDocumentsException("Document feeder out of documents");
		}
		File page = batch.removeFirst();
		BufferedImage image = ImageIO.read(page);
		page.delete();
		return image;
	}

	private static boolean noDocuments(String err) {
		return err.toLowerCase().contains("out of documents") || err.toLowerCase().contains("no more");
	}

	public void cancel() {
		if (batch != null) {
			for (File page : batch) {
				page.delete();
			}
			batchDir.delete();
			batch = null;
		}
	}

	public void close() {
		cancel();
	}
}
