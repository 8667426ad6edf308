package com.valvalor.scan.app.tab.scan.imageviewer.viewer;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

/**
 * The scrolled GEF viewer of the page detail. Its contents are the thumbnail file of the page to
 * show (or null), turned into a figure by the ImageEditPartFactory.
 */
public class ImageGraphicalViewer extends ScrollingGraphicalViewer {
}
