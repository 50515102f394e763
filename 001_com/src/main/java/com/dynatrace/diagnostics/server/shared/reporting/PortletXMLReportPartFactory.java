/*
 * Writes report tables and trees as XML elements through a StAX XMLStreamWriter, and writes
 * matching XSD schema fragments that describe those elements. For a table, the start tag comes
 * first, then optional callback attributes, an optional layout block, and then one record element
 * per row; sortData runs before the rows and the report's lines-per-table limit caps them. Trees
 * go through createDatasetTree, createDataTree and the recursive writeTreeRecords, capped by both
 * line and level limits. Both writers format cell values with writeAttributesForLine, which uses
 * the two static formatters shared by every call.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.analytics.Difference;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XMLFormatterSet;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.XSDUtilities;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * 
 * A collection of functions for layouting tables and trees in XML Documents
 * 
 *
 */
public class PortletXMLReportPartFactory {

	/**
	 * Throttled to one message per 30 minutes up to INFO, because writeAttributesForLine can log
	 * its empty-attribute notice once for every empty cell of every row.
	 */
	private static final ThrottlingLogger logger = ThrottlingLogger
			.useLoggerOfThisClass().throttleInterval(30, TimeUnit.MINUTES)
			.throttleUpToLevel(Level.INFO).consideredMessages(100).create();

	/**
	 * Formats every cell value that is not a Difference.
	 */
	private static XMLFormatterSet formatter = new XMLFormatterSet();

	/**
	 * Accepts negative numbers on top of whatever the base set accepts, because a Difference can
	 * be negative; for example -3.5 passes here even if the base set rejects it.
	 */
	private static XMLFormatterSet lenientFormatter = new XMLFormatterSet() {
		@Override
		protected boolean validDecimal(double value) {
			return super.validDecimal(value) || value < 0;
		}

		@Override
		protected boolean validInteger(long value) {
			return super.validInteger(value) || value < 0;
		}
	};

	/**
	 * create layout header part of a table
	 */
	public static void createDataTableLayout(XMLStreamWriter writer,
			ReportConfig reportConfig, TableConfiguration<?> tableConfig,
			List<?> list) throws XMLStreamException {
		// The layout block holds an optional sort element followed by one field element per
		// visible named column, which lets a reader rebuild the column order and sort state.
		writer.writeStartElement("layout");

		TableColumnComponent columnToSort = tableConfig.getColumnToSort();
		// The sort element is written only when a direction is set and the sort column has an XML
		// name; otherwise it is left out.
		if (columnToSort.getSortDirection() != TableColumnComponent.SortDirection.None
				&& columnToSort.getXmlAttributeName() != null) {

			writer.writeStartElement("sort");
			writer.writeAttribute("field", columnToSort.getXmlAttributeName());

			String sortOrderText;
			switch (columnToSort.getSortDirection()) {
			case Up:
				sortOrderText = "ascending";
				break;
			case Down:
				sortOrderText = "descending";
				break;
			// Any direction other than Up or Down gets a warning, and the enum constant's own name
			// is used as the order text.
			default:
				Logger.getLogger(PortletXMLReportPartFactory.class.getName())
						.warning("unknown SortDirection "
								+ columnToSort.getSortDirection());
				sortOrderText = columnToSort.getSortDirection().name();
			}

			writer.writeAttribute("order", sortOrderText);
			writer.writeEndElement();
		}

		// Maps each column index to its position among the visible columns only. The position
		// comes from the map's current size, so hidden columns leave no gaps. Example: order
		// {2,0,1} with column 0 hidden gives {2→0, 1→1}.
		int[] columnOrder = tableConfig.getColumnOrder();
		final Map<Integer, Integer> columnIndexMap = new HashMap<Integer, Integer>(
				columnOrder.length);

		for (int i = 0; i < columnOrder.length; i++) {
			if (!tableConfig.getColumnAt(columnOrder[i]).isHidden()) {
				columnIndexMap.put(columnOrder[i], columnIndexMap.size());
			}
		}

		// Columns are visited in getColumns order, but each field carries its display position in
		// its order attribute. The same hidden and null-name filters as writeAttributesForLine
		// keep fields and row attributes aligned.
		for (TableColumnComponent column : tableConfig.getColumns()) {

			if (column.isHidden()) {
				continue;
			}

			if (column.getXmlAttributeName() == null) {
				continue;
			}

			writer.writeStartElement("field");

			// String.valueOf on the Integer from the map turns a visible column whose index is
			// missing from columnOrder into the text null.
			writer.writeAttribute("order",
					String.valueOf(columnIndexMap.get(column.getIndex())));
			writer.writeAttribute("name", column.getXmlAttributeName());

			// This check runs only when the JVM has assertions enabled.
			assert !column.getXmlAttributeName().equals("default") : "Should not have 'default' as XML Attribute Name, column: "
					+ ((column.getHeaderText() == null) ? column
							.getAlternativeHeaderText() : column
							.getHeaderText()) + " table config: "
					+ tableConfig.getClass().getName();

			writer.writeAttribute("display", column.getHeaderText());
			writer.writeEndElement();
		}

		writer.writeEndElement();
	}

