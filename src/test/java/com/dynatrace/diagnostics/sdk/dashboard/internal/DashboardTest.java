/*
 * Before each test, loads a type registry from a test resource and installs it as PortletConfig's
 * static registry; removes it after each test. Builds a dashboard of two counter dashlets and
 * captures posted request events in a list. The tests play the server's part by creating responses
 * and handing them back. They also follow the dirty flag through edits, saves and a memento round
 * trip, with a listener recording each change of the dashboard's dirty state.
 */
package com.dynatrace.diagnostics.sdk.dashboard.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AbstractPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent.RefreshEventTrigger;
import com.dynatrace.diagnostics.sdk.security.Permission;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A dashboard sends the refresh requests of its dashlets in one event, and the answer to each
 * request reaches the data provider of its dashlet.
 */
class DashboardTest {

	private PortletTypeRegistry registry;
	private final List<DashboardRequestEvent> posted = new ArrayList<DashboardRequestEvent>();

	@BeforeEach
	void registerCounterType() throws Exception {
		registry = new PortletTypeRegistry();
		// The resource name is resolved relative to this class's package. try-with-resources
		// closes the stream once the registry has loaded it.
		try (InputStream in = getClass().getResourceAsStream("countertypes.tsv")) {
			registry.load(in, getClass().getClassLoader());
		}
		// The registry is static, so it applies to every PortletConfig until resetRegistry sets it
		// back to null.
		PortletConfig.setPortletTypeRegistry(registry);
	}

	@AfterEach
	void resetRegistry() {
		PortletConfig.setPortletTypeRegistry(null);
	}

