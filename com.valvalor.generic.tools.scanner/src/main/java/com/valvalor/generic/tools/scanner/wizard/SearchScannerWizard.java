/*
 * Runs a two-page JFace wizard that searches for scanners and saves the result. The constructor
 * reads the TWAIN and SANE enable flags from the scanner preference store, and the setters let
 * them be changed while the wizard is open. Finish writes both flags back, sets "scanner.search"
 * to "no", serializes the collected scanner list and reloads the scanner map. Cancel writes
 * nothing back except when "scanner.search" is "yes": then it saves an empty list and reloads the
 * map.
 */
package com.valvalor.generic.tools.scanner.wizard;

import com.valvalor.generic.tools.scanner.Messages;
import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.action.internal.ScannerSerializer;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.generic.tools.scanner.preference.ScannerPreference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;

public class SearchScannerWizard extends Wizard {
    // Page
    private SearchScannerPageProtocol pagePresentation;

    private SearchScannerPageResult pageResult;

    private boolean enableTwainProtocol;

    private boolean enableSaneProtocol;

    /**
     * performFinish serializes this list; getLoadedScanner returns this same instance, so entries
     * added through it are the ones saved.
     */
    private List<Scanner> loadedScanner;

    /**
     * 
     * Constructor.
     * 
     */
    public SearchScannerWizard() {
        super();
        setWindowTitle(Messages.SearchScannerWizard_TITLE);

        // Twain and Sane properties
        IPreferenceStore preferenceStore = ScannerPreference.getPreferenceStore();
        // Only the exact string "yes" enables a protocol; any other stored value counts as
        // disabled.
        this.enableTwainProtocol = "yes".equals(preferenceStore.getString("twain.enable")); //$NON-NLS-1$ //$NON-NLS-2$
        this.enableSaneProtocol = "yes".equals(preferenceStore.getString("saned.enable")); //$NON-NLS-1$ //$NON-NLS-2$

        this.loadedScanner = new ArrayList<Scanner>();
    }
    
    /**
     * The protocol page is added first and the result page second; canFinish compares the current
     * page against the stored pagePresentation reference.
     */
    public void addPages() {
        this.pagePresentation = new SearchScannerPageProtocol();
        addPage(this.pagePresentation);
        
        this.pageResult = new SearchScannerPageResult();
        addPage(this.pageResult);
    }
    
    /**
     * 
     * Finishing is only possible once past the protocol page and the current page is complete.
     * 
     */
    public boolean canFinish() {
        // finish is disabled on the protocol page

        if (getContainer().getCurrentPage() == this.pagePresentation) {
            return false;
        }
        else {
            // Past the protocol page, the shown page's own completeness decides whether finishing
            // is allowed.
            return getContainer().getCurrentPage().isPageComplete();
        }
    }
    
    public boolean performCancel()  {
        IPreferenceStore preferenceStore = ScannerPreference.getPreferenceStore();
        
        // a search is still pending: clear the scanner list
        if ("yes".equals(preferenceStore.getString("scanner.search"))) { //$NON-NLS-1$ //$NON-NLS-2$          
            ScannerSerializer.writeScannerList(new ArrayList<Scanner>());
            ScannerAction.reloadScannerMap();
        }
        
        // Cancelling is never refused.
        return true;
    }
    
    
    public boolean performFinish() {
        // Property
        IPreferenceStore preferenceStore = ScannerPreference.getPreferenceStore();
        // This flag and both protocol flags are stored before the list is written, so they stay
        // changed even if the write below fails.
        preferenceStore.setValue("scanner.search", "no"); //$NON-NLS-1$ //$NON-NLS-2$

        // Twain and Sane properties
        if (this.enableTwainProtocol) {
            preferenceStore.setValue("twain.enable", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            preferenceStore.setValue("twain.enable", "no"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (this.enableSaneProtocol) {
            preferenceStore.setValue("saned.enable", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            preferenceStore.setValue("saned.enable", "no"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // save the found scanners
        if (! (ScannerSerializer.writeScannerList(this.loadedScanner))) {
            return false;
        }
        ScannerAction.reloadScannerMap();
        
        return true;
    }

    public boolean isEnableTwainProtocol() {
        return enableTwainProtocol;
    }

    public void setEnableTwainProtocol(boolean enableTwainProtocol) {
        this.enableTwainProtocol = enableTwainProtocol;
    }

    public boolean isEnableSaneProtocol() {
        return enableSaneProtocol;
    }

    public void setEnableSaneProtocol(boolean enableSaneProtocol) {
        this.enableSaneProtocol = enableSaneProtocol;
    }

    public List<Scanner> getLoadedScanner() {
        return loadedScanner;
    }
    public SearchScannerPageProtocol getPagePresentation() {
        return this.pagePresentation;
    }

    public SearchScannerPageResult getPageResult() {
        return this.pageResult;
    }
}
