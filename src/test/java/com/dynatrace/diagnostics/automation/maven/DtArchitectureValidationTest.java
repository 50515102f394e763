/*
 * Checks that the Maven goal for architecture validation sends its source profile in the query of
 * its report request. The local server answers 404, so the goal is expected to throw
 * MojoExecutionException.
 */
package com.dynatrace.diagnostics.automation.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtArchitectureValidationTest {

	@TempDir
	Path dir;

	@Test
	void theSourceProfileIsAskedForInTheReports() throws Exception {
		List<String> queries = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Each query is recorded, and the 404 with length -1 sends no body, so the goal finds no
		// report.
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			DtArchitectureValidation goal = new DtArchitectureValidation();
			goal.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
			// Reuses the passing rules file from the Ant test resources.
			goal.setArchiValFile(Paths.get(getClass().getResource("/com/dynatrace/diagnostics/automation/ant/rules-pass.xml").toURI()).toFile());
			goal.setReportFile(new File(dir.toFile(), "report.txt"));
			goal.setSource("Production");
			assertThrows(MojoExecutionException.class, goal::execute);
		} finally {
			server.stop(0);
		}

		assertEquals(1, queries.size());
		assertTrue(queries.get(0).contains("source=Production"), queries.get(0));
	}
}
