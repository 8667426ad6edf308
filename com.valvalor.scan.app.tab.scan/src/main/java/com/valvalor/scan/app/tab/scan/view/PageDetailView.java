/*
 * Shows the image file selected in the page list gallery view inside a zoomable GEF graphical
 * viewer, with zoom buttons and a zoom combo in the form toolbar. The shown file is held in
 * thumbnailFile, which setContent writes and which setTitle, setZoom and the resource-delta
 * visitor read. Selection changes go through setContent, which replaces the viewer contents and
 * may refresh the zoom and the part title. Workspace POST_CHANGE deltas refresh the title or
 * reload the image when a matching file changes. The initial selection updates only the title;
 * partVisible followed by partActivated applies the preferred zoom.
 */
package com.valvalor.scan.app.tab.scan.view;

import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;
import com.valvalor.scan.app.tab.scan.imageviewer.editpart.ImageEditPartFactory;
import com.valvalor.scan.app.tab.scan.imageviewer.viewer.ImageGraphicalViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;

public class PageDetailView extends ViewPart implements
    ISelectionListener,
    IResourceChangeListener,
    IResourceDeltaVisitor,
    IPartListener2 {
  
  /** Main form */
  private Form           form;

  /** Image viewer */
  private ImageGraphicalViewer imageViewer;

  /** Zoom manager */
  private ZoomManager    zoomManager;

  /** Form toolkit, disposed with the view */
  private FormToolkit    toolkit;

  /** Thumbnail file image in viewer */
  IFile thumbnailFile;
  
  /** Init zoom due to part visible */
  private boolean initZoom = false;

  /*
   * @see
   * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets
   * .Composite)
   */
  public void createPartControl(Composite parent) {
    // The OS name only decides whether the toolkit background is overridden below.
    String os = Platform.getOS();
    
    // Default toolkit on Windows and MacOS, widget background elsewhere
    if ("win32".equals(os) || "macosx".equals(os)) {
      toolkit = new FormToolkit(parent.getDisplay());
    } else {
      toolkit = new FormToolkit(parent.getDisplay());
      toolkit.setBackground(parent.getDisplay().getSystemColor(
          SWT.COLOR_WIDGET_BACKGROUND));
    }

    form = toolkit.createForm(parent);
    form.setText("");
    toolkit.decorateFormHeading(form);
    // A vertical FillLayout makes the single viewer control fill the whole form body.
    form.getBody().setLayout(new FillLayout(SWT.VERTICAL));

    // Viewer
    imageViewer = new ImageGraphicalViewer();
    // The viewer's SWT control must exist in the form body before edit parts and the root are
    // attached to it.
    imageViewer.createControl(form.getBody());
    imageViewer.setEditPartFactory(new ImageEditPartFactory());
    
    // Create Zoom manager.
    ScalableRootEditPart rootEditPart = new ScalableRootEditPart();
    // The zoom manager belongs to the root edit part, so the root must be installed before the
    // manager is fetched and configured.
    imageViewer.setRootEditPart(rootEditPart);
    zoomManager = rootEditPart.getZoomManager();

    // Adjust zoom level.
    double[] zoomLevels = { 0.1, 0.15, 0.2, 0.25, 0.5, 0.75, 1.0, 1.5, 2.0,
        2.5, 3.0, 4.0, 5.0, 10.0, 20.0 };
    // The values are scale factors, where 1.0 is actual size. Zoom in and zoom out step to the
    // neighbouring entry, so from 1.0 zoom in gives 1.5 and zoom out gives 0.75.
    zoomManager.setZoomLevels(zoomLevels);

    // Adjust combo zoom level.
    List<String> zoomContributions = new ArrayList<String>();
    zoomContributions.add(ZoomManager.FIT_ALL);
    zoomContributions.add(ZoomManager.FIT_HEIGHT);
    zoomContributions.add(ZoomManager.FIT_WIDTH);
    // Adds the named fit modes to the combo alongside the numeric levels. setZoom later selects
    // one of these same strings by text.
    zoomManager.setZoomLevelContributions(zoomContributions);

    // Create the actions
    ZoomInAction zoomInAction = new ZoomInAction(zoomManager);
    zoomInAction.setImageDescriptor(Activator.getImageDescriptor("icons/22/PageDetail_Zoom+.png"));
    zoomInAction.setDisabledImageDescriptor(Activator.getImageDescriptor("icons/22/PageDetail_Zoom+_Disable.png"));
    // Clears the command id GEF gives the action, so the action is not tied to a workbench command
    // definition.
    zoomInAction.setActionDefinitionId(null);
    ZoomOutAction zoomOutAction = new ZoomOutAction(zoomManager);
    zoomOutAction.setImageDescriptor(Activator.getImageDescriptor("icons/22/PageDetail_Zoom-.png"));
    zoomOutAction.setDisabledImageDescriptor(Activator.getImageDescriptor("icons/22/PageDetail_Zoom-_Disable.png"));
    zoomOutAction.setActionDefinitionId(null);
    // The combo finds its zoom manager through the page's active part, which getAdapter supplies
    // for ZoomManager.class.
    ZoomComboContributionItem zoomComboContributionItem = new ZoomComboContributionItem(
        getViewSite().getPage());

    // Get form toolbar
    ToolBarManager toolbarManager = (ToolBarManager) form.getToolBarManager();

    IMenuService menuService = getSite().getService(IMenuService.class);
    // Contributions declared for this toolbar location are added first, so the zoom items appended
    // next end up after them.
    menuService.populateContributionManager(toolbarManager,
        "toolbar:com.valvalor.scan.app.tab.scan.view.pagedetail.form");

    // Add contribution.
    toolbarManager.add(zoomInAction);
    toolbarManager.add(zoomOutAction);
    toolbarManager.add(zoomComboContributionItem);

    // Update toolbar.
    toolbarManager.update(true);

    // Add selection listener.
    getViewSite().getPage().addSelectionListener(
        "com.valvalor.scan.app.tab.scan.view.pagelistgallery", this);

    // Add part listener.
    getViewSite().getPage().addPartListener(this);
    
    // Items listener
    ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
        IResourceChangeEvent.POST_CHANGE);

    // Init content.
    ISelectionService selectionService = getSite().getWorkbenchWindow()
        .getSelectionService();

    ISelection selection = null;

    // The selection listener only reports later changes, so the gallery's current selection is
    // read once here to fill the view at startup.
    if (selectionService != null) {
      selection = selectionService.getSelection("com.valvalor.scan.app.tab.scan.view.pagelistgallery");
    }

    Object element = null;

    // Only a non-empty structured selection gives an element; anything else passes null, which
    // leaves the viewer empty.
    if (selection != null && selection instanceof IStructuredSelection && !selection.isEmpty()) {
      element = ((IStructuredSelection) selection).getFirstElement();
    }

    // The title is set now, but the zoom is not: it waits until the view becomes visible and is
    // activated, through initZoom.
    setContent(element, true, false);

    // Create context menu.
    createContextMenu();
  }

  /**
   * Create context menu.
   */
  private void createContextMenu() {
    final MenuManager menuMgr = new MenuManager();
    Menu menu = menuMgr.createContextMenu(imageViewer.getControl());
    imageViewer.getControl().setMenu(menu);
    // Registering the manager with the viewer as selection provider lets menu contributions target
    // this view's context menu.
    getSite().registerContextMenu(menuMgr, imageViewer);
  }

  /*
   * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
   */
  public Object getAdapter(Class type) {
    // Fetched from the current root edit part rather than the field, so it matches whatever root
    // the viewer holds.
    if (type == ZoomManager.class) {
      return ((ScalableRootEditPart) imageViewer.getRootEditPart())
          .getZoomManager();
    }

    return super.getAdapter(type);
  }

  /*
   * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
   */
  public void setFocus() {
    imageViewer.getControl().setFocus();
  }

  /**
   * @see org.eclipse.ui.part.WorkbenchPart#dispose()
   */
  public void dispose() {
    // cleanup
    thumbnailFile = null;
    
    // Each listener added in createPartControl is removed here; otherwise the workspace and the
    // page would keep calling back into a disposed view.
    ResourcesPlugin.getWorkspace()
    .removeResourceChangeListener(this);

    // Remove part listener.
    getViewSite().getPage().removePartListener(this);

    // Remove selection listener.
    getViewSite().getPage().removeSelectionListener("com.valvalor.scan.app.tab.scan.view.pagelistgallery", this);

    // The toolkit is disposed last, after the listeners are detached.
    toolkit.dispose();
    super.dispose();
  }
  
  /**
   * Set title view.
   */
  void setTitle() {
    // Adjust preferred titles.
    if (thumbnailFile != null && thumbnailFile.exists()) {
      Integer position = null;   
      try {
        // The page position is read from a session property stored under
        // ScanProjectAction.POSITION and must be an Integer.
        position = (Integer)thumbnailFile.getSessionProperty(ScanProjectAction.POSITION);
      } catch (CoreException e) {
        // On failure the position stays null, so the empty title is used.
        Activator.log(IStatus.WARNING, "Unable to get session property", e);
      }
      
      if (position != null) {
        // NLS.bind puts the position into the message's first placeholder; for example, position 3
        // yields the page title with 3 inserted.
        setPartName(NLS.bind(Messages.PageDetailView_TITLE_PAGE, position));
      } else {
        setPartName(Messages.PageDetailView_TITLE_EMPTY);
      }

    } else {
      setPartName(Messages.PageDetailView_TITLE_EMPTY);
    }
  }

  /**
   * Set Zoom.
   */
  private void setZoom() {
    // Adjust preferred zoom setting.
    if (thumbnailFile != null && thumbnailFile.exists()) {
      IPreferenceStore preferenceStore = AppPreference.getPreferenceStore();

      String zoomAsText = ZoomManager.FIT_WIDTH;

      // The preference maps as follows: "page" gives fit all, "height" gives fit height, and
      // "width" gives fit width. Any other value, including an unset one, keeps the fit-width
      // default.
      String zoomValue = preferenceStore.getString("app.preview.zoom");
      if ("page".equals(zoomValue)) {
        zoomAsText = ZoomManager.FIT_ALL;
      } else if ("height".equals(zoomValue)) {
        zoomAsText = ZoomManager.FIT_HEIGHT;
      } else if ("width".equals(zoomValue)) {
        zoomAsText = ZoomManager.FIT_WIDTH;
      }

      // Pending viewer updates are flushed so the fit modes measure the current image figure.
      imageViewer.flush();
      zoomManager.setZoomAsText(zoomAsText);
    } else {
      // With no file shown, the zoom falls back to actual size.
      zoomManager.setZoom(1.0);
    }
  }

  /**
   * Set content.
   *
   * @param element element to display, shown only if it is an existing file
   * @param updateTitle true to update the title
   * @param updateZoom true to update the zoom
   */
  void setContent(Object element, boolean updateTitle, boolean updateZoom) {
    // Items
    if (element != null && element instanceof IFile && ((IFile)element).exists()) {
      // Only an existing workspace file is kept. Null, non-file elements and deleted files all
      // clear the viewer.
      thumbnailFile = (IFile)element;
    } else {
      thumbnailFile = null;
    }
       
    // Set contents.  
    imageViewer.setContents(thumbnailFile);
    
    // Adjust zoom
    if (updateZoom) {
      // The zoom is recomputed after the new contents are set, because the fit modes depend on the
      // new image's size.
      setZoom();
    }
    
    // Title
    if (updateTitle) {
      setTitle();
    }
  }

  /*
   * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    Object element = null;

    if (selection != null && selection instanceof IStructuredSelection && !selection.isEmpty()) {
      // In a multiple selection only the first element is shown.
      element = ((IStructuredSelection) selection).getFirstElement();
    }

    setContent(element, true, true);
  }
  
  /*
   * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
   */
  public void resourceChanged(IResourceChangeEvent event) {    
    // Nothing displayed, nothing to update
    if (thumbnailFile == null) {
      // With nothing shown, no delta can affect the view, so the tree walk is skipped.
      return;
    }

    // Manage
    try {      
      // Manage events
      event.getDelta().accept(this);
    } catch (CoreException e) {
      Activator.log(IStatus.WARNING, "Unable to update resource", e);//$NON-NLS-1$
    }
  }

  /*
   * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
   */
  public boolean visit(IResourceDelta delta) throws CoreException {      
    IResource res = delta.getResource();

    // Returning true descends into the page and thumbnail folders so their files get visited.
    if (res instanceof IFolder && ScanProjectFactory.getPageFolder().equals(res)) {
      return true;
    }
    
    if (res instanceof IFolder && ScanProjectFactory.getThumbnailFolder().equals(res)) {
      return true;
    }
      
    if (res instanceof IFile) {
      IFile element = (IFile)res;
      // Read once: the UI thread may clear the shown file meanwhile.
      IFile shown = thumbnailFile;
      
      // A change to the shown file itself refreshes only the title, whose page position may have
      // changed.
      if (element.equals(shown)) {
        // Display.getCurrent() is null off the UI thread, where the widget update must be posted
        // with asyncExec instead of run directly.
        if (Display.getCurrent() != null) {         
          setTitle();
        } else {
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              setTitle();
            }
          });
        }        
      } else if (shown != null && element.getName().equals(shown.getName())) {
        if (Display.getCurrent() != null) {         
          setContent(thumbnailFile, false, true);
        } else {
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              setContent(thumbnailFile, false, true);
            }
          });
        }
      }
      
      // Files have no children, so the walk stops below them.
      return false;
    } 
        
    // Other containers, such as the workspace root and the project, return true so the walk can
    // reach the two folders.
    return true;
  }

  /*
   * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
   */
  public void partActivated(IWorkbenchPartReference partRef) {
    // Adjust zoom once this part has become visible
    if (initZoom) {
      // The zoom is applied on the first activation after this view became visible, when its
      // control has a real size.
      setZoom();
    }
    
    // Cleared on every activation, so later activations keep the zoom the user chose.
    initZoom = false;
  }

  /*
   * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
   */
  public void partBroughtToTop(IWorkbenchPartReference partRef) { 
    // Do nothing;
  }

  /*
   * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
   */
  public void partClosed(IWorkbenchPartReference partRef) {
    // Do nothing;
  }

  /*
   * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
   */
  public void partDeactivated(IWorkbenchPartReference partRef) {
    // Do nothing;
  }

  /*
   * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
   */
  public void partOpened(IWorkbenchPartReference partRef) {
    // Do nothing;
  }

  /*
   * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
   */
  public void partHidden(IWorkbenchPartReference partRef) {
    // Do nothing;
  }

  /*
   * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
   */
  public void partVisible(IWorkbenchPartReference partRef) {
    // Only this view becoming visible asks for the zoom; other parts leave it
    if (partRef.getPart(false) == this) {
      // partRef.getPart(false) does not restore the part, so checking other parts has no side
      // effect.
      initZoom = true;
    }
  }

  /*
   * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
   */
  public void partInputChanged(IWorkbenchPartReference partRef) { 
    // Do nothing;
  }
}
