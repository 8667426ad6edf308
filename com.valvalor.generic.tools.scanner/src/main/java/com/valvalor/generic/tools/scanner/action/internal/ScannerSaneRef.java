/*
 * Builds a ScannerSane description of a SANE device by opening it through SaneManager, loading its
 * option descriptors and translating the "mode", "resolution" and "source" option lists into the
 * model's pixel type, resolution and paper source lists. getScanner is the public entry point; it
 * is synchronized on the class, so only one thread at a time runs it, and its finally block closes
 * the device whether or not the reads succeed. Each helper builds and returns a new list. The
 * three option-backed helpers catch their own exceptions, log a warning and return whatever they
 * had gathered before the failure. Interface support is fixed to hide mode, while transfer file
 * types and paper sizes come back empty.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.model.data.ScannerInterface;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.data.ScannerTransferFileType;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSane;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

import uk.co.mmscomputing.device.sane.SaneDevice;
import uk.co.mmscomputing.device.sane.SaneManager;
import uk.co.mmscomputing.device.sane.option.Descriptor;
import uk.co.mmscomputing.device.sane.option.IntList;
import uk.co.mmscomputing.device.sane.option.StringList;

/**
 * Scanner sane ref manager
 */
public class ScannerSaneRef
{
    /**
     * Returns null instead of throwing when getDevice, descriptor loading or building the
     * ScannerSane fails, so callers must check for null. Failures inside the option helpers do not
     * reach this catch, because each helper handles its own exceptions.
     */
    public static synchronized Scanner getScanner(String saneName)
    {
        SaneDevice device = null;
        try 
        {
            device = SaneManager.getDevice(saneName);
            // load the option descriptors before querying individual options
            device.getOptionDescriptors();
            ScannerSane sane = new ScannerSane(saneName);
            sane.setSupportedScannerInterface(getSupportedScannerInterface());
            sane.setSupportedScannerTransferFileType(getSupportedScannerTransferFileType());
            sane.setSupportedScannerPaperSize(getSupportedScannerPaperSize(device));
            sane.setSupportedScannerPixelType(getSupportedScannerPixelType(device));
            sane.setSupportedScannerResolution(getSupportedScannerResolution(device));
            sane.setSupportedScannerPaperSource(getSupportedScannerPaperSource(device));
            return sane;
        }
        catch(Exception e) 
        {
            return null;
        }
        finally
        {
            // device is still null when getDevice threw, so this guard keeps the finally block
            // from failing. close runs after the return value has been built, so every capability
            // query happens while the device is still open.
            if (device != null)
            {
                device.close();
            }
        }
    }

    /**
     * Does not depend on the device: the list always holds exactly one entry, HIDE_MODE.
     */
    private static List<ScannerInterface> getSupportedScannerInterface()
    {
        List<ScannerInterface> supportedScannerInterface = new ArrayList<ScannerInterface>();
        supportedScannerInterface.add(ScannerInterface.HIDE_MODE);
        return supportedScannerInterface;
    }

    /**
     * No device query is made, so this list is always empty.
     */
    private static List<ScannerTransferFileType> getSupportedScannerTransferFileType()
    {
        List<ScannerTransferFileType> supportedScannerTransferFileType = new ArrayList<ScannerTransferFileType>();
        return supportedScannerTransferFileType;
    }

    
    /**
     * saneDevice is not read here, so the result is always an empty list.
     */
    private static List<ScannerPaperSize> getSupportedScannerPaperSize(SaneDevice saneDevice)
    {
        List<ScannerPaperSize> supportedScannerPaperSize = new ArrayList<ScannerPaperSize>();
        return supportedScannerPaperSize;
    }

    
    private static List<ScannerPixelType> getSupportedScannerPixelType(SaneDevice saneDevice)
    {
        List<ScannerPixelType> supportedScannerPixelType = new ArrayList<ScannerPixelType>();
        try
        {
            Descriptor option = saneDevice.getOption("mode");
            // Only a string-list constraint is read; any other descriptor type leaves the result
            // empty without logging.
            if ((option!=null)&&(option instanceof StringList)) 
            {
                final StringList optionStringList = (StringList)option;
                
                String[] supportedPixelKey = optionStringList.list;
                if (supportedPixelKey == null)
                {
                    return supportedScannerPixelType;
                }
                
                for(String value : supportedPixelKey)
                {
                    // The list keeps the device's order. Strings the converter maps to null are
                    // skipped, so a mode list of three strings with one unrecognised entry yields
                    // two pixel types.
                    ScannerPixelType scannerPixelType = ScannerSaneConstantTools.convertScannerPixelType(value);
                    if (scannerPixelType != null)
                    {
                        supportedScannerPixelType.add(scannerPixelType);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Pixel types added before the exception stay in the list that is returned below.
            Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedScannerPixelType> for <"+saneDevice.getDeviceName()+">", e);
        }
        return supportedScannerPixelType;
    }

    private static List<ScannerResolution> getSupportedScannerResolution(SaneDevice saneDevice)
    {
        List<ScannerResolution> supportedScannerResolution = new ArrayList<ScannerResolution>();
        try
        {
            Descriptor option = saneDevice.getOption("resolution");
            
            // Resolutions are read only when the device offers an integer list; any other
            // descriptor type gives an empty result.
            if ((option!=null)&&(option instanceof IntList)) 
            {
                final IntList optionIntList = (IntList)option;
                int[] supportedResolution = optionIntList.list;
                if (supportedResolution == null)
                {
                    return supportedScannerResolution;
                }
                
                for(int value : supportedResolution)
                {
                    // Each integer goes through convertScannerResolution, and values it maps to
                    // null are dropped, so the result can be shorter than the device's list.
                    ScannerResolution scannerResolution = ScannerSaneConstantTools.convertScannerResolution(value);
                    if (scannerResolution != null)
                    {
                        supportedScannerResolution.add(scannerResolution);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedScannerResolution> for <"+saneDevice.getDeviceName()+">", e);
        }
        return supportedScannerResolution;
    }

    
    private static List<ScannerPaperSource> getSupportedScannerPaperSource(SaneDevice saneDevice)
    {
        List<ScannerPaperSource> supportedScannerPaperSource = new ArrayList<ScannerPaperSource>();
        try
        {
            Descriptor option = saneDevice.getOption("source");
            if ((option!=null)&&(option instanceof StringList)) 
            {
                final StringList optionStringList = (StringList)option;
                
                String[] supportedSourceKey = optionStringList.list;
                if (supportedSourceKey == null)
                {
                    return supportedScannerPaperSource;
                }
                
                for(String value : supportedSourceKey)
                {
                    // Source names the converter does not recognise come back as null and are left
                    // out; the rest keep the device's order.
                    ScannerPaperSource scannerPaperSource = ScannerSaneConstantTools.convertScannerSourceType(value);
                    if (scannerPaperSource != null)
                    {
                        supportedScannerPaperSource.add(scannerPaperSource);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Sources collected before the failure are kept, so the caller gets a partial list
            // rather than null.
            Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedScannerPaperSource> for <"+saneDevice.getDeviceName()+">", e);
        }
        return supportedScannerPaperSource;
    }

}
