/*
 * Saves the list of Scanner objects to a single file in the workspace root using Java
 * serialization, and loads it back. Both methods build the path with getScannerFileName. Neither
 * method throws: on any exception each logs a warning and shows an error dialog. readScannerList
 * then returns an empty list, and writeScannerList returns false.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.Messages;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Scanner list serializer
 */
public class ScannerSerializer
{
    private static final String SCANNER_FILENAME = "scanner.lst";

    private static File getScannerFileName()
    {
        // The file sits directly in the workspace root directory.
        return new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), SCANNER_FILENAME);
    }
    
    /**
     * Returns the deserialized list, or a new empty ArrayList when the file is absent or reading
     * fails.
     */
    @SuppressWarnings("unchecked")
    public static List<Scanner> readScannerList()
    {
        // Before the first search there is no list yet, and so no scanner.
        if (!getScannerFileName().exists())
        {
            return new ArrayList<Scanner>();
        }
        FileInputStream input = null;
        try 
        {
            input = new FileInputStream(getScannerFileName());
            ObjectInputStream ois = new ObjectInputStream(input);
            // The cast is unchecked. A non-List object fails here and is caught, but wrong element
            // types only surface later, when the elements are used.
            List<Scanner> result = (List<Scanner>)ois.readObject();
            ois.close();
            return result;
        }
        catch (Exception e) 
        {
            Activator.log(IStatus.WARNING, "Unable to read scanner list file", e);
            // Opening the dialog requires the SWT UI thread.
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.ScannerSerializer_TITLE, Messages.ScannerSerializer_ERROR_READ);
        }
        finally
        {
            if (input != null)
            {
                // Also closes the file when the ObjectInputStream constructor throws.
                try { input.close(); } catch (IOException e) { }
            }
        }
        // Reached only after a failure, because the try block returns on success.
        return new ArrayList<Scanner>();
    }

    /**
     * Returns true only when the list was written and the stream closed without an exception.
     */
    public static boolean writeScannerList(List<Scanner> scannerList)
    {
        FileOutputStream output = null;
        try 
        {
            // Opening truncates any existing file, so a failed write can leave a partial file that
            // the next read rejects, giving an empty list.
            output = new FileOutputStream(getScannerFileName());
            ObjectOutputStream oos = new ObjectOutputStream(output);
            // Every Scanner in the list must be Serializable, or the write fails and false is
            // returned.
            oos.writeObject(scannerList);
            oos.flush();
            // Closing the ObjectOutputStream also closes output, so the finally close runs on a
            // stream that is already closed.
            oos.close();
        }
        catch (Exception e) 
        {
            Activator.log(IStatus.WARNING, "Unable to write scanner list file", e);
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.ScannerSerializer_TITLE, Messages.ScannerSerializer_ERROR_WRITE);
            return false;
        }
        finally
        {
            if (output != null)
            {
                // Close errors are ignored, so the result reflects only the try block.
                try { output.close(); } catch (IOException e) { }
            }
        }
        return true;
    }
}
