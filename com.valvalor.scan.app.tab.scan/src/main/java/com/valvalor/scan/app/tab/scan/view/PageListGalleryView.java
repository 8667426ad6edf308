/*
 * Shows the image files of the scan project's thumbnail folder as a gallery ordered by each file's
 * POSITION session property, keeps the gallery in step with workspace changes, and lets the user
 * reorder pages or import files by drag and drop. createPartControl builds the form, toolbar,
 * viewer and providers, and registers the view as state, selection and resource listener; dispose
 * removes those registrations. Resource deltas are visited on whatever thread reports them and
 * passed to refreshViewer on the UI thread, which drops cached images of changed files and can
 * select a newly added thumbnail. A drop reads the POSITION of the page under the cursor, then a
 * background job imports or moves pages starting at that position, adding one per page.
 */
package com.valvalor.scan.app.tab.scan.view;

import com.valvalor.generic.tools.image.action.ImageMagickUtils;
import com.valvalor.generic.tools.image.action.ImageUtils;
import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;
import com.valvalor.scan.app.tab.scan.provider.PageSourceProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.IStateListener;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.nebula.animation.ScrollingSmoother;
import org.eclipse.nebula.animation.movement.ExpoOut;
import org.eclipse.nebula.jface.galleryviewer.GalleryTreeViewer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
import org.eclipse.nebula.widgets.gallery.NoGroupRenderer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * The view registers itself as the listener for the view-mode command state, for part selections
 * and for workspace changes, so each callback below runs on this one instance.
 */
public class PageListGalleryView extends ViewPart implements ISelectionListener, IResourceChangeListener, IResourceDeltaVisitor, IStateListener {

	private Form form;
	private FormToolkit toolkit;
	/**
	 * Package-visible and null until createPartControl runs; refreshViewer checks it because
	 * workspace events can arrive before the control exists or after it is disposed.
	 */
	GalleryTreeViewer galleryViewer;
	
	public PageListGalleryView() {
		super();
	}

