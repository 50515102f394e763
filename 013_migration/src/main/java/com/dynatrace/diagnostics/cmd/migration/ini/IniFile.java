/*
 * Holds one parsed launcher ini file as an ordered list of typed entries (comments, bare values,
 * key=value, key whitespace value and flags) and edits JVM settings in it. orderedEntries is the
 * source for getIniFormat and for every find, add and set method. The per-type lists given at
 * construction only back getFlags, getKeyEqualsValueEntries and getKeyWhitespaceValueEntries, so
 * edits made here do not show up through those three. Every insert method first drops the old
 * matching entries and only then looks up the "vmargs" flag, whose index decides where the new
 * entry goes. Without that flag they throw IllegalStateException, with the removals already done.
 */
package com.dynatrace.diagnostics.cmd.migration.ini;

import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.CommentEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.FlagEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.IniEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.KeyEqualsValueEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.KeyWhitespaceValueEntry;
import com.dynatrace.diagnostics.cmd.migration.ini.entries.ValueEntry;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

public class IniFile {

	private static final Logger log = Logger.getLogger(IniFile.class.getSimpleName());

	/**
	 * Filled once in the static block with "Dcom.dynatrace" and "Dcom.compuware". The leading "D"
	 * is part of each prefix because IniParser strips only the dash from "-Dkey=value", so parsed
	 * keys start with "D".
	 */
	private static final List<String> DEBUG_FLAG_PREFIXES = new LinkedList<String>();
	public static final String DEBUG_FLAG_PREFIX = "com.dynatrace";
	public static final String COMPUWARE_DEBUG_PREFIX = "com.compuware";
	public static final String JAVA_PROP_PREFIX = "D";
	static {
		DEBUG_FLAG_PREFIXES.add(JAVA_PROP_PREFIX + DEBUG_FLAG_PREFIX);
		DEBUG_FLAG_PREFIXES.add(JAVA_PROP_PREFIX + COMPUWARE_DEBUG_PREFIX);
	}

	private static final String XMS = "Xms";
	private static final String XMX = "Xmx";

	private static final String MEMORY_PARAM = "memory";
	private static final String SIZING_PARAM = "sizing";

	/**
	 * Used here only in log and exception messages.
	 */
	private String filename;

	/**
	 * Entries in file order; this list is what getIniFormat writes and what all lookup, add, set
	 * and remove methods walk and change.
	 */
	private List<IniEntry> orderedEntries;
	private final List<CommentEntry> commentEntries;
	private final List<ValueEntry> valueEntries;
	private final List<KeyEqualsValueEntry> keyEqualsEntries;
	private final List<KeyWhitespaceValueEntry> keyWhitespaceEntries;
	private final List<FlagEntry> flagEntries;

	private boolean parsingError = false;

	/**
	 * All lists start empty, so there is no vmargs flag, and every add and set method throws
	 * IllegalStateException until entries are put into the list returned by getOrderedEntries.
	 */
	public IniFile(String filename) {
		orderedEntries = new LinkedList<IniEntry>();
		commentEntries = new LinkedList<CommentEntry>();
		valueEntries = new LinkedList<ValueEntry>();
		keyEqualsEntries = new LinkedList<KeyEqualsValueEntry>();
		keyWhitespaceEntries = new LinkedList<KeyWhitespaceValueEntry>();
		flagEntries = new LinkedList<FlagEntry>();
		this.filename = filename;
	}

