/*
 * Turns a user agent header into a UserAgentInfo by asking a UEM database service to parse it and
 * copying each field of the service's result across. instance() creates one shared parser lazily,
 * and that first call looks up the service and stores it in the static field that parse reads.
 * When the lookup returns null, the shared parser is an anonymous subclass whose parse returns a
 * UserAgentInfo left at its "unknown" defaults.
 */
package com.dynatrace.diagnostics.core.analytics.useragent;

import com.dynatrace.diagnostics.uemdatabase.common.api.UEMDatabasesService;
import com.dynatrace.diagnostics.uemdatabase.common.api.UEMDatabasesServiceLookup;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class analyzes a user agent string and returns a {@link com.dynatrace.diagnostics.core.analytics.useragent.UserAgentInfo}
 * object which holds important attributes of the given user agent header.
 *
 */
public class UserAgentParser {
    public static final String IE_COMPAT_DETECTION_STRING = "Trident/";
    private static final Logger LOG = LoggerFactory.make();
    protected static final int CACHE_SIZE = 10000;
    protected static final int MODCOUNT_REORDER = CACHE_SIZE;

    private static UEMDatabasesService service;

    /** Singleton of runtime. Lazy initialization, static inner holder class idiom. */
    private static class InstanceHolder {
        /**
         * volatile lets instance() read it without the lock. initialize() checks again under the
         * lock, so only one parser is built even when threads race.
         */
        private static volatile UserAgentParser instance;

        /** Lazy initialization. */
        public static synchronized void initialize() {
            if (instance == null) {
                service = new UEMDatabasesServiceLookup().getService();
                if (service != null) {
                    instance = new UserAgentParser();
                } else {
                    LOG.log(Level.WARNING, "Failed to get the UEMDatabaseServiceLookup so defaulting to return a blank UserAgentInfo object");
                    instance = new UserAgentParser() {
                        @Override
                        public UserAgentInfo parse(String userAgentHeader) {
                            return new UserAgentInfo(userAgentHeader);
                        }
                    };
                }
            }
        }
    }

    public static  UserAgentParser instance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.initialize();
        }
        return InstanceHolder.instance;
    }

    /**
     * Package-private, so code outside the package gets a parser only through instance().
     */
    UserAgentParser() {
    }

    public UserAgentInfo parse(String userAgentHeader) {
        UserAgentInfo result = new UserAgentInfo(userAgentHeader);
        com.dynatrace.diagnostics.uemdatabase.common.api.UserAgentInfo uaInfo = service.parseUserAgentString(userAgentHeader);
        result.setUserAgentString(uaInfo.getUserAgentString());
        result.setType(uaInfo.getType());
        result.setUaFamily(uaInfo.getUaFamily());
        // The three numbers are joined as "major.minor.revision" for setBrowserVersion to parse
        // back; for example 11, 0, 2 gives "11.0.2" and then 11, 0, 2. When major is -1 this step
        // is skipped, and the version fields keep their defaults.
        String strMajor = (new Integer(uaInfo.getMajor())).toString();
        String strMinor = (new Integer(uaInfo.getMinor())).toString();
        String strRevision = (new Integer(uaInfo.getRevision())).toString();
        if(uaInfo.getMajor() != -1){
            result.setBrowserVersion(strMajor + "." + strMinor + "." + strRevision);
        }
        result.setRealVersion(uaInfo.getRealVersion());
        // setUaName compares the name with uaFamily, so setUaFamily has to run before it.
        result.setUaName(uaInfo.getUaName());
        result.setUaUrl(uaInfo.getUaUrl());
        result.setUaCompany(uaInfo.getUaCompany());
        result.setUaCompanyUrl(uaInfo.getUaCompanyUrl());
        result.setUaIcon(uaInfo.getUaIcon());
        result.setOsFamily(uaInfo.getOsFamily());
        result.setOsName(uaInfo.getOsName());
        result.setOsUrl(uaInfo.getOsUrl());
        result.setOsCompany(uaInfo.getOsCompany());
        result.setOsCompanyUrl(uaInfo.getOsCompanyUrl());
        result.setOsIcon(uaInfo.getOsIcon());
        result.setUaInfoUrl(uaInfo.getUaInfoUrl());
        return result;
    }


}
