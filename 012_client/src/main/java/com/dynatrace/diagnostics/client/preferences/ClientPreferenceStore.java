/*
 * Keeps the client's preferences in client.properties under the configured conf directory. The
 * store registers itself as its own change listener. Each change whose new value is non-null
 * rewrites the whole file, and a failed write opens an exception dialog.
 */
package com.dynatrace.diagnostics.client.preferences;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;

import java.io.IOException;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ClientPreferenceStore extends PreferenceStore implements IPropertyChangeListener {

	public ClientPreferenceStore() {
		super(Client.getClientConfig().getDirectoryConf() + "/" + "client.properties");
		try {
			// A missing or unreadable file is ignored, so the store starts without saved values.
			load();
		} catch (IOException e) {
			
		}
		
		addPropertyChangeListener(this);
	}	

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		Object s = event.getNewValue();
		// A change whose new value is null does not trigger a save.
		if(s == null) return;
		
		save();
	}
	
	@Override
	public void save() {
		try {
			super.save();
		} catch (IOException e) { // couldn't write preference file
			DialogCenter.openException("Cannot save settings", e);
		}
	}
}
