/*
 * Holds a split chart's layout, split mode and optional tag as an editable config, and saves them
 * to and restores them from a memento under the attribute keys declared below. Each setter keeps
 * the old value and fires a property change keyed by the matching attribute, so listeners see
 * edits, including those made during a restore. The tag is persisted only while the mode is Tag. A
 * new instance starts with Horizontal layout and PerSeries mode.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Configuration for split charts
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class SplitConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "splitconfig";

	public static final String ATTRIBUTE_LAYOUT = "splitlayout";
	public static final String ATTRIBUTE_SPLIT_MODE = "splitmode";
	public static final String ATTRIBUTE_SPLIT_TAG = "splittag";
	
	public enum SplitLayout {
		Horizontal(Messages.SplitConfig_HORIZONTAL),
		Vertical(Messages.SplitConfig_VERTICAL);

		private final String displayName;

		private SplitLayout(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		/**
		 * Maps an ordinal back to its constant. For example, 1 gives Vertical, while -1 or 2
		 * throws. Reordering the constants changes which ordinal maps to which layout.
		 */
		public static SplitLayout fromOrd(int index) {
			if (index < 0 || index >= values().length) throw new IndexOutOfBoundsException("Invalid ordinal");
			return values()[index];
		}
	}

	public enum SplitMode {
		AgentName,
		AgentHost,
		AgentGroup,
		PerSeries,
		AgentInstance,
		Measure,
		Application,
		Tag;

		/**
		 * Ordinals run from 0 for AgentName to 7 for Tag, so 8 throws. New constants must go at
		 * the end, or stored ordinals map to the wrong mode.
		 */
		public static SplitMode fromOrd(int index) {
			if (index < 0 || index >= values().length) throw new IndexOutOfBoundsException("Invalid ordinal");
			return values()[index];
		}
	}

	private SplitLayout layout;
	private SplitMode splitMode;
	private String tag;

	public SplitConfig() {
		this.layout = SplitLayout.Horizontal;
		this.splitMode = SplitMode.PerSeries;
	}

	public void setTag(String tag) {
		final String oldValue = this.tag;
		this.tag = tag;
		firePropertyChange(ATTRIBUTE_SPLIT_TAG, oldValue, tag);
	}

	public String getTag() {
		return tag;
	}

	public SplitLayout getLayout() {
		return layout;
	}

	public void setLayout(SplitLayout layout) {
		final SplitLayout oldValue = this.layout;
		this.layout = layout;
		firePropertyChange(ATTRIBUTE_LAYOUT, oldValue, layout);
	}

	public SplitMode getMode() {
		return splitMode;
	}

	public void setSplitMode(SplitMode splitMode) {
		final SplitMode oldValue = this.splitMode;
		this.splitMode = splitMode;
		firePropertyChange(ATTRIBUTE_SPLIT_MODE, oldValue, splitMode);
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
		// The current values serve as defaults when the memento lacks a key. The mode must be
		// restored before the Tag check below, because that check reads the freshly set field.
		setLayout(memento.getEnum(ATTRIBUTE_LAYOUT, layout));
		setSplitMode(memento.getEnum(ATTRIBUTE_SPLIT_MODE, splitMode));
		if (SplitMode.Tag == splitMode) {
			// The tag is assigned directly, so unlike layout and mode no property change fires for
			// it. When the mode is not Tag, the earlier tag is kept.
			tag = memento.getString(ATTRIBUTE_SPLIT_TAG, tag);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putEnum(ATTRIBUTE_LAYOUT, layout);
		memento.putEnum(ATTRIBUTE_SPLIT_MODE, splitMode);
		// A null tag is not written, so a later restore leaves the current tag in place.
		if (SplitMode.Tag == splitMode && tag != null) {
			memento.putString(ATTRIBUTE_SPLIT_TAG, tag);
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	public SplitConfig clone() {
		return (SplitConfig) super.clone();
	}
}
