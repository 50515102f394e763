package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataModel;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The SystemDataModel.
 */
public class SystemDataModel extends AbstractDataModel<Collection<ApplicationConfig>> {


	/**
	 * Constructor.
	 */
	public SystemDataModel() {
		super(SystemDataModel.class.getName());
		// Starts empty, so getDataObjects returns an empty array before the first profile arrives.
		setData(new ArrayList<ApplicationConfig>(0));
	}


	/**
	 * Implement the getDataObjects() method from the AbstractDataModel. For these data models we only have ApplicationConfig objects.
	 */
	@Override
	public Object[] getDataObjects() {
		// Returns a new array in the collection's order.
		return getData().toArray();
	}

}
