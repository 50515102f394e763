/*
 * Holds the display options of the path view and tells registered listeners when one changes,
 * passing a bit mask that names what changed. Setters store the new value and call fireChangeEvent
 * with their bit; most return early when the value is already set, so no event goes out. saveState
 * writes the persisted options into a memento. restoreValidatedState reads them back with the same
 * defaults as the field initialisers, then fires ALL_CHANGED. The legend sizes and spacing fields
 * are not persisted.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.logging.Logger;

public class PurePathViewConfiguration extends AbstractStatefulObject {
	@SuppressWarnings("unused")
	private static final Logger log = Logger.getLogger(PurePathViewConfiguration.class.getName());
	
	/**
	 * These are memento keys. If one changes, saved states no longer find that option and fall
	 * back to its default.
	 */
	private static final String PROPERTY_DISPLAY_VALUE = "displayValue";
	private static final String PROPERTY_VALUE_RENDER_SET = "valueRenderSet";
	
	private static final String PROPERTY_LEGEND_VISIBLE = "legendVisible";
	
	private static final String PROPERTY_USE_CELL_MAPPING = "useCellMapping";
	private static final String PROPERTY_MIN_CELL_HEIGHT = "minCellHeight";
	private static final String PROPERTY_MAPPING_TYPE = "mappingType";
	private static final String PROPERTY_HIERARCHY_RENDERER_TYPE = "hierarchyRendererType";
	private static final String PROPERTY_PATHSTRUCTURE_VISIBLE = "pathStructureVisible";
	private static final String PROPERTY_VERTICAL_RULER_VISIBLE = "verticalRulerVisible";
	private static final String PROPERTY_HORIZONTAL_RULER_VISIBLE = "horizontalRulerVisible";
	public static final String MEMENTO_TYPE_ID = "purepathviewconfiguration";
	
	public static enum DisplayValue {
		API, Exec, 	ExecCPU,
		Sync, Wait, Suspension, Descheduled,
		ExecPct, ExecCPUPct,
		SyncPct, WaitPct, SuspensionPct, DescheduledPct,
		Total, TotalExecCPU, TotalSync, TotalWait, TotalSuspension, TotalDescheduled;
		
		public String getLocalizedString() {
			switch(this) {
				case API: return "API";
				case Exec: return "Exec [ms]";
				case ExecPct: return "Exec %";
				case Total: return "Total [ms]";
				case ExecCPU: return "CPU Exec [ms]";
				case ExecCPUPct: return "CPU %";
				case TotalExecCPU: return "CPU Total [ms]";
				case Sync: return "Sync [ms]";
				case SyncPct: return "Sync %";
				case TotalSync: return "Sync Total [ms]";
				case Wait: return "Wait [ms]";
				case WaitPct: return "Wait %";
				case TotalWait: return "Wait Total [ms]";
				case Suspension: return "Suspension [ms]";
				case SuspensionPct: return "Suspension %";
				case TotalSuspension: return "Suspension Total [ms]";
				case Descheduled: return "Virtualization [ms]";
				case DescheduledPct: return "Virtualization %";
				case TotalDescheduled: return "Virtualization Total [ms]";
			}
			
			// Needed because Java does not treat an enum switch without a default as returning on
			// every path; it is reached only if a constant has no case above.
			throw new IllegalArgumentException("Invalid displayValue " + this);
		}
	};
	/**
	 * Default Exec, which matches the fallback in restoreValidatedState.
	 */
	DisplayValue displayValue = DisplayValue.Exec;
	
	/**
	 * Selects the set of value renderers; the localized string is just the constant name.
	 */
	public static enum ValueRenderSet {
		Regular,
		APIColoring,
		Difference;
		
		public String getLocalizedString() {
			return this.toString();
		}
	}
	ValueRenderSet valueRenderSet = ValueRenderSet.Regular;
	
	/**
	 * These legend sizes, and the two constants below, are not saved to the memento.
	 */
	int VERTICAL_LEGEND_WIDTH = 24;
	int HORIZONTAL_LEGEND_HEIGHT = 28;
	boolean legendVisible = true;
	
	final int PATH_HANDLE_WIDTH = 8;
	final int CELL_SPACING = 1;
	
	boolean useCellMapping = true;
		int minCellHeight = 3;
	public static enum MappingType {
		Uniform,
		Hierarchical,
		Value;
		public String getLocalizedString() {
			return this.toString();
		}
	};
	MappingType mappingType = MappingType.Value;
	
	public static enum HierarchyRenderType {
		None,
		Simple,
		Difference,
		APICallHierarchy;
		public String getLocalizedString() {
			return this.toString();
		}
	};
	HierarchyRenderType hierarchyRendererType = HierarchyRenderType.Simple;
	boolean pathStructureVisible = true;
	boolean verticalRulerVisible = false;
	boolean horizontalRulerVisible = false;
	
	/**
	 * Listeners are notified in the order they were registered.
	 */
	ArrayList<PurePathViewConfigurationChangedListener> listeners = new ArrayList<PurePathViewConfigurationChangedListener>(2);
		
	/**
	 * Registers the listener unless it is already registered.
	 * @param listener
	 */
	public void addChangeListener(PurePathViewConfigurationChangedListener listener) {
		// contains relies on equals, so a listener equal to one already registered is ignored.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * @param listener
	 */
	public void removeChangeListener(PurePathViewConfigurationChangedListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Event codes are bit flags, so one event can name several changes, and listeners test them
	 * with a bitwise AND. For example, LAYOUT_CHANGED = 4 | 2 = 6 matches a change to either the
	 * legend layout or the horizontal layout.
	 */
	public static interface PurePathViewConfigurationChangedListener {
		public static final int NOTHING_CHANGED = 0;
		/**
		 * -1 has every bit set, so it matches any mask test.
		 */
		public static final int ALL_CHANGED = -1;
		public static final int DISPLAY_VALUE_CHANGED = 1<<0;
		/**
		 * Bit 11 stands apart; none of the combined masks below include it.
		 */
		public static final int VALUE_RENDER_SET_CHANGED = 1<<11;
	
		public static final int HORIZONTAL_LAYOUT_CHANGED = 1<<1;
			public static final int LEGEND_LAYOUT_CHANGED = 1<<2;
			public static final int LAYOUT_CHANGED = LEGEND_LAYOUT_CHANGED | HORIZONTAL_LAYOUT_CHANGED;
		
		public static final int LEGEND_VISIBILITY_CHANGED = 1<<3;
			public static final int LEGEND_CHANGED = LEGEND_VISIBILITY_CHANGED | LEGEND_LAYOUT_CHANGED;
		
		public static final int USE_CELL_MAPPING_CHANGED = 1<<4;
		public static final int CELL_MAPPING_CONFIGURATION_CHANGED = 1<<5;
		public static final int MAPPING_TYPE_CHANGED = 1<<6;		
			/**
			 * MAPPING_CHANGED = 32 | 16 | 64 = 112.
			 */
			public static final int MAPPING_CHANGED = CELL_MAPPING_CONFIGURATION_CHANGED | USE_CELL_MAPPING_CHANGED | MAPPING_TYPE_CHANGED;
		
		public static final int HIERARCHY_RENDERER_TYPE_CHANGED = 1<<7;
		public static final int HIERARCHY_RENDERER_CONFIGURATION_CHANGED = 1<<8;
			public static final int HIERARCHY_RENDERER_CHANGED = HIERARCHY_RENDERER_TYPE_CHANGED | HIERARCHY_RENDERER_CONFIGURATION_CHANGED;
			
		public static final int PATHSTRUCTURE_VISIBILITY_CHANGED = 1<<10;
		/**
		 * RENDERERS_CHANGED = 128 | 256 | 1024 = 1408.
		 */
		public static final int RENDERERS_CHANGED = HIERARCHY_RENDERER_CHANGED | PATHSTRUCTURE_VISIBILITY_CHANGED;
		
		/**
		 * Bit 9 is in no combined mask, so listeners must test for it directly.
		 */
		public static final int RULER_VISIBILITY_CHANGED = 1<<9;
		
		
		public void configurationChanged(PurePathViewConfiguration configuration, int changeEvent);
	}
	
	public void fireChangeEvent(int changeEvent) {
		// Listeners run synchronously. One that adds or removes a listener during this loop makes
		// the ArrayList iterator throw ConcurrentModificationException.
		for (PurePathViewConfigurationChangedListener listener : listeners) {
			listener.configurationChanged(this, changeEvent);
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Hands the base class a new instance with default field values for copying.
		return new PurePathViewConfiguration();
	}

	@Override
	public PurePathViewConfiguration copy() throws ObjectCopyException {
		// Narrows the return type of the base copy; the cast relies on createInstanceForCopy
		// creating this class.
		return (PurePathViewConfiguration) super.copy();
	}

	@Override
	public void saveState(MementoInterface memento,
			MementoCacheInterface mementoCache) {
		// Writes the same ten options that restoreValidatedState reads. A new option must be added
		// to both, with matching keys and defaults.
		memento.putEnum(PROPERTY_DISPLAY_VALUE, displayValue);
		memento.putEnum(PROPERTY_VALUE_RENDER_SET, valueRenderSet);
		memento.putBoolean(PROPERTY_LEGEND_VISIBLE, legendVisible);
		memento.putBoolean(PROPERTY_USE_CELL_MAPPING, useCellMapping);
		memento.putInteger(PROPERTY_MIN_CELL_HEIGHT, minCellHeight);
		memento.putEnum(PROPERTY_MAPPING_TYPE, mappingType);
		memento.putEnum(PROPERTY_HIERARCHY_RENDERER_TYPE, hierarchyRendererType);	
		memento.putBoolean(PROPERTY_PATHSTRUCTURE_VISIBLE, pathStructureVisible);
		memento.putBoolean(PROPERTY_VERTICAL_RULER_VISIBLE, verticalRulerVisible);	
		memento.putBoolean(PROPERTY_HORIZONTAL_RULER_VISIBLE, horizontalRulerVisible);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Each missing key falls back to the same default as the field initialiser.
		displayValue = memento.getEnum(PROPERTY_DISPLAY_VALUE, DisplayValue.Exec);
		valueRenderSet = memento.getEnum(PROPERTY_VALUE_RENDER_SET, ValueRenderSet.Regular);
		legendVisible = memento.getBoolean(PROPERTY_LEGEND_VISIBLE, true); 
		useCellMapping = memento.getBoolean(PROPERTY_USE_CELL_MAPPING, true);
		minCellHeight = memento.getInteger(PROPERTY_MIN_CELL_HEIGHT, 3);
		mappingType = memento.getEnum(PROPERTY_MAPPING_TYPE, MappingType.Value);
		hierarchyRendererType = memento.getEnum(PROPERTY_HIERARCHY_RENDERER_TYPE, HierarchyRenderType.Simple); 
		pathStructureVisible = memento.getBoolean(PROPERTY_PATHSTRUCTURE_VISIBLE, true);
		verticalRulerVisible = memento.getBoolean(PROPERTY_VERTICAL_RULER_VISIBLE, false);
		horizontalRulerVisible = memento.getBoolean(PROPERTY_HORIZONTAL_RULER_VISIBLE, false);
		// A single ALL_CHANGED event goes out after all fields are set, so listeners see a
		// consistent state instead of ten partial updates.
		fireChangeEvent(PurePathViewConfigurationChangedListener.ALL_CHANGED);
	}

	public DisplayValue getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(DisplayValue displayValue) {
		// An identity check is enough for enum values; when nothing changes, no event is sent.
		if(this.displayValue == displayValue) {
			return;
		}
		this.displayValue = displayValue;
		fireChangeEvent(PurePathViewConfigurationChangedListener.DISPLAY_VALUE_CHANGED);
	}

	public ValueRenderSet getValueRenderSet() {
		return valueRenderSet;
	}

	public void setValueRenderSet(ValueRenderSet valueRenderSet) {
		if(this.valueRenderSet == valueRenderSet) {
			return;
		}
		this.valueRenderSet = valueRenderSet;
		fireChangeEvent(PurePathViewConfigurationChangedListener.VALUE_RENDER_SET_CHANGED);
	}

	public boolean isLegendVisible() {
		return legendVisible;
	}

	public void setLegendVisible(boolean legendVisible) {
		if(this.legendVisible == legendVisible) {
			return;
		}
		this.legendVisible = legendVisible;
		// LEGEND_VISIBILITY_CHANGED falls under LEGEND_CHANGED but not under LAYOUT_CHANGED.
		fireChangeEvent(PurePathViewConfigurationChangedListener.LEGEND_VISIBILITY_CHANGED);
	}

	public boolean useCellMapping() {
		return useCellMapping;
	}

	public void setUseCellMapping(boolean useCellMapping) {
		if(this.useCellMapping == useCellMapping) {
			return;
		}
		this.useCellMapping = useCellMapping;
		// USE_CELL_MAPPING_CHANGED falls under MAPPING_CHANGED.
		fireChangeEvent(PurePathViewConfigurationChangedListener.USE_CELL_MAPPING_CHANGED);
	}

	public int getMinCellHeight() {
		return minCellHeight;
	}

	public void setMinCellHeight(int minCellHeight) {
		if(this.minCellHeight == minCellHeight) {
			return;
		}
		this.minCellHeight = minCellHeight;
		// The minimum cell height counts as a cell mapping configuration change, not as a layout
		// change.
		fireChangeEvent(PurePathViewConfigurationChangedListener.CELL_MAPPING_CONFIGURATION_CHANGED);
	}

	public MappingType getMappingType() {
		return mappingType;
	}

	public void setMappingType(MappingType mappingType) {
		if(this.mappingType == mappingType) {
			return;
		}
		this.mappingType = mappingType;
		fireChangeEvent(PurePathViewConfigurationChangedListener.MAPPING_TYPE_CHANGED);
	}

	public HierarchyRenderType getHierarchyRendererType() {
		return hierarchyRendererType;
	}

	public void setHierarchyRendererType(HierarchyRenderType nodeHierarchyRendererType) {
		if(hierarchyRendererType == nodeHierarchyRendererType) {
			return;
		}
		this.hierarchyRendererType = nodeHierarchyRendererType;
		// HIERARCHY_RENDERER_TYPE_CHANGED falls under both HIERARCHY_RENDERER_CHANGED and
		// RENDERERS_CHANGED.
		fireChangeEvent(PurePathViewConfigurationChangedListener.HIERARCHY_RENDERER_TYPE_CHANGED);
	}

	public boolean isPathStructureVisible() {
		return pathStructureVisible;
	}

	public void setPathStructureVisible(boolean pathStructureVisible) {
		this.pathStructureVisible = pathStructureVisible;
		fireChangeEvent(PurePathViewConfigurationChangedListener.PATHSTRUCTURE_VISIBILITY_CHANGED);
	}

	public boolean isVerticalRulerVisible() {
		return verticalRulerVisible;
	}

	public void setVerticalRulerVisible(boolean verticalRulerVisible) {
		if(this.verticalRulerVisible == verticalRulerVisible) {
			return;
		}
		this.verticalRulerVisible = verticalRulerVisible;
		// The vertical and horizontal rulers share one event bit, so listeners cannot tell which
		// ruler changed.
		fireChangeEvent(PurePathViewConfigurationChangedListener.RULER_VISIBILITY_CHANGED);
	}

	public boolean isHorizontalRulerVisible() {
		return horizontalRulerVisible;
	}

	public void setHorizontalRulerVisible(boolean horizontalRulerVisible) {
		if(this.horizontalRulerVisible == horizontalRulerVisible) {
			return;
		}
		this.horizontalRulerVisible = horizontalRulerVisible;
		fireChangeEvent(PurePathViewConfigurationChangedListener.RULER_VISIBILITY_CHANGED);
	}
	
	
	
}
