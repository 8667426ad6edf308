package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Turns the selected pages a quarter turn to the left (-90 degrees); AdjustUndo restores them.
 */
public class PagesRotationLeftHandler extends PagesJobHandler {

	public PagesRotationLeftHandler() {
		super(Messages.PagesRotationLeftHandler_JOB_NAME, Messages.PagesRotationLeftHandler_JOB_BEGINTASK,
				Messages.PagesRotationLeftHandler_JOB_SUBTASK, true);
	}

	@Override
	void run(IFile thumbnailFile, List<IFile> rollbackList) {
		ScanProjectAction.rotationPage(thumbnailFile, "-90", rollbackList);
	}
}
