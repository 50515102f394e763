/*
 * Holds the editable settings of one chart, such as titles, axis and legend visibility, chart
 * type, orientation, resolution, y-axis bounds and item limits, and persists them to and from a
 * memento. Nearly every setter captures the old value, assigns the new one and fires a property
 * change under an ATTRIBUTE_ key. saveState writes those same keys and restoreValidatedState reads
 * them back. Three sub-configurations (split settings, legend composition and the container of
 * chart source configurations) are created in the constructor, registered with addSubConfig, saved
 * as memento children and cloned along with the chart. Restoring also migrates layouts, legacy pie
 * value styles and parent links from older memento versions. Saving decides for each dynamic
 * source configuration whether it goes through addVolatileChild or addMementoChild.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSplittingUtils;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ChartConfiguration extends AbstractEditableConfig {

    /**
     * Static fields initialize in textual order, so this logger must stay above
     * DEFAULT_MAX_DISPLAY_ITEMS and DYNAMIC_CONFIG_LIMIT. readIntProperty uses it when a property
     * fails to parse, and it would still be null if declared below them.
     */
    private static final Logger logger = Logger.getLogger(ChartConfiguration.class.getName());
    /**
     * Mementos whose version is less than this get the split-layout migration in
     * restoreValidatedState, where the orientation of a split chart is moved into the split
     * config's layout.
     */
    private static final Version formatVersion = new Version(3, 1, 0, 1779);

    /**
     * Shared by all instances and passed to LogUtil.logThrottledErrorMessage, which throttles the
     * message logged when the lost-parent fixup is applied during restore.
     */
    private static AtomicLong logThrottleKey = new AtomicLong();

    /**
     * Returned by getMementoTypeId to identify mementos of this type.
     */
    public static final String MEMENTO_TYPE_ID = "chart";
    /**
     * Passed to setLegacyPieComponents when the memento has no valuestyle entry.
     */
    public static final int NO_VALUE_STYLE_AVAILABLE = -1;
    /**
     * Bit flags combined with bitwise or: 1 selects percentages, 2 selects absolute values, 3
     * selects both; see setValueStyle and getValueStyle.
     */
    public static final int VALUE_STYLE_RELATIVE = 1;
    public static final int VALUE_STYLE_ABSOLUTE = 2;
    /**
     * Read once at class load from a system property; a missing or unparsable value leaves 10. It
     * is the initial maxDisplayItems of every new configuration, and through that field also the
     * restore default.
     */
    private static final int DEFAULT_MAX_DISPLAY_ITEMS = readIntProperty(10, "com.dynatrace.portlets.chart.maxdisplayitems");
    /**
     * Read once at class load, defaulting to 500. saveSourceChildren lets at most this many
     * unmatched dynamic source configurations go to addMementoChild and sends the others to
     * addVolatileChild.
     */
    private static final int DYNAMIC_CONFIG_LIMIT = readIntProperty(500, "com.dynatrace.portlets.chart.dynamicconfiglimit");
    
    /**
     * Key for both the change event and the memento entry; setMaxSplitCharts ignores values that
     * are not positive.
     */
    public static final String ATTRIBUTE_MAX_SPLIT_CHARTS = "maxSplitCharts";

    /**
     * Each ATTRIBUTE_ key serves both as the property name in change events and as the memento key
     * in saveState and restoreValidatedState, so changing a key's string makes existing mementos
     * lose that setting on restore.
     */
    public static final String ATTRIBUTE_BOUNDS_Y_UPPER = "bounds.y.upper";
    public static final String ATTRIBUTE_BOUNDS_Y_LOWER = "bounds.y.lower";
    public static final String ATTRIBUTE_BOUNDS_Y_ENABLED = "bounds.y.enabled";
    public static final String ATTRIBUTE_CHARTTYPE = "charttype";
    public static final String ATTRIBUTE_AXIS_Y_TITLE = "axis.y.title";
    public static final String ATTRIBUTE_AXIS_X_TITLE = "axis.x.title";
    public static final String ATTRIBUTE_TITLE = "title";
    public static final String ATTRIBUTE_ORIENTATION = "orientation";
    public static final String ATTRIBUTE_SHOW_LEGEND = "showlegend";
    public static final String ATTRIBUTE_SHOW_LABELS = "showlabels";
    public static final String ATTRIBUTE_SHOW_X_AXIS_TITLE = "axis.x.title.show";
    public static final String ATTRIBUTE_SHOW_X_AXIS = "axis.x.show";
    public static final String ATTRIBUTE_SHOW_Y_AXIS_TITLE = "axis.y.title.show";
    public static final String ATTRIBUTE_SHOW_Y_AXIS = "axis.y.show";
    public static final String ATTRIBUTE_SHOW_VALUES = "showvalues";
    public static final String ATTRIBUTE_VALUE_STYLE = "valuestyle";
    public static final String ATTRIBUTE_SHOW_NAME = "showname";
    public static final String ATTRIBUTE_ZOOMABLE = "zoomable";
    public static final String ATTRIBUTE_SHOW_TITLE = "showtitle";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_SHOW_TOOLTIPS = "showtooltips";
    public static final String ATTRIBUTE_LEGEND_POSITION = "legendposition";
    public static final String ATTRIBUTE_SPLIT_CHARTS = "splitcharts";
    public static final String ATTRIBUTE_CHART_RESOLUTION = "resolution";
    public static final String ATTRIBUTE_LOG_X_AXIS = "logxaxis";
    public static final String ATTRIBUTE_Y_AXIS_ALIGNMENT = "yaxisalignment";
    public static final String ATTRIBUTE_SHOW_HEAT_FIELD = "showheatfield";
    public static final String ATTRIBUTE_IS_ENTITY_MARKABLE = "isentitymarkable";
    public static final String ATTRIBUTE_MAX_DISPLAY_ITEMS = "maxdisplayitems";
    public static final String ATTRIBUTE_LIMIT_ITEMS = "limititems";
    public static final String ATTRIBUTE_LOCK_Y_AXIS = "lockyaxis";
    public static final String ATTRIBUTE_ABSOLUTE_AGGREGATION = "aggregation.absolute";
    
    public static final String SUBPROPERTY_VISIBLE = "Visible";
    public static final String SUBPROPERTY_COLOR = "Color";
    public static final String SUBPROPERTY_AGGREGATION = "Aggregation";
    public static final String SUBPROPERTY_SCALE = "Scale";
    public static final String SUBPROPERTY_UNIT = "Unit";

    /**
     * Y-axis bounds of the chart, where NaN means a bound is unset. As an inner, non-static class
     * its setters fire property changes on the enclosing ChartConfiguration; the unset methods
     * change the value without any event.
     */
    @SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    public class ChartBounds implements Cloneable {

        private static final long serialVersionUID = 1L;

        /**
         * NaN marks an unset bound; isLowerBoundSet and isUpperBoundSet test it with Double.isNaN
         * because NaN never compares equal with ==.
         */
        public static final double BOUND_UNSET = Double.NaN;
        private double lowerBound = BOUND_UNSET;
        private double upperBound = BOUND_UNSET;
        private boolean enabled;

        public ChartBounds(double lowerBound, double upperBound, boolean enabled) {
            super();
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.enabled = enabled;
        }

        public ChartBounds() {
            this(BOUND_UNSET, BOUND_UNSET, false);
        }

        /**
         * Combines enabled with the raw bit patterns of both bounds, the same inputs equals
         * compares, so two bounds with unset (NaN) values hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (enabled ? 1231 : 1237);
            long temp;
            temp = Double.doubleToLongBits(lowerBound);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(upperBound);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        /**
         * Compares bounds by doubleToLongBits instead of ==, so two unset NaN bounds count as
         * equal, while NaN == NaN would be false; 0.0 and -0.0 count as different.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof ChartBounds))
                return false;
            ChartBounds other = (ChartBounds)obj;
            if (enabled != other.enabled)
                return false;
            if (Double.doubleToLongBits(lowerBound) != Double.doubleToLongBits(other.lowerBound))
                return false;
            if (Double.doubleToLongBits(upperBound) != Double.doubleToLongBits(other.upperBound))
                return false;
            return true;
        }

        public boolean isLowerBoundSet() {
            return !Double.isNaN(this.lowerBound);
        }

        public boolean isUpperBoundSet() {
            return !Double.isNaN(this.upperBound);
        }

        public double getLowerBound() {
            return lowerBound;
        }

        /**
         * Resets the bound to NaN without firing a property change, unlike setLowerBound;
         * unsetUpperBound behaves the same way.
         */
        public void unsetLowerBound() {
            this.lowerBound = BOUND_UNSET;
        }

        public void unsetUpperBound() {
            this.upperBound = BOUND_UNSET;
        }

        /**
         * Fires ATTRIBUTE_BOUNDS_Y_LOWER on the enclosing configuration with boxed old and new
         * values; passing NaN also unsets the bound, but with an event.
         */
        public void setLowerBound(double bound) {
            double oldValue = lowerBound;
            this.lowerBound = bound;
            firePropertyChange(ATTRIBUTE_BOUNDS_Y_LOWER, Double.valueOf(oldValue), Double.valueOf(bound));
        }

        public double getUpperBound() {
            return upperBound;
        }

        public void setUpperBound(double upperBound) {
            double oldValue = this.upperBound;
            this.upperBound = upperBound;
            firePropertyChange(ATTRIBUTE_BOUNDS_Y_UPPER, Double.valueOf(oldValue), Double.valueOf(upperBound));
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            boolean oldEnabled = this.enabled;
            this.enabled = enabled;
            firePropertyChange(ATTRIBUTE_BOUNDS_Y_ENABLED, oldEnabled, enabled);
        }

        /**
         * Shallow copy: the clone keeps the same enclosing ChartConfiguration, so its setters
         * would fire on the original's listeners. ChartConfiguration.clone builds a new
         * ChartBounds with result.new instead, binding it to the copy.
         */
        @Override
        public ChartBounds clone() {
            try {
                return (ChartBounds)super.clone();
            } catch (CloneNotSupportedException ex) {
                // The class implements Cloneable, so super.clone does not throw here; the checked
                // exception is rethrown as an error only to satisfy the compiler.
                throw new InternalError(ex.getMessage());
            }
        }
    }

    // general config data

    private String title = "";
    private String xAxisTitle = "";
    private String yAxisTitle = "";

    private boolean showTitle = false;
    private boolean showValues = false;
    private boolean showYAxisTitle = false;
    private boolean showYAxis = true;
    private boolean showXAxisTitle = false;
    private boolean showXAxis = true;
    private boolean zoomable = true;
    private boolean showLegend = false;
    private boolean showLabels = true;
    private boolean showTooltips = true;
    private boolean splitCharts = false;
    private boolean logXAxis = false;
    private boolean showExtendedLegendInfo = true;
    private boolean showName = true;
    /**
     * Created in the constructor and registered as a sub-configuration; it also records which
     * components the pie shows, which setValueStyle and getValueStyle map to and from bit flags.
     */
    private LegendComposition legendComposition;
    private ChartOrientation orientation = ChartOrientation.Horizontal;
    private ChartType chartType = ChartTypes.LINE_CHART;
    private LegendPosition legendPosition = LegendPosition.Bottom;
    /**
     * Saved as its id; on restore an id that ChartResolutions does not resolve becomes
     * CHART_RESOLUTION_AUTO.
     */
    private ChartResolution resolution = ChartResolutions.CHART_RESOLUTION_AUTO;

    /**
     * Never null after construction; saveState and restoreValidatedState read and write its values
     * directly.
     */
    private ChartBounds yBounds;

    /**
     * Cleared and refilled from the chartsource children on restore.
     */
    private ChartSourceConfigurationContainer sourceConfigurations;
    private SplitConfig splitConfig;

    /**
     * Indicates the y axis alignment for the present chart.
     */
    private int yAxisAlignment;

    /**
     * Indicates whether the heat graph in the "artificial" legend composition
     * is rendered in pie diagrams (legend). Default is true.
     */
    private boolean showHeatField = true;

    /**
     * Also serves as the restore default, so a memento without a maxdisplayitems entry keeps the
     * current value.
     */
    private int maxDisplayItems = DEFAULT_MAX_DISPLAY_ITEMS;

    /**
     * Indicates whether entity marking is enabled for the entire chart.
     * Default is false.
     */
    private boolean entityMarkable = false;

    private boolean limitItems = false;

    private boolean lockSubChartYAxis = true;

    private boolean absoluteAggregation = false;
    
    /**
     * Kept positive by setMaxSplitCharts.
     */
    private int maxSplitCharts = 10;

    /** Weights of the sub charts of a split chart as their sash last had them; not saved. */
    private int[] subChartWeights;

    /**
     * Builds the three sub-configurations and sets the legend defaults: measure and splittings in
     * the legend, value and unit in the pie. setShowLegend(true) overrides the false field
     * initializer and already fires a property change during construction.
     */
    public ChartConfiguration() {
        super();
        yBounds = new ChartBounds();
        splitConfig = new SplitConfig();
        legendComposition = new LegendComposition();
        setShowLegend(true);
        legendComposition.setLegendComponent(LegendComposition.LegendLocation.Legend, LegendComposition.LegendComponent.MEASURE, true);
        legendComposition.setLegendComponent(LegendComposition.LegendLocation.Legend, LegendComposition.LegendComponent.SPLITTINGS, true);
        legendComposition.setLegendComponent(LegendComposition.LegendLocation.Pie, LegendComposition.LegendComponent.VALUE, true);
        legendComposition.setLegendComponent(LegendComposition.LegendLocation.Pie, LegendComposition.LegendComponent.UNIT, true);
        sourceConfigurations = new ChartSourceConfigurationContainer();
        addSubConfig(splitConfig);
        addSubConfig(legendComposition);
        addSubConfig(sourceConfigurations);
    }

    /** A configuration with the given title. */
    public ChartConfiguration(String title) {
        this();
        setTitle(title);
    }

    /**
     * Parses the named system property as an int and uses defaultValue when the property is
     * absent. Any failure, such as the value "abc", is logged as a warning and defaultValue is
     * returned, for example 10 for the max display items property.
     */
    private static int readIntProperty(int defaultValue, String name) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(System.getProperty(name, String.valueOf(defaultValue)));
        } catch (Exception ex) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "error reading '" + name + "' system property", ex);
            }
        }

        return value;
    }

    /**
     * Always returns ClientServerConstants.UNDEFINED_UUID, and setId ignores its argument, so this
     * configuration carries no id of its own.
     */
    public UUID getId() {
        return ClientServerConstants.UNDEFINED_UUID;
    }

    public void setId(UUID id) {
    }

    public LegendComposition getLegendComposition() {
        return legendComposition;
    }

    public ChartOrientation getOrientation() {
        return orientation;
    }

    public SplitConfig getSplitConfig() {
        return splitConfig;
    }

    public boolean isLockSubChartYAxis() {
        return lockSubChartYAxis;
    }

    /**
     * Like the other setters, it records the old value before assigning, so the fired event
     * carries both the old and the new value.
     */
    public void setLockSubChartYAxis(boolean lockSubChartYAxis) {
        boolean oldValue = this.lockSubChartYAxis;
        this.lockSubChartYAxis = lockSubChartYAxis;
        firePropertyChange(ATTRIBUTE_LOCK_Y_AXIS, oldValue, lockSubChartYAxis);
    }

    public void setOrientation(ChartOrientation orientation) {
        ChartOrientation oldOrientation = this.orientation;
        this.orientation = orientation;
        firePropertyChange(ATTRIBUTE_ORIENTATION, oldOrientation, this.orientation);
    }

    public void setShowTooltips(boolean showTooltips) {
        boolean oldValue = this.showTooltips;
        this.showTooltips = showTooltips;
        firePropertyChange(ATTRIBUTE_SHOW_TOOLTIPS, oldValue, showTooltips);
    }

    public boolean isShowTooltips() {
        return showTooltips;
    }

    public String getXAxisTitle() {
        return xAxisTitle;
    }

    public void setLimitItems(boolean limitItems) {
        boolean oldValue = this.limitItems;
        this.limitItems = limitItems;
        firePropertyChange(ATTRIBUTE_LIMIT_ITEMS, oldValue, limitItems);
    }

    public boolean isLimitItems() {
        return this.limitItems;
    }

    /**
     * Stores any int without a range check; the value is saved and restored unchanged.
     */
    public void setMaxDisplayItems(int max) {
        int oldVal = this.maxDisplayItems;
        this.maxDisplayItems = max;
        firePropertyChange(ATTRIBUTE_MAX_DISPLAY_ITEMS, oldVal, max);
    }

    public int getMaxDisplayItems() {
        return maxDisplayItems;
    }

    public void setXAxisTitle(String xAxisTitle) {
        String oldValue = this.xAxisTitle;
        this.xAxisTitle = xAxisTitle;
        firePropertyChange(ATTRIBUTE_AXIS_X_TITLE, oldValue, xAxisTitle);
    }

    public void setLogXAxis(boolean logXAxis) {
        boolean oldValue = this.logXAxis;
        this.logXAxis = logXAxis;
        firePropertyChange(ATTRIBUTE_LOG_X_AXIS, oldValue, logXAxis);
    }

    public boolean isLogXAxis() {
        return logXAxis;
    }

    public boolean isShowExtendedLegendInfo() {
        return showExtendedLegendInfo;
    }

    public boolean isSplitCharts() {
        return splitCharts;
    }

    public void setSplitCharts(boolean splitCharts) {
        boolean oldValue = this.splitCharts;
        this.splitCharts = splitCharts;
        firePropertyChange(ATTRIBUTE_SPLIT_CHARTS, oldValue, splitCharts);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        String oldTitle = this.title;
        this.title = title;
        firePropertyChange(ATTRIBUTE_TITLE, oldTitle, title);
    }

    public String getYAxisTitle() {
        return yAxisTitle;
    }

    public void setYAxisTitle(String yAxisTitle) {
        String oldTitle = this.yAxisTitle;
        this.yAxisTitle = yAxisTitle;
        firePropertyChange(ATTRIBUTE_AXIS_Y_TITLE, oldTitle, yAxisTitle);
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        boolean oldValue = this.showTitle;
        this.showTitle = showTitle;
        firePropertyChange(ATTRIBUTE_SHOW_TITLE, oldValue, showTitle);
    }

    public boolean isShowValues() {
        return showValues;
    }

    public void setShowValues(boolean showValues) {
        boolean oldValue = this.showValues;
        this.showValues = showValues;
        firePropertyChange(ATTRIBUTE_SHOW_VALUES, oldValue, showValues);
    }

    public void setLegendPosition(LegendPosition pos) {
        LegendPosition oldValue = this.legendPosition;
        this.legendPosition = pos;
        firePropertyChange(ATTRIBUTE_LEGEND_POSITION, oldValue, this.legendPosition);
    }

    public LegendPosition getLegendPosition() {
        return legendPosition;
    }

    /**
     * Unlike its neighbouring setters it fires no property change, and saveState and
     * restoreValidatedState neither write nor read this value.
     */
    public void setShowExtendedLegendInfo(boolean show) {
        this.showExtendedLegendInfo = show;
    }

    /**
     * Delegates the lookup by UUID to the source configuration container.
     */
    public ChartSourceConfiguration getById(UUID id) {
        return sourceConfigurations.getById(id);
    }

    public ChartSourceConfigurationContainer getChartSourceConfigurations() {
        return sourceConfigurations;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public void setZoomable(boolean zoomable) {
        boolean oldValue = this.zoomable;
        this.zoomable = zoomable;
        firePropertyChange(ATTRIBUTE_ZOOMABLE, oldValue, zoomable);
    }

    public ChartType getChartType() {
        return chartType;
    }

    public void setChartType(ChartType chartType) {
        ChartType oldChartType = this.chartType;
        this.chartType = chartType;
        firePropertyChange(ATTRIBUTE_CHARTTYPE, oldChartType, chartType);
    }

    /**
     * Shows in the pie the values ({@link #VALUE_STYLE_ABSOLUTE}), the percentages
     * ({@link #VALUE_STYLE_RELATIVE}) or both (the two or-ed).
     */
    public void setValueStyle(int valueStyle) {
        // Bitwise and tests each flag on its own: 3 turns on both VALUE and PERCENTAGE, 2 turns on
        // VALUE and turns off PERCENTAGE, and 0 turns both off.
        legendComposition.setLegendComponent(LegendComposition.LegendLocation.Pie, LegendComposition.LegendComponent.VALUE, (valueStyle & VALUE_STYLE_ABSOLUTE) != 0);
        legendComposition.setLegendComponent(LegendComposition.LegendLocation.Pie, LegendComposition.LegendComponent.PERCENTAGE, (valueStyle & VALUE_STYLE_RELATIVE) != 0);
    }

    /** What {@link #setValueStyle(int)} set: the value styles the pie shows, or-ed. */
    public int getValueStyle() {
        // Rebuilds the or-ed flags from the pie components: VALUE alone yields 2, PERCENTAGE alone
        // 1, both 3 and neither 0.
        return (legendComposition.isSetLegendComponent(LegendComposition.LegendLocation.Pie, LegendComposition.LegendComponent.VALUE) ? VALUE_STYLE_ABSOLUTE : 0)
                | (legendComposition.isSetLegendComponent(LegendComposition.LegendLocation.Pie, LegendComposition.LegendComponent.PERCENTAGE) ? VALUE_STYLE_RELATIVE : 0);
    }

    public int[] getSubChartWeights() {
        return subChartWeights;
    }

    /**
     * Fires under the literal name subchartweights, which has no ATTRIBUTE_ constant; the array is
     * stored by reference.
     */
    public void setSubChartWeights(int[] subChartWeights) {
        int[] oldValue = this.subChartWeights;
        this.subChartWeights = subChartWeights;
        firePropertyChange("subchartweights", oldValue, subChartWeights);
    }

    public void setShowLegend(boolean showLegend) {
        boolean oldLegend = this.showLegend;
        this.showLegend = showLegend;
        firePropertyChange(ATTRIBUTE_SHOW_LEGEND, oldLegend, this.showLegend);
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLabels(boolean showlabels) {
        boolean oldValue = this.showLabels;
        this.showLabels = showlabels;
        firePropertyChange(ATTRIBUTE_SHOW_LABELS, oldValue, this.showLabels);
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public ChartBounds getYBounds() {
        return yBounds;
    }

    public void setShowXAxisTitle(boolean enabled) {
        boolean oldValue = this.showXAxisTitle;
        this.showXAxisTitle = enabled;
        firePropertyChange(ATTRIBUTE_SHOW_X_AXIS_TITLE, oldValue, enabled);
    }

    public boolean isShowXAxisTitle() {
        return showXAxisTitle;
    }

    public void setShowYAxisTitle(boolean enabled) {
        boolean oldValue = this.showYAxisTitle;
        this.showYAxisTitle = enabled;
        firePropertyChange(ATTRIBUTE_SHOW_Y_AXIS_TITLE, oldValue, enabled);
    }

    public boolean isShowYAxisTitle() {
        return showYAxisTitle;
    }

    public boolean isShowXAxis() {
        return showXAxis;
    }

    public void setShowXAxis(boolean enabled) {
        boolean oldValue = this.showXAxis;
        this.showXAxis = enabled;
        firePropertyChange(ATTRIBUTE_SHOW_X_AXIS, oldValue, enabled);
    }

    public boolean isShowYAxis() {
        return showYAxis;
    }

    public void setShowYAxis(boolean enabled) {
        boolean oldValue = this.showYAxis;
        this.showYAxis = enabled;
        firePropertyChange(ATTRIBUTE_SHOW_Y_AXIS, oldValue, enabled);
    }

    /**
     * Always fires ATTRIBUTE_CHART_RESOLUTION; the two-argument form lets callers change the
     * resolution without an event.
     */
    public void setResolution(ChartResolution selectedResolution) {
        this.setResolution(selectedResolution, true);
    }

    public void setResolution(ChartResolution selectedResolution, boolean fireEvent) {
        ChartResolution oldValue = this.resolution;
        this.resolution = selectedResolution;
        if (fireEvent) {
            firePropertyChange(ATTRIBUTE_CHART_RESOLUTION, oldValue, selectedResolution);
        }
    }

    public ChartResolution getResolution() {
        return resolution;
    }

    @Override
    public String getMementoTypeId() {
        return MEMENTO_TYPE_ID;
    }

    /**
     * Restores each general setting through its setter, passing the current field value as the
     * default. Keys missing from the memento therefore keep their current values, and each setter
     * fires its change event. Exceptions are chartType and legendPosition, which default to the
     * line chart and Bottom, and the y bounds, which default to unset. Sub-configurations are
     * restored next, and version-based migrations run last so they act on the restored state.
     */
    protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface mementoCache) {
        final Version version = memento.getVersion();

        // first restore the general configuration
        setTitle(memento.getString(ChartConfiguration.ATTRIBUTE_TITLE, title));
        setXAxisTitle(memento.getString(ChartConfiguration.ATTRIBUTE_AXIS_X_TITLE, xAxisTitle));
        setYAxisTitle(memento.getString(ChartConfiguration.ATTRIBUTE_AXIS_Y_TITLE, yAxisTitle));
        // The memento stores the chart type id, which ChartTypes.getChartType maps back to a type;
        // the default passed is the line chart id, not the current type.
        setChartType(ChartTypes.getChartType(memento.getEnum(ChartConfiguration.ATTRIBUTE_CHARTTYPE, ChartTypes.LINE_CHART.getId())));
        setOrientation(memento.getEnum(ATTRIBUTE_ORIENTATION, orientation));
        setZoomable(memento.getBoolean(ATTRIBUTE_ZOOMABLE, zoomable));
        setShowTooltips(memento.getBoolean(ATTRIBUTE_SHOW_TOOLTIPS, showTooltips));
        setShowTitle(memento.getBoolean(ATTRIBUTE_SHOW_TITLE, showTitle));
        setShowLegend(memento.getBoolean(ATTRIBUTE_SHOW_LEGEND, showLegend));
        setShowLabels(memento.getBoolean(ATTRIBUTE_SHOW_LABELS, showLabels));
        setShowXAxisTitle(memento.getBoolean(ATTRIBUTE_SHOW_X_AXIS_TITLE, showXAxisTitle));
        setShowYAxisTitle(memento.getBoolean(ATTRIBUTE_SHOW_Y_AXIS_TITLE, showYAxisTitle));
        setShowXAxis(memento.getBoolean(ATTRIBUTE_SHOW_X_AXIS, showXAxis));
        setShowYAxis(memento.getBoolean(ATTRIBUTE_SHOW_Y_AXIS, showYAxis));
        setLogXAxis(memento.getBoolean(ATTRIBUTE_LOG_X_AXIS, logXAxis));
        setShowValues(memento.getBoolean(ATTRIBUTE_SHOW_VALUES, showValues));
        setShowName(memento.getBoolean(ATTRIBUTE_SHOW_NAME, showName));
        setSplitCharts(memento.getBoolean(ATTRIBUTE_SPLIT_CHARTS, splitCharts));
        setLegendPosition(memento.getEnum(ATTRIBUTE_LEGEND_POSITION, LegendPosition.Bottom));
        setYAxisAlignment(memento.getInteger(ATTRIBUTE_Y_AXIS_ALIGNMENT, yAxisAlignment));
        // Read here but applied only after the other settings. An id that
        // ChartResolutions.getResolutionById does not resolve falls back to CHART_RESOLUTION_AUTO.
        String resolution = memento.getString(ATTRIBUTE_CHART_RESOLUTION, "");
        setShowHeatField(memento.getBoolean(ATTRIBUTE_SHOW_HEAT_FIELD, showHeatField));
        setMaxDisplayItems(memento.getInteger(ATTRIBUTE_MAX_DISPLAY_ITEMS, maxDisplayItems));
        setEntityMarkable(memento.getBoolean(ATTRIBUTE_IS_ENTITY_MARKABLE, isEntityMarkable()));
        setLimitItems(memento.getBoolean(ATTRIBUTE_LIMIT_ITEMS, limitItems));
        setLockSubChartYAxis(memento.getBoolean(ATTRIBUTE_LOCK_Y_AXIS, lockSubChartYAxis));
        setAbsoluteAggregation(memento.getBoolean(ATTRIBUTE_ABSOLUTE_AGGREGATION, absoluteAggregation));
        setMaxSplitCharts(memento.getInteger(ATTRIBUTE_MAX_SPLIT_CHARTS, maxSplitCharts));

        if (resolution != null) {
            ChartResolution res = ChartResolutions.getResolutionById(resolution);
            if (res != null) {
                setResolution(res);
            } else {
                setResolution(ChartResolutions.CHART_RESOLUTION_AUTO);
            }
        }

        // now restore the yBounds
        yBounds.setEnabled(memento.getBoolean(ATTRIBUTE_BOUNDS_Y_ENABLED, getYBounds().enabled));
        // A missing lower or upper key restores NaN and so unsets the bound. This matches
        // saveState, which writes a bound only when it is set.
        yBounds.setLowerBound(memento.getDouble(ATTRIBUTE_BOUNDS_Y_LOWER, ChartBounds.BOUND_UNSET));
        yBounds.setUpperBound(memento.getDouble(ATTRIBUTE_BOUNDS_Y_UPPER, ChartBounds.BOUND_UNSET));

        // restore the legend configuration
        MementoInterface legendCompositionMemento = memento.getChild("legendcomposition");
        if (legendCompositionMemento != null) {
            legendComposition.restoreState(legendCompositionMemento, mementoCache);
        }
        // Receives the valuestyle entry, or NO_VALUE_STYLE_AVAILABLE (-1) when the entry is
        // absent, after the legend child has been restored.
        legendComposition.setLegacyPieComponents(memento.getInteger(ATTRIBUTE_VALUE_STYLE, NO_VALUE_STYLE_AVAILABLE));

        // add all chart source configurations from the memento
        sourceConfigurations.clear();
        // Sources are collected in a list before being added, so the lost-parent fixup can work on
        // them first. Any configuration that isOthersChartSourceConfiguration reports is dropped
        // and not restored.
        MementoInterface[] chartSources = memento.getChildren("chartsource");
        List<ChartSourceConfiguration> list = new ArrayList<ChartSourceConfiguration>(chartSources.length);
        for (MementoInterface chartSourceMemento : chartSources) {
            // build the chart source - restore its state
            ChartSourceConfiguration chartSourceConfiguration = new ChartSourceConfiguration();
            chartSourceConfiguration.restoreState(chartSourceMemento, mementoCache);
            // skip "others" chart source configurations
            if (!ChartSourceConfiguration.isOthersChartSourceConfiguration(chartSourceConfiguration)) {
                list.add(chartSourceConfiguration);
            }
        }

        // mementos written by 4.1 may contain dynamic series that lost their
        // parent link
        if (version.isVersionGreaterOrEqual(Version.version_4_1_0_release)
                && version.isVersionLess(Version.version_4_2_0_release)) {

            // Runs only for versions from the 4.1.0 release up to, but not including, the 4.2.0
            // release; the info message is throttled through logThrottleKey.
            if (ChartConfigurationFixup.fixupLostParents(list)) {
                LogUtil.logThrottledErrorMessage(logger, Level.INFO, logThrottleKey, "Applied fixup for only dynamic series.");
            }
        }

        sourceConfigurations.addAll(list);

        // restore the split configuration
        MementoInterface splitConfigMemento = memento.getChild("splitconfig");
        if (splitConfigMemento != null) {
            getSplitConfig().restoreState(splitConfigMemento, mementoCache);
        }

        // For split charts in mementos older than formatVersion, a vertical orientation becomes a
        // vertical split layout and the orientation is reset to horizontal; otherwise the layout
        // becomes horizontal. Because it runs after the split config is restored, it overrides the
        // stored layout.
        if (version.isVersionLess(formatVersion)) {
            if (isSplitCharts()) {
                ChartOrientation orientation = getOrientation();
                SplitConfig.SplitLayout layout = SplitConfig.SplitLayout.Horizontal; // was implicitly
                // horizontal
                if (ChartOrientation.Vertical == orientation) {
                    layout = SplitConfig.SplitLayout.Vertical; // was implicitly vertical
                    setOrientation(ChartOrientation.Horizontal);
                }
                getSplitConfig().setLayout(layout);
            }
        }

        // mementos older than 4.0 get the grouping applied for the split mode
        // if split charts are enabled

        if (version.isVersionLess(Version.version_4_0_0_release)) {

            // Runs last, so the grouping sees the restored sources and the split mode of the
            // restored split config.
            if (isSplitCharts()) {
                ChartSplittingUtils.applyGroupingForSplitMode(this, this.getSplitConfig().getMode());
            }
        }
    }

    /**
     * Non-positive values are ignored without an event, so setMaxSplitCharts(0) keeps the current
     * value, such as the default 10.
     */
    public void setMaxSplitCharts(int maxSplitCharts) {
    	if (maxSplitCharts > 0) {
    		int oldValue = this.maxSplitCharts;
    		this.maxSplitCharts = maxSplitCharts;
    		firePropertyChange(ATTRIBUTE_MAX_SPLIT_CHARTS, oldValue, this.maxSplitCharts);
    	}
    }
    
    public int getMaxSplitCharts() {
    	return maxSplitCharts;
    }
    
    /**
     * Writes every key restoreValidatedState reads except valuestyle; getValueStyle takes the pie
     * value style from the legend composition, which is saved as a child.
     */
    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
        // save all state parameters
        memento.putString(ATTRIBUTE_TITLE, title);
        memento.putString(ATTRIBUTE_AXIS_X_TITLE, xAxisTitle);
        memento.putString(ATTRIBUTE_AXIS_Y_TITLE, yAxisTitle);
        memento.putBoolean(ATTRIBUTE_SHOW_LEGEND, showLegend);
        memento.putBoolean(ATTRIBUTE_SHOW_LABELS, showLabels);
        memento.putBoolean(ATTRIBUTE_SHOW_TITLE, showTitle);
        memento.putBoolean(ATTRIBUTE_ZOOMABLE, zoomable);
        memento.putBoolean(ATTRIBUTE_SHOW_TOOLTIPS, showTooltips);
        memento.putBoolean(ATTRIBUTE_SHOW_VALUES, showValues);
        memento.putBoolean(ATTRIBUTE_SHOW_NAME, showName);
        memento.putBoolean(ATTRIBUTE_SHOW_X_AXIS, showXAxis);
        memento.putBoolean(ATTRIBUTE_SHOW_Y_AXIS, showYAxis);
        memento.putBoolean(ATTRIBUTE_SHOW_X_AXIS_TITLE, showXAxisTitle);
        memento.putBoolean(ATTRIBUTE_SHOW_Y_AXIS_TITLE, showYAxisTitle);
        memento.putBoolean(ATTRIBUTE_SPLIT_CHARTS, splitCharts);
        memento.putEnum(ATTRIBUTE_LEGEND_POSITION, legendPosition);
        memento.putEnum(ATTRIBUTE_CHARTTYPE, chartType.getId());
        memento.putEnum(ATTRIBUTE_ORIENTATION, orientation);
        memento.putBoolean(ATTRIBUTE_LOG_X_AXIS, logXAxis);
        memento.putString(ATTRIBUTE_CHART_RESOLUTION, resolution.getId());
        memento.putBoolean(ATTRIBUTE_BOUNDS_Y_ENABLED, getYBounds().isEnabled());
        memento.putInteger(ATTRIBUTE_Y_AXIS_ALIGNMENT, yAxisAlignment);
        memento.putBoolean(ATTRIBUTE_SHOW_HEAT_FIELD, showHeatField);
        memento.putInteger(ATTRIBUTE_MAX_DISPLAY_ITEMS, maxDisplayItems);
        memento.putBoolean(ATTRIBUTE_LIMIT_ITEMS, limitItems);
        memento.putBoolean(ATTRIBUTE_IS_ENTITY_MARKABLE, isEntityMarkable());
        memento.putBoolean(ATTRIBUTE_LOCK_Y_AXIS, lockSubChartYAxis);
        memento.putBoolean(ATTRIBUTE_ABSOLUTE_AGGREGATION, absoluteAggregation);
        memento.putInteger(ATTRIBUTE_MAX_SPLIT_CHARTS, maxSplitCharts);

        // Unset (NaN) bounds are left out; restore turns a missing key back into NaN, so an unset
        // bound survives a save and restore.
        if (!Double.isNaN(getYBounds().getLowerBound())) {
            memento.putDouble(ATTRIBUTE_BOUNDS_Y_LOWER, getYBounds().getLowerBound());
        }

        if (!Double.isNaN(getYBounds().getUpperBound())) {
            memento.putDouble(ATTRIBUTE_BOUNDS_Y_UPPER, getYBounds().getUpperBound());
        }

        mementoCache.addMementoChild(memento, legendComposition);

        // Source configurations are written between the legend and split children through
        // saveSourceChildren, which picks addMementoChild or addVolatileChild for each source.
        saveSourceChildren(memento, mementoCache, sourceConfigurations);
        mementoCache.addMementoChild(memento, getSplitConfig());
    }

    /**
     * Counts dynamic and other sources and marks each dynamic source that matches its parent. If
     * more than DYNAMIC_CONFIG_LIMIT dynamic sources remain unmatched, it marks more until only
     * that many are left. Marked sources go to addVolatileChild and the rest to addMementoChild,
     * in UUID order.
     */
    private void saveSourceChildren(MementoInterface memento, MementoCacheInterface mementoCache, ChartSourceConfigurationContainer chartSourceConfigurations) {

        int numDynamic = 0;
        int numOther = 0;

        // With exactly one non-dynamic source this holds that source; with several it holds the
        // last one seen and is not consulted.
        ChartSourceConfiguration lonelyOne = null;

        for (ChartSourceConfiguration csc : chartSourceConfigurations) {
            if (csc.isDynamic()) {
                numDynamic++;
            } else {
                numOther++;
                lonelyOne = csc;
            }
        }

        // Only dynamic sources can enter this set, since isSameAsParent returns false for any
        // other, so numDynamic minus its size counts the unmatched dynamic sources.
        Set<UUID> cscsThatFitMap = New.HashSet(numDynamic);

        for (ChartSourceConfiguration csc : chartSourceConfigurations) {

            // With a single non-dynamic source, each dynamic source is compared with that one
            // rather than with the parent found by id, though it still needs a non-null parent id.
            if (numOther == 1) {

                if (isSameAsParent(csc, lonelyOne)) {
                    cscsThatFitMap.add(csc.getUuid());
                }

            } else {

                if (hasMatchingParent(csc)) {
                    cscsThatFitMap.add(csc.getUuid());
                }
            }
        }

        // Example with a limit of 500: 700 dynamic sources, 100 of them matching, leave 600
        // unmatched. countToRemove starts at 600, and the loop marks 100 more in container order
        // until it reaches 500, so at most 500 unmatched dynamic sources reach addMementoChild.
        if (numDynamic - cscsThatFitMap.size() > DYNAMIC_CONFIG_LIMIT) {
            int countToRemove = numDynamic - cscsThatFitMap.size();

            for (ChartSourceConfiguration csc : chartSourceConfigurations) {

                if (countToRemove <= DYNAMIC_CONFIG_LIMIT) {
                    break; // we now reached a good number of removed
                }

                if (csc.isDynamic() && !cscsThatFitMap.contains(csc.getUuid())) {
                    --countToRemove;
                    cscsThatFitMap.add(csc.getUuid());
                }
            }
        }

        // Sorting a copy by UUID makes the order of the children independent of the container's
        // order and leaves the container itself unchanged.
        List<ChartSourceConfiguration> sortedConfigs = new ArrayList<ChartSourceConfiguration>(chartSourceConfigurations.getReadonlyList());

        Collections.sort(sortedConfigs, new Comparator<ChartSourceConfiguration>() {

            @Override
            public int compare(ChartSourceConfiguration o1, ChartSourceConfiguration o2) {
                return o1.getUuid().compareTo(o2.getUuid());
            }
        });

        for (ChartSourceConfiguration csc : sortedConfigs) {

            if (cscsThatFitMap.contains(csc.getUuid())) {
                mementoCache.addVolatileChild(memento, csc);
            } else {
                mementoCache.addMementoChild(memento, csc);
            }
        }
    }

    /**
     * Looks up the parent by id among this configuration's sources; a non-dynamic source, or a
     * dynamic one without a parent id, never matches.
     */
    private boolean hasMatchingParent(ChartSourceConfiguration csc) {

        if (csc.isDynamic() && csc.getParentID() != null) {
            return isSameAsParent(csc, sourceConfigurations.getById(csc.getParentID()));
        }

        return false;
    }

    /**
     * A dynamic child with a parent id matches when the parent exists, unit and scale are equal,
     * the child is visible, and it does not override a source while both sides have one. Example:
     * a visible child with the parent's unit and scale still fails if isOverrideSource is true and
     * both chart sources are set.
     */
    private boolean isSameAsParent(ChartSourceConfiguration csc, ChartSourceConfiguration parent) {

        if (csc.isDynamic() && csc.getParentID() != null) {

            if (parent == null) {
                return false;
            }

            if (!csc.getConfiguredUnit().equals(parent.getConfiguredUnit())) {
                return false;
            }

            if (!csc.getScale().equals(parent.getScale())) {
                return false;
            }

            if (!csc.isVisible()) {
                return false;
            }

            // The override check applies only when both chart sources are non-null; an overriding
            // child whose own or parent's source is null can still match.
            UmiChartSource childChartSource = (UmiChartSource)csc.getChartSource();
            UmiChartSource parentChartSource = (UmiChartSource)parent.getChartSource();

            if (childChartSource != null && parentChartSource != null && csc.isOverrideSource()) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Supplies a new default instance when the base class needs one to copy into.
     */
    @Override
    protected AbstractStatefulObject createInstanceForCopy() {
        return new ChartConfiguration();
    }

    /**
     * super.clone copies fields shallowly, so the mutable parts are replaced. yBounds is rebuilt
     * with result.new so its events fire on the copy, and the three sub-configurations are cloned
     * so the copy does not share those objects with the original.
     */
    @Override
    public ChartConfiguration clone() {
        ChartConfiguration result = (ChartConfiguration)super.clone();

        if (yBounds != null) {
            result.yBounds = result.new ChartBounds(yBounds.getLowerBound(), yBounds.getUpperBound(), yBounds.isEnabled());
        }

        if (splitConfig != null) {
            result.splitConfig = splitConfig.clone();
        }

        if (legendComposition != null) {
            result.legendComposition = legendComposition.clone();
        }

        if (sourceConfigurations != null) {
            result.sourceConfigurations = sourceConfigurations.clone();
        }

        return result;
    };

    /**
     * Replaces the reference only and fires no property change.
     */
    public void setLegendComposition(LegendComposition legendComp) {
        this.legendComposition = legendComp;
    }

    public void setYAxisAlignment(int alignment) {
        int oldValue = this.yAxisAlignment;
        this.yAxisAlignment = alignment;
        firePropertyChange(ATTRIBUTE_Y_AXIS_ALIGNMENT, oldValue, alignment);
    }

    public int getYAxisAlignment() {
        return yAxisAlignment;
    }

    public void setShowHeatField(boolean show) {
        boolean oldValue = this.showHeatField;
        this.showHeatField = show;
        firePropertyChange(ATTRIBUTE_SHOW_HEAT_FIELD, oldValue, show);
    }

    public boolean isShowHeatField() {
        return showHeatField;
    }

    public void setShowName(boolean showName) {
        boolean oldShowName = this.showName;
        this.showName = showName;
        firePropertyChange(ATTRIBUTE_SHOW_NAME, oldShowName, showName);
    }

    public boolean isShowName() {
        return showName;
    }

    public boolean isEntityMarkable() {
        return entityMarkable;
    }

    /**
     * Reads the old and new values through isEntityMarkable, so the event reflects the stored
     * field.
     */
    public void setEntityMarkable(boolean isEntityMarkable) {
        boolean oldIsEntityMarkable = isEntityMarkable();
        entityMarkable = isEntityMarkable;
        firePropertyChange(ATTRIBUTE_IS_ENTITY_MARKABLE, oldIsEntityMarkable, isEntityMarkable());

    }

    public boolean isAbsoluteAggregation() {
        return absoluteAggregation;
    }

    public void setAbsoluteAggregation(boolean absoluteAggregation) {
        boolean oldValue = isAbsoluteAggregation();
        this.absoluteAggregation = absoluteAggregation;
        firePropertyChange(ATTRIBUTE_ABSOLUTE_AGGREGATION, oldValue, absoluteAggregation);
    }

    /**
     * Fires a generic PropertyChangeEvent instead of a named attribute: source and property name
     * are empty strings, the old value is null and the new value is an empty string.
     */
    public void fireSubPropertyChange() {
        this.firePropertyChange(new PropertyChangeEvent("", "", null, ""));
    }

    /**
     * Forwards an event built from the caller's arguments to this configuration's listeners.
     */
    public void fireSubPropertyChange(Object source, String propertyName, Object obj1, Object obj2) {
        this.firePropertyChange(new PropertyChangeEvent(source, propertyName, obj1, obj2));
    }
}