	private Dashboard dashboardWithTwoCounters() throws Exception {
		DashboardConfig config = new DashboardConfig();
		config.setName("Counters");
		// Two configs of the same type give two separate dashlets. This order is the order in
		// which getPortlets and the posted events are compared.
		config.addPortletConfig(registry.getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Counter").createPortletConfig());
		config.addPortletConfig(registry.getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Counter").createPortletConfig());
		Dashboard dashboard = new Dashboard(config);
		// Posted events only go into the posted list, so the tests can inspect them.
		dashboard.setDashboardEventDelegator(new DashboardEventPostInterface<DashboardRequestEvent>() {
			@Override
			public void postEvent(DashboardRequestEvent event) {
				posted.add(event);
			}
		});
		return dashboard;
	}

	@Test
	void refreshSendsOneEventWhoseAnswersReachTheDashlets() throws Exception {
		Dashboard dashboard = dashboardWithTwoCounters();
		PortletInterface[] portlets = dashboard.getPortlets();

		// One User refresh is expected to post a single event. That event holds one custom
		// default-refresh request per dashlet, in dashlet order.
		dashboard.refreshData(new RefreshEvent(RefreshEventTrigger.User));

		assertEquals(1, posted.size());
		List<PortletRequestEvent> events = posted.get(0).getPortletRefreshEvents();
		assertEquals(2, events.size());
		for (int i = 0; i < events.size(); i++) {
			PortletRequestEvent event = events.get(i);
			AbstractPortletRequest request = (AbstractPortletRequest) event.getPortletRequest();
			assertEquals(RequestResponseType.Custom, request.getRequestType());
			assertTrue(CounterDataProvider.isDefaultRefreshRequest(request.getRequestId()));
			assertEquals(portlets[i].getId(), request.getPortletId());
			// the server's side: the response made for the request, handed back
			event.getPortletResponseHandler().handlePortletResponse(event,
					event.getRequestResponseCreator().createPortletResponse(request));
		}
		// Each provider counts exactly one answer, so each response reached the dashlet whose id
		// its request carried.
		assertEquals(1, ((CounterDataProvider) portlets[0].getDataProvider()).answers);
		assertEquals(1, ((CounterDataProvider) portlets[1].getDataProvider()).answers);
	}

	@Test
	void suppressedDashletSkipsAutomaticRefreshesOnly() throws Exception {
		Dashboard dashboard = dashboardWithTwoCounters();
		// With auto refresh suppressed on the first dashlet, an Auto refresh posts one request and
		// a User refresh still posts both. posted.get(1) is the second refresh because each
		// refresh posts one event.
		dashboard.getPortlets()[0].setSuppressAutoRefresh(true);

		dashboard.refreshData(new RefreshEvent(RefreshEventTrigger.Auto));
		assertEquals(1, posted.get(0).getPortletRefreshEvents().size());

		dashboard.refreshData(new RefreshEvent(RefreshEventTrigger.User));
		assertEquals(2, posted.get(1).getPortletRefreshEvents().size());
	}

	@Test
	void dashboardWithoutDelegatorSendsNothingAndGrantsNothing() throws Exception {
		Dashboard dashboard = dashboardWithTwoCounters();
		// Without a delegator, refreshData posts nothing, and the first data provider reports no
		// AnalyzeSystem permission.
		dashboard.setDashboardEventDelegator(null);

		dashboard.refreshData(new RefreshEvent(RefreshEventTrigger.User));
		assertTrue(posted.isEmpty());
		assertFalse(dashboard.getPortlets()[0].getDataProvider().hasPermission(Permission.AnalyzeSystem));
	}

	@Test
	void changedDashletMakesItsDashboardDirtyUntilSaved() throws Exception {
		Dashboard dashboard = dashboardWithTwoCounters();
		// built by hand it is a new, modified dashboard; the test starts from its stored state
		dashboard.updateLatestStoredState();
		List<Boolean> tab = new ArrayList<Boolean>();
		// Records the new value on each dirty-state change, so the list shows the sequence of
		// changes, not how often isDirty was asked.
		dashboard.getConfig().addDirtyStateChangeListener(event -> tab.add(event.isNewDirty()));
		PortletConfig<?> dashlet = dashboard.getPortlets()[0].getConfig();

		dashlet.setDirty(true);
		// Clearing the deep dirty flag is not enough: the dashboard stays dirty. Only
		// updateLatestStoredState below clears both the dashboard and the dashlet.
		dashboard.getConfig().setDeepDirty(false);
		assertTrue(dashboard.getConfig().isDirty());

		dashboard.updateLatestStoredState();
		assertFalse(dashboard.getConfig().isDirty());
		assertFalse(dashlet.isDirty());
		// Exactly one true then one false, so no further change events fired along the way.
		assertEquals(List.of(true, false), tab);
	}

	@Test
	void addedDashletWhoseConfigIsDirtyMarksItsDashboardsTab() throws Exception {
		Dashboard dashboard = dashboardWithTwoCounters();
		dashboard.updateLatestStoredState();
		List<Boolean> tab = new ArrayList<Boolean>();
		dashboard.getConfig().addDirtyStateChangeListener(event -> tab.add(event.isNewDirty()));
		PortletConfig<?> dashlet = registry.getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Counter").createPortletConfig();
		// as a dashlet given a source of its own is
		dashlet.setDirty(true);

		// Adding a dashlet whose config is already dirty is expected to fire a single true on the
		// dashboard's listener.
		dashboard.addPortlet(dashlet, null, null);

		assertEquals(List.of(true), tab);
	}

	@Test
	void dashletTimeframeChangeMakesItsDashboardDirtyUntilSaved() throws Exception {
		Dashboard dashboard = dashboardWithTwoCounters();
		PortletConfig<?> dashlet = dashboard.getPortlets()[0].getConfig();
		TimeframeFilterCriterion timeframe = new TimeframeFilterCriterion();
		dashlet.getFilterConfig().addCriterion(timeframe);
		// The criterion is added before the stored state is taken, so the later timeframe change
		// is the only difference from that state.
		dashboard.getConfig().setDeepDirty(false);
		dashboard.updateLatestStoredState();
		List<Boolean> tab = new ArrayList<Boolean>();
		dashboard.getConfig().addDirtyStateChangeListener(event -> tab.add(event.isNewDirty()));

		// A change to a criterion inside a dashlet's filter reaches the dashboard's dirty state.
		timeframe.setTimeframe(Timeframes.LAST_1_H);
		assertTrue(dashboard.getConfig().isDirty());

		dashboard.getConfig().setDeepDirty(false);
		// After both calls, the dashlet's filter config is clean as well as the dashboard.
		dashboard.updateLatestStoredState();
		assertFalse(dashboard.getConfig().isDirty());
		assertFalse(dashlet.getFilterConfig().isDirty());
		assertEquals(List.of(true, false), tab);
	}

	@Test
	void dashboardTimeframeChangeMakesItDirtyUntilSavedButLoadingDoesNot() throws Exception {
		TimeframeFilterCriterion timeframe = new TimeframeFilterCriterion();
		timeframe.setTimeframe(Timeframes.LAST_1_H);
		Dashboard saved = dashboardWithTwoCounters();
		saved.getConfig().getFilterConfig().addCriterion(timeframe);
		DashboardConfig loaded = new DashboardConfig();
		// The config is restored from the saved memento, so the restored timeframe does not count
		// as a change: isDirty is false right after construction.
		loaded.restoreState(saved.getConfig().saveState());
		Dashboard dashboard = new Dashboard(loaded);
		assertFalse(loaded.isDirty());
		List<Boolean> tab = new ArrayList<Boolean>();
		loaded.addDirtyStateChangeListener(event -> tab.add(event.isNewDirty()));

		// Editing the restored criterion is the first change and gives the true in the expected
		// list. The save below gives the false.
		loaded.getFilterConfig().getCriterion(TimeframeFilterCriterion.class).setTimeframe(Timeframes.LAST_24_H);
		assertTrue(loaded.isDirty());

		loaded.setDeepDirty(false);
		dashboard.updateLatestStoredState();
		assertFalse(loaded.isDirty());
		assertFalse(loaded.getFilterConfig().isDirty());
		assertEquals(List.of(true, false), tab);
	}
}
