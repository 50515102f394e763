package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.Arrays;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents the version of a dynaTrace instance has 4 numbers {a.b.c.d}.
 * <ul>
 * <li>"a" is the major version</li>
 * <li>"b" is the minor version</li>
 * <li>"c" is the revision</li>
 * <li>"d" is the build number of the version. Can change within a major version.</li>
 * </ul>
 */
@SerializedBy(
        {
                "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
                "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
                "com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
                "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory",
                "com.dynatrace.diagnostics.collector.shared.CollectorServerSerializationFactory"
        }
)
public class Version implements Comparable<Version>, Serializable {

    //---------- CONSTANTS ----------
    private static final String VERSION_PART_SEPARATOR_REGEX = "\\.";
    private static final char VERSION_PART_SEPARATOR = '.';
    // Changing this breaks Java deserialization of previously serialized instances.
    private static final long serialVersionUID = 1L;

    // Strict parsing requires exactly MAX_FIELDS dot-separated parts; tolerant parsing accepts
    // MIN_FIELDS to MAX_FIELDS.
    private static final int  MIN_FIELDS      = 1;
    private static final int  MAX_FIELDS      = 4;

    // NOTE: don't change items order
    public enum Level {
        major, minor, revision, build;
    }

    // most common version ranges
    public static final VersionRange version_range_7_0_renamed_to_6_5 = new VersionRange( new Version(7, 0, 0, 0), new Version(7, 0, 0, 1999) );

    // the other version constants

    public static final Version version_2_0_0_release = new Version( 2, 0, 0, 0 );
    public static final Version version_2_1_0_release = new Version( 2, 1, 0, 0 );
    public static final Version version_2_5_0_release = new Version( 2, 5, 0, 0 );
    public static final Version version_2_6_0_release = new Version( 2, 6, 0, 0 );
    public static final Version version_3_0_0_release = new Version( 3, 0, 0, 0 );
    public static final Version version_3_0_1_release = new Version( 3, 0, 1, 0 );
    public static final Version version_3_0_2_release = new Version( 3, 0, 2, 0 );
    public static final Version version_3_1_0_release = new Version( 3, 1, 0, 0 );
    public static final Version version_3_1_1_release = new Version( 3, 1, 1, 0 );
    public static final Version version_3_2_0_release = new Version( 3, 2, 0, 0 );
    public static final Version version_3_2_1_release = new Version( 3, 2, 1, 0 );
    public static final Version version_3_5_0_release = new Version( 3, 5, 0, 0 );
    public static final Version version_3_6_0_release = new Version( 3, 6, 0, 0 );
    public static final Version version_3_5_1_release = new Version( 3, 5, 1, 0 );
    public static final Version version_3_5_2_release = new Version( 3, 5, 2, 0 );
    public static final Version version_3_5_5_release = new Version( 3, 5, 5, 0 );
    public static final Version version_4_0_0_release = new Version( 4, 0, 0, 0 );
    public static final Version version_4_0_0_december_update = new Version( 4, 0, 0, 2636 );
    public static final Version version_4_1_0_release = new Version( 4, 1, 0, 0 );
    public static final Version version_4_1_0_2907 = new Version( 4, 1, 0, 2907 );
    public static final Version version_4_2_0_release = new Version( 4, 2, 0, 0 );
    public static final Version version_4_3_0_release = new Version( 4, 3, 0, 0 );
    public static final Version version_5_0_0_release = new Version( 5, 0, 0, 0 );
    public static final Version version_5_1_0_release = new Version( 5, 1, 0, 0 );
    public static final Version version_5_5_0_release = new Version( 5, 5, 0, 0 );
    public static final Version version_5_5_1_release = new Version( 5, 5, 1, 0 );
    public static final Version version_5_6_0_release = new Version( 5, 6, 0, 0 );
    public static final Version version_6_0_0_release = new Version( 6, 0, 0, 0 );
    public static final Version version_6_1_0_release = new Version( 6, 1, 0, 0 );
    public static final Version version_6_2_0_release = new Version( 6, 2, 0, 0 );
    public static final Version version_6_3_0_release = new Version( 6, 3, 0, 0 );
    public static final Version version_6_5_0_release = new Version( 6, 5, 0, 0 );
    // GA versions including the build numbers they were released with
    public static final Version version_3_0_0_GA = new Version( 3, 0, 0, 1522 );
    public static final Version version_3_0_1_GA = new Version( 3, 0, 1, 1598 );
    public static final Version version_3_0_2_GA = new Version( 3, 0, 2, 1632 );
    public static final Version version_3_1_0_GA = new Version( 3, 1, 0, 1824 );
    public static final Version version_3_1_1_GA = new Version( 3, 1, 1, 1837 );
    public static final Version version_3_2_0_GA = new Version( 3, 2, 0, 1974 );
    public static final Version version_3_2_1_GA = new Version( 3, 2, 1, 2072 );
    public static final Version version_3_5_0_GA = new Version( 3, 5, 0, 2248 );
    public static final Version version_3_5_1_GA = new Version( 3, 5, 1, 2327 );
    public static final Version version_3_5_2_GA = new Version( 3, 5, 2, 2393 );
    public static final Version version_4_0_0_GA = new Version( 4, 0, 0, 2599 );
    public static final Version version_4_1_0_GA = new Version( 4, 1, 0, 2898 );
    public static final Version version_4_2_0_GA = new Version( 4, 2, 0, 3154 );
    public static final Version version_5_0_0_GA = new Version( 5, 0, 0, 3772 );
    public static final Version version_5_5_0_GA = new Version( 5, 5, 0, 5226 );
    public static final Version version_5_5_1_GA = new Version( 5, 5, 1, 5500 );
    public static final Version version_5_6_0_GA = new Version( 5, 6, 0, 5705 );
    public static final Version version_6_0_0_GA = new Version( 6, 0, 0, 6717 );
    public static final Version version_6_1_0_GA = new Version( 6, 1, 0, 7880 );
    // GA build numbers do not rise from release to release (6.2.0.1163 after 6.1.0.7880). Ordering
    // compares the build last, so the set order still follows major, minor and revision.
    public static final Version version_6_2_0_GA = new Version( 6, 2, 0, 1163 );
    public static final Version version_6_3_0_GA = new Version( 6, 3, 0, 1213 );
    public static final Version version_6_5_0_GA = new Version( 6, 5, 0, 1218 );

