package com.dynatrace.diagnostics.sdk.ui.components.details;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.Icon;
import com.dynatrace.diagnostics.sdk.ui.components.table.MainTableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 ******************************************************************************
 *
 * The SummaryDetailsProvider provides some helper methods to create the main
 * details view for a table entry
 *
 ******************************************************************************
 */
public class SummaryDetailsProvider<T> implements SummaryDetailsProviderInterface<T> {

    protected static Color getColor(int red, int green, int blue) {
        return ColorManager.getInstance().getSwtColor(RgbColorFactory.createInstance(red, green, blue));
    }
    protected static Color getColor(RgbColor rgb) {
        return ColorManager.getInstance().getSwtColor(rgb);
    }
    
    /**
     * These colors come from ColorManager and are shared, so they are never disposed here.
     */
    static final private Color bodyBackgroundColor = getColor(242, 245, 255);
    static final private Color headlineFontColor = getColor(11, 115, 174);
    static final private Color headlineBackgroundColor = getColor(242, 245, 255);
    static final private Color rowHeaderBackgroundColor = getColor(249, 250, 250);
    static final private Color dataCellBackgroundColor = getColor(255, 255, 255);
    static final private Color fontColor = getColor(45, 62, 114);
    static final private Color headerFontColor = getColor(45, 62, 114);                    
    static final private Color focusHintFontColor = getColor(11, 115, 174);
    
    // night colors
    static final private Color nightBodyBackgroundColor= getColor(1, 9, 19);
    static final private Color nightHeadlineFontColor = getColor(172, 189, 213);
    static final private Color nightHeadlineBackgroundColor = getColor(0, 0, 0);
    static final private Color nightRowHeaderBackgroundColor = getColor(28, 43, 62);
    static final private Color nightDataCellBackgroundColor = getColor(18, 26, 36);
    static final private Color nightHeaderFontColor = getColor(242, 248, 255);
    static final private Color nightFontColor = getColor(255, 255, 255);
    static final private Color nightFocusHintFontColor = getColor(172, 189, 213);

	protected static final int nColumns = 8;
	
	private DataProviderInterface dataProvider;
	private Control hintIcon = null;
	
	public Control getHintIcon() {
		return hintIcon;
	}

	@Override
	public boolean createTooltipContent(Composite cell, T row, TableConfiguration<T> tableConfig, TableColumnGroup columnGroup) {
		return createTooltipContent(cell, row, tableConfig, columnGroup, false);
	}
	
	/**
	 * @return if there are visible columns in the columnGroup.
	 */
	protected boolean isColumnGroupVisible(TableColumnGroup columnGroup, T row) {
		int nColumns = 0;
		for (TableColumnComponent tableColumnComp : columnGroup.getColumns()){
			// A null row counts no columns, so a group is never visible without a row.
			if (row != null && !hideColumnInDetails(tableColumnComp, row)) {
				++nColumns;
			}
		}
		return nColumns > 0;
	}
	
