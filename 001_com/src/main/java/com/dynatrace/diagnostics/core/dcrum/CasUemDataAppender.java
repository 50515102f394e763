package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentInfo;
import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentParser;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.core.dcrum.CasUemField;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.logging.Level;

/**
 * In charge of CAS UEM fetching, normalization and attaching the result to the purePath
 *
 */
final class CasUemDataAppender {
    /**
     * Logs only while the CAS UEM integration debug flag is active.
     */
    private static final DebugLogger debugLogger = DebugLogger.useLoggerOfThisClass().logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.debugCasUemIntegration");

    /**
     * Single-letter client type codes: D for desktop, M for mobile, S for synthetic.
     */
    private static final char desktopClientTypeCode = 'D';
    private static final char mobileClientTypeCode = 'M';
    private static final char syntheticClientTypeCode = 'S';

    private final CasUemDataNormalizer normalizer;

    CasUemDataAppender(CasUemDataNormalizer normalizer) {
        this.normalizer = normalizer;
    }

    /**
     * Assigns the CAS UEM data to the {@link ProcessibleRootExecPath}.
     *
     * @param path the PurePath for which the CAS UEM data should be appended
     */
    void attachCasUemData(ProcessibleRootExecPath path) {
        // Stores null when buildDimensionData rejects a browser visit.
        final CasUemDimensionData casUemDimensionData = this.buildDimensionData(path);
        path.setCasUemData(casUemDimensionData);
    }

    /**
     * Returns the PurePath CAS UEM dimension data.
     *
     * @param purepath the PurePath for which CAS UEM data should be built
     * @return the PurePath CAS UEM dimension data, or null if the target URL could not be extracted for a browser visit
     */
    CasUemDimensionData buildDimensionData(final ProcessibleRootExecPath purepath) {
        // The first node must carry an EuActionNodeAttachment, because it is dereferenced below
        // without a null check.
        EuActionNodeAttachment webSiteForReport = purepath.getFirstNode().getFirstNodeAttachment(EuActionNodeAttachment.TYPE);

        // The target URL is normalized first because a "-" result decides whether the path is used
        // at all.
        String destinationUrl = this.normalizeField(CasUemField.TARGET_URL, webSiteForReport.getUrl());

        VisitInterface visit = purepath.getVisit();

        // consider path only for CasUem iff visit is native mobile or datacenter didn't failed to extract url
        if (destinationUrl.equals("-") && !visit.isMobileNative()) {
        	// Only browser visits are dropped here. Native mobile visits go on with "-" as the
        	// destination URL.
        	debugLogger.debugLogFormat(Level.WARNING, "Target URL '%s' is not valid for CAS UEM integration browser visits, no dimension for PurePath '%s' will be provided",
                webSiteForReport.getUrl(), purepath);
            return null;
        }

        // parse user-agent for properties
        UserAgentInfo uai = UserAgentParser.instance().parse(webSiteForReport.getUserAgent());

        // Every field except client type goes through the normalizer, so the configured rules
        // apply to each value.
        CasUemDimensionData result = new CasUemDimensionData();

        result.setDestinationUrl(destinationUrl);
        result.setOsVersion(this.normalizeField(CasUemField.OS_VERSION, uai.getOsName()));
        result.setOsType(this.normalizeField(CasUemField.OS_TYPE, uai.getOsFamily()));
        result.setBrowserName(this.normalizeField(CasUemField.BROWSER, uai.getUaName()));
        result.setBrowserVersion(this.normalizeField(CasUemField.BROWSER_VERSION, uai.getUaVersion()));
        result.setApplication(this.normalizeField(CasUemField.APPLICATION, visit.getApplicationName()));
        result.setUserActionName(this.normalizeField(CasUemField.USER_ACTION_NAME, webSiteForReport.getPrettyName()));
        result.setClientName(this.normalizeField(CasUemField.CLIENT_NAME, visit.getUsername()));
        // Not normalized: the value is always one of the three single-letter codes.
        result.setClientType(String.valueOf(clientTypeCode(uai)));
        result.setPageTitle(this.normalizeField(CasUemField.PAGE_TITLE, webSiteForReport.getTitle()));
        result.setClientIp(this.normalizeField(CasUemField.CLIENT_IP, webSiteForReport.getRemoteIp()));
        result.setSourceUrl(this.normalizeField(CasUemField.SOURCE_URL, webSiteForReport.getSourceUrl()));
        // mobile-related fields
        result.setDeviceName(this.normalizeField(CasUemField.DEVICE_NAME, webSiteForReport.getDeviceName()));
        // Device fields are filled for browser visits too, with whatever the normalizer makes of
        // their values.
        result.setDeviceManufacturer(this.normalizeField(CasUemField.DEVICE_MANUFACTURER, webSiteForReport.getDeviceManufacturer()));

        return result;
    }

    /**
     * Synthetic is checked before mobile, so a synthetic mobile user agent is reported as 'S'.
     */
    private static char clientTypeCode(UserAgentInfo uaInfo) {
        if (uaInfo.isSynthetic()) return syntheticClientTypeCode;
        else if (uaInfo.isMobile()) return mobileClientTypeCode;
        else return desktopClientTypeCode;
    }

    /**
     * @param field the field that is normalized
     * @param value the value of the normalized field
     * @return the normalized field
     */
    String normalizeField(CasUemField field, String value) {
        // Delegates entirely to the injected normalizer, which decides the result for every field.
        return this.normalizer.normalize(field, value);
    }
}
