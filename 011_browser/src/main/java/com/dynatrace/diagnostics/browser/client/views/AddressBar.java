package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.ColorManager;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.View;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The "Select page" combo box for session and page selection.<p>
 *
 * This is an embeddable component which can be added to any SWT Composite.
 */
public class AddressBar implements View {

	/**
	 * Receives the selected page as its model, but only when the user picks it here.
	 * selectPage(Page) does not notify it.
	 */
	private final ViewWithModel<Page> parent;
	private static final String SESSION = "<session>";
	private static final String INDENT = "    "; // indent under session

	/**
	 * Labels longer than this are cut to 117 characters plus "...". A 130-character indented entry
	 * shows as 120 characters, and the indent counts toward the limit.
	 */
	private static final int MAXLENGTH = 120;
	/**
	 * setSession always adds the session pseudo page first, so it sits at index 0 in both pages
	 * and the combo.
	 */
	private static final int SESSION_INDEX = 0;
	private final boolean hasViewConfig;
	private ComboComponent<Page> combo;
	private Page sessionPage;
	private java.util.List<Page> pages;
	private ToolItem buttonPrev;
	private ToolItem buttonNext;
	private final SessionInfo.AgentType agentType;

	/**
	 * Creates a AddressBar component.
	 * @param parent the view displaying the model.
	 * @param hasViewConfig true it a settings button is displayed to configure the view.
	 * @param agentType the browser agent type the model's session was recorded with
	 */
	public AddressBar(ViewWithModel<Page> parent, boolean hasViewConfig, SessionInfo.AgentType agentType) {
		this.parent = parent;
		this.hasViewConfig = hasViewConfig;
		this.agentType = agentType;
	}

