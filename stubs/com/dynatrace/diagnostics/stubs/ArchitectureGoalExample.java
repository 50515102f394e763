/*
 * An example that does Maven's part for the architecture validation goal (008_automation): it
 * sets the goal's parameters and calls execute, as Maven would from a pom. The server is
 * ArchitectureServerStandIn on loopback, serving the reports of a folder.
 * Arguments: reportFolder validationFile reportFile
 */
package com.dynatrace.diagnostics.stubs;

import com.dynatrace.diagnostics.automation.maven.DtArchitectureValidation;

import java.io.File;
import java.nio.file.Files;

public class ArchitectureGoalExample {

	public static void main(String[] args) throws Exception {
		try (ArchitectureServerStandIn server = new ArchitectureServerStandIn(0, new File(args[0]), "admin", "admin")) {
			DtArchitectureValidation goal = new DtArchitectureValidation();
			goal.setServerUrl(server.getUrl());
			goal.setUsername("admin");
			goal.setPassword("admin");
			goal.setArchiValFile(new File(args[1]));
			goal.setReportFile(new File(args[2]));
			goal.execute();
			System.out.print(new String(Files.readAllBytes(new File(args[2]).toPath()), "UTF-8"));
		}
	}
}
