/*
 * Builds the master side of a preferences master/details form: a flat, single-selection tree that
 * lists five details pages, each of which is also registered as the page shown for its own class.
 * The constructor fills the page list. createMasterPart and registerPages run when the inherited
 * createContent builds the block, and initialise must come after that because it uses the sash and
 * tree created there. Selecting a row is forwarded through the managed form so the details part
 * shows that page, while cancelAction and okAction fan out to initData or saveData on all five
 * pages.
 */
package com.valvalor.scan.app.tab.info.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

@SuppressWarnings("restriction")
public class PreferencesMasterBlock extends MasterDetailsBlock {
	private TreeViewer treeViewer;

	/**
	 * Serves as the tree input, so its order is the row order, and element 0 is the page that
	 * initialise selects first.
	 */
	private final List<IDetailsPage> preferencesPageList = new ArrayList<IDetailsPage>();
	/**
	 * Each page instance is both a tree element and the details page registered for its class, so
	 * the same object is listed, shown and saved.
	 */
	private PreferencesDetailsPageGeneral preferencesDetailsPageGeneral = new PreferencesDetailsPageGeneral();
	private PreferencesDetailsPagePages preferencesDetailsPagePages = new PreferencesDetailsPagePages();
	private PreferencesDetailsPageScan preferencesDetailsPageScan = new PreferencesDetailsPageScan();
	private PreferencesDetailsPageSave preferencesDetailsPageSave = new PreferencesDetailsPageSave();
	private PreferencesDetailsPageMail preferencesDetailsPageMail = new PreferencesDetailsPageMail();

	/**
	 * Presents the input list as flat root rows, because no element reports children or a parent.
	 */
	static class PreferencesPageContentProvider implements ITreeContentProvider {
		@Override
		public void dispose() {
			// DO NOTHING
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// DO NOTHING
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Requires the viewer input to be a List; createMasterPart passes preferencesPageList,
			// so the rows are the five page objects themselves.
			return (((List<?>) inputElement).toArray());
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return (null);
		}

		@Override
		public Object getParent(Object element) {
			return (null);
		}

		@Override
		public boolean hasChildren(Object element) {
			return (false);
		}
	}

	/**
	 * Labels each row with the static getPageName of the page's class, and shows no icon.
	 */
	static class PreferencesPageLabelProvider extends BaseLabelProvider implements ILabelProvider {
		@Override
		public Image getImage(Object element) {
			return (null);
		}

		@Override
		public String getText(Object element) {
			if (element instanceof PreferencesDetailsPageGeneral) {
				return (PreferencesDetailsPageGeneral.getPageName());
			} else if (element instanceof PreferencesDetailsPagePages) {
				return (PreferencesDetailsPagePages.getPageName());
			} else if (element instanceof PreferencesDetailsPageScan) {
				return (PreferencesDetailsPageScan.getPageName());
			} else if (element instanceof PreferencesDetailsPageSave) {
				return (PreferencesDetailsPageSave.getPageName());
			} else if (element instanceof PreferencesDetailsPageMail) {
				return (PreferencesDetailsPageMail.getPageName());
			}
			// Any element that is not one of the five page classes gets the label "???".
			return ("???");
		}
	}

	/**
	 * Constructor
	 */
	public PreferencesMasterBlock() {
		// Insertion order fixes the row order as General, Pages, Scan, Save, Mail.
		preferencesPageList.add(preferencesDetailsPageGeneral);
		preferencesPageList.add(preferencesDetailsPagePages);
		preferencesPageList.add(preferencesDetailsPageScan);
		preferencesPageList.add(preferencesDetailsPageSave);
		preferencesPageList.add(preferencesDetailsPageMail);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.forms.MasterDetailsBlock#createMasterPart(org.eclipse.
	 * ui.forms.IManagedForm, org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
		final FormToolkit toolkit = managedForm.getToolkit();
		Section section = toolkit.createSection(parent, Section.NO_TITLE);
		section.clientVerticalSpacing = 0;
		// SWT.SINGLE limits the selection to one row, so the details part always has one element
		// to show.
		Tree tree = toolkit.createTree(section, SWT.SINGLE | SWT.FULL_SELECTION);
		toolkit.paintBordersFor(tree);
		section.setClient(tree);

		// Registering the section as a form part lets it be named as the source of the selection
		// fired below.
		final SectionPart sectionPart = new SectionPart(section);
		managedForm.addPart(sectionPart);
		treeViewer = new TreeViewer(tree);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Re-fires the tree selection through the managed form, so the details part can
				// pick the page registered for the selected element's class.
				managedForm.fireSelectionChanged(sectionPart, event.getSelection());
			}
		});
		treeViewer.setContentProvider(new PreferencesPageContentProvider());
		treeViewer.setLabelProvider(new PreferencesPageLabelProvider());
		treeViewer.setInput(preferencesPageList);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.forms.MasterDetailsBlock#registerPages(org.eclipse.ui.
	 * forms.DetailsPart)
	 */
	@Override
	protected void registerPages(DetailsPart detailsPart) {
		// Keys each page by its class, which is the class of the tree element holding that same
		// instance, so selecting a row shows that very object.
		detailsPart.registerPage(PreferencesDetailsPageGeneral.class, preferencesDetailsPageGeneral);
		detailsPart.registerPage(PreferencesDetailsPagePages.class, preferencesDetailsPagePages);
		detailsPart.registerPage(PreferencesDetailsPageScan.class, preferencesDetailsPageScan);
		detailsPart.registerPage(PreferencesDetailsPageSave.class, preferencesDetailsPageSave);
		detailsPart.registerPage(PreferencesDetailsPageMail.class, preferencesDetailsPageMail);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.forms.MasterDetailsBlock#createToolBarActions(org.eclipse
	 * .ui.forms.IManagedForm)
	 */
	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
		// DO NOTHING
	}

	/**
	 * Initialise the master block.
	 */
	public void initialise() {
		// sashForm is created by the inherited createContent, so this call needs the block's
		// content to exist; the weights give the tree 25 and the details 75 of the width.
		sashForm.setWeights(new int[] { 25, 75 });
		// Selecting the first list element makes the details part show the General page at startup
		// rather than an empty area.
		StructuredSelection selection = new StructuredSelection(preferencesPageList.get(0));
		treeViewer.setSelection(selection);
	}

	/**
	 * Cancel action (restore saved preferences data).
	 */
	public void cancelAction() {
		// Every page gets initData, not only the one currently shown in the details part.
		preferencesDetailsPageGeneral.initData();
		preferencesDetailsPagePages.initData();
		preferencesDetailsPageScan.initData();
		preferencesDetailsPageSave.initData();
		preferencesDetailsPageMail.initData();
	}

	/**
	 * OK action (save edited preferences data).
	 */
	public void okAction() {
		// Every page saves in list order, whether or not the user ever opened it.
		preferencesDetailsPageGeneral.saveData();
		preferencesDetailsPagePages.saveData();
		preferencesDetailsPageScan.saveData();
		preferencesDetailsPageSave.saveData();
		preferencesDetailsPageMail.saveData();
	}
}
