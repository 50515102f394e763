/*
 * Represents a four-part version (major, minor, revision, build) that sorts and tests equality
 * field by field, with build last. Each instance is immutable, and the Level-based helpers compare
 * two versions after zeroing the fields below a chosen level. Strings are parsed by splitting on
 * dots, and toString writes the same dotted form. The static compatibility checks pair a server
 * version with a client, collector, analysis server or frontend server version. The collector
 * check also consults a sorted set of the GA constants, filled once when the class loads.
 */
package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.NavigableSet;
import java.util.TreeSet;

@SerializedBy({
	"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
	"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
	"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory",
	"com.dynatrace.diagnostics.collector.shared.CollectorServerSerializationFactory"
})
public class Version implements Comparable<Version>, Serializable {

    // split takes a regular expression, so the dot is escaped; an unescaped "." would match every
    // character and leave no fields.
    private static final String VERSION_PART_SEPARATOR_REGEX = "\\."; //$NON-NLS-1$

    private static final long serialVersionUID = 1L;

    public static final Version version_2_0_0_release	= new Version(2, 0, 0, 0);
    public static final Version version_2_1_0_release	= new Version(2, 1, 0, 0);
    public static final Version version_2_5_0_release	= new Version(2, 5, 0, 0);
    public static final Version version_2_6_0_release	= new Version(2, 6, 0, 0);
    public static final Version version_3_0_0_release	= new Version(3, 0, 0, 0);
    public static final Version version_3_0_1_release	= new Version(3, 0, 1, 0);
    public static final Version version_3_0_2_release	= new Version(3, 0, 2, 0);
    public static final Version version_3_1_0_release	= new Version(3, 1, 0, 0);
    public static final Version version_3_1_1_release	= new Version(3, 1, 1, 0);
    public static final Version version_3_2_0_release	= new Version(3, 2, 0, 0);
    public static final Version version_3_2_1_release	= new Version(3, 2, 1, 0);
    public static final Version version_3_5_0_release	= new Version(3, 5, 0, 0);
    public static final Version version_3_6_0_release	= new Version(3, 6, 0, 0);
    public static final Version version_3_5_1_release	= new Version(3, 5, 1, 0);
    public static final Version version_3_5_2_release	= new Version(3, 5, 2, 0);
    public static final Version version_3_5_5_release	= new Version(3, 5, 5, 0);
    public static final Version version_4_0_0_release   = new Version(4, 0, 0, 0);
    public static final Version version_4_0_0_december_update = new Version(4, 0, 0, 2636);
    public static final Version version_4_1_0_release = new Version(4, 1, 0, 0);
    public static final Version version_4_1_0_2907 = new Version(4, 1, 0, 2907);
    public static final Version version_4_2_0_release = new Version(4, 2, 0, 0);
    public static final Version version_4_3_0_release = new Version(4, 3, 0, 0);
    public static final Version version_5_0_0_release = new Version(5, 0, 0, 0);
    public static final Version version_5_1_0_release = new Version(5, 1, 0, 0);
    public static final Version version_5_5_0_release = new Version(5, 5, 0, 0);
    public static final Version version_5_5_1_release = new Version(5, 5, 1, 0);
    public static final Version version_5_6_0_release = new Version(5, 6, 0, 0);
    public static final Version version_6_0_0_release = new Version(6, 0, 0, 0);
    public static final Version version_6_1_0_release = new Version(6, 1, 0, 0);
    public static final Version version_6_2_0_release = new Version(6, 2, 0, 0);

