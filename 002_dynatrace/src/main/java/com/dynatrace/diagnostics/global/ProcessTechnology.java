package com.dynatrace.diagnostics.global;

/**
 * The technology a process runs on: the technology of its agent ({@link TechnologyType}) or the
 * kind of its virtual machine ({@link VMType}).
 */
public final class ProcessTechnology {

	public enum ProcessTechnologyId {
		UNKNOWN,
		// agent technologies
		JAVA,
		DOTNET,
		SDK,
		RIA,
		WEBSERVER,
		NODEJS,
		PHP,
		// virtual machines
		SUN,
		JROCKIT,
		IBM,
		HP,
		OPENJDK,
		SAP,
		CLR,
		FUJITSU,
		HITACHI
	}

	public static final ProcessTechnology UNKNOWN = new ProcessTechnology(ProcessTechnologyId.UNKNOWN);

	private final ProcessTechnologyId id;

	public ProcessTechnology(ProcessTechnologyId id) {
		this.id = id;
	}

	public ProcessTechnologyId getID() {
		return id;
	}
}
