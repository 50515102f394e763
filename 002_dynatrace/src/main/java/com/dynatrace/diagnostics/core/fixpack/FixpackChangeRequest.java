package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.AgentRolloutCfg;
import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.global.FileBase;
import com.dynatrace.diagnostics.global.UpdateFileCopyDescriptor;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The ordered list of {@link InstallationChangeCommand commands} that brings an installation in
 * line with its remote side. {@link FixpackChangeRequestCreator} fills it and
 * {@link FixpackChangeRequestInterpreter} runs it.
 */
public class FixpackChangeRequest {

	private final List<InstallationChangeCommand> fixpackCommands = new ArrayList<InstallationChangeCommand>();

	public void addFixpackCommand(InstallationChangeCommand command) {
		fixpackCommands.add(Objects.requireNonNull(command));
	}

	void addFixpackCommands(Collection<InstallationChangeCommand> commands) {
		for (InstallationChangeCommand command : commands) {
			addFixpackCommand(command);
		}
	}

	/**
	 * @return the commands in the order they were added
	 */
	public Collection<InstallationChangeCommand> getFixpackCommands() {
		return Collections.unmodifiableList(fixpackCommands);
	}

	/**
	 * @return the first command of the given kind for the update with the given id (version), or null
	 */
	public InstallationChangeCommand getCommandByIdAndType(String id, InstallationChangeCommand.ChangeType changeType) {
		for (InstallationChangeCommand command : fixpackCommands) {
			if (command.getChangeType() == changeType && command.getUpdateVersion().equals(id)) {
				return command;
			}
		}
		return null;
	}

	/**
	 * Writes the commands in their order: count, then per command its change type, update type and
	 * version, followed by the files of an install, the state of a state change or the rollout
	 * configuration of a rollout change. {@link #read} reads the same layout.
	 */
	public void write(DataOutputInterface out, CommonEmitterInterface emitter) throws IOException {
		out.writeInt(fixpackCommands.size());
		for (InstallationChangeCommand command : fixpackCommands) {
			out.writeInt(command.getChangeType().ordinal());
			DataIOUtil.writeString(out, command.getUpdateType().name());
			DataIOUtil.writeString(out, command.getUpdateVersion());
			switch (command.getChangeType()) {
			case INSTALL:
				Collection<? extends UpdateFileProvider> files = ((InstallUpdateCommand<?>) command).getInstallationFiles();
				out.writeInt(files.size());
				for (UpdateFileProvider file : files) {
					FileBase fileBase = (FileBase) file;
					DataIOUtil.writeString(out, fileBase.getType().name());
					DataIOUtil.writeString(out, fileBase.getFile().getPath());
					DataIOUtil.writeString(out, fileBase.getVersion() == null ? null : fileBase.getVersion().toString());
					DataIOUtil.writeString(out, file.getUpdateType() == null ? null : file.getUpdateType().name());
				}
				break;
			case CHANGE_STATE:
				out.writeBoolean(((ChangeFixpackStateCommand) command).isActive());
				break;
			case CHANGE_AGENTROLLOUT_CFG:
				emitter.emitStatefulObject(out, (StatefulObjectInterface) ((ChangeAgentRolloutCfgCommand) command).getAgentRolloutCfg());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads a change request written by {@link #write}.
	 */
	public static FixpackChangeRequest read(DataInputInterface in, CommonResolverInterface resolver) throws IOException {
		FixpackChangeRequest request = new FixpackChangeRequest();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			InstallationChangeCommand.ChangeType changeType = InstallationChangeCommand.ChangeType.values()[in.readInt()];
			UpdateType updateType = UpdateType.valueOf(DataIOUtil.readString(in));
			String updateVersion = DataIOUtil.readString(in);
			switch (changeType) {
			case INSTALL:
				int fileCount = in.readInt();
				List<UpdateFileCopyDescriptor> files = new ArrayList<UpdateFileCopyDescriptor>(fileCount);
				for (int j = 0; j < fileCount; j++) {
					FileBase.FileType fileType = FileBase.FileType.valueOf(DataIOUtil.readString(in));
					File file = new File(DataIOUtil.readString(in));
					String version = DataIOUtil.readString(in);
					String fileUpdateType = DataIOUtil.readString(in);
					files.add(new UpdateFileCopyDescriptor(fileType, file, version == null ? null : Version.parseVersionTolerant(version),
							fileUpdateType == null ? null : UpdateType.valueOf(fileUpdateType)));
				}
				request.addFixpackCommand(new InstallUpdateCommand<UpdateFileCopyDescriptor>(updateVersion, updateType, files));
				break;
			case DELETE:
				request.addFixpackCommand(new DeleteUpdateCommand(updateVersion, updateType));
				break;
			case CHANGE_STATE:
				request.addFixpackCommand(new ChangeFixpackStateCommand(updateVersion, in.readBoolean()));
				break;
			case CHANGE_AGENTROLLOUT_CFG:
				AgentRolloutCfg cfg = resolver.resolveStatefulObject(in, new AgentRolloutCfgMemento());
				request.addFixpackCommand(new ChangeAgentRolloutCfgCommand(updateVersion, cfg));
				break;
			default:
				break;
			}
		}
		return request;
	}

	@Override
	public String toString() {
		return "FixpackChangeRequest " + fixpackCommands;
	}
}
