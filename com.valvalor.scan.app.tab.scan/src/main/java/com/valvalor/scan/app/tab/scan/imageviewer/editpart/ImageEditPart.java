package com.valvalor.scan.app.tab.scan.imageviewer.editpart;

import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the page that belongs to a thumbnail file at its full size; the zoom manager scales it.
 * A null model, or a page that cannot be read, shows nothing.
 */
public class ImageEditPart extends AbstractGraphicalEditPart {

	private Image image;

	public ImageEditPart(Object model) {
		setModel(model);
	}

	protected IFigure createFigure() {
		if (getModel() instanceof IFile) {
			File pageFile = ScanProjectAction.getPageFile((IFile) getModel());
			if (pageFile != null) {
				try {
					image = new Image(Display.getDefault(), pageFile.getAbsolutePath());
					return new ImageFigure(image);
				} catch (Exception e) {
					Activator.log(IStatus.WARNING, "Unable to load page " + pageFile, e);
				}
			}
		}
		return new Figure();
	}

	protected void createEditPolicies() {
	}

	public void deactivate() {
		super.deactivate();
		if (image != null) {
			image.dispose();
			image = null;
		}
	}
}