	/**
	 * create data table
	 */
	public static void createDatasetTable(XMLStreamWriter writer,
			ReportConfig reportConfig, TableConfiguration<?> tableConfig,
			List<?> list, boolean layout) throws XMLStreamException {
		// Delegates with a null callback, so no extra attributes or row content are added.
		createDatasetTable(writer, reportConfig, tableConfig, list, layout,
				null);
	}

	/** Same as {@link #createDatasetTable(XMLStreamWriter, ReportConfig, TableConfiguration, List, boolean)}. */
	public static void createDataTable(XMLStreamWriter writer, ReportConfig reportConfig, TableConfiguration<?> tableConfig,
			List<?> list, boolean layout) throws XMLStreamException {
		createDatasetTable(writer, reportConfig, tableConfig, list, layout);
	}

	/** Same as {@link #createDatasetTableSchema(XMLStreamWriter, ReportConfig, TableConfiguration, boolean)}. */
	public static void createDataTableSchema(XMLStreamWriter writer, ReportConfig reportConfig, TableConfiguration<?> tableConfig,
			boolean layout) throws XMLStreamException {
		createDatasetTableSchema(writer, reportConfig, tableConfig, layout);
	}

	/**
	 * create data table
	 */
	public static <T> void createDatasetTable(XMLStreamWriter writer,
			ReportConfig reportConfig, TableConfiguration<?> tableConfig,
			List<T> list, boolean layout, TableCallback<T> callback)
			throws XMLStreamException {
		// The table tag and its structuretype attribute must come first. StAX only accepts
		// attributes while the start tag is still open, so callback attributes have to be written
		// before the layout or any record child.
		writer.writeStartElement(tableConfig.getTableXmlTagName());
		writer.writeAttribute("structuretype", "table");

		if (callback != null) {
			callback.handleTableAttributes(writer, tableConfig);
		}

		if (layout) {
			createDataTableLayout(writer, reportConfig, tableConfig, list);
		}

		// i counts the rows written, starting at 1, and the check runs after each row is written.
		// With maxLines 3 and 5 items, rows 1 to 3 are written, the loop stops, and the comment
		// below reports 2 hidden rows. A non-empty list always yields at least one row.
		int maxLines = reportConfig.getNrLinesPerTable();
		int i = 1;

		// Runs before the row loop, so any ordering ReportTable.sort applies to the list decides
		// which rows fall within the cap.
		sortData(tableConfig, list);

		String rowTagName = tableConfig.getRecordXmlTagName();

		for (T obj : list) {
			writer.writeStartElement(rowTagName);

			// write attributes
			writeAttributesForLine(writer, tableConfig, obj);

			if (callback != null) {
				callback.handleTableRow(writer, tableConfig, obj);
			}

			writer.writeEndElement(); // rowTagName

			if (i >= maxLines) {
				break;
			}

			i++;
		}

		// The cut-off rows appear only as an XML comment, so the document stays valid against the
		// schema, which allows any number of records.
		if (list.size() > maxLines) {
			// more lines than shown
			writer.writeComment("Not showing "
					+ (list.size() - maxLines)
					+ " additional table rows, "
					+ "adjust the limits in the Dashboard or Dashlet properties to show the additional table rows.");
		}

		writer.writeEndElement();
	}

	/**
	 * Converts the table's sort direction into DataTableInterface.SortDir. Down and Up map
	 * directly and every other value becomes none. The configuration is then cast unchecked so
	 * ReportTable.sort can read column values as Object.
	 */
	public static void sortData(TableConfiguration<?> configuration,
			List<?> list) {
		DataTableInterface.SortDir sortDir;

		switch (configuration.getColumnSortDirection()) {
		case Down:
			sortDir = DataTableInterface.SortDir.down;
			break;
		case Up:
			sortDir = DataTableInterface.SortDir.up;
			break;
		default:
			sortDir = DataTableInterface.SortDir.none;
		}

		ReportTable.sort(sortDir, configuration.getColumnIndexToSort(), list,
				(TableConfiguration<Object>) configuration);
	}

