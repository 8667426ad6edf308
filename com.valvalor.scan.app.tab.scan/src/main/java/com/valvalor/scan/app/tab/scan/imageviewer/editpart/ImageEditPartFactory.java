package com.valvalor.scan.app.tab.scan.imageviewer.editpart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Every model of the page detail, a thumbnail file or null, gets an ImageEditPart.
 */
public class ImageEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		return new ImageEditPart(model);
	}
}
