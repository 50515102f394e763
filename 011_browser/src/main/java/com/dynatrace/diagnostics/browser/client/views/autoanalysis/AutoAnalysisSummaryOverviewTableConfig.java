/*
 * Supplies the table that lists one row per page record, with URL, redirect URL, overall rank, six
 * timing columns and remarks. For each row it builds an impact analysis once from the session and
 * the record, then reads the rank, the server, client and interactive times and the remarks from
 * it. The same analysis drives the cell text, the sort order and the cell colors, so each row's
 * statistics are computed only once. The session must be set before the table asks for any value,
 * comparison or color.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * Table configuration for the auto-analysis summary overview: columns, values, sorting and colors.
 *
 */
public class AutoAnalysisSummaryOverviewTableConfig extends TableConfigurationEx<SummaryPageStatisticsRecord> { 

    /**
     * Column indices follow the order of the setColumn calls in initializeColumns. The switch
     * statements below select cells by these numbers, so reordering the calls without renumbering
     * these constants shows values, sorts and colors under the wrong headers.
     */
    public static final int COLUMN_PAGE                      = 0;
    public static final int COLUMN_NAVIGATE_COMPLETE_URL     = 1;
    public static final int COLUMN_OVERALL_RANK              = 2;
    public static final int COLUMN_FIRST_VALUE               = 3;
    public static final int COLUMN_LOAD_VALUE                = 4;
    public static final int COLUMN_FULLY_VALUE               = 5;
    public static final int COLUMN_SERVER_VALUE              = 6;
    public static final int COLUMN_CLIENT_VALUE              = 7;
    public static final int COLUMN_INTERACTIVE_VALUE         = 8;
    public static final int COLUMN_REMARKS                   = 9;
    
    /**
     * Appended to every timing header. All six timing columns show milliseconds, whether they are
     * formatted by Formatter or cast from the analysis.
     */
    private static final String HEADER_MS = " [ms]";

    /**
     * Passed to AutoAnalysisStatistics.create whenever a row's analysis is built for the first
     * time. It must be set before the first cell is rendered or sorted.
     */
    protected Session session;
    
    public void setSession(Session session) {
        this.session = session;
    }
    
    /**
     * Initialize the columns and add them to the table.
     */
    protected void initializeColumns() {
		// Columns are added in index order, from COLUMN_PAGE (0) to COLUMN_REMARKS (9).
		setColumn(MessageConstants.COMMON_URL, 300, ColumnAlign.Left, ColumnFormat.None)
			.setTooltipText(MessageConstants.STATISTICS_TOOLTIP_URL);
		setColumn("Redirected URL", 300, true, ColumnFormat.None)
			.setTooltipText("The page where the original page was redirected to.");
		setColumn(MessageConstants.STATISTICS_OVERALL_RANK, 50, ColumnAlign.Center, ColumnFormat.None)
			.setTooltipText(MessageConstants.STATISTICS_TOOLTIP_OVERALL_RANK);
        setColumn(MessageConstants.STATISTICS_FIRST_IMPRESSION + HEADER_MS, 100, ColumnAlign.Center, ColumnFormat.None)
        	.setTooltipText(MessageConstants.AUTOANALYSIS_TOOLTIP_FIRST_IMPRESSION);
        setColumn(MessageConstants.STATISTICS_LOAD_FINISHED + HEADER_MS, 90, ColumnAlign.Center, ColumnFormat.None)
        	.setTooltipText(MessageConstants.STATISTICS_TOOLTIP_SUMMARY_STATISTICS_LOAD_FINISHED);
        setColumn(MessageConstants.STATISTICS_FULLY_LOADED + HEADER_MS, 110, ColumnAlign.Center, ColumnFormat.None)
        	.setTooltipText(MessageConstants.AUTOANALYSIS_TOOLTIP_FULLY_LOADED);
        setColumn(MessageConstants.STATISTICS_SERVER_TIME + HEADER_MS, 90, ColumnAlign.Center, ColumnFormat.None)
        	.setTooltipText(MessageConstants.STATISTICS_TOOLTIP_SUMMARY_SERVER_TIME);
        setColumn(MessageConstants.STATISTICS_CLIENT_TIME + HEADER_MS, 90, ColumnAlign.Center, ColumnFormat.None)
        	.setTooltipText(MessageConstants.STATISTICS_TOOLTIP_SUMMARY_CLIENT_TIME);
        setColumn(MessageConstants.STATISTICS_INTERACTIVE_TIME + HEADER_MS, 90, ColumnAlign.Center, ColumnFormat.None)
        	.setTooltipText(MessageConstants.STATISTICS_TOOLTIP_SUMMARY_INTERACTIVE_TIME);
        setColumn(MessageConstants.STATISTICS_REMARKS, 300, ColumnAlign.Left, ColumnFormat.None)
    		.setTooltipText(MessageConstants.STATISTICS_TOOLTIP_SUMMARY_REMARKS);

        // Sorting by the URL column compares page offsets rather than URL text. The default view
        // therefore lists pages in offset order, not alphabetically.
        setColumnIndexToSort(COLUMN_PAGE);
        setColumnSortDirection(SortDirection.Up); 
    }

