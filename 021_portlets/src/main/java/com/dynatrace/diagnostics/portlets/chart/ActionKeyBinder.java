/*
 * Turns SWT key presses into runs of JFace actions. Actions are kept in a list in registration
 * order, and on each key press the first enabled action whose accelerator matches the event is
 * run. A match is either the key code ORed with the modifier mask equalling the accelerator, or
 * the typed character equalling the accelerator's key string, ignoring case, with the same
 * modifier names.
 */
package com.dynatrace.diagnostics.portlets.chart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * A Key Adapter which is used to bind keyboard events to actions.
 *
 */
public class ActionKeyBinder extends KeyAdapter {

	private List<IAction> actions = new ArrayList<IAction>(0);
	
	public ActionKeyBinder() {
	}
	
	public void registerAction(IAction action) {
		actions.add(action);
	}
	
	/**
	 * The wrapper carries the accelerator, so the given action's own accelerator is left
	 * unchanged; matching checks the wrapper's enabled state, not the wrapped action's.
	 */
	public void registerAction(final IAction action, int accelerator) {
		Action actionWrapper = new Action() {
			@Override
			public void run() {
				action.run();
			}
		};
		actionWrapper.setAccelerator(accelerator);
		registerAction(actionWrapper);
	}
	
	public void unregisterAction(IAction action) {
		actions.remove(action);
	}
	
	public void clearActionBindings() {
		actions.clear();
	}
	
	private IAction findMatchingAction(KeyEvent e) {
		String charEvent, charAcc;
		String modifierEvent, modifierAcc;
		
		// pressing a modifier key alone never triggers an action
		if (e.keyCode == SWT.MOD1 || e.keyCode == SWT.SHIFT || e.keyCode == SWT.ALT)
			return null;
		
		charEvent = String.valueOf(e.character);
		modifierEvent = getModifierString(e.stateMask);
		
		for (IAction action: actions) {
			if (action == null || !action.isEnabled())
				continue;
			
			int accelerator = action.getAccelerator();
			// Exact check first: Ctrl+S gives keyCode 's' with stateMask SWT.CTRL, which ORed
			// equals an accelerator of SWT.CTRL | 's'.
			if ((e.keyCode | e.stateMask) == accelerator)
				return action;
			
			// When the codes differ, the accelerator's key string is compared with the typed
			// character, ignoring case.
			charAcc = LegacyActionTools.findKeyString(accelerator);
			modifierAcc = getModifierString(accelerator);
			
			if (charAcc != null && charEvent != null && charEvent.equalsIgnoreCase(charAcc)) {
				if ((modifierAcc != null && modifierEvent == null) || (modifierAcc == null && modifierEvent != null))
					continue;
				// getModifierString returns an empty string, not null, when no modifier bit is
				// set, so equal modifier strings decide the match here.
				if ((modifierAcc == null && modifierEvent == null) || (modifierAcc != null && modifierAcc.equalsIgnoreCase(modifierEvent)))
					return action;
			}
			
		}

		return null;
	}
	
	/**
	 * Joins the names of the set modifier bits with "+" in the fixed order Control, Alt, Shift,
	 * Command; with none set the result is "".
	 */
	private static String getModifierString(int keyCode) {
		String modString = "";
		if ((keyCode & SWT.CONTROL) != 0)
			modString = Action.findModifierString(keyCode & SWT.CONTROL);
    	if ((keyCode & SWT.ALT) != 0) {
    		if ("".equals(modString))
    			modString = Action.findModifierString(keyCode & SWT.ALT);
    		else
    			modString += "+" + Action.findModifierString(keyCode & SWT.ALT);
    	}
    	if ((keyCode & SWT.SHIFT) != 0) {
    		if ("".equals(modString))
    			modString = Action.findModifierString(keyCode & SWT.SHIFT);
    		else
    			modString += "+" + Action.findModifierString(keyCode & SWT.SHIFT);
    	}
    	if ((keyCode & SWT.COMMAND) != 0) {
    		if ("".equals(modString))
    			modString = Action.findModifierString(keyCode & SWT.COMMAND);
    		else
    			modString += "+" + Action.findModifierString(keyCode & SWT.COMMAND);
    	}
    	
		return modString;
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// Only the first matching action in registration order runs.
		final IAction action = findMatchingAction(e);
		if (action != null && action.isEnabled())
			action.run();
	}

}