	/**
	 * write the column values of one row as attributes
	 */
	public static void writeAttributesForLine(XMLStreamWriter writer,
			TableConfiguration<?> table, Object object)
			throws XMLStreamException {

		// Writes one attribute per visible column that has an XML name. A value whose formatted
		// result is empty is left out unless the enforce flag is set.
		for (TableColumnComponent col : table.getColumns()) {
			if (col.isHidden()) {
				continue;
			}

			String xmlAttributeName = col.getXmlAttributeName();

			if (xmlAttributeName == null) {
				continue;
			}

			assert !xmlAttributeName
					.equals("default") : "Should not have 'default' as XML Attribute Name, column: "
					+ ((col.getHeaderText() == null) ? col
							.getAlternativeHeaderText() : col.getHeaderText())
					+ " table config: " + table.getClass().getName();

			// The raw cast lets a row of unknown type be passed to the configuration's untyped
			// value lookup by column index.
			Object value = ((TableConfiguration) table).getValueForColumnUntyped(object,
					col.getIndex());

			// For deprecated columns, the placeholder text unknown column is turned into null, so
			// the formatter treats it like a missing value.
			if (col.isDeprecated() && "unknown column".equals(value)) {
				value = null;
			}

			// This same String object is passed to format as its third argument and compared by
			// reference below. A result that is this very instance counts as empty, while an equal
			// string built some other way does not.
			final String type = "";

			String formattedValue;
			// A Difference is unwrapped to its inner value and formatted leniently, so negative
			// deltas are not treated as invalid.
			if (value instanceof Difference) {
				final Object diff = ((Difference) value).getValue();
				formattedValue = lenientFormatter.format(col.getColumnFormat(),
						diff, type);
			} else {
				formattedValue = formatter.format(col.getColumnFormat(), value,
						type);
			}

			// This is a reference comparison with the sentinel. By default the attribute is
			// skipped. When the flag is on, a throttled notice is logged and the attribute is
			// written with the empty value.
			if (formattedValue == type) {
				if (isEnforceEmptyAttributes()) {
					logger.info("Using non-default value to enforce reporting empty attributes as "
							+ "XML: 'false'");
				} else {
					// empty attributes are left out by default
					continue;
				}
			}
			writer.writeAttribute(xmlAttributeName, formattedValue);
		}

	}

	/**
	 * The debug flag is looked up on every call, so a change takes effect from the next attribute.
	 * A null flag falls back to false.
	 */
	private static boolean isEnforceEmptyAttributes() {
		final String ENFORCE_EMPTY_ATTRIBUTES_CF = "com.dynatrace.diagnostics.reporting.xml.enforceEmptyAttributes";

		boolean defaultValue = false;
		DebugFlag enforceEmptyAttributesFlag = DebugFlagUtils
				.getBooleanFlag(ENFORCE_EMPTY_ATTRIBUTES_CF, defaultValue);
		if (enforceEmptyAttributesFlag != null) {
			return enforceEmptyAttributesFlag.getValue();
		} else {
			return defaultValue;
		}
	}

	/**
	 * Describes the element shape written by createDataTableLayout. layout occurs at most once and
	 * holds at most one sort with required field and order. It then holds one or more field
	 * elements with required name and order and an optional display.
	 */
	public static void createDataTableLayoutSchema(XMLStreamWriter writer,
			ReportConfig reportConfig, TableConfiguration<?> tableConfig)
			throws XMLStreamException {
		// layout
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", "layout");
		writer.writeAttribute("minOccurs", "0");
		writer.writeAttribute("maxOccurs", "1");

		writer.writeStartElement("xsd:complexType");
		writer.writeStartElement("xsd:sequence");

		// ********************************** // *** sort
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", "sort");
		writer.writeAttribute("minOccurs", "0");
		writer.writeAttribute("maxOccurs", "1");

		writer.writeStartElement("xsd:complexType");
		XSDUtilities.createSchemaAttribute(writer, "field", "xsd:string",
				"required");
		XSDUtilities.createSchemaAttribute(writer, "order", "xsd:string",
				"required");
		writer.writeEndElement(); // xsd:complexType
		writer.writeEndElement(); // xsd:element

		// *** field
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", "field");
		writer.writeAttribute("minOccurs", "1");
		writer.writeAttribute("maxOccurs", "unbounded");

		writer.writeStartElement("xsd:complexType");
		XSDUtilities.createSchemaAttribute(writer, "name", "xsd:string",
				"required");
		XSDUtilities.createSchemaAttribute(writer, "order", "xsd:string",
				"required");
		XSDUtilities.createSchemaAttribute(writer, "display", "xsd:string",
				"optional");
		writer.writeEndElement(); // xsd:complexType
		writer.writeEndElement(); // xsd:element
		// ********************************** //

		writer.writeEndElement(); // xsd:sequence
		writer.writeEndElement(); // xsd:complexType

		writer.writeEndElement(); // xsd:element
	}