	/**
	 * The impact analysis is built once per record and cached in tagObject, and later calls reuse
	 * it. getValueForColumn, compare and both color methods get it here, so any of them can run
	 * first for a record.
	 */
	private AutoAnalysisImpactAnalysis getImpactAnalysis(SummaryPageStatisticsRecord record) {
		AutoAnalysisImpactAnalysis impactAnalysis = (AutoAnalysisImpactAnalysis) record.tagObject;
		if (impactAnalysis == null) {
			// The statistics come from both the session and the record. This is why the session
			// has to be set before any row is touched.
			AutoAnalysisStatistics stats = AutoAnalysisStatistics.create(session, record);
			// The chained assignment stores the new analysis in the record and also returns it
			// from this first call.
			record.tagObject = impactAnalysis = new AutoAnalysisImpactAnalysis(stats);
		}
		return impactAnalysis;
	}

	@Override
	public Object getValueForColumn(SummaryPageStatisticsRecord record, int columnIndex) {
		
		// The analysis is fetched before the switch even for plain columns such as the URL, so
		// rendering any cell of a row builds that row's analysis.
		AutoAnalysisImpactAnalysis impactAnalysis = getImpactAnalysis(record);
		
		switch (columnIndex) {
			case COLUMN_PAGE: 
				return record.page.getUrl();
			case COLUMN_NAVIGATE_COMPLETE_URL: 
				return record.page.getNavigateCompleteUrl();
			case COLUMN_OVERALL_RANK: 
				return AutoAnalysisImpactAnalysis.formatGrade(impactAnalysis.getOverallImpactRank(), true);
			case COLUMN_FIRST_VALUE:         
				// These three columns format raw record fields through Formatter; the server,
				// client and interactive columns below take values from the analysis instead.
				return Formatter.getDurationInMilliseconds(record.firstImpressionTime);
            case COLUMN_LOAD_VALUE:          
            	return Formatter.getDurationInMilliseconds(record.loadTime);
            case COLUMN_FULLY_VALUE:         
            	return Formatter.getDurationInMilliseconds(record.lastImpressionTime);
            case COLUMN_SERVER_VALUE:        
            	// The double is truncated by the cast, so 12.9 ms is shown as 12. Sorting in
            	// compare still uses the full double.
            	return (long) impactAnalysis.getServerSideUntilFullyLoadedTime();
            case COLUMN_CLIENT_VALUE:        
            	return (long) impactAnalysis.getClientSideUntilFullyLoadedTime();
            case COLUMN_INTERACTIVE_VALUE: 
            	return (long) impactAnalysis.getAverageInteractiveTime();
            case COLUMN_REMARKS: 
            	return impactAnalysis.getRemarks();
		}
		// An index outside 0..9 yields an empty cell rather than null.
		return "";
	}

	@Override
	public ImageReference getImageReferenceForColumn(SummaryPageStatisticsRecord record, int columnIndex) {
		// No column shows an icon.
		return null;
	}

