/*
 * Builds a fixed-height view holding a single toolbar filled from the scan bar menu location. On
 * Windows and macOS it sits in a decorated form; elsewhere it uses a plain composite. In both
 * cases, item 2 is stretched on every resize to take the width that items 0, 1, 3, 4 and 5 leave
 * free. Through ISizeProvider, the workbench keeps the view height at VIEW_HEIGHT_SIZE.
 */
package com.valvalor.scan.app.tab.scan.view;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISizeProvider;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;

/**
 * Scan Bar view.
 * 
 */
public class ScanBarView extends ViewPart implements ISizeProvider {

  /** Store part sizes. */
  private static final int VIEW_HEIGHT_SIZE = 50;

  /** Main form. */
  private Form form;

  /** Action bar. */
  ToolBar actionBar;

  public void createPartControl(Composite parent) {
    String os = Platform.getOS();

    // Only win32 and macosx get the form-based layout; every other OS name uses the plain
    // composite.
    if ("win32".equals(os) || "macosx".equals(os)) {
      createPartControlStandard(parent);
    } else {
      createPartControlLinux(parent);
    }
  }

  private void createPartControlStandard(Composite parent) {
    // Display
    final FormToolkit toolkit;
    toolkit = new FormToolkit(parent.getDisplay());

    // Create Form
    form = toolkit.createForm(parent);
    // The toolkit's colours and fonts go with the form.
    form.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        // The toolkit's colours and fonts are freed with the form rather than in dispose.
        toolkit.dispose();
      }
    });
    toolkit.decorateFormHeading(form);

    // Layout
    FillLayout layout = new FillLayout();
    layout.marginWidth = 10;
    layout.marginHeight = 2;
    form.getBody().setLayout(layout);

    // Button bar.
    ToolBarManager actionBarManager = new ToolBarManager(SWT.FLAT
        | SWT.RIGHT | SWT.WRAP);
    actionBar = actionBarManager.createControl(form.getBody());
    // Adapting the toolbar gives it the toolkit's colours so it blends into the form body.
    toolkit.adapt(actionBar);

    IMenuService menuService = getSite().getService(IMenuService.class);
    // The menu service fills the toolbar from the declared location; the code below needs at least
    // six items there, or the getItem calls fail.
    menuService.populateContributionManager(actionBarManager,
        "toolbar:com.valvalor.scan.app.tab.scan.menu.scanbar");

    // Update action bar manager.
    actionBarManager.update(true);

    // Item 2 is expected to carry a Composite control, which is adapted to the form colours as
    // well.
    toolkit.adapt((Composite) actionBar.getItem(2).getControl());
    toolkit.paintBordersFor(form.getBody());

    // Layout standard
    actionBar.pack();
    // Packing first gives each item its natural width, which is then summed below.
    form.pack();

    // Resize action bar
    int buttonSize = 0;
    // Items 0, 1, 3, 4 and 5 are fixed-width; only item 2 is left out because it absorbs the
    // remaining space.
    buttonSize += actionBar.getItem(0).getBounds().width;
    buttonSize += actionBar.getItem(1).getBounds().width;
    buttonSize += actionBar.getItem(3).getBounds().width;
    buttonSize += actionBar.getItem(4).getBounds().width;
    buttonSize += actionBar.getItem(5).getBounds().width;

    final int finalButtonSize = buttonSize;

    actionBar.addControlListener(new ControlAdapter() {

      /*
       * @see
       * org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt
       * .events.ControlEvent)
       */
      public void controlResized(ControlEvent e) {
        // Item 2 gets the bar width minus the fixed widths, but never less than 1. For example,
        // with a 600-pixel bar and 400 fixed pixels, item 2 is 200 wide; with a 300-pixel bar it
        // is 1.
        actionBar.getItem(2).setWidth(
            Math.max(1, actionBar.getBounds().width - finalButtonSize));
      }
    });
  }

  private void createPartControlLinux(Composite parent) {
    String os = Platform.getOS();

    // Placeholder
    Composite main = new Composite(parent, SWT.NONE);
    FillLayout layout = new FillLayout();
    layout.marginWidth = 10;
    layout.marginHeight = 2;
    main.setLayout(layout);

    // Button bar.
    ToolBarManager actionBarManager = new ToolBarManager(SWT.FLAT
        | SWT.RIGHT | SWT.WRAP);
    actionBar = actionBarManager.createControl(main);

    IMenuService menuService = getSite().getService(IMenuService.class);
    menuService.populateContributionManager(actionBarManager,
        "toolbar:com.valvalor.scan.app.tab.scan.menu.scanbar");

    // Update action bar manager.
    actionBarManager.update(true);

    // Layout standard
    actionBar.pack();
    main.pack();

    // Resize action bar
    int buttonSize = 0;
    buttonSize += actionBar.getItem(0).getBounds().width;
    buttonSize += actionBar.getItem(1).getBounds().width;
    buttonSize += actionBar.getItem(3).getBounds().width;
    buttonSize += actionBar.getItem(4).getBounds().width;
    buttonSize += actionBar.getItem(5).getBounds().width;

    final int finalButtonSize;
    // On this path the OS is neither win32 nor macosx, so 8 extra pixels are reserved beside the
    // fixed items.
    if (!"win32".equals(os) && !"macosx".equals(os)) {
      finalButtonSize = buttonSize + 8;
    } else {
      finalButtonSize = buttonSize;
    }

    actionBar.addControlListener(new ControlAdapter() {

      /*
       * @see
       * org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt
       * .events.ControlEvent)
       */
      public void controlResized(ControlEvent e) {
        actionBar.getItem(2).setWidth(
            Math.max(1, actionBar.getBounds().width - finalButtonSize));
      }
    });
  }

  public void setFocus() {
    // form stays null on the plain-composite path, so focus is only set for the form layout.
    if (form != null) {
      form.setFocus();
    }
  }

  /**
   * Get size preferred.
   * 
   * @see org.eclipse.ui.ISizeProvider#getSizeFlags(boolean)
   */
  public int getSizeFlags(boolean width) {
    // Only the height is pinned to VIEW_HEIGHT_SIZE, as both its minimum and maximum.
    return width ? 0 : SWT.MIN | SWT.MAX;
  }

  /**
   * Get fixed size.
   * 
   * @see org.eclipse.ui.ISizeProvider#computePreferredSize(boolean, int, int,
   *      int)
   */
  public int computePreferredSize(boolean width, int availableParallel,
      int availablePerpendicular, int preferredResult) {
    // The width keeps the workbench's own suggestion, while the height is always 50 pixels.
    return width ? preferredResult : VIEW_HEIGHT_SIZE;
  }
}
