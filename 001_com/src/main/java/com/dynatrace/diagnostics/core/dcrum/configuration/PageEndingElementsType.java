/*
 * Binds the page-ending URI settings as two required children: SimpleUris holding a list of plain
 * URI strings and RegexUris holding one regex URI string. Both wrappers are anonymous nested
 * types, so they appear only inline within this element.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pageEndingElementsType", propOrder = {"simpleUris", "regexUris"})
public class PageEndingElementsType {

    @XmlElement(required = true)
    protected SimpleUris simpleUris;
    @XmlElement(required = true)
    protected RegexUris regexUris;

    public SimpleUris getSimpleUris() {
        return simpleUris;
    }

    public void setSimpleUris(SimpleUris value) {
        this.simpleUris = value;
    }

    public RegexUris getRegexUris() {
        return regexUris;
    }

    public void setRegexUris(RegexUris value) {
        this.regexUris = value;
    }

    // Holds a single regexUri value rather than a list, so only one regex URI is carried, unlike
    // SimpleUris.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"regexUri"})
    public static class RegexUris {

        protected String regexUri;

        public String getRegexUri() {
            return regexUri;
        }

        public void setRegexUri(String value) {
            this.regexUri = value;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"simpleUri"})
    public static class SimpleUris {

        protected List<String> simpleUri;

        // Creates the list lazily and returns it directly; add URIs to the returned list since
        // there is no setter.
        public List<String> getSimpleUri() {
            if (simpleUri == null) {
                simpleUri = new ArrayList<String>();
            }
            return this.simpleUri;
        }

    }

}