    // Ordered by compareTo; descendingSet, last and lower below depend on that order. It is
    // declared above the static block, so it exists before the block fills it.
    private static final NavigableSet<Version> GA_VERSIONS = new TreeSet<>();

    static {
        // Every GA constant must also be added here, or isGAVersion, getGAVersion,
        // getLatestGAVersion and getPreviousGAVersion will not see it.
        GA_VERSIONS.add( version_3_0_0_GA );
        GA_VERSIONS.add( version_3_0_1_GA );
        GA_VERSIONS.add( version_3_0_2_GA );
        GA_VERSIONS.add( version_3_1_0_GA );
        GA_VERSIONS.add( version_3_1_1_GA );
        GA_VERSIONS.add( version_3_2_0_GA );
        GA_VERSIONS.add( version_3_2_1_GA );
        GA_VERSIONS.add( version_3_5_0_GA );
        GA_VERSIONS.add( version_3_5_1_GA );
        GA_VERSIONS.add( version_3_5_2_GA );
        GA_VERSIONS.add( version_4_0_0_GA );
        GA_VERSIONS.add( version_4_1_0_GA );
        GA_VERSIONS.add( version_4_2_0_GA );
        GA_VERSIONS.add( version_5_0_0_GA );
        GA_VERSIONS.add( version_5_5_0_GA );
        GA_VERSIONS.add( version_5_5_1_GA );
        GA_VERSIONS.add( version_5_6_0_GA );
        GA_VERSIONS.add( version_6_0_0_GA );
        GA_VERSIONS.add( version_6_1_0_GA );
        GA_VERSIONS.add( version_6_2_0_GA );
        GA_VERSIONS.add( version_6_3_0_GA );
        GA_VERSIONS.add( version_6_5_0_GA );
    }

    //---------- PUBLIC DEFINES ----------

    /**
     * The version of the framework containing this.
     */
    public static final Version current = new Version(com.dynatrace.diagnostics.util.compatible.Version.getMajor(), com.dynatrace.diagnostics.util.compatible.Version.getMinor(), com.dynatrace.diagnostics.util.compatible.Version.getRevision(), com.dynatrace.diagnostics.util.compatible.Version.getBuildNumber());

    // This must stay below current; static fields initialize in textual order, so moving it up
    // would dereference a null current.
    public static final Version current_WithoutBuildNumber = current.truncateToRevision();

    //---------- MEMBERS ----------