	/**
	 * Picks the XSD type for a column's attributes: Decimal gives xsd:double, Integer gives
	 * xsd:integer, Date gives xsd:dateTime, and anything else gives xsd:string. Switching on a
	 * null format throws NullPointerException.
	 */
	public static String getSchemaDataType(TableColumnComponent.ColumnFormat columnFormat) {
		switch (columnFormat) {
		case Decimal:
			return "xsd:double";
		case Integer:
			return "xsd:integer";
		case Date:
			return "xsd:dateTime";
		default:
			return "xsd:string";
		}
	}

	/**
	 * create schema for table
	 */
	public static void createDatasetTableSchema(XMLStreamWriter writer,
			ReportConfig reportConfig, TableConfiguration<?> tableConfig,
			boolean layout) throws XMLStreamException {
		// The overloads chain toward the full version, adding defaults one at a time: a null
		// anyElementRef, then minOccurs 0 and maxOccurs 1, then a null callback.
		createDatasetTableSchema(writer, reportConfig, tableConfig, layout,
				null);
	}

	/**
	 * create schema for table
	 */
	public static void createDatasetTableSchema(XMLStreamWriter writer,
			ReportConfig reportConfig, TableConfiguration<?> tableConfig,
			boolean layout, String anyElementRef) throws XMLStreamException {
		createDatasetTableSchema(writer, reportConfig, tableConfig, layout,
				anyElementRef, "0", "1");
	}

	/**
	 * create schema for table
	 */
	public static void createDatasetTableSchema(XMLStreamWriter writer,
			ReportConfig reportConfig, TableConfiguration<?> tableConfig,
			boolean layout, String anyElementRef, String minOccurs,
			String maxOccurs) throws XMLStreamException {
		createDatasetTableSchema(writer, reportConfig, tableConfig, layout,
				anyElementRef, minOccurs, maxOccurs, null);
	}

