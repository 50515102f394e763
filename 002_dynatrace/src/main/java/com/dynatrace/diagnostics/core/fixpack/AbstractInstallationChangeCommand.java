package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Objects;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * This is the parent class of all change commands. Change commands are used to change the installation of a product.
 */
abstract class AbstractInstallationChangeCommand implements InstallationChangeCommand {
	private final ChangeType changeType;
	private final String updateVersion;
	private final UpdateType updateType;
	
	/**
	 * All three arguments are required: a null in any of them throws here. The version string must
	 * also parse as a version. These three fields are the identity used by equals, hashCode and
	 * compareTo.
	 */
	AbstractInstallationChangeCommand(final String updateVersion, final ChangeType changeType, final UpdateType updateType) {
		this.updateVersion = this.validateUpdateVersion(updateVersion);
		this.changeType = Objects.requireNonNull(changeType, "The command type must be given");
		this.updateType = Objects.requireNonNull(updateType);
	}
	
	/**
	 * Returns the input string unchanged, so identity stays string-based: two spellings that parse
	 * to the same version still make different commands.
	 */
	private String validateUpdateVersion(final String updateVersion) {
		final String versionToBeValidated = Objects.requireNonNull(updateVersion, "The FixPack ID must not be null");
		//during the validation the string is converted into a DT version object meaning we can be sure that this is a 
		//valid version; however we still work with the String version and not with version objects
		Version.parseVersion(versionToBeValidated);
		return versionToBeValidated;
	}
	
	@Override
	public ChangeType getChangeType() {
		return this.changeType;
	}

	@Override
	public String getUpdateVersion() {
		return this.updateVersion;
	}
	
	@Override
	public UpdateType getUpdateType() {
		return this.updateType;
	}

	/**
	 * Change type and update type are enums, so they sort by declaration order. The version sorts
	 * as a plain string, so "10.0" sorts before "9.0".
	 */
	@Override
	public int compareTo(final InstallationChangeCommand otherCommand) {
		// the identifying fields are compared according to the field order
		return new CompareToBuilder()
				.append(this.getChangeType(),otherCommand.getChangeType())
				.append(this.getUpdateType(), otherCommand.getUpdateType())
				.append(this.getUpdateVersion(),otherCommand.getUpdateVersion())
				.toComparison();
	}

	// every subclass has to provide its own description
	@Override
	public abstract String toString();

	/**
	 * Uses the same three fields as equals. The null branches are never taken for instances built
	 * through the constructor.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.changeType == null) ? 0 : this.changeType.hashCode());
		result = prime * result + ((this.updateVersion == null) ? 0 : this.updateVersion.hashCode());
		result = prime * result + ((this.updateType == null) ? 0 : this.updateType.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so two different subclasses with identical fields are never
		// equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractInstallationChangeCommand other = (AbstractInstallationChangeCommand) obj;
		if (this.changeType != other.changeType) {
			return false;
		}
		if (this.updateVersion == null) {
			if (other.updateVersion != null) {
				return false;
			}
		} else if (!this.updateVersion.equals(other.updateVersion)) {
			return false;
		}
		if (this.updateType != other.updateType) {
			return false;
		}
		return true;
	}

	/**
	 * Creates a {@link GenericUpdateResult} that indicates a successful update.
	 * @param resultMessage the message which is contained in the result instance for display purposes
	 * @return a result instance;
	 */
	UpdateResult createSuccessfulUpdateResult(final String resultMessage) {
		// The restart flag comes from the concrete command's isRestartRequired.
		return GenericUpdateResult.createSuccessfulUpdateResult(resultMessage, this.isRestartRequired());
	}
}
