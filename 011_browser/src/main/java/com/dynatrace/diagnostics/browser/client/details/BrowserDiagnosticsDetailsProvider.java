/*
 * Builds the SWT detail panels for browser diagnostics: grid tables of labelled rows, and charts
 * for pages, network requests, script executions and aggregated activity statistics. Tables are
 * filled by appending cells in sequence, so each createRow variant must emit exactly as many cells
 * as the column count given to createTable; otherwise later rows shift. Charts are built in two
 * steps. Data is first turned into a list of GenericSeries, either one single-record series per
 * pie slice or one percentile curve per distribution. That list is then wrapped with a
 * ChartConfiguration in a GenericChartDataset and attached to a one-column table via
 * TooltipPartFactory.
 */
package com.dynatrace.diagnostics.browser.client.details;

import com.dynatrace.diagnostics.browser.client.ColorConstants;
import com.dynatrace.diagnostics.browser.client.ColorManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.events.HtmlEventObject;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.ScriptExecution;
import com.dynatrace.diagnostics.browser.server.statistics.ActivitiesStatistics;
import com.dynatrace.diagnostics.browser.server.statistics.NetworkStatistics;
import com.dynatrace.diagnostics.browser.server.statistics.PageStatistics;
import com.dynatrace.diagnostics.browser.server.statistics.StatisticalData;
import com.dynatrace.diagnostics.browser.server.statistics.StatisticalDistribution;
import com.dynatrace.diagnostics.browser.server.statistics.Statistics;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.Pair;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.TooltipPartFactory;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;

public class BrowserDiagnosticsDetailsProvider<T> extends SummaryDetailsProvider<T>
{
    /**
     * Holds seven headers, and appendStatistics writes exactly seven cells per row in the same
     * order (name, count, sum, avg, min, median, max). Any change here must be mirrored there.
     */
    protected static final String[] AGGR_COLUMN_HEADERS = {MessageConstants.DETAILS_COLUMN_HEADER_DURATION,
        MessageConstants.DETAILS_COLUMN_HEADER_COUNT, MessageConstants.DETAILS_COLUMN_HEADER_SUM,
        MessageConstants.DETAILS_COLUMN_HEADER_AVG, MessageConstants.DETAILS_COLUMN_HEADER_MIN, MessageConstants.DETAILS_COLUMN_HEADER_MED,
        MessageConstants.DETAILS_COLUMN_HEADER_MAX};

    /**
     * Foreground and background colours handed to every chart created through
     * TooltipPartFactory.addChart.
     */
    private final static Color chartForegroundColor = Color.BLACK;
    private final static Color chartBackgroundColor = new Color(242, 247, 251);
    
    /**
     * Adds DOM event details only when the node holds exactly one activity, its prototype is a
     * ScriptExecution and that execution has an event. In every other case nothing is added, not
     * even the spacer.
     */
    protected void createScriptExecutionDetails(Composite parent, ActivityNode node, boolean spacer)
    {
        if(node.getActivities().size() == 1)
        {
            Activity prototype = node.getPrototype();
            if(prototype instanceof ScriptExecution)
            {
                ScriptExecution script = (ScriptExecution)prototype;
                HtmlEventObject event = script.getEvent();
                if(event == null)
                    return;
                
                // The spacer is placed after the null-event check, so no dangling spacer appears
                // when there is nothing to show.
                if(spacer)
                    createHorizontalSpacer(parent);
                
                // Default two-column table, so each createRow below fills one header cell and one
                // value cell.
                Composite table = createTable(parent, MessageConstants.DETAILS_HEADER_DOM);
                
                // Null or empty fields are skipped, so the table may end up with only its
                // headline.
                if(event.eventType!=null && !event.eventType.isEmpty())
                    createRow(table, MessageConstants.DETAILS_DOM_ROW_TYPE, event.eventType, ColumnAlign.Left);
                
                if(event.elementTagName!=null && !event.elementTagName.isEmpty())
                    createRow(table, MessageConstants.DETAILS_DOM_ROW_TAG, event.elementTagName, ColumnAlign.Left);
                
                if(event.elementInnerText!=null && !event.elementInnerText.isEmpty())
                    createRow(table, MessageConstants.DETAILS_DOM_ROW_INNERTEXT, event.elementInnerText, ColumnAlign.Left);
                
                // One row per attribute pair: the label is the row-label constant followed by the
                // attribute name, and the value is the pair's second element.
                for(Pair<String, String> attribute : event.attributes)
                {
                    createRow(table, MessageConstants.DETAILS_DOM_ROW_SRC+attribute.first, attribute.second, ColumnAlign.Left);
                }
            }
        }
    }
    