	/**
	 * create schema for table
	 */
	public static <T> void createDatasetTableSchema(XMLStreamWriter writer,
			ReportConfig reportConfig, TableConfiguration<?> tableConfig,
			boolean layout, String anyElementRef, String minOccurs,
			String maxOccurs, TableSchemaCallback callback) throws XMLStreamException {
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", tableConfig.getTableXmlTagName());
		// A null bound leaves the attribute out, so the XSD default of 1 applies to that bound.
		if (minOccurs != null) {
			writer.writeAttribute("minOccurs", minOccurs);
		}
		if (maxOccurs != null) {
			writer.writeAttribute("maxOccurs", maxOccurs);
		}

		writer.writeStartElement("xsd:complexType");
		writer.writeStartElement("xsd:sequence");

		// Must stay inside the sequence and before the record declaration, because the layout
		// element comes before the records in createDatasetTable's output.
		if (layout) {
			createDataTableLayoutSchema(writer, reportConfig, tableConfig);
		}

		// *************************** //
		// record elements
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", tableConfig.getRecordXmlTagName());
		writer.writeAttribute("minOccurs", "0");
		writer.writeAttribute("maxOccurs", "unbounded");
		writer.writeStartElement("xsd:complexType");

		// The sequence of referenced child elements has to come before any attribute declarations,
		// because XSD requires the content model to precede the attributes inside a complexType. A
		// record may then hold any number of the referenced element.
		if (anyElementRef != null) {
			// might need special elements for this record, so let's first
			// define a sequence and offer any elements.
			writer.writeStartElement("xsd:sequence");
			writer.writeStartElement("xsd:element");
			writer.writeAttribute("ref", anyElementRef);
			writer.writeAttribute("minOccurs", "0");
			writer.writeAttribute("maxOccurs", "unbounded");
			writer.writeEndElement(); // xsd:element
			writer.writeEndElement(); // xsd:sequence
		}

		// Declares every column with an XML name as an optional attribute, including hidden
		// columns that writeAttributesForLine never writes. Optional is needed because empty
		// values are usually left out.
		for (TableColumnComponent col : tableConfig.getColumns()) {
			String name = col.getXmlAttributeName();
			if (name == null) {
				continue;
			}

			assert !name.equals("default") : "Should not have 'default' as XML Attribute Name, column: "
					+ ((col.getHeaderText() == null) ? col
							.getAlternativeHeaderText() : col.getHeaderText())
					+ " table config: " + tableConfig.getClass().getName();

			String annotation = col.getTooltipText();

			XSDUtilities.createSchemaAttribute(writer, name,
					getSchemaDataType(col.getColumnFormat()), "optional",
					annotation);
		}

		writer.writeEndElement(); // xsd:complexType
		writer.writeEndElement(); // xsd:element
		// *************************** //

		writer.writeEndElement(); // xsd:sequence

		// Declared after the sequence is closed, as XSD ordering requires. The structuretype value
		// written for a table is "table" and for a tree is "tree".
		XSDUtilities.createSchemaAttribute(writer, "structuretype",
				"xsd:string", "required");

		// Extra attribute declarations from the callback follow structuretype inside the same
		// complexType.
		if (callback != null) {
			callback.handleTableAttributes(writer, tableConfig);
		}

		writer.writeEndElement(); // xsd:complexType
		writer.writeEndElement(); // xsd:element
	}

	/**
	 * create schema for table, but leave attributes of entries out, tag <any
	 * attributes>
	 */
	public static void createDataTableSchemaAnyAttribute(
			XMLStreamWriter writer, ReportConfig reportConfig,
			TableConfiguration<?> tableConfig, boolean layout)
			throws XMLStreamException {
		createDataTableSchemaAnyAttribute(writer, reportConfig, tableConfig,
				layout, null);
	}

	/**
	 * create schema for table, but leave attributes of entries out, tag <any
	 * attributes>
	 */
	public static void createDataTableSchemaAnyAttribute(
			XMLStreamWriter writer, ReportConfig reportConfig,
			TableConfiguration<?> tableConfig, boolean layout, String anyElementRef)
			throws XMLStreamException {
		// The table element may occur at most once, and its records accept any attributes,
		// validated laxly, instead of typed per-column declarations.
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", tableConfig.getTableXmlTagName());
		writer.writeAttribute("minOccurs", "0");
		writer.writeAttribute("maxOccurs", "1");

		writer.writeStartElement("xsd:complexType");
		writer.writeStartElement("xsd:sequence");

		// *************************** //
		// record elements
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", tableConfig.getRecordXmlTagName());
		writer.writeAttribute("minOccurs", "0");
		writer.writeAttribute("maxOccurs", "unbounded");

		writer.writeStartElement("xsd:complexType");

		writer.writeStartElement("xsd:anyAttribute");
		writer.writeAttribute("processContents", "lax");
		writer.writeEndElement(); // xsd:anyAttribute

		writer.writeEndElement(); // xsd:complexType
		writer.writeEndElement(); // xsd:element
		// *************************** //

		writer.writeEndElement(); // xsd:sequence
		writer.writeEndElement(); // xsd:complexType

		XSDUtilities.createSchemaAttribute(writer, "structuretype",
				"xsd:string", "required");

		writer.writeEndElement(); // xsd:element
		// Closes one more element than this method opened, so the caller must have started an
		// enclosing element before calling it.
		writer.writeEndElement(); // enclosing element
	}

	/**
	 * create tree as <table>
	 */
	public static void createDatasetTree(XmlCreationParameter parameter)
			throws XMLStreamException {
		TableConfiguration<?> tableConfig = parameter.getTableConfig();
		XMLStreamWriter writer = parameter.getWriter();
		// ********************************** //
		// *** tree
		writer.writeStartElement(tableConfig.getTableXmlTagName());
		// Uses the same table tag as createDatasetTable, but with structuretype tree so a reader
		// can tell nested records from flat rows.
		writer.writeAttribute("structuretype", "tree");

		createDataTree(parameter);
		writer.writeEndElement();
	}

