/*
 * Shows a flat toolbar with one check action for the API call hierarchy and five radio actions for
 * the displayed time value, and keeps it in sync with a PurePathViewConfiguration in both
 * directions. Clicking an action writes into the attached configuration, and the configuration's
 * change callback sets every button's checked state from the configuration's current values. The
 * actions do nothing until setConfiguration attaches a configuration. Disposing the composite
 * removes it from the configuration's listeners.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This is a Composite which displays the ToolBar to change the PurePath view configuration. All Action-States will be
 * updated automatically if the {@link PurePathViewConfiguration} is updated.
 */
public class QuickPurePathViewConfigurationComponent extends Composite implements PurePathViewConfiguration.PurePathViewConfigurationChangedListener {

	private static final Logger logger = Logger.getLogger(QuickPurePathViewConfigurationComponent.class.getName());
	
	/**
	 * Check-box action: checking it selects its hierarchy type, and unchecking it sets the
	 * hierarchy type to None.
	 */
	private class HierarchyChangeAction extends AbstractAction {
		PurePathViewConfiguration.HierarchyRenderType rendererType;

		public HierarchyChangeAction(String text, ImageReference imageRef, String toolTipText, PurePathViewConfiguration.HierarchyRenderType rendererType) {
			super(text, imageRef, IAction.AS_CHECK_BOX);
			this.setToolTipText(toolTipText);
			this.rendererType = rendererType;
		}

		@Override
		public void run() {
			// Clicks made before setConfiguration are ignored, so the button state can differ from
			// any configuration until one is attached.
			if (config == null)	return;
			
			if (isChecked())
				config.setHierarchyRendererType(rendererType);
			else
				config.setHierarchyRendererType(PurePathViewConfiguration.HierarchyRenderType.None);
		}
	}

	/**
	 * Radio action: running it always sets the display value it was built with, whether the button
	 * is checked or not.
	 */
	private class ValueChangeAction extends AbstractAction {
		PurePathViewConfiguration.DisplayValue value;

		public ValueChangeAction(String text, ImageReference imageRef, String toolTipText, PurePathViewConfiguration.DisplayValue value) {
			super(text, imageRef, IAction.AS_RADIO_BUTTON);
			this.setToolTipText(toolTipText);
			this.value = value;
		}

		@Override
		public void run() {
			if (config == null)	return;
			
			config.setDisplayValue(value);
		}
	}

	/**
	 * Null until setConfiguration is called, and both action types check for that.
	 */
	private PurePathViewConfiguration 	config;

	private ToolBarManager 				manager;
	private HierarchyChangeAction 		apiCalls;
	private ValueChangeAction 			exec;
	private ValueChangeAction			execCPU;
	private ValueChangeAction 			sync;
	private ValueChangeAction 			wait;
	private ValueChangeAction 			suspension;

	public QuickPurePathViewConfigurationComponent(Composite parent, int style) {
		super(parent, style);
		
	    GridLayout layout = new GridLayout();
	    layout.marginRight = 0;
	    layout.marginLeft= 0;
	    layout.marginBottom = 0;
	    layout.marginTop= 0;
	    layout.marginWidth = 0;
	    layout.marginHeight = 0;
	    this.setLayout(layout);

		// The control must exist before createContent adds items, and update(true) then builds the
		// tool items from them.
		manager = new ToolBarManager(SWT.FLAT);
		manager.createControl(this);

		createContent();

		// Without this, a configuration that outlives the widget would keep calling
		// configurationChanged on a disposed widget, where checkWidget throws.
		this.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (config != null) {
					config.removeChangeListener(QuickPurePathViewConfigurationComponent.this);
				}
			}
		});
	}

	private void createContent() {
		// HierarchyRendererType
		
		apiCalls = new HierarchyChangeAction("API Call Hierarchy", new ImageReference("hierarchy_api.gif"), "API Call Hierarchy", PurePathViewConfiguration.HierarchyRenderType.APICallHierarchy);
		manager.add(apiCalls);
		
		//Values
		manager.add(new Separator());
		exec = new ValueChangeAction("Execution Time", new ImageReference("exec.gif"), "Execution Time", PurePathViewConfiguration.DisplayValue.Exec);
		manager.add(exec);
		execCPU = new ValueChangeAction("CPU Execution Time",  new ImageReference("exec_cpu.gif"), "CPU Execution Time", PurePathViewConfiguration.DisplayValue.ExecCPU);
		manager.add(execCPU);
		sync = new ValueChangeAction("Synchronization Time", new ImageReference("sync.gif"), "Synchronization Time", PurePathViewConfiguration.DisplayValue.Sync);
		manager.add(sync);
		wait = new ValueChangeAction("Wait Time", new ImageReference("clock.gif"), "Wait Time", PurePathViewConfiguration.DisplayValue.Wait);
		manager.add(wait);
		suspension = new ValueChangeAction("Suspension Time", new ImageReference("suspend.gif"), "Suspension Time", PurePathViewConfiguration.DisplayValue.Suspension);
		manager.add(suspension);

		manager.update(true);
	}
	
	/**
	 * Gets the {@link PurePathViewConfiguration}
	 * 
	 * @return Configuration
	 */
	public PurePathViewConfiguration getConfiguration() {
		return config;
	}

	/**
	 * Set the {@link PurePathViewConfiguration} and updates the Buttons.
	 * 
	 * @param config
	 *            Configuration
	 */
	public void setConfiguration(PurePathViewConfiguration config) {
		// Detaching from the previous configuration first means only the current configuration can
		// change the buttons.
		if (this.config != null) {
			this.config.removeChangeListener(this);
		}
		this.config = config;

		config.addChangeListener(this);

		// The changedFields value is ignored by configurationChanged, so passing -1 just forces a
		// full refresh of all buttons right away.
		this.configurationChanged(config, -1);
	}

	@Override
	public void configurationChanged(PurePathViewConfiguration config, int changedFields) {
		// Throws if the widget is disposed or if this is called outside the UI thread that owns
		// it.
		checkWidget();
		if (config == null) {
			logger.warning("Can't update null Configuration.");
			return;
		}
		// Each button's checked state is recomputed from the configuration, so at most one radio
		// action ends up checked, and none if the display value matches none of the five.
		apiCalls.setChecked(config.getHierarchyRendererType() == PurePathViewConfiguration.HierarchyRenderType.APICallHierarchy);

		exec.setChecked(config.getDisplayValue() == PurePathViewConfiguration.DisplayValue.Exec);
		execCPU.setChecked(config.getDisplayValue() == PurePathViewConfiguration.DisplayValue.ExecCPU);
		sync.setChecked(config.getDisplayValue() == PurePathViewConfiguration.DisplayValue.Sync);
		wait.setChecked(config.getDisplayValue() == PurePathViewConfiguration.DisplayValue.Wait);
		suspension.setChecked(config.getDisplayValue() == PurePathViewConfiguration.DisplayValue.Suspension);
	}
}