	/**
	 * Creates the embedded UI into the specified container.
	 * @param parent The container into which this view is added.
	 */
	public void createContent(Display display, Shell shell, Composite parent) {
		Composite compositeFilter = new Composite(parent, SWT.NONE);
		// One grid column each for the navigation toolbar and the combo, plus one for the config
		// bar when present. The creation order below fixes the column order.
		GridLayout layout = new GridLayout(hasViewConfig ? 3 : 2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		compositeFilter.setLayout(layout);
		compositeFilter.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		createNavigationBar(compositeFilter);

		combo = new ComboComponent<Page>(compositeFilter, SWT.READ_ONLY | SWT.BORDER, false);
		Composite component = combo.getComboComponent();
		component.setBackground(ColorManager.WHITE);
		component.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		component.setToolTipText("Analyze the selected page");

		combo.setVisibleItemCount(10);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int index = combo.getSelectionIndex();
				// A selection made by the user is passed on to the parent view.
				selectPage(index);
			}
		});

		// Subclasses override createViewConfigBar to fill the third grid column. By default it
		// adds nothing.
		if (hasViewConfig)
			createViewConfigBar(compositeFilter);

	}

	/**
	 * Assigns buttonPrev and buttonNext. updateActionState uses them, so this must run before any
	 * page is selected.
	 */
	private void createNavigationBar(Composite parent) {

		ToolBar toolbar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT | SWT.WRAP);

		ToolItem buttonAll = new ToolItem(toolbar, SWT.PUSH);
		buttonAll.setToolTipText(MessageConstants.BUTTON_ANALYZE_ENTIRE_SESSION_TOOLTIP);
		buttonAll.setImage(ImageManager.getImage(
				agentType==SessionInfo.AgentType.InternetExplorer
				? "session_ie.png"
				: "session_firefox.png"));
		buttonAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectPage(SESSION_INDEX);
			}
		});

		buttonPrev = new ToolItem(toolbar, SWT.PUSH);
		buttonPrev.setToolTipText(MessageConstants.BUTTON_ANALYZE_PREVIOUS_PAGE_TOOLTIP);
		buttonPrev.setImage(ImageManager.getImage("arrowleft.gif")); //$NON-NLS-1$
		buttonPrev.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectPreviousPage();
			}
		});

		buttonNext = new ToolItem(toolbar, SWT.PUSH);
		buttonNext.setToolTipText(MessageConstants.BUTTON_ANALYZE_NEXT_PAGE_TOOLTIP);
		buttonNext.setImage(ImageManager.getImage("arrowright.gif")); //$NON-NLS-1$
		buttonNext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectNextPage();
			}
		});

	}

	/**
	 * Updates the page list.
	 */
	public void setSession(Session session) {

		// sessionPage must be assigned before the items are formatted, so that getFormattedUrl
		// leaves only this entry unindented.
		sessionPage = createPseudoSessionPage(session);

		pages = new ArrayList<Page>();
		pages.add(sessionPage);
		pages.addAll(session.getPages());

		// Items are added in the same order as pages, so a combo index is also a pages index.
		// selectPage(int) relies on this.
		combo.removeAll();
		for (Page p: pages)
			combo.addItem(p, getFormattedUrl(p));
		combo.applyItemSet(false);

	}

	/**
	 * Selects the specified page.
	 * @param page the page to select.
	 * @return the page.
	 */
	public Page selectPage(Page page) {

		// A null page selects the whole-session entry. The parent is not notified, because the
		// caller already owns the model.
		if (page==null)
			page = sessionPage;

		selectPageInternal(page, false);

		return page;
	}

	private void selectPage(int index) {

		// pages stays null until setSession has run. The index is not range-checked here.
		if (pages!=null && pages.size()>0) {
			Page page = pages.get(index);
			selectPageInternal(page, true);
		}

	}

	private void selectPageInternal(Page page, boolean notify) {

		combo.setSelection(page, false);
		if (notify)
			parent.setModel(page);
		updateActionState();

	}

	private void selectPreviousPage() {

		// With only the session entry there is nothing to step through.
		if (pages!=null && pages.size()>1) {

			int index = combo.getSelectionIndex();

			if (index>0) {
				index--;
				selectPage(index);
			}

		}

	}

	private void selectNextPage() {

		if (pages!=null && pages.size()>1) {

			int numPages = combo.getItemCount();
			int index = combo.getSelectionIndex();

			if (index+1<numPages) {
				index++;
				selectPage(index);
			}

		}

	}

	private void updateActionState() {
		// Next is enabled only when an entry follows the selection. Previous is enabled only when
		// the selection is past the first entry.
		buttonNext.setEnabled(combo.getSelectionIndex()+1 < combo.getItemCount());
		buttonPrev.setEnabled(combo.getSelectionIndex() > 0);
	}

	/**
	 * Gets the pseudo page that represents the session. A pseudo page exposes some aggregated
	 * functionality from the entire sessions pages.
	 * @return the pseudo page.
	 */
	public Page getSessionPage() {
		return sessionPage;
	}

	public Page getCurrentPage() {
		return combo.getSelection();
	}

	private String getFormattedUrl(Page page) {
		StringBuilder formatted = new StringBuilder(page.getUrl());
		// Identity check: only the pseudo page itself is left unindented.
		if (page!=sessionPage)
			formatted.insert(0, INDENT); // indent under session entry
		if (formatted.length()>MAXLENGTH) {
			formatted.setLength(MAXLENGTH-3);
			formatted.append("..."); //$NON-NLS-1$
		}
		return formatted.toString();
	}

	/**
	 * Creates a "pseudo page" that represents all session pages. This lets the user perform
	 * analysis on the entire session instead of a single page.
	 */
	private static Page createPseudoSessionPage(Session session) {

		// Linked sets drop activities and requests shared by several pages, and keep them in
		// first-seen page order.
		Set<Activity> activities = new LinkedHashSet<Activity>();
		Set<NetworkRequest> network = new LinkedHashSet<NetworkRequest>();

		for (Page p: session.getPages()) {
			for (Activity a: p.getChildren())
				activities.add(a);
			for (NetworkActivity a: p.getNetworkActivity())
				network.add(a.getRequest());
		}

		Page res = new Page(SESSION, session.getStart(), session.getEnd());

		for (Activity a: activities)
			res.addActivity(a);
		for (NetworkRequest request: network)
			res.addRequest(new NetworkActivity(session.getStart(), request));

		return res;
	}

	// Extension Points

	protected void createViewConfigBar(Composite parent) {
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
	}

}