	/**
	 * Keeps the given lists themselves, not copies, so changes made later by the caller or through
	 * the getters act on the same lists. Each list is checked first, and an
	 * IllegalArgumentException naming that list is thrown if it is null or holds a null.
	 */
	public IniFile(List<IniEntry> orderedEntries, List<CommentEntry> commentEntries, List<ValueEntry> valueEntries, List<KeyEqualsValueEntry> keyEqualsEntries, List<KeyWhitespaceValueEntry> keyWhitespaceEntries, List<FlagEntry> flagEntries, String filename) {
		super();
		checkCollection(orderedEntries, "orderedEntries");
		this.orderedEntries = orderedEntries;
		checkCollection(commentEntries, "commentEntries");
		this.commentEntries = commentEntries;
		checkCollection(valueEntries, "valueEntries");
		this.valueEntries = valueEntries;
		checkCollection(keyEqualsEntries, "keyEqualsEntries");
		this.keyEqualsEntries = keyEqualsEntries;
		checkCollection(keyWhitespaceEntries, "keyWhitespaceEntries");
		this.keyWhitespaceEntries = keyWhitespaceEntries;
		checkCollection(flagEntries, "flagEntries");
		this.flagEntries = flagEntries;
		this.filename = filename;
	}

	private static void checkCollection(Collection<?> collection, String collectionName) {
		if (collection == null || collection.contains(null)) {
			throw new IllegalArgumentException("Collection must not be null or contain null. collection: " + collectionName);
		}
	}

	/**
	 * Returns the live list, so adding or removing here changes what getIniFormat writes.
	 */
	public List<IniEntry> getOrderedEntries() {
		return orderedEntries;
	}

	/**
	 * Returns the full list of flag entries.
	 * 
	 * @return the full list of flag entries.
	 */
	public List<FlagEntry> getFlags() {
		return flagEntries;
	}

	/**
	 * Returns a sorted collection of debug flag lines, e.g. -Dcom.dynatrace.*=foo
	 * 
	 * @return a sorted collection of debug flag lines, e.g. -Dcom.dynatrace.*=foo
	 */
	public Map<String, String> getDebugFlagLines() {
		// A TreeMap sorts by key and keeps one value per key, so a repeated key keeps its later
		// value in file order. For example "-Dcom.dynatrace.x=1" followed by "-Dcom.dynatrace.x=2"
		// yields "Dcom.dynatrace.x" mapped to "2".
		Map<String, String> debugFlags = new TreeMap<String, String>();
		for (IniEntry entry : orderedEntries) {
			if (entry instanceof KeyEqualsValueEntry) {
				KeyEqualsValueEntry keEntry = (KeyEqualsValueEntry) entry;
				for (String debugFlagPrefix : DEBUG_FLAG_PREFIXES) {
					if (keEntry.getKey().startsWith(debugFlagPrefix)) {
						debugFlags.put(keEntry.getKey(), keEntry.getValue());
					}
				}
			}
		}
		return debugFlags;
	}