    /**
     * Writes a total row and an exec row from the two distributions and returns that table, never
     * the chart.
     */
    protected Composite createAggregatedDetails(Composite parent, ActivitiesStatistics statistics, String title, boolean createCharts)
    {
        Composite table = createTable(parent, title, AGGR_COLUMN_HEADERS);
        
        appendStatistics(table, statistics.duration, MessageConstants.DETAILS_AGGR_TOTAL);
        appendStatistics(table, statistics.internalDuration, MessageConstants.DETAILS_AGGR_EXEC);
        
        // The chart needs more than one sample and a positive average. A single duration (cnt 1)
        // or all-zero durations (avg 0) give no meaningful distribution, so only the table is
        // shown.
        if(createCharts && statistics.duration.cnt > 1 && statistics.duration.avg > 0)
        {
            createHorizontalSpacer(parent, 2);
            
            // Series title order must match the distribution order, because getPrecentileSeries
            // pairs them by index.
            createChart(parent, MessageConstants.DETAILS_CHART_EXECUTION_TIME_DISTRIBUTION_HEADER, new String[]{MessageConstants.DETAILS_CHART_SERIES_TOTAL, MessageConstants.DETAILS_CHART_SERIES_EXEC}, new StatisticalDistribution[]{statistics.duration, statistics.internalDuration});
        }
        return table;
    }
    
    protected void createNetworkRequestDetails(Composite parent, NetworkActivity activity)
    {
        NetworkRequest request = activity.getRequest();
        NetworkStatistics statistics = Statistics.calculateNetworkStatistics(activity.getRequest());
        
        // Three columns. Plain rows span their value over 2 columns, and timing rows use value
        // plus colour swatch, so every row fills exactly 3 cells.
        Composite table = createTable(parent, MessageConstants.DETAILS_NETWORK_REQUEST_HEADER, 3);
        
        createRow(table, MessageConstants.DETAILS_NETWORK_REQUEST_ROW_URL, request.url, 2, ColumnAlign.Left);
        createRow(table, MessageConstants.DETAILS_NETWORK_REQUEST_ROW_CACHED, request.isFromCache()?MessageConstants.COMMON_YES:MessageConstants.COMMON_NO, 2, ColumnAlign.Left);
        createRow(table, MessageConstants.DETAILS_NETWORK_REQUEST_ROW_RESPONSE_SIZE, Integer.toString(request.getContentLength()) + MessageConstants.COMMON_BYTES, 2, ColumnAlign.Left);
        
        // Each swatch colour comes from NETWORK_TIME_DISTRIBUTION_COLORS under the same key used
        // for the pie chart below, so a row's swatch matches its slice.
        createRow(table, MessageConstants.DETAILS_NETWORK_REQUEST_ROW_WAIT, Formatter.getDurationInMillisecondsAndMicrosWithUnit(request.getWaitDuration()), ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(MessageConstants.STATISTICS_NETWORK_WAIT).toHexString(), ColumnAlign.Left);
        createRow(table, MessageConstants.DETAILS_NETWORK_REQUEST_ROW_DNS, Formatter.getDurationInMillisecondsAndMicrosWithUnit(request.getDnsDuration()), ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(MessageConstants.STATISTICS_NETWORK_DNS).toHexString(), ColumnAlign.Left);
        createRow(table, MessageConstants.DETAILS_NETWORK_REQUEST_ROW_CONNECT, Formatter.getDurationInMillisecondsAndMicrosWithUnit(request.getConnectDuration()), ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(MessageConstants.STATISTICS_NETWORK_CONNECT).toHexString(), ColumnAlign.Left);
        createRow(table, MessageConstants.DETAILS_NETWORK_REQUEST_ROW_RESPONSE, Formatter.getDurationInMillisecondsAndMicrosWithUnit(request.getResponseDuration()), ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(MessageConstants.STATISTICS_NETWORK_SERVER).toHexString(), ColumnAlign.Left);
        createRow(table, MessageConstants.DETAILS_NETWORK_REQUEST_ROW_TRANSFER, Formatter.getDurationInMillisecondsAndMicrosWithUnit(request.getTransferDuration()), ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(MessageConstants.STATISTICS_NETWORK_TRANSFER).toHexString(), ColumnAlign.Left);
        
        // The totals carry no colour, so the value spans two columns to keep the three-cell row
        // width.
        createRow(table, "Total (excl. Wait)", Formatter.getDurationInMillisecondsAndMicrosWithUnit(request.getActiveDuration()), 2, ColumnAlign.Left);
        createRow(table, "Total (incl. Wait)", Formatter.getDurationInMillisecondsAndMicrosWithUnit(request.getDuration()), 2, ColumnAlign.Left);
        
        createHorizontalSpacer(parent);
        
        //network time table colors for time distribution
        createChart(parent, MessageConstants.DETAILS_CHART_TIME_DISTRIBUTION_HEADER, statistics.timeDistribution, ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS, DisplayableUnits.DISPLAYABLE_UNIT_MS);
        
        // Each header section is optional: a null map skips it, while a present map adds a spacer
        // plus a two-column table via appendHeaders.
        Map<String, String> requestHeaders = request.getRequestHeaders(false);
        if(requestHeaders != null)
            appendHeaders(parent, MessageConstants.DETAILS_HEADER_REQUEST, requestHeaders);
        
        Map<String, String> responseHeaders = request.getResponseHeaders(false);
        if(responseHeaders != null)
            table = appendHeaders(parent, MessageConstants.DETAILS_HEADER_RESPONSE, responseHeaders);
                
        Map<String, String> cachedResponseHeaders = request.getCachedResponseHeaders(false);
        if(cachedResponseHeaders != null)
            table = appendHeaders(parent, "Cached Response", cachedResponseHeaders);
    }
    
