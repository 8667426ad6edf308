/*
 * Abstract base for scan settings, holding three plain string options with defaults: transfer mode
 * memory, indicators mode show and output format jpg. The setters accept any string without
 * checks.
 */
package com.valvalor.generic.tools.scanner.model.scanner;

public abstract class ScannerSettings {

	private String transferMode = "memory";

	private String indicatorsMode = "show";

	private String outputFormat = "jpg";

	// **********************************************************************

	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public String getTransferMode() {
		return transferMode;
	}

	public void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}

	public String getIndicatorsMode() {
		return indicatorsMode;
	}

	public void setIndicatorsMode(String indicatorsMode) {
		this.indicatorsMode = indicatorsMode;
	}

}
