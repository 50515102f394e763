/*
 * Enumerates tier types, each with a fixed short id used in serialized data and a category. A
 * static map indexes the constants by id, so fromId can turn a stored id back into a constant and
 * falls back to UNKNOWN for ids it does not know. getAllTypesInCategories selects constants by
 * category. Ids do not follow declaration order and leave gaps, so nothing may rely on them being
 * contiguous or sorted.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Enumeration representing the different tier types. Additionally it provides the functionality to get the category of the tier and the id of the tier.
 * 
 * ATTENTION: The ids of the tier types are never to be changed, as they are serialized.
 * 
 */
public enum TierType {
	/** Type as default value which should not occur */
	UNKNOWN(1, TierCategory.UNKNOWN),
	/** Agent types */
	AGENT_UNKNOWN(2, TierCategory.AGENT), AGENT_JAVA(3, TierCategory.AGENT), AGENT_DOTNET(4, TierCategory.AGENT), AGENT_SDK(5, TierCategory.AGENT), AGENT_NODEJS(
			6, TierCategory.AGENT), AGENT_PHP(7, TierCategory.AGENT), AGENT_CASSANDRA(8, TierCategory.AGENT),
	/** Browser types */
	BROWSER_UNKNOWN(9, TierCategory.BROWSER), BROWSER_MOBILENATIVE(10, TierCategory.BROWSER), BROWSER_FIREFOX(11, TierCategory.BROWSER), BROWSER_INTERNETEXPLORER(
			12, TierCategory.BROWSER), BROWSER_JAVASCRIPT(13, TierCategory.BROWSER), BROWSER_SYNTHETIC(14, TierCategory.BROWSER), BROWSER_DESKTOPBROWSER(
					15,
					TierCategory.BROWSER), BROWSER_MOBILEBROWSER(16, TierCategory.BROWSER), BROWSER_ROBOT(17, TierCategory.BROWSER),
	/** Webserver types */
	WEBSERVER_UNKNOWN(18, TierCategory.WEBSERVER), WEBSERVER_APACHE(19, TierCategory.WEBSERVER), WEBSERVER_IIS(20, TierCategory.WEBSERVER), WEBSERVER_NGINX(
			21, TierCategory.WEBSERVER), WEBSERVER_NODEJS(22, TierCategory.WEBSERVER),
	/** Entrypoint types */
	ENTRYPOINT_UNKNOWN(23, TierCategory.ENTRYPOINT), @Deprecated
	ENTRYPOINT_UPLINK(24, TierCategory.ENTRYPOINT), ENTRYPOINT_SYNTHETICAGENT(25, TierCategory.ENTRYPOINT), ENTRYPOINT_USER(26, TierCategory.ENTRYPOINT),
	ENTRYPOINT_BROWSER(27, TierCategory.ENTRYPOINT), ENTRYPOINT_SYNTHETICREQUEST(28,
			TierCategory.ENTRYPOINT),ENTRYPOINT_WEBREQUEST(29, TierCategory.ENTRYPOINT),
	/**
	 * W3C resources types
	 */
	THIRDPARTY_UNKNOWN(30, TierCategory.W3CRESOURCE), CDN_UNKNOWN(31, TierCategory.W3CRESOURCE),     	FIRSTPARTY_UNKNOWN(59, TierCategory.W3CRESOURCE),
	/**
	 * Database types
	 */
	DATABASE_UNKNOWN(32, TierCategory.DATABASE), DATABASE_DERBY(33, TierCategory.DATABASE), DATABASE_SQLSERVER(34, TierCategory.DATABASE), DATABASE_SQLSERVERAZURE(
			35,
			TierCategory.DATABASE), DATABASE_ORACLE(36, TierCategory.DATABASE), DATABASE_DB2(37, TierCategory.DATABASE), DATABASE_CASSANDRA(38,
					TierCategory.DATABASE),
	DATABASE_MONGODB(39, TierCategory.DATABASE), DATABASE_HBASE(40, TierCategory.DATABASE), DATABASE_MYSQL(41, TierCategory.DATABASE), DATABASE_POSTGRESQL(
			42, TierCategory.DATABASE), DATABASE_MAXDB(43, TierCategory.DATABASE), DATABASE_SYBASE(44, TierCategory.DATABASE), DATABASE_INFORMIX(45,
					TierCategory.DATABASE),
	DATABASE_MARIADB(46, TierCategory.DATABASE), DATABASE_H2(47, TierCategory.DATABASE), DATABASE_DLI(48, TierCategory.DATABASE), DATABASE_TERADATA(49,
			TierCategory.DATABASE),
	/** External services */
	EXTERNALCALL_UNKNOWN(50, TierCategory.EXTERNALCALL), EXTERNALCALL_MESSAGING(51, TierCategory.EXTERNALCALL),EXTERNALCALL_WEBREQUEST(57,TierCategory.EXTERNALCALL), EXTERNALCALL_CUSTOM(58, TierCategory.EXTERNALCALL),
	/** Custom services */
	CUSTOMTIER_UNKNOWN(52, TierCategory.CUSTOM), CUSTOMTIER_F5(53, TierCategory.CUSTOM), CUSTOMTIER_IBM(54, TierCategory.CUSTOM), CUSTOMTIER_WEBSPHERE(55,
			TierCategory.CUSTOM),
	/**
	 * Ids 57 to 59 are already used by constants declared above, so a new constant must take an id
	 * unused anywhere in the list, not the next one in sequence.
	 */
	CUSTOMTIER_TIBCO(56, TierCategory.CUSTOM),
	/** Mainframe services */
	MAINFRAME_UNKNOWN(70, TierCategory.MAINFRAME), MAINFRAME_CICS(71, TierCategory.MAINFRAME), MAINFRAME_IMS(72, TierCategory.MAINFRAME), MAINFRAME_IMS_APP(
			73, TierCategory.MAINFRAME), MAINFRAME_IMS_CONNECT(74, TierCategory.MAINFRAME),
	/** Message broker services */
	MESSAGEBROKER_UNKNOWN(80, TierCategory.MESSAGEBROKER), MESSAGEBROKER_WEBSPHERE(81, TierCategory.MESSAGEBROKER);

