/*
 * Holds three enum settings for the folder header and saves them as three enum attributes of a
 * memento. Only a change of header type is reported to listeners, under PROPERTY_HEADER_TYPE; the
 * two alignment setters change their field without firing an event. Restoring falls back to fixed
 * defaults, not to the current values, for any attribute the memento lacks.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration;

import com.dynatrace.diagnostics.portlets.text.Alignment;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolderHeaderType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * How the folders of a dashboard draw their header: the default tabs, a custom header (with the
 * dashlet's name and description aligned as set) or none.
 */
public class PortletFolderDesignConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE = "folderDesign"; //$NON-NLS-1$
	/**
	 * Qualified by the class name, unlike the plain "headerType" key used inside the memento.
	 */
	public static final String PROPERTY_HEADER_TYPE = PortletFolderDesignConfig.class.getName() + ".headerType"; //$NON-NLS-1$

	private static final String ATTRIBUTE_HEADER_TYPE = "headerType"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME_ALIGNMENT = "nameAlignment"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DESCRIPTION_ALIGNMENT = "descriptionAlignment"; //$NON-NLS-1$

	/**
	 * These defaults are the same ones restoreValidatedState falls back to.
	 */
	private PortletFolderHeaderType headerType = PortletFolderHeaderType.DEFAULT;
	private Alignment customHeaderNameAlignment = Alignment.LEFT;
	private Alignment customHeaderDescriptionAlignment = Alignment.LEFT;

	public PortletFolderHeaderType getHeaderType() {
		return headerType;
	}

	public void setHeaderType(PortletFolderHeaderType headerType) {
		// The old value is read before the assignment so the event carries both the old and the
		// new header type.
		PortletFolderHeaderType old = this.headerType;
		this.headerType = headerType;
		firePropertyChange(PROPERTY_HEADER_TYPE, old, headerType);
	}

	public Alignment getCustomHeaderNameAlignment() {
		return customHeaderNameAlignment;
	}

	/**
	 * Fires no property change, unlike setHeaderType.
	 */
	public void setCustomHeaderNameAlignment(Alignment customHeaderNameAlignment) {
		this.customHeaderNameAlignment = customHeaderNameAlignment;
	}

	public Alignment getCustomHeaderDescriptionAlignment() {
		return customHeaderDescriptionAlignment;
	}

	public void setCustomHeaderDescriptionAlignment(Alignment customHeaderDescriptionAlignment) {
		this.customHeaderDescriptionAlignment = customHeaderDescriptionAlignment;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(ATTRIBUTE_HEADER_TYPE, headerType);
		memento.putEnum(ATTRIBUTE_NAME_ALIGNMENT, customHeaderNameAlignment);
		memento.putEnum(ATTRIBUTE_DESCRIPTION_ALIGNMENT, customHeaderDescriptionAlignment);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Fields are assigned directly, so restoring fires no header type event. A memento holding
		// only the header type resets both alignments to LEFT, whatever they were before.
		headerType = memento.getEnum(ATTRIBUTE_HEADER_TYPE, PortletFolderHeaderType.class, PortletFolderHeaderType.DEFAULT);
		customHeaderNameAlignment = memento.getEnum(ATTRIBUTE_NAME_ALIGNMENT, Alignment.class, Alignment.LEFT);
		customHeaderDescriptionAlignment = memento.getEnum(ATTRIBUTE_DESCRIPTION_ALIGNMENT, Alignment.class, Alignment.LEFT);
	}
}
