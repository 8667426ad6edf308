/*
 * Stand-in for the Nebula Gallery widget (not served by any registry): lays the thumbnails out.
 */
package org.eclipse.nebula.widgets.gallery;

public abstract class AbstractGalleryGroupRenderer {
	public void dispose() {
	}
}
