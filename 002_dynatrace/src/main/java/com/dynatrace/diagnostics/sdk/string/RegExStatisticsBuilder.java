/*
 * Renders a list of regex performance beans as a fixed-width text table: a title with the capture
 * start time, a header framed by '=' lines, one numbered row per bean, and a '-' footer.
 * createSummary first runs aggregateBeans, which fills summaryBean with the longest-printing value
 * of each field. Those values serve only as width probes passed to formatCell, so the header and
 * every row of a column share one width. The setters are meant to be called before createSummary;
 * with a null or empty bean list the result is an empty string.
 */
package com.dynatrace.diagnostics.sdk.string;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates aggregated statistics of regular expression executions.
 */
class RegExStatisticsBuilder implements RegExStatisticsBuilderInterface {
	
	private static final String summaryTitle = "Summary of most significant Regular Expressions since ";
	
	/**
	 * Caps a column's text width unless its label is longer; see formatCell.
	 */
	private static final int defaultMaxValueLength = 5000;
	
	private static final String emptyText = "";
	private static final String maxLabel = "Max (ms)";
	private static final String avgLabel = "Avg (ms)";
	private static final String minLabel = "Min (ms)";
	private static final String countLabel = "Count";
	private static final String patternLabel = "Pattern";
	private static final String longestValueLabel = "Longest Exec Time Value";
	private static final String typeLabel = "Type";
	private static final String threadLabel = "Thread";

	/**
	 * LEFT pads on the left so numbers line up on the right; RIGHT pads on the right for text.
	 */
	private enum Padding { LEFT, RIGHT };

	private List<RegExPerformanceMonitor.RegExPerformanceBean> performanceBeans;
	
	/**
	 * Epoch milliseconds shown in the title; if never set, the title shows time 0.
	 */
	private long statisticsStart = 0;
	private int maxValueLength = defaultMaxValueLength;
	
	/**
	 * Holds, per field, the value with the longest toString seen by aggregateBeans; it is not
	 * reset between calls, so widths from earlier bean lists carry over.
	 */
	private RegExPerformanceMonitor.RegExPerformanceBean summaryBean = new RegExPerformanceMonitor.RegExPerformanceBean();
	
	/**
	 * Total header width, measured by appendHeader; stays -1 until a header has been built.
	 */
	private int separatorWidth = -1;
	
	
	@Override
	public void setPerformanceBeans(List<RegExPerformanceMonitor.RegExPerformanceBean> performanceBeans) {
		this.performanceBeans = performanceBeans;
	}
	
	@Override
	public void setStatisticsCapturingStart(long time) {
		statisticsStart = time;
	}
	
	@Override
	public void setMaxValueLength(int length) {
		// The minimum keeps maxLength - 3 positive when formatCell truncates a value.
		if(length < 10) {
			throw new IllegalArgumentException("Max Value Length must at least be 10");
		}
		this.maxValueLength = length;
	}
	
	static String formatDate(Date date) {
		// Month/day/two-digit year, then 12-hour time with seconds and AM/PM, in the default
		// locale.
		return String.format("%1$tD %1$tr", date);
	}
	
	@Override
	public String createSummary() {
		if(performanceBeans == null || performanceBeans.isEmpty()) {
			return emptyText;
		}
		
		// Must run before the header so summaryBean already holds the widest values used for
		// column widths.
		aggregateBeans();
		
		StringBuilder sb = new StringBuilder();
		
		appendHeader(sb);
		
		for(int i = 0; i < performanceBeans.size(); i++) {
			appendRow(sb, i + 1, performanceBeans.get(i));
		}
		
		appendFooter(sb);
		
		return sb.toString();
	}
	

	private void appendHeader(StringBuilder sb) {
		sb.append(summaryTitle);
		sb.append(formatDate(new Date(statisticsStart)));
		sb.append("\n");
		
		// the separator width is measured and initialized here, later it is re-used
		StringBuilder nullRow = new StringBuilder();
		// add the row containing the labels of summary fields
		nullRow.append(formatColumn(emptyText, performanceBeans.size(), Padding.RIGHT));
		nullRow.append(formatColumn(maxLabel, summaryBean.maxExecutionTime, Padding.RIGHT));
		nullRow.append(formatColumn(avgLabel, summaryBean.avgExecutionTime, Padding.RIGHT));
		nullRow.append(formatColumn(minLabel, summaryBean.minExecutionTime, Padding.RIGHT));
		nullRow.append(formatColumn(countLabel, summaryBean.executionCount, Padding.RIGHT));
		nullRow.append(formatColumn(patternLabel, summaryBean.pattern, Padding.RIGHT));
		nullRow.append(formatColumn(longestValueLabel, summaryBean.maxExecutionTimeValue, Padding.RIGHT));
		nullRow.append(formatColumn(typeLabel, summaryBean.maxExecutionTimeRegExType, Padding.RIGHT));
		nullRow.append(formatColumn(threadLabel, summaryBean.maxExecutionTimeThreadName, Padding.RIGHT));
		nullRow.append('|');
		// Each cell is "| " + text + " ", so it is its column width plus 3; the closing '|' adds
		// one more.
		separatorWidth = nullRow.length();
		
		// Padding an empty string yields exactly separatorWidth '=' characters.
		String separator = StringUtils.leftPad(emptyText, separatorWidth, "=");
		sb.append(separator).append('\n');
		sb.append(nullRow).append('\n');
		sb.append(separator).append('\n');
	}
	
