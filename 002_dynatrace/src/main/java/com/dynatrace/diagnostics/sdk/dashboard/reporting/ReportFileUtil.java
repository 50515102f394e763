package com.dynatrace.diagnostics.sdk.dashboard.reporting;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Names the files reports are written to.
 */
public final class ReportFileUtil {

	private static final String DEFAULT_NAME_PATTERN = "'report_'yyyyMMdd_HHmmss"; //$NON-NLS-1$

	private ReportFileUtil() {
	}

	/**
	 * A file in the folder that does not exist yet, of the name with the extension (added unless
	 * the name already ends with it). Without a name, it is named by the current time. Where such
	 * a file exists, a counter is added to the name ("name_1.ext", "name_2.ext", ...). The file is
	 * not created.
	 *
	 * @param ext the extension without the dot, e.g. "pdf"
	 * @param name the name of the file; null for one of the current time
	 * @param folder the folder of the file
	 */
	public static File createFileRegardingExt(String ext, String name, File folder) {
		String suffix = "." + ext; //$NON-NLS-1$
		String base = name != null ? name : new SimpleDateFormat(DEFAULT_NAME_PATTERN).format(new Date());
		if (base.toLowerCase().endsWith(suffix.toLowerCase())) {
			base = base.substring(0, base.length() - suffix.length());
		}
		File file = new File(folder, base + suffix);
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, base + "_" + i + suffix); //$NON-NLS-1$
		}
		return file;
	}
}
