/*
 * Checks that a FixpackChangeRequest survives writing and reading through the serialization stream
 * wrappers. The request holds one of each command kind built here: install, delete, change state
 * and agent rollout. A minimal factory supplies the cached-serializer handler that both write and
 * read need, and both sides use one version. The test compares the read command list with the
 * written one, in order, and then checks fields inside the install, state and rollout commands
 * directly.
 */
package com.dynatrace.diagnostics.core.fixpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.global.FileBase;
import com.dynatrace.diagnostics.global.UpdateFileCopyDescriptor;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class FixpackChangeRequestTest {

	/**
	 * A concrete subclass exists only so the generic cached-serializer base can be instantiated;
	 * it passes factory and version to the super constructor and adds nothing else.
	 */
	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		@Override
		public Streams getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	/**
	 * Writes the request into an in-memory byte array and reads a new request back from those
	 * bytes. Both sides use version 6.5.0.1000 so the read side expects the format the write side
	 * produced. An IOException from either side fails the calling test.
	 */
	private static FixpackChangeRequest roundTrip(FixpackChangeRequest request) throws IOException {
		Factory factory = new Factory();
		Version version = new Version(6, 5, 0, 1000);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		request.write(new DataOutputStreamWrapper(new DataOutputStream(bytes)), factory.getCachedSerializerHandler(version));
		return FixpackChangeRequest.read(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
				factory.getCachedSerializerHandler(version));
	}

	@Test
	void everyKindOfCommandIsReadBackInOrder() throws IOException {
		UpdateFileCopyDescriptor agentRes = new UpdateFileCopyDescriptor(FileBase.FileType.agentRes, new File("lib", "agentres-6.5.0.jar"),
				new Version(6, 5, 0, 1000), UpdateType.FIXPACK);
		AgentRolloutCfgMemento rollout = new AgentRolloutCfgMemento();
		rollout.setMode(AgentRolloutCfgMemento.RolloutMode.SELECTIVE_INCLUSIVE);
		rollout.setTechTypes((byte) 2);

		FixpackChangeRequest request = new FixpackChangeRequest();
		request.addFixpackCommand(InstallationChangeCommands.createFixpackInstallCommand("6.5.0.1001", Arrays.asList(agentRes)));
		request.addFixpackCommand(InstallationChangeCommands.createDeleteCommand(UpdateType.FIXPACK, "6.5.0.1000"));
		request.addFixpackCommand(InstallationChangeCommands.createChangeStateFixpackCommand("6.5.0.1001", false));
		request.addFixpackCommand(new ChangeAgentRolloutCfgCommand("6.5.0.1001", rollout));

		FixpackChangeRequest read = roundTrip(request);

		// Both lists are copied into ArrayLists so equality compares element by element in order,
		// whatever collection type getFixpackCommands returns.
		assertEquals(new ArrayList<InstallationChangeCommand>(request.getFixpackCommands()),
				new ArrayList<InstallationChangeCommand>(read.getFixpackCommands()));
		List<InstallationChangeCommand> commands = new ArrayList<InstallationChangeCommand>(read.getFixpackCommands());

		// Index 0 is the install command because the commands were added in this order; a lost
		// order or type fails here with a ClassCastException.
		UpdateFileCopyDescriptor file = (UpdateFileCopyDescriptor) ((InstallUpdateCommand<?>) commands.get(0)).getInstallationFiles().iterator().next();
		assertTrue(file.isAgentRes());
		assertEquals(agentRes.getFile(), file.getFile());
		assertEquals(agentRes.getVersion(), file.getVersion());
		assertEquals(UpdateType.FIXPACK, file.getUpdateType());

		// Index 2 is the state command, which was created with active set to false.
		assertFalse(((ChangeFixpackStateCommand) commands.get(2)).isActive());

		// Index 3 is the rollout command; its mode and tech type byte are checked against the
		// values set on the memento before writing.
		AgentRolloutCfgMemento readRollout = (AgentRolloutCfgMemento) ((ChangeAgentRolloutCfgCommand) commands.get(3)).getAgentRolloutCfg();
		assertEquals(AgentRolloutCfgMemento.RolloutMode.SELECTIVE_INCLUSIVE, readRollout.getMode());
		assertEquals((byte) 2, readRollout.getTechTypes());
	}
}