    /**
     * Returns a two-element array with the content type at index 0 and the body at index 1.
     */
    protected String[] getNetworkRequestContent(NetworkActivity activity)
    {
        NetworkRequest request = activity.getRequest();
        return new String[] {request.getContentType(), request.getContent()};
    }
    
    protected void createTopContributorDetails(Composite parent, ActivityNode node)
    {
        // Nothing is drawn when no top contributors are returned.
        StatisticalData topContributors = Statistics.getTopContributors(node);
        if(topContributors != null)
        {
            createHorizontalSpacer(parent);
            //create pie chart with top contributors...
            createChart(parent, MessageConstants.DETAILS_CONTRIBUTORS_HEADER, topContributors, null, DisplayableUnits.DISPLAYABLE_UNIT_MS);
        }
    }
    
    /**
     * Two columns suit createRow with a single-span value: header cell plus value cell.
     */
    protected Composite createTable(Composite parent, String headline) //only with a single "row header" table column
    {
        return createTable(parent, headline, 2);
    }
    
    /**
     * A null headline omits the headline row. Otherwise the headline spans all columns.
     */
    protected Composite createTable(Composite parent, String headline, int columns) //only with a single "row header" table column
    {
        Composite table = createTable(parent, columns);
        if(headline != null) {
            createHeadline(table, headline, columns);
        }
        return table;
    }
    
    /**
     * Column count equals the number of headers. The headline comes first, then one single-span
     * header cell per column, so data rows must then supply that many cells.
     */
    protected Composite createTable(Composite parent, String headline, String[] columnHeaders)
    {
        final int columnCount = columnHeaders.length;
        Composite table = createTable(parent, columnCount);
        createHeadline(table, headline, columnCount);
        for(String header : columnHeaders)
            createTableRowHeaderCell(table, header, 1);
        return table;
    }
    
    /**
     * Single-span value, meant for two-column tables.
     */
    protected void createRow(Composite table, String header, String value, ColumnAlign align)
    {   
        createRow(table, header, value, 1, align);
    }
    
    /**
     * Consumes 1 + valueColspan cells; for example, a colspan of 2 fills a three-column table.
     */
    protected void createRow(Composite table, String header, String value, int valueColspan, ColumnAlign align)
    {
        createTableRowHeaderCell(table, header);
        createTableDataCellWithAlign(table, value, valueColspan, align);
    }
        
