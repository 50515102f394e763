package com.dynatrace.diagnostics.core.ci.dto;

/**
 * Base of the stored test records: the id their store gave them, or null while not stored yet.
 */
public abstract class BaseDTO {

	private Integer id;

	protected BaseDTO(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return true once the record has an id from its store
	 */
	public boolean isPersisted() {
		return id != null;
	}

	@Override
	public String toString() {
		return "id=" + id;
	}
}
