/*
 * Mutable holder pairing an OS info name with its kind; the constructor sets both and the setters
 * can replace either.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class ExternalOsInfoDto {
	
	private String name;
	/**
	 * Marks the name as a family or a version; nothing here rejects null.
	 */
	private ExternalOsInfoType kind;
		
	public ExternalOsInfoDto(String name, ExternalOsInfoType kind) {
		this.name = name;
		this.kind = kind;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ExternalOsInfoType getKind() {
		return kind;
	}
	public void setKind(ExternalOsInfoType kind) {
		this.kind = kind;
	}
	 

}