    // These GA constants are the entries that initGAVersionsList puts into GA_VERSIONS, where
    // getGAVersion and isGAVersion look them up.
    public static final Version version_3_0_0_GA = new Version(3, 0, 0, 1522);
    public static final Version version_3_0_1_GA = new Version(3, 0, 1, 1598);
	public static final Version version_3_0_2_GA = new Version(3, 0, 2, 1632);
    public static final Version version_3_1_0_GA = new Version(3, 1, 0, 1824);
    public static final Version version_3_1_1_GA = new Version(3, 1, 1, 1837);
    public static final Version version_3_2_0_GA = new Version(3, 2, 0, 1974);
    public static final Version version_3_2_1_GA = new Version(3, 2, 1, 2072);
    public static final Version version_3_5_0_GA = new Version(3, 5, 0, 2248);
    public static final Version version_3_5_1_GA = new Version(3, 5, 1, 2327);
    public static final Version version_3_5_2_GA = new Version(3, 5, 2, 2393);
    public static final Version version_4_0_0_GA = new Version(4, 0, 0, 2599);
    public static final Version version_4_1_0_GA = new Version(4, 1, 0, 2898);
    public static final Version version_4_2_0_GA = new Version(4, 2, 0, 3154);
    public static final Version version_5_0_0_GA = new Version(5, 0, 0, 3772);
    public static final Version version_5_5_0_GA = new Version(5, 5, 0, 5226);
    public static final Version version_5_5_1_GA = new Version(5, 5, 1, 5500);
    public static final Version version_5_6_0_GA = new Version(5, 6, 0, 5705);
    public static final Version version_6_0_0_GA = new Version(6, 0, 0, 6717);
    public static final Version version_6_1_0_GA = new Version(6, 1, 0, 7880);
    public static final Version version_6_2_0_GA = new Version(6, 2, 0, 1163);


    // Built once at class load from the four getters of the compatible Version class.
    public static final Version current = new Version(com.dynatrace.diagnostics.util.compatible.Version.getMajor(), com.dynatrace.diagnostics.util.compatible.Version.getMinor(), com.dynatrace.diagnostics.util.compatible.Version.getRevision(), com.dynatrace.diagnostics.util.compatible.Version.getBuildNumber());

    // Selects how many leading fields take part in a Level-based comparison; build keeps all four.
    public enum Level {
    	major, minor, revision, build
    }
    