	public boolean createTooltipContent(Composite cell, T row, TableConfiguration<T> tableConfig, TableColumnGroup columnGroup, boolean useLargeFonts) {
		// This is static, so it changes the fonts of every provider's later cells, not just this
		// call's.
		SummaryDetailsProvider.setUseLargeFonts(useLargeFonts);
		
		DetailsTable tooltipTable = null;
		if (columnGroup == null) {
			if (createMainDetails(row)) {
				tooltipTable = createTable(cell, nColumns);
				createDetailsForAllColumnGroups(tooltipTable, tableConfig, row);
			}
			createAdditionalDetails(row, tableConfig, cell);				
		} else {
			if (!isColumnGroupVisible(columnGroup, row)) {
				return false;
			}
			List<TableColumnComponent> columns = columnGroup.getColumns(row);
			tooltipTable = createTable(cell, nColumns);
			createHeadline(tooltipTable, getGroupTitle(columnGroup, row), nColumns);
			
			if (columns.isEmpty())
				return false;
			
			createDetailsForColumns(columns, columnGroup, tableConfig, tooltipTable, row);
			if (allwaysCreateAdditionalDetails()) {
				createAdditionalDetails(row, tableConfig, cell);
			}
		}
		
		// One child means the table holds only the headline, so a notice is added instead of an
		// empty table.
		if (tooltipTable != null && tooltipTable.getChildren().length <= 1) {				
			createNoDetailsAvailable(cell);
		}	
		
		return true;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public boolean createDetailsContent(Composite cell, T row,
			TableConfiguration<T> tableConfig) {
		if(cell == null){	
			return false;
		}

		SummaryDetailsWindow sdw = new SummaryDetailsWindow(cell.getDisplay().getActiveShell());
		sdw.create();

		// Large fonts are used for the separate window. Building the content with a null group
		// renders all column groups.
		boolean result = createTooltipContent(createContent(sdw.getShell()), row, tableConfig, null, true);

		if(result){
			sdw.open();
		} else {
			sdw.close();
		}
		
		// Returns true even when nothing was shown and the window was closed.
		return true;
	}
	
	/**
	 * Creates the Details for the Columns in the Group identified by columDetailGroup
	 * 
	 * (The list of columns has to be precomputed by the caller to check
	 *  if there is something to show at all in this columnGroup.)
	 *    
	 * @param columDetailGroup to be used to determine Params when get Detail Values
	 * @param tableConfig to be used for DataProvider
	 * @param composite to hold the details
	 * @param line or null
	 * @return true if details have been created
	 */
	protected boolean createDetailsForColumns(List<TableColumnComponent> columns, TableColumnGroup columDetailGroup, TableConfiguration<T> tableConfig, Composite composite, T line) {

		// Indices in this array advance only for visible columns, as does columnIndex below. So
		// columnFormats[columnIndex] belongs to the current visible column. Entries past the
		// visible count stay 0.
		int columnFormats[] = computeColumnSpans(columns, line);
		
		int columnIndex = 0;
		int columnCounter = 0;
		if (columDetailGroup.getName() != null && columDetailGroup.getName().equals(MainTableColumnGroup.IDENTIFIER)) {
			addToStartOfMainDetails(line, tableConfig, composite);
		}
		
		for (TableColumnComponent tableColumnComp : columns) {
			String rowHeader = getColumnTitle(tableColumnComp, line);
			if (line != null && !hideColumnInDetails(tableColumnComp, line)) {
				String value = tableConfig.getFormattedDetailValueForColumn(line, tableColumnComp.getIndex());

				++columnCounter;
				// The row header always has span 1, which matches the nRowHeader of 1 in the
				// padding below.
				createTableRowHeaderCell(composite, rowHeader, 1);
				Object retObj = null;
				
				Collection<String> boldTokens = tableConfig.getDetailsFormatTokens(tableColumnComp, line);
				if( boldTokens != null && !boldTokens.isEmpty() ){
			    	// Set after the row header cell on purpose, so only the data cell below is
			    	// highlighted.
			    	setFormatBoldPatternForNextDataText(boldTokens);
				}
				int emptyCells2Add = 0;
				// Pads the last cell before a change of span width, or of the last column, so the
				// next group starts on a fresh row of nColumns cells. For spans {1, 1, 3} with
				// nColumns 8: at index 1 the span changes, so (1 + 1) * 2 % 8 = 4 cells are used
				// and 8 - 4 = 4 are added, giving a value span of 5. At index 2 (the last) 8 - (3
				// + 1) * 1 = 4 are added, giving a value span of 7.
				if (columnIndex + 1 < columnFormats.length && columnFormats[columnIndex] != columnFormats[columnIndex+1]) {
					// Format boundary reached - fill up remaining cells to nColumns
					int nRowHeader = 1;
					// Each visible column takes one row-header cell plus its value span.
					// columnCounter counts columns since the last boundary, so the product is the
					// number of cells used in the current run. A remainder of 0 means the run
					// already ends on a full row.
					int emptyCells = ((columnFormats[columnIndex] + nRowHeader) * columnCounter) % nColumns;
					if (emptyCells != 0)
						emptyCells2Add = nColumns - emptyCells;
					columnCounter = 0;
				} else if (columnIndex == columnFormats.length-1 && columnFormats[columnIndex]+1 < nColumns) {
					// Last element: add empty cells to the end
					int nRowHeader = 1;
					// The modulo gives the cells used in the last row of the run. The condition
					// skips spans of nColumns - 1, which already fill a row together with their
					// header.
					int emptyCells = ((columnFormats[columnIndex] + nRowHeader) * columnCounter) % nColumns;
					if (emptyCells != 0)
						emptyCells2Add = nColumns - emptyCells;
					columnCounter = 0;
				}

				// Color columns show the value as a cell colored by that hex value. All other
				// columns show text with an optional image.
				if (tableColumnComp.getColumnFormat() != ColumnFormat.Color) {
					retObj = createTableImageDataCellWithAlign(composite, value, columnFormats[columnIndex]+emptyCells2Add, tableColumnComp.getAlign(), tableConfig.getImageReferenceForColumn(line, tableColumnComp.getIndex()));
				} else {
					retObj = createTableColorCell(composite, value, columnFormats[columnIndex]+emptyCells2Add);
				}
				
				++columnIndex;
			}
		}

		if (columDetailGroup.getName() != null && columDetailGroup.getName().equals(MainTableColumnGroup.IDENTIFIER)) {
			addToEndOfMainDetails(line, tableConfig, composite);
		}
		return true;
	}		
	
	/**
	 * Create Tooltip Details from all ColumnDetailGroups.
	 * 
	 * @param tableConfig to be used for DataProvider
	 * @param line or null
	 * @return true if details have been created
	 */
	protected boolean createDetailsForAllColumnGroups(DetailsTable tooltipTable, TableConfiguration<T> tableConfig, T line) {
		boolean firstColumnGroup = true;
		
		// value groups are collected and rendered in their own tables afterwards
		List<TableColumnGroup> columnGroups = tableConfig.getColumnGroups();
		ArrayList<ValueGroup> valueGroups = new ArrayList<ValueGroup>();
		for (TableColumnGroup columnGroup : columnGroups) {
			if (!isColumnGroupVisible(columnGroup, line)) {
				continue;
			}
			
			// handle value group
			ValueGroup valueGroup = columnGroup.getValueGroup();
			if (valueGroup != null) {
				// A value group shared by several column groups is rendered once, in the order
				// first seen.
				if (!valueGroups.contains(valueGroup))
					valueGroups.add(valueGroup);
				continue;
			}
			
			// handle non value group column groups
			if (!firstColumnGroup)
				createHorizontalSpacer(tooltipTable, nColumns);				
			firstColumnGroup = false;

			List<TableColumnComponent> columns = columnGroup.getColumns(line);	
			createHeadline(tooltipTable, getGroupTitle(columnGroup, line), nColumns);				
			// Returns at once, leaving later column groups and all value groups unrendered.
			if (columns.isEmpty())
				return false;

			createDetailsForColumns(columns, columnGroup, tableConfig, tooltipTable, line);	
		}
		
		// add value groups with new tables (beneath tooltipTable composite)
		for (ValueGroup valueGroup : valueGroups) {
			if (!createValueGroupDetails(line, valueGroup))
				continue;
			
			Composite tooltipComp = tooltipTable.getParent();
			if (!firstColumnGroup)
				createHorizontalSpacer(tooltipComp);				
			firstColumnGroup = false;

			// One column for the row titles plus one per value.
			tooltipTable = createTable(tooltipComp, valueGroup.getSize()+1);
			// This headline spans one cell, so it takes the top-left corner and the header titles
			// follow it in the first row.
			createHeadline(tooltipTable, valueGroup.getValueGroupTitle());
			
			// create header row
			String[] headerTitles = valueGroup.getValues();
			for (String headerTitle : headerTitles) {
				createTableHeaderCellWithAlign(tooltipTable, headerTitle, 1, ColumnAlign.Center);
			}
			
			// create value rows
			for (int rowIndex=0; rowIndex < valueGroup.getRowSize(); ++rowIndex) {
				createTableRowHeaderCell(tooltipTable, valueGroup.getTitle(rowIndex));
				
				ArrayList<TableColumnComponent> columnComponents = valueGroup.getColumnComponents(rowIndex);
				for (int colIndex=0; colIndex<valueGroup.getSize(); ++colIndex){
					// The row's component list needs at least valueGroup.getSize() entries.
					TableColumnComponent tableColumnComp = columnComponents.get(colIndex);
					// Value groups use the plain formatted value, not the detail value used for
					// ordinary columns.
					createTableImageDataCellWithAlign(tooltipTable, tableConfig.getFormattedValueForColumn(line, tableColumnComp.getIndex()), 1, tableColumnComp.getAlign(), tableConfig.getImageReferenceForColumn(line, tableColumnComp.getIndex()));
				}					
			}
		}
		
		
		return true;
	}
	
	/**
	 * Computes the number of cells which should be reserved horizontally for each column. 
	 * @param columns list of columns
	 * @param line the current line in the table
	 * @return array of cell spans for the array of columns
	 */
	private int[] computeColumnSpans(List<TableColumnComponent> columns, T line) {
		// Span of the value cell only; the caller adds one cell for the row header. Sized to all
		// columns, so hidden ones leave trailing zeros.
		int result[] = new int[columns.size()];
		int i = 0;
		for (TableColumnComponent tableColumnComp : columns) {
			if(hideColumnInDetails(tableColumnComp, line)) continue;
			
			ColumnFormat columnFormat = tableColumnComp.getColumnFormat();
			switch (columnFormat) {
				case Bytes:
				case Decimal:
				case Decimal_Single:
				case Integer:
				case Percentage:
				case PercentageWithFract:
				case Scientific:
				case Color:
					// Span 1 plus the header makes 2 cells, so four such columns share a row of 8.
					result[i] = 1;
					break;
				case Date:
				case Date_ms:
				case Date_noyear:
				case Duration:
				case Duration_ms:
					// Span 3 plus the header makes 4 cells, so two such columns share a row of 8.
					result[i] = 3;
					break;
				case None:
					// Together with the row header this fills a whole row of nColumns cells.
					result[i] = nColumns - 1;
					break;
				default:
					// Unknown formats keep span 0, but i still advances so later entries stay
					// aligned.
					logger.warning("Unknown Column Format");
			}
			++i;
		}
		return result;
	}
	
	/**
	 * Returns the headline for a particular column group. Defaults to using the column group description as headline.
	 * Using this method instead of getDescription directly allows subclasses to provide more detailed headlines depending on selected row for example
	 * @param columnGroup Column group of the header
	 * @param row Row object used to compute the headline or null for methods without respective row reference
	 * @return Translated string used as subheader for whole column group details
	 */
	protected String getGroupTitle(TableColumnGroup columnGroup, T row) {
		String result = columnGroup.getDescription();
		if(result == null || result.length()==0) {
			result = columnGroup.getName();
		}
		return result;		
	}
	
	/**
	 * Returns the column name title for a particular column within its column group.
	 * Using this method instead of getHeaderText directly allows subclasses to provide more detailed column names depending on selected row for example
	 * @param column TableColumnComponent
	 * @param row Row object used to compute the headline or null for methods without respective row reference
	 * @return Translated string used as title for column component details
	 */
	protected String getColumnTitle(TableColumnComponent column, T row) {
		String result = column.getHeaderText();
		if(result == null || result.length()==0) {
			result = column.getAlternativeHeaderText();
		}
		return result;
	}
	
	/**
	 * Gives the subclasses the possibility to add details at the beginning and end of the details table	
	 * @param line The row element to get summary details from
	 * @param tableConfig The table configuration
	 * @param tooltipContainer The component used to add the Details table
	 */
	protected void addToStartOfMainDetails(T line, TableConfiguration<T> tableConfig, Composite tooltipContainer) {
		
	}
	
	protected void addToEndOfMainDetails(T line, TableConfiguration<T> tableConfig, Composite tooltipContainer) {
		addToEndOfMainDetails(line, tooltipContainer);
	}

	/** Adds details at the end of the details table that do not depend on the table configuration; nothing by default. */
	protected void addToEndOfMainDetails(T line, Composite tooltipContainer) {
	}
		
	/**
	 * Gives the subclasses the possibility to create additional details not within the details table
	 * @param line The row element to get summary details from
	 * @param tableConfig The table configuration
	 * @param tooltipContainer The component used to add the details
	 */
	protected void createAdditionalDetails(T line, TableConfiguration<T> tableConfig, Composite tooltipContainer) {
		createAdditionalDetails(line, tooltipContainer);
	}

	/**
	 * Creates additional details that do not depend on the table configuration; nothing by default.
	 * @param line The row element to get summary details from
	 * @param tooltipContainer The component used to add the details
	 */
	protected void createAdditionalDetails(T line, Composite tooltipContainer) {
	}
	
	protected boolean allwaysCreateAdditionalDetails() {
		return false;
	}
	
	/**
	 * Decides whether a specific column should be shown in the detailed view
	 * @return true if the column should be hidden.
	 */
	protected boolean hideColumnInDetails(TableColumnComponent tableColumnComp, T line) {
		// Debug columns appear only in debug mode, and deprecated columns never appear.
		return tableColumnComp.isDeprecated() || (tableColumnComp.isDebug() && !ClientUtils.isDebugMode())
				|| hideColumnInDetails(tableColumnComp.getHeaderText(), line);
	}

	/** Decides by the header text whether a column is hidden in the details; none by default. */
	protected boolean hideColumnInDetails(String columnHeaderText, T line) {
		return false;
	}
	
	/**
	 * Decides whether main details should be shown in details view
	 * @return true if the table with details should be created
	 */
	protected boolean createMainDetails(T line) {
		return true;
	}
	
	/**
	 * Gives custom details a heads-up that the given value group is about to be added
	 * @return true if the value group should be added
	 */
	protected boolean createValueGroupDetails(T line, ValueGroup valueGroup) {
		return true;
	}
	
	/**
	 * @return the dataProvider
	 */
	public DataProviderInterface getDataProvider() {
		return dataProvider;
	}

	/**
	 * @param dataProvider the dataProvider to set
	 */
	public void setDataProvider(DataProviderInterface dataProvider) {
		this.dataProvider = dataProvider;
	}

	/** The viewer whose records the details are of; null if none is set. */
	public AbstractPortletViewer<?, ?> getViewer() {
		return viewer;
	}

	public void setViewer(AbstractPortletViewer<?, ?> viewer) {
		this.viewer = viewer;
	}

	private AbstractPortletViewer<?, ?> viewer;

	private Composite contentComposite; // the main box/composite...
	private static final Logger logger = Logger.getLogger(SummaryDetailsProvider.class.getName());
	/**
	 * Static and shared by all instances, so a reset or a new cell in any provider affects every
	 * other one.
	 */
	protected static StringBuilder detailString; // hold (string) key/values pairs of all detail values
	protected int detailColumnsCounter; // just needed to detect when we reach the end of a line...
	private static final int MIN_CELL_WIDTH = 40;
	private static final int INDENT_WIDTH = 5;
	protected static boolean useLargeFonts = false;
		
	public SummaryDetailsProvider() {
		resetDetails();
	}
	
	/**
	 * Returns the text collected from the created detail cells.
	 * @return the current detail string
	 */
	public static String details(){
		return detailString.toString();
	}
	
	/**
	 * Resets the detail string
	 */
	public static void resetDetails(){
		// Clears the text collected by every instance, because the builder is static.
		detailString = new StringBuilder();
	}
	
	/**
	 * Creates the composite holding all details
	 * 
	 * @return a composite filled with the details
	 */
	public Composite createContent(Composite container) {
		// Each new content starts with an empty detail text and column count.
		resetDetails(); // reset the detail string...
		
		detailColumnsCounter = 0;

		//main scrolled composite area holding everything
		ScrolledComposite scrolledComposite = new ScrolledComposite(container.getShell(), SWT.H_SCROLL | SWT.V_SCROLL);  
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
	// outer grid		
		Layout parentLayout = new GridLayout();
		scrolledComposite.setLayout(parentLayout);

		scrolledComposite.setExpandHorizontal(true);		
 		scrolledComposite.setExpandVertical(true);
 		// Key events go to the focused control, so every created control gets the same listener.
 		scrolledComposite.addKeyListener(new DisposeTooltipShellKeyListener());		 		  		
		scrolledComposite.setBackground(getBodyBackgroundColor());

   		ClientUtils.fixScrollbarStepping(scrolledComposite.getHorizontalBar());
   		ClientUtils.fixScrollbarStepping(scrolledComposite.getVerticalBar());
		
		contentComposite = UiUtils.createComposite(scrolledComposite, SWT.NONE, 1, 4, 4, 1, 1, GridData.FILL_BOTH);
		
		scrolledComposite.setContent(contentComposite);
		
		scrolledComposite.setBackground(getBodyBackgroundColor());
		contentComposite.setBackground(getBodyBackgroundColor());
		contentComposite.addKeyListener(new DisposeTooltipShellKeyListener());
		
		final Composite content = contentComposite;
		// The content is disposed together with the shell that hosts the scrolled composite.
		contentComposite.getShell().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (content != null && !content.isDisposed()) 
					content.dispose();
			}
		});
		
		
		return contentComposite;
	}

	/**
	 * Creates a table in the given composite 
	 * @param composite the parent composite of the table
	 * @param nColumns the number of columns in the table
	 * @return the created table
	 */
	public DetailsTable createTable(Composite composite, int nColumns) {
		DetailsTable table = new DetailsTable(composite, SWT.NONE);
	        
	    GridLayout layout = new GridLayout(nColumns, false);
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    layout.verticalSpacing = 2;
	    layout.horizontalSpacing = 2;
	    table.setLayout(layout);
	    
	    GridData gd = new GridData();
	    gd.verticalAlignment = SWT.TOP;
	    gd.horizontalAlignment = SWT.FILL;
	    gd.grabExcessHorizontalSpace = true;
	    gd.grabExcessVerticalSpace = false;
	    table.setLayoutData(gd);
	    table.setBackground(getBodyBackgroundColor());
	    table.addKeyListener(new DisposeTooltipShellKeyListener());
		return table;
	}
	
	
   /**
    * Creates a new text holding information about missing details
    * @see Messages.SummaryDetailsProvider_STRING_NO_DETAILS_AVAILABLE
    * @param composite the parent composite
    * @return the text control holding the message
    */
    public StyledText createNoDetailsAvailable(Composite composite) {
        return createTableDataCellWithAlign(composite, Messages.SummaryDetailsProvider_STRING_NO_DETAILS_AVAILABLE, nColumns, ColumnAlign.Center);
    }
	
	/**
	 * Creates a single cell element with a height of 15 and is to be used as horizontal divider
	 * @param composite the parent composite
	 */
	public void createHorizontalSpacer(Composite composite){
		createHorizontalSpacer(composite, 1);			
	}
	
	public void createHorizontalSpacer(Composite composite, int horizontalSpan){
		addSpacer(composite, horizontalSpan, 15);
	}

	private void addSpacer(Composite composite, int horizontalSpan, int height){
		
		// remove trailing \t from detail string and replace by new line
		int i =  detailString.length() - 1;
		// A row cut short by a spacer ends in a tab. That tab becomes a line break, and a second
		// break leaves a blank line.
		if (detailString.length() > 0 && "\t".equals(detailString.substring(i))) {
			detailString.replace(i, detailString.length(), BaseConstants.CRLF_OS_INDEPENDENT);
		}
		
		detailString.append(BaseConstants.CRLF_OS_INDEPENDENT);
		detailColumnsCounter = 0;

    	Composite comp = UiUtils.createComposite(composite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
    	comp.setBackground(getBodyBackgroundColor());
    	
    	GridData layData = new GridData();
    	
        layData.horizontalSpan = horizontalSpan;
        layData.heightHint = height;
    	comp.setLayoutData(layData);
    	comp.addKeyListener(new DisposeTooltipShellKeyListener());
    	
	}
	
	/**
	 * Creates a headline
	 * @param table the parent table
	 * @param text the headline text
	 * @return the headline
	 */
	public StyledText createHeadline(Composite table, String text){
		return createHeadline(table, text, 1);
	}
	
	public StyledText createHeadline(Composite table, String text, int horizontalSpan){
		final StyledText headline = createTextCell(table, text, horizontalSpan, ColumnAlign.Left, getHeadlineFontColor(), getHeadlineBackgroundColor(), false);
        headline.setFont(ClientConstants.FONT_SYSTEM_PLUS_3_BOLD);
        headline.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// hide the caret of the headline
				Caret caret = headline.getCaret();
				// A read-only StyledText still shows a caret, so it is hidden on every paint.
				if(caret!=null && !caret.isDisposed()) {
					caret.setVisible(false);
				}
			}
        	
		});			
		return headline;
	}

	/**
	 * Creates a sub headline
	 * @param composite the parent composite
	 * @param text the headline text
	 * @return the headline
	 */
	public StyledText createSubHeadline(Composite composite, String text){
		return createSubHeadline(composite, text, 1);		
	}

	public StyledText createSubHeadline(Composite composite, String text, int horizontalSpan){
		addSpacer(composite, horizontalSpan, 4);
	    
        final StyledText subheadline = createTextCell(composite, text, horizontalSpan, ColumnAlign.Left, getHeadlineFontColor(), getHeadlineBackgroundColor(), false);
        subheadline.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		return subheadline;
	}
	
	public StyledText createMatrixSubHeadline(Composite composite, String text, int horizontalSpan){
        final StyledText subheadline = createTextCell(composite, text, horizontalSpan, ColumnAlign.Left, getHeadlineFontColor(), getHeadlineBackgroundColor(), false);
        subheadline.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		return subheadline;
	}
	
	/**
	 * Creates an empty Table Cell
	 * @param composite the parent composite
	 * @return an empty Table Cell
	 */
	public StyledText createEmptyTableCell(Composite composite, int horizontalSpan) {
		return createTextCell(composite, "", horizontalSpan, ColumnAlign.Left, getHeaderFontColor(), getBodyBackgroundColor(), false, true, null);
	}
	
	/**
	 * Creates a table row header cell
	 * @param composite the parent composite
	 * @param text the row headers test
	 * @return a table row header cell
	 */
	public StyledText createTableRowHeaderCell(Composite composite, String text){
		return createTableRowHeaderCell(composite, text, 1);		
	}
	
	public StyledText createTableRowHeaderCell(Composite composite, String text, int horizontalSpan){
		return createTextCell(composite, text, horizontalSpan, ColumnAlign.Left, getHeaderFontColor(), getRowHeaderBackgroundColor(), true, true, null);
	}

	/**
	 * Creates a table header cell
	 * @param composite the parent composite
	 * @param text the header cells test
	 * @return a table header cell
	 */
	public StyledText createTableHeaderCell(Composite composite, String text) {
		return createTableHeaderCell(composite, text, 1);
	}
	
	public StyledText createTableHeaderCell(Composite composite, String text, int horizontalSpan) {
		StyledText cellStyledText = createTextCell(composite, text, horizontalSpan, ColumnAlign.Left, getHeadlineFontColor(), getHeadlineBackgroundColor(), false);
        cellStyledText.setFont(ClientConstants.FONT_SYSTEM_PLUS_1_BOLD);
		return cellStyledText;
	}
	
	/**
	 * Creates a table header cell
	 * @param composite the parent composite
	 * @param text the header cells test
	 * @param align The alignment of the Symbol.
	 * @return a table header cell
	 */
	public StyledText createTableHeaderCellWithAlign(Composite composite, String text, int horizontalSpan, ColumnAlign align) {
		StyledText cellStyledText = createTextCell(composite, text, horizontalSpan, align, getHeadlineFontColor(), getHeadlineBackgroundColor(), false);
        cellStyledText.setFont(ClientConstants.FONT_SYSTEM_NORMAL);
		return cellStyledText;
	}
	
	public StyledText createTableHeaderCellWithAlign(Composite composite, String text, int horizontalSpan, ColumnAlign align, boolean withInfoIcon) {
		StyledText cellStyledText = createTextCellWithOptions(composite, text, horizontalSpan, align, getHeadlineFontColor(), getHeadlineBackgroundColor(), false, false, null, withInfoIcon);
        cellStyledText.setFont(ClientConstants.FONT_SYSTEM_NORMAL);
		return cellStyledText;
	}

	
	/**
	 * Creates a table sub header cell
	 * @param composite the parent composite
	 * @param text the header cells test
	 * @return a table sub header cell
	 */
	public StyledText createTableSubHeaderCell(Composite composite, String text) {
		return createTableSubHeaderCell(composite, text, 1);
	}
	
	public StyledText createTableSubHeaderCell(Composite composite, String text, int horizontalSpan) {
		final StyledText cellStyledText = createTextCell(composite, text, horizontalSpan, ColumnAlign.Left, getHeadlineFontColor(), getHeadlineBackgroundColor(), false);
		cellStyledText.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		return cellStyledText;
	}
	
	/**
	 * Creates a table sub header cell
	 * @param composite the parent composite
	 * @param text the header cells test
	 * @param align The alignment of the symbol.
	 * @return a table sub header cell
	 */
	public StyledText createTableSubHeaderCellWithAlign(Composite composite, String text, int horizontalSpan, ColumnAlign align) {
		final StyledText cellStyledText = createTextCell(composite, text, horizontalSpan, align, getHeadlineFontColor(), getHeadlineBackgroundColor(), false);
		cellStyledText.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		return cellStyledText;
	}
	
	/**
	 * Creates a styled text or extended text depending on the length of the text
	 */
    protected StyledText createTextControl(Composite composite, int style, String text) {
		StyledText control;
		// Texts longer than textLimit (1000 by default) go to an ExtendedTextControl that pages
		// them.
		if(text.length()>textLimit) {
			control = new ExtendedTextControl(composite,style);
			((ExtendedTextControl) control).setTextPageLimit(textLimit);
			((ExtendedTextControl) control).setBreakOnlyNewline(breakOnlyNewline);
		} else {
			control = new StyledText(composite, style);
		}		
		return control;
	}
    
	private int textLimit = 1000;
    /**
     * Sets the limit of the amount of characters to be shown.
     * If a text with more characters will be set then a ExtendedTextControl will be created
     * @param limit
     */
    public void setTextLimit(int limit) {
		this.textLimit  = limit;
	}
    
    public int  getTextLimit() {
		return this.textLimit;
	}
    
    private boolean breakOnlyNewline = false;
    
    public void setBreakOnlyNewline(boolean breakOnlyNewline) {
		this.breakOnlyNewline = breakOnlyNewline;		
	}
    
    public boolean isBreakOnlyNewline() {
		return this.breakOnlyNewline;		
	}
    
	/**
	 * Creates a table data cell
	 * @param composite the parent composite
	 * @param text the data cells text
	 * @return a table data cell
	 */
	public StyledText createTableDataCell(Composite composite, String text) {
		return createTableDataCell(composite, text, 1);
	}
	
	/**
	 * Creates a table data cell with an image
	 * @param composite the parent composite
	 * @param text the data cells text
	 * @return a table data cell
	 */
	public StyledText createTableImageDataCell(Composite composite, String text, ImageReference image) {
		return createTextCell(composite, text, 1, ColumnAlign.Left, getFontColor(), getDataCellBackgroundColor(), false, false, image);
	}
	
	/**
	 * Creates a table data cell with an image
	 * @param composite the parent composite
	 * @param text the data cells text
	 * @return a table data cell
	 */
	public StyledText createTableImageDataCellWithAlign(Composite composite, String text, int horizontalSpan, ColumnAlign align, ImageReference image) {
		if(align == ColumnAlign.Center){
			align = ColumnAlign.Left; // centered data cells are shown left aligned
		}
		return createTextCell(composite, text, horizontalSpan, align, getFontColor(), getDataCellBackgroundColor(), false, false, image);
	}
	
	public StyledText createTableDataCell(Composite composite, String text, int horizontalSpan) {
		return createTableDataCellWithAlign(composite, text, horizontalSpan, ColumnAlign.Left);
	}
	
	/**
	 * Creates a table cell with the background color depending on the given HexColorCode
	 * @param composite
	 * @param hexColor
	 * @return the created cell
	 */
	public StyledText createTableColorCell(Composite composite, String hexColor) {
		return createTableColorCell(composite, hexColor, 1);
	}
	
    public StyledText createTableColorCell(Composite composite, String hexColor, int horizontalSpan) {
        if (hexColor == null) {
            // A missing value is shown as white.
            hexColor = "#ffffff";
        }

        RgbColor rgbM = ColorUtils.createColorFromHexString(hexColor);
        
        // This Color is created here rather than taken from ColorManager, so it has to be disposed
        // with the cell.
        final Color bkgCol = new Color(Display.getDefault(), rgbM.getRed(), rgbM.getGreen(), rgbM.getBlue());
        
        // Font and background use the same color, so the hex text blends into the cell while still
        // reaching detailString.
        final StyledText result = createTextCell(composite, hexColor, horizontalSpan, ColumnAlign.Left, bkgCol, bkgCol, false);
        result.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                if (!bkgCol.isDisposed()) {
                    bkgCol.dispose();
                }
            }
        });
        return result;
    }
    
	/**
	 * Creates a table cell
	 * @param composite
	 * @param text
	 * @param align
	 * @return the created cell
	 */
	public StyledText createTableDataCellWithAlign(Composite composite, String text, ColumnAlign align) {
		return createTableDataCellWithAlign(composite, text, 1, align);
	}
	
	public StyledText createTableDataCellWithAlign(Composite composite, String text, int horizontalSpan, ColumnAlign align) {
		if(align == ColumnAlign.Center){
			align = ColumnAlign.Left; // centered data cells are shown left aligned
		}
		return createTextCell(composite, text, horizontalSpan, align, getFontColor(), getDataCellBackgroundColor(), false);
	}
	
	private StyledText createTextCell(Composite composite, String text, int horizontalSpan, ColumnAlign align, Color fontColor, Color bkgColor, boolean headerRow) {
		return createTextCell(composite, text, horizontalSpan, align, fontColor, bkgColor, headerRow, false, null);
	}
		
	private StyledText createTextCell(Composite composite, String text, int horizontalSpan, ColumnAlign align, Color fontColor, Color bkgColor, boolean headerRow, boolean bold, ImageReference icon) {
		 return createTextCellWithOptions(composite, text, horizontalSpan, align, fontColor, bkgColor, headerRow, bold, icon, false);
	}
	
	private StyledText createTextCellWithOptions(Composite composite, String text, int horizontalSpan, ColumnAlign align, Color fontColor, Color bkgColor, boolean headerRow, boolean bold, ImageReference icon, boolean withInfoIcon) {
		if (text == null) {
			text = "";
		}
		// detailColumnsCounter belongs to the instance, while detailString is static. Creating
		// cells in several providers at once interleaves the shared text.
		detailColumnsCounter += horizontalSpan;

		// Header cells are created without MULTI and WRAP, so they stay on a single line.
		if(headerRow) {
			// The colon is both shown in the cell and written into detailString.
			text += ":";
		}
		detailString.append(text);
		// The parent must have a GridLayout, otherwise the cast fails. Cells are joined by tabs,
		// and a line break is written once the spans reach the grid's column count.
		if (detailColumnsCounter == ((GridLayout)composite.getLayout()).numColumns) {
			detailString.append(BaseConstants.CRLF_OS_INDEPENDENT);
			detailColumnsCounter = 0;
		} else { 
			detailString.append("\t");
		}
		
		int styleInt = SWT.READ_ONLY;
        if (!headerRow) {
        	styleInt |= SWT.MULTI | SWT.WRAP;
        }
        
        if (align != ColumnAlign.Left) {
            if (align == ColumnAlign.Right) {
                styleInt |= SWT.RIGHT;

            } else if (align == ColumnAlign.Center) { 
            	// on Linux centered cells are left aligned
            	boolean isLinux = Platform.getOS().equals(Platform.OS_LINUX);
            	// Linux gets SWT.LEFT instead of SWT.CENTER, so centered cells show left aligned
            	// there.
            	styleInt |= isLinux ? SWT.LEFT : SWT.CENTER;
            }
        }
        
        StyledText temp = null;
        
        // With an image or info icon, a wrapper composite holds the label, the text and the icon.
        // The wrapper takes the span in the outer grid.
        if(icon != null || withInfoIcon) {
        	int nbrColumns = 1;
        	if(icon != null)
        		nbrColumns++;
        	if(withInfoIcon) {
        		nbrColumns++;
            }
        	
        	Composite compositeTemp = new Composite(composite,SWT.NONE);
        	compositeTemp.setBackground(bkgColor);
        	GridLayout layout = new GridLayout(nbrColumns,false);
        	layout.marginHeight = 0;
        	layout.marginWidth = 0;
        	compositeTemp.setLayout(layout);
        	GridData data = new GridData(GridData.FILL_BOTH);
        	data.horizontalSpan = horizontalSpan;
        	data.minimumWidth = MIN_CELL_WIDTH;
        	compositeTemp.setLayoutData(data);
        	
        	// From here on, children go into the wrapper rather than the table.
        	composite = compositeTemp; 
        }
        
        if(icon != null) {

	        Label label = new Label(composite,SWT.NONE);
	        label.setImage(ImageManager.instance().createImage(icon));
	        label.setBackground(bkgColor);
	        final ImageReference reference = icon;
	        label.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					// Each createImage for this label is paired with a release when the label is
					// disposed.
					ImageManager.instance().releaseImage(reference);
				}
			});

	    	GridData layData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
	    	layData.horizontalIndent = getIndentForText();

	    	label.setLayoutData(layData);
        }
        
        temp = createTextControl(composite, styleInt, text);
        
		if (withInfoIcon) {
			Icon icon1 = new Icon(composite, SWT.NONE);
			icon1.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).hint(18, 18).create());
			icon1.setBackground(bkgColor);
			icon1.setIcon("appoverview/info.png");
			icon1.setMouseOverImage("appoverview/info_glow.png");
			// Only the most recently created info icon is kept.
			hintIcon = icon1;
		}
        
        if (!bold) {
        	if(SummaryDetailsProvider.useLargeFonts) {
        		temp.setFont(ClientConstants.FONT_SYSTEM_NORMAL);
        	} else {
        		temp.setFont(ClientConstants.FONT_SYSTEM_MINUS_1_NORMAL);
        	}
        } else {
        	if(SummaryDetailsProvider.useLargeFonts) {
        		temp.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        	} else {
        		temp.setFont(ClientConstants.FONT_SYSTEM_MINUS_1_BOLD);
        	}
        }
    	fillCell(temp, text);
    	GridData layData = new GridData(GridData.FILL_BOTH);
        // Inside a wrapper the span is already on the wrapper, so the text is only centered
        // vertically next to the image.
        if (icon == null) {
        	layData.horizontalSpan = horizontalSpan;
        } else {
        	layData.verticalAlignment = GridData.CENTER;
        }
        // wrap long texts at a fixed width unless only newlines break them
        if (text.length()>100 && !breakOnlyNewline) {
        	// Long texts get a fixed hint of 400 so the grid wraps them instead of widening the
        	// table. breakOnlyNewline turns this off.
        	layData.widthHint = 400; 
        }
        // keep a minimal width
        layData.minimumWidth = MIN_CELL_WIDTH;

        if (headerRow){
        	// Header cells are pinned to the width of their text, with a floor of 40, so labels
        	// never wrap or shrink.
        	layData.minimumWidth = Math.max(MIN_CELL_WIDTH, temp.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        	layData.widthHint = layData.minimumWidth;
        }
        // With an info icon the text keeps its default layout data inside the wrapper, and layData
        // is dropped.
        if(!withInfoIcon) {
        	temp.setLayoutData(layData);
        }
        temp.setBackground(bkgColor);
        temp.setForeground(fontColor);
        temp.setMargins(TEXT_MARGIN,TEXT_MARGIN,TEXT_MARGIN,TEXT_MARGIN);
        temp.addKeyListener(new DisposeTooltipShellKeyListener());
		if(!boldTokens.isEmpty()){
	    	applyBoldTokens(temp);
    	}
        
        return temp;
	}

	protected void fillCell(StyledText cell, String defaultValue) {
		// fill the cell with (final) content - can be overridden by subclasses (e.g. to be formatted)
		cell.setText(defaultValue);
	}

	/**
	 * Creates the mainframe source information table
	 * @param detailsComposite the parent composite
	 * @param sourceCodeInformation the rows of source information
	 */
	public void createCicsDb2SourceDetails(Composite detailsComposite, List<List<String>> sourceCodeInformation) {
		
		//source information for cics and db2
		if(!sourceCodeInformation.isEmpty()){
			createHorizontalSpacer(detailsComposite);
			DetailsTable sourceDetailsTable = createTable(detailsComposite, 2);
			createHeadline(sourceDetailsTable, Messages.SummaryDetailsProvider_STRING_SOURCE_INFORMATION_MAINFRAIME, 2);
			new ExtendedTableControl<T>(sourceDetailsTable, this, 10, 2, sourceCodeInformation, Arrays.asList(ColumnAlign.Left,ColumnAlign.Left) , Arrays.asList(1,1));
		}
	}

	/**
	 * Creates the source file and line information table
	 * @param detailsComposite the parent composite
	 */
	public void createSourceDetails(Composite detailsComposite, String sourceFilename, int sourceLine) {
		createSourceDetails(detailsComposite, Messages.SummaryDetailsProvider_STRING_SOURCE_INFORMATION, sourceFilename, sourceLine);
	}
	
	public void createSourceDetails(Composite detailsComposite, String headline, String sourceFilename, int sourceLine) {
		// Four columns fit the two header/value pairs (file name and line) in one row under a
		// headline spanning all four.
		DetailsTable detailsTable = createTable(detailsComposite, 4);
		createHeadline(detailsTable, headline, 4);
		createTableRowHeaderCell(detailsTable, Messages.SummaryDetailsProvider_TABLE_ROW_HEADER_FILE_NAME);
		if(sourceFilename != null){
			createTableDataCell(detailsTable, UiUtils.replaceEmpty(sourceFilename));
		} else {
			createTableDataCell(detailsTable, NULL_VALUE);
		}
		createTableRowHeaderCell(detailsTable, Messages.SummaryDetailsProvider_TABLE_ROW_HEADER_LINE);
		createTableDataCellWithAlign(detailsTable, TableColumnComponent.FORMAT_INTEGER.format(Integer.valueOf(sourceLine)), ColumnAlign.Right);
	}
	
	public StyledText setStyle(StyledText text, boolean bold) {
		if (!bold) {
			if (useLargeFonts) {
				text.setFont(ClientConstants.FONT_SYSTEM_NORMAL);
			} else {
				text.setFont(ClientConstants.FONT_SYSTEM_MINUS_1_NORMAL);
			}
		} else {
			if (useLargeFonts) {
				text.setFont(ClientConstants.FONT_SYSTEM_BOLD);
			} else {
				text.setFont(ClientConstants.FONT_SYSTEM_MINUS_1_BOLD);
			}
		}
		return text;
	}

	public StyledText setColor(StyledText text, Color color) {
		text.setForeground(color);
		return text;
	}
	
	public static boolean isUseLargeFonts() {
		return useLargeFonts;
	}

	public static void setUseLargeFonts(boolean useLargeFonts) {
		SummaryDetailsProvider.useLargeFonts = useLargeFonts;
	}

	protected final static int BOLD_TEXTLIMIT=10000; 
	private final Set<String> boldTokens = new HashSet<String>();
    protected static final String NULL_VALUE = "-";
    protected static final int MAX_WIDTH = 840;
    protected static final int MAX_HEIGHT = 680;
    public static final int TEXT_MARGIN = 2;
    
	protected String handleNull(String value) {
		return (value == null) ? NULL_VALUE : value;
	}

	/**
	 * Adds the tokens that need to be highlighted inside of text
	 * @param tokens Collection of Strings with the tokens that need to be highlighted
	 */
	public void setFormatBoldPatternForNextDataText(Collection<String> tokens) {
		// Tokens are picked up by the next text cell created, so they must be set just before that
		// cell. The caller creates the row header first and the data cell after.
		boldTokens.clear();

		if (tokens != null)
			boldTokens.addAll(tokens);
	}

	/**
	 * Apply the boldTokens if existing.
	 */
	private void applyBoldTokens(StyledText text) {
		// apply bold patterns
		String txt = text.getText();
		if(txt.length()>BOLD_TEXTLIMIT){
			// skip formatting of very long texts
	        logger.info("Skipping the bold token formatting, since the text limit was exceeded");
	        boldTokens.clear();
	        return;
		}
		final List<StyleRange> list=internalFormatBold(txt);
	    // The ranges are sorted by start because StyledText.setStyleRanges rejects unordered
	    // ranges with an IllegalArgumentException. Start offsets are never negative, so the
	    // subtraction in the comparator cannot overflow.
	    StyleRange mRanges[]=new StyleRange[list.size()];
	    mRanges=list.toArray(mRanges);

	    // sort the ranges by start offset
	    Arrays.sort(mRanges, new Comparator<StyleRange>(){
			@Override
			public int compare(StyleRange arg0, StyleRange arg1) {
				return arg0.start-arg1.start;
			}
	    });

	    for (StyleRange styleRange : mRanges) {
	        styleRange.foreground = text.getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);
	    }
		
	    try {
			// Overlapping ranges are still rejected. Then the text stays unstyled and only a
			// warning is logged.
			text.setStyleRanges(mRanges);
		}
		catch (IllegalArgumentException e) {
	        logger.log(Level.WARNING, "Invalid StyleRange detected when formatting bold tokens for text '" + txt + "'.");
		}
		// Tokens apply to one cell only; the next cell starts without bold tokens.
		boldTokens.clear();
	}
	
	private int indexOfDelimiter(String text,int offset){
		int indexes[] = new int[]{
		    text.indexOf(' ',offset),
		    text.indexOf('(',offset),
		    text.indexOf(')',offset),
		    text.indexOf('[',offset),
		    text.indexOf(']',offset),
		    text.indexOf(',',offset)
		};
		Arrays.sort(indexes);
		for (int i=0;i<indexes.length;i++){
			// After sorting, the first non-negative entry is the nearest delimiter; -1 means none
			// remains.
			if (indexes[i]>=0) return indexes[i];
		}
		return -1;
	}
	
	/**
	 * Formats all tokens in tokens list with bold
	 * @param text the text to process
	 * @return list with start/length to set as bold
	 */
	protected List<StyleRange> internalFormatBold(String text) {
	    String token;
	    // Matching runs on the lowercased text, so only lowercase entries in boldTokens can ever
	    // match. The offsets still apply to the original text because both have the same length
	    // here.
	    String txt = text.toLowerCase();
	    boolean isSingleQuote=false;
	    boolean isDoubleQuote=false;
	    boolean endOfString = true;
	    // The text is cut into tokens at spaces, parentheses, square brackets and commas. For
	    // "select a, b from t" with token "from", one range is produced with start 12 and length
	    // 4.
	    int index = indexOfDelimiter(txt,0);
	    
	    int noQuoteIndex = 0;
	    
	    int searchQuotesSingle = txt.indexOf('\'');
	    int searchQuotesDouble = txt.indexOf('\"');

	    List<StyleRange> list = new ArrayList<StyleRange>();

	    while (index >= 0) {
	    	if (isSingleQuote){
				searchQuotesSingle=txt.indexOf('\'',searchQuotesSingle+1);
				// With no closing quote the quote is ignored. Scanning then resumes from the same
				// position with the quote treated as an ordinary character.
				if (searchQuotesSingle<0) isSingleQuote=false;
				else{
					// Scanning resumes at the first delimiter after the closing quote. If there is
					// none, index becomes -1 and the loop ends without checking the rest.
					index=indexOfDelimiter(txt,searchQuotesSingle+1);
					searchQuotesSingle=txt.indexOf('\'',index+1);
					searchQuotesDouble=txt.indexOf('\"',index+1);
					isSingleQuote=false;
					noQuoteIndex = index; // set new noQuoteIndex
				}
	    	} else if (isDoubleQuote){
				searchQuotesDouble=txt.indexOf('\"',searchQuotesDouble+1);
				if (searchQuotesDouble<0) isDoubleQuote=false;
				else{
					index=indexOfDelimiter(txt,searchQuotesDouble+1);
					searchQuotesDouble=txt.indexOf('\"',index+1);
					searchQuotesSingle=txt.indexOf('\'',index+1);
					isDoubleQuote=false;
					noQuoteIndex = index;
				}
    		} else {// no open quote, so split at the delimiter
				// A quote before the next delimiter switches to skipping mode. No token is checked
				// up to the closing quote, so quoted text is never bolded.
				if (searchQuotesSingle>=0 && searchQuotesSingle<index)isSingleQuote=true;
				if (searchQuotesDouble>=0 && searchQuotesDouble<index)isDoubleQuote=true;
				if (!isSingleQuote && !isDoubleQuote){//still no quote
		    		token = txt.substring(noQuoteIndex, index);
		    		if (boldTokens.contains(token)) {
	    				final StyleRange mStyle = new StyleRange();
	    				mStyle.start = noQuoteIndex;
	    				mStyle.length = index-noQuoteIndex;
	    				mStyle.fontStyle = SWT.BOLD;
	
	    				list.add(mStyle);
		    		}
		    		// Skips the delimiter itself. Two adjacent delimiters therefore yield an empty
		    		// token.
		    		noQuoteIndex = index + 1;
		            index = indexOfDelimiter(txt,noQuoteIndex);
		            if (index < 0){
		            	// When no delimiter is left, the end of the text is used once so the final
		            	// token is still checked. endOfString stops this from repeating, and the
		            	// loop then ends.
		            	if (endOfString) index = txt.length();
		            	endOfString=false;
		            }
				} else{// both quote kinds open: follow the one that comes first
					// If both quote kinds open before the delimiter, the one that appears first is
					// followed.
					if (isSingleQuote && isDoubleQuote){
						isSingleQuote=(searchQuotesSingle<searchQuotesDouble);
						isDoubleQuote=!isSingleQuote;
					}
				}
	    	}
	    }
		return list;
	}
	    
	/**
	 * Indicates if the current theme is a night mode theme
	 */
	static final public boolean isNightMode(){
		if (ClientUtils.getThemeProvider() != null && ClientUtils.getDisplay() != null) {
			// shells other than the client shell and its tooltips use the day colors
			Shell activeShell = ClientUtils.getDisplay().getActiveShell();
			// Only the client shell and shells marked as its tooltips follow the theme; every
			// other active shell uses day colors.
			if (activeShell != null && activeShell.getData("IsClientShellToolTip") == null
					&& activeShell != ClientUtils.getClientShell()) {
				return false;
			}
			return !ClientUtils.getThemeProvider().isDefaultThemeApplied();
		}
		return false;
	}
	
	static final public Color getBodyBackgroundColor() {
		// Colors are chosen when a widget is created, so cells keep the theme of the shell that
		// was active at that time.
		return isNightMode() ? nightBodyBackgroundColor : bodyBackgroundColor;
	}

	static final public Color getHeadlineFontColor() {
		return isNightMode() ? nightHeadlineFontColor : headlineFontColor;
	}

	static final public Color getHeadlineBackgroundColor() {
		return isNightMode() ? nightHeadlineBackgroundColor : headlineBackgroundColor;
	}

	static final public Color getRowHeaderBackgroundColor() {
		return isNightMode() ? nightRowHeaderBackgroundColor : rowHeaderBackgroundColor;
	}

	static final public Color getDataCellBackgroundColor() {
		return isNightMode() ? nightDataCellBackgroundColor : dataCellBackgroundColor;
	}

	static final public Color getFocusHintFontColor() {
		return isNightMode() ? nightFocusHintFontColor : focusHintFontColor;
	}
	
	static final public Color getFontColor() {
		return isNightMode() ? nightFontColor : fontColor;
	}
	
	static final public Color getHeaderFontColor() {
		return isNightMode() ? nightHeaderFontColor : headerFontColor;
	}
	
	static final protected int getIndentForText() {
		return INDENT_WIDTH;
	}
	
}
