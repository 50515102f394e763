/*
 * Pairs a place name with its level: continent, country, region or city. The constructor sets
 * both, and the setters replace them without any checks.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class ExternalGeoInfoDto {
	private String name;
	private ExternalGeoInfoType kind;

	public ExternalGeoInfoDto(String name, ExternalGeoInfoType kind) {
		this.name = name;
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ExternalGeoInfoType getKind() {
		return kind;
	}

	public void setKind(ExternalGeoInfoType kind) {
		this.kind = kind;
	}

}
