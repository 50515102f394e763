/*
 * Builds an SWT panel with an "Agent Symbols" group holding two spinners, one for the agent label
 * font size in points and one for the agent symbol size in pixels. The visualization config is
 * fetched once from the provider, each spinner starts at its current value, and every edit writes
 * the new value straight back to that config.
 */
package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.layout.AgentVisualizationConfig;
import com.dynatrace.diagnostics.layout.VisualizationConfigProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class VisualizationCustomizationComonent {

	private AgentVisualizationConfig agentVisualizationConfig = null;
	
	private Spinner imageSpinner = null;
	
	private Spinner fontSpinner = null;
	
	public VisualizationCustomizationComonent (VisualizationConfigProvider config) {
		// Cached at construction, so if the provider later installs a different config, the
		// spinners keep editing this one.
		this.agentVisualizationConfig = config.getVisualizationConfig();
	}
	
	public Composite createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginBottom = 0;
		main.setLayout(layout);
		
		Group displayGroup = new Group(main, SWT.SHADOW_ETCHED_IN);
		// Three columns lay out each row as label, spinner and unit label.
		displayGroup.setLayout(new GridLayout(3, false));
		displayGroup.setText("Agent Symbols");
		displayGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label fontSizeLabel = new Label(displayGroup, SWT.NONE);
		fontSizeLabel.setText("Agent label font size:");
		
		fontSpinner = new Spinner(displayGroup, SWT.BORDER);
		// Font size range is 6 to 48 points; SWT clamps a stored value outside it when the
		// selection is set.
		fontSpinner.setMinimum(6);
		fontSpinner.setMaximum(48);
		// Set before the listener is attached, so the initial value is not written back to the
		// config.
		fontSpinner.setSelection(agentVisualizationConfig.getAgentLabelFontSize());
		fontSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				agentVisualizationConfig.setAgentLabelFontSize(fontSpinner.getSelection());
			}
		});
		
		GridData data = new GridData();
		data.widthHint = 40;
		fontSpinner.setLayoutData(data);
		
		Label point = new Label(displayGroup, SWT.NONE);
		point.setText("points");
		
		Label imageSizeLabel = new Label(displayGroup, SWT.NONE);
		imageSizeLabel.setText("Agent symbol size:");
		
		imageSpinner = new Spinner(displayGroup, SWT.BORDER);
		// Symbol size range is 24 to 512 pixels, clamped the same way.
		imageSpinner.setMinimum(24);
		imageSpinner.setMaximum(512);
		imageSpinner.setSelection(agentVisualizationConfig.getAgentSymbolImageSize());
		imageSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				agentVisualizationConfig.setAgentSymbolImageSize(imageSpinner.getSelection());
			}
		});
		
		data = new GridData();
		data.widthHint = 40;
		imageSpinner.setLayoutData(data);
		
		Label pixel = new Label(displayGroup, SWT.NONE);
		pixel.setText("pixel");
		
		return main;
	}
	
}
