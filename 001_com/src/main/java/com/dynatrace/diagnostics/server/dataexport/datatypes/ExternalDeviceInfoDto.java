/*
 * Pairs a device name with its kind, manufacturer or model. The constructor sets both, and the
 * setters replace them without null checks.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class ExternalDeviceInfoDto {
	private String name;
	private ExternalDeviceInfoType kind;
		
	public ExternalDeviceInfoDto(String name, ExternalDeviceInfoType kind) {
		this.name = name;
		this.kind = kind;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public ExternalDeviceInfoType getKind() {
		return kind;
	}
	
	public void setKind(ExternalDeviceInfoType kind) {
		this.kind = kind;
	}
}
