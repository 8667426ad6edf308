/*
 * Moves each selected page one position up through PagesJobHandler, in selection order, as a
 * background system job; execute clears the previous rollback, and the false flag registers no new
 * one.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Moves the selected pages one position up.
 */
public class PagesUpHandler extends PagesJobHandler {

	public PagesUpHandler() {
		super(Messages.PagesUpHandler_JOB_NAME, Messages.PagesUpHandler_JOB_BEGINTASK, Messages.PagesUpHandler_JOB_SUBTASK, false);
	}

	@Override
	void run(IFile thumbnailFile, List<IFile> rollbackList) {
		ScanProjectAction.moveUpPage(thumbnailFile);
	}
}
