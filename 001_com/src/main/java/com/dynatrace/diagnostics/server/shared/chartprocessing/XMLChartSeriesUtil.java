/*
 * Writes a chart series to a PrintWriter as an XML fragment: a chartseries element holding a
 * chartsource element with the source's name and profile, then a records element with one
 * self-closing element per statistical or default record. An indent level that the nested writers
 * raise and lower by two is kept per instance, and spaces are printed only when autoIndent is set.
 * Null series, sources, sequences and records are skipped, and attributes with null values are
 * left out. Attribute values are escaped; this class neither flushes nor closes the writer.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import java.io.PrintWriter;
import java.util.List;

public final class XMLChartSeriesUtil {
	
	private static final String SPACE = " ";
	private static final String EQUALS = "=";
	private static final String QUOTE = "\"";
	private static final String SELF_CLOSE = "/>";
	
	private static final String ATTR_X = "x";
	private static final String ATTR_Y = "y";
	private static final String ATTR_MIN = "min";
	private static final String ATTR_MAX = "max";
	private static final String ATTR_AVG = "avg";
	private static final String ATTR_SUM = "sum";
	private static final String ATTR_CNT = "cnt";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_PROFILE = "profile";
	
	private final PrintWriter writer;
	private final boolean autoIndent;
	
	/**
	 * Current indent in spaces; each nested block adds two and removes them once written.
	 */
	private int indentLevel = 0;
	
	public XMLChartSeriesUtil(final PrintWriter writer, final boolean autoIndent) {
		this.autoIndent = autoIndent;
		this.writer = writer;
	}
	
	public XMLChartSeriesUtil(final PrintWriter writer) {
		this(writer, false);
	}
	
	public void printChartSeriesXML(ChartSeries<?> series) {
		if (series == null) {
			return;
		}
		
		writeLine("<chartseries>");
		
		this.indentLevel += 2;

		writeChartSource(series.getSource());
		
		writeRecords(series.getRecords());

		this.indentLevel -= 2;
		
		writeLine("</chartseries>");
	}

	private void writeIndent() {
		if (this.autoIndent) {
			for (int i = 0; i < this.indentLevel; i++) {
				this.writer.print(SPACE);
			} 
		}
	}
	
	private void writeLine(String line) {
		writeIndent();
		this.writer.println(line);
	}
	
	/**
	 * Indents but ends no line, so attributes and the closing "/>" follow on the same line.
	 */
	private void write(String str) {
		writeIndent();
		this.writer.print(str);
	}
	
	@SuppressWarnings("unchecked")
	private void writeRecords(ChartRecordSequence<?> sequence) {
		if (sequence == null) {
			return;
		}
		
		writeLine("<records>");
		
		List<?> all = sequence.getAll();
		if (all != null) {
			indentLevel += 2;
			
			for (ChartRecord<?> record : (List<ChartRecord<?>>) all) {
				writeRecord(record);
			}
			
			indentLevel -= 2;
		}
		
		writeLine("</records>");
	}
	
	private void writeRecord(ChartRecord<?> record) {
		if (record == null) {
			return;
		}
		
		// StatisticalChartRecord is tested first, so a record that is both is written with
		// statistics; a record of neither type writes nothing.
		if (record instanceof StatisticalChartRecord) {
			StatisticalChartRecord statisticalChartRecord = (StatisticalChartRecord) record;
			writeStatisticalRecord(statisticalChartRecord);
		} else if (record instanceof DefaultChartRecord) {
			DefaultChartRecord<?> defaultChartRecord = (DefaultChartRecord<?>) record;
			writeDefaultRecord(defaultChartRecord);
		}
	}
	
	private void writeDefaultRecord(DefaultChartRecord<?> record) {
		if (record == null) {
			return;
		}
		
		Object y = record.getY();
		write("<defaultchartrecord");
		writeAttribute(ATTR_X, String.valueOf(record.getX()));
		// A null y omits that attribute, while x goes through String.valueOf and so is always
		// written.
		writeAttribute(ATTR_Y, y == null ? null : y.toString());
		this.writer.println(SELF_CLOSE);
	}
	
	private void writeStatisticalRecord(StatisticalChartRecord record) {
		if (record == null) {
			return;
		}
		
		write("<statisticalchartrecord");
		writeAttribute(ATTR_MIN, String.valueOf(record.getMin()));
		writeAttribute(ATTR_MAX, String.valueOf(record.getMax()));
		writeAttribute(ATTR_AVG, String.valueOf(record.getAvg()));
		writeAttribute(ATTR_SUM, String.valueOf(record.getSum()));
		writeAttribute(ATTR_CNT, String.valueOf(record.getCount()));
		writeAttribute(ATTR_X, String.valueOf(record.getX()));
		writeAttribute(ATTR_Y, String.valueOf(record.getY()));
		this.writer.println(SELF_CLOSE);
	}
	
	private void writeChartSource(ChartSource source) {
		if (source == null) {
			return;
		}
		
		write("<chartsource");
		
		writeAttribute(ATTR_NAME, source.getName());
		writeAttribute(ATTR_PROFILE, source.getSystemProfileName());
		
		this.writer.println(SELF_CLOSE);
	}
	
	private void writeAttribute(String name, final String value) {
		// A null name or value writes nothing, so the attribute is simply omitted.
		if (name == null || value == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(SPACE).append(name).append(EQUALS).append(QUOTE).append(escapeAttribute(value)).append(QUOTE);
		this.writer.print(sb.toString());
	}

	// escapes characters that are not allowed inside a quoted XML attribute value
	private static String escapeAttribute(String value) {
		// Replaces "&" first, so the entities added by the later replacements are not escaped
		// again. For example, a<"b" becomes a&lt;&quot;b&quot;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
