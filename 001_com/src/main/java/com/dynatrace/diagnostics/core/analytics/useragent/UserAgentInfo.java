package com.dynatrace.diagnostics.core.analytics.useragent;

import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;

/**
 * This class stores important attributes of a user agent header.
 *
 */
public class UserAgentInfo {

    private static final String GOMEZ_AGENT = "Gomez Agent";
    private static final String KEYNOTE_AGENT = "Keynote Agent";
    private static final String APM_SYNTHETIC_AGENT = "APM Synthetic Agent";

    // the user agent header
    private String userAgentString;
    // user agent type
    private String type;
    // user agent family
    private String uaFamily;
    // user agent name
    private String uaName;
    // user agent url
    private String uaUrl;
    // user agent company
    private String uaCompany;
    // user agent company url
    private String uaCompanyUrl;
    // icon
    private String uaIcon;
    // link to documentation
    private String uaInfoUrl;
    // os family
    private String osFamily;
    // os name
    private String osName;
    // os url
    private String osUrl;
    // os company
    private String osCompany;
    // os company url
    private String osCompanyUrl;
    // os icon
    private String osIcon;

    // actual version (only set, if a compatible view is used)
    private String realVersion;

    private int major = -1;
    private int minor = -1;
    private int revision = -1;

    /**
     * Every string field except the header starts as "unknown" and the version parts as -1, until
     * a setter changes them.
     */
    public UserAgentInfo(String userAgentString) {
        super();
        type = "unknown";
        this.userAgentString = userAgentString;
        uaName = uaUrl = uaCompany = uaCompanyUrl = uaIcon = uaInfoUrl = uaFamily = "unknown";
        osName = osUrl = osCompany = osCompanyUrl = osIcon = osFamily = "unknown";
        realVersion = "unknown";
    }

    public String getUserAgentString() {
        return userAgentString;
    }

    protected void setUserAgentString(String userAgentString) {
        this.userAgentString = userAgentString;
    }

    public String getType() {
        return type;
    }

    /**
     * Determine if this user agent is mobile browser or a wap browser.
     * @return true if the user agent is a mobile user agent, otherwise false.
     */
    public boolean isMobile() {
        // Type comparisons are exact and case-sensitive. Any other type value makes isMobile,
        // isDesktop, isRobot and isSynthetic all false.
        return "Mobile Browser".equals(type) || "Wap Browser".equals(type);
    }

    /**
     * Determine if this user agent is a desktop browser.
     * @return true if the user agent is a desktop user agent, otherwise false.
     */
    public boolean isDesktop() {
        return "Browser".equals(type);
    }

    /**
     * Determine if this user agent is a robot.
     * @return true if the user agent is a robot, otherwise false.
     */
    public boolean isRobot() {
        return "Robot".equals(type);
    }

    /**
     * Determine if this user agent is synthetic usage.
     * @return true if the user agent is synthetic, otherwise false.
     */
    public boolean isSynthetic() {
        return "Synthetic".equals(type);
    }

    /**
     * Determine if this user agent is synthetic usage of Dynatrace software.
     * @return true if the user agent is synthetic and Dynatrace related, otherwise false.
     */
    public boolean isDynatraceSynthetic() {
        // Decided by family alone, independent of type, so this can be true while isSynthetic is
        // false.
        String uaFamily = getUaFamily();
        return GOMEZ_AGENT.equals(uaFamily) || KEYNOTE_AGENT.equals(uaFamily) || APM_SYNTHETIC_AGENT.equals(uaFamily);
    }

    protected void setType(String type) {
        this.type = type;
    }

    public String getUaFamily() {
        return uaFamily;
    }