	@Override
	public void createPartControl(Composite parent) {
		String os = Platform.getOS();
		toolkit = new FormToolkit(parent.getDisplay());
		// The form background is set to the widget background colour only on platforms other than
		// win32 and macosx.
		if ("win32".equals(os) || "macosx".equals(os)) {
			// don't set background in win32 and mac
		} else {
			toolkit.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		
		form = toolkit.createForm(parent);
		form.setText("");
		toolkit.decorateFormHeading(form);
		
		// Toolbar contributions declared for this form's menu URI are added here, and update(true)
		// forces them to be shown before the body is built.
		ToolBarManager toolbarManager = (ToolBarManager)form.getToolBarManager();
		IMenuService menuService = getSite().getService(IMenuService.class);
		menuService.populateContributionManager(toolbarManager, "toolbar:com.valvalor.scan.app.tab.scan.view.pagelistgallery.form");
		toolbarManager.update(true);
		
		form.getBody().setLayout(new FillLayout(SWT.VERTICAL));
		
		// SWT.MULTI lets several thumbnails be selected, which is why drag and move work on whole
		// arrays of elements.
		galleryViewer = new GalleryTreeViewer(form.getBody(), SWT.MULTI | SWT.V_SCROLL);
		galleryViewer.setContentProvider(new GalleryContentProvider());
		galleryViewer.setLabelProvider(new GalleryLabelProvider());
		galleryViewer.setComparator(new GalleryViewerComparator());
		// The view site is the input: the content provider maps it to the single thumbnail folder,
		// and expandAll makes that folder's files visible as gallery items.
		galleryViewer.setInput(getViewSite());
		galleryViewer.expandAll();
		
		ICommandService commandService = getSite().getService(ICommandService.class);
		// The radio state of the view-mode command holds a string naming the layout; it is applied
		// once here and again on each change through handleStateChange.
		State viewMode = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.PagesViewMode").getState("org.eclipse.ui.commands.radioState");
		setGalleryViewMode(viewMode);
		viewMode.addListener(this);
		
		// smooth scroll
		ScrollingSmoother scrollingSmoother = new ScrollingSmoother(galleryViewer.getGallery(), new ExpoOut());
		scrollingSmoother.smoothControl(true);
		
		getSite().setSelectionProvider(galleryViewer);
		// Selections from the part with this id reach selectionChanged, which tells the page
		// source provider whether anything is selected.
		getViewSite().getPage().addSelectionListener("com.valvalor.scan.app.tab.scan.view.pagelistgallery", this);
		
		// Listener of resource change
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		
		// DragNDrop
		galleryViewer.addDragSupport(DND.DROP_MOVE, new Transfer[] {LocalSelectionTransfer.getTransfer()}, new SelectionDragSourceListener(galleryViewer));
		// Dragging offers only the local selection, while dropping also accepts FileTransfer so
		// files dragged in from the operating system are imported instead of moved.
		galleryViewer.addDropSupport(DND.DROP_MOVE, new Transfer[] {LocalSelectionTransfer.getTransfer(), FileTransfer.getInstance()}, new SelectionDropListener(galleryViewer));
		
		// keyboard support
		galleryViewer.getGallery().addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter opens the page detail view, the same action as a double click; failure to
				// open it is logged, not shown.
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
					try {
						getViewSite().getPage().showView("com.valvalor.scan.app.tab.scan.view.pagedetail");
					} catch (PartInitException ex) {
						Activator.log(IStatus.WARNING, "Unable to show view", ex);
					}
				}

				// Delete runs the delete command only when the selection is not empty; any failure
				// to run it, including an unknown command, is logged as a warning.
				if (e.keyCode == SWT.DEL && !galleryViewer.getSelection().isEmpty()) {
					IHandlerService handlerService = getSite().getService(IHandlerService.class);
					try {
						handlerService.executeCommand("com.valvalor.scan.app.tab.scan.command.PagesDelete", null);
					} catch (Exception ex) {
						Activator.log(IStatus.WARNING, "com.valvalor.scan.app.tab.scan.command.PagesDelete command not found", ex);
					}
				}
			}
		});
		
		galleryViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				try {
					getViewSite().getPage().showView("com.valvalor.scan.app.tab.scan.view.pagedetail");
				} catch (PartInitException ex) {
					Activator.log(IStatus.WARNING, "Unable to show view", ex);
				}
			}
		});
		
		createContextMenu();
	}

	/**
	 * Create context menu
	 */
	private void createContextMenu() {
		// Registering the menu manager with the site lets menu contributions for this viewer be
		// added to the context menu.
		MenuManager menuManager = new MenuManager();
		Menu menu = menuManager.createContextMenu(galleryViewer.getControl());
		galleryViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuManager, galleryViewer);
	}
	
	@Override
	public void handleStateChange(State state, Object oldValue) {
		// Called on every change of the view-mode radio state, so switching mode swaps the gallery
		// renderers while the view is open.
		setGalleryViewMode(state);
	}
	
	@Override
	public void setFocus() {
		galleryViewer.getGallery().setFocus();
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The provider receives true when nothing is selected: a null or empty selection gives
		// true, a selection of one thumbnail gives false.
		ISourceProviderService sourceProviderService = getSite().getService(ISourceProviderService.class);
		PageSourceProvider pageSourceProvider = (PageSourceProvider)sourceProviderService.getSourceProvider("com.valvalor.scan.app.tab.scan.variable.page.selection");
		if (selection != null) {
			pageSourceProvider.setSelection(selection.isEmpty());
		} else {
			pageSourceProvider.setSelection(true);
		}
	}
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// Walks the delta tree through visit below; each false it returns stops descent below
			// that resource.
			event.getDelta().accept(this);
		} catch (CoreException e) {
			Activator.log(IStatus.WARNING, "Unable to update resource", e);
		}
	}

	@Override
	public boolean visit(IResourceDelta delta) {
		final IResource res = delta.getResource();
		// The page folder returns true so its changed files are visited one by one; the thumbnail
		// folder returns false, so its files are never visited and only a CHANGED folder delta
		// triggers a plain refresh.
		if (res instanceof IFolder && ScanProjectFactory.getPageFolder().equals(res)) {
			return true;
		} else if (res instanceof IFolder && ScanProjectFactory.getThumbnailFolder().equals(res)) {
			// change on the thumbnail folder
			if (delta.getKind() == IResourceDelta.CHANGED) {
				// Display.getCurrent is non-null only on the UI thread; from any other thread,
				// such as a background job, the refresh is posted to the display with asyncExec.
				if (Display.getCurrent() != null) {
					refreshViewer(false, false, null);
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							refreshViewer(false, false, null);
						}
					});
				}
			}
			return false;
		} else if (res instanceof IFile) {
			// An added file asks for its thumbnail to be selected, a changed or removed one for
			// its cached image to be dropped; for example adding a page file named like an
			// existing thumbnail refreshes and then selects that thumbnail.
			final boolean selectThumbnail = (delta.getKind() == IResourceDelta.ADDED);
			final boolean updateThumbnail = (delta.getKind() == IResourceDelta.CHANGED || delta.getKind() == IResourceDelta.REMOVED);
			
			if (Display.getCurrent() != null) {
				refreshViewer(selectThumbnail, updateThumbnail, delta.getResource());
			} else {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						refreshViewer(selectThumbnail, updateThumbnail, delta.getResource());
					}
				});
			}
			return false;
		}
		return true;
	}

	/**
	 * Refreshes the whole gallery, optionally evicting the cached image of one file and optionally
	 * selecting the thumbnail whose name matches updateResource.
	 */
	void refreshViewer(boolean selectThumbnail, boolean updateThumbnail, IResource updateResource) {
		// Guards calls that arrive before createPartControl has built the viewer or after the view
		// has closed.
		if (galleryViewer == null || galleryViewer.getControl().isDisposed()) {
			return;
		}
		
		Image image = null;
		if (updateThumbnail && updateResource != null && updateResource instanceof IFile) {
			IFile pageFile = (IFile)updateResource;
			GalleryLabelProvider galleryLabelProvider = (GalleryLabelProvider)galleryViewer.getLabelProvider();
			// The image is removed from the cache before the refresh so getImage reloads it from
			// disk, but disposed only after the refresh so items never draw a disposed image in
			// between.
			image = galleryLabelProvider.images.remove(pageFile.getName());
		}
		
		galleryViewer.refresh(true);
		galleryViewer.expandAll();
		
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		
		// Selection happens only while the gallery selection is empty, so when several files are
		// added in one delta the first matching thumbnail is selected and the later ones leave it
		// unchanged.
		if (selectThumbnail && galleryViewer.getSelection().isEmpty() && updateResource != null && updateResource instanceof IFile) {
			IFile pageFile = (IFile)updateResource;
			// The thumbnail shares the page file's name; findMember returns null when no such
			// thumbnail exists yet, and then nothing is selected.
			IFile thumbnailFile = (IFile)ScanProjectFactory.getThumbnailFolder().findMember(pageFile.getName());
			if (thumbnailFile != null) {
				StructuredSelection selection = new StructuredSelection(thumbnailFile);
				galleryViewer.setSelection(selection);
			}
		}
	}

	@Override
	public void dispose() {
		// Each registration made in createPartControl is undone here, with the command state
		// looked up again by the same command and state ids.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		getViewSite().getPage().removeSelectionListener("com.valvalor.scan.app.tab.scan.view.pagelistgallery", this);
		ICommandService commandService = getSite().getService(ICommandService.class);
		State viewMode = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.PagesViewMode").getState("org.eclipse.ui.commands.radioState");
		viewMode.removeListener(this);
		
		// The toolkit is disposed before the superclass dispose.
		toolkit.dispose();
		super.dispose();
	}
	
	/**
	 * Disposes the current group and item renderers, then installs new ones chosen by the state's
	 * string value; a value matching none of the five names installs no new renderer.
	 */
	private void setGalleryViewMode(State state) {
		Gallery gallery = galleryViewer.getGallery();
		if (gallery.getItemRenderer() != null) {
			gallery.getItemRenderer().dispose();
		}
		if (gallery.getGroupRenderer() != null) {
			gallery.getGroupRenderer().dispose();
		}
		String viewMode = (String)state.getValue();
		// The mosaique mode lays items out as fixed 256 by 65 list rows with fixed margins, while
		// the other modes show thumbnails of growing size with margins spread automatically.
		if ("mosaique".equals(viewMode)) {
			NoGroupRenderer gr = new NoGroupRenderer();
			gr.setMinMargin(2);
			gr.setItemHeight(65);
			gr.setItemWidth(256);
			gr.setAutoMargin(false);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			ListItemRenderer ir = new ListItemRenderer();
			gallery.setItemRenderer(ir);
		} else if ("low".equals(viewMode)) {
			NoGroupRenderer gr = new NoGroupRenderer();
			gr.setMinMargin(2);
			gr.setItemHeight(65);
			gr.setItemWidth(55);
			gr.setAutoMargin(true);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
			gallery.setItemRenderer(ir);
		} else if ("medium".equals(viewMode)) {
			NoGroupRenderer gr = new NoGroupRenderer();
			gr.setMinMargin(2);
			gr.setItemHeight(140);
			gr.setItemWidth(118);
			gr.setAutoMargin(true);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
			gallery.setItemRenderer(ir);
		} else if ("high".equals(viewMode)) {
			NoGroupRenderer gr = new NoGroupRenderer();
			gr.setMinMargin(2);
			gr.setItemHeight(260);
			gr.setItemWidth(218);
			gr.setAutoMargin(true);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
			gallery.setItemRenderer(ir);
		} else if ("veryhigh".equals(viewMode)) {
			NoGroupRenderer gr = new NoGroupRenderer();
			gr.setMinMargin(2);
			gr.setItemHeight(380);
			gr.setItemWidth(320);
			gr.setAutoMargin(true);
			gr.setAlwaysExpanded(true);
			gallery.setGroupRenderer(gr);
			DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
			gallery.setItemRenderer(ir);
		}
	}
	
	/**
	 * The content provider for the {@link PageListGalleryView}
	 * @see PageListGalleryView
	 * @see ITreeContentProvider
	 */
	class GalleryContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof IViewSite) {
				return new Object[] { ScanProjectFactory.getThumbnailFolder() };
			} else if (inputElement instanceof IFolder) {
				IFolder folder = (IFolder)inputElement;
				try {
					// INCLUDE_PHANTOMS also lists phantom resources, which do not exist; the label
					// provider's exists checks give them no image and, unless a POSITION is found
					// first, no text.
					return folder.members(IContainer.INCLUDE_PHANTOMS);
				} catch (CoreException e) {
					Activator.log(IStatus.WARNING, "Unable to get folder members", e);
				}
			}
			
			return null;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IViewSite) {
				return new Object[] { ScanProjectFactory.getThumbnailFolder() };
			} else if (parentElement instanceof IFolder ) {
				IFolder folder = (IFolder)parentElement;
				IResource[] resources = null;
				try {
					resources = folder.members(IContainer.INCLUDE_PHANTOMS);
				} catch (CoreException e) {
					Activator.log(IStatus.WARNING, "Unable to get folder members", e);
				}
				
				// activate or desactivate menu item when folder is empty
				ISourceProviderService sourceProviderService = getSite().getService(ISourceProviderService.class);
				PageSourceProvider pageSourceProvider = (PageSourceProvider)sourceProviderService.getSourceProvider("com.valvalor.scan.app.tab.scan.variable.page.member");
				if (resources != null) {
					pageSourceProvider.setMember(resources.length <= 0);
				} else {
					pageSourceProvider.setMember(true);
				}
				
				return resources;
			}
			
			return null;
		}

		@Override
		public Object getParent(Object element) {
			// Mirrors the tree shape: a folder's parent is the view site and a file's parent is
			// its containing folder.
			if (element instanceof IFolder) {
				return getViewSite();
			} else if (element instanceof IFile) {
				IFile file = (IFile)element;
				return file.getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// The view site always has children, a folder has them when at least one member is
			// listed, and everything else, including a folder that could not be listed, has none.
			if (element instanceof IViewSite) {
				return true;
			} else if (element instanceof IFolder) {
				IFolder folder = (IFolder)element;
				try {
					if (folder.members(IContainer.INCLUDE_PHANTOMS).length > 0) {
						return true;
					} else {
						return false;
					}
				} catch (CoreException e) {
					Activator.log(IStatus.WARNING, "Unable to get folder members", e);
				}
			}
			
			return false;
		}
	}

	/**
	 * The label provider for the {@link PageListGalleryView}
	 * @see PageListGalleryView
	 * @see ILabelProvider
	 */
	class GalleryLabelProvider extends BaseLabelProvider implements ILabelProvider {
		
		/**
		 * Cache of loaded images keyed by file name only, not full path; refreshViewer removes
		 * entries to force reloads, and dispose frees whatever is left.
		 */
		public Map<String, Image> images = new HashMap<String, Image>();
		
		@Override
		public Image getImage(Object element) {
			if (element instanceof IViewSite) {
				return null;
			}
			
			if (element instanceof IFolder) {
				return null;
			} else if (element instanceof IFile && ((IFile)element).exists()) {
				try {
					IFile file = (IFile)element;
					// The element's whole image file is loaded from its file system location into
					// an SWT image, once per file name until evicted.
					String thumbnailFile = file.getLocation().toFile().getAbsolutePath();
					Image image = images.get(file.getName());
					if (image == null) {
						image = new Image(Display.getDefault(), thumbnailFile);
						images.put(file.getName(), image);
					}
					return image;
				} catch (SWTError e) {
					Activator.log(IStatus.WARNING, "Unable to load thumbnail", e);
				} catch (Exception e) {
					Activator.log(IStatus.WARNING, "Unable to load thumbnail", e);
				}
			}
			
			return null;
		}
		
		@Override
		public String getText(Object element) {
			if (element instanceof IViewSite) {
				return "";
			}
			
			if (element instanceof IFile && ((IFile)element).exists()) {
				try {
					// The label is the page's POSITION session property formatted by the message;
					// a file without that property falls through to its plain name.
					Integer position = (Integer)((IFile)element).getSessionProperty(ScanProjectAction.POSITION);
					if (position != null) {
						return NLS.bind(Messages.PageListGalleryView_THUMBNAIL_TITLE, position);
					}
				} catch (CoreException e) {
					Activator.log(IStatus.WARNING, "Unable to get session property", e);
					// A failure to read the property gives an empty label instead of the file
					// name.
					return "";
				}
			}
			
			if (element instanceof IResource && ((IResource)element).exists()) {
				return ((IResource)element).getName();
			}

			return null;
		}
		
		@Override
		public void dispose() {
			super.dispose();
			// dispose images created by this label provider
			for (Image element : images.values()) {
				element.dispose();
			}
			images.clear();
		}
	}
	
	/**
	 * The {@link ViewerComparator} for the {@link PageListGalleryView}
	 * @see PageListGalleryView
	 * @see ViewerComparator
	 */
	class GalleryViewerComparator extends ViewerComparator {
		/**
		 * Two files are ordered by POSITION ascending, for example 3 before 5; any other pair uses
		 * the default label comparison, and a file missing its position sorts after the other.
		 */
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (!(e1 instanceof IFile)) {
				return super.compare(viewer, e1, e2);
			}

			if (!(e2 instanceof IFile)) {
				return super.compare(viewer, e1, e2);
			}

			try {
				Integer pos1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
				Integer pos2 = (Integer)((IFile)e2).getSessionProperty(ScanProjectAction.POSITION);
				if (pos1 == null || pos2 == null) {
					// e1 or e2 not yet ok to compare
					return 1;
				} else {
					return pos1.compareTo(pos2);
				}
			} catch (CoreException e) {
				Activator.log(IStatus.WARNING, "Unable to get session property", e);
				return 1;
			}			
		}
	}
	
	/**
	 * Class to manage the start, the set data and the finished
	 * of the Drag Source action.
	 *
	 */
	class SelectionDragSourceListener implements DragSourceListener {

		/**
		 * The viewer whose selection is dragged; it is read both when the drag starts and when its
		 * data is requested.
		 */
		private Viewer viewer;
				
		public SelectionDragSourceListener(Viewer viewer) {
			super();
			this.viewer = viewer;
		}
		
		@Override
		public void dragStart(DragSourceEvent event) {
			// An empty or missing selection cancels the drag before any image is loaded.
			ISelection selection = viewer.getSelection();
			if (selection == null || selection.isEmpty()) {
				event.doit = false;
				return;
			}
			
			if (selection instanceof IStructuredSelection) {
				// The first selected element is cast to IFile and its image file is loaded only to
				// build the drag feedback image.
				IFile firstElement = (IFile)((IStructuredSelection)selection).getFirstElement();
				String thumbnailFile = firstElement.getLocation().toFile().getAbsolutePath();
				Image image = null;
				try {
					image = new Image(Display.getDefault(), thumbnailFile);
				} catch (SWTError e) {
					// nothing
				} catch (Exception e) {
					// nothing
				}
				if (image != null) {
					// A 120 by 120 resized copy becomes the drag image and the full-size original
					// is disposed at once; the copy is disposed in dragFinished.
					event.image = ImageUtils.resize(image, 120, 120);
					image.dispose();
				}
				return;
			}
			
			event.doit = false;
		}

		@Override
		public void dragSetData(DragSourceEvent event) {
			// The selection is put both on the event and on LocalSelectionTransfer, and the drop
			// side reads the latter as an IStructuredSelection.
			IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
			event.data = selection.toArray();
			LocalSelectionTransfer.getTransfer().setSelection(selection);
		}

		@Override
		public void dragFinished(DragSourceEvent event) {
			// dispose image added by dragStart()
			if (event.image != null && !event.image.isDisposed()) {
				event.image.dispose();
			}
			event.image = null;
		}
	}
	
	/**
	 * Class to manage the drop action 
	 * The listener to use for the gallery viewer of this view
	 *
	 */
	class SelectionDropListener extends ViewerDropAdapter {
		
		// drop position
		private Integer dropPosition = null;
		
		/**
		 * Instantiates a new selection drop listener.
		 *
		 * @param viewer the viewer
		 */
		protected SelectionDropListener(Viewer viewer) {
			super(viewer);
		}

		@Override
		public boolean validateDrop(Object target, int operation, TransferData transferType) {
			// Any target is accepted; only the transfer type decides, and it must be a local
			// selection or a file list.
			if (!LocalSelectionTransfer.getTransfer().isSupportedType(transferType) 
					&& !FileTransfer.getInstance().isSupportedType(transferType)) {
				
				return false;
			} else {
				return true;
			}
		}
		
		@Override
		public void dragOver(DropTargetEvent event) {
			// Auto-scrolls while dragging near an edge: the cursor is mapped into gallery
			// coordinates, and with a height of 500 the top zone is y below 100 and the bottom
			// zone y above 400.
			Gallery gallery = ((GalleryTreeViewer)getViewer()).getGallery();
			Point pt = Display.getDefault().map(null, gallery, event.x, event.y);
			
			Rectangle bounds = gallery.getBounds();
			if (pt.y < bounds.y + (bounds.height / 5)) {
				ScrollBar scrollBar = gallery.getVerticalBar();
				if (scrollBar.getSelection() > 0) {
					// Scrolls by half the bar increment, and only while not already at the top or
					// the maximum.
					scrollBar.setSelection(scrollBar.getSelection() - (scrollBar.getIncrement() / 2));
					Event e = new Event();
					e.detail = SWT.PAGE_UP;
					// Listeners are notified by hand because setSelection alone does not fire a
					// selection event, and the gallery is redrawn to show the new offset.
					scrollBar.notifyListeners(SWT.Selection, e);
					gallery.redraw();
				}
			} else if (pt.y > bounds.y + (4 * (bounds.height / 5))) {
				ScrollBar scrollBar = gallery.getVerticalBar();
				if (scrollBar.getSelection() < scrollBar.getMaximum()) {
					scrollBar.setSelection(scrollBar.getSelection() + (scrollBar.getIncrement() / 2));
					Event e = new Event();
					e.detail = SWT.PAGE_DOWN;
					scrollBar.notifyListeners(SWT.Selection, e);
					gallery.redraw();
				}
			}
		}

		@Override
		public void drop(DropTargetEvent event) {
			// Finds the cell under the mouse and records its page's POSITION; dropping on empty
			// space or on a page without the property leaves dropPosition null.
			GalleryTreeViewer viewer = (GalleryTreeViewer)getViewer();
			dropPosition = null;
			Point mousePoint = Display.getDefault().map(null, viewer.getGallery(), event.x, event.y);
			ViewerCell cell = viewer.getCell(mousePoint);
			if (cell != null) {
				Object element = cell.getElement();
				if (element != null && element instanceof IFile) {
					try {
						dropPosition = (Integer) ((IFile) element).getSessionProperty(ScanProjectAction.POSITION);
					} catch (CoreException e) {
						Activator.log(IStatus.WARNING, "Unable to get session property", e);
					}
				}
			}
			
			// keep dropPosition variable and launch performDrop()
			super.drop(event);
		}
		
		@Override
		public boolean performDrop(Object data) {
			// get drop position of dest page from the selected viewer
			Integer position = dropPosition;
			// reset dropPosition
			dropPosition = null;
			
			if (data == null) {
				return false;
			}
			
			// clear ScanProjectAction for rollback undo command
			ISourceProviderService sourceProviderService = getSite().getService(ISourceProviderService.class);
			// The rollback state is cleared before both imports and moves, even when the data type
			// is then rejected.
			ScanProjectAction.clearRollback(sourceProviderService);
			
			// check type data of drag source : String[] imported by the "OS Viewer" or IStructuredSelection internal
			if (data instanceof String[]) {
				return performImport((String[])data, position);
			} else if (data instanceof IStructuredSelection) {
				return performMove(((IStructuredSelection)data).toArray(), position);
			} else {
				return false;
			}
		}

		/**
		 * Perform import of a list of source files dropped from the "OS Viewer"<br/>
		 *  -> converted into pages of the page folder<br/>
		 *  -> at the drop position
		 *  
		 * @param files The list of source files selected on the "OS Viewer".
		 * @param beginPosition drop position on selected viewer
		 * @return always false, the import runs in a background job
		 */
		private boolean performImport(final String[] files, final Integer beginPosition) {
			// An empty or missing path list schedules nothing.
			if (files == null || files.length <= 0) {
				return false;
			}
			
			Job job = new Job(Messages.PageListGalleryView_JOB_IMPORT_NAME) {
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Each dropped document is converted to one or more images added one after
					// another; with beginPosition 4, a document converted to three images lands at
					// 4, 5 and 6 and the next file starts at 7.
					Integer position = beginPosition;
					
					monitor.beginTask(Messages.PageListGalleryView_JOB_IMPORT_BEGINTASK, IProgressMonitor.UNKNOWN);
					monitor.subTask(Messages.PageListGalleryView_JOB_IMPORT_SUBTASK);

					// The preference value serves both as the temporary file's extension and as
					// the format passed to the conversion.
					String tempFormatValue = AppPreference.getPreferenceStore().getString("app.pages.temp.format");
					File pageFolderPath = ScanProjectFactory.getPageFolder().getLocation().toFile();
					
					for (String fileName : files) {
						// canceled job
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						
						File file = new File(fileName);
						
						// Unreadable paths and directories are skipped silently, with no log
						// entry.
						if (!file.canRead() || file.isDirectory()) {
							continue;
						}
						
						monitor.setTaskName(NLS.bind(Messages.PageListGalleryView_JOB_IMPORT_TASKNAME, file.getName()));

						try {
							// createTempFile creates an empty uniquely named file in the page
							// folder that serves as the conversion target.
							File imageFile = File.createTempFile("page", "." + tempFormatValue, pageFolderPath);
							List<File> convertFileList = ImageMagickUtils.imageMagickConvertDocumentToImage(file, imageFile, tempFormatValue);
							// A document that converts to nothing is skipped, its temporary file
							// removed, and the import goes on with the next dropped file.
							if (convertFileList.isEmpty()) {
								imageFile.delete();
								continue;
							}
							for (File convertFile : convertFileList) {
								// canceled job
								if (monitor.isCanceled()) {
									return Status.CANCEL_STATUS;
								}
								// With no drop position each page goes through the addPage call
								// without a position, so no counter is kept.
								if (position != null) {
									ScanProjectAction.addPage(convertFile, position);
									// next position if there is more that one page to import
									position = new Integer(position.intValue() + 1);
								} else {
									ScanProjectAction.addPage(convertFile);
								}
							}
						} catch (Exception e) {
							Activator.log(IStatus.WARNING, "Unable to import file", e);
						}
					}
					
					monitor.done();
					return Status.OK_STATUS;
				}
			};
			
			// The import runs as a user job with a progress dialog, taskbar progress and an import
			// icon.
			job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
			job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
			job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Import.png"));
			// Using the workspace root as scheduling rule keeps the job from running alongside
			// other jobs that hold a rule over the workspace.
			job.setRule(ResourcesPlugin.getWorkspace().getRoot());
			job.setUser(true);
			job.schedule();

			return false;
		}

		/**
		 * Perform move of a list of source pages on the "Page Viewer"<br/>
		 *  -> at the drop position
		 *  
		 * @param files The list of source pages selected on the "Page Viewer".
		 * @param beginPosition drop position on selected viewer
		 * @return always false, the move runs in a background job
		 */
		private boolean performMove(final Object[] files, final Integer beginPosition) {
			// An empty or missing element list schedules nothing.
			if (files == null || files.length <= 0) {
				return false;
			}

			// sort source page
			Arrays.sort(files, new Comparator<Object>() {
				@Override
				public int compare(Object e1, Object e2) {
					if (!(e1 instanceof IFile)) {
						return 0;
					}

					if (!(e2 instanceof IFile)) {
						return 0;
					}
					
					try {
						Integer pos1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
						Integer pos2 = (Integer)((IFile)e2).getSessionProperty(ScanProjectAction.POSITION);
						if (pos1 == null || pos2 == null) {
							// e1 or e2 not yet ok to compare
							return 1;
						} else {
							return pos1.compareTo(pos2);
						}
					} catch (CoreException e) {
						Activator.log(IStatus.WARNING, "Unable to get session property", e);
						return 1;
					}					
				}
			});
			
			Job job = new Job(Messages.PageListGalleryView_JOB_MOVE_NAME) {
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Pages go in sorted order to increasing targets: pages at 7 and 2 dropped on
					// the page at 4 become 2 then 7, moved to 4 and 5.
					Integer position = beginPosition;
					
					// The task total is the element count and each element, file or not, adds one
					// unit, so progress ends at the total.
					monitor.beginTask(Messages.PageListGalleryView_JOB_MOVE_BEGINTASK, files.length);
					monitor.subTask(Messages.PageListGalleryView_JOB_MOVE_SUBTASK);

					for (Object file : files) {
						// canceled job
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						
						// Non-file elements are skipped and leave the target position unchanged.
						if (file != null && file instanceof IFile) {
							if (position != null) {
								ScanProjectAction.movePage((IFile)file, position);
								// next position if there is more that one page to move
								position = new Integer(position.intValue() + 1);
							} else {
								ScanProjectAction.movePage((IFile)file);
							}
						}
						monitor.worked(1);
					} 
					
					monitor.done();

					return Status.OK_STATUS;
				}
			};
			
			job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
			// Unlike the import, the move runs as a system job with no progress dialog but under
			// the same workspace-root rule.
			job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);
			job.setRule(ResourcesPlugin.getWorkspace().getRoot());
			job.setSystem(true);
			job.schedule();

			return false;
		}
	}

}
