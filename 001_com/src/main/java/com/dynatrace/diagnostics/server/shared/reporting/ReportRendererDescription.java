/*
 * Pairs a ReportRenderer with the metadata of one report format: id, name, description, type,
 * optional super type, visibility, default and page flags, icon and alias. All fields are final
 * and set only by the constructors. The shorter constructor leaves superType and alias null, and
 * getSuperType then falls back to type.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;

public class ReportRendererDescription {
    private final String id;
    private final String name;
	private final String description;
	private final ReportRenderer renderer;
    private final ReportType type;
    private final boolean hidden;
	private final boolean defaultFlag;
	private final boolean pageOriented;
    private final String icon;
    private final String alias;
    /**
     * Null means the format has no separate super type; see getSuperType.
     */
    private final ReportType superType;

	public ReportRendererDescription(
        String id,
        String name,
		String description,
		ReportRenderer renderer,
		ReportType type,
        ReportType superType,
		boolean hidden,
		boolean defaultFlag,
		boolean pageOriented,
		String icon,
		String alias) {

		this.id = id;
		this.name = name;
		this.description = description;
		this.renderer = renderer;
		this.type = type;
		this.superType = superType;
		this.hidden = hidden;
		this.defaultFlag = defaultFlag;
		this.pageOriented = pageOriented;
		this.icon = icon;
		this.alias = alias;
	}

	public ReportRendererDescription(
        String id,
        String name,
        String description,
		ReportRenderer renderer,
		ReportType type,
		boolean hidden,
		boolean defaultFlag,
		boolean pageOriented,
		String icon) {
		// Delegates with superType and alias both null, so getAlias returns null for descriptions
		// built this way.
		this(id, name, description, renderer, type, null, hidden, defaultFlag, pageOriented, icon, null);
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ReportRenderer getRenderer() {
		return renderer;
	}

	public ReportType getType() {
		return type;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isDefault() {
		return defaultFlag;
	}

	public boolean isPageOriented() {
		return pageOriented;
	}

	/**
	 * A null or empty icon counts as unset, so for icon "" and defaultIcon "x.png" the result is
	 * "x.png".
	 */
	public String getIcon(String defaultIcon) {
		return (icon != null && icon.length() > 0) ? icon : defaultIcon;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public String toString() {
		// The name is printed under the label Format; a null alias prints as the text null.
		return String.format("Type: \"%s\"\tFormat: \"%s\"\tAlias: \"%s\"", type, name, alias);
	}

	public ReportType getSuperType() {
		// Falls back to the format's own type when no super type was given.
		if (superType == null) {
			return getType();
		}

		return superType;
	}
}
