/*
 * Maps one URI definition element of an XML configuration to Java objects and back through JAXB.
 * Field access is used, so the protected fields, not the accessors, decide the XML content.
 * Single-valued elements have plain get/set pairs. Repeated elements (params, any, and the lists
 * inside the nested Frames and UriAutoNames types) have only getters, which create the list on
 * first access, so callers add items to the returned live list. Three checks at the end report
 * which of the identifier fields id, hostId and regexId is filled in, and nothing stops more than
 * one of them from being set.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB read and write the fields directly, so getter names such as getZLog do
 * not affect the element names. propOrder fixes the order of the child elements on marshalling and
 * must list every mapped field; adding a field without adding it here makes JAXB reject the class
 * when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uriType", propOrder = {
        "id",
        "hostId",
        "regexId",
        "staticRegex",
        "regexWildcardBase",
        "params",
        "serviceDims",
        "pageDims",
        "metrics",
        "attribs",
        "name",
        "disable",
        "contTypes",
        "interReporting",
        "slowThold",
        "definedParamsOnly",
        "frames",
        "monitorFrames",
        "useRedirUri",
        "reportMethod",
        "zLog",
        "vLog",
        "hdrLog",
        "redirectAsPage",
        "correlationId",
        "uriAutoNames",
        "stepID",
        "slowSrvThold",
        "pageEndingElements",
        "hitLog",
        "uriAutoNamesFirst",
        "paramValueSpecAttribSet",
        "keepParamsAtURIAutoLearn",
        "failedAttempts",
        "any"
})
public class UriType {

    // These three identifiers are optional. The isIdType, isHostType and isRegexType checks below
    // treat both null and the empty string as "not set".
    protected String id;
    protected String hostId;
    protected String regexId;
    // The wrapper Boolean stays null when the element is missing, and isStaticRegex returns it
    // unchanged. Callers must therefore handle null as well as true and false. The same holds for
    // disable and interReporting.
    @XmlElement(defaultValue = "false")
    protected Boolean staticRegex;
    protected SimpleWildcardType regexWildcardBase;
    // This list has no setter. Callers fill it through getParams, and JAXB fills it the same way
    // while unmarshalling.
    protected List<ParamsType> params;
    @XmlElement(required = true)
    protected HttpServiceDimsType serviceDims;
    @XmlElement(required = true)
    protected HttpPageDimsType pageDims;
    @XmlElement(required = true)
    protected HttpMetricsType metrics;
    protected HttpAttribsType attribs;
    @XmlElement(required = true, defaultValue = "")
    protected String name;
    @XmlElement(defaultValue = "false")
    protected Boolean disable;
    @XmlElement(required = true)
    protected ContTypesType contTypes;
    @XmlElement(defaultValue = "false")
    protected Boolean interReporting;
    // BigInteger matches an unbounded XML integer, so any size of value can be read without
    // overflow. The getter can still return null if the element was never set. The same holds for
    // slowSrvThold.
    @XmlElement(required = true, defaultValue = "0")
    protected BigInteger slowThold;
    // Unlike the Boolean fields, this is a primitive, so it reads as false rather than null when
    // the element is absent or was never set.
    @XmlElement(defaultValue = "false")
    protected boolean definedParamsOnly;
    protected Frames frames;
    @XmlElement(required = true, defaultValue = "")
    protected String monitorFrames;
    @XmlElement(required = true, defaultValue = "")
    protected String useRedirUri;
    @XmlElement(required = true, defaultValue = "")
    protected String reportMethod;
    @XmlElement(required = true, defaultValue = "")
    protected String zLog;
    @XmlElement(required = true, defaultValue = "")
    protected String vLog;
    @XmlElement(required = true, defaultValue = "")
    protected String hdrLog;
    // Marked required but, unlike the string fields around it, it has no default value. It stays
    // null until it is set or unmarshalled.
    @XmlElement(required = true)
    protected String redirectAsPage;
    protected HttpCorrIdType correlationId;
    @XmlElement(required = true)
    protected UriAutoNames uriAutoNames;
    @XmlElement(required = true, defaultValue = "")
    protected String stepID;
    @XmlElement(required = true, defaultValue = "0")
    protected BigInteger slowSrvThold;
    @XmlElement(required = true)
    protected PageEndingElementsType pageEndingElements;
    @XmlElement(required = true, defaultValue = "")
    protected String hitLog;
    @XmlElement(required = true, defaultValue = "")
    protected String uriAutoNamesFirst;
    @XmlElement(required = true)
    protected ParamValueSpecAttribSetTypeHTTP paramValueSpecAttribSet;
    @XmlElement(required = true, defaultValue = "")
    protected String keepParamsAtURIAutoLearn;
    @XmlElement(required = true)
    protected FailedAttemptsType failedAttempts;
    // With lax set to true, JAXB turns any child element it has no mapping for into a DOM element,
    // and any element it knows into its mapped object. Both kinds are collected here, after all
    // the named elements.
    @XmlAnyElement(lax = true)
    protected List<Object> any;


    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String value) {
        this.hostId = value;
    }

    public String getRegexId() {
        return regexId;
    }

    public void setRegexId(String value) {
        this.regexId = value;
    }

    public Boolean isStaticRegex() {
        return staticRegex;
    }

    public void setStaticRegex(Boolean value) {
        this.staticRegex = value;
    }

    public SimpleWildcardType getRegexWildcardBase() {
        return regexWildcardBase;
    }

    public void setRegexWildcardBase(SimpleWildcardType value) {
        this.regexWildcardBase = value;
    }

    // Creates an empty ArrayList on first call, so this never returns null. An object that has
    // never been read or populated serializes with no params elements.
    public List<ParamsType> getParams() {
        if (params == null) {
            params = new ArrayList<ParamsType>();
        }
        return this.params;
    }

    public HttpServiceDimsType getServiceDims() {
        return serviceDims;
    }

    public void setServiceDims(HttpServiceDimsType value) {
        this.serviceDims = value;
    }

    public HttpPageDimsType getPageDims() {
        return pageDims;
    }

    public void setPageDims(HttpPageDimsType value) {
        this.pageDims = value;
    }

    public HttpMetricsType getMetrics() {
        return metrics;
    }

    public void setMetrics(HttpMetricsType value) {
        this.metrics = value;
    }

    public HttpAttribsType getAttribs() {
        return attribs;
    }

    public void setAttribs(HttpAttribsType value) {
        this.attribs = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Boolean isDisable() {
        return disable;
    }

    public void setDisable(Boolean value) {
        this.disable = value;
    }

    public ContTypesType getContTypes() {
        return contTypes;
    }

    public void setContTypes(ContTypesType value) {
        this.contTypes = value;
    }

    public Boolean isInterReporting() {
        return interReporting;
    }

    public void setInterReporting(Boolean value) {
        this.interReporting = value;
    }

    public BigInteger getSlowThold() {
        return slowThold;
    }

    public void setSlowThold(BigInteger value) {
        this.slowThold = value;
    }

    public boolean isDefinedParamsOnly() {
        return definedParamsOnly;
    }

    public void setDefinedParamsOnly(boolean value) {
        this.definedParamsOnly = value;
    }

    public Frames getFrames() {
        return frames;
    }

    public void setFrames(Frames value) {
        this.frames = value;
    }

    public String getMonitorFrames() {
        return monitorFrames;
    }

    public void setMonitorFrames(String value) {
        this.monitorFrames = value;
    }

    public String getUseRedirUri() {
        return useRedirUri;
    }

    public void setUseRedirUri(String value) {
        this.useRedirUri = value;
    }

    public String getReportMethod() {
        return reportMethod;
    }

    public void setReportMethod(String value) {
        this.reportMethod = value;
    }

    public String getZLog() {
        return zLog;
    }

    public void setZLog(String value) {
        this.zLog = value;
    }

    public String getVLog() {
        return vLog;
    }

    public void setVLog(String value) {
        this.vLog = value;
    }

    public String getHdrLog() {
        return hdrLog;
    }

    public void setHdrLog(String value) {
        this.hdrLog = value;
    }

    public String getRedirectAsPage() {
        return redirectAsPage;
    }

    public void setRedirectAsPage(String value) {
        this.redirectAsPage = value;
    }

    public HttpCorrIdType getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(HttpCorrIdType value) {
        this.correlationId = value;
    }

    public UriAutoNames getUriAutoNames() {
        return uriAutoNames;
    }

    public void setUriAutoNames(UriAutoNames value) {
        this.uriAutoNames = value;
    }

    public String getStepID() {
        return stepID;
    }

    public void setStepID(String value) {
        this.stepID = value;
    }

    public BigInteger getSlowSrvThold() {
        return slowSrvThold;
    }

    public void setSlowSrvThold(BigInteger value) {
        this.slowSrvThold = value;
    }

    public PageEndingElementsType getPageEndingElements() {
        return pageEndingElements;
    }

    public void setPageEndingElements(PageEndingElementsType value) {
        this.pageEndingElements = value;
    }

    public String getHitLog() {
        return hitLog;
    }

    public void setHitLog(String value) {
        this.hitLog = value;
    }

    public String getUriAutoNamesFirst() {
        return uriAutoNamesFirst;
    }

    public void setUriAutoNamesFirst(String value) {
        this.uriAutoNamesFirst = value;
    }

    public ParamValueSpecAttribSetTypeHTTP getParamValueSpecAttribSet() {
        return paramValueSpecAttribSet;
    }

    public void setParamValueSpecAttribSet(ParamValueSpecAttribSetTypeHTTP value) {
        this.paramValueSpecAttribSet = value;
    }

    public String getKeepParamsAtURIAutoLearn() {
        return keepParamsAtURIAutoLearn;
    }

    public void setKeepParamsAtURIAutoLearn(String value) {
        this.keepParamsAtURIAutoLearn = value;
    }

    public FailedAttemptsType getFailedAttempts() {
        return failedAttempts;
    }

    public void setFailedAttempts(FailedAttemptsType value) {
        this.failedAttempts = value;
    }

    // Creates the list lazily, like getParams. Adding items to the returned list makes them part
    // of the marshalled output.
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }


    // An anonymous schema type (empty name) nested inside the frames element. It holds two
    // repeated string elements, and both start out null until their getters are called.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "frame",
            "regexFrame"
    })
    public static class Frames {

        // Plain frame entries and regex-based frame entries are kept in separate lists. Each list
        // is written as its own run of repeated elements, in propOrder order: all frame elements,
        // then all regexFrame elements.
        protected List<String> frame;
        protected List<String> regexFrame;

        public List<String> getFrame() {
            if (frame == null) {
                frame = new ArrayList<String>();
            }
            return this.frame;
        }

        public List<String> getRegexFrame() {
            if (regexFrame == null) {
                regexFrame = new ArrayList<String>();
            }
            return this.regexFrame;
        }

    }


    // An anonymous wrapper type for the uriAutoNames element, holding any number of uriAutoName
    // children. It exists so the container element itself can be marked required on UriType.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "uriAutoName"
    })
    public static class UriAutoNames {

        protected List<UriAutoNameType> uriAutoName;

        public List<UriAutoNameType> getUriAutoName() {
            if (uriAutoName == null) {
                uriAutoName = new ArrayList<UriAutoNameType>();
            }
            return this.uriAutoName;
        }

    }


    // True only when hostId is non-null and non-empty. For example, hostId "" gives false.
    public boolean isHostType() {
        return hostId != null && !hostId.isEmpty();
    }

    // Same null-or-empty rule as isHostType, applied to id. It is independent of the other two
    // checks, so both this and isRegexType can be true at once.
    public boolean isIdType() {
        return id != null && !id.isEmpty();
    }

    // Same rule applied to regexId. It does not look at staticRegex or regexWildcardBase.
    public boolean isRegexType() {
        return regexId != null && !regexId.isEmpty();
    }

}
