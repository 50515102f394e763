/*
 * Pairs a browser name with the kind of value it names: type, family or major version. The
 * constructor sets both, and the setters can replace them.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class ExternalBrowserInfoDto {
	private String name;
	private ExternalBrowserType kind;
		
	public ExternalBrowserInfoDto(String name, ExternalBrowserType kind) {
		this.name = name;
		this.kind = kind;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public ExternalBrowserType getKind() {
		return kind;
	}
	
	public void setKind(ExternalBrowserType kind) {
		this.kind = kind;
	}
}
