/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): a ribbon button with an
 * image, a disabled image, a name, a tooltip, an enabled and a selected state, selection listeners
 * and a dropdown menu.
 */
package com.hexapixel.widgets.ribbon;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;

/**
 * Wraps a flat SWT toggle Button whose shown selection always follows the selected field, so a
 * click only notifies the listeners; setSelected(true) with a ButtonSelectGroup clears the group's
 * other buttons. The disabled image is shown only while the button is disabled and one is set, and
 * the menu manager is made on first use.
 */
public class RibbonButton extends AbstractRibbonGroupItem {
	private final Button button;
	private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	private Image image;
	private Image disabledImage;
	private boolean selected;
	private ButtonSelectGroup buttonSelectGroup;
	private MenuManager menuManager;

	public RibbonButton(RibbonButtonGroup group, Image image, String name, int style) {
		this(group, image, null, name, style);
	}

	public RibbonButton(RibbonButtonGroup group, Image image, Image disabledImage, String name, int style) {
		this(new Button(group.control, SWT.TOGGLE | SWT.FLAT | SWT.LEFT), image, disabledImage, name);
	}

	private RibbonButton(Button button, Image image, Image disabledImage, String name) {
		super(button);
		this.button = button;
		this.image = image;
		this.disabledImage = disabledImage;
		setName(name);
		updateImage();
		button.addListener(SWT.Selection, e -> {
			// The selected state belongs to the program, not to the click.
			button.setSelection(selected);
			for (SelectionListener listener : new ArrayList<SelectionListener>(selectionListeners)) {
				listener.widgetSelected(new SelectionEvent(e));
			}
		});
	}

	public void setName(String name) {
		button.setText(name == null ? "" : name.replace("&", "&&"));
	}

	public void setImage(Image image) {
		this.image = image;
		updateImage();
	}

	public void setDisabledImage(Image disabledImage) {
		this.disabledImage = disabledImage;
		updateImage();
	}

	private void updateImage() {
		button.setImage(!button.getEnabled() && disabledImage != null ? disabledImage : image);
	}

	public void setToolTip(RibbonTooltip tooltip) {
		button.setToolTipText(tooltip.getText());
	}

	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		updateImage();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		button.setSelection(selected);
		if (selected && buttonSelectGroup != null) {
			buttonSelectGroup.selected(this);
		}
	}

	public void setButtonSelectGroup(ButtonSelectGroup buttonSelectGroup) {
		this.buttonSelectGroup = buttonSelectGroup;
		buttonSelectGroup.add(this);
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	public MenuManager getMenuManager() {
		if (menuManager == null) {
			menuManager = new MenuManager();
		}
		return menuManager;
	}

	/**
	 * Opens the dropdown menu under the button.
	 */
	public void showMenu() {
		Menu menu = getMenuManager().createContextMenu(button);
		getMenuManager().update(true);
		Point location = button.toDisplay(0, button.getSize().y);
		menu.setLocation(location);
		menu.setVisible(true);
	}
}
