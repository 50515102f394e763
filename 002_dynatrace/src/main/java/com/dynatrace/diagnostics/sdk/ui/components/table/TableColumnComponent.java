package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.resources.DurationFormat;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorFormat;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.ui.utils.BytesFormatter;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;

/**
 * The settings of one column of a table or tree: header, width, alignment, value format, sort
 * direction, visibility. The format turns the cell values of the column into text.
 */
public class TableColumnComponent {

	public static final Format FORMAT_DECIMAL = new DecimalFormat("#,##0.00");
	public static final Format FORMAT_INTEGER = new DecimalFormat("#,##0");

	public enum ColumnAlign {
		Left(SWT.LEFT), Center(SWT.CENTER), Right(SWT.RIGHT);

		private final int swtStyle;

		private ColumnAlign(int swtStyle) {
			this.swtStyle = swtStyle;
		}

		public int getSwtStyle() {
			return swtStyle;
		}
	}

	public enum ColumnFormat {
		None, Integer, Decimal, Date, Bytes, Color, Duration,
		/** A decimal with one fraction digit. */
		Decimal_Single,
		/** A share in percent, without fraction digits. */
		Percentage,
		/** A share in percent, with two fraction digits. */
		PercentageWithFract,
		/** A number in scientific notation. */
		Scientific,
		/** A date with milliseconds. */
		Date_ms,
		/** A date without the year. */
		Date_noyear,
		/** A duration with milliseconds. */
		Duration_ms
	}

	public enum SortDirection {
		None(SWT.NONE), Up(SWT.UP), Down(SWT.DOWN);

		private final int swtDirection;

		private SortDirection(int swtDirection) {
			this.swtDirection = swtDirection;
		}

		public int getSwtDirection() {
			return swtDirection;
		}

		/** The number a direction travels as between client and server. */
		public int getOrdinal() {
			return ordinal();
		}

		/** The direction of the number {@link #getOrdinal()} gave. */
		public static SortDirection valueOf(int ordinal) {
			return values()[ordinal];
		}
	}

	private static final String KEY_WIDTH = "width";
	private static final String KEY_HIDDEN = "hidden";

	private String headerText;
	private String alternativeHeaderText;
	private String tooltipText;
	private String id;
	private String headerImage;
	private int width;
	private ColumnAlign align;
	private ColumnFormat columnFormat;
	private SortDirection sortDirection;
	private boolean resizeable = true;
	private boolean moveable = true;
	private boolean hidden;
	private boolean deprecated;
	private boolean debug;
	private Formatter formatter;
	private int index = -1;
	private Unit unit;

	public TableColumnComponent(String headerText, int width, ColumnAlign align, ColumnFormat columnFormat, SortDirection sortDirection) {
		init(headerText, width, align, columnFormat, sortDirection);
	}

	/** A column whose settings {@link #init} gives (for columns a table configuration makes). */
	protected TableColumnComponent() {
	}

	void init(String headerText, int width, ColumnAlign align, ColumnFormat columnFormat, SortDirection sortDirection) {
		this.headerText = headerText;
		this.width = width;
		this.align = align;
		this.columnFormat = columnFormat;
		this.sortDirection = sortDirection;
		this.formatter = createFormatter(columnFormat);
	}

	private static Formatter createFormatter(ColumnFormat columnFormat) {
		switch (columnFormat) {
		case None:
			return new Formatter(null, false, "-");
		case Integer:
			return new Formatter(FORMAT_INTEGER, false, "-");
		case Decimal:
			return new Formatter(FORMAT_DECIMAL, false, "-");
		case Date:
			return new Formatter(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), false, "-");
		case Bytes:
			return new BytesFormatter("-");
		case Color:
			return new Formatter(new ColorFormat(), false, "");
		case Duration:
			return new Formatter(new DurationFormat(true), true, "-");
		case Decimal_Single:
			return new Formatter(new java.text.DecimalFormat("#,##0.0"), false, "-");
		case Percentage:
			return new Formatter(new java.text.DecimalFormat("0'%'"), false, "-");
		case PercentageWithFract:
			return new Formatter(new java.text.DecimalFormat("0.00'%'"), false, "-");
		case Scientific:
			return new Formatter(new java.text.DecimalFormat("0.###E0"), false, "-");
		case Date_ms:
			return new Formatter(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"), false, "-");
		case Date_noyear:
			return new Formatter(new SimpleDateFormat("MM-dd HH:mm:ss"), false, "-");
		case Duration_ms:
			return new Formatter(new DurationFormat(true), true, "-");
		default:
			return null;
		}
	}

