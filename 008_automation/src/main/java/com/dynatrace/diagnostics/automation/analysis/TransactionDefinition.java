package com.dynatrace.diagnostics.automation.analysis;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A transaction, or the transactions whose names match a pattern, and the names of the
 * architecture rules they must keep. Read from the validation file:
 * <pre>
 * &lt;transaction name="Login" rules="few-db-calls,fast-db"/&gt;
 * &lt;transactions dashboard="Transactions" pattern="check.*" rules="few-db-calls"/&gt;
 * </pre>
 * The second form names the dashboard that lists the transactions of a business transaction.
 */
public class TransactionDefinition {

	/** Set for a single transaction, else null. */
	public String TransactionName;
	/** Set with NamePattern when TransactionName is null. */
	public String DashboardName;
	/** A regular expression that the whole transaction name must match. */
	public String NamePattern;
	public List<String> RuleNames = new ArrayList<String>();

	public static List<TransactionDefinition> loadTransactionsFromXmlFile(String fileName) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		List<TransactionDefinition> result = new ArrayList<TransactionDefinition>();
		NodeList single = document.getElementsByTagName("transaction");
		for (int i = 0; i < single.getLength(); i++) {
			Element element = (Element) single.item(i);
			TransactionDefinition definition = new TransactionDefinition();
			definition.TransactionName = element.getAttribute("name");
			definition.RuleNames = ruleNames(element);
			result.add(definition);
		}
		NodeList patterns = document.getElementsByTagName("transactions");
		for (int i = 0; i < patterns.getLength(); i++) {
			Element element = (Element) patterns.item(i);
			TransactionDefinition definition = new TransactionDefinition();
			definition.DashboardName = element.getAttribute("dashboard");
			definition.NamePattern = element.getAttribute("pattern");
			definition.RuleNames = ruleNames(element);
			result.add(definition);
		}
		return result;
	}

	private static List<String> ruleNames(Element element) {
		List<String> names = new ArrayList<String>();
		for (String name : Arrays.asList(element.getAttribute("rules").split(","))) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return names;
	}
}
