package com.valvalor.generic.tools.scanner.model.scanner;

/**
 * Scan options shared by both settings kinds. The defaults are transfer mode "memory", indicators
 * "show" and output format "jpg". Values are free strings and are not checked here.
 */
public abstract class ScannerSettings {

	private String tranferMode = "memory";

	private String indicatorsMode = "show";

	private String outputFormat = "jpg";

	// **********************************************************************

	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public String getTranferMode() {
		return tranferMode;
	}

	public void setTranferMode(String tranferMode) {
		this.tranferMode = tranferMode;
	}

	public String getIndicatorsMode() {
		return indicatorsMode;
	}

	public void setIndicatorsMode(String indicatorsMode) {
		this.indicatorsMode = indicatorsMode;
	}

}
