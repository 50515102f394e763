/*
 * Holds a view's six descriptive strings, which are set once by the constructor, read back through
 * getters and never changed after construction.
 */
package com.dynatrace.diagnostics.client.dashboard;

/**
 * Describes a view by id, name, icon, category, implementing class and contributing bundle.
 */
public class ViewDescriptor {

	private String name;	
	private String icon;
	private String category;
	private String className;
	private String id;
	private String contributingBundle;	
	
	
	/**
	 * Stores each argument as given with no checks, so any of them may be null and each getter
	 * returns exactly what was passed; the argument order starts with id, unlike the field order.
	 */
	public ViewDescriptor(String id, String name, String icon, String category, String className, String contributingBundle) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.category = category;
		this.className = className;
		this.contributingBundle = contributingBundle;
	}


	public String getContributingBundle() {
		return contributingBundle;
	}


	public String getName() {
		return name;
	}


	public String getIcon() {
		return icon;
	}


	public String getCategory() {
		return category;
	}


	public String getClassName() {
		return className;
	}


	public String getId() {
		return id;
	}
		
}
