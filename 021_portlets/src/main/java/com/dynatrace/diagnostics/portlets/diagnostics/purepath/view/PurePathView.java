package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.DisplayValue;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.HierarchyRenderType;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.MappingType;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.ValueRenderSet;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping.Cell;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.EqualMapping;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.SynchronizedExecTimeMapping;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.APIColoringValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.APIHierarchyRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.APIRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.BlockRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.CompoundValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.EmptyValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.GrowingNodeHierarchyRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.LayoutingCompoundValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.PercentageRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.ScalingValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers.TimeValueRenderer;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/** 
 * Handles drawing of the PurePath view.
 */
public class PurePathView implements PurePathViewConfiguration.PurePathViewConfigurationChangedListener {
	/** Logger for the PurePathView class */
	private static final Logger log = Logger.getLogger(PurePathView.class.getName());
	
	/** View configuration */
	protected PurePathViewConfiguration config;
	
	/** 
	 * Nodes to draw (in tree order). Default to an empty list 
	 * to prevent NPE where enumeration is assumed.
	 */
	protected List<NodeInfo> nodeData = Collections.emptyList();
	
	/** Pathes to draw. */
	protected List<PathStructureInfo> pathData = Collections.emptyList();
	
	/** 
	 * Currently highlighted node. 
	 * Values between 0 (included) and {@link #nodeData}.length (excluded)
	 * mean a node is highlighted. All other values mean that no node is 
	 * currently highlighted (eg: -1 -&gt; mouse was clicked outside of diagram).
	 */
	protected int highlighted = -1;
	
	/** 
	 * Position of a vertical ruler to draw. 
	 * Value between {@link #getBounds()}.x and {@link #getBounds()}.{@link Rectangle#right()}
	 * mean a ruler is drawn at the given position. All other values mean that no ruler 
	 * should be drawn at all (e.g. user clicks outside the diagram)
	 */
	protected int verticalRulerPosition = -1;

	/**
	 * The element mapping.
	 */
	protected Mapping mapping;
	
	/**
	 * The current value renderer. May favour speed over readability.
	 * Is either a {@link CompoundValueRenderer} or an actual value renderer
	 * as returned by {@link PurePathViewConfiguration#getValueRenderSet()}.
	 * The  {@link CompoundValueRenderer#getRenderers()} of type 
	 * {@link LayoutingCompoundValueRenderer} are a hierarchy renderer
	 * and a value renderer if value rendering is enabled, else a single
	 * block rendering for leaf nodes is the entry.
	 */
	protected ValueRenderer valueRenderer;	
	
	/** Value renderers of the current set of value renderers */
	protected HashMap<DisplayValue, ValueRenderer> valueRenderers;
	
	/** Used to store old value renderset configurations */
	protected HashMap<ValueRenderSet, HashMap<DisplayValue, ValueRenderer>> valueRenderSets = 
		new HashMap<ValueRenderSet, HashMap<DisplayValue, ValueRenderer>>(ValueRenderSet.values().length);
	
	/** Available hierarchy hierarchyRenderers */
	protected HashMap<HierarchyRenderType, ValueRenderer> hierarchyRenderers = 
		new HashMap<HierarchyRenderType, ValueRenderer>(HierarchyRenderType.values().length);
	
	/** Block renderer to draw simple blocks on leaf nodes */ 
	protected BlockRenderer blockRenderer;
		
	/** Color to paint highlighted nodes */
	protected Color highlightColor;
	
	/** Color to paint marker of node value */		
	protected Color nodeValueColor;
	
	/** Color used to paint values for each api */
	protected HashMap<String, Color> apiColors = new HashMap<String, Color>();
	
	/** Color used to paint pathes in the path table */
	protected RandomColorPool<Integer> pathColors = new RandomColorPool<Integer>(120, 20.0f);
	
	/** Font for all drawing */
	protected Font font;
	
	/** Bounds used during drawing */
	private Rectangle bounds = new Rectangle(0, 0, 0, 0);
	
	
	
	/**
	 * Used for a value layout rendering the value rendering only! 
	 */
	protected static final int[] VALUE_LAYOUT_NO_HIERARCHY = new int[] { 2, -1 };
	
