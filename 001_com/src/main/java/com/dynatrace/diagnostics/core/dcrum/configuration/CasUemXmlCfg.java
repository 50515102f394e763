/*
 * Parses an XML configuration string into three lists: page-name rules, user-action rules and uri
 * rules. The constructor parses the text once into a DOM and then reads each list from it. Page
 * and action rules are built by walking child nodes by hand, while each uri element is
 * unmarshalled by JAXB into a UriType. Any parse or unmarshal failure is logged and rethrown, so a
 * constructed object always holds all three lists.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CasUemXmlCfg {

    private final List<PageOrActionRule> pageRules;
    private final List<PageOrActionRule> actionRules;
    private final List<UriType> uriRules;
    private static final Logger LOG = Logger.getLogger(CasUemXmlCfg.class.getName());

    // @formatter:off
    private static final String PAGE_NAME_ELEMENT   = "pageName";
    private static final String USER_ACTION_ELEMENT = "userAction";
    private static final String URI_ELEMENT         = "uri";

    // @formatter: on
    /**
     * @param xml configuration in the XML format
     * @throws Exception if the configuration provided is incorrect and cannot be parsed
     */
    public CasUemXmlCfg(String xml) throws Exception {
        // Results go into locals first and are copied to the final fields in the finally block,
        // which assigns every final field on both the normal and the failing path.
        List<PageOrActionRule> pr = null;
        List<PageOrActionRule> ar = null;
        List<UriType> ur = null;
        try {
            final Document dom = parseDocument(xml);
            pr = readRules(dom, PAGE_NAME_ELEMENT);
            ar = readRules(dom, USER_ACTION_ELEMENT);
            ur = readUriRules(dom, URI_ELEMENT);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, String.format("Failed to read configuration."), e);
            throw e;
        } finally {
            pageRules   = pr;
            actionRules = ar;
            uriRules    = ur;
        }
    }

    /**
     * External general and parameter entities are not loaded, XInclude is off and entity
     * references stay unexpanded. Because the factory is namespace aware, later tag lookups
     * compare against qualified names, so a prefixed element such as x:uri is not matched by
     * "uri".
     */
    private static Document parseDocument(String xml) throws Exception {
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * @return list of page rules
     */
    public List<PageOrActionRule> getPageRules() {
        // Returns the list built in the constructor itself, not a copy, so a caller's changes to
        // it show here too.
        return pageRules;
    }
    /**
     * @return list of user action rules
     */
    public List<PageOrActionRule> getActionRules() {
        return actionRules;
    }
    /**
     * @return list of URIs
     */
    public List<UriType> getUriRules() {
        return uriRules;
    }

    /**
     * Collects every element with the given tag name anywhere in the document, in document order.
     * For each one, only its direct children named "name" and "inclusionPolicy" are read. If
     * either appears twice, the later one wins, and getTextContent joins the text of all
     * descendants. An element with no name child is skipped, while a missing inclusionPolicy is
     * passed on as null. Example: <pageName><name>Home</name></pageName> gives one rule named
     * "Home" with a null policy.
     */
    private static List<PageOrActionRule> readRules(Document dom, String ruleType) {
        final List<PageOrActionRule> rules = new ArrayList<PageOrActionRule>();

        if (dom == null) return rules;
        NodeList rulesList = dom.getElementsByTagName(ruleType);
        if (rulesList == null) return rules;

        for (int i = 0 ; i < rulesList.getLength() ; i++) {
            String name = null, inPolicy = null;
            NodeList children = rulesList.item(i).getChildNodes();
            for (int j = 0 ; j < children.getLength() ; j++) {
                Node n = children.item(j);
                if ("name".equals(n.getNodeName())) {
                    name = n.getTextContent();
                } else if ("inclusionPolicy".equals(n.getNodeName())) {
                    inPolicy = n.getTextContent();
                }

            }
            if (name != null) {
                rules.add(new PageOrActionRule(name, inPolicy));
            }
        }

        return rules;
    }

    /**
     * The JAXB context and unmarshaller are built once and reused for every uri element in the
     * document. Unmarshalling by declared type binds each node to UriType whatever its root name.
     * The first node that fails stops the whole read, and its exception is rethrown after logging.
     */
    private static List<UriType> readUriRules(Document dom, String ruleType) throws JAXBException {
        final List<UriType> rules = new ArrayList<UriType>();

        if (dom == null) return rules;
        NodeList ruleNodes = dom.getElementsByTagName(ruleType);
        if (ruleNodes == null) return rules;

        Unmarshaller um;
        try {
            JAXBContext ctx = JAXBContext.newInstance(UriType.class);
            um = ctx.createUnmarshaller();
        } catch (JAXBException e) {
            LOG.log(Level.SEVERE, "Exception occurred on configuration processing.", e);
            throw e;
        }

        for (int i = 0 ; i < ruleNodes.getLength() ; i++) {
            final Node node = ruleNodes.item(i);
            try {
                UriType rule = um.unmarshal(node, UriType.class).getValue();
                rules.add(rule);
            } catch (JAXBException e) {
                LOG.log(Level.SEVERE, "Exception occurred while reading uri node.", e);
                throw e;
            }
        }

        return rules;
    }

}
