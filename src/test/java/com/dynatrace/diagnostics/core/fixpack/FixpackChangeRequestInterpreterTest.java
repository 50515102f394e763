/*
 * Drives FixpackChangeRequestInterpreter against proxy fakes of FixpackCenter and LocalUpdateInfo
 * that record calls in order. Each test then checks the UpdateResult, the recorded calls and the
 * files copied under a temporary fixpack folder. The fakes read the fields calls,
 * centerRestartRequired and deleteSucceeds, which a test sets before applying its request. JUnit
 * creates a new instance per test, so these start fresh. Update folders are named update_ plus the
 * version, so getOrCreateUpdate and getUpdate for one version reach the same folder.
 */
package com.dynatrace.diagnostics.core.fixpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.bootstrap.AgentResBundle;
import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.LocalUpdateInfo;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A change request built from commands is applied by the interpreter to a fixpack center.
 */
class FixpackChangeRequestInterpreterTest {

	@TempDir
	Path tmp;

	/** Calls the interpreter made on the fixpack center, in order. */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Returned by the fake center's isRestartRequired.
	 */
	private boolean centerRestartRequired;
	/**
	 * Returned by every fake update's delete, so a test can make deleting fail.
	 */
	private boolean deleteSucceeds = true;

	/**
	 * The only result the fake center's notify returns; the install test expects it as the sole
	 * sub-result.
	 */
	private final UpdateResult listenerResult = GenericUpdateResult.createSuccessfulUpdateResult("listener", false);

