/*
 * Wraps a Runnable in a JFace Action for MenuBuilder menus. It adds an optional enablement
 * supplier and a default-item flag that MenuBuilder reads when the menu is shown. The builder
 * setters return this so calls can be chained.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.util.Function;

import org.eclipse.jface.action.Action;

class RunnableAction extends Action implements MenuBuilder.MenuActionBuilder {

	private final Runnable runnable;
	private final Function.Function0<Boolean> isEnabled;
	private boolean isDefaultAction;
	
	public RunnableAction(String title, String image, Runnable runnable, Function.Function0<Boolean> isEnabled) {
	  super(title);
	  this.isEnabled = isEnabled;
	  isDefaultAction = false;
	  if (image != null)
	    setImageDescriptor(ImageManager.getImageDescriptor(image));
	  this.runnable = runnable;
	}
	
	/**
	 * Evaluated on every query, so enablement follows current state; a null supplier means always
	 * enabled.
	 */
	public boolean isEnabled() {
	  if (isEnabled != null)
	    return isEnabled.eval();
	  return true;
	}

	public void run() {
		try {
			// Runs through Client.exec; any exception is printed rather than rethrown, so the menu
			// stays usable.
			Client.exec(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MenuBuilder.MenuActionBuilder setDefaultAction(boolean isDefaultAction) {
	  this.isDefaultAction = isDefaultAction;
	  return this;
	}
	
	public boolean isDefaultAction() {
	  return isDefaultAction;
	}
	
	public MenuBuilder.MenuActionBuilder setKeyAccelerator(int keycode) {
		this.setAccelerator(keycode);
		return this;
	}

}
