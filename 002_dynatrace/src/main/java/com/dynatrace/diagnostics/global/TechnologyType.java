package com.dynatrace.diagnostics.global;

import java.util.ArrayList;
import java.util.List;

import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;

/**
 * The technologies of agents. A set of technologies travels as a byte in which each technology
 * holds the bit of its agent tech type (the codes that {@link LicenseReservationTechnology#fromTechType(byte)}
 * reads); the static methods work on such bytes.
 */
public enum TechnologyType {

	JAVA("java", 0x01),
	DOTNET("dotnet", 0x02),
	SDK("sdk", 0x04),
	RIA("ria", 0x08),
	WEBSERVER("webserver", 0x10),
	NODEJS("nodejs", 0x20),
	PHP("php", 0x80);

	private final String id;
	private final int agentTechType;

	private TechnologyType(String id, int agentTechType) {
		this.id = id;
		this.agentTechType = agentTechType;
	}

	public String getId() {
		return id;
	}

	public int getAgentTechType() {
		return agentTechType;
	}

	/**
	 * @return this technology's bit in a technology byte
	 */
	public byte getTechnologyType() {
		return (byte) agentTechType;
	}

	public String getName() {
		LicenseReservationTechnology technology = LicenseReservationTechnology.fromTechType(getTechnologyType());
		return technology == null ? id : technology.getDisplayName();
	}

	public static TechnologyType[] getAll() {
		return values();
	}

	/**
	 * @return the technology of the agent tech type, or null if there is none
	 */
	public static TechnologyType fromAgentTechType(int agentTechType) {
		for (TechnologyType type : values()) {
			if (type.agentTechType == (agentTechType & 0xFF)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return the bit of the technology with the given id, or 0 if there is none
	 */
	public static byte fromId(String id) {
		for (TechnologyType type : values()) {
			if (type.id.equalsIgnoreCase(id)) {
				return type.getTechnologyType();
			}
		}
		return 0;
	}

	public static List<TechnologyType> asList(byte technologyTypes) {
		List<TechnologyType> list = new ArrayList<TechnologyType>();
		for (TechnologyType type : values()) {
			if (isSet(technologyTypes, type.getTechnologyType())) {
				list.add(type);
			}
		}
		return list;
	}

	/**
	 * @return the ids of the technologies set in the byte, comma separated
	 */
	public static String toString(byte technologyTypes) {
		StringBuilder sb = new StringBuilder();
		for (TechnologyType type : asList(technologyTypes)) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(type.id);
		}
		return sb.toString();
	}

	public static byte set(byte technologyTypes, byte technologyType) {
		return (byte) (technologyTypes | technologyType);
	}

	public static byte reset(byte technologyTypes, byte technologyType) {
		return (byte) (technologyTypes & ~technologyType);
	}

	public static boolean isSet(byte technologyTypes, byte technologyType) {
		return (technologyTypes & technologyType) != 0;
	}

	public static boolean isJava(byte technologyTypes) {
		return isSet(technologyTypes, JAVA.getTechnologyType());
	}

	public static boolean isDotnet(byte technologyTypes) {
		return isSet(technologyTypes, DOTNET.getTechnologyType());
	}

	public static boolean isSDK(byte technologyTypes) {
		return isSet(technologyTypes, SDK.getTechnologyType());
	}

	public static boolean isRIA(byte technologyTypes) {
		return isSet(technologyTypes, RIA.getTechnologyType());
	}

	public static boolean isWebserver(byte technologyTypes) {
		return isSet(technologyTypes, WEBSERVER.getTechnologyType());
	}

	public static boolean isNodeJS(byte technologyTypes) {
		return isSet(technologyTypes, NODEJS.getTechnologyType());
	}

	public static boolean isPHP(byte technologyTypes) {
		return isSet(technologyTypes, PHP.getTechnologyType());
	}
}
