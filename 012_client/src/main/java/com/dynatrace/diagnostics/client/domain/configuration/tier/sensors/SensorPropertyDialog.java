/*
 * Hosts an editor for one sensor's capture properties. The constructor clones the given
 * SensorConfig and picks a type-specific AbstractPropertyComponent to edit that clone. initContent
 * then asks the component to build its widgets. okPressed copies the clone's include-all flag,
 * byte-counting flag and property list back onto the original. The shell size is kept in the
 * client preference store under a key made of this class name and the sensor type; it is read when
 * the shell is configured and written on close.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Sensor Property Configuration dialog
 * 
 */
public class SensorPropertyDialog extends ConfigurationDialog {

	/**
	 * Working copy that the property component edits; the caller's object sees these changes only
	 * through okPressed.
	 */
	private SensorConfig sensorRule = null;
	/**
	 * The caller's SensorConfig; in this class it is written only in okPressed.
	 */
	private SensorConfig origSensorRule = null;
	private AbstractPropertyComponent component = null;

	/**
	 * Creates Sensor Property Configuration dialog.
	 * 
	 * @param parentShell
	 *            - parent if the dialog
	 * @param sensorRule
	 *            - SensorConfig object that holds the Sensor data.
	 */
	public SensorPropertyDialog(Shell parentShell, SensorConfig sensorRule) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);

		this.origSensorRule = sensorRule;
		// Because the widgets edit a clone, the original keeps its values unless okPressed copies
		// them back.
		this.sensorRule = origSensorRule.clone();

		// create subclass for each sensor type property editing
		switch (sensorRule.getSensorType()) {

		case servlet:
			component = new ServletPropertyComponent(this.sensorRule);
			break;

		case aspdotnet:
			component = new DotNetAspPropertyComponent(this.sensorRule);
			break;

		case webservice:
			component = new WebservicePropertyComponent();
			break;

		// Java and .NET exception sensors share one component, as do the two heap sensor types
		// below.
		case exception:
		case dotnetexception:
			component = new ExceptionPropertyComponent(this.sensorRule);
			break;

		// Both logging types use LoggingPropertyComponent; the first argument is true for logger
		// and false for dotnetlogging.
		case logger:
			component = new LoggingPropertyComponent(true, this.sensorRule);
			break;

		case dotnetlogging:
			component = new LoggingPropertyComponent(false, this.sensorRule);
			break;

		case ejb:
			component = new EjbPropertyComponent();
			break;

		case jdbc:
			component = new JDBCPropertyComponent();
			break;

		case heap:
		case dotnetheap:
			component = new HeapPropertyComponent(this.sensorRule);
			break;

		case jms:
			component = new JMSPropertyComponent();
			break;
			
		case tibco:
			component = new TibcoPropertyComponent();
			break;
			
		case adodotnet:
			component = new DotNetAdoPropertyComponent();
			break;
			
		case dotnetmessaging:
			component = new DotNetMessagingPropertyComponent();
			break;

		default:
			break;
		}

		// Gives the component a back reference to this dialog before any of its widgets are built.
		component.setConfigurationDialog(this);
	}

	@Override
	public void setHintBoxText(String text) {
		contextHelp.setText(text);
	}

	@Override
	public ContextHelpAreaComponent getContextHelpAreaComponent() {
		return contextHelp;
	}
	
	/**
	 * Passes the connection and application config on to the chosen component; the null check
	 * makes this a no-op when there is none.
	 */
	public void setRealtimeSessionData(CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig) {
		if (component != null) {
			component.setRealtimeSessionData(communicationManager, applicationConfig);
		}
	}

	/**
	 * The default shell size is the component's preferred size, for example 530 x 300 for Web
	 * Services.
	 */
	protected Point getDefaultShellSize() {
		return new Point(component.getSize().x, component.getSize().y);
	}

	@Override
	protected void configureShellStyle(Shell shell) {		
		Point defaultShellSize = getDefaultShellSize();

		if (defaultShellSize != null) {
			// The key includes the sensor type, so each type's dialog keeps its own remembered
			// size; close builds the same key.
			String identifier = getClass().getName() + "." + this.sensorRule.getSensorType().toString();

			// setDefault only supplies the fallback used when no width or height was saved, so a
			// size stored by an earlier close takes precedence.
			Client.getPreferenceStore().setDefault(identifier + ".window.width", defaultShellSize.x);
			Client.getPreferenceStore().setDefault(identifier + ".window.height", defaultShellSize.y);

			// Enforces a floor of 400 x 600: a component asking for 530 x 300, with nothing saved,
			// opens at 530 x 600.
			int width = Math.max(400, Client.getPreferenceStore().getInt(identifier + ".window.width"));
			int height = Math.max(600, Client.getPreferenceStore().getInt(identifier + ".window.height"));

			shell.setSize(width, height);
		}
	}

	@Override
	public boolean close() {
		String identifier = getClass().getName() + "." + this.sensorRule.getSensorType().toString();
		// Saves the current size under the keys configureShellStyle reads, so the next dialog for
		// this sensor type reopens at this size.
		Client.getPreferenceStore().setValue(identifier + ".window.width", getShell().getBounds().width);
		Client.getPreferenceStore().setValue(identifier + ".window.height", getShell().getBounds().height);
		return super.close();
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif");
	}

	@Override
	protected String getTitleText() {
		return "Configure Sensor Properties";
	}

	protected void initContent(Composite parent) {
		// init components
		setTitle(component.getTitle());
		// This 530 x 350 minimum limits manual resizing and is separate from the 400 x 600 floor
		// applied to the initial size.
		getShell().setMinimumSize(new Point(530, 350));

		Composite compositeMain = UiUtils.createComposite(parent, SWT.NONE, 1, false, 1, 1, 1, 1, GridData.FILL_BOTH);
		
		// composite for the sensor specific parts
		Composite compositeProperties = component.createComposite(compositeMain, sensorRule);
		
		// The component fills the composite it created for itself; pack then sizes that composite
		// to its contents.
		component.createPropertiesComponent(compositeProperties, contextHelp, sensorRule).pack();
		
		// composite for the sensor independent part
		component.createExtendedComponent(compositeMain, contextHelp, sensorRule);
		
		// Focus is forced before the listener below is added, so this first focus does not trigger
		// it; only later regains do.
		compositeMain.forceFocus();

		compositeMain.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// do nothing
			}

			@Override
			public void focusGained(FocusEvent e) {
				// On regaining focus, resets the help area to the component's default text and
				// revalidates, so the valid state tracks the current input.
				component.setDefaultHelpText(contextHelp);
				validateAllComponents();
			}
		});
	}

	@Override
	public void validateAllComponents() {
		// The component's validate result alone decides whether the dialog input counts as valid.
		setValidInput(component.validate());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void okPressed() {
		super.okPressed();
		// The original's collection is cleared in place and refilled from the clone, so the caller
		// keeps the same collection object.
		Collection collection = origSensorRule.getSensorProperties();

		collection.clear();
		origSensorRule.setIncludeAllProperties(sensorRule.isIncludeAllProperties());

		origSensorRule.setEnableByteCounting(sensorRule.isEnableByteCounting());
		
		collection.addAll(sensorRule.getSensorProperties());
	}
}