	/**
	 * Adds a debug flag line, e.g. -Dcom.dynatrace=foo after the -XX:+UnlockExperimentalVMOptions, if it exists or after -vmargs
	 * 
	 * @param key the key to be added, which must neither be <code>null</code> nor empty. If an entry with the same key exists already, it is removed.
	 * @param value the value for the key, which must not be <code>null</code>.
	 */
	public void addVmargsKeyValueEntry(String key, String value) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("Key cannot be null or empty! filename: " + filename + " key: " + key);
		}

		if (value == null) {
			throw new IllegalArgumentException("Value cannot be null! filename: " + filename + " key: " + key);
		}

		KeyEqualsValueEntry newEntry = new KeyEqualsValueEntry(key, value);

		// Walks the whole list. A same-key entry with the same value ends the method with nothing
		// added. Same-key entries with another value are removed, and index is stepped back so the
		// entry that slid into the freed slot is still checked. Removals made before an equal
		// entry is reached stay in place.
		for (int index = 0; index < orderedEntries.size(); index++) {
			IniEntry entry = orderedEntries.get(index);
			if (entry instanceof KeyEqualsValueEntry) {
				KeyEqualsValueEntry kvEntry = (KeyEqualsValueEntry) entry;
				if (kvEntry.getKey().equals(key)) {
					if (value.equals(kvEntry.getValue())) {
						return;
					} else {
						log.info("[" + filename + "] Removing: " + kvEntry);
						IniEntry oldValue = orderedEntries.remove(index);
						index--;
						if (oldValue == null) {
							throw new IllegalStateException("orderedEntries contains key-value entry with empty value! key: " + key);
						}
					}
				}
			}
		}

		// Looked up only after the removals, so the index matches the shortened list.
		int vmArgsPos = getVmArgsPos();
		if (vmArgsPos == -1) {
			throw new IllegalStateException("Didn't find vmargs entry, could not insert debug flag!");
		}

		int unlockExperimentalPos = getUnlockExperimentalPos();

		// set new entry
		int newIndex;
		// Example: vmargs at 3 and UnlockExperimentalVMOptions at 5 gives index 6; without the
		// unlock flag it would be 4. Each new entry goes to that same slot, so later additions end
		// up above earlier ones.
		if (unlockExperimentalPos == -1) {
			newIndex = vmArgsPos + 1;
		} else {
			newIndex = unlockExperimentalPos + 1;
		}
		log.info("[" + filename + "] Adding: " + newEntry + " at index: " + newIndex);
		orderedEntries.add(newIndex, newEntry);
	}

	/**
	 * Adds a flag line, e.g. -XX:+UseParNewGC after the -XX:+UnlockExperimentalVMOptions, if it exists or after -vmargs
	 * 
	 * @param flagname the flag to be added, which must neither be <code>null</code> nor empty. If the same flag exists already, nothing is changed.
	 */
	public void addVmargsFlagEntry(String flagname) {
		if (flagname == null || flagname.isEmpty()) {
			throw new IllegalArgumentException("Flagname cannot be null or empty! filename: " + filename + " flagname: " + flagname);
		}

		FlagEntry newFlagEntry = new FlagEntry(flagname);

		// An identical flag anywhere ends the method unchanged. Any GC, Xms or Xmx switches of the
		// same kind met before it have already been removed by then.
		for (int index = 0; index < orderedEntries.size(); index++) {
			IniEntry entry = orderedEntries.get(index);
			if (entry instanceof FlagEntry) {
				FlagEntry flagEntry = (FlagEntry) entry;
				if (flagEntry.getFlag().equals(flagname)) {
					return;
				}

				// remove other gc switches, so that only one can be active at a time
				if (newFlagEntry.isGCSwitch() && flagEntry.isGCSwitch()) {
					log.info("[" + filename + "] Removing current GC switch before adding new one: " + flagEntry);
					orderedEntries.remove(index);
					index--;
				}

				if (newFlagEntry.isXms() && flagEntry.isXms()) {
					log.info("[" + filename + "] Removing current Xms switch before adding new one: " + flagEntry);
					orderedEntries.remove(index);
					index--;
				}

				if (newFlagEntry.isXmx() && flagEntry.isXmx()) {
					log.info("[" + filename + "] Removing current Xmx switch before adding new one: " + flagEntry);
					orderedEntries.remove(index);
					index--;
				}
			}
		}

		int vmArgsPos = getVmArgsPos();
		if (vmArgsPos == -1) {
			throw new IllegalStateException("Didn't find vmargs entry, could not insert flag!");
		}

		int unlockExperimentalPos = getUnlockExperimentalPos();

		// set new entry
		int newIndex;
		if (unlockExperimentalPos == -1) {
			newIndex = vmArgsPos + 1;
		} else {
			newIndex = unlockExperimentalPos + 1;
		}
		log.info("[" + filename + "] Adding: " + newFlagEntry + " at index: " + newIndex);
		orderedEntries.add(newIndex, newFlagEntry);
	}

	/**
	 * Index of the first flag equal to "vmargs", or -1. All insert methods place their entries
	 * relative to it.
	 */
	public int getVmArgsPos() {
		return findFlagByName("vmargs");
	}

	public int getUnlockExperimentalPos() {
		return findFlagByName("XX:+UnlockExperimentalVMOptions");
	}

	/**
	 * 
	 * @param flagName the flag name, not <code>null</code> or empty. You must pass it without the leading dash.
	 * @return index of first matching flag or <code>-1</code> in case no matching flag was found
	 */
	public int findFlagByName(String flagName) {
		if (flagName == null || flagName.isEmpty()) {
			throw new IllegalArgumentException("flagName must not be null or empty! flagName=" + flagName);
		}

		// A name starting with "-" is rejected, so callers pass "vmargs", not "-vmargs".
		if (flagName.startsWith("-")) {
			throw new IllegalArgumentException("flagName must be passed with the leading dash! flagName=" + flagName);
		}

		int pos = -1;
		for (int index = 0; index < orderedEntries.size(); index++) {
			IniEntry entry = orderedEntries.get(index);
			if (entry instanceof FlagEntry) {
				FlagEntry flagEntry = (FlagEntry) entry;
				if (flagEntry.getFlag().equals(flagName)) {
					pos = index;
					break;
				}
			}
		}

		return pos;
	}

	public void setParsingError(boolean parsingError) {
		this.parsingError = parsingError;
	}

	public boolean hasParsingError() {
		return parsingError;
	}

	/**
	 * Built from keyWhitespaceEntries, the list given at construction, not from orderedEntries.
	 * Values set later through setMemory or setSizing therefore do not appear here, and a repeated
	 * key keeps its last value.
	 */
	public Map<String, String> getKeyWhitespaceValueEntries() {
		Map<String, String> map = new TreeMap<String, String>();
		for (KeyWhitespaceValueEntry keyWhitespaceValueEntry : keyWhitespaceEntries) {
			map.put(keyWhitespaceValueEntry.getKey(), keyWhitespaceValueEntry.getValue());
		}
		return map;
	}

	/**
	 * Built from keyEqualsEntries, not orderedEntries, so entries added or removed by
	 * addVmargsKeyValueEntry do not appear here.
	 */
	public Map<String, String> getKeyEqualsValueEntries() {
		Map<String, String> map = new TreeMap<String, String>();
		for (KeyEqualsValueEntry keyEqualsValueEntry : keyEqualsEntries) {
			map.put(keyEqualsValueEntry.getKey(), keyEqualsValueEntry.getValue());
		}
		return map;
	}

	// xmxValue
	public String getXmxValue() {
		String xmxValue = null;
		for (IniEntry entry : orderedEntries) {
			if (entry instanceof FlagEntry) {
				FlagEntry flagEntry = (FlagEntry) entry;
				String flag = flagEntry.getFlag();
				if (flag.startsWith(XMX)) {
					xmxValue = flag.substring(XMX.length());
				}
			}
		}
		return xmxValue;
	}

	// xmsValue
	public String getXmsValue() {
		String xmsValue = null;
		for (IniEntry entry : orderedEntries) {
			if (entry instanceof FlagEntry) {
				FlagEntry flagEntry = (FlagEntry) entry;
				String flag = flagEntry.getFlag();
				if (flag.startsWith(XMS)) {
					xmsValue = flag.substring(XMS.length());
				}
			}
		}
		return xmsValue;
	}

	/**
	 * Removes every flag starting with "Xms", then inserts "Xms" + newXms directly after vmargs,
	 * ignoring UnlockExperimentalVMOptions unlike addVmargsFlagEntry; vmargs at 2 puts the new
	 * flag at 3. If vmargs is missing, the old flags are already gone when the exception is
	 * thrown.
	 */
	public void setXmsValue(String newXms) {
		removeFlagsStartingWith(XMS);
		FlagEntry newEntry = new FlagEntry(XMS + newXms);
		int vmArgsPos = getVmArgsPos();
		if (vmArgsPos == -1) {
			throw new IllegalStateException("Didn't find vmargs entry, could not set xmsValue!");
		}
		log.info("[" + filename + "] Adding: " + newEntry);
		orderedEntries.add(vmArgsPos + 1, newEntry);
	}

	/**
	 * Same steps as setXmsValue, with the "Xmx" prefix.
	 */
	public void setXmxValue(String newXmx) {
		removeFlagsStartingWith(XMX);
		FlagEntry newEntry = new FlagEntry(XMX + newXmx);
		int vmArgsPos = getVmArgsPos();
		if (vmArgsPos == -1) {
			throw new IllegalStateException("Didn't find vmargs entry, could not set xmxValue!");
		}
		log.info("[" + filename + "] Adding: " + newEntry);
		orderedEntries.add(vmArgsPos + 1, newEntry);
	}

	/**
	 * Removes every flag entry that starts with the prefix. index is stepped back after a removal
	 * so the entry that slid into its slot is still checked.
	 */
	private void removeFlagsStartingWith(String prefix) {
		for (int index = 0; index < orderedEntries.size(); index++) {
			IniEntry entry = orderedEntries.get(index);
			if (entry instanceof FlagEntry) {
				FlagEntry flagEntry = (FlagEntry) entry;
				if (flagEntry.getFlag().startsWith(prefix)) {
					orderedEntries.remove(index);
					index--;
				}
			}
		}
	}

	/**
	 * Removes every key-whitespace entry with the key. index is stepped back after a removal so
	 * the entry that slid into its slot is still checked.
	 */
	private void removeKeyWhitespaceValueEntries(String key) {
		for (int index = 0; index < orderedEntries.size(); index++) {
			IniEntry entry = orderedEntries.get(index);
			if (entry instanceof KeyWhitespaceValueEntry) {
				KeyWhitespaceValueEntry kwEntry = (KeyWhitespaceValueEntry) entry;
				if (kwEntry.getKey().equals(key)) {
					orderedEntries.remove(index);
					index--;
				}
			}
		}
	}

	// memory
	public String getMemory() {
		for (int index = 0; index < orderedEntries.size(); index++) {
			IniEntry entry = orderedEntries.get(index);
			if (entry instanceof KeyWhitespaceValueEntry) {
				KeyWhitespaceValueEntry kwEntry = (KeyWhitespaceValueEntry) entry;
				if (kwEntry.getKey().equals(MEMORY_PARAM)) {
					return kwEntry.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Removes all "memory" entries, then inserts at vmargs's own index. The new entry therefore
	 * lands just before vmargs and pushes it down one: vmargs at 4 moves to 5, with memory at 4.
	 */
	public void setMemory(String memory) {
		removeKeyWhitespaceValueEntries(MEMORY_PARAM);
		KeyWhitespaceValueEntry newEntry = new KeyWhitespaceValueEntry(MEMORY_PARAM, memory);
		int vmArgsPos = getVmArgsPos();
		if (vmArgsPos == -1) {
			throw new IllegalStateException("Didn't find vmargs entry, could not set memory!");
		}
		log.info("[" + filename + "] Adding: " + newEntry);
		orderedEntries.add(vmArgsPos, newEntry);
	}

	// sizing
	public String getSizing() {
		for (int index = 0; index < orderedEntries.size(); index++) {
			IniEntry entry = orderedEntries.get(index);
			if (entry instanceof KeyWhitespaceValueEntry) {
				KeyWhitespaceValueEntry kwEntry = (KeyWhitespaceValueEntry) entry;
				if (kwEntry.getKey().equals(SIZING_PARAM)) {
					return kwEntry.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Same placement as setMemory. If both are set, the one set last sits directly above vmargs.
	 */
	public void setSizing(String sizing) {
		removeKeyWhitespaceValueEntries(SIZING_PARAM);
		KeyWhitespaceValueEntry newEntry = new KeyWhitespaceValueEntry(SIZING_PARAM, sizing);
		int vmArgsPos = getVmArgsPos();
		if (vmArgsPos == -1) {
			throw new IllegalStateException("Didn't find vmargs entry, could not set sizing!");
		}
		log.info("[" + filename + "] Adding: " + newEntry);
		orderedEntries.add(vmArgsPos, newEntry);
	}

	/**
	 * Writes each entry's getStringRep on its own line in list order. Blank lines were skipped by
	 * IniParser, so they do not come back in the output.
	 */
	public String getIniFormat() {
		StringBuffer sb = new StringBuffer();
		for (IniEntry entry : orderedEntries) {
			sb.append(entry.getStringRep());
			sb.append(Constants.NEW_LINE);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return IniFile.class.getSimpleName() + ":" + Constants.NEW_LINE + getIniFormat();
	}
}
