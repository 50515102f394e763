package com.dynatrace.diagnostics.sdk.analytics;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type of an analyzer, named by its analyzer id. The built-in analyzers have a constant each;
 * analyzers contributed by extensions are known by the id their extension registers
 * (see {@link #fromAnalyzerID(String)}). Two types are equal when their ids are equal.
 */
public final class AnalyzerType implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Map<String, AnalyzerType> BUILT_IN = new ConcurrentHashMap<String, AnalyzerType>();

	public static final AnalyzerType agentBreakdown = builtIn("agentBreakdown");
	public static final AnalyzerType aggregatedPurePath = builtIn("aggregatedPurePath");
	public static final AnalyzerType aggregatedPurePathNode = builtIn("aggregatedPurePathNode");
	public static final AnalyzerType api = builtIn("api");
	public static final AnalyzerType btConfig = builtIn("btConfig");
	public static final AnalyzerType callerCallee = builtIn("callerCallee");
	public static final AnalyzerType categorization = builtIn("categorization");
	public static final AnalyzerType databaseTableStatements = builtIn("databaseTableStatements");
	public static final AnalyzerType databaseTreeStatements = builtIn("databaseTreeStatements");
	public static final AnalyzerType ejb = builtIn("ejb");
	public static final AnalyzerType errorDetection = builtIn("errorDetection");
	public static final AnalyzerType errorDetectionDetails = builtIn("errorDetectionDetails");
	public static final AnalyzerType exception = builtIn("exception");
	public static final AnalyzerType exitPages = builtIn("exitPages");
	public static final AnalyzerType findNodes = builtIn("findNodes");
	public static final AnalyzerType guicontrol = builtIn("guicontrol");
	public static final AnalyzerType heap = builtIn("heap");
	public static final AnalyzerType hotspots = builtIn("hotspots");
	public static final AnalyzerType incident = builtIn("incident");
	public static final AnalyzerType jdbc = builtIn("jdbc");
	public static final AnalyzerType jms = builtIn("jms");
	public static final AnalyzerType jndi = builtIn("jndi");
	public static final AnalyzerType landingPages = builtIn("landingPages");
	public static final AnalyzerType logging = builtIn("logging");
	public static final AnalyzerType methodCall = builtIn("methodCall");
	public static final AnalyzerType methodHotspotDetails = builtIn("methodHotspotDetails");
	public static final AnalyzerType methodHotspots = builtIn("methodHotspots");
	public static final AnalyzerType mobileWorkload = builtIn("mobileWorkload");
	public static final AnalyzerType pureModel = builtIn("pureModel");
	public static final AnalyzerType purePath = builtIn("purePath");
	public static final AnalyzerType purePathComparison = builtIn("purePathComparison");
	public static final AnalyzerType purePathNode = builtIn("purePathNode");
	public static final AnalyzerType purePathStructure = builtIn("purePathStructure");
	public static final AnalyzerType rmi = builtIn("rmi");
	public static final AnalyzerType servlet = builtIn("servlet");
	public static final AnalyzerType suspension = builtIn("suspension");
	public static final AnalyzerType synchronization = builtIn("synchronization");
	public static final AnalyzerType topXResponseTime = builtIn("topXResponseTime");
	public static final AnalyzerType transaction = builtIn("transaction");
	public static final AnalyzerType userActionSummary = builtIn("userActionSummary");
	public static final AnalyzerType visitSummary = builtIn("visitSummary");
	public static final AnalyzerType visitSummaryLight = builtIn("visitSummaryLight");
	public static final AnalyzerType webpage = builtIn("webpage");
	public static final AnalyzerType webservice = builtIn("webservice");

	private final String analyzerID;

	private AnalyzerType(String analyzerID) {
		this.analyzerID = analyzerID;
	}

	private static AnalyzerType builtIn(String analyzerID) {
		AnalyzerType type = new AnalyzerType(analyzerID);
		BUILT_IN.put(analyzerID, type);
		return type;
	}

	/**
	 * @return the type with the given id: the built-in constant if there is one, else a type for an
	 *         extension analyzer; <code>null</code> for a <code>null</code> id
	 */
	public static AnalyzerType fromAnalyzerID(String analyzerID) {
		return fromAnalyzerID(analyzerID, null);
	}

	/**
	 * @return like {@link #fromAnalyzerID(String)}, but <code>defaultType</code> for a <code>null</code> id
	 */
	public static AnalyzerType fromAnalyzerID(String analyzerID, AnalyzerType defaultType) {
		if (analyzerID == null) {
			return defaultType;
		}
		AnalyzerType type = BUILT_IN.get(analyzerID);
		return type != null ? type : new AnalyzerType(analyzerID);
	}

	public String getAnalyzerID() {
		return analyzerID;
	}

	/**
	 * @return the display name of the records this type's analyzer yields; <code>null</code>, as the
	 *         type names none, so callers use their generic label
	 */
	public String getResultRecordsName() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof AnalyzerType && analyzerID.equals(((AnalyzerType) obj).analyzerID));
	}

	@Override
	public int hashCode() {
		return analyzerID.hashCode();
	}

	@Override
	public String toString() {
		return analyzerID;
	}

	/** Keeps the built-in constants unique, so that they can be compared with <code>==</code>. */
	private Object readResolve() throws ObjectStreamException {
		return fromAnalyzerID(analyzerID);
	}
}
