package com.dynatrace.diagnostics.sdk.datamodel;

/**
 * Base implementation of the data model interface holding the model identifier.<br>
 * This class is intended to always be used with concrete sub classes.
 * 
 * @param <T> the data type of the model
 */
public abstract class AbstractDataModel<T> implements DataModelInterface<T> {
	/**
	 * Fixed at construction; getIdentifier is final, so subclasses cannot replace it.
	 */
	private final String identifier;
	
	protected AbstractDataModel(String identifier){
		this.identifier = identifier;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getIdentifier() {
		return this.identifier;
	}
	
}
