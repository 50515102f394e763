/*
 * Builds an SWT preferences panel for an AgentConfiguration and keeps the panel and that object in
 * step in both directions. createContent creates four groups of widgets under the given parent:
 * logging, page, network and JavaScript. It then calls updateWidgets to copy the current settings
 * into them and attaches one selection listener per widget. Each listener writes its widget's
 * value into the shared AgentConfiguration and calls updateWidgets again, which rewrites every
 * widget from the configuration and recomputes which dependent checkboxes are enabled.
 * createContent must run before updateWidgets can be used, because updateWidgets touches every
 * widget field.
 */
package com.dynatrace.diagnostics.browser.client.preferences;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.AgentConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class AgentConfigComponent {
	

	
	/**
	 * The configuration shared by all listeners and updateWidgets; each toggle writes into it
	 * directly, and this class keeps no separate copy of the settings.
	 */
	private AgentConfiguration agent;
	
	/**
	 * Item indices line up with LOG_LEVELS because items are added in that array's order; the
	 * selection listener and getLogLevelIndex both depend on that alignment.
	 */
	private Combo comboLogLevel;
	private Button buttonTracing;
	private Button buttonMemoryTracing;
	
	private Button buttonPage;
	private Button buttonMetrics;
	private Button buttonRender;

	/**
	 * Parent option for the five request and response checkboxes below; updateWidgets enables
	 * those only while network request capture is on.
	 */
	private Button buttonNetwork;
	private Button buttonRequestHeader;
	private Button buttonRequestBody;
	private Button buttonResponseHeader;
	private Button buttonResponseBody;
	private Button buttonSendDtHeader;
	
	/**
	 * Parent option for the JavaScript checkboxes below; buttonInstrumentation and buttonUrls also
	 * depend on buttonCalls.
	 */
	private Button buttonJavaScript;
	private Button buttonCalls;
	private Button buttonDynamicCalls;
	private Button buttonInstrumentation;
	private Button buttonUrls;
	private Button buttonDOM;
	private Button buttonXmlHttpRequest;
	
	/**
	 * Only stores the configuration; no widgets exist until createContent is called.
	 */
	public AgentConfigComponent(AgentConfiguration agentConfiguration) {
		this.agent = agentConfiguration;
	}

	/**
	 * Builds the four widget blocks, each in its own braces so local names such as the group
	 * variable stay scoped to one block. It then syncs and wires the widgets. The sync and all
	 * listener registrations come after every block because updateWidgets dereferences every
	 * widget field.
	 */
	public void createContent(Composite parent) {
		{
			GridData span2 = new GridData(SWT.FILL,
					SWT.FILL, true, false);
			// Makes buttonTracing span both columns of the two-column logging grid, so it takes a
			// full row below the label and combo pair.
			span2.horizontalSpan = 2;
			Group logGroup = new Group(parent, SWT.NONE);
			logGroup.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			// Two columns so the log-level label and combo share the first row.
			logGroup.setLayout(new GridLayout(2, false));
			logGroup.setText(MessageConstants.CONFIG_GROUP_LOGGING);
			Label label = new Label(logGroup, SWT.NONE);
			label.setText(MessageConstants.CONFIG_OPTION_LOG_LEVEL);
			comboLogLevel = new Combo(logGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			// Adding items in array order makes combo index i correspond to LOG_LEVELS[i].
			for (String l : LOG_LEVELS) {
				comboLogLevel.add(l);
			}
			buttonTracing = new Button(logGroup, SWT.CHECK);
			buttonTracing.setText(MessageConstants.CONFIG_OPTION_CALL_TRACING);
			buttonTracing.setLayoutData(span2);
			
			buttonMemoryTracing = new Button(logGroup, SWT.CHECK);
			buttonMemoryTracing.setText(MessageConstants.CONFIG_OPTION_MEMORY_TRACING);
			// Gets its own GridData with span 2 instead of reusing span2, because an SWT GridData
			// instance must not be shared between controls.
			buttonMemoryTracing.setLayoutData(new GridData(SWT.FILL,
					SWT.FILL, true, false, 2, 1));
		}

		

		{
			Group pageGroup = new Group(parent, SWT.NONE);
			pageGroup.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			pageGroup.setLayout(new GridLayout(1, false));
			pageGroup.setText(MessageConstants.CONFIG_GROUP_PAGE);

			buttonPage = new Button(pageGroup, SWT.CHECK);
			buttonPage.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonPage.setText(MessageConstants.CONFIG_OPTION_PAGE_VIEWS);

			buttonMetrics = new Button(pageGroup, SWT.CHECK);
			buttonMetrics.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonMetrics.setText(MessageConstants.CONFIG_OPTION_PERF_METRICS);

			buttonRender = new Button(pageGroup, SWT.CHECK);
			buttonRender.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonRender.setText(MessageConstants.CONFIG_OPTION_RENDER);
		}

		{
			Group agentGroup = new Group(parent, SWT.NONE);
			agentGroup.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			agentGroup.setLayout(new GridLayout(1, false));
			agentGroup.setText(MessageConstants.CONFIG_GROUP_NETWORK);

			// Turning this off disables the five checkboxes after it on the next updateWidgets
			// call.
			buttonNetwork = new Button(agentGroup, SWT.CHECK);
			buttonNetwork.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonNetwork.setText(MessageConstants.CONFIG_OPTION_NETWORK);

			buttonRequestHeader = new Button(agentGroup, SWT.CHECK);
			buttonRequestHeader.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonRequestHeader.setText(MessageConstants.CONFIG_OPTION_REQ_HEADER);

			buttonRequestBody = new Button(agentGroup, SWT.CHECK);
			buttonRequestBody.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonRequestBody.setText(MessageConstants.CONFIG_OPTION_REQ_BODY);

			buttonResponseHeader = new Button(agentGroup, SWT.CHECK);
			buttonResponseHeader.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonResponseHeader.setText(MessageConstants.CONFIG_OPTION_RES_HEADER);

			buttonResponseBody = new Button(agentGroup, SWT.CHECK);
			buttonResponseBody.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonResponseBody.setText(MessageConstants.CONFIG_OPTION_RES_BODY);
			
			buttonSendDtHeader = new Button(agentGroup, SWT.CHECK);
			buttonSendDtHeader.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonSendDtHeader.setText(MessageConstants.CONFIG_OPTION_SEND_DT_HEADER);
		}

		{
			Group javascriptGroup = new Group(parent, SWT.NONE);
			javascriptGroup.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			javascriptGroup.setLayout(new GridLayout(1, false));
			javascriptGroup.setText(MessageConstants.CONFIG_GROUP_JAVASCRIPT);

			buttonJavaScript = new Button(javascriptGroup, SWT.CHECK);
			buttonJavaScript.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonJavaScript.setText(MessageConstants.CONFIG_OPTION_ACTIVITY);

			buttonCalls = new Button(javascriptGroup, SWT.CHECK);
			buttonCalls.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonCalls.setText(MessageConstants.CONFIG_OPTION_CALLS);

			buttonDynamicCalls = new Button(javascriptGroup, SWT.CHECK);
			buttonDynamicCalls.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonDynamicCalls.setText(MessageConstants.CONFIG_OPTION_DYNAMIC_CODE);

			buttonInstrumentation = new Button(javascriptGroup, SWT.CHECK);
			buttonInstrumentation.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonInstrumentation.setText(MessageConstants.CONFIG_OPTION_INSTRUMENTATION);

			buttonUrls = new Button(javascriptGroup, SWT.CHECK);
			buttonUrls.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonUrls.setText(MessageConstants.CONFIG_OPTION_JAVASCRIPT_URLS);

			buttonDOM = new Button(javascriptGroup, SWT.CHECK);
			buttonDOM.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonDOM.setText(MessageConstants.CONFIG_OPTION_DOM);

			buttonXmlHttpRequest = new Button(javascriptGroup, SWT.CHECK);
			buttonXmlHttpRequest.setLayoutData(new GridData(
					SWT.FILL,
					SWT.FILL, true, false));
			buttonXmlHttpRequest.setText(MessageConstants.CONFIG_OPTION_REQUESTS);
		}
		
		// Fills every widget from the configuration and sets the initial enabled states; this
		// relies on all widget fields having been assigned above.
		updateWidgets();

		comboLogLevel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The index maps straight to a level name because of the matching item order; for
				// example, choosing the fourth item gives index 3 and stores "info".
				int selection = comboLogLevel.getSelectionIndex();
				agent.setLogLevel(LOG_LEVELS[selection]);
				// Re-syncing sets the combo to whatever the configuration now reports for the log
				// level.
				updateWidgets();
			}
		});

		buttonTracing.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonTracing.getSelection();
				agent.setTracingEnabled(selection);
				// Every listener ends with updateWidgets so that dependent checkboxes are enabled
				// or disabled at once after any change.
				updateWidgets();
			}
		});
		
		buttonMemoryTracing.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonMemoryTracing.getSelection();
				agent.setMemoryTracingEnabled(selection);
				updateWidgets();
			}
		});

		buttonPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonPage.getSelection();
				agent.setCapturePageViews(selection);
				updateWidgets();
			}
		});

		buttonMetrics.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonMetrics.getSelection();
				agent.setCapturePerformanceMetrics(selection);
				updateWidgets();
			}
		});

		buttonRender.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonRender.getSelection();
				agent.setCaptureRenderingTimes(selection);
				updateWidgets();
			}
		});

		buttonNetwork.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Turning network capture off disables the request, response and header options,
				// but their stored values are kept and remain shown as checked or unchecked.
				boolean selection = buttonNetwork.getSelection();
				agent.setCaptureNetworkRequests(selection);
				updateWidgets();
			}
		});

		buttonRequestHeader.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonRequestHeader.getSelection();
				agent.setCaptureNetworkRequestHeader(selection);
				updateWidgets();
			}
		});

		buttonRequestBody.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonRequestBody.getSelection();
				agent.setCaptureNetworkRequestBody(selection);
				updateWidgets();
			}
		});

		buttonResponseHeader.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonResponseHeader.getSelection();
				agent.setCaptureNetworkResponseHeader(selection);
				updateWidgets();
			}
		});

		buttonResponseBody.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonResponseBody.getSelection();
				agent.setCaptureNetworkResponseBody(selection);
				updateWidgets();
			}
		});
		
		buttonSendDtHeader.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonSendDtHeader.getSelection();
				agent.setSendDtHeader(selection);
				updateWidgets();
			}

		});
		
		buttonJavaScript.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling JavaScript activity changes the enabled state of all six JavaScript
				// sub-options on the following updateWidgets call.
				boolean selection = buttonJavaScript.getSelection();
				agent.setCaptureJavaScriptActivity(selection);
				updateWidgets();
			}
		});

		buttonInstrumentation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonInstrumentation.getSelection();
				agent.setCaptureJavaScriptInstrumentation(selection);
				updateWidgets();
			}
		});

		buttonUrls.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonUrls.getSelection();
				agent.setCaptureJavaScriptUrls(selection);
				updateWidgets();
			}
		});

		// Besides storing its own setting, this toggle gates buttonInstrumentation and buttonUrls
		// through updateWidgets.
		buttonCalls.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonCalls.getSelection();
				agent.setCaptureJavaScriptCalls(selection);
				updateWidgets();
			}
		});

		buttonDynamicCalls.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonDynamicCalls.getSelection();
				agent.setCaptureJavaScriptDynamicCalls(selection);
				updateWidgets();
			}
		});

		buttonDOM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonDOM.getSelection();
				agent.setCaptureJavaScriptDOM(selection);
				updateWidgets();
			}
		});

		buttonXmlHttpRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonXmlHttpRequest.getSelection();
				agent.setTagJavaScriptHttpRequests(selection);
				updateWidgets();
			}
		});

	}

	/**
	 * The array order defines the combo's item indices; getLogLevelIndex falls back to index 0,
	 * which is "finest".
	 */
	private final static String[] LOG_LEVELS = { "finest", "finer", "fine",
			"info", "warning", "severe" };

	/**
	 * Linear, case-sensitive lookup of a level name; an unknown or null name matches nothing and
	 * yields 0. For example, "warning" returns 4, while "WARNING" or null returns 0, so the combo
	 * then shows "finest".
	 */
	private static int getLogLevelIndex(String level) {
		for (int i = 0; i < LOG_LEVELS.length; i++) {
			if (LOG_LEVELS[i].equals(level)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Pushes every stored setting into its widget, then sets enabled states from the parent
	 * options. It runs once after creation and again after every user change, so the dependency
	 * rules below are the single place that decides which options can be edited.
	 */
	private void updateWidgets() {
		comboLogLevel.select(getLogLevelIndex(agent.getLogLevel()));
		buttonTracing.setSelection(agent.isTracingEnabled());
		buttonMemoryTracing.setSelection(agent.isMemoryTracingEnabled());
		buttonPage.setSelection(agent.isCapturePageViews());
		buttonMetrics.setSelection(agent.isCapturePerformanceMetrics());
		buttonRender.setSelection(agent.isCaptureRenderingTimes());
		buttonNetwork.setSelection(agent.isCaptureNetworkRequests());
		buttonRequestHeader.setSelection(agent
				.isCaptureNetworkRequestHeader());
		buttonRequestBody.setSelection(agent.isCaptureNetworkRequestBody());
		buttonResponseHeader.setSelection(agent
				.isCaptureNetworkResponseHeader());
		buttonResponseBody.setSelection(agent.isCaptureNetworkResponseBody());
		buttonSendDtHeader.setSelection(agent.isSendDtHeader());
		buttonJavaScript.setSelection(agent.isCaptureJavaScriptActivity());
		buttonCalls.setSelection(agent.isCaptureJavaScriptCalls());
		buttonDynamicCalls.setSelection(agent
				.isCaptureJavaScriptDynamicCalls());
		buttonInstrumentation.setSelection(agent
				.isCaptureJavaScriptInstrumentation());
		buttonUrls.setSelection(agent.isCaptureJavaScriptUrls());
		buttonDOM.setSelection(agent.isCaptureJavaScriptDOM());
		buttonXmlHttpRequest.setSelection(agent
				.isTagJavaScriptHttpRequests());

		// dependent options are only editable while their parent option is on
		buttonRequestHeader.setEnabled(agent.isCaptureNetworkRequests());
		buttonRequestBody.setEnabled(agent.isCaptureNetworkRequests());
		buttonResponseBody.setEnabled(agent.isCaptureNetworkRequests());
		buttonResponseHeader.setEnabled(agent.isCaptureNetworkRequests());
		buttonSendDtHeader.setEnabled(agent.isCaptureNetworkRequests());
		
		// Disabling only blocks edits; the checked state set above still reflects the stored
		// value, so a disabled option can appear checked.
		buttonCalls.setEnabled(agent.isCaptureJavaScriptActivity());
		buttonDynamicCalls.setEnabled(agent.isCaptureJavaScriptActivity());
		// Instrumentation and URL capture need both activity and calls. For example, with activity
		// on and calls off they stay disabled, and turning calls on from that state enables them.
		buttonInstrumentation.setEnabled(agent.isCaptureJavaScriptActivity()
				&& agent.isCaptureJavaScriptCalls());
		buttonUrls.setEnabled(agent.isCaptureJavaScriptActivity()
				&& agent.isCaptureJavaScriptCalls());
		buttonDOM.setEnabled(agent.isCaptureJavaScriptActivity());
		buttonXmlHttpRequest
				.setEnabled(agent.isCaptureJavaScriptActivity());
	}
}