    /**
     * Header, value and colour swatch take three cells, matching the three-column network and page
     * tables.
     */
    protected void createRow(Composite table, String header, String value, String color, ColumnAlign align)
    {
        createTableRowHeaderCell(table, header);
        createTableDataCellWithAlign(table, value, 1, align);
        createTableColorCell(table, color);
    }
    
    /**
     * Writes exactly seven left-aligned cells, one per AGGR_COLUMN_HEADERS entry. It adds no
     * header cell, so the name occupies the first column.
     */
    protected void appendStatistics(Composite table, StatisticalDistribution statistics, String name)
    {
        createTableDataCellWithAlign(table, name, 1, ColumnAlign.Left);
        createTableDataCellWithAlign(table, Integer.toString(statistics.cnt), 1, ColumnAlign.Left);                
        createTableDataCellWithAlign(table, formatTime(statistics.sum), 1, ColumnAlign.Left);
        createTableDataCellWithAlign(table, formatTime(statistics.avg), 1, ColumnAlign.Left);
        createTableDataCellWithAlign(table, formatTime(statistics.min), 1, ColumnAlign.Left);
        createTableDataCellWithAlign(table, formatTime(statistics.median), 1, ColumnAlign.Left);
        createTableDataCellWithAlign(table, formatTime(statistics.max), 1, ColumnAlign.Left);
    }
    
    /**
     * The cast to long truncates the fraction before formatting; for example, 1234.9 becomes 1234.
     */
    private String formatTime(double time)
    {
        return Formatter.getDurationInMillisecondsAndMicros((long)time);
    }
    
    /**
     * Adds a spacer before the section, then one row per entry in the map's iteration order.
     */
    private Composite appendHeaders(Composite parent, String headline, Map<String, String> headers)
    {
        createHorizontalSpacer(parent);
        Composite table = createTable(parent, headline);
        for(Entry<String, String> entry : headers.entrySet())
            createRow(table, entry.getKey(), entry.getValue(), ColumnAlign.Left);
        return table;
    }

	/**
	 * Percentile chart with the legend shown and the y axis titled with the millisecond unit's
	 * short name.
	 */
	protected void createChart(Composite parent, String chartTitle, String[] titles, StatisticalDistribution[] data)
	{
        createChart(parent, chartTitle, ChartTypes.PERCENTILE_CHART, getPrecentileSeries(titles, data), DisplayableUnits.DISPLAYABLE_UNIT_MS.getShortName(), true);
	}

    /**
     * Pie chart with no legend and no y-axis title. Labels and absolute values are paired by
     * index.
     */
    protected void createChart(Composite parent, String title, StatisticalData data, Map<String, RgbColor> colorMap, DisplayableUnit unit)
    {
        createChart(parent, title, ChartTypes.PIE_CHART, values2series(data.labels, data.absoluteValues, colorMap, unit), null, false);
    }
    
    /**
     * The chart sits alone in a one-column table that grabs the spare space and never shrinks
     * below 500 by 200.
     */
    protected void createChart(Composite parent, String title, ChartType chartType, List<GenericSeries> data, String yAxisTitle, boolean showLegend)
    {
      GenericChartDataset dataset = createChartDataset(chartType, title, data, yAxisTitle, showLegend);
      
      Composite chartTable = createTable(parent, 1);
      chartTable.setLayoutData(GridDataFactory.fillDefaults().minSize(500, 200).grab(true, true).create());
      
      TooltipPartFactory.addChart(chartTable, dataset, chartBackgroundColor, chartForegroundColor);
    }
    
    /**
     * Title and values are always shown. The y-axis title is set and shown only when one is given,
     * which pie charts never pass.
     */
    private GenericChartDataset createChartDataset(ChartType chartType, String title, List<GenericSeries> data, String yAxisTitle, boolean showLegend)
    {  
      // create chart configuration - config is used to define chart
      ChartConfiguration config = new ChartConfiguration();
      config.setChartType(chartType);
      config.setTitle(title);
      config.setShowLegend(showLegend);
      config.setShowTitle(true);
      config.setShowValues(true);
      if(yAxisTitle != null)
      {
          config.setYAxisTitle(yAxisTitle);
          config.setShowYAxisTitle(true);
      }

      return new GenericChartDataset(data, config);
    }
  