	/**
	 * create datarows for tree
	 */
	public static void createDataTree(XmlCreationParameter param)
			throws XMLStreamException {
		ReportConfig reportConfig = param.getReportConfig();
		TableConfiguration<?> tableConfig = param.getTableConfig();
		XMLStreamWriter writer = param.getWriter();

		// Levels are counted from 1 for the root's children, so maxLevel is the number of nested
		// record levels written.
		int maxLines = reportConfig.getNrLinesPerTable();
		int maxLevel = reportConfig.getNrLevelsPerTree();
		String rowTagName = tableConfig.getRecordXmlTagName();

		writeTreeRecords(writer, tableConfig, param.getRootNode(), 1, maxLevel,
				maxLines, rowTagName, param.getCallback());
	}

	/**
	 * write log entries in a tree
	 */
	private static <T> void writeTreeRecords(XMLStreamWriter writer,
			TableConfiguration<?> tableConfig, TreeNodeInterface treeNode,
			int level, int maxLevel, int maxLines, String tagName,
			TableCallback<T> callback) throws XMLStreamException {

		// i is the remaining row budget for this node's children. With maxLines 2 and 3 children,
		// i becomes 1 and then 0 for the first two. For the third, i becomes -1, so an empty
		// record holding the not-showing comment for 1 row is written and the loop stops.
		int i = maxLines;

		if (level <= maxLevel) {
			for (TreeNodeInterface n : treeNode.getChildrenList()) {
				writer.writeStartElement(tagName);

				// The start tag is already open when the budget runs out, so the comment ends up
				// inside a record element that has no attributes.
				if (--i < 0) {
					writer.writeComment("Not showing "
							+ (treeNode.getChildrenList().size() - maxLines)
							+ " additional table rows, "
							+ "adjust the limits in the Dashboard or Dashlet properties to show the additional table rows.");
					writer.writeEndElement();
					break;
				}

				// write attributes
				writeAttributesForLine(writer, tableConfig, n.getData());

				// Unchecked cast: the node data is assumed to be of the callback's row type.
				if (callback != null) {
					callback.handleTableRow(writer, tableConfig,
							(T) n.getData());
				}

				// The child call gets the remaining budget i as its maxLines. Each subtree is
				// therefore capped by what is left at its parent, not by a count shared across
				// siblings or levels.
				if (n.getChildrenCount() > 0) {
					writeTreeRecords(writer, tableConfig, n, level + 1,
							maxLevel, i, tagName, callback);
				}

				writer.writeEndElement();
			}

		} else {
			// Beyond maxLevel, no children are written and only this comment appears, placed
			// inside the parent record. With maxLevel 2, records at level 2 that have children
			// each hold the comment.
			writer.writeComment("Not showing some tree levels, "
					+ "adjust the limits in the Dashboard or Dashlet "
					+ "properties to show the additional tree levels.");
		}
	}

	/**
	 * create schema for tree as <table>
	 */
	public static void createDatasetTreeSchema(XsdCreationParameter param)
			throws XMLStreamException {
		XMLStreamWriter writer = param.getSchemaWriter();
		TableConfiguration<?> tableConfig = param.getTreeConfig();
		// The tree element occurs at most once, and structuretype is declared after the record
		// sequence, mirroring createDatasetTree's output.
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", tableConfig.getTableXmlTagName());
		writer.writeAttribute("minOccurs", "0");
		writer.writeAttribute("maxOccurs", "1");

		writer.writeStartElement("xsd:complexType");
		writer.writeStartElement("xsd:sequence");

		createDataTreeSchema(param);

		writer.writeEndElement(); // xsd:sequence
		XSDUtilities.createSchemaAttribute(writer, "structuretype",
				"xsd:string", "required");

		writer.writeEndElement(); // xsd:complexType
		writer.writeEndElement(); // xsd:element
	}

