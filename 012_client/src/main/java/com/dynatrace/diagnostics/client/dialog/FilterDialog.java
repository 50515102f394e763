/*
 * Shows a resizable tabbed dialog for editing a PurePath filter: a General tab for the
 * all-or-time-range mode, checkbox tables of agents and APIs, and text patterns for web pages and
 * web requests. The constructor seeds shared sets of agent and API records from the lists it is
 * given. Each tab is a FilterCriteriaComponent that builds its widgets and fills them through
 * update. When OK is pressed, applyChanges has each tab write its state onto the
 * DefaultExecPathSelector passed in, and then turns the web page and web request patterns into
 * path meta criteria on that selector. The caller reads the changed selector back through
 * getExecPathFilter.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.components.DateAndTimePicker;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.StringMatchPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.APIFilterRecord;
import com.dynatrace.diagnostics.server.shared.AgentsFilterRecord;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathFilterCriteria;
import com.dynatrace.diagnostics.server.shared.ExecPathFilterCriteria.MatchTypes;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ServletFilterCriteria;
import com.dynatrace.diagnostics.server.shared.WebpageFilterCriteria;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AgentExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.WebPageFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.WebRequestFilterCriterion;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.util.TimeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Works on the selector it is given, not a copy: mode, timeframe, path keys and added criteria all
 * land on that instance.
 */
public class FilterDialog extends TitleAreaDialog {
	
	/**
	 * When false, no API tab or component is built and tabItemApi and apiComponent stay null;
	 * applyChanges and the tab listener both allow for those nulls.
	 */
	public static final boolean ACTIVATE_API_FILTER = true;

	/**
	 * Shown under the title as an information message, but only if it is set before createContents
	 * runs.
	 */
	private String informationMessage = null;
	/**
	 * Each component is built in createDialogArea and is null until then; applyChanges
	 * dereferences all but apiComponent, so it relies on the dialog area having been created.
	 */
	private GeneralFilterCriteriaComponent generalComponent = null;
	private AgentsFilterCriteriaComponent agentsComponent = null;
	private WebpageFilterCriteriaComponent webpageComponent = null;
	private ServletFilterCriteriaComponent servletComponent = null;
	private PackageApiFilterCriteriaComponent apiComponent = null;

	private TabItem tabItemGeneral = null;
	private TabItem tabItemAgents = null;
	private TabItem tabItemWebpage = null;
	private TabItem tabItemServlet = null;
	private TabItem tabItemApi = null;
	
	/**
	 * One help area shared by every tab: the tab listener, the focus listeners and the table
	 * controllers all write their hint text into it.
	 */
	private ContextHelpAreaComponent contextHelp;

	/**
	 * Read by GeneralFilterCriteriaComponent.update and written by every applyChanges;
	 * getExecPathFilter hands the same instance back.
	 */
	private DefaultExecPathSelector execPathFilter = null;
	/**
	 * The table models hold these same record objects, so setChecked on a model record, as
	 * selectAll and selectNone do, also changes the record held in the set.
	 */
	private HashSet<AgentsFilterRecord> agentStates = null;
	private HashSet<APIFilterRecord> apiStates = null;
	/** edited by the Webpage and Web Request tabs; applyChanges puts them on the selector */
	private final WebpageFilterCriteria webpageCriteria = new WebpageFilterCriteria();
	private final ServletFilterCriteria servletCriteria = new ServletFilterCriteria();
	
	/**
	 * Replaced by update each time it runs; the table controllers read the field on every call, so
	 * they always see the current model.
	 */
	private BaseModel<AgentsFilterRecord> agentsModel = null;
	private BaseModel<APIFilterRecord> apiModel = null;

	/**
	 * Besides seeding agentStates, it is scanned again in the agent tab's applyChanges to turn
	 * checked record names into AgentReference values.
	 */
	private Collection<AgentInfo> availableAgents = null;
	private List<String> sessionAvailableAPIs = null;

