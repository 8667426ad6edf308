package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Moves the selected pages one position down.
 */
public class PagesDownHandler extends PagesJobHandler {

	public PagesDownHandler() {
		super(Messages.PagesDownHandler_JOB_NAME, Messages.PagesDownHandler_JOB_BEGINTASK, Messages.PagesDownHandler_JOB_SUBTASK, false);
	}

	@Override
	void run(IFile thumbnailFile, List<IFile> rollbackList) {
		ScanProjectAction.moveDownPage(thumbnailFile);
	}

	/**
	 * The last selected page moves first, so that neighbours selected together keep their order.
	 */
	@Override
	Object[] order(Object[] elements) {
		Object[] reversed = new Object[elements.length];
		for (int i = 0; i < elements.length; i++) {
			reversed[i] = elements[elements.length - 1 - i];
		}
		return reversed;
	}
}