	private LocalUpdateInfo update(File dir) {
		// Any method other than getDirectory and delete throws, so the test fails if the
		// interpreter calls something the fake does not model.
		return (LocalUpdateInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { LocalUpdateInfo.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getDirectory":
				return dir;
			case "delete":
				// The call is recorded by folder name, e.g. "delete update_7.0.2.1250".
				calls.add("delete " + dir.getName());
				return deleteSucceeds;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	private FixpackCenter center() {
		return (FixpackCenter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FixpackCenter.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "isRestartRequired":
				return centerRestartRequired;
			// args[1] is the version; the folder is created so that installed files can be copied
			// into it.
			case "getOrCreateUpdate": {
				File dir = tmp.resolve("fixpacks").resolve("update_" + args[1]).toFile();
				dir.mkdirs();
				return update(dir);
			}
			// Unlike getOrCreateUpdate, this does not create the folder.
			case "getUpdate":
				return update(tmp.resolve("fixpacks").resolve("update_" + args[1]).toFile());
			case "changeFixpackState":
				// Records version, flag and target id, e.g. "state 7.0.1.1234 true by
				// collector-1".
				calls.add("state " + args[0] + " " + args[1] + " by " + args[2]);
				return true;
			case "notifyFixpackChangeListeners":
				calls.add("notify");
				return Collections.singletonList(listenerResult);
			// Any unmodelled center method throws, failing the test.
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	/**
	 * Wraps a file as a FIXPACK update file; the install test expects files marked agentRes under
	 * lib and the others under plugins.
	 */
	private static UpdateFileProvider file(File file, boolean agentRes) {
		return new UpdateFileProvider() {
			@Override
			public File getFile() {
				return file;
			}

			@Override
			public boolean isAgentRes() {
				return agentRes;
			}

			@Override
			public UpdateType getUpdateType() {
				return UpdateType.FIXPACK;
			}
		};
	}

	/**
	 * Creates a file under remote whose content is its own name, so each copy can be checked by
	 * content.
	 */
	private File write(String name) throws IOException {
		Path file = tmp.resolve("remote").resolve(name);
		Files.createDirectories(file.getParent());
		Files.write(file, name.getBytes(StandardCharsets.UTF_8));
		return file.toFile();
	}

	@Test
	void installsAndActivatesFixpackThenNotifiesListeners() throws IOException {
		final File bundle = write("com.example.core_7.0.1.jar");
		final File agentResHere = write("agentres-7.0.0.jar");
		// Only version 7.0.0 yields a bundle, pointing at the local agentres file; any other
		// version gives null.
		AgentResourceProvider provider = new AgentResourceProvider() {
			@Override
			public AgentResBundle getAgentresForVersion(Version version) {
				if (version.getMajor() != 7 || version.getMinor() != 0 || version.getRevision() != 0) {
					return null;
				}
				AgentResBundle bundle = new AgentResBundle(VersionAdapter.adaptVersion(version).toOsgiVersion(), false);
				bundle.setFile(agentResHere);
				return bundle;
			}
		};
		// the agentres is named with its path on the remote side, which does not exist here
		File agentResThere = new File(tmp.resolve("elsewhere").toFile(), "agentres-7.0.0.jar");

		FixpackChangeRequest request = new FixpackChangeRequest();
		// The agentres path given here does not exist, so the copy found under lib can only come
		// from the provider's bundle.
		request.addFixpackCommand(new InstallUpdateCommand<UpdateFileProvider>("7.0.1.1234", UpdateType.FIXPACK,
				Arrays.asList(file(bundle, false), file(agentResThere, true))));
		request.addFixpackCommand(InstallationChangeCommands.createActivateFixpackCommand("7.0.1.1234"));

		// This is the only test that passes a resource provider; the others use the two-argument
		// constructor.
		UpdateResult result = new FixpackChangeRequestInterpreter("collector-1", center(), provider).applyChanges(request);

		assertTrue(result.isSuccess());
		assertTrue(result.isRestartRequired(), "activating a fixpack takes a restart");
		assertEquals("collector-1", result.getTargetId());
		assertEquals(Collections.singletonList(listenerResult), new ArrayList<UpdateResult>(result.getSubResults()));
		// Only state changes and notifications are recorded, so getOrCreateUpdate and
		// isRestartRequired leave no trace here.
		assertEquals(Arrays.asList("state 7.0.1.1234 true by collector-1", "notify"), calls);
		Path installed = tmp.resolve("fixpacks").resolve("update_7.0.1.1234");
		// Each copy holds its source file's name as content, showing which file landed in plugins
		// and which in lib.
		assertEquals("com.example.core_7.0.1.jar", new String(Files.readAllBytes(installed.resolve("plugins").resolve("com.example.core_7.0.1.jar")), StandardCharsets.UTF_8));
		assertEquals("agentres-7.0.0.jar", new String(Files.readAllBytes(installed.resolve("lib").resolve("agentres-7.0.0.jar")), StandardCharsets.UTF_8));
	}

	@Test
	void emptyRequestReportsPendingRestartWithoutNotifying() {
		// With no commands, the restart flag can only come from the center.
		centerRestartRequired = true;

		UpdateResult result = new FixpackChangeRequestInterpreter("collector-1", center()).applyChanges(new FixpackChangeRequest());

		assertTrue(result.isSuccess());
		assertTrue(result.isRestartRequired());
		// An empty request changes no state and notifies no listener.
		assertTrue(calls.isEmpty());
	}

	@Test
	void firstFailingCommandStopsTheRequest() {
		// The delete of 7.0.2.1250 fails, so the activation queued after it must not run.
		deleteSucceeds = false;
		FixpackChangeRequest request = new FixpackChangeRequest();
		request.addFixpackCommand(InstallationChangeCommands.createDeleteCommand(UpdateType.FIXPACK, "7.0.2.1250"));
		request.addFixpackCommand(InstallationChangeCommands.createActivateFixpackCommand("7.0.1.1234"));

		UpdateResult result = new FixpackChangeRequestInterpreter("collector-1", center()).applyChanges(request);

		assertFalse(result.isSuccess());
		assertEquals("Failed to delete fixpack '7.0.2.1250'.", result.getEnglishErrorMessage());
		// Only the delete reached the fake; no state change or notify followed.
		assertEquals(Collections.singletonList("delete update_7.0.2.1250"), calls);
	}

	@Test
	void installFailsWhenAgentResIsNowhere() {
		FixpackChangeRequest request = new FixpackChangeRequest();
		// The agentres file does not exist and this interpreter has no provider, so the install
		// fails and its raw message must name the file.
		request.addFixpackCommand(new InstallUpdateCommand<UpdateFileProvider>("7.0.1.1234", UpdateType.FIXPACK,
				Collections.singletonList(file(new File(tmp.toFile(), "agentres-6.5.0.jar"), true))));

		UpdateResult result = new FixpackChangeRequestInterpreter("collector-1", center()).applyChanges(request);

		assertFalse(result.isSuccess());
		assertTrue(result.getRawErrorMessage().contains("agentres-6.5.0.jar"), result.getRawErrorMessage());
		// The failure happens before any state change or notification reaches the center.
		assertTrue(calls.isEmpty());
	}
}