	public FilterDialog(Shell parentShell, DefaultExecPathSelector execPathFilter, Collection<AgentInfo> availableAgents, List<String> availableAPIs) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.execPathFilter = execPathFilter;
		this.availableAgents = availableAgents;
		this.sessionAvailableAPIs = availableAPIs;
		initialize();
	}

	/**
	 * Builds agentStates and apiStates so that they hold exactly the agents and APIs available now,
	 * all checked: the selector carries agents and APIs only as the criteria applyChanges adds, so
	 * it starts from none. It runs from the constructor, before any tab reads these sets.
	 * availableAgents and the API list are iterated here, so neither may be null.
	 */
	private void initialize() {
		// A record equal to one already in the set (AgentsFilterRecord equality) is not added.
		agentStates = new HashSet<>();
		for (AgentInfo agentInfo : availableAgents) {
			agentStates.add(new AgentsFilterRecord(agentInfo.getAgentId(), agentInfo.getInstanceName(), agentInfo.getAgentTechnology(), true));
		}
		apiStates = new HashSet<>();
		// One checked record per API name; a duplicate name gives a record equal to one already
		// present, depending on APIFilterRecord equality.
		for (String api : sessionAvailableAPIs) {
			apiStates.add(new APIFilterRecord(api, true));
		}
	}

	/**
	 * Takes effect only if called before the dialog is opened, because createContents reads it
	 * once.
	 */
	public void setInformationMessage(String informationMessage) {
		this.informationMessage = informationMessage;
	}

	@Override
	protected Control createContents(Composite parent) {
		// super.createContents creates the title area and calls createDialogArea, so the title,
		// image and message can only be set after it returns.
		Control controls = super.createContents(parent);

		setTitleImage(ImageManager.instance().getImage("dlg/filterheader.gif"));
		getShell().setText("Dashboard Filter");
		setTitle("Adjust filter options");
		if (informationMessage != null) {
			setMessage(informationMessage, IMessageProvider.INFORMATION);
		}
		
		// The minimum is set first and then used as the size, so the dialog always opens at 840 by
		// 500, whatever the packed size of the tabs is.
		getShell().setMinimumSize(840, 500);
		getShell().setSize(getShell().getMinimumSize());

		return controls;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite dialogArea = UiUtils.createComposite(composite, SWT.NONE, 1, 4, 4, 8, 0, GridData.FILL_BOTH);
		
		contextHelp = new ContextHelpAreaComponent();
		TabFolder tabFolder = new TabFolder(dialogArea, SWT.TOP | SWT.FLAT);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Tabs are created in a fixed order with General at index 0, which the later
		// setSelection(0) and the initial help text depend on.
		tabItemGeneral = new TabItem(tabFolder, SWT.NONE);
		tabItemGeneral.setText(" General ");
		tabItemAgents = new TabItem(tabFolder, SWT.NONE);
		tabItemAgents.setText(" Agents  ");
		tabItemWebpage = new TabItem(tabFolder, SWT.NONE);
		tabItemWebpage.setText(" Webpage ");
		tabItemServlet = new TabItem(tabFolder, SWT.NONE);
		tabItemServlet.setText(" Web Request ");
		// The constant is true, so this branch and the one below always run; the null checks
		// elsewhere cover the false case.
		if (ACTIVATE_API_FILTER)
		{
			tabItemApi = new TabItem(tabFolder, SWT.NONE);
			tabItemApi.setText(" API ");
		}

		// Each component's createContents ends in update, so agentStates, apiStates, the two
		// criteria objects and execPathFilter must already be set; the constructor and field
		// initializers ensure that.
		generalComponent = new GeneralFilterCriteriaComponent();
		generalComponent.createContents(tabFolder, tabItemGeneral, null);
		agentsComponent = new AgentsFilterCriteriaComponent();
		agentsComponent.createContents(tabFolder, tabItemAgents, null);
		webpageComponent = new WebpageFilterCriteriaComponent();
		// createSubContents does not read the criteria passed here; update reads the dialog's
		// webpageCriteria and servletCriteria.
		webpageComponent.createContents(tabFolder, tabItemWebpage, webpageCriteria);
		servletComponent = new ServletFilterCriteriaComponent();
		servletComponent.createContents(tabFolder, tabItemServlet, servletCriteria);
		if (ACTIVATE_API_FILTER)
		{
			apiComponent = new PackageApiFilterCriteriaComponent();
			apiComponent.createContents(tabFolder, tabItemApi, null);
		}

		// Update ContextHelp if user selects another tab
		tabFolder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// e.item is the newly selected TabItem and is compared by identity with the stored
				// fields; when the API tab is off, tabItemApi is null and never matches.
				TabItem item = (TabItem) e.item;
				if (item == tabItemGeneral) {
					contextHelp.setText(TextUtils.merge("Choose a {0} filtering mode.", "PurePath"));
				} else if (item == tabItemAgents) {
					contextHelp.setText(TextUtils
							.merge("A {0} my contain sections contributed by agents you have not included. By checking 'Grey out PurePath sections not contributed by these Agent Groups' you are able to strip out those sections.", "PurePath"));
				} else if (item == tabItemWebpage) {
					contextHelp.setText("Specify filter criteria for WebPages.");
				} else if (item == tabItemServlet) {
					contextHelp.setText("Specify filter criteria for WebRequests.");
				} else if (item == tabItemApi) {
					contextHelp.setText(TextUtils
							.merge("A {0} may contain sections representing APIs you have not included. By checking ''Grey out PurePath sections not containing these APIs'' you are able to strip out those sections.",
									"PurePath"));
				}
			}

			// A default selection is handled like a normal one, so both kinds of event update the
			// help text.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		contextHelp.addToUI(dialogArea);
		tabFolder.setFocus();
		// A programmatic setSelection sends no selection event in SWT, so the listener does not
		// run here and the General help text is set directly on the next line.
		tabFolder.setSelection(0);
		contextHelp.setText(TextUtils.merge("Choose a {0} filtering mode.", "PurePath"));

		composite.pack();
		return composite;
		
	}

	@Override
	protected void okPressed() {
		// applyChanges must run first: super.okPressed sets the OK return code and closes the
		// dialog, disposing the widgets whose values applyChanges reads.
		applyChanges();
		super.okPressed();
	}

	private void applyChanges() {
		// Every isValid shown returns true; if one returned false, nothing would be written to the
		// selector, yet okPressed would still close the dialog with OK.
		boolean isValid = generalComponent.isValid() && agentsComponent.isValid() && webpageComponent.isValid() && servletComponent.isValid() && (apiComponent == null || apiComponent.isValid());
		if (!isValid) {
			return;
		}
		// Order matters: the webpage and servlet components write their fields into
		// webpageCriteria and servletCriteria, and addWebCriteria reads those objects, so it has
		// to come after both.
		generalComponent.applyChanges();
		agentsComponent.applyChanges();
		webpageComponent.applyChanges();
		servletComponent.applyChanges();
		addWebCriteria();
		if (apiComponent != null)
		{
			apiComponent.applyChanges();
		}
	}

	/**
	 * Puts the patterns of the Webpage and Web Request tabs on the selector as its web page and web
	 * request criteria. An empty pattern filters nothing, as on the tabs.
	 */
	private void addWebCriteria() {
		// Each criterion gets both of its patterns; setPattern returns true only for non-empty
		// text. For example, timer name "Checkout" with an empty page context enables the timer
		// pattern and leaves the page context pattern disabled.
		if (webpageCriteria.toConsider()) {
			WebPageFilterCriterion webPage = new WebPageFilterCriterion();
			webPage.setTimerNamePatternEnabled(setPattern(webPage.getTimerNamePattern(), webpageCriteria.getTimerNamePattern(), webpageCriteria.getTimerNamePatternMatch()));
			webPage.setPageContextPatternEnabled(setPattern(webPage.getPageContextPattern(), webpageCriteria.getPageContextPattern(), webpageCriteria.getPageContextPatternMatch()));
			// The criterion is added to the selector's filter criteria, alongside any agent or API
			// criterion added in the same applyChanges.
			execPathFilter.getFilterCriteria().addPathMetaCriterion(webPage);
		}
		if (servletCriteria.toConsider()) {
			WebRequestFilterCriterion webRequest = new WebRequestFilterCriterion();
			webRequest.setUriPatternEnabled(setPattern(webRequest.getUriPattern(), servletCriteria.getUriPattern(), servletCriteria.getUriPatternMatch()));
			webRequest.setQueryPatternEnabled(setPattern(webRequest.getQueryPattern(), servletCriteria.getQueryPattern(), servletCriteria.getQueryPatternMatch()));
			execPathFilter.getFilterCriteria().addPathMetaCriterion(webRequest);
		}
	}

	/** @return whether the pattern is set, i.e. not empty */
	private static boolean setPattern(TextPattern pattern, String text, MatchTypes match) {
		pattern.setText(text);
		// The match type is converted by constant name, so each MatchTypes constant needs a
		// TextPattern.MatchType of the same name; otherwise valueOf throws
		// IllegalArgumentException.
		pattern.setType(TextPattern.MatchType.valueOf(match.name()));
		// The text is stored on the pattern even when it is null or empty; only the returned
		// enabled flag differs.
		return text != null && !text.isEmpty();
	}

	private static boolean setPattern(StringMatchPattern pattern, String text, MatchTypes match) {
		pattern.setText(text);
		// Same name-based conversion as above, here into StringMatch, which needs a constant of
		// the same name for every MatchTypes value.
		pattern.setMatch(StringMatch.valueOf(match.name()));
		return text != null && !text.isEmpty();
	}

	/**
	 * After OK this is the selector changed in place; after Cancel applyChanges never ran, so this
	 * dialog has not changed it.
	 */
	public ExecPathSelector getExecPathFilter() {
		return execPathFilter;
	}

	/**
	 * A subclass builds its widgets in createSubContents and ends by calling update to fill them,
	 * reads them back in applyChanges, and is gated by isValid. Only the General tab's update
	 * reads the selector argument; the others read the dialog's fields.
	 */
	private abstract class FilterCriteriaComponent {

		/** Creates all subcontrols. Must return the top-level control. */
		abstract Control createSubContents(Composite parent, ExecPathFilterCriteria filterCriteria);

		abstract void applyChanges();

		abstract void update(ExecPathSelector filter);
		
		abstract boolean isValid();

		/** Initializes all components. Calls createSubContents and packs it. */
		public Control createContents(TabFolder parent, TabItem tabItem, ExecPathFilterCriteria filterCriteria) {
			// The returned value and the tab item's control is this wrapping composite, not the
			// control returned by createSubContents.
			Composite content = UiUtils.createComposite(parent, SWT.NULL, 1, 6, 8, SWT.NONE,
					SWT.NONE, GridData.FILL_BOTH);
			Control control = createSubContents(content, filterCriteria);
			control.pack();
			tabItem.setControl(content);
			return content;
		}

		protected Combo createMatchCombo(Composite parent) {
			Combo matchCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			// One item per MatchTypes constant in declaration order. The text comes from toString
			// and is parsed back with valueOf elsewhere, which works only while toString returns
			// the constant name.
			String[] matchOptions = new String[MatchTypes.values().length];
			for (int i = 0; i < matchOptions.length; i++) {
				matchOptions[i] = MatchTypes.values()[i].toString();
			}
			matchCombo.setItems(matchOptions);
			return matchCombo;
		}

		protected Combo createCombo(Composite parent, String values[]) {
			// A read-only combo holding exactly the given items, with nothing selected until a
			// select call.
			Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			combo.setItems(values);
			return combo;
		}

		/** Intelligent selects the item by using the combo contents */
		protected void selectComboItem(Combo combo, String value) {
			// A null value is treated as the empty string. The first item that is exactly equal
			// gets selected; if none matches, the earlier selection is left as it was.
			if (value == null)
				value = "";
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (combo.getItem(i).equals(value)) {
					combo.select(i);
					break;
				}
			}
		}
		
		/** Intelligent selects the combo item by using the contained match types */
		protected void selectComboItemByMatch(Combo combo, MatchTypes matchType) {
			// Index 0 is the fallback: a null or unlisted match type selects the first item. The
			// combo therefore always has a selection afterwards, which getMatchType needs.
			int selectedIndex = 0;
			MatchTypes type = null;
			for (int i = 0; i < combo.getItemCount(); i++) {
				type = MatchTypes.valueOf(combo.getItem(i));
				if (type.equals(matchType)) {
					selectedIndex = i;
					break;
				}
			}
			combo.select(selectedIndex);
		}

		/** Intelligent returns the MatchType of the selected item */
		protected MatchTypes getMatchType(Combo combo) {
			// With nothing selected, getSelectionIndex returns -1 and getItem throws, so this
			// assumes selectComboItemByMatch has already run on the combo.
			return MatchTypes.valueOf(combo.getItem(combo.getSelectionIndex()));
		}
	}

	/** General Options */
	private class GeneralFilterCriteriaComponent extends FilterCriteriaComponent {
		/**
		 * A radio pair: at most one is selected, and in the path-selection modes update selects
		 * neither.
		 */
		private Button allButton = null;
		private Button timeButton = null;
		private DateAndTimePicker fromPicker;
		private DateAndTimePicker toPicker;

		/**
		 * The pickers are enabled only while Time Range is the chosen mode.
		 */
		private void enableTimeControls(boolean enable) {
			fromPicker.setEnabled(enable);
			toPicker.setEnabled(enable);
		}

		@Override
		Control createSubContents(Composite parent, ExecPathFilterCriteria filterCriteria) {
			Group generalGroup = new Group(parent, SWT.SHADOW_NONE);
			generalGroup.setText("PurePaths");
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			layout.verticalSpacing = 0;
			layout.horizontalSpacing = 0;
			generalGroup.setLayout(layout);
			generalGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

			Composite generalContent = UiUtils.createComposite(generalGroup, SWT.NULL, 1, 0, 0, 2, SWT.NONE,
					GridData.FILL_HORIZONTAL);

			allButton = new Button(generalContent, SWT.RADIO);
			allButton.setText("All");
			UiUtils.createComposite(generalContent, SWT.NULL, 1, 4, 4, SWT.NONE, SWT.NONE, GridData.FILL_HORIZONTAL);

			allButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge(
					"All available {0} will be used. No {1} filtering.", "PurePaths", "PurePath")));

			timeButton = new Button(generalContent, SWT.RADIO);
			timeButton.setText("Time Range:");
			timeButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge(
					"Only {0} and/or Measurements within the specified time range will be shown.", "PurePaths")));

			// SWT also sends this event to a radio button that loses its selection, so picking All
			// runs this with getSelection false and disables the pickers.
			timeButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					enableTimeControls(button.getSelection());
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

			Composite timeRangeContent = UiUtils.createComposite(generalContent, SWT.NULL, 2, false, 20, 0, 0, 10,
					GridData.FILL_HORIZONTAL);
			Composite timeRangeFromContent = UiUtils.createComposite(timeRangeContent, SWT.NULL, 3, false, 0, 0, 0, 4,
					GridData.FILL_VERTICAL);

			fromPicker = new DateAndTimePicker(timeRangeFromContent, SWT.NONE, "from:");
			toPicker = new DateAndTimePicker(timeRangeFromContent, SWT.NONE, "to:");

			// Must come after both pickers exist, because update enables them and sets their
			// values.
			update(execPathFilter);
			return generalGroup;
		}

		@Override
		void applyChanges() {
			// In All mode the mode is set and the path keys are cleared on the shared selector;
			// the timeframe is left as it was.
			if (allButton.getSelection()) {
				execPathFilter.setMode(ExecPathSelector.Mode.allSelection);
				execPathFilter.clearExecPathKeys();
			}
			// If neither radio is selected, as in the path-selection modes, neither branch runs
			// and the selector keeps its mode, keys and timeframe.
			if (timeButton.getSelection()) {
				execPathFilter.setMode(ExecPathSelector.Mode.timeSelection);
				// The two picker timestamps are passed exactly as read; nothing checks that the
				// start comes before the end.
				LocationIndependentTimeframe customTimeframe = Timeframes.createCustom(fromPicker.getCurrentTimestamp(), toPicker.getCurrentTimestamp());

				execPathFilter.setTimeframe(customTimeframe);
				execPathFilter.clearExecPathKeys();
			}
		}

		@Override
		void update(ExecPathSelector filter) {
			// The path-selection modes select neither radio, so a later applyChanges keeps that
			// mode. Any other mode not listed falls to default and is shown as All.
			switch (filter.getMode()) {
			case timeSelection:
				allButton.setSelection(false);
				timeButton.setSelection(true);
				enableTimeControls(true);
				break;
			case allSelection:
				allButton.setSelection(true);
				timeButton.setSelection(false);
				enableTimeControls(false);
				break;
			case pathSelection:
			case subPathSelection:
				allButton.setSelection(false);
				timeButton.setSelection(false);
				enableTimeControls(false);
				break;
			default:
				allButton.setSelection(true);
				timeButton.setSelection(false);
				enableTimeControls(false);
				break;
			}
			LocationIndependentTimeframe timeframe = filter.getTimeframe();
			// The timeframe must be non-null. Start and end are each resolved against the current
			// time, which is read separately for each call.
			fromPicker.setDateAndTime(timeframe.getStartTime(TimeProvider.currentTimeMillis()));
			toPicker.setDateAndTime(timeframe.getEndTime(TimeProvider.currentTimeMillis()));
		}

		@Override
		boolean isValid() {
			return true;
		}
	}

	/** Agents Options */
	private class AgentsFilterCriteriaComponent extends FilterCriteriaComponent {
		ControlableTableComponent<AgentsFilterRecord> agentsTable = null;

		@Override
		Control createSubContents(Composite parent, ExecPathFilterCriteria filterCriteria) {

			Group includedAgentsGroup = new Group(parent, SWT.SHADOW_NONE);
			includedAgentsGroup.setText("Include");
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			layout.verticalSpacing = 0;
			layout.horizontalSpacing = 0;
			includedAgentsGroup.setLayout(layout);
			includedAgentsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			AgentsTableConfig agentsTableConfig = new AgentsTableConfig();
			//transfer agentStates Set to List
			ArrayList<AgentsFilterRecord> agentList = new ArrayList<>(agentStates.size());
			for (AgentsFilterRecord record : agentStates) {
				agentList.add(record);				
			}
			agentsModel = new BaseModel<AgentsFilterRecord>(agentList);

			Composite agentsControlComposite = UiUtils.createComposite(includedAgentsGroup, SWT.NULL, 1, 0, 0, 2, 4, GridData.FILL_BOTH);
			Composite agentsControlTableComposite = UiUtils.createComposite(agentsControlComposite, SWT.NULL, 2, 0, 0, 4, 4, GridData.FILL_BOTH);
			agentsTable = new ControlableTableComponent<AgentsFilterRecord>(agentsControlTableComposite,
					SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

			GridData data = new GridData(GridData.FILL_BOTH);
			data.horizontalIndent = 0;
			data.heightHint = 70;
			agentsTable.getTable().setLayoutData(data);

			agentsTable.createTable(agentsTableConfig, false);

			// getModelData reads agentsModel on every call instead of holding one model, so the
			// model that update swaps in is picked up.
			agentsTable.setVirtualTableController(new ControlableTableController<AgentsFilterRecord>(
					agentsTableConfig, agentsTable.isSingleControlable()) {
				@Override
				public List<AgentsFilterRecord> getModelData() {
					return agentsModel.getData();
				}

				@Override
				public void notifyFocusControlChanged(String hintText) {
					contextHelp.setText(hintText);
				}
			});



			// Select all and none change the checked flag of the shared records and then reload
			// the table so that the checkboxes show it.
			TableItemManager tableItemManager = new SelectAllTableItemManager() {

				@Override
				public void selectAll() {
					for (AgentsFilterRecord record : agentsModel.getData()) {
						record.setChecked(true);
					}
					agentsTable.setInput(agentsModel);
					agentsTable.refresh();

				}

				@Override
				public void selectNone() {
					for (AgentsFilterRecord record : agentsModel.getData()) {
						record.setChecked(false);
					}
					agentsTable.setInput(agentsModel);
					agentsTable.refresh();
				}
			};
			
			agentsTable.setItemManager(tableItemManager);
			tableItemManager.createButtonBar(agentsControlTableComposite);

			agentsTable.setInput(agentsModel);
			agentsTable.setEnabled(true);
			// update rebuilds agentsModel from agentStates, replacing the model set above with a
			// new list of the same records.
			update(execPathFilter);
			return includedAgentsGroup;
		}

		@Override
		void applyChanges() {
			for (AgentsFilterRecord record : agentsModel.getData()) {
				// The model records are the objects already in agentStates, so for a record equal
				// to one present the add changes nothing.
				FilterDialog.this.agentStates.add(record);
			}
			// Unless every record is checked, the agents of the checked ones go on the selector as
			// an agent criterion, which passes the whole PurePaths that ran on one of them.
			boolean allChecked = true;
			List<AgentReference> selectedAgents = new ArrayList<>();
			// For example, with three records of which two are checked, allChecked ends up false
			// and selectedAgents holds one reference for each available agent whose instance name
			// matches a checked record's name; several agents sharing a name each get a reference.
			for (AgentsFilterRecord record : agentStates) {
				allChecked &= record.isChecked();
				for (AgentInfo agentInfo : availableAgents) {
					if (record.isChecked() && record.getName().equals(agentInfo.getInstanceName())) {
						selectedAgents.add(new AgentReference(agentInfo.getName(), agentInfo.getHost()));
					}
				}
			}
			// No criterion is added when every record is checked or agentStates is empty. If none
			// are checked, a criterion with an empty agent list is added.
			if (!allChecked) {
				AgentFilterCriterion criterion = new AgentFilterCriterion();
				criterion.setMode(AgentFilterCriterion.AgentFilterMode.selectedAgents);
				criterion.setSelectedAgents(selectedAgents);
				execPathFilter.getFilterCriteria().addPathMetaCriterion(new AgentExecPathMetaInfoFilterCriterion(criterion));
			}
		}

		@Override
		void update(ExecPathSelector filter) {
			//transfer agentStates Set to List
			ArrayList<AgentsFilterRecord> agentList = new ArrayList<>(agentStates.size());
			agentList.addAll(agentStates);
		
			agentsModel = new BaseModel<AgentsFilterRecord>(agentList);
			agentsTable.setInput(agentsModel);
			agentsTable.refresh();
		}

		@Override
		boolean isValid() {
			return true;
		}
	}

	/** Webpage Options */
	@Deprecated
	private class WebpageFilterCriteriaComponent extends FilterCriteriaComponent {
		private Text timerNameTextField = null;
		private Combo timerNameMatchCombo = null;
		private Text pageContextTextField = null;
		private Combo pageContextMatchCombo = null;

		@Override
		Control createSubContents(Composite parent, ExecPathFilterCriteria filterCriteria) {
			Group webpageGroup = new Group(parent, SWT.SHADOW_NONE);
			webpageGroup.setText("Options");
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			layout.verticalSpacing = 0;
			layout.horizontalSpacing = 0;
			webpageGroup.setLayout(layout);
			webpageGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

			Composite webpageContent = UiUtils.createComposite(webpageGroup, SWT.NULL, 2, 0, 0, 0, 10, GridData.FILL_HORIZONTAL);

			// Defines timer name "pattern"
			Label timerNameLabel = new Label(webpageContent, SWT.SHADOW_NONE);
			timerNameLabel.setText("Timer Name:");
			timerNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			Composite uriMatchContent = UiUtils.createComposite(webpageContent, SWT.NULL, 2, 0, 0, 0, 4, GridData.FILL_HORIZONTAL);
			timerNameTextField = new Text(uriMatchContent, SWT.BORDER | SWT.SINGLE);
			timerNameTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			timerNameTextField
					.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specify a case-sensitive timer name filter criterion for WebPages."));

			timerNameMatchCombo = createMatchCombo(uriMatchContent);
			timerNameMatchCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			timerNameMatchCombo
					.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specify a case-sensitive timer name filter criterion for WebPages."));

			// Defines page context pattern
			Label pageContextLabel = new Label(webpageContent, SWT.SHADOW_NONE);
			pageContextLabel.setText("Page Context:");
			pageContextLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			Composite queryMatchContent = UiUtils.createComposite(webpageContent, SWT.NULL, 2, 0, 0, 0, 4, GridData.FILL_HORIZONTAL);
			pageContextTextField = new Text(queryMatchContent, SWT.BORDER | SWT.SINGLE);
			pageContextTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			pageContextTextField
					.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specify a case-sensitive page context filter criterion for WebPages."));

			pageContextMatchCombo = createMatchCombo(queryMatchContent);
			pageContextMatchCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			pageContextMatchCombo
					.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specify a case-sensitive page context filter criterion for WebPages."));

			update(execPathFilter);
			return webpageGroup;
		}

		@Override
		void applyChanges() {
			// Writes only into the dialog's webpageCriteria; addWebCriteria later turns it into a
			// criterion on the selector.
			WebpageFilterCriteria filterCriteria = webpageCriteria;
			filterCriteria.setTimerNamePattern(timerNameTextField.getText());
			filterCriteria.setTimerNamePatternMatch(getMatchType(timerNameMatchCombo));
			filterCriteria.setPageContextPattern(pageContextTextField.getText());
			filterCriteria.setPageContextPatternMatch(getMatchType(pageContextMatchCombo));
		}

		@Override
		void update(ExecPathSelector filter) {
			WebpageFilterCriteria webpageFilterCriteria = webpageCriteria;
			// webpageCriteria is new with each dialog, so the tab starts from that object's own
			// values, not from criteria already on the selector.
			timerNameTextField.setText(webpageFilterCriteria.getTimerNamePattern());
			selectComboItemByMatch(timerNameMatchCombo, webpageFilterCriteria.getTimerNamePatternMatch());
			pageContextTextField.setText(webpageFilterCriteria.getPageContextPattern());
			selectComboItemByMatch(pageContextMatchCombo, webpageFilterCriteria.getPageContextPatternMatch());
		}

		@Override
		boolean isValid() {
			return true;
		}
	}

	/** Servlet Options */
	private class ServletFilterCriteriaComponent extends FilterCriteriaComponent {
		private Text uriTextField = null;
		private Combo uriMatchCombo = null;
		private Text queryTextField = null;
		private Combo queryMatchCombo = null;

		@Override
		Control createSubContents(Composite parent, ExecPathFilterCriteria filterCriteria) {
			Group servletGroup = new Group(parent, SWT.SHADOW_NONE);
			servletGroup.setText("Options");
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			layout.verticalSpacing = 0;
			layout.horizontalSpacing = 0;
			servletGroup.setLayout(layout);
			servletGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

			Composite servletContent = UiUtils.createComposite(servletGroup, SWT.NULL, 2, 0, 0, 0, 10, GridData.FILL_HORIZONTAL);

			// Defines URI "pattern"
			Label uriLabel = new Label(servletContent, SWT.SHADOW_NONE);
			uriLabel.setText("Uri:");
			uriLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			Composite uriMatchContent = UiUtils.createComposite(servletContent, SWT.NULL, 2, 0, 0, 0, 4, GridData.FILL_HORIZONTAL);
			uriTextField = new Text(uriMatchContent, SWT.BORDER | SWT.SINGLE);
			uriTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			uriTextField
					.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specify a case-sensitive URI filter criterion for WebRequests."));

			uriMatchCombo = createMatchCombo(uriMatchContent);
			uriMatchCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			uriMatchCombo
					.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specify a case-sensitive URI filter criterion for WebRequests."));

			// Defines query "pattern"
			Label queryLabel = new Label(servletContent, SWT.SHADOW_NONE);
			queryLabel.setText("Query:");
			queryLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			Composite queryMatchContent = UiUtils.createComposite(servletContent, SWT.NULL, 2, 0, 0, 0, 4, GridData.FILL_HORIZONTAL);
			queryTextField = new Text(queryMatchContent, SWT.BORDER | SWT.SINGLE);
			queryTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			queryTextField
					.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specify a case-sensitive query filter criterion for WebRequests."));

			queryMatchCombo = createMatchCombo(queryMatchContent);
			queryMatchCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			queryMatchCombo
					.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specify a case-sensitive query filter criterion for WebRequests."));
			update(execPathFilter);
			return servletGroup;
		}

		@Override
		void applyChanges() {
			// Writes only into the dialog's servletCriteria, which addWebCriteria reads right
			// after this runs.
			ServletFilterCriteria filterCriteria = servletCriteria;
			filterCriteria.setUriPattern(uriTextField.getText());
			filterCriteria.setUriPatternMatch(getMatchType(uriMatchCombo));
			filterCriteria.setQueryPattern(queryTextField.getText());
			filterCriteria.setQueryPatternMatch(getMatchType(queryMatchCombo));
		}

		@Override
		void update(ExecPathSelector filter) {
			ServletFilterCriteria servletFilterCriteria = servletCriteria;
			// servletCriteria is new with each dialog, so the fields start from that object's own
			// values, not from the selector.
			uriTextField.setText(servletFilterCriteria.getUriPattern());
			selectComboItemByMatch(uriMatchCombo, servletFilterCriteria.getUriPatternMatch());
			queryTextField.setText(servletFilterCriteria.getQueryPattern());
			selectComboItemByMatch(queryMatchCombo, servletFilterCriteria.getQueryPatternMatch());
		}

		@Override
		boolean isValid() {
			return true;
		}
	}

	/** API Options */
	private class PackageApiFilterCriteriaComponent extends FilterCriteriaComponent {
		ControlableTableComponent<APIFilterRecord> apiTable = null;
		Button apiFilterModeButton = null;
		
		@Override
		Control createSubContents(Composite parent, ExecPathFilterCriteria filterCriteria) {

			Group includedAPIsGroup = new Group(parent, SWT.SHADOW_NONE);
			includedAPIsGroup.setText("Include");
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			layout.verticalSpacing = 0;
			layout.horizontalSpacing = 0;
			includedAPIsGroup.setLayout(layout);
			includedAPIsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			APITableConfig apiTableConfig = new APITableConfig();
			//transfer apiStates Set to List
			ArrayList<APIFilterRecord> apiList = new ArrayList<>(apiStates.size());
			for (APIFilterRecord record : apiStates) {
				apiList.add(record);				
			}
			apiModel = new BaseModel<APIFilterRecord>(apiList);

			Composite apiControlComposite = UiUtils.createComposite(includedAPIsGroup, SWT.NULL, 1, 0, 0, 4, 4, GridData.FILL_BOTH);
			Composite apiControlTableComposite = UiUtils.createComposite(apiControlComposite, SWT.NULL, 2, 0, 0, 4, 4, GridData.FILL_BOTH);
			apiTable = new ControlableTableComponent<APIFilterRecord>(apiControlTableComposite,
					SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

			GridData data = new GridData(GridData.FILL_BOTH);
			data.horizontalIndent = 0;
			data.heightHint = 70;
			apiTable.getTable().setLayoutData(data);

			apiTable.createTable(apiTableConfig, false);

			// Like the agents controller, it reads apiModel on each call, so the model replaced by
			// update is the one shown.
			apiTable.setVirtualTableController(new ControlableTableController<APIFilterRecord>(
					apiTableConfig, apiTable.isSingleControlable()) {
				@Override
				public List<APIFilterRecord> getModelData() {
					return apiModel.getData();
				}

				@Override
				public void notifyFocusControlChanged(String hintText) {
					contextHelp.setText(hintText);
				}
			});
			
			// These handlers change the checked flag on records shared with apiStates and then
			// reload the table.
			TableItemManager tableItemManager = new SelectAllTableItemManager() {

				@Override
				public void selectAll() {
					for (APIFilterRecord record : apiModel.getData()) {
						record.setChecked(true);
					}
					apiTable.setInput(apiModel);
					apiTable.refresh();
				}

				@Override
				public void selectNone() {
					for (APIFilterRecord record : apiModel.getData()) {
						record.setChecked(false);
					}
					apiTable.setInput(apiModel);
					apiTable.refresh();
				}
			};
			
			apiTable.setItemManager(tableItemManager);
			tableItemManager.createButtonBar(apiControlTableComposite);

			apiTable.setInput(apiModel);
			apiTable.setEnabled(true);
			// update replaces apiModel with a fresh list of the same records in apiStates.
			update(execPathFilter);
			return includedAPIsGroup;
		}

		@Override
		void applyChanges() {
			for (APIFilterRecord record : apiModel.getData()) {
				// The records already belong to apiStates, so for a record equal to one present
				// the add leaves the set as it was.
				FilterDialog.this.apiStates.add(record);
			}
			// Unless every API is checked, the checked ones go on the selector as an API criterion.
			Set<String> selectedAPIs = new HashSet<>();
			// For example, five APIs with three checked give three names, and 3 < 5 adds a
			// criterion with those names. If all five are checked no criterion is added; if none
			// are, the criterion gets an empty set.
			for (APIFilterRecord record : apiStates) {
				if (record.isChecked()) {
					selectedAPIs.add(record.getName());
				}
			}
			// An empty apiStates gives 0 < 0, so no criterion is added.
			if (selectedAPIs.size() < apiStates.size()) {
				execPathFilter.getFilterCriteria().addPathMetaCriterion(new APIExecPathMetaInfoFilterCriterion(selectedAPIs));
			}
		}

		@Override
		void update(ExecPathSelector filter) {
			//transfer apiStates Set to List
			ArrayList<APIFilterRecord> apiList = new ArrayList<>(apiStates.size());
			apiList.addAll(apiStates);
		
			apiModel = new BaseModel<APIFilterRecord>(apiList);
			apiTable.setInput(apiModel);
			apiTable.refresh();
		}

		@Override
		boolean isValid() {
			return true;
		}
	}
	
}
