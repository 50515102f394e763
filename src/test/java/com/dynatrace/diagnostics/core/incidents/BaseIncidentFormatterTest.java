/*
 * Checks that an incident's plain-text content still names the incident and carries no
 * "reports/create" link. The two cases are an incident whose rule reference has no configuration,
 * and one whose configuration has no incident dashboard. A dynamic proxy stands in for the server
 * and answers only getServerConfiguration.
 */
package com.dynatrace.diagnostics.core.incidents;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.ClientServerConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.ServerConfig;

class BaseIncidentFormatterTest {

	/**
	 * The server configuration enables the web server and web services and sets an external host
	 * name. The tests still expect no report link, so its absence cannot come from these settings.
	 * Only the rule reference differs between the tests.
	 */
	private static String plainText(RuleConfigReference rule) {
		ServerConfig serverConfig = new ClientServerConfig();
		serverConfig.setEnableWebServer(true);
		serverConfig.setEnableWebServices(true);
		serverConfig.setEnableWebStart(false);
		serverConfig.setExternalHostname("server.example.com");
		// The proxy implements both server interfaces. Every method other than
		// getServerConfiguration returns null, so a formatter call to a method with a primitive
		// return type would throw a NullPointerException.
		ServerInterface server = (ServerInterface) Proxy.newProxyInstance(BaseIncidentFormatterTest.class.getClassLoader(),
				new Class<?>[] { ServerInterface.class, IntegrableServerInterface.class },
				(proxy, method, args) -> method.getName().equals("getServerConfiguration") ? serverConfig : null);
		StoredSessionReference session = new StoredSessionReference("shop");
		IncidentRecord incident = new IncidentRecord(null, ClientServerConstants.Severity.warning, "Slow Checkout", "", rule, null, 0,
				new IncidentKey(session), 1000L, 2000L, session);
		return new BaseIncidentFormatter(server).formatPlainTextContent(incident);
	}

	@Test
	void anIncidentOfARuleWithoutItsConfigIsFormattedWithoutReportLink() {
		String text = plainText(new RuleConfigReference("Slow Checkout", null));
		// The formatted text is passed as the failure message, so a failing run shows the whole
		// output.
		assertTrue(text.contains("Slow Checkout") && !text.contains("reports/create"), text);
	}

	@Test
	void anIncidentOfARuleWithoutDashboardIsFormattedWithoutReportLink() {
		RuleConfig config = new RuleConfig();
		config.setIncidentDashboardName(null);
		String text = plainText(new RuleConfigReference("Slow Checkout", config));
		assertTrue(text.contains("Slow Checkout") && !text.contains("reports/create"), text);
	}
}
