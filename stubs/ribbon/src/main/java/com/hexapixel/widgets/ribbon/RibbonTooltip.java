/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): a tooltip with a title
 * and a description.
 */
package com.hexapixel.widgets.ribbon;

public class RibbonTooltip {
	private final String title;
	private final String content;

	public RibbonTooltip(String title, String content) {
		this.title = title;
		this.content = content;
	}

	String getText() {
		if (title == null) {
			return content;
		}
		return content == null || content.equals(title) ? title : title + "\n" + content;
	}
}