    public Version(final int major, final int minor, final int revision, final int buildNumber) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.buildNumber = buildNumber;
    }

    private final int major;
    private final int minor;
    private final int revision;
    private final int buildNumber;

    // Caches the computed hash; being transient and excluded from the serializer, it starts at 0
    // after deserialization and is recomputed on first use.
    @ExcludeFromSerializer("ANY")
    private transient int hashCode = 0;

    @Override
    public int hashCode() {
        if (this.hashCode == 0) {
            int h = this.major;
            h = h * 31 + this.minor;
            h = h * 31 + this.revision;
            h = h * 31 + this.buildNumber;
            this.hashCode = h;
        }
        return this.hashCode;
    }

    // Delegates to compareTo, so equality means all four fields match; null or any non-Version
    // argument gives false.
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Version) {
            if (this.compareTo((Version)o) == 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int compareTo(Version o) {
        assert (o != null);

        if (this.major > o.major) {
            return 1;
        }
        if (this.major < o.major) {
            return -1;
        }
        if (this.minor > o.minor) {
            return 1;
        }
        if (this.minor < o.minor) {
            return -1;
        }
        if (this.revision > o.revision) {
            return 1;
        }
        if (this.revision < o.revision) {
            return -1;
        }
        if (this.buildNumber > o.buildNumber) {
            return 1;
        }
        if (this.buildNumber < o.buildNumber) {
            return -1;
        }
        return 0;
    }

    public boolean equals(Version o, Level level) {
        assert o != null;

    	return this.truncateToLevel(level).equals(o.truncateToLevel(level));
    }
    
    public boolean isVersionGreaterOrEqual(Version version) {
    	return this.compareTo(version) >= 0;
    }
    
    public boolean isVersionGreater(Version version) {
    	return this.compareTo(version) > 0;
    }

    public boolean isVersionLess(Version version) {
    	return this.compareTo(version) < 0;
    }
   
    public boolean isVersionLessOrEqual(Version version) {
    	return this.compareTo(version) <= 0;
    }

    public boolean isVersionGreaterOrEqual(Version version, Level level) {
    	return this.truncateToLevel(level).compareTo(version.truncateToLevel(level)) >= 0;
    }
    
    public boolean isVersionGreater(Version version, Level level) {
    	return this.truncateToLevel(level).compareTo(version.truncateToLevel(level)) > 0;
    }

    public boolean isVersionLess(Version version, Level level) {
    	return this.truncateToLevel(level).compareTo(version.truncateToLevel(level)) < 0;
    }
   
    public boolean isVersionLessOrEqual(Version version, Level level) {
    	return this.truncateToLevel(level).compareTo(version.truncateToLevel(level)) <= 0;
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public int getRevision() {
        return this.revision;
    }

    public int getBuildNumber() {
        return this.buildNumber;
    }

    // Leaves out the build number, e.g. 5.5.0.5226 is shown as "5.5.0".
    public String getVersionUIString() {
		StringBuilder sb = new StringBuilder();
        sb.append(this.major);
        sb.append(".");
        sb.append(this.minor);
        sb.append(".");
        sb.append(this.revision);
        return sb.toString();
    }

    // Writes all four fields, in the format parseVersion reads back.
    @Override
    public String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append(this.major);
        sb.append(".");
        sb.append(this.minor);
        sb.append(".");
        sb.append(this.revision);
        sb.append(".");
        sb.append(this.buildNumber);
        return sb.toString();
    }

    // Strict form: exactly four fields are required.
    public static Version parseVersion(String versionString) {
    	return parseVersion(versionString, 4, 4);
    }

    // Accepts one to four fields and fills the missing ones with 0, e.g. "6.1" becomes 6.1.0.0.
    public static Version parseVersionTolerant(String versionString) {
    	return parseVersion(versionString, 1, 4);
    }

	// A field count outside the bounds throws IllegalArgumentException, e.g. five fields;
	// Integer.parseInt throws NumberFormatException for a field that is not a number.
	private static Version parseVersion(String versionString, int minElements, int maxElements) {
		String[] fields = splitVersionFields(versionString);

		if (fields.length < minElements || fields.length > maxElements) {
			throw new IllegalArgumentException(String.format("'%s' is not a valid version.", versionString));
		}

		// Always four slots, so the constructor gets a value for every field however many were
		// parsed.
		int[] intFields = new int[4];
		for (int i = 0; i < intFields.length; ++i) {
			if (i < fields.length) {
				intFields[i] = Integer.parseInt(fields[i]);
			} else {
				intFields[i] = 0;
			}
		}

		return new Version(intFields[0], intFields[1], intFields[2], intFields[3]);
	}

	private static String[] splitVersionFields(String versionString) {
		return versionString.split(VERSION_PART_SEPARATOR_REGEX);
	}
	
	// Kept sorted by compareTo, so descendingSet in getGAVersion visits the newest entry first.
	private static final NavigableSet<Version> GA_VERSIONS;
	
	static {
		// This block follows the GA constant declarations, so static initialization in textual
		// order has already set them when they are added.
		GA_VERSIONS = new TreeSet<Version>();
		initGAVersionsList();
	}
	
	private static void initGAVersionsList() {
		GA_VERSIONS.add(version_3_0_0_GA);
		GA_VERSIONS.add(version_3_0_1_GA);
		GA_VERSIONS.add(version_3_0_2_GA);
		GA_VERSIONS.add(version_3_1_0_GA);
		GA_VERSIONS.add(version_3_1_1_GA);
		GA_VERSIONS.add(version_3_2_0_GA);
		GA_VERSIONS.add(version_3_2_1_GA);
		GA_VERSIONS.add(version_3_5_0_GA);
		GA_VERSIONS.add(version_3_5_1_GA);
		GA_VERSIONS.add(version_3_5_2_GA);
		GA_VERSIONS.add(version_4_0_0_GA);
		GA_VERSIONS.add(version_4_1_0_GA);
		GA_VERSIONS.add(version_4_2_0_GA);
		GA_VERSIONS.add(version_5_0_0_GA);
		GA_VERSIONS.add(version_5_5_0_GA);
		GA_VERSIONS.add(version_5_5_1_GA);
		GA_VERSIONS.add(version_5_6_0_GA);
		GA_VERSIONS.add(version_6_0_0_GA);
		GA_VERSIONS.add(version_6_1_0_GA);
		GA_VERSIONS.add(version_6_2_0_GA);
	}
	
	// Level.build matches no case and falls through to return this unchanged, so all four fields
	// are compared.
	private Version truncateToLevel(Level level) {
    	switch (level) {
		case major:
			return truncateToMajor();
		case minor:
			return truncateToMinor();
		case revision:
			return truncateToRevision();
		}
    	return this;
    }
    
    public Version truncateToRevision() {
    	return new Version(this.major, this.minor, this.revision, 0);
    }
    
    public Version truncateToMinor() {
    	return new Version(this.major, this.minor, 0, 0);
    }
    
    public Version truncateToMajor() {
    	return new Version(this.major, 0, 0, 0);
    }
    
    // From server major 6 upward, the other component must be at least 6.0.0.6661; servers below
    // major 6 skip this check.
    private static boolean isServerCompatibleWithOtherComponent(Version serverVersion, Version otherVersion) {
    	if (serverVersion.getMajor() >= 6) {
    		return otherVersion.isVersionGreaterOrEqual(new Version(6, 0, 0, 6661));
    	}
    	return true;
    }
    
    // Fails when the client's major.minor is newer than the server's, e.g. server 5.5.0.x with
    // client 5.6.0.y is refused, while server 5.6 with client 5.5 is accepted.
    public static boolean isServerCompatibleWithClient(Version serverVersion, Version clientVersion) {
    	if (!isServerCompatibleWithOtherComponent(serverVersion, clientVersion)) {
    		return false;
    	}
    	
	    if (serverVersion.isVersionLess(clientVersion, Level.minor)) {
	    	return false;
	    }

	    return true;
    }
    
    public static boolean isServerCompatibleWithCollector(Version serverVersion, Version collectorVersion) {
    	if (!isServerCompatibleWithOtherComponent(serverVersion, collectorVersion)) {
    		return false;
    	}
    	
	    // Allows a collector at most one major below the server, e.g. server 6.x accepts collector
	    // 5.x but refuses 4.x, because 6-1 > 4.
	    if(serverVersion.getMajor()-1 > collectorVersion.getMajor()) {
	    	// collectors are supported one major version before
	        return false;
	    }

	    // As for clients, a collector whose major.minor is above the server's is refused.
	    if (serverVersion.isVersionLess(collectorVersion, Level.minor)) {
	    	return false;
	    }

	    // A server that is at or past a GA build refuses a collector that is not, e.g. server
	    // 3.5.1.2400 with collector 3.5.1.2000, which is below 3.5.1.2327.
	    if (isGAVersion(serverVersion) && !isGAVersion(collectorVersion)) {
	    	return false;
	    }

	    return true;
    }
    
    public static boolean isServerCompatibleWithAnalysisServer(Version serverVersion, Version analysisServerVersion) {
    	if (!isServerCompatibleWithOtherComponent(serverVersion, analysisServerVersion)) {
    		return false;
    	}
    	
    	// Analysis and frontend servers must match the server's major and minor exactly; revision
    	// and build may differ.
    	boolean equalToMinor = serverVersion.equals(analysisServerVersion, Level.minor);
    	
    	return equalToMinor;
    }
    
    public static boolean isServerCompatibleWithFrontendServer(Version serverVersion, Version frontendServerVersion) {
    	if (!isServerCompatibleWithOtherComponent(serverVersion, frontendServerVersion)) {
    		return false;
    	}

    	return serverVersion.equals(frontendServerVersion, Level.minor);
    }
    
    // True only if a GA entry matches and this version's build is at or above it, e.g. 3.5.0.2300
    // matches 3.5.0.2248 and counts as GA, while 3.5.0.2000 does not.
    public static boolean isGAVersion(Version version) {
    	Version gaVersion = getGAVersion(version);
    	if ( gaVersion != null && version.isVersionGreaterOrEqual(gaVersion)) {
    		return true;
    	}
    	return false;
    }
    
    // Returns the first matching GA entry, newest first, or null when no entry shares the
    // version's major and minor.
    public static Version getGAVersion(Version version) {
    	for (Version gaVersion : GA_VERSIONS.descendingSet()) {
    		// An entry with revision 0 stands for its whole minor line, while a nonzero revision
    		// must match exactly. For 3.5.0.2300 the 3.5.2 and 3.5.1 entries fail on revision,
    		// then 3.5.0.2248 matches at minor level; for 3.5.1.2000 the 3.5.1.2327 entry matches
    		// first.
    		Level levelToCompare = (gaVersion.revision == 0) ? Level.minor : Level.revision;
			if (version.equals(gaVersion, levelToCompare)) {
				return gaVersion;
			}
		}
    	return null;
    }
}
