/*
 * Carries the schema writer, the table configuration and the flags that steer XSD generation for a
 * report part. The shorter constructors chain into the full one. Both set anyAttributesAllowed to
 * false, and the shortest also sets choosableElements to false and passes no element list. The
 * writer and the table configuration must be non-null. A null element list becomes an empty list,
 * so getElements never returns null.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.xml.stream.XMLStreamWriter;

public class XsdCreationParameter {
	private XMLStreamWriter schemaWriter;
	private TableConfiguration<?> treeConfig;
	private boolean anyAttributesAllowed;
	private boolean multipleRootRecordElementsAllowed;
	private boolean includeLayout; 
	
	private boolean choosableElements;
	/**
	 * Stored as passed rather than copied, so later changes the caller makes to the list show
	 * through getElements.
	 */
	private List<String> elements;
	
	public XsdCreationParameter(XMLStreamWriter schemaWriter,
			TableConfiguration<?> treeConfig, boolean multipleRootRecordElementsAllowed,
			boolean includeLayout) {
		this(schemaWriter, treeConfig, multipleRootRecordElementsAllowed, includeLayout, false, null);
	}	

	public XsdCreationParameter(XMLStreamWriter schemaWriter,
			TableConfiguration<?> treeConfig, boolean multipleRootRecordElementsAllowed,
			boolean includeLayout, boolean choosableElements, List<String> elements) {
		this(schemaWriter, treeConfig, false,
				multipleRootRecordElementsAllowed, includeLayout,
				choosableElements, elements);
	}
	
	public XsdCreationParameter(XMLStreamWriter schemaWriter,
			TableConfiguration<?> treeConfig, boolean anyAttributesAllowed, boolean multipleRootRecordElementsAllowed, boolean includeLayout, boolean choosableElements, List<String> elements) {
		// Fails with NullPointerException before any field is assigned.
		Objects.requireNonNull(schemaWriter);
		Objects.requireNonNull(treeConfig);
		
		this.schemaWriter = schemaWriter;
		this.treeConfig = treeConfig;
		this.anyAttributesAllowed = anyAttributesAllowed;
		this.multipleRootRecordElementsAllowed = multipleRootRecordElementsAllowed;
		this.includeLayout = includeLayout;
		this.choosableElements = choosableElements;
		this.elements = (elements == null ? Collections.<String>emptyList() : elements);
	}
	
	public XMLStreamWriter getSchemaWriter() {
		return schemaWriter;
	}
	
	public TableConfiguration<?> getTreeConfig() {
		return treeConfig;
	}
	
	public boolean areAnyAttributesAllowed() {
		return anyAttributesAllowed;
	}
	
	public boolean areMultipleRootRecordElementsAllowed() {
		return multipleRootRecordElementsAllowed;
	}
	
	public boolean isIncludeLayout() {
		return includeLayout;
	}

	public boolean areChoosableElements() {
		return choosableElements;
	}
	
	public List<String> getElements() {
		// Repeats the constructor's null guard, although elements is never null after
		// construction.
		return (elements == null ? Collections.<String>emptyList() : elements);
	}
}
