/*
 * Builds the tooltip and details panels for one activity. The input is first turned into an
 * ActivityNode and its statistics are calculated. Rows are then added through the inherited table
 * helpers. With no column group and a network activity whose request content is available, the
 * panel is split into a details tab and a content tab. The content text is kept in contentText,
 * and createDetailsContent writes it into textViewer. The tab, composite and viewer fields are
 * rebuilt each time such a tooltip is created, so createDetailsContent relies on the viewer made
 * by the latest createTooltipContent.
 */
package com.dynatrace.diagnostics.browser.client.details;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.text.JavaLikeSourceCodeView;
import com.dynatrace.diagnostics.browser.client.sdk.text.TextView;
import com.dynatrace.diagnostics.browser.client.views.ActivityPath;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.ActivityWithArguments;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.statistics.Statistics;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ActivityDetailsProvider<T>	extends BrowserDiagnosticsDetailsProvider<T>
{
	private CTabFolder tabs;
	private CTabItem detailsTab;
	private Composite details;
	private CTabItem contentTab;
	private Composite content;
	private TextView textViewer;
	/**
	 * Request body for the content tab. It stays null unless the last tooltip was a network
	 * activity with content.
	 */
	private String contentText;
	
	@Override
	public boolean createTooltipContent(Composite parent, T type, TableConfiguration<T> tableConfig, TableColumnGroup columnGroup, boolean largeFonts)
	{	
		setUseLargeFonts(largeFonts);
		// Cleared first so that text from an earlier network tooltip is never applied to a later
		// tooltip without content.
		contentText = null;
	
		Composite table = null;
		ActivityNode node = getActivitiyNodeForType(type);
		if (node != null)
		{
			// Statistics must be calculated before the rows read the invocation count, total
			// duration and internal duration.
			node.calculateStatistics();
			if (columnGroup == null)
			{
				String[] content = null;
				Composite composite = parent;
				
				// Only network activities can produce content. Element 0 is used as the content
				// type that picks the viewer, and element 1 is kept as the text.
				if (node.getPrototype() instanceof NetworkActivity)
				{
					content = getNetworkRequestContent((NetworkActivity)node.getPrototype());
				}
				
				if (content != null)
				{
					createTabs(parent);
					// Once tabs exist, the detail rows go into the details tab instead of directly
					// into parent.
					composite = details;
					createContentViewer(this.content, content[0]);
					contentText = content[1];
				}
				
				table = createActivityTotalDetails(composite, node);
			}
			else
			{
				table = createActivityMainDetails(parent, node);
			}
		}
		
		// A table with at most one child control counts as empty, so a no-details notice is added.
		// Unsupported input types leave table null, and then no notice is shown. The method still
		// returns true.
		if (table != null && table.getChildren().length <= 1)
		{
			createNoDetailsAvailable(parent);
		}
		
		return true;
	}
	
	@Override
	public boolean createDetailsContent(Composite parent, T record, TableConfiguration<T> tableConfig)
	{
		boolean ret = super.createDetailsContent(parent, record, tableConfig);
		
		// contentText is reset for each tooltip and only set when a network tooltip has stored
		// request content.
		if (contentText != null)
			textViewer.setText(contentText);
		
		return ret;
	}

	private Composite createActivityMainDetails(Composite parent, ActivityNode node)
	{
		Composite table = createTable(parent, MessageConstants.DETAILS_ACTIVITIY_HEADER);
		
		// The kind name is also used in the else branch below, where the name row is left out when
		// the node name equals the kind.
		String kind = ActivityKind.getName(node.getPrototype().getKind());
		Activity prototype = node.getPrototype();

		createRow(table, MessageConstants.DETAILS_ACTIVITIY_ROW_KIND, ActivityKind.getName(node.getPrototype().getKind()), ColumnAlign.Left);
		
		if (prototype instanceof ActivityWithArguments)
		{
			ActivityWithArguments a = (ActivityWithArguments)prototype;
			String name = a.getActivityName();
			String thiz = a.getThis();
			String[] args = a.getArguments();
			String returnValue = a.getReturnValue();
			
			createRow(table, MessageConstants.DETAILS_ACTIVITIY_ROW_NAME, name, ColumnAlign.Left);
			
			if (thiz != null)
			{
				createRow(table, "this", thiz, ColumnAlign.Left);
			}
			
			if (args != null && args.length > 0)
			{
				// Rows are numbered from 1, so two arguments give "Argument 1" and "Argument 2".
				for(int i = 0; i < args.length; i++)
				{
					createRow(table, "Argument " + (i + 1), args[i], ColumnAlign.Left);
				}
			}
			
			if (returnValue != null)
			{
				createRow(table, "Return value", returnValue, ColumnAlign.Left);
			}
		}
		else
		{
			String nodeName = node.getName();
			// If a node is named the same as its kind, for example both are the same string, a
			// name row would only repeat the kind row.
			if (!kind.equals(nodeName))
			{
				createRow(table, MessageConstants.DETAILS_ACTIVITIY_ROW_NAME, nodeName, ColumnAlign.Left);
			}
		}
		
		createRow(table, MessageConstants.DETAILS_ACTIVITIY_ROW_INVOCATIONS, Integer.toString(node.getNumInvocations()), ColumnAlign.Left);
		createRow(table, MessageConstants.DETAILS_ACTIVITIY_ROW_TIME_TOTAL, Formatter.getDurationInMillisecondsAndMicrosWithUnit(node.getDuration()), ColumnAlign.Left);
		createRow(table, MessageConstants.DETAILS_ACTIVITIY_ROW_TIME_EXEC, Formatter.getDurationInMillisecondsAndMicrosWithUnit(node.getInternalDuration()), ColumnAlign.Left);
		
		return table;
	}
	
	private Composite createActivityTotalDetails(Composite parent, ActivityNode node)
	{
		// Adds the main rows first, then script execution and top contributors. After that it adds
		// aggregated statistics when the node groups more than one activity, or request details
		// when a single activity is a network request.
		Composite table = createActivityMainDetails(parent, node);
		
		createScriptExecutionDetails(parent, node, true);
		createTopContributorDetails(parent, node);
		
		if (node.getActivities().size() > 1)
		{
			createHorizontalSpacer(parent);
			createAggregatedDetails(parent, Statistics.calculateActivitiesStatistics(node), MessageConstants.DETAILS_AGGREGATION_HEADER, true);
		}
		else if (node.getPrototype() instanceof NetworkActivity)
		{
			createHorizontalSpacer(parent);
			createNetworkRequestDetails(parent, (NetworkActivity)node.getPrototype());
		}              
		
		return table;
	}
	
	/**
	 * An Activity or an ActivityPath's activity is wrapped in a new node, and an ActivityNode is
	 * used as it is. Any other type yields null.
	 */
	private ActivityNode getActivitiyNodeForType(T type)
	{
		if (type instanceof Activity)
		{
			return new ActivityNode((Activity)type);
		}
		else if (type instanceof ActivityNode)
		{
			return (ActivityNode)type;
		}
		else if (type instanceof ActivityPath)
		{
			return new ActivityNode(((ActivityPath)type).getActivity());
		}
		
		return null;
	}
	
	private void createTabs(Composite parent)
	{
		tabs = new CTabFolder(parent, SWT.BORDER | SWT.FLAT | SWT.TOP);
		
		tabs.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabs.setBorderVisible(false);
		tabs.setSimple(false);
		tabs.setTabPosition(SWT.BOTTOM);
		// Gradient for the selected tab: two highlight-shadow colors and then the widget
		// background, at 25% and 100%, drawn vertically.
		tabs.setSelectionBackground(new Color[] { parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
				parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
				parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) }, new int[] { 25, 100 }, true);
		tabs.setBackground(getBodyBackgroundColor());

		detailsTab = new CTabItem(tabs, SWT.NONE);
		detailsTab.setText(MessageConstants.DETAILS_TAB_DETAILS);
		details = createTabComposite(tabs, detailsTab);

		contentTab = new CTabItem(tabs, SWT.NONE);
		contentTab.setText(MessageConstants.DETAILS_TAB_CONTENT);
		content = createTabComposite(tabs, contentTab);

		// The details tab is shown first, and the content tab is opened by the user.
		tabs.setSelection(detailsTab);
	}
	
	private Composite createTabComposite(CTabFolder tabs, CTabItem tab)
	{
		Composite composite = new Composite(tabs, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());
		composite.setBackground(getBodyBackgroundColor());
		// Binds the composite to the tab so that selecting the tab shows it.
		tab.setControl(composite);
		
		return composite;
	}
	
	private void createContentViewer(Composite parent, String contentType)
	{
		// Lowercasing makes the checks case-insensitive. "javascript" matches anywhere in the
		// type, while HTML must start with "text/html". Anything else gets a plain view.
		contentType = contentType.toLowerCase();
		
		if (contentType.contains("javascript"))
		{
			textViewer = JavaLikeSourceCodeView.createJavaScriptView();
		}
		else
		{
			if (contentType.startsWith("text/html"))
			{
				textViewer = JavaLikeSourceCodeView.createHtmlView();
			}
			else
			{
				textViewer = JavaLikeSourceCodeView.createPlainView();
			}
		}

		textViewer.createContent(parent, SWT.BORDER);
		StyledText text = textViewer.getTextWidget();
		// Matches the tooltip body so the viewer does not stand out against the panel.
		text.setBackground(getBodyBackgroundColor());
		textViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
	}
}