	/**
	 * The fixed serialized id, stored as a short; the constructor narrows its int argument to this
	 * type.
	 */
	private final short id;
	private final TierCategory tierCategory;

	/** The tier types, indexed by their IDs. */
	private static final Map<Short, TierType> byId = new HashMap<Short, TierType>(values().length);
	static {
		// Runs after every constant has been constructed, so values() is complete here. The
		// assertion catches a duplicate id only when assertions are enabled; otherwise a later
		// constant with the same id replaces the earlier one in the map.
		for (TierType e : values()) {
			assert !byId.containsKey(e.getId());
			byId.put(e.getId(), e);
		}
	}

	TierType(int typeId, TierCategory tierCategory) {
		// Ids must fit in a short because they are written as one. This is only an assertion, so
		// with assertions off a larger value would be truncated by the cast.
		assert typeId < Short.MAX_VALUE;
		this.id = (short) typeId;
		this.tierCategory = tierCategory;
	}

	public short getId() {
		return id;
	}

	public TierCategory getTierCategory() {
		return tierCategory;
	}

	/**
	 * Returns a new set of every constant whose category is among the arguments. No arguments give
	 * an empty set, and repeated categories add nothing. For example, MESSAGEBROKER alone yields
	 * MESSAGEBROKER_UNKNOWN and MESSAGEBROKER_WEBSPHERE.
	 */
	public static Set<TierType> getAllTypesInCategories(TierCategory... categorys) {
		Set<TierType> types = new HashSet<TierType>();
		for (TierType tierType : values()) {
			for (TierCategory tierCategory : categorys) {
				if (tierType.getTierCategory().equals(tierCategory)) {
					types.add(tierType);
				}
			}
		}

		return types;
	}

	public static TierType fromId(short id) {
		// The short argument is boxed to a Short, matching the map's key type. fromId(24) returns
		// the deprecated ENTRYPOINT_UPLINK, while an unused id such as 60 returns UNKNOWN.
		TierType ttype = byId.get(id);
		if (ttype == null) {
			return TierType.UNKNOWN;
		} else {
			return ttype;
		}

	}
}