	@Override
	public int compare(SummaryPageStatisticsRecord e1, SummaryPageStatisticsRecord e2, int columnIndex) {
		// A row whose impact analysis has not been built yet (tagObject still null) gets it built
		// here and cached.
		AutoAnalysisImpactAnalysis iA1 = getImpactAnalysis(e1);
		AutoAnalysisImpactAnalysis iA2 = getImpactAnalysis(e2);
		switch (columnIndex) {
			case COLUMN_PAGE:				
	        	// Both URL columns sort by page offset, so sorting on either one gives the same
	        	// order.
	        	return NumberUtil.compareLong(e1.page.getOffset(), e2.page.getOffset());
			case COLUMN_NAVIGATE_COMPLETE_URL:				
	        	return NumberUtil.compareLong(e1.page.getOffset(), e2.page.getOffset());
			
			case COLUMN_OVERALL_RANK:
				return NumberUtil.compareLong(iA1.getOverallImpactRank(), iA2.getOverallImpactRank());
	        case COLUMN_FIRST_VALUE:
	        	return NumberUtil.compareLong(e1.firstImpressionTime, e2.firstImpressionTime);
	        case COLUMN_LOAD_VALUE:
	        	return NumberUtil.compareLong(e1.loadTime, e2.loadTime);
	        case COLUMN_FULLY_VALUE:
	        	return NumberUtil.compareLong(e1.lastImpressionTime, e2.lastImpressionTime);
	        case COLUMN_SERVER_VALUE:
	        	// These columns are compared as doubles, so 12.2 and 12.9 are ordered correctly
	        	// even though both display as 12.
	        	return NumberUtil.compareDouble(iA1.getServerSideUntilFullyLoadedTime(),iA2.getServerSideUntilFullyLoadedTime());
	        case COLUMN_CLIENT_VALUE:
	        	return NumberUtil.compareDouble(iA1.getClientSideUntilFullyLoadedTime(),iA2.getClientSideUntilFullyLoadedTime());
	        case COLUMN_INTERACTIVE_VALUE:
	        	return NumberUtil.compareDouble(iA1.getAverageInteractiveTime(),iA2.getAverageInteractiveTime());
		}
		// Remarks and unknown columns compare as equal, so sorting by remarks does not reorder
		// rows.
		return 0;
	}
	@Override
	public RgbColor getForegroundColor(SummaryPageStatisticsRecord obj, int columnIndex) {
		AutoAnalysisImpactAnalysis impactAnalysis = getImpactAnalysis(obj);
		
		switch (columnIndex) {
			case COLUMN_SERVER_VALUE:
				// The truncated time is checked against the OK and ERROR thresholds for that
				// metric. Only the server, client and interactive columns get a notification color
				// on the text.
				return AutoAnalysisImpactAnalysis.getNotificationColor((long)impactAnalysis.getServerSideUntilFullyLoadedTime(), AutoAnalysisImpactAnalysis.SERVER_TIME_TILL_FULLY_LOADED_OK, AutoAnalysisImpactAnalysis.SERVER_TIME_TILL_FULLY_LOADED_ERROR);
			case COLUMN_CLIENT_VALUE:
				return AutoAnalysisImpactAnalysis.getNotificationColor((long)impactAnalysis.getClientSideUntilFullyLoadedTime(), AutoAnalysisImpactAnalysis.CLIENT_TIME_TILL_FULLY_LOADED_OK, AutoAnalysisImpactAnalysis.CLIENT_TIME_TILL_FULLY_LOADED_ERROR);
			case COLUMN_INTERACTIVE_VALUE:
				return AutoAnalysisImpactAnalysis.getNotificationColor((long)impactAnalysis.getAverageInteractiveTime(), AutoAnalysisImpactAnalysis.AVG_INTERACTIVE_TIME_OK, AutoAnalysisImpactAnalysis.AVG_INTERACTIVE_TIME_ERROR);
	        default:
	           	// All other columns keep the base table's text color.
	           	return super.getForegroundColor(obj, columnIndex);	
		}
	}	
	
	@Override
	public RgbColor getBackgroundColor(SummaryPageStatisticsRecord obj, int columnIndex) {

		AutoAnalysisImpactAnalysis impactAnalysis = getImpactAnalysis(obj);
		
		switch (columnIndex) {
			case COLUMN_OVERALL_RANK:
				return AutoAnalysisImpactAnalysis.getNotificationColor(impactAnalysis.getOverallImpactRank());
			case COLUMN_FIRST_VALUE:
				// The raw record field is divided by CONVERT_TO_MS and truncated to long before it
				// is checked against the thresholds. The rank column is colored by its rank
				// instead.
				return AutoAnalysisImpactAnalysis.getNotificationColor((long)(obj.firstImpressionTime/AutoAnalysisImpactAnalysis.CONVERT_TO_MS), AutoAnalysisImpactAnalysis.FIRST_IMPRESSION_OK, AutoAnalysisImpactAnalysis.FIRST_IMPRESSION_ERROR);
			case COLUMN_LOAD_VALUE:
				return AutoAnalysisImpactAnalysis.getNotificationColor((long)(obj.loadTime/AutoAnalysisImpactAnalysis.CONVERT_TO_MS), AutoAnalysisImpactAnalysis.ONLOAD_OK, AutoAnalysisImpactAnalysis.ONLOAD_ERROR);
			case COLUMN_FULLY_VALUE:
				return AutoAnalysisImpactAnalysis.getNotificationColor((long)(obj.lastImpressionTime/AutoAnalysisImpactAnalysis.CONVERT_TO_MS), AutoAnalysisImpactAnalysis.LAST_IMPRESSION_OK, AutoAnalysisImpactAnalysis.LAST_IMPRESSION_ERROR);
	        default:
	           	// The remaining columns get a plain white background.
	           	return new RgbColor(255,255,255);	
		}
	}
}
