/*
 * Provides a drop-down of API names gathered from an application configuration; the user may also
 * type a name that is not listed. refreshContent rebuilds the list from scratch on each call.
 * getText and addModifyListener pass through to the underlying combo, so callers can read and
 * watch the chosen or typed value.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class ApiComboBox extends ComboComponent<String> {

	public ApiComboBox(Composite parent) {
		super(parent, SWT.DROP_DOWN, false);
	}

	/**
	 * Gathers into a HashSet both the APIs offered by each sensor group's instrumentation ruleset
	 * and the group's own API, so a name reported by several groups is listed once. A null
	 * ruleset, a null or empty API collection and a null API are skipped.
	 */
	public void refreshContent(ApplicationConfig applicationConfig, boolean notifyListeners) {
    	removeAll();
    	Collection<String> apis = new HashSet<String>();
    	for (SensorGroupConfig sensorGroupConfig : applicationConfig.getSensorGroupConfigs()) {
    		if(sensorGroupConfig.getInstrumentationRuleset() != null){
        		Collection<String> availableApis = sensorGroupConfig.getInstrumentationRuleset().getAvailableAPIs();
        		if(null != availableApis && availableApis.size() > 0){
        			for (String api : availableApis) {
        				apis.add(api);
					}
        		}
    		}
    		String api = sensorGroupConfig.getApi();
    		if(api != null){
    			apis.add(api);
    		}
		}
    	//sort them
    	List<String> sortedApis = new ArrayList<String>(apis);
    	// Natural String order is case-sensitive, so "Web" sorts before "ado". Each name is added
    	// as both label and value.
    	Collections.sort(sortedApis);
    	for (String api : sortedApis) {
        	addItem(api, api);
		}
        applyItemSet(notifyListeners);
        // Clearing the text after the item set is applied leaves no API preselected after a
        // refresh.
        setText(""); //$NON-NLS-1$
	}
	
	/** @return the text of the drop-down: a listed API or one typed in */
	public String getText() {
		return getComboComponent().getText();
	}

	public void addModifyListener(ModifyListener listener) {
		getComboComponent().addModifyListener(listener);
	}

}
