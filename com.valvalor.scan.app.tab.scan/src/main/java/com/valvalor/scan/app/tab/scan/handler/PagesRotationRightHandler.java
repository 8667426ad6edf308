package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Turns the selected pages a quarter turn to the right (90 degrees); AdjustUndo restores them.
 */
public class PagesRotationRightHandler extends PagesJobHandler {

	public PagesRotationRightHandler() {
		super(Messages.PagesRotationRightHandler_JOB_NAME, Messages.PagesRotationRightHandler_JOB_BEGINTASK,
				Messages.PagesRotationRightHandler_JOB_SUBTASK, true);
	}

	@Override
	void run(IFile thumbnailFile, List<IFile> rollbackList) {
		ScanProjectAction.rotationPage(thumbnailFile, "90", rollbackList);
	}
}
