/*
 * Runs the architecture validation as an Ant task. Most tests go through a build file against
 * ArchitectureServerStandIn, which serves report files and checks a user name and password. The
 * tests then read the report file that the task wrote into a temporary folder. Two tests configure
 * the task directly: one with a rules file that does not exist, and one against a local HTTP
 * server that records the query of each request.
 */
package com.dynatrace.diagnostics.automation.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.stubs.ArchitectureServerStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtArchitectureValidationTest {

	@TempDir
	Path dir;

	/**
	 * Resources are looked up next to this class and turned into files through their URIs.
	 */
	private static File resource(String name) throws Exception {
		return Paths.get(DtArchitectureValidationTest.class.getResource(name).toURI()).toFile();
	}

	/** Runs the build file's validate target in Ant; returns the project. */
	private Project validate(String rules, String password) throws Exception {
		// Port 0 lets the server take a free port, and try-with-resources stops it after the
		// target runs or fails.
		try (ArchitectureServerStandIn server = new ArchitectureServerStandIn(0, resource("reports"), "admin", password)) {
			Project project = new Project();
			// init must come before the properties are set. User properties also take priority
			// over any that build.xml defines.
			project.init();
			project.setUserProperty("server.url", server.getUrl());
			project.setUserProperty("rules.file", resource(rules).getAbsolutePath());
			project.setUserProperty("report.file", dir.resolve("report.txt").toString());
			ProjectHelper.configureProject(project, resource("build.xml"));
			project.executeTarget("validate");
			return project;
		}
	}

	private String report() throws Exception {
		return new String(Files.readAllBytes(dir.resolve("report.txt")), "UTF-8");
	}

	@Test
	void aRuleSetTheTransactionsKeepPasses() throws Exception {
		Project project = validate("rules-pass.xml", "admin");

		// A passing run leaves the property architecture.errors unset.
		assertNull(project.getProperty("architecture.errors"));
		String report = report();
		assertTrue(report.contains("PASSED Login: 3 calls, 12.5 ms"), report);
		// the pattern picks checkout, not cart, of the business transaction Shop
		assertTrue(report.contains("Rule fast-db (JDBC: at most 50.0 ms): 0 of 1 transactions failed"), report);
		assertTrue(report.contains("PASSED Shop?checkout: 12 calls, 45.0 ms"), report);
		assertFalse(report.contains("FAILED"), report);
	}

	@Test
	void aRuleSetATransactionBreaksFailsWithTheErrorCount() throws Exception {
		Project project = validate("rules-fail.xml", "admin");

		// The error count is kept as the text of an Ant property.
		assertEquals("2", project.getProperty("architecture.errors"));
		String report = report();
		assertTrue(report.contains("FAILED Shop?checkout: 12 calls, 45.0 ms"), report);
		assertTrue(report.contains("FAILED Shop?checkout: 2 calls, 80.0 ms"), report);
		assertTrue(report.contains("PASSED Login: 0 calls, 0.0 ms"), report);
	}

	@Test
	void aServerThatRefusesFailsTheBuildAndLeavesNoReport() throws Exception {
		// The password differs from the one the server expects, so the build throws and writes no
		// report.
		assertThrows(BuildException.class, () -> validate("rules-pass.xml", "other"));

		assertFalse(Files.exists(dir.resolve("report.txt")));
	}

	@Test
	void aMissingRulesFileFailsTheBuild() throws Exception {
		DtArchitectureValidation task = new DtArchitectureValidation();
		task.setProject(new Project());
		task.setServerUrl("http://127.0.0.1:1");
		task.setArchiValFile(dir.resolve("missing.xml").toFile());
		task.setReportFile(dir.resolve("report.txt").toFile());

		// The rules file does not exist, so execute throws BuildException.
		assertThrows(BuildException.class, task::execute);
	}

	@Test
	void theSourceProfileIsAskedForInTheReports() throws Exception {
		List<String> queries = new CopyOnWriteArrayList<String>();
		// The loopback server on a free port records each query and answers 404 with no body,
		// where -1 means no response body.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			DtArchitectureValidation task = new DtArchitectureValidation();
			task.setProject(new Project());
			task.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
			task.setArchiValFile(resource("rules-pass.xml"));
			task.setReportFile(dir.resolve("report.txt").toFile());
			task.setSource("Production");
			// the server knows no report, so the build fails
			assertThrows(BuildException.class, task::execute);
		} finally {
			server.stop(0);
		}

		// Exactly one request was made, and its query names the source profile given to the task.
		assertEquals(1, queries.size());
		assertTrue(queries.get(0).contains("source=Production"), queries.get(0));
	}
}