    private final int major;
    private final int minor;
    private final int revision;
    private final int buildNumber;

    //---------- PRIVATE TRANSIENT MEMBERS ----------

    // the hashcode is lazy calculated
    @ExcludeFromSerializer("ANY")
    private transient int hashCode = 0;

    //---------- CONSTRUCTOR ----------

    public Version( int major, int minor, int revision, int buildNumber ) {
        // No range checks: negative parts are accepted as given.
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.buildNumber = buildNumber;
    }

    @Override
    public int hashCode() {
        // Zero marks "not yet computed", so a hash that really is 0 is recomputed on every call.
        // Concurrent callers may compute it twice, but they get the same value because the fields
        // are final.
        if( hashCode == 0 ) {
            hashCode = new HashCodeBuilder()
                    .append( major )
                    .append( minor )
                    .append( revision )
                    .append( buildNumber )
                    .toHashCode();
        }

        return hashCode;
    }

    @Override
    public boolean equals( Object o ) {
        // Subclass instances compare equal when the four numbers match.
        if( o == null || !(o instanceof Version) ) {
            return false;
        }

        Version v = (Version) o;

        return new EqualsBuilder()
                .append( major, v.major )
                .append( minor, v.minor )
                .append( revision, v.revision )
                .append( buildNumber, v.buildNumber )
                .isEquals();
    }

    /**
     * Numerically compares Version instances. Version instances with higher version numbers are considered "greater".
     * Examples:
     * <ul>
     *   <li><code>"1.2.0.1234"</code> <b>&lt;</b> <code>"2.2.0.1234"</code></li>
     * </ul>
     */
    @Override
    public int compareTo( Version o ) {
        // The assert only runs with assertions enabled; otherwise a null argument fails with
        // NullPointerException on o.major.
        assert o != null;
        return new CompareToBuilder()
                .append( major, o.major )
                .append( minor, o.minor )
                .append( revision, o.revision )
                .append( buildNumber, o.buildNumber )
                .toComparison();
    }

    public boolean equals( Version o, Level level ) {
        assert o != null;
        return truncateToLevel( level ).equals( o.truncateToLevel( level ) );
    }

    /**
     * @return <code>true</code> if "this" >= passed version
     */
    public boolean isVersionGreaterOrEqual( Version version ) {
        return compareTo( version ) >= 0;
    }

    public boolean isVersionGreater( Version version ) {
        return compareTo( version ) > 0;
    }

    /**
     * @return <code>true</code> if "this" < passed version
     */
    public boolean isVersionLess( Version version ) {
        return compareTo( version ) < 0;
    }

    /**
     * @return <code>true</code> if "this" <= passed version
     */
    public boolean isVersionLessOrEqual( Version version ) {
        return compareTo( version ) <= 0;
    }

    /**
     * @return <code>true</code> if "this" >= passed version
     */
    public boolean isVersionGreaterOrEqual( Version version, Level level ) {
        return truncateToLevel( level ).compareTo( version.truncateToLevel( level ) ) >= 0;
    }

    /**
     * @return <code>true</code> if "this" > passed version
     */
    public boolean isVersionGreater( Version version, Level level ) {
        return truncateToLevel( level ).compareTo( version.truncateToLevel( level ) ) > 0;
    }

    /**
     * @return <code>true</code> if "this" < passed version
     */
    public boolean isVersionLess( Version version, Level level ) {
        return truncateToLevel( level ).compareTo( version.truncateToLevel( level ) ) < 0;
    }

    /**
     * @return <code>true</code> if "this" <= passed version
     */
    public boolean isVersionLessOrEqual( Version version, Level level ) {
        return truncateToLevel( level ).compareTo( version.truncateToLevel( level ) ) <= 0;
    }


    /**
     * The diagnosis components depend on each other,
     * Whenever it is needed to know if the component (server, client, collector, anaylsis server) is compatible
     * with the server version, this helper can be used (see:
     *  {@link #isServerCompatibleWithAnalysisServer(Version, Version)},
     *  {@link #isServerCompatibleWithClient(Version, Version)},
     *  {@link #isServerCompatibleWithCollector(Version, Version)},
     *  {@link #isServerCompatibleWithFrontendServer(Version, Version)}).
     *
     * For all server versions with major version >= 6, the other component must be >= 6.0.0.6661
     */
    private static boolean isServerCompatibleWithOtherComponent(Version serverVersion, Version otherVersion) {
        if (serverVersion.getMajor() >= 6) {
            // For example, a 6.x server rejects 6.0.0.6660 and accepts 6.0.0.6661. A server with
            // major 5 or lower accepts any version here.
            return otherVersion.isVersionGreaterOrEqual(new Version(6, 0, 0, 6661));
        }
        return true;
    }