    protected void setUaFamily(String uaFamily) {
        this.uaFamily = uaFamily;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    public String getRealVersion() {
        return realVersion;
    }

    public void setRealVersion(String realVersion) {
        this.realVersion = realVersion;
    }

    public String getUaName() {
        return uaName;
    }

    /**
     * Show the uaName and the version.
     * @return the uaName and the version
     */
    public String getUaNameWithVersion() {
        // Example: name "Firefox", major 3, minor 6 and real version "7.0" give "Firefox 3.6 (7.0
        // Compat View)". With no version and real version "unknown", only the name is returned.
        // The revision is never shown.
        StringBuilder stringBuilder = new StringBuilder(getUaName());

        String version = getUaVersion();
        if (version != null) {
            stringBuilder.append(' ').append(version);
        }

        if (!this.getRealVersion().equals("unknown")) {
            stringBuilder.append(" (").append(this.getRealVersion()).append(" Compat View)");
        }

        return stringBuilder.toString();
    }

    /**
     * Show the version in major.minor form.
     * @return the version as string, or null if version is unknown
     */
    public String getUaVersion() {
        // A negative major means no version at all. A negative minor is omitted, so major 9 with
        // minor -1 gives "9".
        if (major < 0) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(major);
        if (minor >= 0) {
            stringBuilder.append('.').append(minor);
        }

        return stringBuilder.toString();
    }

    protected void setUaName(String uaName) {
        // if family and name is equal because of unparsability of user agent info
        if (uaName.equals(uaFamily)) {
            // use short name for display name
            uaName = uaFamily;
        }

        this.uaName = uaName;
    }

    /**
     * returns int[3] := { major, minor, revision }. Major is -1 and the others are 0 if no value was found.
     * @param pVersion the version string
     * @return an int array
     */
    private static int[] parseVersion(String pVersion) {
        int[] result = { -1, 0, 0 };

        int index = 0;
        int length = pVersion.length();
        int value = 0;

        int i = 0;
        for (; index < 3 && i < length; i++) {
            char c = pVersion.charAt(i);
            if (c >= '0' && c <= '9') {
                value = value * 10 + c - '0';
                // A digit run at the very end has no following separator, so it is stored here;
                // without this, "5" would come back as {-1, 0, 0}.
                if (i == length - 1) {
                    result[index++] = value;
                }

            } else if (c == '.') {
                // A trailing dot stores the pending value and leaves the next slot at its default,
                // so "3." gives {3, 0, 0}.
                result[index++] = value;
                value = 0;
            } else {
                // stop at the first non numeric char
                if (i > 0) {
                    result[index++] = value;
                }
                break;
            }
        }

        return result;
    }

    public String getUaUrl() {
        return uaUrl;
    }

    protected void setUaUrl(String uaUrl) {
        this.uaUrl = uaUrl;
    }

    public String getUaCompany() {
        return uaCompany;
    }

    protected void setUaCompany(String uaCompany) {
        this.uaCompany = uaCompany;
    }

    public String getUaCompanyUrl() {
        return uaCompanyUrl;
    }

    protected void setUaCompanyUrl(String uaCompanyUrl) {
        this.uaCompanyUrl = uaCompanyUrl;
    }

    public String getUaIcon() {
        return uaIcon;
    }

    protected void setUaIcon(String uaIcon) {
        this.uaIcon = uaIcon;
    }

    public String getOsFamily() {
        return osFamily;
    }

    protected void setOsFamily(String osFamily) {
        this.osFamily = osFamily;
    }

    public String getOsName() {
        return osName;
    }

    protected void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsUrl() {
        return osUrl;
    }

    protected void setOsUrl(String osUrl) {
        this.osUrl = osUrl;
    }

    public String getOsCompany() {
        return osCompany;
    }

    protected void setOsCompany(String osCompany) {
        this.osCompany = osCompany;
    }

    public String getOsCompanyUrl() {
        return osCompanyUrl;
    }

    protected void setOsCompanyUrl(String osCompanyUrl) {
        this.osCompanyUrl = osCompanyUrl;
    }

    public String getOsIcon() {
        return osIcon;
    }

    protected void setOsIcon(String osIcon) {
        this.osIcon = osIcon;
    }

    public String getUaInfoUrl() {
        return uaInfoUrl;
    }

    protected void setUaInfoUrl(String uaInfoUrl) {
        this.uaInfoUrl = uaInfoUrl;
    }

    /**
     * Determines the user agent detail on a given level
     * @param level the level
     * @return the detail name
     */
    public String getDetail(WebrequestMeasure.UserAgentDetailLevel level) {
        return getDetail(level, null);
    }

    public String getDetail(WebrequestMeasure.UserAgentDetailLevel level, String pClientInfo) {
        // A client info starting with "MT" overrides both the level and the parsed type, and
        // always yields entry 2 of BROWSER_CLIENT_TPYE.
        if (pClientInfo != null) {
            if (pClientInfo.startsWith("MT"))
                return ClientLocationInterface.BROWSER_CLIENT_TPYE[2];
        }

        String detailname = null;

        // ClientType checks run in this order, so the first matching predicate decides. A type
        // that matches none falls to entry 3.
        switch (level) {
            case ClientType:
                if (isDesktop()) {
                    detailname = ClientLocationInterface.BROWSER_CLIENT_TPYE[0];
                } else if (isMobile()) {
                    detailname = ClientLocationInterface.BROWSER_CLIENT_TPYE[1];
                } else if (isRobot()) {
                    detailname = ClientLocationInterface.BROWSER_CLIENT_TPYE[4];
                } else if (isSynthetic()) {
                    detailname = ClientLocationInterface.BROWSER_CLIENT_TPYE[5];
                } else {
                    detailname = ClientLocationInterface.BROWSER_CLIENT_TPYE[3];
                }
                break;
            case Family:
                detailname = getUaFamily();
                break;
            case Version:
                detailname = getUaNameWithVersion();
                break;
            case UserAgent:
                detailname = getUserAgentString();
                break;
            default:
                detailname = getUaName();
                break;
        }
        return detailname;
    }

    @Override
    public String toString() {
        return getDetail(WebrequestMeasure.UserAgentDetailLevel.Version);
    }

    /**
     * Determines the OS detail on a given level
     * @param level the level
     * @return the detail name
     */
    public String getDetail(WebrequestMeasure.OperatingSystemDetailLevel level) {
        // Every level but Family gives the OS name.
        String detailname = getOsName();

        switch (level) {
            case Family:
                detailname = getOsFamily();
                break;
            case Version:
                detailname = getOsName();
                break;
            default:
                break;
        }
        return detailname;
    }

    public void setBrowserVersion(String pValue) {
        // parseVersion returns 0 for a missing minor or revision, so the minor is always
        // overwritten. "5" leaves major 5 and minor 0, and getUaVersion gives "5.0". An empty
        // string keeps the previous major but sets minor and revision to 0.
        int[] version = parseVersion(pValue);
        if (version[0] >= 0)
            major = version[0];
        if (version[1] >= 0)
            minor = version[1];
        if (version[2] >= 0)
            revision = version[2];
    }
}
