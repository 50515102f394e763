package com.dynatrace.diagnostics.core.fixpack;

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

	@Override
	public String toString() {
		return "FixpackChangeRequest " + fixpackCommands;
	}
}
