/*
 * Builds the garbage-collection part of a measure's configuration dialog. It shows a JVM combo and
 * a garbage-collector combo, and writes each choice straight into the GarbageCollectionMeasure.
 * The collector list depends on the JVM, so picking a JVM resets the collector to index 0 and
 * refills that combo from the JVM's row of Constants.GARBAGE_COLLECTION_DISPLAY_NAMES. Either
 * change can also rewrite the measure's name from the metric key id and display attributes, but
 * only while the runtime id is 0 and the name still equals the last one this class generated.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.Constants;
import com.dynatrace.diagnostics.core.realtime.measures.GarbageCollectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class GarbageCollectionMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * Holds the last name this component produced, or the key id found at construction;
	 * isKeyIdClean compares the current key id against it to tell whether the name was edited by
	 * hand.
	 */
	private String generatedKeyId = null;

	protected GarbageCollectionMeasureConfigurationComponent(ConfigurationDialog configDialog,
			MeasureReference<?> measureReference, MetricReference metricReference) {
		super(configDialog, measureReference, metricReference);
		// Seeding with the existing key id makes an untouched name count as clean, so the first
		// combo change may replace it.
		this.generatedKeyId = measureReference.getKeyId();
	}

	private GarbageCollectionMeasure getGarbageCollectionMeasure() {
		// Casts the base measure, so a measure of any other type throws ClassCastException here.
		return (GarbageCollectionMeasure) this.getMeasure();
	}

	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		super.initTabs(parent, contextHelp);
		return parent;
	}

	/**
	 * determine and create the GUI-components for the {@link DetailsTabItem}
	 * 
	 * @param parent
	 *            the parent container where the new content will be created
	 * @param contextHelp
	 *            the {@link ContextHelpAreaComponent}, which will be used to
	 *            link the new components with it
	 */
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.createThresholdsContent(parent, contextHelp);
		this.createDisplayContent(parent, contextHelp);
	}

	@Override
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		final String metricGroupName = this.getMetricGroupName();
		// Calls the base class createMeasureContent, not the override in this class, which only
		// initialises the tabs.
		final Composite content = super.createMeasureContent(parent, contextHelp);

		final Group group = new Group(content, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText(metricGroupName + " Specific Attributes");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(group, SWT.NONE);
		label.setText("JVM:");

		final ComboComponent<Byte> jvmCombo = new ComboComponent<Byte>(group, SWT.READ_ONLY
				| SWT.BORDER);
		jvmCombo.getComboComponent().addFocusListener(
				contextHelp.getInstanceOfContextHelpListener("Select the type of JVM on which your agent is running."));

		label = new Label(group, SWT.NONE);
		label.setText("Garbage Collector:");

		final ComboComponent<Byte> gcCombo = new ComboComponent<Byte>(group, SWT.READ_ONLY
				| SWT.BORDER);
		gcCombo.getComboComponent().addFocusListener(
				contextHelp.getInstanceOfContextHelpListener("Select a garbage collector of the JVM."));

		// Fills the collector combo for the JVM already stored in the measure. Each item's value
		// is its index in that JVM's row and its label is element 0 of the entry, so a row with
		// three entries gives items 0, 1 and 2.
		for (int i = 0; i < Constants.GARBAGE_COLLECTION_DISPLAY_NAMES[this.getGarbageCollectionMeasure().getJvmId()].length; i++) {
			gcCombo.addItem(new Byte((byte) i),
					Constants.GARBAGE_COLLECTION_DISPLAY_NAMES[this.getGarbageCollectionMeasure().getJvmId()][i][0]);
		}
		gcCombo.setDefaultSelection(this.getGarbageCollectionMeasure().getGarbageCollectorId());
		gcCombo.applyItemSet();
		gcCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// Cleanliness is sampled before the measure changes, so the decision reflects the
				// name as it stood before this selection.
				boolean keyIdClean = isKeyIdClean();
				getGarbageCollectionMeasure().setGarbageCollectorId(gcCombo.getSelection());
				if (keyIdClean) {
					generateKeyId();
				}

				// Element 1 of the selected collector's entry is shown as the context help text.
				contextHelp.setText(Constants.GARBAGE_COLLECTION_DISPLAY_NAMES[getGarbageCollectionMeasure().getJvmId()][(gcCombo
						.getSelection()).byteValue()][1]);
			}
		});
		GridData gridData = new GridData();
		gridData.widthHint = 87;
		gcCombo.getComboComponent().setLayoutData(gridData);

		// Each JVM item takes its index in Constants.JVM_NAMES as its value, and that same index
		// selects the row in GARBAGE_COLLECTION_DISPLAY_NAMES and the entry in JVM_HINTS.
		for (int i = 0; i < Constants.JVM_NAMES.length; i++) {
			jvmCombo.addItem(new Byte((byte) i), Constants.JVM_NAMES[i]);
		}
		jvmCombo.setDefaultSelection(this.getGarbageCollectionMeasure().getJvmId());
		jvmCombo.applyItemSet();
		jvmCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				boolean keyIdClean = isKeyIdClean();
				getGarbageCollectionMeasure().setJvmId(jvmCombo.getSelection());
				// The previous collector index may not exist for the new JVM, so it is reset to 0
				// and the combo is emptied before refilling.
				getGarbageCollectionMeasure().setGarbageCollectorId((byte) 0);
				gcCombo.removeAll();
				// With JVM id -1 the collector combo stays empty and no hint is shown, but the
				// name may still be regenerated below.
				if (getGarbageCollectionMeasure().getJvmId() != -1) {
					for (int i = 0; i < Constants.GARBAGE_COLLECTION_DISPLAY_NAMES[getGarbageCollectionMeasure()
							.getJvmId()].length; i++) {
						gcCombo.addItem(new Byte((byte) i),
								Constants.GARBAGE_COLLECTION_DISPLAY_NAMES[getGarbageCollectionMeasure().getJvmId()][i][0]);
					}
					gcCombo.setDefaultSelection(getGarbageCollectionMeasure().getGarbageCollectorId());
					gcCombo.applyItemSet();

					contextHelp.setText(Constants.JVM_HINTS[getGarbageCollectionMeasure().getJvmId()]);
				}
				if (keyIdClean) {
					generateKeyId();
				}
			}
		});
		gridData = new GridData();
		gridData.widthHint = 87;
		jvmCombo.getComboComponent().setLayoutData(gridData);

		return parent;
	}

	private boolean isKeyIdClean() {
		// Returns true only when the runtime id is 0 and the reference's key id still equals the
		// last generated name.
		return getMeasureReference().getRuntimeId() == 0 && this.generatedKeyId.equals(getMeasureReference().getKeyId());
	}

	private void generateKeyId() {
		// The new name is the metric key id, a space, then the reference's display attributes,
		// which reflect the selection just stored in the measure.
		final String newGeneratedKeyId = getMeasureReference().getMetricKeyId() + " "
				+ this.getMeasureReference().getDisplayAttributesDelegate();
		// The value is remembered before it is put in the name field, so later isKeyIdClean checks
		// compare against it.
		this.generatedKeyId = newGeneratedKeyId;
		getNameTextField().setText(this.generatedKeyId);
	}

	protected Class<?> getConfigClass() {
		return GarbageCollectionMeasure.class;
	}

}
