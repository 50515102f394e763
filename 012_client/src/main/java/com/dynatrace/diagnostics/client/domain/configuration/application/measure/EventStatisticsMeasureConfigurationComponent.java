/*
 * Edits an event statistics measure in the configuration dialog. Its createMeasureContent override
 * only builds the tab folder through initTabs. createConfigurationContent calls the base
 * createMeasureContent for the common fields, then adds two read-only combos, one for the event
 * type and one for the monitored value. The details tab gets thresholds and display settings. Each
 * combo writes the user's choice straight into the measure, so the measure is edited in place as
 * values are picked.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.components.ComboBoxComponent;
import com.dynatrace.diagnostics.client.components.PropertySelectionAdapter;
import com.dynatrace.diagnostics.core.realtime.measures.EventStatisticsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import java.util.Iterator;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class EventStatisticsMeasureConfigurationComponent extends MeasureConfigurationComponent {

	protected EventStatisticsMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> eventStatisticsMeasureReference, MetricReference metricReference) {
		super(configDialog, eventStatisticsMeasureReference, metricReference);
	}
	
	/**
	 * Casts the component's measure. The reference passed to the constructor must hold an
	 * EventStatisticsMeasure, or this throws ClassCastException.
	 */
	public EventStatisticsMeasure getEventStatisticsMeasure() {
		return (EventStatisticsMeasure) this.getMeasure();
	}

	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Replaces the base measure content with the tab folder only; the common fields come from
		// createConfigurationContent instead.
		super.initTabs(parent, contextHelp); // init tab folder

        return parent;
    }

	@Override
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.createThresholdsContent(parent, contextHelp);
		this.createDisplayContent(parent, contextHelp);
		
	}

	@Override
	public Composite createConfigurationContent(Composite parent,	ContextHelpAreaComponent contextHelp) {
		String metricGroupName = getMetricGroupName();

		// call super to create the base measure content
	    Composite content = super.createMeasureContent(parent, contextHelp);
	   
		Group group = new Group(content, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText(metricGroupName + " Specific Attributes");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// event type selection
		new Label(group, SWT.NONE).setText("Event type:");
		ComboBoxComponent<Integer> eventTypeCombo = new ComboBoxComponent<Integer>(group, SWT.READ_ONLY);
		eventTypeCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select a event type value to monitor."));
		Iterator<Integer> eventTypes = EventStatisticsMeasure.getEventTypeMapping().keySet().iterator();
		// Inverts the id-to-name mapping into a TreeMap keyed by name, so the combo lists event
		// types alphabetically. For example, {3=Start, 1=Error} becomes Error(1), Start(3). If two
		// ids share a name, the id iterated last wins.
		TreeMap<String, Integer> sortedByEventName = new TreeMap<String, Integer>();
		while (eventTypes.hasNext()) {
			Integer eventType = eventTypes.next();
			sortedByEventName.put(EventStatisticsMeasure.getEventTypeMapping().get(eventType), eventType);
		}
		Iterator<String> sortedByNameIt = sortedByEventName.keySet().iterator();
		while (sortedByNameIt.hasNext()) {
			String name = sortedByNameIt.next();
			eventTypeCombo.add(name, sortedByEventName.get(name));
		}
		eventTypeCombo.refresh(); // prepare the combo box
		// The default is chosen by the display name of the measure's current event id, so that
		// name must appear among the combo entries to be preselected.
		eventTypeCombo.setDefaultSelectionByString(EventStatisticsMeasure.getEventTypeMapping().get(this.getEventStatisticsMeasure().getEventId()));
		eventTypeCombo.addPropertySelectionListener(new PropertySelectionAdapter<String, Integer>() {
			@Override
			public void widgetSelected(String key, Integer value) {
				// Writes the chosen id into the measure as soon as the selection changes; nothing
				// is buffered.
				getEventStatisticsMeasure().setEventId(value);
			}
		});
		GridData gridData = new GridData();
		// Both combos use the same 83-pixel width, so they line up in the two-column group.
		gridData.widthHint = 83;
		eventTypeCombo.getCombo().setLayoutData(gridData);
		
		new Label(group, SWT.NONE).setText("Monitored value:");
		ComboBoxComponent<EventStatisticsMeasure.ValueType> valueTypeCombo = new ComboBoxComponent<EventStatisticsMeasure.ValueType>(group, SWT.READ_ONLY);
		valueTypeCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select a monitoring value of the event (sent, skipped or average event size)."));
		valueTypeCombo.add("Sent events", EventStatisticsMeasure.ValueType.sent);
		valueTypeCombo.add("Skipped events", EventStatisticsMeasure.ValueType.skipped);
		valueTypeCombo.add("Average event size", EventStatisticsMeasure.ValueType.averageSize);
		valueTypeCombo.refresh(); // prepare the combo box
		valueTypeCombo.setDefaultSelectionByValue(getEventStatisticsMeasure().getValueType());
		valueTypeCombo.addPropertySelectionListener(new PropertySelectionAdapter<String, EventStatisticsMeasure.ValueType>() {
			@Override
			public void widgetSelected(String key, EventStatisticsMeasure.ValueType value) {
				getEventStatisticsMeasure().setValueType(value);
			}
		});
		gridData = new GridData();
		gridData.widthHint = 83;
		valueTypeCombo.getCombo().setLayoutData(gridData);
		
	    // Returns the parent that was passed in, not the group or the base content composite.
	    return parent;
	}

	@Override
	protected Class<?> getConfigClass() {
		return EventStatisticsMeasure.class;
	}


	
}
