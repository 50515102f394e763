/*
 * Holds one blacklist entry, built either by the public constructor and then filled from a
 * memento, or as one of the named constants. saveState writes the four fields under fixed string
 * keys, and restoreValidatedState reads them back from the same keys. The severity is written as
 * its external id and mapped back through Severity.fromExternalId. Equality and hashing cover all
 * four fields, so entries match only when name, pattern, message and severity all agree.
 */
package com.dynatrace.diagnostics.global;

import java.util.Objects;

import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A pattern of agent command lines (JVM options) that conflict with the agent, with the message
 * and severity of the incident raised when an agent's command line matches it.
 * <p>
 * The built-in entries stand here by their names only: their patterns, messages and severities
 * are not part of this code base, so they carry none and match nothing until configured ones
 * replace them.
 */
public class AgentCommandLineBlackListEntry extends AbstractStatefulObject {

	/**
	 * Returned by getMementoTypeId as the type id of this kind of memento.
	 */
	public static final String MEMENTO_TYPE_ID = "agentcommandlineblacklistentry"; //$NON-NLS-1$

	/**
	 * These keys are shared by saveState and restoreValidatedState; changing one means entries
	 * already written under the old key are no longer read back.
	 */
	private static final String nameKey = "name"; //$NON-NLS-1$
	private static final String regexKey = "regex"; //$NON-NLS-1$
	private static final String messageKey = "message"; //$NON-NLS-1$
	private static final String severityKey = "severity"; //$NON-NLS-1$

	/**
	 * Each constant holds only a name. Because equals compares all four fields, a constant equals
	 * only an entry with the same name whose pattern, message and severity are also null.
	 */
	public static final AgentCommandLineBlackListEntry REGEX_XDEBUG = new AgentCommandLineBlackListEntry("XDEBUG"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_MERCURY = new AgentCommandLineBlackListEntry("MERCURY"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_WILY_1 = new AgentCommandLineBlackListEntry("WILY_1"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_WILY_2 = new AgentCommandLineBlackListEntry("WILY_2"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_WILY_3 = new AgentCommandLineBlackListEntry("WILY_3"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_XMANAGEMENT = new AgentCommandLineBlackListEntry("XMANAGEMENT"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_HPROF_1 = new AgentCommandLineBlackListEntry("HPROF_1"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_HPROF_2 = new AgentCommandLineBlackListEntry("HPROF_2"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_JPROFILER = new AgentCommandLineBlackListEntry("JPROFILER"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_JPROBE_1 = new AgentCommandLineBlackListEntry("JPROBE_1"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_JPROBE_2 = new AgentCommandLineBlackListEntry("JPROBE_2"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_BEA = new AgentCommandLineBlackListEntry("BEA"); //$NON-NLS-1$
	public static final AgentCommandLineBlackListEntry REGEX_IBM_ITCAM = new AgentCommandLineBlackListEntry("IBM_ITCAM"); //$NON-NLS-1$

	private String name;
	private String regex;
	private String message;
	private Severity severity;

	/**
	 * Leaves every field null; restoreValidatedState fills them in afterwards.
	 */
	public AgentCommandLineBlackListEntry() {
	}

	private AgentCommandLineBlackListEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getRegex() {
		return regex;
	}

	public String getMessage() {
		return message;
	}

	public Severity getSeverity() {
		return severity;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(nameKey, name);
		memento.putString(regexKey, regex);
		memento.putString(messageKey, message);
		// A missing severity is written as a null string, so getExternalId is called only on a
		// real severity.
		memento.putString(severityKey, severity == null ? null : severity.getExternalId());
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		name = memento.getString(nameKey);
		regex = memento.getString(regexKey);
		message = memento.getString(messageKey);
		// This is the inverse of the write in saveState: the stored external id string is turned
		// back into a severity.
		severity = Severity.fromExternalId(memento.getString(severityKey));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AgentCommandLineBlackListEntry)) {
			return false;
		}
		AgentCommandLineBlackListEntry other = (AgentCommandLineBlackListEntry) obj;
		// The severity is compared by identity, while the three strings go through Objects.equals,
		// which also treats two nulls as equal.
		return Objects.equals(name, other.name) && Objects.equals(regex, other.regex) && Objects.equals(message, other.message)
				&& severity == other.severity;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal entries always hash alike.
		return Objects.hash(name, regex, message, severity);
	}
}