	/**
	 * Used for a value layout rendering the value rendering 
	 * plus a hierarchy rendering! 
	 */
	protected static final double[] VALUE_LAYOUT_WITH_HIERARCHY = new double[] { 0.5, 0.5 };
	
	
	
	
	/**
	 * Creates the view using the given initial config
	 * 
	 * @param config to use
	 */
	public void create(PurePathViewConfiguration config) {
		// Detach from any earlier configuration first; otherwise it keeps firing events that
		// configurationChanged would log as severe and then ignore.
		if(this.config != null)
			this.config.removeChangeListener(this);
		
		this.config = config;	
		this.config.addChangeListener(this);
	
		// Both colors come from ColorManager and are handed back to it in dispose.
		this.highlightColor = ColorManager.getInstance().getSwtColor(new RGB(225, 225, 225));
		this.nodeValueColor = ColorManager.getInstance().getSwtColor(new RGB(255, 0, 0));
		
		// The block renderer fills slot 0 of the layouting renderer whenever no hierarchy renderer
		// is chosen.
		this.blockRenderer = new BlockRenderer();
		
		// This starts as a two-slot layouting renderer. Slot 0 holds the hierarchy or block
		// renderer and slot 1 holds the value renderer. changeHierarchyRenderer and
		// changeValueRenderer only swap these slots.
		LayoutingCompoundValueRenderer layoutingRenderer = new LayoutingCompoundValueRenderer(
				EmptyValueRenderer.Instance,
				EmptyValueRenderer.Instance);
		layoutingRenderer.margin = 1;
		this.valueRenderer = layoutingRenderer;		
		
		// This must run after nodeValueColor is set, because every time and percentage renderer is
		// built with that color.
		createValueRenderers();			
		// Both maps must be filled before the configurationChanged call below. That call passes
		// -1, so every change bit is set and each lookup runs once.
		createHierarchyRenderers();
		
		/* initialize the view */
		configurationChanged(config, -1);
	}

	
	/**
	 * Creates value renderers.
	 */
	protected void createValueRenderers() {		

		/** Regular value renderers */
		HashMap<DisplayValue, ValueRenderer> regularValueRenderers =
			new HashMap<DisplayValue, ValueRenderer>(DisplayValue.values().length);
		
		// The renderer gets the apiColors map itself, so colors added later in initialize are
		// visible to it.
		regularValueRenderers.put(DisplayValue.API, new APIRenderer(this.apiColors));
		
		regularValueRenderers.put(DisplayValue.Total, new TimeValueRenderer(DisplayValue.Total, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.Exec, new TimeValueRenderer(DisplayValue.Exec, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.ExecPct, new PercentageRenderer(DisplayValue.ExecPct, this.nodeValueColor));					
		
		regularValueRenderers.put(DisplayValue.TotalExecCPU, new TimeValueRenderer(DisplayValue.TotalExecCPU, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.ExecCPU, new TimeValueRenderer(DisplayValue.ExecCPU, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.ExecCPUPct, new PercentageRenderer(DisplayValue.ExecCPUPct, this.nodeValueColor));					
		
		regularValueRenderers.put(DisplayValue.TotalSync, new TimeValueRenderer(DisplayValue.TotalSync, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.Sync, new TimeValueRenderer(DisplayValue.Sync, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.SyncPct, new PercentageRenderer(DisplayValue.SyncPct, this.nodeValueColor));					
		
		regularValueRenderers.put(DisplayValue.TotalWait, new TimeValueRenderer(DisplayValue.TotalWait, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.Wait, new TimeValueRenderer(DisplayValue.Wait, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.WaitPct, new PercentageRenderer(DisplayValue.WaitPct, this.nodeValueColor));					
		
		regularValueRenderers.put(DisplayValue.TotalSuspension, new TimeValueRenderer(DisplayValue.TotalSuspension, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.Suspension, new TimeValueRenderer(DisplayValue.Suspension, this.nodeValueColor));					
		regularValueRenderers.put(DisplayValue.SuspensionPct, new PercentageRenderer(DisplayValue.SuspensionPct, this.nodeValueColor));		
		
		
		
		this.valueRenderSets.put(ValueRenderSet.Regular, regularValueRenderers);
		
		
		/** Value renderers with coloring using API color */
		HashMap<DisplayValue, ValueRenderer> apiColoringRenderers = 
			new HashMap<DisplayValue, ValueRenderer>(DisplayValue.values().length);
		
		//All DisplayValues showing times are using the API based wrapper.
		//The rest use the default wrappers (referencing the regular values).
		apiColoringRenderers.put(DisplayValue.Exec, new APIColoringValueRenderer((ScalingValueRenderer)regularValueRenderers.get(DisplayValue.Exec)));
		// The casts require these regular entries to be ScalingValueRenderers. Each API-coloring
		// renderer wraps the same instance that the regular set holds.
		apiColoringRenderers.put(DisplayValue.ExecCPU, new APIColoringValueRenderer((ScalingValueRenderer)regularValueRenderers.get(DisplayValue.ExecCPU)));
		apiColoringRenderers.put(DisplayValue.Sync, new APIColoringValueRenderer((ScalingValueRenderer)regularValueRenderers.get(DisplayValue.Sync)));
		apiColoringRenderers.put(DisplayValue.Wait, new APIColoringValueRenderer((ScalingValueRenderer)regularValueRenderers.get(DisplayValue.Wait)));
		apiColoringRenderers.put(DisplayValue.Suspension, new APIColoringValueRenderer((ScalingValueRenderer)regularValueRenderers.get(DisplayValue.Suspension)));		
		
		// Display values without an API-coloring wrapper reuse the regular set's instance. The
		// same renderer object can therefore sit in both sets.
		for(Map.Entry<DisplayValue, ValueRenderer> entry : regularValueRenderers.entrySet())
			if(!apiColoringRenderers.containsKey(entry.getKey()))
				apiColoringRenderers.put(entry.getKey(), entry.getValue());
		
		this.valueRenderSets.put(ValueRenderSet.APIColoring, apiColoringRenderers);
		
		
		/** Default value renderers equal to the regular value renderers */
		this.valueRenderers = regularValueRenderers;
	}

	/**
	 * Creates hierarchy renderers.
	 */
	protected void createHierarchyRenderers() {
		// None maps to null on purpose. changeHierarchyRenderType tests with containsKey, so null
		// means "no hierarchy" rather than "unsupported".
		this.hierarchyRenderers.put(HierarchyRenderType.None, null);
		this.hierarchyRenderers.put(HierarchyRenderType.Simple, new GrowingNodeHierarchyRenderer());		
		this.hierarchyRenderers.put(HierarchyRenderType.APICallHierarchy, new APIHierarchyRenderer(this.apiColors));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void configurationChanged(PurePathViewConfiguration config, int changedFieldsBitSet) {
		// Only the configuration this view registered with is accepted. After dispose this.config
		// is null, so every event is rejected.
		if(config != this.config) {
			log.severe("Invalid config fired event! Maybe listener not deregistered?");
			return;
		}
			
		//display value changed
		if((0x1 & changedFieldsBitSet) != 0) {
			changeDisplayValue(config.getDisplayValue());
		}
		
		//value render set changed
		if((0x800 & changedFieldsBitSet) != 0) {
			// Switching the set also re-runs changeDisplayValue, so both bits being set causes no
			// harm.
			changeValueRenderSet(config.getValueRenderSet());
		}
		
		//hierarchy render type changed
		if((0x80 & changedFieldsBitSet) != 0) {
			// On the first call the mapping is still null. The renderer changes skip their cell
			// update because instanceof fails on null, and the mapping branch below fills it in.
			changeHierarchyRenderType(config.getHierarchyRendererType());
		}
		
		//mapping related fields changed
		if((0x70 & changedFieldsBitSet) != 0) {		
			changeMappingType(config.getMappingType());
		}
	}
	
	/**
	 * Clears the diagram
	 */
	public void clear() {
		// Cached API colors are kept; only the node and path data are emptied.
		initialize(new ArrayList<NodeInfo>(0), new ArrayList<PathStructureInfo>(0));
	}
	
	/**
	 * Initializes the diagram.
	 * 
	 * @param nodeData nodes to draw in infix call order
	 * @param pathData path info to draw.
	 */
	public void initialize(List<NodeInfo> nodeData, List<PathStructureInfo> pathData) {
		// Null lists are rejected through SWT.error before any field changes.
		if(nodeData == null || pathData == null)
			SWT.error(0);
		
		// unmodifiableList wraps without copying, so later changes to the caller's list show
		// through here.
		this.nodeData = Collections.unmodifiableList(nodeData);
		this.pathData = Collections.unmodifiableList(pathData);
		// Highlight indices refer to the previous node list, so the highlight is reset.
		this.highlighted = -1;
		
		for(NodeInfo info : this.nodeData) {
			if(info.getApiStrings() != null) {
				for(String api : info.getApiStrings()) {
					// A null or empty API string aborts the whole call. Colors already added for
					// earlier nodes stay in apiColors.
					if(api == null || api.isEmpty())
						throw new IllegalArgumentException(String.format("Invalid api %s on node %s (%s).", api, info, info.getMetaMethod()));
	
					// The lock covers the check and the put, so an API gets exactly one color
					// entry.
					synchronized(this.apiColors) {
						if(this.apiColors.containsKey(api))
							continue;
						
						//not yet existent
						RgbColor rgb = ColorUtils.getColorForApi(api);
						Color color = ColorManager.getInstance().getSwtColor(rgb);
						this.apiColors.put(api, color);
					}
				}
			}
			
			// The most significant API may be null. HashMap accepts a null key, and that entry is
			// colored black.
			String api = info.getMostSignificantApi();
			synchronized(this.apiColors) {
				if(this.apiColors.containsKey(api))
					continue;
				
				RgbColor rgb;
				//not yet existent
				if(api != null)
					rgb = ColorUtils.getColorForApi(api);
				else
					rgb = new RgbColor(0, 0, 0);
				
				Color color = ColorManager.getInstance().getSwtColor(rgb);
				this.apiColors.put(api, color);
			}
		}
		
		//init value renderer and inform about the existing elements.
		this.valueRenderer.initialize(this.nodeData);
		// The value renderer is initialized with the new nodes before the mapping pushes its cell
		// layout to it.
		initializeMapping();
	}
	
	/**
	 * Performs the initialization of the element mapping according to {@link #mapping}.
	 */
	private void initializeMapping() {
		// A negative height means the bounds are not set yet. The default 0-pixel height minus the
		// legend height, with the legend visible, is below zero. In that case the mapping is only
		// initialized and not laid out.
		int height = getPathDrawBounds().height;
		
		//init mapping
		this.mapping.init(this.nodeData, this.pathData);
		
		if(height < 0)
			return; //not yet initialized
		
		// Lays out in pixels of the path area, excluding the legends.
		this.mapping.relayout(height);
		
		if(this.mapping instanceof CellMapping) {
			List<Cell> cellLayout = ((CellMapping)this.mapping).getCells();
			
			this.valueRenderer.update(cellLayout, getValueWidth());
		}
	}
	
	/**
	 * Changes the underlying node mapping type.
	 * 
	 * @param mappingType to use.
	 */
	protected void changeMappingType(MappingType mappingType) {								
		Mapping mapping;
		
		// An unknown type logs a warning and leaves the current mapping in place.
		switch(mappingType) {
			case Uniform: mapping = new EqualMapping(); break;
			case Value: mapping = new SynchronizedExecTimeMapping(); break;
			default:
				log.warning(String.format("Unsupported MappingType: %s.", mappingType));
				return;
		}
		
		// CellMapping wraps the base mapping and groups elements into cells of at least
		// minCellHeight.
		if(this.config.useCellMapping())
			mapping = new CellMapping(mapping, this.config.minCellHeight);
	
		changeMapping(mapping);
	}
	
	/**
	 * Changes the underlying mapping to the given instance.
	 * 
	 * @param mapping to use.
	 */
	protected void changeMapping(Mapping mapping) {
		// The new mapping must be assigned before initializeMapping, which reads this.mapping.
		this.mapping = mapping;
		
		initializeMapping();
	}
	
	/**
	 * Changes the type of hierarchy rendering.
	 * 
	 * @param renderType to use.
	 */
	protected void changeHierarchyRenderType(HierarchyRenderType renderType) {
		// containsKey is used rather than a null check, because None is stored with a null value.
		if(!this.hierarchyRenderers.containsKey(renderType)) {
			log.warning(String.format("Unsupported HierarchyRenderType: %s.", renderType));
			return;
		}
		
		ValueRenderer hierarchyRenderer = this.hierarchyRenderers.get(renderType);
		changeHierarchyRenderer(hierarchyRenderer);
	}
	
	/**
	 * Changes the value render set.
	 * 
	 * @param valueRenderSet to use.
	 */
	protected void changeValueRenderSet(ValueRenderSet valueRenderSet) {
		// An unknown set logs a warning and keeps the current renderers.
		if(!this.valueRenderSets.containsKey(valueRenderSet)) {
			log.warning(String.format("Unsupported ValueRenderSet: %s.", valueRenderSet));
			return;
		}
		
		//1. change renderset
		this.valueRenderers = this.valueRenderSets.get(valueRenderSet);
		
		//2. re-create value renderer for the new DisplayValue
		changeDisplayValue(this.config.getDisplayValue());
	}
	
	/**
	 * Changes the value to use
	 * 
	 * @param displayValue to use
	 */
	protected void changeDisplayValue(DisplayValue displayValue) {
		// An unknown display value leaves the current renderer unchanged.
		if(!this.valueRenderers.containsKey(displayValue)) {
			log.warning(String.format("Unsupported DisplayValue: %s.", displayValue));
			return;
		}
		
		//1. look up the renderer of the current set
		ValueRenderer newRenderer = this.valueRenderers.get(this.config.displayValue);
		
		//2. re-create value renderer with hierarchy if necessary!
		changeValueRenderer(newRenderer);
	}
	
	/**
	 * Changes the value renderer to use for the value column
	 * 
	 * @param valueRenderer The renderer that should render values.
	 */
	protected void changeValueRenderer(ValueRenderer valueRenderer) {
		// For a compound renderer only slot 1, the value slot, is replaced, and the hierarchy in
		// slot 0 is kept.
		if(this.valueRenderer instanceof CompoundValueRenderer) {
			//we have a compound value renderer. 
			//We just need to update the value renderer array
			CompoundValueRenderer comp = (CompoundValueRenderer) this.valueRenderer;
			comp.getRenderers().set(1, valueRenderer);			
		}
		else {
			this.valueRenderer = valueRenderer;	
		}
		
		// Only the incoming renderer is initialized here. A compound keeps its other slot's state.
		valueRenderer.initialize(this.nodeData);
		
		if(this.mapping instanceof CellMapping) {
			List<Cell> cellLayout = ((CellMapping)this.mapping).getCells();
			int width = getValueWidth();
			
			valueRenderer.update(cellLayout, width);
		}
	}
	
	/**
	 * Changes the hierarchy renderer to use for the value column
	 * 
	 * @param hierarchyRenderer The renderer that should render the hierarchy;
	 * Expects one of the {@link #hierarchyRenderers} or <code>null</code> to disable the hierarchy rendering.
	 */
	protected void changeHierarchyRenderer(ValueRenderer hierarchyRenderer) {
		// Slot 0 is the hierarchy slot. Without a hierarchy it gets the block renderer and the
		// value-only layout.
		if(this.valueRenderer instanceof LayoutingCompoundValueRenderer) {
			LayoutingCompoundValueRenderer comp = (LayoutingCompoundValueRenderer) this.valueRenderer;
			if(hierarchyRenderer != null) {
				//we now have a hierarchy set -> it has to be displayed now!
				
				//simply change the hierarchy value and use a new layout.
				comp.getRenderers().set(0, hierarchyRenderer);
				comp.setLayout(VALUE_LAYOUT_WITH_HIERARCHY);
			}
			else {
				
				//we are somehow a layouter!
				//use block renderer and value only layout. 
				comp.getRenderers().set(0, this.blockRenderer);
				comp.setLayout(VALUE_LAYOUT_NO_HIERARCHY);
			}
		}
		else {
			// A plain value renderer gains a hierarchy by being wrapped, together with the
			// hierarchy renderer, in a new layouting renderer. With null it stays as it is.
			if(hierarchyRenderer != null) {
				//not a layouter and a hierarchy was set!
				
				LayoutingCompoundValueRenderer layoutingRenderer = new LayoutingCompoundValueRenderer(
						Arrays.asList(hierarchyRenderer, this.valueRenderer), 
						VALUE_LAYOUT_WITH_HIERARCHY);
				layoutingRenderer.margin = 1;				
				this.valueRenderer = layoutingRenderer;
			}
		}
		
		// The whole renderer, including both slots of a compound, is re-initialized with the
		// current nodes.
		this.valueRenderer.initialize(this.nodeData);
		
		if(this.mapping instanceof CellMapping) {
			List<Cell> cellLayout = ((CellMapping)this.mapping).getCells();
			int width = getValueWidth();
			
			this.valueRenderer.update(cellLayout, width);
		}
	}
	
	/**
	 * @return the bounds of this diagram
	 */
	public Rectangle getBounds() {
		return this.bounds;
	}
	
	/**
	 * Updates the bounds of the diagram and updates all mappings.
	 *
	 * @param bounds to set
	 */
	public void setBounds(Rectangle bounds) {
		// The rectangle is stored as given, not copied. The mapping must already exist, so create
		// has to run before this.
		this.bounds = bounds;
		
		int height = getPathDrawBounds().height;
		
		this.mapping.relayout(height);
		
		if(this.mapping instanceof CellMapping) {
			List<Cell> cellLayout = ((CellMapping)this.mapping).getCells();
			
			int valueWidth = getValueWidth();			
			this.valueRenderer.update(cellLayout, valueWidth);
		}
	}
	
	/**
	 * @return A modifiable copy of {@link #getBounds()} describing the bounds available for drawing.
	 */
	public Rectangle getDrawBounds() {
		// A copy, so callers can shift and shrink it without touching this.bounds.
		Rectangle bounds = getBounds();
		return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	/**
	 * @return A modifiable rectangle describing the bounds available for drawing
	 * (excluding legends).
	 * 
	 * @see #getDrawBounds()
	 * @see #getVerticalLegendDrawBounds()
	 * @see #getHorizontalLegendDrawBounds()
	 */
	public Rectangle getPathDrawBounds() {
		Rectangle bounds = getDrawBounds();
		// The legend takes a strip on the left and a strip at the bottom. For example, with a 40
		// px legend width and a 20 px legend height, bounds (0,0,500,300) become (40,0,460,280).
		if(this.config.legendVisible) {
			bounds.x += this.config.VERTICAL_LEGEND_WIDTH;
			bounds.width -= this.config.VERTICAL_LEGEND_WIDTH;
			
			bounds.height -= this.config.HORIZONTAL_LEGEND_HEIGHT;		
		}
		
		return bounds;
	}
	
	/**
	 * @return A modifiable Rectangle with width of VERTICAL_LEGEND_WIDTH.
	 * 
	 * @see #getDrawBounds()
	 * @see #getPathDrawBounds()
	 * @see #getHorizontalLegendDrawBounds()
	 */
	public Rectangle getVerticalLegendDrawBounds() {
		Rectangle bounds = getDrawBounds();
		// This is computed whether or not the legend is visible.
		bounds.width = this.config.VERTICAL_LEGEND_WIDTH;
		bounds.height -= this.config.HORIZONTAL_LEGEND_HEIGHT;
		return bounds;
	}
	
	/**
	 * @return A modifiable Rectangle with height of HORIZONTAL_LEGEND_HEIGHT.
	 * 
	 * @see #getDrawBounds()
	 * @see #getPathDrawBounds()
	 * @see #getVerticalLegendDrawBounds()
	 */
	public Rectangle getHorizontalLegendDrawBounds() {
		Rectangle bounds = getDrawBounds();
		bounds.x += this.config.VERTICAL_LEGEND_WIDTH;
		bounds.width -= this.config.VERTICAL_LEGEND_WIDTH;
		
		// Moves to the bottom strip. With y 0, height 300 and a 20 px legend height, the result is
		// y 280 and height 20.
		bounds.y += bounds.height - this.config.HORIZONTAL_LEGEND_HEIGHT;		
		bounds.height = this.config.HORIZONTAL_LEGEND_HEIGHT;
		return bounds;
	}
	
	/**
	 * @return the width of the value column in pixels.
	 * Depending on {@link PurePathViewConfiguration#pathStructureVisible}
	 * that value is {@link #getPathDrawBounds()}.width, optionally minus {@link #getPathWidth()}. 
	 */
	protected int getValueWidth() {
		Rectangle bounds = getPathDrawBounds();
		// With the path structure shown, the value column is the path width minus 24 px.
		return !this.config.pathStructureVisible ? bounds.width : bounds.width - getPathWidth();
	}
	
	/**
	 * @return the width of the path structure column in pixels.
	 */
	protected int getPathWidth() {
		// The 8 matches the bar width that renderPath fills.
		return 8 * 3;
	}
	
	/**
	 * Renders the diagram.
	 * 
	 * @param gc graphics context for drawing
	 */
	public void render(GC gc) {		
		gc.setTextAntialias(SWT.ON);
	
		Rectangle drawBounds = getDrawBounds();
				
		// A negative size means the bounds have not been set to a usable size yet.
		if(drawBounds.width < 0 || drawBounds.height < 0)
			return; //min size not reached
		
		if(this.nodeData.isEmpty())
			return; //nothing to draw
		
		Rectangle nodeClusterBounds;
		Rectangle bounds = getPathDrawBounds();
		// The value column is right-aligned, and any path column sits to its left. For example, x
		// 40 and width 460 give valueEnd 500 and valueBegin 64.
		int valueEnd = bounds.x + bounds.width;
		int valueBegin = valueEnd - getValueWidth();
		
		Font originalFont = gc.getFont();
		// The 7-point font is created once from the GC's current font and disposed in dispose.
		if(this.font == null) {
			FontData fd = originalFont.getFontData()[0];		
			fd.setHeight(7);
			this.font = new Font(gc.getDevice(), fd);
		}
		
		//not simple -> too small for drawing
		if(bounds.width < 20)
			return;
		
		gc.setFont(this.font);
	
		// Only y and height change per cluster. x is reused and later overwritten by the path
		// loop.
		nodeClusterBounds = new Rectangle(bounds.x, 0, bounds.width, 0);

		if(this.mapping instanceof CellMapping) {
			//faster drawing method for cell layout nodecluster positions
			CellMapping cm = (CellMapping)this.mapping;
			// Cell positions are pixel offsets. Using height - 1 leaves a 1 px gap between
			// neighboring cells.
			for(int i=0; i<cm.getCellCount(); i++) {
				Cell c = cm.getCell(i);
				
				nodeClusterBounds.y = bounds.y + c.position;
				nodeClusterBounds.height = c.height-1;
				
				renderNodeCluster(gc, nodeClusterBounds, valueBegin, valueEnd, c.elementStartID, c.elementEndID);
			}
		}
		else {
			for(int i=0; i<this.nodeData.size(); i++) {
				//snap to containing pixels
				nodeClusterBounds.y = bounds.y + (int)Math.floor(this.mapping.getElementPosition(i) * bounds.height);
				nodeClusterBounds.height = (int)Math.ceil(this.mapping.getElementHeight(i) * bounds.height);
				
				// Without cells, each cluster is a single node covering [i, i+1).
				renderNodeCluster(gc, nodeClusterBounds, valueBegin, valueEnd, i, i+1);
			}			
		}
		
		//iterate all paths
		if(this.config.isPathStructureVisible()) {
			// Each level shifts the bar by 9 px, an 8 px bar plus 1 px spacing. Level 2 starts 18
			// px right of bounds.x.
			for(int i=0; i< this.pathData.size(); i++) {
				PathStructureInfo path = this.pathData.get(i);
				
				//begin mapping x position according to level (path width plus spacing)
				nodeClusterBounds.x = bounds.x + 
					path.level * (8 + 1);
				
				nodeClusterBounds.y = bounds.y + (int)Math.floor(this.mapping.getPathPosition(i) * bounds.height); 
				nodeClusterBounds.height = (int)Math.ceil(this.mapping.getPathHeight(i) * bounds.height); 
				
				renderPath(gc, nodeClusterBounds, this.pathData.get(i));
			}
		}
		
		if(this.config.isLegendVisible()) {		
			//render legend has its own methods below
			bounds = getVerticalLegendDrawBounds();
			renderVerticalLegend(gc, bounds);
			
			bounds = getHorizontalLegendDrawBounds();
			renderHorizontalLegend(gc, bounds, valueBegin, valueEnd);			
		}
		
		if(this.config.isVerticalRulerVisible()) {
			bounds = getPathDrawBounds();
			renderVerticalRuler(gc, bounds);
		}
		
		gc.setFont(originalFont);
	}
	
	/**
	 * Renders a vertical ruler.
	 */
	private void renderVerticalRuler(GC gc, Rectangle bounds) {
		int pos = getVerticalRulerPosition();
		Rectangle viewBounds = getBounds();
		if(pos < viewBounds.x || pos > viewBounds.x + viewBounds.width)
			return; //no ruler to draw
		gc.drawLine(pos, bounds.y, pos, bounds.y + bounds.height);
	}


	/**
	 * Renders the vertical legend
	 * 
	 * @param gc to use
	 * @param bounds bounds to draw in
	 */
	protected void renderVerticalLegend(GC gc, Rectangle bounds) {
		// A fresh legend renderer is built and disposed on every paint.
		MappingLegendRenderer renderer = new ScaleMappingLegendRenderer(this.mapping);	
		
		renderer.initialize(this.nodeData, this.pathData);
		// The cell layout is passed only when a cell mapping is in use; the scale is sized always.
		List<Cell> cellLayout = null;
		if(this.mapping instanceof CellMapping)
			cellLayout = ((CellMapping)this.mapping).getCells();
		renderer.update(cellLayout, bounds.height);
		renderer.renderLegend(gc, bounds.x, bounds.y, bounds.width, bounds.height);
		renderer.dispose();
	}
	
	/**
	 * Renders the horizontal legend
	 * 
	 * @param gc to use
	 * @param bounds bounds to draw in
	 */
	protected void renderHorizontalLegend(GC gc, Rectangle bounds, int valueBeginHint, int valueEndHint) {
		int height = gc.getFontMetrics().getHeight();
		// The "Paths" label sits on the bottom line of the legend strip.
		int posY = bounds.y + bounds.height - height;
		
		if(this.config.pathStructureVisible)
			gc.drawText("Paths", bounds.x, posY, true);		
		
		// The legend is given the same horizontal range as the value column.
		this.valueRenderer.renderLegend(gc, valueBeginHint, bounds.y, valueEndHint - valueBeginHint, bounds.height);		
	}
	
	/**
	 * Renders a cluster of nodes on the canvas and highlights it if it
	 * contains the highlighted node.
	 * 
	 * @param gc to use
	 * @param bounds to draw in
	 * @param valueBeginHint x position where values should be printed
	 * @param valueEndHint x position where values may not be printed
	 * @param beginIdx index of the first node of the cluster (included)
	 * @param endIdx index of the last node of the cluster (excluded)
	 */
	protected void renderNodeCluster(
			GC gc, Rectangle bounds,
			int valueBeginHint, int valueEndHint, 
			int beginIdx, int endIdx) {		
		
		//draw value		
		this.valueRenderer.renderValue(beginIdx, endIdx, gc, 
			valueBeginHint, 
			bounds.y, 
			valueEndHint - valueBeginHint, 
			bounds.height);

		// The end index is exclusive. A cell is highlighted if any of its nodes is the highlighted
		// one.
		if(beginIdx <= this.highlighted && this.highlighted < endIdx) {
			Color bg = gc.getBackground();
			int alpha = gc.getAlpha();
			
			// Halving the alpha tints the cluster without hiding the value, and alpha and
			// background are restored afterwards.
			gc.setAlpha(alpha / 2);
			gc.setBackground(this.highlightColor);
			gc.fillRectangle(bounds);
			gc.setAlpha(alpha);
			gc.setBackground(bg);
		}
	}

	/**
	 * @return the node color for the given id.
	 */
	protected Color getPathColor(int pathID) {	
		// Colors are keyed by path index, so a path keeps its color across paints.
		return this.pathColors.getColor(pathID);
	}
				
	
	/**
	 * Draws a simple line indicating a path node.
	 * 
	 * @param gc to use
	 * @param bounds to draw in
	 * @param path info to draw in the given bounds
	 */
	protected void renderPath(GC gc, Rectangle bounds, PathStructureInfo path) {					
		gc.setBackground(getPathColor(path.idx));
		gc.fillRectangle(bounds.x, bounds.y, 8, bounds.height);
	}
	
	/**
	 * Returns a textual description for the given position. Must be already 
	 * in diagram coordinates. The textual description may return more information
	 * than the element at (x, y) but must contain those element information as well.
	 * 
	 * @param posX diagram relative x position in pixels
	 * @param posY diagram relative y position in pixels
	 * @return A textual description of the currently rendered value setting.
	 * The description starts at x=y=0 so translate x and y if neccessary by subtracting
	 * the view offsets.
	 */
	public String getDescription(int posX, int posY) {
		String valueDescription;
		
		Rectangle bounds = getPathDrawBounds();
		// y is converted to a fraction of the path area. With posY 150, bounds.y 0 and height 300,
		// the fraction is 0.5.
		int nodeID = this.mapping.getElementAt(((double)(posY - bounds.y)) / bounds.height);
		
		int valueEnd = bounds.x + bounds.width;
		int valueBegin = valueEnd - getValueWidth();
		int width = valueEnd - valueBegin;
		
		if(this.mapping instanceof CellMapping) {
			Cell c = ((CellMapping)this.mapping).getCellForElement(nodeID);
			// No cell contains this element, so there is nothing to describe.
			if(c == null)
				return null;
			
			int height = c.height-1; //draw always only interior of the cell
			
			valueDescription = this.valueRenderer.getDescription(
					posX, posY, 
					c.elementStartID, c.elementEndID, 
					valueBegin, bounds.y,
					width, height);			
		}
		else {	
			// Uses the same ceiling as render, so the described height matches the drawn one.
			int height = (int)Math.ceil(bounds.height * this.mapping.getElementHeight(nodeID));

			valueDescription = this.valueRenderer.getDescription(
					posX, posY, 
					nodeID, nodeID + 1, 
					valueBegin, bounds.y,
					width, height);
		}
		
		
		return valueDescription;
	}
	
	/**
	 * @return the currently highlighted node.
	 * Values between 0 (included) and {@link #nodeData}.length (excluded)
	 * mean a node is highlighted. All other values mean that no node is 
	 * currently highlighted (eg: -1 -&gt; mouse was clicked outside of diagram).
	 */
	public int getHighlighted() {
		return this.highlighted;
	}

	/**
	 * Sets the node that should be highlighted.
	 * 
	 * @param highlighted sets the highlighted index to the given value.
	 * Values between 0 (included) and {@link #nodeData}.length (excluded)
	 * mean a node is highlighted. All other values mean that no node is 
	 * currently highlighted (eg: -1 -&gt; mouse was clicked outside of diagram). 
	 */
	public void setHighlighted(int highlighted) {
		// No range check is made. Out-of-range values simply match no cluster in
		// renderNodeCluster.
		this.highlighted = highlighted;
	}
	
	/**
	 * Returns the x position of the vertical ruler line
	 * 
	 * @return the position of the ruler line in the diagrams
	 * coordinates (values between bounds.x and bounds.right())
	 */
	public int getVerticalRulerPosition() {
		return this.verticalRulerPosition;
	}
	
	/**
	 * Sets the x position of the vertical ruler line
	 * 
	 * @param position sets the vertical ruler line to the
	 * given position. (values between bounds.x and bounds.right()),
	 * another value will cause no line to be drawn.
	 */
	public void setVerticalRulerPosition(int position) {
		this.verticalRulerPosition = position;
	}
	
	/**
	 * Disposes all used systems resources. Invoking this method
	 * at least once is mandatory to prevent resource leaks.
	 */
	public void dispose() {
		// Deregister and clear config, so any later event is rejected by configurationChanged.
		if(this.config != null)
			this.config.removeChangeListener(this);		
		this.config = null;
		
		ColorManager.getInstance().releaseColor(this.highlightColor);
		ColorManager.getInstance().releaseColor(this.nodeValueColor);
		
		this.blockRenderer.dispose();
		
		// Every renderer of every set gets dispose, including instances shared between the two
		// sets.
		for(HashMap<DisplayValue, ValueRenderer> renderSet : this.valueRenderSets.values())
			for(ValueRenderer renderer : renderSet.values())
				renderer.dispose();
		
		for(ValueRenderer renderer : this.hierarchyRenderers.values())
			if(renderer != null)
				renderer.dispose();
		
		this.valueRenderer.dispose();
		
		if(this.font != null) {
			this.font.dispose();
			this.font = null;
		}
		
		this.pathColors.dispose();
				
		// API colors are released back to ColorManager. The map is cleared because API renderers
		// read this same map.
		for(Color c : this.apiColors.values())
			ColorManager.getInstance().releaseColor(c);
		
		this.apiColors.clear();
	}	
}