    /**
     * Produces one series per label, each holding a single record whose y is the value at the same
     * index. The loop runs over labels.size() but indexes values and the generated colours, so
     * values must have at least as many entries as labels.
     */
    private List<GenericSeries> values2series(List<? extends Object> labels, List<Double> values, Map<String, RgbColor> colorMap, DisplayableUnit unit)
    {
        List<GenericSeries> data = new ArrayList<GenericSeries>();
        GenericSeries series = null;  // series depending on type of data
        List<GenericRecord> records = null;
        
        List<RgbColor> colors = null;
        // Without a colour map, a palette of values.size() related colours is derived from one
        // fixed start colour and assigned by position.
        if(colorMap == null)
        {
            RgbColor startColor = new RgbColor(0x0d,0x36,0x59);
            colors = ColorUtils.getRelatedColors(startColor, values.size());
        }
        
        for (int i = 0; i < labels.size(); i++) {
            series = new GenericSeries();
            series.setTitle(labels.get(i).toString());
            if(unit != null)
                series.setUnit(unit);

            RgbColor color = null;
            if(colorMap == null)
            {
                color = colors.get(i);
            }
            else
            {
                // Colours are looked up by the label's string form; a label missing from the map
                // leaves the series colour null.
                color = colorMap.get(labels.get(i).toString());
            }
            series.setColor(color);
            
            records = new ArrayList<GenericRecord>();
            GenericRecord record = new GenericRecord();

            // Only Double labels supply an x value. Other labels leave x unset, and the series
            // title carries the label instead.
            if ( labels.get(i) instanceof Double)
            {
                record.setX((Double) labels.get(i));
            }
            record.setY(values.get(i));
            records.add(record);
            
            series.setRecords(records);
            
            data.add(series);
        }

        return data;
    }
    
    /**
     * One curve per distribution. Its title and colour are taken by index, so titles and
     * PRECENTILE_COLORS need at least statData.length entries.
     */
    private List<GenericSeries> getPrecentileSeries(String[] titles, StatisticalDistribution[] statData)
    {
        List<GenericSeries> data = new ArrayList<GenericSeries>();
        
        for(int i=0; i<statData.length; i++)
        {
            GenericSeries series = new GenericSeries();
            series.setTitle(titles[i]);
            series.setColor(ColorManager.PRECENTILE_COLORS[i]);
            
            List<GenericRecord> records = new ArrayList<GenericRecord>();
            
            for(int j=0; j<statData[i].percentiles.length; j++)
            {
                GenericRecord record = new GenericRecord();
                // The x positions spread evenly from 0 upward without reaching 100. With 10
                // percentiles, x runs 0, 10, …, 90.
                record.setX(100.0*j/statData[i].percentiles.length);
                // Divided by 1000 so the y values match the millisecond axis title set in
                // createChart.
                record.setY(statData[i].percentiles[j]/1000.0);
                records.add(record);
            }
            
            series.setRecords(records);
            data.add(series);
        }
        
        return data;
    }
    
