/*
 * Holds a scanner's display name and the lists of capabilities it supports: interfaces, paper
 * sizes, pixel types, resolutions, paper sources and transfer file types. The concrete subclasses
 * add nothing but a constructor, so all state lives here. Every list starts null and is filled
 * only through its setter, which stores the caller's list reference as is, so later changes to
 * that list show through the getter. Because the class is Serializable, every non-null field value
 * must itself be serializable for an instance to be written out.
 */
package com.valvalor.generic.tools.scanner.model.scanner;

import com.valvalor.generic.tools.scanner.model.data.ScannerInterface;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.data.ScannerTransferFileType;

import java.io.Serializable;
import java.util.List;

public abstract class Scanner implements Serializable {

	/**
	 * Fixed stream version; changing it makes previously serialized scanners fail to deserialize
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = 5123425415840949602L;

	/**
	 * Name shown to the user; toString also returns it.
	 */
	private String name;

	/**
	 * This list and the other capability lists below stay null until their setter is called, so
	 * readers should expect null as well as empty.
	 */
	private List<ScannerInterface> supportedScannerInterface;

	private List<ScannerPaperSize> supportedScannerPaperSize;

	private List<ScannerPixelType> supportedScannerPixelType;

	private List<ScannerResolution> supportedScannerResolution;

	private List<ScannerPaperSource> supportedScannerPaperSource;

	private List<ScannerTransferFileType> supportedScannerTransferFileType;

	// **********************************************************************

	public Scanner(String name) {
		// No null check is made: a null name leaves getName and toString returning null.
		this.name = name;
	}

	// **********************************************************************

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ScannerInterface> getSupportedScannerInterface() {
		return supportedScannerInterface;
	}

	/**
	 * Plain assignment without copying, so the list is shared with the caller; the other setters
	 * behave the same way.
	 */
	public void setSupportedScannerInterface(List<ScannerInterface> supportedScannerInterface) {
		this.supportedScannerInterface = supportedScannerInterface;
	}

	public List<ScannerPaperSize> getSupportedScannerPaperSize() {
		return supportedScannerPaperSize;
	}

	public void setSupportedScannerPaperSize(List<ScannerPaperSize> supportedScannerPaperSize) {
		this.supportedScannerPaperSize = supportedScannerPaperSize;
	}

	public List<ScannerPixelType> getSupportedScannerPixelType() {
		return supportedScannerPixelType;
	}

	public void setSupportedScannerPixelType(List<ScannerPixelType> supportedScannerPixelType) {
		this.supportedScannerPixelType = supportedScannerPixelType;
	}

	public List<ScannerResolution> getSupportedScannerResolution() {
		return supportedScannerResolution;
	}

	public void setSupportedScannerResolution(List<ScannerResolution> supportedScannerResolution) {
		this.supportedScannerResolution = supportedScannerResolution;
	}

	public List<ScannerPaperSource> getSupportedScannerPaperSource() {
		return supportedScannerPaperSource;
	}

	public void setSupportedScannerPaperSource(List<ScannerPaperSource> supportedScannerPaperSource) {
		this.supportedScannerPaperSource = supportedScannerPaperSource;
	}

	public List<ScannerTransferFileType> getSupportedScannerTransferFileType() {
		return supportedScannerTransferFileType;
	}

	public void setSupportedScannerTransferFileType(List<ScannerTransferFileType> supportedScannerTransferFileType) {
		this.supportedScannerTransferFileType = supportedScannerTransferFileType;
	}

	// **********************************************************************

	public String toString() {
		// Any string conversion of a scanner yields just its name, or null if none was set.
		return name;
	}

}
