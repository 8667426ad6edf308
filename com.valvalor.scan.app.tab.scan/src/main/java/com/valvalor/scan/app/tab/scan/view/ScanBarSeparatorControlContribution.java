/*
 * Contributes an empty SWT composite to a workbench window toolbar; it draws nothing itself and
 * only takes up space. The id constructor passes the contribution id to the superclass.
 */
package com.valvalor.scan.app.tab.scan.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Scan bar separator.
 *
 */
public class ScanBarSeparatorControlContribution extends WorkbenchWindowControlContribution {

  /**
   * Constructor.
   */
  public ScanBarSeparatorControlContribution() {
    // Do nothing!
  }
  
  /**
   * Constructor.
   *
   * @param id id
   */
  public ScanBarSeparatorControlContribution(String id) {
    super(id);
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.menus.WorkbenchWindowControlContribution#createControl(org.eclipse.swt.widgets.Composite)
   */
  protected Control createControl(Composite parent) {
    // A plain composite with no children or layout.
    return new Composite(parent, SWT.NONE);
  }
}
