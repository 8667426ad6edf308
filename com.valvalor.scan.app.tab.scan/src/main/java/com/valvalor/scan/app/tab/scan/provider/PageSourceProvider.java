package com.valvalor.scan.app.tab.scan.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * PageSourceProvider.java
 * This class is the page source provider for all of the scan tab
 * - A selection corresponds to the page selection into the page explorer
 * - A member corresponds to the page currently displays in the page viewer or to the pages currently
 * icons grouped in a page
 * - A rollback page list corresponds to the page list before an action is done
 */
public class PageSourceProvider extends AbstractSourceProvider {
	// =========================================================================
	// CONSTANTS
	// =========================================================================
	
	/**
	 * The empty or data value of the selection variable.
	 */
	public static final String SELECTION = "com.valvalor.scan.app.tab.scan.variable.page.selection";

	/**
	 * The empty or data value of the member variable.
	 */
	public static final String MEMBER = "com.valvalor.scan.app.tab.scan.variable.page.member";

	/**
	 * The rollback page list.
	 */
	public static final String ROLLBACK = "com.valvalor.scan.app.tab.scan.variable.page.rollback";

	// =========================================================================
	// ATTRIBUTE
	// =========================================================================

	/**
	 * The empty or data value of the selection
	 */
	private String pageSelection = "empty";

	/**
	 * The empty or data value of the member
	 */
	private String pageMember = "empty";

	/**
	 *The rollback list of the page list
	 */
	private List<IFile> pageRollbackList = new ArrayList<>();

	// =========================================================================
	// ABSTRACT METHOD
	// =========================================================================

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.ISourceProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.ISourceProvider#getProvidedSourceNames()
	 */
	@Override
	public String[] getProvidedSourceNames() {
		// These three names must match the keys put in getCurrentState and passed to
		// fireSourceChanged, or expressions depending on them never update.
		return new String[] {SELECTION, MEMBER, ROLLBACK};
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.ISourceProvider#getCurrentState()
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Map getCurrentState() {
		// A new map is built on each call, but the rollback entry is the held list itself, not a
		// copy.
		final Map<String, Object> currentState = new HashMap<>();

		currentState.put(SELECTION, pageSelection);
		currentState.put(MEMBER, pageMember);
		currentState.put(ROLLBACK, pageRollbackList);

		return currentState;
	}

	// =========================================================================
	// METHODS
	// =========================================================================

	/**
	 * Specify that the selection is empty or not
	 * @param mode : true if the selection is empty, false otherwise
	 */
	public void setSelection(boolean mode) {
		String status;
		
		if(mode) {
			status = "empty";
		}
		else {
			status = "data";
		}
		
		// Do nothing if the new value is the same as the previous one
		if(status.equals(pageSelection)) {
			return;
		}
		
		// Change the value of the variable
		pageSelection = status;
		// Fired only on a real change; listeners receive the string "empty" or "data", never the
		// boolean.
		fireSourceChanged(ISources.WORKBENCH, SELECTION, pageSelection);
	}

	/**
	 * Specify that the member is empty or not
	 * @param mode : true if the member is empty, false otherwise
	 */
	public void setMember(boolean mode) {
		String status;
		
		if(mode) {
			status = "empty";
		}
		else {
			status = "data";
		}
		
		// Do nothing if the new value is the same as the previous one
		if(status.equals(pageMember)) {
			return;
		}
		
		// Change the value of the variable
		pageMember = status;
		// Same rule as setSelection: no event when the value is unchanged.
		fireSourceChanged(ISources.WORKBENCH, MEMBER, pageMember);
	}
	
	/**
	 * Return the rollback list
	 * @return the rollback list
	 */
	public List<IFile> getRollback() {
		// Returns the held list itself; callers changing it directly fire no source change.
		return this.pageRollbackList;
	}
	
	/**
	 * Set the rollback file list
	 * @param array : The rollback file list
	 */
	public void setRollback(List<IFile> array) {
		// Unlike the two setters above, this always fires, even when the same list is passed
		// again; the list is stored by reference.
		this.pageRollbackList = array;
		
		// Set the new value of the variable
		fireSourceChanged(ISources.WORKBENCH, ROLLBACK, pageRollbackList);
	}
}