	private void appendRow(StringBuilder sb, int index, RegExPerformanceMonitor.RegExPerformanceBean bean) {
		
		// Lowercased only for display; the column width was measured on the original text.
		String type = toText(bean.maxExecutionTimeRegExType).toLowerCase();
		// The index column's width is probed with the bean count, e.g. 120 beans give a
		// 3-character column.
		sb.append(formatCell(index, emptyText, performanceBeans.size(), Padding.LEFT));
		sb.append(formatCell(bean.maxExecutionTime, maxLabel, summaryBean.maxExecutionTime, Padding.LEFT));
		sb.append(formatCell(bean.avgExecutionTime, avgLabel, summaryBean.avgExecutionTime, Padding.LEFT));
		sb.append(formatCell(bean.minExecutionTime, minLabel, summaryBean.minExecutionTime, Padding.LEFT));
		sb.append(formatCell(bean.executionCount, countLabel, summaryBean.executionCount, Padding.LEFT));
		sb.append(formatCell(bean.pattern, patternLabel, summaryBean.pattern, Padding.RIGHT));
		sb.append(formatCell(bean.maxExecutionTimeValue, longestValueLabel, summaryBean.maxExecutionTimeValue, Padding.RIGHT));
		sb.append(formatCell(type, typeLabel, summaryBean.maxExecutionTimeRegExType, Padding.RIGHT));
		sb.append(formatCell(bean.maxExecutionTimeThreadName, threadLabel, summaryBean.maxExecutionTimeThreadName, Padding.RIGHT));
		sb.append("|\n");
	}
	
	private void appendFooter(StringBuilder sb) {
		if(separatorWidth <= 0) { // uninitialized, no data
			return;
		}
		// The footer ends without a trailing newline.
		sb.append(StringUtils.leftPad(emptyText, separatorWidth, "-"));
	}
	
	
	private final String formatCell(Object value, String label, Object maxValue, Padding padding) {
		if(value instanceof Number) {
			value = formatNumber((Number)value);
		}
		if(maxValue instanceof Number) {
			maxValue = formatNumber((Number)maxValue);
		}
		
		// A label longer than maxValueLength is never truncated; the column widens to fit it.
		int maxLength = Math.max(maxValueLength, label.length());
		
		String valueText = toText(value);
		String maxValueText = toText(maxValue);
		String labelText = toText(label);
		
		StringBuilder sb = new StringBuilder("| ");
		
		// Width is the widest of value, summary probe and label, so every row of a column matches
		// the header.
		int colLength = maxValueText.length();
		colLength = Math.max(colLength, valueText.length());
		colLength = Math.max(colLength, labelText.length());
		
		if(colLength > maxLength) {
			colLength = maxLength;
			if(valueText.length() > maxLength) {
				// Example: maxValueLength 10 and a 16-char value give its first 7 chars plus
				// "...", exactly 10.
				valueText = valueText.substring(0, maxLength - 3) + "...";
			}
		}
		
		sb.append(padding == Padding.RIGHT ? StringUtils.rightPad(valueText, colLength) : StringUtils.leftPad(valueText, colLength));
		sb.append(' ');
		return sb.toString();
	}

	private final String formatColumn(String label, Object maxValue, Padding padding) {
		// Header cells pass the label as the value, so they get the same width as data cells.
		return formatCell(label, label, maxValue, padding);
	}

	private final String toText(Object value) {
		return value == null ? emptyText : value.toString();
	}
	
	private String formatNumber(Number n) {
		// English locale fixes the grouping separator, e.g. 1234567 becomes "1,234,567".
		return String.format(Locale.ENGLISH, "%,d", n);
	}

	private void aggregateBeans() {
		
		for(RegExPerformanceMonitor.RegExPerformanceBean bean : performanceBeans) {
			// Numbers are compared by unformatted length here, but formatCell re-formats the probe
			// before measuring.
			summaryBean.pattern = pickLonger(bean.pattern, summaryBean.pattern);
			summaryBean.maxExecutionTimeValue = pickLonger(bean.maxExecutionTimeValue, summaryBean.maxExecutionTimeValue);
			summaryBean.maxExecutionTimeRegExType = pickLonger(bean.maxExecutionTimeRegExType, summaryBean.maxExecutionTimeRegExType);
			summaryBean.maxExecutionTimeThreadName = pickLonger(bean.maxExecutionTimeThreadName, summaryBean.maxExecutionTimeThreadName);
			summaryBean.executionCount = pickLonger(bean.executionCount, summaryBean.executionCount);
			summaryBean.maxExecutionTime = pickLonger(bean.maxExecutionTime, summaryBean.maxExecutionTime);
			summaryBean.minExecutionTime = pickLonger(bean.minExecutionTime, summaryBean.minExecutionTime);
			summaryBean.avgExecutionTime = pickLonger(bean.avgExecutionTime, summaryBean.avgExecutionTime);
		}
		
	}
	
	private final <T> T pickLonger(T t1, T t2) {
		if(t1 == null) {
			return t2;
		}
		if(t2 == null) {
			return t1;
		}
		// A null side loses; on equal lengths t2, the current summary value, is kept.
		return t1.toString().length() > t2.toString().length() ? t1 : t2;
	}
	
	@Override
	public String toString() {
		// Aggregates and rebuilds the whole summary on every call.
		return createSummary();
	}
}
