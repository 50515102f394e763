/*
 * Binds a parameter set built from HTTP-typed children: metrics, attributes, service and page
 * dimensions, a mixed list of parameter rules, correlation id, content types, URI auto-naming,
 * thresholds, page-ending elements, log settings and failed attempts. The propOrder fixes the
 * element order used when marshalling, ending with a lax wildcard. With field access the XML names
 * come from the fields, so zLog and vLog bind under those names whatever the getters are called.
 * Lists are created lazily by their getters and have no setters; the other members are plain
 * get/set pairs.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramsType", propOrder = {"name", "metrics", "attribs", "serviceDims", "pageDims", "redirectAsPage", "simpleOrGlobOrLglob", "correlationId", "contTypes", "uriAutoNames", "stepID", "slowThold", "slowSrvThold", "pageEndingElements", "zLog", "vLog", "hitLog", "hdrLog", "uriAutoNamesFirst", "paramValueSpecAttribSet", "keepParamsAtURIAutoLearn", "failedAttempts", "any"})
public class ParamsType {

    // Required, yet the schema default is empty text; a new instance holds null until setName is
    // called.
    @XmlElement(required = true, defaultValue = "")
    protected String name;
    @XmlElement(required = true)
    protected HttpMetricsType metrics;
    // Optional: with correlationId, one of only two single-valued children without required=true,
    // so both may be null after unmarshalling.
    protected HttpAttribsType attribs;
    @XmlElement(required = true)
    protected HttpServiceDimsType serviceDims;
    @XmlElement(required = true)
    protected HttpPageDimsType pageDims;
    // Kept as a string rather than a boolean; the text passes through unchanged.
    @XmlElement(required = true)
    protected String redirectAsPage;
    // Each of the six element names maps to its own class, and the list keeps them in document
    // order, so rglob, simple and regex entries can interleave and callers test each entry's type;
    // an lglob element, for example, becomes an LglobParamType.
    @XmlElements({
            @XmlElement(name = "rglob", type = RglobParamType.class),
            @XmlElement(name = "simple", type = SimpleParamType.class),
            @XmlElement(name = "glob", type = GlobParamType.class),
            @XmlElement(name = "lglob", type = LglobParamType.class),
            @XmlElement(name = "regex", type = RegexParamType.class),
            @XmlElement(name = "pattern", type = PatternParamType.class)
    })
    protected List<Object> simpleOrGlobOrLglob;
    protected HttpCorrIdType correlationId;
    @XmlElement(required = true)
    protected ContTypesType contTypes;
    // Anonymous nested type declared at the end of this class, wrapping the uriAutoName list.
    @XmlElement(required = true)
    protected UriAutoNames uriAutoNames;
    @XmlElement(required = true, defaultValue = "")
    protected String stepID;
    // Threshold held as BigInteger to take any schema integer; the schema default is 0, but a new
    // instance holds null. The same holds for slowSrvThold.
    @XmlElement(required = true, defaultValue = "0")
    protected BigInteger slowThold;
    @XmlElement(required = true, defaultValue = "0")
    protected BigInteger slowSrvThold;
    @XmlElement(required = true)
    protected PageEndingElementsType pageEndingElements;
    // This and the string settings after it are kept as raw text; this class does no parsing or
    // validation of them.
    @XmlElement(required = true, defaultValue = "")
    protected String zLog;
    @XmlElement(required = true, defaultValue = "")
    protected String vLog;
    @XmlElement(required = true, defaultValue = "")
    protected String hitLog;
    @XmlElement(required = true, defaultValue = "")
    protected String hdrLog;
    @XmlElement(required = true, defaultValue = "")
    protected String uriAutoNamesFirst;
    // Required wrapper of the HTTP per-value attribute entries.
    @XmlElement(required = true)
    protected ParamValueSpecAttribSetTypeHTTP paramValueSpecAttribSet;
    @XmlElement(required = true, defaultValue = "")
    protected String keepParamsAtURIAutoLearn;
    @XmlElement(required = true)
    protected FailedAttemptsType failedAttempts;
    // Lax wildcard after all named children: unknown elements are preserved, bound to a class if
    // JAXB knows the element, else held as DOM elements.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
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

    public String getRedirectAsPage() {
        return redirectAsPage;
    }

    public void setRedirectAsPage(String value) {
        this.redirectAsPage = value;
    }

    // Creates the list on first call and returns the field itself, so adding rule objects here
    // changes what is marshalled.
    public List<Object> getSimpleOrGlobOrLglob() {
        if (simpleOrGlobOrLglob == null) {
            simpleOrGlobOrLglob = new ArrayList<Object>();
        }
        return this.simpleOrGlobOrLglob;
    }

    public HttpCorrIdType getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(HttpCorrIdType value) {
        this.correlationId = value;
    }

    public ContTypesType getContTypes() {
        return contTypes;
    }

    public void setContTypes(ContTypesType value) {
        this.contTypes = value;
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

    public BigInteger getSlowThold() {
        return slowThold;
    }

    public void setSlowThold(BigInteger value) {
        this.slowThold = value;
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

    public String getHitLog() {
        return hitLog;
    }

    public void setHitLog(String value) {
        this.hitLog = value;
    }

    public String getHdrLog() {
        return hdrLog;
    }

    public void setHdrLog(String value) {
        this.hdrLog = value;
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

    // Same lazy pattern: never null, and the returned list is the stored one.
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    // Inline anonymous type for the uriAutoNames element, a wrapper around repeated uriAutoName
    // entries.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"uriAutoName"})
    public static class UriAutoNames {

        protected List<UriAutoNameType> uriAutoName;

        // Returns the stored list, creating it empty when absent.
        public List<UriAutoNameType> getUriAutoName() {
            if (uriAutoName == null) {
                uriAutoName = new ArrayList<UriAutoNameType>();
            }
            return this.uriAutoName;
        }

    }

}