    protected Composite createPageMainDetails(Composite parent, Page page)
    {
        final int columnCount = 3;
        // Three columns: rows either span their value over two columns or add a colour swatch.
        Composite table = createTable(parent, MessageConstants.DETAILS_PAGE_HEADER, columnCount);

        createRow(table, MessageConstants.DETAILS_PAGE_ROW_URL, page.getUrl(), 2, ColumnAlign.Left);
        createRow(table, MessageConstants.DETAILS_PAGE_ROW_STARTTIME, Formatter.getDurationInSecondsAndMillisWithUnit(page.getOffset()), 2, ColumnAlign.Left);
        // The swatch colour is the ColorManager name of the time-chart colour prefixed with '#',
        // so it matches the same segment in the time chart.
        createRow(table, MessageConstants.DETAILS_PAGE_ROW_LOADTIME, Formatter.getDurationInSecondsAndMillisWithUnit(page.getDocumentCompleteOffset()), '#'+ColorManager.getName(ColorManager.TIME_CHART_COLORS.get(MessageConstants.TIMECHART_LOADTIME)), ColumnAlign.Left);
        // User time is visible duration minus the document-complete offset. For example, 5000
        // minus 3200 gives 1800.
        createRow(table, MessageConstants.TIMECHART_USERTIME, Formatter.getDurationInSecondsAndMillisWithUnit(page.getDuration() - page.getDocumentCompleteOffset()), '#'+ColorManager.getName(ColorManager.TIME_CHART_COLORS.get(MessageConstants.TIMECHART_USERTIME)), ColumnAlign.Left);
        createRow(table, MessageConstants.DETAILS_PAGE_ROW_VISIBLETIME, Formatter.getDurationInSecondsAndMillisWithUnit(page.getDuration()), 2, ColumnAlign.Left);
        createRow(table, MessageConstants.COMMON_NETWORK, Formatter.getDurationInSecondsAndMillisWithUnit(page.getNetworkTime()), 2, ColumnAlign.Left);
        createRow(table, MessageConstants.COMMON_JAVASCRIPT, Formatter.getDurationInSecondsAndMillisWithUnit(page.getJavaScriptTime()), 2, ColumnAlign.Left);
        // Shows the number of the page's child nodes as a plain count.
        createRow(table, MessageConstants.DETAILS_PAGE_ROW_PATHS, Integer.toString(page.getChildren().size()), 2, ColumnAlign.Left);
        
        return table;
    }
    
    /**
     * Always builds the main page table. The aggregate table and the charts follow only when page
     * statistics are available, and the return value is always the main table.
     */
    protected Composite createPageTotalDetails(Composite parent, Page page)
    {
        Composite mainTable = createPageMainDetails(parent, page);
        
        PageStatistics statistics = Statistics.calculatePageStatistics(page);
        if(statistics != null)
        {
            //Table with aggregated numbers
            createHorizontalSpacer(parent);
    		Composite table = createTable(parent, MessageConstants.DETAILS_PAGE_ACTIVITIES_HEADER, AGGR_COLUMN_HEADERS);
            // Each category gets a row only when its statistics exist, so the table may hold
            // anywhere from zero to three rows.
            if(statistics.network != null)
                appendStatistics(table, statistics.network.duration, MessageConstants.DETAILS_STAT_NETWORK_REQUESTS);
            if(statistics.parsing != null)
                appendStatistics(table, statistics.parsing.duration, MessageConstants.DETAILS_STAT_PARSING);
            if(statistics.execution != null)
                appendStatistics(table, statistics.execution.duration, MessageConstants.DETAILS_STAT_EXECUTION);
            
            //Distribution charts
            createHorizontalSpacer(parent);

            //page time table colors and dedicated unit for time distribution
            createChart(parent, MessageConstants.DETAILS_CHART_TIME_DISTRIBUTION_HEADER, statistics.timeDistribution, ColorConstants.PAGE_TIME_DISTRIBUTION_COLORS, DisplayableUnits.DISPLAYABLE_UNIT_MS);
            
            // Titles and distributions are added in matching pairs, keeping them aligned by index
            // for getPrecentileSeries.
            List<StatisticalDistribution> stats = new ArrayList<StatisticalDistribution>();
            List<String> titles = new ArrayList<String>();
            if(statistics.network != null) {
                stats.add(statistics.network.duration);
                titles.add(MessageConstants.DETAILS_CHART_SERIES_NETWORK_DURATION);
            }
            if(statistics.parsing != null) {
                stats.add(statistics.parsing.duration);
                titles.add(MessageConstants.DETAILS_CHART_SERIES_PARSING_DURATION);
            }
            if(statistics.execution != null) {
                stats.add(statistics.execution.duration);
                titles.add(MessageConstants.DETAILS_CHART_SERIES_EXECUTION_DURATION);
            }
            // Skips the percentile chart entirely when no category has statistics, rather than
            // drawing an empty one.
            if(stats.size() > 0) {
                createChart(parent, MessageConstants.DETAILS_CHART_EXECUTION_TIME_DISTRIBUTION_HEADER, titles.toArray(new String[]{}), stats.toArray(new StatisticalDistribution[]{}));
            }
        }
        
        return mainTable;
    }
}
