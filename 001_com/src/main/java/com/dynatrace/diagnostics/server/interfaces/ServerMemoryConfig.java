/*
 * Holds four memory sizes, three VM flags and a memory category, and writes them to and reads them
 * from a memento by key. Its public setters call firePropertyChange with the old and new value
 * instead of marking the object dirty, and they do so without first comparing the two. Restore
 * sets the three flags through private setters that fire nothing. The category is stored as its
 * serialization string and is left out when null.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.MemoryCategory;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Server JVM heap and perm settings, persisted as memento type "ServerMemory". Heap, perm and
 * memory category have public setters; the VM flags come from construction or restore.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class ServerMemoryConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "ServerMemory";

	private static final String PROPERTY_MEMORY = "memory";
	private static final String PROPERTY_INIT_HEAP = "initHeap";
	private static final String PROPERTY_MAX_HEAP = "maxHeap";
	private static final String PROPERTY_INIT_PERM = "initPerm";
	private static final String PROPERTY_MAX_PERM = "maxPerm";
	private static final String PROPERTY_64BIT = "64bit";
	private static final String PROPERTY_SUN_VM = "sunVM";
	/**
	 * Stored mementos are keyed by this exact string, so it must stay as written for existing
	 * state to be read back.
	 */
	private static final String PROPERTY_INI_FILE_EXISTS = "inFileExists";
	private static final String PROPERTY_CATEGORY = "category";

	/**
	 * Sizes start at 0. This class fixes no unit and checks neither ranges nor that an initial
	 * size stays below its maximum.
	 */
	private int initHeap = 0;
	private int maxHeap = 0;
	private int initPerm = 0;
	private int maxPerm = 0;
	private boolean is64BitVM = false;
	private boolean sunVM = true;
	private boolean iniFileExists = false;

	/**
	 * Null after the no-argument constructor; the five-argument constructor supplies
	 * MemoryCategory.Small instead.
	 */
	private MemoryCategory memoryCategory;

	public ServerMemoryConfig() {
		// Defaults: zero sizes, not 64-bit, sunVM true, no ini file, null category.
		this(0, 0, false, true, false, null);
	}

	public ServerMemoryConfig(int initHeap, int maxHeap, boolean is64BitVM, boolean sunVM, boolean iniFileExists) {
		this(initHeap, maxHeap, is64BitVM, sunVM, iniFileExists, MemoryCategory.Small);
	}

	public ServerMemoryConfig(
		int initHeap,
		int maxHeap,
		boolean is64BitVM,
		boolean sunVM,
		boolean iniFileExists,
		MemoryCategory category) {
		this.initHeap = initHeap;
		this.maxHeap = maxHeap;
		this.is64BitVM = is64BitVM;
		this.sunVM = sunVM;
		this.iniFileExists = iniFileExists;
		this.memoryCategory = category;
	}

	public int getInitHeap() {
		return initHeap;
	}

	/**
	 * Fires under "initHeap", the same string that serves as its memento key.
	 */
	public void setInitHeap(int initHeap) {
		int oldValue = this.initHeap;
		this.initHeap = initHeap;
		firePropertyChange(PROPERTY_INIT_HEAP, oldValue, this.initHeap);
	}

	/**
	 * Returns maxHeap, the same value as getMaxHeap, with no perm size added.
	 */
	public int getMaxTotalMemory() {
		return maxHeap;
	}

	public int getMaxHeap() {
		return maxHeap;
	}

	public void setMaxHeap(int maxHeap) {
		int oldValue = this.maxHeap;
		this.maxHeap = maxHeap;
		firePropertyChange(PROPERTY_MAX_HEAP, oldValue, this.maxHeap);
	}

	public int getInitPerm() {
		return initPerm;
	}

	public void setInitPerm(int initPerm) {
		int oldValue = this.initPerm;
		this.initPerm = initPerm;
		firePropertyChange(PROPERTY_INIT_PERM, oldValue, this.initPerm);
	}

	public int getMaxPerm() {
		return maxPerm;
	}

	public void setMaxPerm(int maxPerm) {
		int oldValue = this.maxPerm;
		this.maxPerm = maxPerm;
		firePropertyChange(PROPERTY_MAX_PERM, oldValue, this.maxPerm);
	}

	public boolean is64BitVM() {
		return is64BitVM;
	}

	/**
	 * Private and event-free; after construction, only restoreValidatedState changes these three
	 * flags.
	 */
	private void set64BitVM(boolean is64BitVM) {
		this.is64BitVM = is64BitVM;
	}

	public boolean isSunVM() {
		return sunVM;
	}

	private void setSunVM(boolean sunVM) {
		this.sunVM = sunVM;
	}

	public boolean getIniFileExists() {
		return iniFileExists;
	}

	private void setIniFileExists(boolean inFileExists) {
		this.iniFileExists = inFileExists;
	}

	/**
	 * The event name is PROPERTY_MEMORY ("memory") while the memento key is "category", so
	 * listeners and stored state use different names for this value.
	 */
	public void setMemoryCategory(MemoryCategory memoryCategory) {
		MemoryCategory oldMemoryCategory = this.memoryCategory;
		this.memoryCategory = memoryCategory;
		firePropertyChange(PROPERTY_MEMORY, oldMemoryCategory, this.memoryCategory);
	}

	/**
	 * The copy target starts from the no-argument defaults, including a null category.
	 */
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ServerMemoryConfig();
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	/**
	 * Sizes and flags fall back to their current values when a key is absent. The category is read
	 * with null as its default and passed to MemoryCategory.fromSerializationString, so a memento
	 * without a category does not keep the current one. Every public setter fires, even for an
	 * unchanged value.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		this.setInitHeap(memento.getInteger(PROPERTY_INIT_HEAP, getInitHeap()));
		this.setMaxHeap(memento.getInteger(PROPERTY_MAX_HEAP, getMaxHeap()));
		this.setInitPerm(memento.getInteger(PROPERTY_INIT_PERM, getInitPerm()));
		this.setMaxPerm(memento.getInteger(PROPERTY_MAX_PERM, getMaxPerm()));
		this.set64BitVM(memento.getBoolean(PROPERTY_64BIT, is64BitVM()));
		this.setSunVM(memento.getBoolean(PROPERTY_SUN_VM, isSunVM()));
		this.setIniFileExists(memento.getBoolean(PROPERTY_INI_FILE_EXISTS, getIniFileExists()));
		this.setMemoryCategory(MemoryCategory.fromSerializationString(memento.getString(PROPERTY_CATEGORY, null)));
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putInteger(PROPERTY_INIT_HEAP, getInitHeap());
		memento.putInteger(PROPERTY_MAX_HEAP, getMaxHeap());
		memento.putInteger(PROPERTY_INIT_PERM, getInitPerm());
		memento.putInteger(PROPERTY_MAX_PERM, getMaxPerm());
		memento.putBoolean(PROPERTY_64BIT, is64BitVM());
		memento.putBoolean(PROPERTY_SUN_VM, isSunVM());
		memento.putBoolean(PROPERTY_INI_FILE_EXISTS, getIniFileExists());

		// No category key is written when it is null; a later restore then passes null to
		// fromSerializationString.
		MemoryCategory category = getMemoryCategory();
		if (category != null) {
			memento.putString(PROPERTY_CATEGORY, category.getSerializationString());
		}
	}

	public MemoryCategory getMemoryCategory() {
		return memoryCategory;
	}
}
