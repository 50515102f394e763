/*
 * Builds the configuration form for a memory pool measure: a group with a JVM combo and a memory
 * pool combo, plus a pool value combo for every metric except "Memory Pool Utilization", where the
 * value is fixed. Each combo writes its selection into the MemoryPoolMeasure returned by
 * getMeasure. The pool list depends on the current JVM id, so changing the JVM clears and refills
 * the pool combo. Before each change the component checks whether the measure name is still
 * "clean"; only then does it rebuild the name from the metric key id and display attributes, so a
 * name the user typed is kept.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.Constants;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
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

public class MemoryPoolMeasureConfigurationComponent extends MeasureConfigurationComponent {
	/**
	 * Last name produced by generateKeyId, seeded with the reference's key id at construction;
	 * isKeyIdClean compares the current key id with it to tell whether the name has been edited
	 * since.
	 */
	private String generatedKeyId = null;

	protected MemoryPoolMeasureConfigurationComponent(ConfigurationDialog configDialog,MeasureReference<?> memoryPoolMeasureReference,
			MetricReference metricReference) {
		super(configDialog, memoryPoolMeasureReference, metricReference);
		this.generatedKeyId  = memoryPoolMeasureReference.getKeyId();
	}
	
	public MemoryPoolMeasure getMemoryPoolMeasure() {
		// The cast assumes the configured measure is a MemoryPoolMeasure, the class that
		// getConfigClass reports.
		return (MemoryPoolMeasure) getMeasure();
	}
	
	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Here the measure content is only the tabs; the specific attributes are built in
		// createConfigurationContent.
		super.initTabs(parent, contextHelp);
		return parent;
	}
	
	@Override
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp){
		// Builds the thresholds content first, then the display content.
		this.createThresholdsContent(parent, contextHelp);
		this.createDisplayContent(parent, contextHelp);	
	}
	
	@Override
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// name and description
		String name = getMetricGroupName();
		
		// Calls the base class's createMeasureContent, not this class's override, so the inherited
		// measure content is built rather than the tabs.
		Composite ret = super.createMeasureContent(parent, contextHelp);
		
		Group specificAttsGroup = new Group(ret, SWT.NONE);
		specificAttsGroup.setLayout(new GridLayout(2, false));
		specificAttsGroup.setText(name + " Specific Attributes");
		specificAttsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		// JVM attribute
		Label t = new Label(specificAttsGroup, SWT.NONE);
		t.setText("JVM:");
		// The JVM combo gets its items last, after the pool combo exists, because its listener
		// refills the pool combo.
		final ComboComponent<Byte> jvmCombo = new ComboComponent<Byte>(specificAttsGroup,SWT.BORDER|SWT.READ_ONLY);
		jvmCombo.getComboComponent().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select the type of JVM on which your agent is running."));

		// pool attribute
		t = new Label(specificAttsGroup, SWT.NONE);
		t.setText("Memory pool:");
		final ComboComponent<Byte> poolCombo = new ComboComponent<Byte>(specificAttsGroup,SWT.BORDER|SWT.READ_ONLY);
		poolCombo.getComboComponent().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select a memory pool of the JVM."));
		
		
		GridData gridData = new GridData();
		
		// memory pool value attribute (collected, max, used)
		MetricReference mR = this.measure.getMetricReference(); 
		
		// For utilization no value combo is shown and the pool attribute is forced to 3, the id
		// marked "used".
		if ("Memory Pool Utilization".equals(mR.getKeyId())){
			// Cleanliness is checked before the attribute changes, so the comparison uses the name
			// as it stood before the edit.
			boolean keyIdClean = isKeyIdClean();
			getMemoryPoolMeasure().setPoolAttributeId((byte) 3); // used
			if (keyIdClean) { generateKeyId(); }
		}
		else{
			Label t3 = new Label(specificAttsGroup, SWT.NONE);
			t3.setText("Memory pool value:");
			final ComboComponent<Byte> poolAttributeCombo = new ComboComponent<Byte>(specificAttsGroup,SWT.BORDER|SWT.READ_ONLY);
			poolAttributeCombo.getComboComponent().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select a value of the memory pool to monitor."));
			
	
			// With N attribute names, ids 0 to N-2 are offered and the last entry is left out; for
			// example, 4 names give ids 0, 1 and 2.
			for (int i = 0; i < Constants.MEMORY_POOL_ATTRIBUTE.length - 1; i++) // exclude value for MemoryPool utilization 
				poolAttributeCombo.addItem(new Byte((byte)i), Constants.MEMORY_POOL_ATTRIBUTE[i]);
			
			// The stored attribute id becomes the default before applyItemSet, so it is selected
			// when the items are shown.
			poolAttributeCombo.setDefaultSelection(getMemoryPoolMeasure().getPoolAttributeId());
			poolAttributeCombo.applyItemSet();
			
			poolAttributeCombo.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					// A default selection, such as pressing Enter, is handled like a normal
					// selection.
					this.widgetSelected(e);				
				}
	
				public void widgetSelected(SelectionEvent e) {
					boolean keyIdClean = isKeyIdClean();
					getMemoryPoolMeasure().setPoolAttributeId(poolAttributeCombo.getSelection());
					if (keyIdClean) { generateKeyId(); }
					// The hint is looked up by the new attribute id, which must be a valid index
					// into MEMORY_POOL_ATTRIBUTE_HINTS.
					contextHelp.setText(Constants.MEMORY_POOL_ATTRIBUTE_HINTS[getMemoryPoolMeasure().getPoolAttributeId()]);
				}
			});	
			gridData.widthHint = 83;
			poolAttributeCombo.getComboComponent().setLayoutData(gridData);
		}
		
		// Pool attribute
		
		for (int i = 0; i < Constants.MEMORY_POOL_DISPLAY_NAMES[getMemoryPoolMeasure().getJvmId()].length; i++)
			poolCombo.addItem(new Byte((byte)i), Constants.MEMORY_POOL_DISPLAY_NAMES[getMemoryPoolMeasure().getJvmId()][i][0]);
		
		poolCombo.getComboComponent().redraw();
		
		// The pool combo lists the pools of the measure's current JVM id; column 0 of each
		// MEMORY_POOL_DISPLAY_NAMES row is the shown name.
		poolCombo.setDefaultSelection(getMemoryPoolMeasure().getPoolId());
		poolCombo.applyItemSet();
		
		poolCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);				
			}

			public void widgetSelected(SelectionEvent e) {
				boolean keyIdClean = isKeyIdClean();
				getMemoryPoolMeasure().setPoolId(poolCombo.getSelection());
				if (keyIdClean) { generateKeyId(); }
				// Column 1 of the selected pool's row is used as its context help text.
				contextHelp.setText(Constants.MEMORY_POOL_DISPLAY_NAMES[getMemoryPoolMeasure().getJvmId()][poolCombo.getSelection()][1]);
			}
		});
		gridData = new GridData();
		gridData.widthHint = 83; // Min - do not reduce size of group.
		poolCombo.getComboComponent().setLayoutData(gridData);
		
		// A JVM id is its position in JVM_NAMES.
		for (int i = 0; i < Constants.JVM_NAMES.length; i++)
			jvmCombo.addItem(new Byte(((byte)i)), Constants.JVM_NAMES[i]);
		
		jvmCombo.setDefaultSelection(getMemoryPoolMeasure().getJvmId());
		jvmCombo.applyItemSet();
		
		jvmCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);				
			}

			public void widgetSelected(SelectionEvent e) {
				boolean keyIdClean = isKeyIdClean();
				getMemoryPoolMeasure().setJvmId(jvmCombo.getSelection());
				// The pool id is reset to 0 because pool ids are positions in the new JVM's list,
				// and the old id may not exist there.
				getMemoryPoolMeasure().setPoolId((byte) 0);
				// The old JVM's pools are cleared even when no JVM ends up selected.
				poolCombo.removeAll();
				poolCombo.applyItemSet();
				if (getMemoryPoolMeasure().getJvmId() != -1){ // -1 means no JVM selected
					for (int i = 0; i < Constants.MEMORY_POOL_DISPLAY_NAMES[getMemoryPoolMeasure().getJvmId()].length; i++)
						poolCombo.addItem(new Byte((byte)i), Constants.MEMORY_POOL_DISPLAY_NAMES[getMemoryPoolMeasure().getJvmId()][i][0]);
					
					poolCombo.setDefaultSelection(getMemoryPoolMeasure().getPoolId());
					poolCombo.applyItemSet();
					contextHelp.setText(Constants.JVM_HINTS[getMemoryPoolMeasure().getJvmId()]);
				}
				// The name is regenerated last, so it reflects the new JVM together with pool 0.
				if (keyIdClean) { generateKeyId(); }					
			}
		});
		gridData = new GridData();
		gridData.widthHint = 83;
		jvmCombo.getComboComponent().setLayoutData(gridData);
	  
		// Returns parent, not the composite from the base call.
		return parent;
	}
	
	private boolean isKeyIdClean(){
		// Clean only when the runtime id is 0 and the key id still equals the last generated name.
		return (getMeasureReference().getRuntimeId() == 0 && this.generatedKeyId.equals(getMeasureReference().getKeyId()));
	}
	
	private void generateKeyId(){
		// The new name is the metric key id, a space, and the display attributes.
		String newGeneratedKeyId = getMeasureReference().getMetricKeyId() + " " +getMeasureReference().getDisplayAttributesDelegate();
		this.generatedKeyId = newGeneratedKeyId;
		// Writing the name field keeps the visible name in step with generatedKeyId.
		this.getNameTextField().setText(this.generatedKeyId);
	}
	
	protected Class<?> getConfigClass() {
		return MemoryPoolMeasure.class;
	}
}