	/**
	 * The text of a cell value: formatted by the column format, or its own text for columns
	 * without format; <code>null</code> shows as an empty cell.
	 */
	public String format(Object value) {
		if (value == null) {
			return "";
		}
		if (formatter == null || value instanceof String) {
			return value.toString();
		}
		String text = formatter.format(value);
		if (unit != null && value instanceof Number && !unit.getDisplayStringShort().isEmpty()) {
			return text + " " + unit.getDisplayStringShort(); //$NON-NLS-1$
		}
		return text;
	}

	/** The unit the column's values are in; null where it is not known. Numbers are shown with its short name. */
	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	/** Whether the column's values are numbers: its format is one of the number formats. */
	public boolean isNumerical() {
		if (columnFormat == null) {
			return false;
		}
		switch (columnFormat) {
		case Integer:
		case Decimal:
		case Decimal_Single:
		case Bytes:
		case Duration:
		case Duration_ms:
		case Percentage:
		case PercentageWithFract:
		case Scientific:
			return true;
		default:
			return false;
		}
	}

	public Formatter getFormatter() {
		return formatter;
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	/** The position of the column in its table configuration; -1 until it is added to one. */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	/** The header shown where the header text is empty, e.g. in the column chooser. */
	public String getAlternativeHeaderText() {
		return alternativeHeaderText != null ? alternativeHeaderText : headerText;
	}

	public void setAlternativeHeaderText(String alternativeHeaderText) {
		this.alternativeHeaderText = alternativeHeaderText;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public TableColumnComponent setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The name of the column's attribute in an XML report: its id (as the table configuration
	 * sets it); null where the column is not written to XML.
	 */
	public String getXmlAttributeName() {
		return getId();
	}

	public String getHeaderImage() {
		return headerImage;
	}

	/** The image of the header; null if it has none. */
	public ImageReference getHeaderImageReference() {
		return headerImage == null ? null : BaseImageManager.instance().getImageReference(headerImage);
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public ColumnAlign getAlign() {
		return align;
	}

	public void setAlign(ColumnAlign align) {
		this.align = align;
	}

	public void setColumnFormat(ColumnFormat columnFormat) {
		this.columnFormat = columnFormat;
		this.formatter = createFormatter(columnFormat);
	}

	public ColumnFormat getColumnFormat() {
		return columnFormat;
	}

	public SortDirection getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}

	public boolean isResizeable() {
		return resizeable;
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}

	public boolean isMoveable() {
		return moveable;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public boolean isHidden() {
		return hidden;
	}

	public TableColumnComponent setHidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}

	public boolean isDebug() {
		return debug;
	}

	/** A deprecated column is kept for stored layouts but not shown in details any more. */
	public boolean isDeprecated() {
		return deprecated;
	}

	public TableColumnComponent setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
		return this;
	}

	/** A debug column is only shown in debug mode. */
	public TableColumnComponent setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/** Marks the column as a debug column and hides or shows it. */
	public TableColumnComponent setDebug(boolean debug, boolean hidden) {
		setDebug(debug);
		return setHidden(hidden);
	}

	/** Saves the width and visibility of the column; a column with settings of its own adds them. */
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putInteger(KEY_WIDTH, width);
		memento.putBoolean(KEY_HIDDEN, hidden);
	}

	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		restoreValidatedState(memento, cache);
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		width = memento.getInteger(KEY_WIDTH, width);
		hidden = memento.getBoolean(KEY_HIDDEN, hidden);
	}
}