	/**
	 * create schema for tree records
	 */
	public static void createDataTreeSchema(XsdCreationParameter param)
			throws XMLStreamException {
		XMLStreamWriter writer = param.getSchemaWriter();
		TableConfiguration<?> tableConfig = param.getTreeConfig();
		List<String> elements = param.getElements();

		// Without multiple root records, no bounds are written, so XSD's default of exactly one
		// applies to the top-level record.
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", tableConfig.getRecordXmlTagName());
		if (param.areMultipleRootRecordElementsAllowed()) {
			writer.writeAttribute("minOccurs", "0");
			writer.writeAttribute("maxOccurs", "unbounded");
		}

		writer.writeStartElement("xsd:complexType");

		writer.writeStartElement("xsd:sequence");
		// ******************* //

		if (param.areChoosableElements()) {
			writer.writeStartElement("xsd:choice");
			writer.writeAttribute("minOccurs", "1");
			writer.writeAttribute("maxOccurs", "1");
		}

		for (String elementRef : elements) {
			writer.writeStartElement("xsd:element");
			writer.writeAttribute("ref", elementRef);
			writer.writeAttribute("minOccurs", "0");
			writer.writeAttribute("maxOccurs", "unbounded");
			writer.writeEndElement(); // xsd:element for elementRef
		}

		// The record refers to its own tag, so records can nest to any depth, matching the
		// recursion in writeTreeRecords.
		writer.writeStartElement("xsd:element");
		// for recursively stacking records in the tree
		writer.writeAttribute("ref", tableConfig.getRecordXmlTagName());
		writer.writeAttribute("minOccurs", "0");
		writer.writeAttribute("maxOccurs", "unbounded");
		writer.writeEndElement(); // xsd:element for the record

		if (param.areChoosableElements()) {
			writer.writeEndElement(); // xsd:choice
		}

		writer.writeEndElement(); // xsd:sequence
		// ******************* //

		for (TableColumnComponent col : tableConfig.getColumns()) {
			String name = col.getXmlAttributeName();
			if (name == null) {
				continue;
			}

			assert !name.equals("default") : "Should not have 'default' as XML Attribute Name, column: "
					+ ((col.getHeaderText() == null) ? col
							.getAlternativeHeaderText() : col.getHeaderText())
					+ " table config: " + tableConfig.getClass().getName();

			String annotation = col.getTooltipText();

			XSDUtilities.createSchemaAttribute(writer, name,
					getSchemaDataType(col.getColumnFormat()), "optional",
					annotation);
		}

		// Written after the declared attributes because XSD requires anyAttribute to come last in
		// a complexType. It lets callback-written attributes validate.
		if (param.areAnyAttributesAllowed()) {
			writer.writeStartElement("xsd:anyAttribute");
			writer.writeAttribute("processContents", "lax");
			writer.writeEndElement(); // xsd:anyAttribute
		}

		writer.writeEndElement(); // xsd:complexType
		writer.writeEndElement(); // xsd:element
	}

	/**
	 * add extra XML content to an element
	 */
	public interface TableCallback<T> {
		/**
		 * Called for taghes which have attributes *after* the putting all
		 * attributes to the tag, but before writting the childs
		 * 
		 * @param writer
		 *            - writer, used for writing al the objects
		 * @param configuration
		 *            - configuration of the table
		 */
		public void handleTableAttributes(XMLStreamWriter writer,
				TableConfiguration<?> configuration) throws XMLStreamException;

		/**
		 * Called for each row put to the writer, for all tags, simple and tree
		 * 
		 * @param writer
		 *            - writer, which gives access to all important writer
		 *            functions
		 * @param configuration
		 *            - configuration of the table
		 * @param row
		 *            - row data with the values to write
		 */
		public void handleTableRow(XMLStreamWriter writer,
				TableConfiguration<?> configuration, T row)
				throws XMLStreamException;
	}

	/**
	 * default implementation of TableCallback, does nothing
	 */
	public static abstract class TableCallbackAdapter<T> implements
			TableCallback<T> {
		/**
		 * Both hooks do nothing, so a subclass overrides only the hook it needs. Using the adapter
		 * behaves the same as passing a null callback.
		 */
		@Override
		public void handleTableAttributes(XMLStreamWriter writer,
				TableConfiguration<?> configuration) throws XMLStreamException {
		}

		@Override
		public void handleTableRow(XMLStreamWriter writer,
				TableConfiguration<?> configuration, T row)
				throws XMLStreamException {
		}
	}

	/**
	 * add extra XML content to an element of the schema
	 */
	public interface TableSchemaCallback {
		/**
		 * Called for taghes which have attributes *after* the putting all
		 * attributes to the tag, but before writting the childs
		 * 
		 * @param writer
		 *            - writer, used for writing al the objects
		 * @param configuration
		 *            - configuration of the table
		 */
		public void handleTableAttributes(XMLStreamWriter writer,
				TableConfiguration<?> configuration) throws XMLStreamException;
	}

}
