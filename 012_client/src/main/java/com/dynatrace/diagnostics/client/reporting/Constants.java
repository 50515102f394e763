package com.dynatrace.diagnostics.client.reporting;

/**
 * Holds the output-format keys for report emitters, plus a date pattern for naming dated
 * directories down to milliseconds.
 */
public interface Constants {
	
	public static final String EMITTER_PDF = "pdf";
	public static final String EMITTER_HTML = "html";
	public static final String EMITTER_CSV = "csv";
	public static final String EMITTER_PPT = "ppt";
	public static final String EMITTER_DOC = "doc";
	public static final String EMITTER_EPS = "eps";
	public static final String EMITTER_XLS = "xls";
	
	/**
	 * For example, 2:05:09.007 PM on 3 March 2021 formats as 2021-03-03-14-05-09-007.
	 */
	public static final String DATEDIR_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS";
}
