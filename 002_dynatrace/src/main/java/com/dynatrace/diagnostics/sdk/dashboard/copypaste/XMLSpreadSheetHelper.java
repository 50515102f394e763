package com.dynatrace.diagnostics.sdk.dashboard.copypaste;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;

/**
 * Writes the selected rows of a table or tree table (with the column headers) as an XML
 * spreadsheet, the form spreadsheet programs take from the clipboard.
 */
public final class XMLSpreadSheetHelper {

	private XMLSpreadSheetHelper() {
	}

	public static String createXMLSpreadSheet(VirtualRendererInterface<?> renderer) {
		return createXMLSpreadSheet(renderer.getCopyData());
	}

	public static String createXMLSpreadSheet(TreeComponentInterface<?> renderer) {
		return createXMLSpreadSheet(renderer.getCopyData());
	}

	public static String createXMLSpreadSheet(VirtualTreeComponent<?> tree) {
		return createXMLSpreadSheet(tree.getCopyData());
	}

	/** The spreadsheet of rows given as lines of cells separated by tabs. */
	static String createXMLSpreadSheet(String copyData) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\"?>\n"); //$NON-NLS-1$
		xml.append("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"); //$NON-NLS-1$
		xml.append("<Worksheet ss:Name=\"Sheet1\">\n<Table>\n"); //$NON-NLS-1$
		if (copyData != null) {
			for (String line : copyData.split("\n")) { //$NON-NLS-1$
				xml.append("<Row>"); //$NON-NLS-1$
				for (String cell : line.split("\t", -1)) { //$NON-NLS-1$
					xml.append("<Cell><Data ss:Type=\"String\">").append(escape(cell)).append("</Data></Cell>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				xml.append("</Row>\n"); //$NON-NLS-1$
			}
		}
		xml.append("</Table>\n</Worksheet>\n</Workbook>\n"); //$NON-NLS-1$
		return xml.toString();
	}

	private static String escape(String text) {
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<':
				escaped.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				escaped.append("&gt;"); //$NON-NLS-1$
				break;
			case '&':
				escaped.append("&amp;"); //$NON-NLS-1$
				break;
			case '"':
				escaped.append("&quot;"); //$NON-NLS-1$
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
