package com.dynatrace.diagnostics.geoinfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.common.net.InetAddresses;

/**
 * Finds the location of IP addresses. Knows the countries (ISO 3166 codes with their English
 * names) and the continent each lies on.
 */
public abstract class AbstractLookupService {

	private static final Map<String, String> NAME_BY_CODE = new HashMap<String, String>();
	private static final Map<String, String> CODE_BY_NAME = new HashMap<String, String>();
	private static final Map<String, String> CONTINENT_CODE_BY_COUNTRY_CODE = new HashMap<String, String>();
	private static final Map<String, String> CONTINENT_NAME_BY_CODE = new HashMap<String, String>();
	private static final String[] COUNTRIES;

	static {
		continent("AF", "Africa", "DZ AO BJ BW BF BI CM CV CF TD KM CG CD CI DJ EG GQ ER ET GA GM GH GN GW KE LS LR LY MG MW ML MR MU YT MA MZ NA NE NG RE RW SH ST SN SC SL SO ZA SS SD SZ TZ TG TN UG EH ZM ZW");
		continent("AN", "Antarctica", "AQ BV GS HM TF");
		continent("AS", "Asia", "AF AM AZ BH BD BT IO BN KH CN CX CC CY GE HK IN ID IR IQ IL JP JO KZ KP KR KW KG LA LB MO MY MV MN MM NP OM PK PS PH QA SA SG LK SY TW TJ TH TL TR TM AE UZ VN YE");
		continent("EU", "Europe", "AX AL AD AT BY BE BA BG HR CZ DK EE FO FI FR DE GI GR GG HU IS IE IM IT JE LV LI LT LU MK MT MD MC ME NL NO PL PT RO RU SM RS SK SI ES SJ SE CH UA GB VA");
		continent("NA", "North America", "AI AG AW BS BB BZ BM BQ VG CA KY CR CU CW DM DO SV GL GD GP GT HT HN JM MQ MX MS NI PA PR BL KN LC MF PM VC SX TT TC US UM VI");
		continent("OC", "Oceania", "AS AU CK FJ PF GU KI MH FM NR NC NZ NU NF MP PW PG PN WS SB TK TO TV VU WF");
		continent("SA", "South America", "AR BO BR CL CO EC FK GF GY PY PE SR UY VE");
		List<String> names = new ArrayList<String>();
		for (String code : Locale.getISOCountries()) {
			String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
			NAME_BY_CODE.put(code, name);
			CODE_BY_NAME.put(name.toLowerCase(Locale.ENGLISH), code);
			names.add(name);
		}
		Collections.sort(names);
		COUNTRIES = names.toArray(new String[names.size()]);
	}

	private static void continent(String code, String name, String countryCodes) {
		CONTINENT_NAME_BY_CODE.put(code, name);
		for (String country : countryCodes.split(" ")) {
			CONTINENT_CODE_BY_COUNTRY_CODE.put(country, code);
		}
	}

	/**
	 * The location of the address: {@link Location#LAN} for addresses of the local network
	 * (private, loopback, link local), the location found otherwise, null if none is known.
	 */
	public Location getLocationOrLan(String address) {
		if (address == null || !InetAddresses.isInetAddress(address.trim())) {
			return null;
		}
		InetAddress inetAddress = InetAddresses.forString(address.trim());
		if (isLocalNetwork(inetAddress)) {
			return Location.LAN;
		}
		return lookup(inetAddress);
	}

	/** The location of a public address, null if none is known. */
	protected abstract Location lookup(InetAddress address);

	static boolean isLocalNetwork(InetAddress address) {
		if (address.isSiteLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress()) {
			return true;
		}
		byte[] bytes = address.getAddress();
		// IPv6 unique local addresses fc00::/7
		return bytes.length == 16 && (bytes[0] & 0xfe) == 0xfc;
	}

	/** The English names of all countries, sorted. */
	public static String[] getCountries() {
		return COUNTRIES.clone();
	}

	/** The ISO code of the country name (any case), null if unknown. */
	public static String getCountryCodeForCountry(String countryName) {
		return countryName == null ? null : CODE_BY_NAME.get(countryName.toLowerCase(Locale.ENGLISH));
	}

	/** The English name of the ISO country code (any case), null if unknown. */
	public static String getCountryNameForCountryCode(String countryCode) {
		return countryCode == null ? null : NAME_BY_CODE.get(countryCode.toUpperCase(Locale.ENGLISH));
	}

	/** The code of the continent of the country name, null if unknown. */
	public static String getContinentCodeForCountry(String countryName) {
		String code = getCountryCodeForCountry(countryName);
		return code == null ? null : CONTINENT_CODE_BY_COUNTRY_CODE.get(code);
	}

	/** The name of the continent of the country name, null if unknown. */
	public static String getContinentForCountry(String countryName) {
		String continentCode = getContinentCodeForCountry(countryName);
		return continentCode == null ? null : CONTINENT_NAME_BY_CODE.get(continentCode);
	}

	/** Whether the text is the name of a continent. */
	public static boolean isContinentName(String name) {
		return name != null && CONTINENT_NAME_BY_CODE.containsValue(name);
	}
}