    /**
     * Checks whether a server and a client are compatible.
     * 
     * @param serverVersion the server version
     * @param clientVersion the client version
     * @return true if the server and client are compatible, false if not
     */
    public static boolean isServerCompatibleWithClient(Version serverVersion, Version clientVersion) {
        // For example, a 6.1.5.x server accepts clients 6.1.9.x and 6.0.0.7000 but rejects
        // 6.2.0.0.
        if (!isServerCompatibleWithOtherComponent(serverVersion, clientVersion)) {
            return false;
        }

        // the client must not have a newer minor version than the server
        return !serverVersion.isVersionLess(clientVersion, Level.minor);
    }

    /**
     * Checks whether a server and a collector are compatible.
     * 
     * @param serverVersion the server version
     * @param collectorVersion the collector version
     * @return true if the server and collector are compatible, false if not
     */
    public static boolean isServerCompatibleWithCollector(Version serverVersion, Version collectorVersion) {
        // Checks run in order: the base check, at most one major behind, no newer minor, then GA
        // status. For a server with major >= 6, the base check already requires the collector to
        // be at least 6.0.0.6661.
        if (!isServerCompatibleWithOtherComponent(serverVersion, collectorVersion)) {
            return false;
        }

        // the collector must not be more than one major version behind the server
        if ((serverVersion.getMajor() - 1) > collectorVersion.getMajor()) {
            return false;
        }

        // the collector must not have a newer minor version than the server
        if (serverVersion.isVersionLess(collectorVersion, Level.minor)) {
            return false;
        }

        // a server on a GA version requires a collector on a GA version
        if (isGAVersion(serverVersion)) {
            // The collector's GA status is judged against its own minor line. Collector 6.5.0.1300
            // counts as GA (it is at or above 6.5.0.1218); 6.5.0.1200 does not.
            return isGAVersion(collectorVersion);
        }

        return true;
    }

    /**
     * Checks whether a server and an analysis server are compatible.
     * 
     * @param serverVersion the server version
     * @param analysisServerVersion the the version of the analysis server
     * @return true if the server and analysis server are compatible, false if not
     */
    public static boolean isServerCompatibleWithAnalysisServer(Version serverVersion, Version analysisServerVersion) {
        if (!isServerCompatibleWithOtherComponent(serverVersion, analysisServerVersion)) {
            return false;
        }

        // Revision and build may differ: 6.3.0.x and 6.3.2.y are accepted together.
        boolean equalToMinor = serverVersion.equals(analysisServerVersion, Level.minor);

        // server and analysis server must be on the same version
        return equalToMinor;
    }

    /**
     * Checks whether a server and a frontend server are compatible.
     * 
     * @param serverVersion the server version
     * @param frontendServerVersion the version of the frontend server
     * @return true if the server and frontend server are compatible, false if not
     */
    public static boolean isServerCompatibleWithFrontendServer(Version serverVersion, Version frontendServerVersion) {
        if (!isServerCompatibleWithOtherComponent(serverVersion, frontendServerVersion)) {
            return false;
        }

        // server and frontend server must be on the same version
        return serverVersion.equals(frontendServerVersion, Level.minor);
    }


    /**
     * Checks if the version represents a GA version.
     * 
     * @param version the version to check
     * @return true if the version is a GA version, or equals or is newer to a GA version
     */
    public static boolean isGAVersion(Version version) {
        Version gaVersion = getGAVersion(version);
        // The version must reach the matching GA build. 5.5.0.5000 is not GA; 5.5.0.5226 and
        // 5.5.0.6000 are.
        if (gaVersion != null && version.isVersionGreaterOrEqual(gaVersion)) {
            return true;
        }

        return false;
    }

