package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * What a list of stored dashboards (or their parts) shows of one: its name, the name to display,
 * description, group and icon.
 */
public abstract class AbstractDashboardPartInfo {

	private String name;
	private String displayName;
	private String description;
	private String groupName;
	private ImageReference imageReference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name to display; the name when none is set. */
	public String getDisplayName() {
		return displayName != null ? displayName : name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/** The icon; null for none. */
	public ImageReference getImageReference() {
		return imageReference;
	}

	public void setImageReference(ImageReference imageReference) {
		this.imageReference = imageReference;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
