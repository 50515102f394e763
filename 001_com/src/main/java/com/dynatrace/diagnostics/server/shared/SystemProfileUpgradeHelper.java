/*
 * Manages the list of upgrade records kept on an ApplicationConfig, where each record holds typed
 * messages for one target version and each message carries its own confirmation (who and when).
 * The static helpers add messages, merging them into an existing record for the same target
 * version and dropping repeated texts. They confirm every message of a version, count or filter
 * unconfirmed ones, and copy confirmations from another list matched by target version and message
 * text. Records persist to a memento tree named "upgradeInfos" / "upgradeInfo" / "messages" /
 * "message" and are restored from it. `needsUpgrade` compares the previously installed version
 * with a fixed cutoff.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.server.shared.SystemProfileUpgradeHelper.UpgradeInfo.UpgradeMessage;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class SystemProfileUpgradeHelper {

	/**
	 * `needsUpgrade` is true only when the previous version is at or below this value and no
	 * stored record's target version reaches it.
	 */
	private static final Version cutoffVersion = new Version(4, 0, 0, 2520);
	
	private SystemProfileUpgradeHelper() {}

	public static boolean needsUpgrade(ApplicationConfig config, Version previousVersion) {

		return previousVersion.isVersionLessOrEqual(cutoffVersion)
				&& !hasCutoffUpgrade(config);

	}

	private static boolean hasCutoffUpgrade(ApplicationConfig config) {
		List<UpgradeInfo> upgradeInfos = config.getUpgradeInfos();
		if (upgradeInfos == null || upgradeInfos.isEmpty()) {
			return false;
		}
		for (UpgradeInfo info : upgradeInfos) {
			// Each stored target version string is parsed; a single record at or above the cutoff
			// is enough to report the cutoff upgrade as done.
			Version upgradeVersion = Version.parseVersion(info.getToVersionString());
			if (upgradeVersion.isVersionGreaterOrEqual(cutoffVersion)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Records are keyed by the exact `version.toString()` text; a new record is appended, creating
	 * the list on the config if it is absent, and its fromVersion is always the
	 * `version_3_5_2_release` constant.
	 */
	public static void addUpgradeInfo(UpgradeInfoType type, ApplicationConfig config, Version version, String...messages) {
		if (messages == null || messages.length == 0) {
			throw new IllegalArgumentException("there must be at least one message");
		}
		UpgradeInfo info = findUpgradeInfo(config, version);
		if (info == null) {
			List<UpgradeInfo> upgradeInfos = config.getUpgradeInfos();
			if (upgradeInfos == null) {
				upgradeInfos = New.ArrayList(1);
				config.setUpgradeInfos(upgradeInfos);
			}
			// The given type is applied to every message of the new record.
			upgradeInfos.add(new UpgradeInfo(type, version.toString(), Version.version_3_5_2_release.toString(), messages));
		} else {
			// For an existing record, only texts not yet present are added, and messages already
			// there keep their type and confirmation.
			addMessages(info, type, messages);
		}

	}

	private static void addMessages(UpgradeInfo info, UpgradeInfoType type,	String[] messages) {
		List<UpgradeMessage> upgradeMessages = info.getUpgradeMessages();
		for (String msg : messages) {
			// `upgradeMessages` is the same list being appended to, so a text repeated inside
			// `messages` is added only once.
			if (!containsMessage(upgradeMessages, msg)) {
				info.getUpgradeMessages().add(new UpgradeMessage(type, msg));
			}
		}
	}

	private static boolean containsMessage(List<UpgradeInfo.UpgradeMessage> upgradeMessages, String msg) {
		for (UpgradeMessage message : upgradeMessages) {
			if (msg.equals(message.getMessage())) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasUnconfirmedUpgradeInfos(ApplicationConfig config) {
		if (config.getUpgradeInfos() == null || config.getUpgradeInfos().isEmpty()) {
			return false;
		}
		for (UpgradeInfo info : config.getUpgradeInfos()) {
			// `isConfirmed2` treats a record with a null or empty message list as unconfirmed, and
			// ignores `internal` messages when checking the rest.
			if (!info.isConfirmed2()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when no record targets the version or it already counts as confirmed;
	 * otherwise it stamps every message, internal ones included, with the name and the current
	 * date.
	 */
	public static boolean confirmUpgradeTo(ApplicationConfig config, Version version, String confirmedBy) {
		UpgradeInfo info = findUpgradeInfo(config, version);
		if (info == null) {
			return false;
		}
		if (info.isConfirmed2()) {
			return false;
		}
		info.confirmAll(confirmedBy, new Date());
		return true;
	}

	private static UpgradeInfo findUpgradeInfo(ApplicationConfig config, Version version) {
		List<UpgradeInfo> upgradeInfos = config.getUpgradeInfos();
		if (upgradeInfos == null || upgradeInfos.isEmpty()) {
			return null;
		}
		// Exact string comparison; the first record with the same target version text wins.
		String searchToVersion = version.toString();
		for (UpgradeInfo info : upgradeInfos) {
			if (searchToVersion.equals(info.getToVersionString())) {
				return info;
			}
		}
		return null;
	}
	
	public static List<UpgradeInfo> getUnconfirmedUpgradeInfos(ApplicationConfig config) {
		List<UpgradeInfo> upgradeInfos = config.getUpgradeInfos();
		if (upgradeInfos == null) {
			return Collections.emptyList();
		}
		
		// remove confirmed infos
		List<UpgradeInfo> unconfirmedUpgradeInfos = New.ArrayList(upgradeInfos);
		// Drops records whose `isConfirmed2` is true, so records holding only internal messages
		// are removed too.
		Iterator<UpgradeInfo> iterator = unconfirmedUpgradeInfos.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isConfirmed2()) {
				iterator.remove();
			}
		}
		return unconfirmedUpgradeInfos;
	}
	
	/**
	 * Unlike the one-argument overload, this filters per message: each returned record is new and
	 * holds only the unconfirmed messages of the given type, and records with none are omitted.
	 * For example, a record with two unconfirmed sensor messages and one confirmed api message
	 * yields, for `sensor`, a record with those two messages.
	 */
	public static List<UpgradeInfo> getUnconfirmedUpgradeInfos(ApplicationConfig config, UpgradeInfoType type) {
		List<UpgradeInfo> upgradeInfos = config.getUpgradeInfos();
		if (upgradeInfos == null) {
			return Collections.emptyList();
		}
		
		List<UpgradeInfo> result = new ArrayList<UpgradeInfo>(upgradeInfos.size());
		for (UpgradeInfo info : upgradeInfos) {
			List<UpgradeMessage> upgradeMessages = info.getUpgradeMessages(type, false);
			if (upgradeMessages.size() > 0) {
				// The message objects themselves are the ones from the config's records, so
				// confirming them through the result also marks them in the config.
				result.add(new UpgradeInfo(info.toVersion, info.fromVersion, upgradeMessages));
			}
		}
		return result;
	}
	
	public static int getNumUnconfirmedWarnings(ApplicationConfig config) {
		if (config == null) {
			return 0;
		}
		List<UpgradeInfo> upgradeInfos = config.getUpgradeInfos();
		if (upgradeInfos == null) { 
			return 0;
		}
		
		int count = 0;
		for (UpgradeInfo info : upgradeInfos) {
			// Counts unconfirmed messages of every type, internal ones included, which
			// `isConfirmed2` ignores.
			count += info.getNumMessages(false);
		}
		return count;
	}
	
	public static int getNumUnconfirmedWarnings(ApplicationConfig config, UpgradeInfoType type) {
		if (config == null) {
			return 0;
		}
		List<UpgradeInfo> upgradeInfos = config.getUpgradeInfos();
		if (upgradeInfos == null) { 
			return 0;
		}
		
		int count = 0;
		for (UpgradeInfo info : upgradeInfos) {
			if (info != null) {
				for (UpgradeMessage msg : info.upgradeMessages) {
					// Null records and null messages are skipped here, unlike the one-argument
					// overload.
					if (msg != null && msg.getType().equals(type) && !msg.isConfirmed()) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Messages of type `internal` never keep a record from counting as confirmed.
	 */
	public enum UpgradeInfoType { internal, sensor, api, measure }
	
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static class UpgradeInfo implements Cloneable {

		private String fromVersion;
		private String toVersion;
		/**
		 * Holds the same message objects that the messages-list getter and the filtering
		 * constructor share, so changes through either are visible in both.
		 */
		private List<UpgradeMessage> upgradeMessages;
		
		@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
		public static class UpgradeMessage {
			private UpgradeInfoType type;
			private String message;
			private String confirmedBy;
			private Date confirmedOn;

			UpgradeMessage(UpgradeInfoType type, String message) {
				this.type = type;
				this.message = message;
			}
			
			UpgradeMessage(UpgradeInfoType type, String message, String confirmedBy, Date confirmedOn) {
				this.type = type;
				this.message = message;
				this.confirmedBy = confirmedBy;
				this.confirmedOn = confirmedOn;
			}
			
			public UpgradeInfoType getType() {
				return type;
			}

			public boolean isConfirmed() {
				// Only the name decides confirmation: null or empty means unconfirmed, and
				// `confirmedOn` is not checked.
				return confirmedBy != null && !confirmedBy.isEmpty();
			}

			void confirm2(String confirmedBy, Date confirmedOn) {
				this.confirmedBy = confirmedBy;
				this.confirmedOn = confirmedOn;
			}

			public String getMessage() {
				return message;
			}

			public String getConfirmedBy() {
				return confirmedBy;
			}

			public Date getConfirmedOn() {
				return confirmedOn;
			}
		}

		// constructors
		UpgradeInfo(UpgradeInfoType type, String toVersion, String fromVersion, String[] messages) {
			this.toVersion = toVersion;
			this.fromVersion = fromVersion;
			this.upgradeMessages = New.ArrayList(messages.length);
			for (String s : messages) {
				this.upgradeMessages.add(new UpgradeMessage(type, s));
			}
		}

		private UpgradeInfo(String toVersion, String fromVersion) {
			this.toVersion = toVersion;
			this.fromVersion = fromVersion;
		}

		UpgradeInfo(String toVersion, String fromVersion, List<UpgradeMessage> upgradeMessages) {
			this.toVersion = toVersion;
			this.fromVersion = fromVersion;
			this.upgradeMessages = upgradeMessages;
		}

		static UpgradeInfo fromMemento(MementoInterface memento) {
			String toVersion = memento.getString("toVersion", null);
			String fromVersion = memento.getString("fromVersion", null);
			UpgradeInfo info = new UpgradeInfo(toVersion, fromVersion);

			MementoInterface messagesMemento = memento.getChild("messages");
			MementoInterface[] messageMementos = messagesMemento.getChildren("message");
			
			info.upgradeMessages = New.ArrayList(messageMementos.length);
			for (MementoInterface msMemento : messageMementos) {
				// A missing type falls back to `internal`.
				UpgradeInfoType type = msMemento.getEnum("type", UpgradeInfoType.internal);
				UpgradeMessage msg = new UpgradeMessage(type, msMemento.getString("message", null));
				msg.confirmedBy = msMemento.getString("confirmedBy", null);
				// The date is restored only when a name was stored; a name without a stored date
				// becomes epoch 0.
				if (msg.confirmedBy != null) {
					msg.confirmedOn = new Date(msMemento.getLong("confirmedOn", 0L));
				}
				info.upgradeMessages.add(msg);
			}
			return info;
		}

		void saveToMemento(MementoInterface mementoParent) {

			MementoInterface memento = mementoParent.createChild("upgradeInfo");
			memento.putString("toVersion", toVersion);
			if (fromVersion != null) {
				memento.putString("fromVersion", fromVersion);
			}

			MementoInterface messagesMemento = memento.createChild("messages");
			for (UpgradeMessage message : this.upgradeMessages) {
				MementoInterface messageMemento = messagesMemento.createChild("message");
				messageMemento.putString("message", message.message);
				messageMemento.putEnum("type", message.getType());

				// Only confirmed messages write the name and date, so a confirmed message must
				// carry a non-null `confirmedOn` here.
				if (message.confirmedBy != null && !message.confirmedBy.isEmpty()) {		

					messageMemento.putString("confirmedBy", message.confirmedBy);
					messageMemento.putLong("confirmedOn", message.confirmedOn.getTime());
				}
			}
		}

		@Override
		protected Object clone() {
			// Builds new message objects with the same field values, so confirming the clone's
			// messages leaves the original's unchanged.
			UpgradeInfo cloneInfo = new UpgradeInfo(toVersion, fromVersion);

			cloneInfo.upgradeMessages = new ArrayList<>(upgradeMessages.size());
			for (UpgradeMessage msMemento : this.upgradeMessages) {
				cloneInfo.upgradeMessages.add(new UpgradeMessage(msMemento.getType(), msMemento.message, msMemento.confirmedBy, msMemento.confirmedOn));
			}
			return cloneInfo;
		}

		public String getToVersionString() {
			return toVersion;
		}
				
		boolean isConfirmed2() {
			return upgradeMessages != null && !upgradeMessages.isEmpty() && allMessagesConfirmed();
		}

		private boolean allMessagesConfirmed() {
			for (UpgradeMessage msg : this.upgradeMessages) {
				if (!msg.isConfirmed() && !msg.getType().equals(UpgradeInfoType.internal)) {
					return false;
				}
			}
			return true;
		}
		
		public int getNumMessages(boolean confirmed) {
			int count = 0;
			for (UpgradeMessage msg : this.upgradeMessages) {
				// Compares confirmation state only; message type is not considered.
				if (msg.isConfirmed() == confirmed) {
					count++;
				}
			}
			return count;
		}

		void confirmAll(String confirmedBy, Date confirmedOn) {
			// Checked only when assertions are enabled; otherwise a null list fails in the loop
			// below.
			assert (this.upgradeMessages != null) : "upgradeInfo without messages is not allowed";

			for (UpgradeMessage msg : this.upgradeMessages) {
				msg.confirm2(confirmedBy, confirmedOn);
			}
		}

		public String getFromVersionString() {
			return this.fromVersion;
		}

		public List<UpgradeMessage> getUpgradeMessages() {
			return upgradeMessages;
		}		
		
		public List<UpgradeMessage> getUpgradeMessages(UpgradeInfoType type, boolean confirmed) {
			List<UpgradeMessage> res = new ArrayList<UpgradeMessage>();
			for (UpgradeMessage msg : this.upgradeMessages) {
				// Null entries are skipped, and the result is a fresh list.
				if (msg != null && msg.getType().equals(type) && msg.isConfirmed() == confirmed) {
					res.add(msg);
				}
			}
			return res;
		}		
	}		
	
	public static MementoInterface saveState(ApplicationConfig config) {

		GenericMemento generic = new GenericMemento();
		// With no records, an empty memento is returned, and `restoreState` on it then leaves the
		// config untouched.
		if (config.getUpgradeInfos() != null && !config.getUpgradeInfos().isEmpty()) {
			saveUpgradeInfos(generic, config.getUpgradeInfos());
			return generic;
		} else {
			return generic;
		}
	}

	static void saveUpgradeInfos(MementoInterface generic, List<UpgradeInfo> upgradeInfos) {
		MementoInterface child = generic.createChild("upgradeInfos");
		for (UpgradeInfo info : upgradeInfos) {
			// Records are written in list order, each as an "upgradeInfo" child under one
			// "upgradeInfos" node.
			info.saveToMemento(child);
		}
	}
	
	public static UpgradeInfo createUpgradeInfo(String toVersion, String fromVersion, List<UpgradeMessage>upgradeMessages)
	{
		return new UpgradeInfo(toVersion, fromVersion, upgradeMessages);			
	}
	
	public static UpgradeMessage createUpgradeMessage(UpgradeInfoType type, String message, String confirmedBy, Date confirmedOn)
	{
		return new UpgradeMessage(type, message, confirmedBy, confirmedOn);			
	}
	
	public static void confirm(UpgradeMessage message, String confirmedBy, Date confirmedOn)
	{
		// No check on the name: an empty string leaves the message unconfirmed according to
		// `isConfirmed`.
		message.confirmedBy = confirmedBy;
		message.confirmedOn = confirmedOn;
	}
	
	/**
	 * True as soon as any message in any record is confirmed; false for a null list.
	 */
	public static boolean hasConfirmedUpgradeInfos(List<UpgradeInfo> upgradeInfos) {
		
		if(upgradeInfos == null) return false;
		List<UpgradeMessage> upgradeMessages;
		for (UpgradeInfo upgradeInfo : upgradeInfos) {
			upgradeMessages = upgradeInfo.getUpgradeMessages();
			for (UpgradeMessage message : upgradeMessages) {
				if (message.isConfirmed())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Copies confirmations from `upgradeInfos` onto the config's unconfirmed records, matching
	 * records by target version and then messages by text. The copy is skipped entirely when the
	 * config has nothing unconfirmed or the source has no confirmed message.
	 */
	public static void applyUpgradeInfos(ApplicationConfig config, List<UpgradeInfo> upgradeInfos) {
		
		Collection<UpgradeInfo> unconfirmedUpgradeInfo = getUnconfirmedUpgradeInfos(config);
		if (!unconfirmedUpgradeInfo.isEmpty()) {
			if (hasConfirmedUpgradeInfos(upgradeInfos)) {
				UpgradeInfo refUpgradeInfo;
				
				for (UpgradeInfo upgradeInfo : unconfirmedUpgradeInfo) {
					// Records with no counterpart in the source keep their messages as they are.
					refUpgradeInfo = findMatchingUpgradeInfo(upgradeInfos, upgradeInfo);
					if (refUpgradeInfo != null) {
						copyConfirmations(upgradeInfo, refUpgradeInfo);
					}
				}					
			}
		}
	}

	private static UpgradeInfo findMatchingUpgradeInfo(List<UpgradeInfo> upgradeInfos, UpgradeInfo searchUpgradeInfo) {
		for (UpgradeInfo upgradeInfo : upgradeInfos) {
			// The first source record with the same target version text is used.
			if (upgradeInfo.toVersion.equals(searchUpgradeInfo.toVersion)) {
				return upgradeInfo;
			}
		}
		return null;
	}

	private static void copyConfirmations(UpgradeInfo upgradeInfo, UpgradeInfo refUpgradeInfo) {
		UpgradeMessage refUMessage;
		for (UpgradeMessage uMessage : upgradeInfo.upgradeMessages) {
			refUMessage = findMatchingMessage(refUpgradeInfo.getUpgradeMessages(), uMessage);
			if (refUMessage != null) {
				// The source values replace the target's, including null ones, so an unconfirmed
				// source message also clears the matching target message.
				uMessage.confirmedBy = refUMessage.confirmedBy;
				uMessage.confirmedOn = refUMessage.confirmedOn;
			}
		}

	}

	private static UpgradeMessage findMatchingMessage(List<UpgradeMessage> messages, UpgradeMessage searchUpgradeMsg) {
		for (UpgradeMessage uMessage : messages) {
			// Exact text match, and the first match wins.
			if (uMessage.message.equals(searchUpgradeMsg.message)) {
				return uMessage;
			}
		}
		return null;
	}

	public static void restoreState(ApplicationConfig config, MementoInterface generic) {
		MementoInterface child = generic.getChild("upgradeInfos");
		// Without an "upgradeInfos" child the config keeps its current list; otherwise the list is
		// replaced.
		if (child != null) {
			MementoInterface[] children = child.getChildren("upgradeInfo");
			List<UpgradeInfo> infos = New.ArrayList(children.length);
			// The new list is attached before it is filled, so the config sees the same list
			// object that the loop fills.
			config.setUpgradeInfos(infos);
			for (MementoInterface item : children) {
				infos.add(UpgradeInfo.fromMemento(item));
			}
		}
	}

}
