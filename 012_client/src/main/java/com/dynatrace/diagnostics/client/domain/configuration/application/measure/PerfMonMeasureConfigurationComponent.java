package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonMeasure;
import com.dynatrace.diagnostics.global.PerfMonMeasureConfig;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Class for configuration of WindowsPerformanceCounter measures. Extends the {@link MeasureConfigurationComponent}.
 */
public class PerfMonMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * These text fields are created by createSpecificContent and stay null until it runs. Their
	 * contents mirror the PerfMonMeasureConfig values.
	 */
	private Text			performanceObject	= null;
	private Text			performanceCounter	= null;
	private Text			instance			= null;

	private TabItem			tabItemSpecific		= null;
	/**
	 * This is built by createMeasureContent. calcMinScrollableSize dereferences it, so it must
	 * exist before the dialog is sized.
	 */
	protected	Composite	specificComposite	= null;

	/**
	 * Creates a new {@link PerfMonMeasureConfigurationComponent} for use in a {@link ConfigurationDialog}.
	 * 
	 * @param configDialog
	 * @param aWmiMeasureReference
	 * @param metricReference
	 */
	public PerfMonMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> aWmiMeasureReference,
			MetricReference metricReference) {
		super(configDialog, aWmiMeasureReference, metricReference);
	}

	/**
	 * Returns the {@link PerfMonMeasure} required. Shortcut for <tt>(PerfMonMeasure)getMeasure()</tt>
	 * 
	 * @return The {@link PerfMonMeasure} required.
	 */
	public PerfMonMeasure getPerfMonMeasure() {
		// Every config access in this class goes through this cast, so the measure passed to the
		// constructor must be a PerfMonMeasure whose config is a PerfMonMeasureConfig.
		return (PerfMonMeasure)getMeasure();
	}

	/**
	 * {@inheritDoc}<br>
	 * Extends the returned minimum size by the appropriate number of pixels required to show the full content.
	 */
	@Override
	protected Point calcMinScrollableSize() {
		// Takes the larger of the base size and the Customize tab's preferred size on each axis.
		// For example, a base of 300x200 and a tab of 350x180 give 350x200.
		Point size = super.calcMinScrollableSize();
		// -1 is SWT.DEFAULT on both axes, which asks for the preferred size with no width or
		// height hint.
		Point specificSize = specificComposite.computeSize(-1, -1);
		size.x = Math.max(size.x, specificSize.x);
		size.y = Math.max(size.y, specificSize.y);
		return size;
	}

	@Override
	/**
	 * {@inheritDoc}<br>
	 * Adds a third tab, usually called <tt>Customize</tt>
	 */
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// tabFolder is only touched after this call.
		super.initTabs(parent, contextHelp);

			tabFolder.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent arg0) {
					TabItem selectedItem = (TabItem) arg0.item;
					// The tab is matched by its label, so this literal must stay equal to the text
					// given to tabItemSpecific below, or the hint is silently dropped.
					if(selectedItem.getText().equals("Customize")) {
						setHintBoxText("Customize specific measure attributes.");
					}
				};
			});

		// = START : customize section =
		tabItemSpecific = new TabItem(tabFolder, SWT.NONE);
		tabItemSpecific.setText("Customize");
		specificComposite = UiUtils.createComposite(tabFolder, 0, 1, 0, 0, 4, 0, GridData.FILL_BOTH);
			// Passing true wraps the fields in a "Specific Attributes" group.
			createSpecificContent(specificComposite, contextHelp, true);
		tabItemSpecific.setControl(specificComposite);
		// = END : customize section =

		return parent;
	}

	@Override
	/**
	 * {@inheritDoc}<br>
	 * Contents includes customization of {@link Threshold thresholds} and display options.
	 */
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		createThresholdsContent(parent, contextHelp);
		createDisplayContent(parent, contextHelp);

	}

	@Override
	/**
	 * {@inheritDoc}<br>
	 * Uses the measure content of the base class.
	 */
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// This calls the base implementation directly, so the content it builds has no Customize
		// tab. The override above is not reached from here.
		super.createMeasureContent(parent, contextHelp);
		return parent;
	}

	/**
	 * Builds the performance object, counter and instance fields into parent, or into a new
	 * "Specific Attributes" group inside it when specificGroup is true. It always returns parent,
	 * never the group.
	 */
	public Composite createSpecificContent(Composite parent, ContextHelpAreaComponent contextHelp, boolean specificGroup) {

		Composite composite = parent;

		// Specific Attributes
		if(specificGroup) {
			Group specificAttributeGroup = new Group(parent, SWT.NONE);
			specificAttributeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			specificAttributeGroup.setLayout(new GridLayout(1, false));
			specificAttributeGroup.setText("Specific Attributes");
			composite = specificAttributeGroup;
		}

			// Perfomance Counter
			Group performanceCounterGroup = new Group(composite, SWT.NONE);
			performanceCounterGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Two columns: each label is followed by its text field, so creation order defines the
			// rows.
			performanceCounterGroup.setLayout(new GridLayout(2, false));
			performanceCounterGroup.setText("Performance Counter");

				// Performance Object
				Label performanceObjectLabel = new Label(performanceCounterGroup, SWT.NONE);
				performanceObjectLabel.setText("Performance Object:");

				performanceObject = new Text(performanceCounterGroup, SWT.BORDER | SWT.SINGLE);
				// Layout
				GridData data = new GridData(GridData.FILL_HORIZONTAL);
				performanceObject.setLayoutData(data);

					// Context Help
					performanceObject.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specifies a Performance Object"));

					// The field is filled only for a non-null value because SWT's Text.setText
					// rejects null. The modify listener is added after this, so the initial fill
					// neither writes back nor triggers validation.
					if(getPerfMonMeasure().getConfig().getPerformanceObject() != null) {
						performanceObject.setText(getPerfMonMeasure().getConfig().getPerformanceObject());
					}
					
					// Every keystroke writes the field straight into the config and revalidates
					// the whole dialog. An emptied field stores "" rather than null.
					performanceObject.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							getPerfMonMeasure().getConfig().setPerformanceObject(getPerformanceObject().getText());
							configDialog.validateAllComponents();
						}
					});

				// Performance Counter
				Label performanceCounterLabel = new Label(performanceCounterGroup, SWT.NONE);
				performanceCounterLabel.setText("Performance Counter:");

				performanceCounter = new Text(performanceCounterGroup, SWT.BORDER | SWT.SINGLE);
				// Layout
				data = new GridData(GridData.FILL_HORIZONTAL);
				performanceCounter.setLayoutData(data);

					// Context Help
					performanceCounter.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specifies a Performance Counter of a Performance Object"));
					if(getPerfMonMeasure().getConfig().getPerformanceCounter() != null) {
						performanceCounter.setText(getPerfMonMeasure().getConfig().getPerformanceCounter());
					}
					
					performanceCounter.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							getPerfMonMeasure().getConfig().setPerformanceCounter(getPerformanceCounter().getText());
							configDialog.validateAllComponents();
						}
					});

				// Instance
				Label instanceLabel = new Label(performanceCounterGroup, SWT.NONE);
				instanceLabel.setText("Instance:");

				instance = new Text(performanceCounterGroup, SWT.BORDER | SWT.SINGLE);
				// Layout
				data = new GridData(GridData.FILL_HORIZONTAL);
				instance.setLayoutData(data);

					// Context Help
					instance.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("Specifies which Instance should be used to query the Performance Counter"));
					// The instance is stored like the other values, but validate does not require
					// it.
					if(getPerfMonMeasure().getConfig().getInstance() != null) {
						instance.setText(getPerfMonMeasure().getConfig().getInstance());
					}
					
					instance.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							getPerfMonMeasure().getConfig().setInstance(getInstance().getText());
							configDialog.validateAllComponents();
						}
					});

		return parent;
	}

	/**
	 * Returns the {@link Text} representing the path expression.
	 * 
	 * @return The {@link Text} representing the path expression.
	 */
	protected Text getPathExpression() {
		// Returns the same widget as getInstance().
		return instance;
	}

	protected ConfigurationDialog getConfigDialog() {
		return configDialog;
	}

	protected Text getAttributeName() {
		// Returns the same widget as getPerformanceCounter().
		return performanceCounter;
	}

	protected Text getDomain() {
		// Returns the same widget as getPerformanceObject().
		return performanceObject;
	}

	/**
	 * Checks whether the minimum required attributes are specified. If not, an appropriate text message is returned.
	 * 
	 * @return A text message describing which attributes are missing, otherwise the result of the base validation.
	 */
	@Override
	public String validate() {
		// Checks run in order, and only the first missing value is reported. Null and "" both
		// count as missing, but whitespace does not. The instance is not checked.
		if(getPerfMonMeasure().getConfig().getPerformanceObject() == null
				|| getPerfMonMeasure().getConfig().getPerformanceObject().length() == 0) {
			return "Please specify a performance object.";
		}

		else if(getPerfMonMeasure().getConfig().getPerformanceCounter() == null
				|| getPerfMonMeasure().getConfig().getPerformanceCounter().length() == 0) {
			return "Please specify a performance counter.";
		}

		else {
			return super.validate();
		}
	}

	/**
	 * @param performanceObject the performanceObject to set
	 */
	protected void setPerformanceObject(Text performanceObject) {
		this.performanceObject = performanceObject;
	}

	/**
	 * @return the performanceObject
	 */
	protected Text getPerformanceObject() {
		return performanceObject;
	}

	/**
	 * @param performanceCounter the performanceCounter to set
	 */
	protected void setPerformanceCounter(Text performanceCounter) {
		this.performanceCounter = performanceCounter;
	}

	/**
	 * @return the performanceCounter
	 */
	protected Text getPerformanceCounter() {
		return performanceCounter;
	}

	/**
	 * @param instance the instance to set
	 */
	protected void setInstance(Text instance) {
		this.instance = instance;
	}

	/**
	 * @return the instance
	 */
	protected Text getInstance() {
		return instance;
	}

	protected Class<?> getConfigClass() {
		return PerfMonMeasure.class;
	}

}