    /**
     * Returns the GA version which equals to the given version. Returns null when no version was found.
     */
    public static Version getGAVersion(Version version) {
        // Iteration is newest-first so that a GA with a revision, such as 5.5.1.5500, is tried
        // before 5.5.0.5226. In ascending order, 5.5.1.x would match 5.5.0.5226 at Level.minor
        // first.
        for (Version gaVersion : GA_VERSIONS.descendingSet()) {
            // A GA with revision 0 covers its whole minor line: 5.5.2.x falls back to 5.5.0.5226.
            // A GA with a revision matches only that revision.
            Level levelToCompare = gaVersion.revision == 0 ? Level.minor : Level.revision;
            if (version.equals(gaVersion, levelToCompare)) {
                return gaVersion;
            }
        }

        return null;
    }

    public static Version getLatestGAVersion() {
        // last() would throw on an empty set; the static block always fills it.
        return GA_VERSIONS.last();
    }

    public static Version getPreviousGAVersion(Version version) {
        if (version == null) {
            return null;
        }
        // Returns the strictly smaller GA, so 6.5.0.1218 gives 6.3.0.1213. It returns null for
        // anything at or below 3.0.0.1522.
        return GA_VERSIONS.lower(version);
    }

    //---------- GETTERS ----------

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    /*
     * DO NOT USE THIS TO GET THE VERSION FOR ANY VERSION CHECKS!
     * only use this for ui purposes
     */
    public String getMajorAndMinorVersionUIString() {
        // build a string: major.minor
        return new StringBuilder().append( major ).append( VERSION_PART_SEPARATOR ).append( minor ).toString();
    }

    // The build number is left out; 6.5.0.1218 shows as "6.5.0".
    public String getVersionUIString() {
        // build a string: major.minor.revision
        return new StringBuilder().append( major ).append( VERSION_PART_SEPARATOR ).append( minor ).append( VERSION_PART_SEPARATOR ).append( revision ).toString();
    }

    //---------- CONVERTER ----------

    @Override
    public String toString() {
        // build a string: major.minor.revision.buildNumber
        return new StringBuilder()
                .append( major ).append( VERSION_PART_SEPARATOR )
                .append( minor ).append( VERSION_PART_SEPARATOR )
                .append( revision ).append( VERSION_PART_SEPARATOR )
                .append( buildNumber ).toString();
    }

    /**
     * Parses a version string in the format major.minor.revision.buildNumber.
     *
     * @param versionString The version String
     * @return The parsed version
     */
    public static Version parseVersion(String versionString) {
        return parseVersion(versionString, MAX_FIELDS, MAX_FIELDS);
    }

    /**
     * Parses a version string in the format major.minor.revision.buildNumber.
     * <p>
     * The parser is more tolerant than the regular version parser. If there are less than 4 fields, the parser
     * automatically fills up zeros.
     *
     * @param versionString The version string
     * @return The parsed version
     */
    public static Version parseVersionTolerant(String versionString) {
        return parseVersion(versionString, MIN_FIELDS, MAX_FIELDS);
    }

    private static Version parseVersion(String versionString, int minElements, int maxElements) {
        String[] fields = versionString.split(VERSION_PART_SEPARATOR_REGEX);
        if (fields.length < minElements || fields.length > maxElements) {
            throw new IllegalArgumentException(String.format("'%s' is not a valid version.", versionString));
        }
        return parseVersion(fields);
    }

    private static Version parseVersion(String... versionSubstrings) {
        int[] intFields = new int[MAX_FIELDS];
        Arrays.fill(intFields, 0);
        for (int i = 0; i < versionSubstrings.length && i < MAX_FIELDS; ++i) {
            // An empty or non-numeric part throws NumberFormatException, which is an
            // IllegalArgumentException. A leading sign such as "-1" parses.
            intFields[i] = Integer.parseInt(versionSubstrings[i]);
        }
        return new Version(intFields[0], intFields[1], intFields[2], intFields[3]);
    }


    /**
     * Based on a certain level it will return a truncated version.
     * @param level Level of version to truncate to
     * @return The truncated version.
     */
    public Version truncateToLevel( Level level ) {
        switch ( level ) {
            case major:
                return truncateToMajor();
            case minor:
                return truncateToMinor();
            case revision:
                return truncateToRevision();
            // Level.build falls through here and returns this unchanged. A null level throws
            // NullPointerException at the switch.
            default:
                return this;
        }
    }

    public Version truncateToRevision( ) {
        // Returns a new instance, for example 6.5.0.1218 becomes 6.5.0.0.
        return new Version( major, minor, revision, 0 );
    }

    public Version truncateToMinor() {
        return new Version( major, minor, 0, 0 );
    }

    public Version truncateToMajor() {
        return new Version( major, 0, 0, 0 );
    }

}
