/*
 * Builds a "Dashlet Height" group of three radio buttons and binds it in both directions to the
 * height mode of a TextPortletConfig. Each button carries its HeightMode as widget data, so one
 * shared selection listener writes the chosen mode into the config, and updateRadioButtonSelection
 * copies the config's mode back onto the buttons. A listener on the "BGImage" property enables the
 * background-image option only while an image is set, and resets the mode when that option was
 * selected. That listener is removed when the image button is disposed.
 */
package com.dynatrace.diagnostics.portlets.text.dialogs;

import com.dynatrace.diagnostics.portlets.text.TextPortletConfig;
import com.dynatrace.diagnostics.portlets.text.TextPortletConfig.HeightMode;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class SizeConfigurationComponent {
	private TextPortletConfig configuration;
	private Composite control;
	private Button manualHeightButton;
	private Button adjustToFontSizeButton;
	private Button useImageHeightButton;

	public SizeConfigurationComponent(Composite parent,
			TextPortletConfig configuration) {
		this.configuration = configuration;

		control = createContents(parent);
	}

	private Composite createContents(Composite parent) {
		Composite workArea = new Composite(parent, SWT.NONE);
		GridLayout workLayout = new GridLayout();
		workArea.setLayout(workLayout);

		Composite main = UiUtils.createComposite(workArea, SWT.NONE, 1, 8, 8,
				0, 0, 1);

		main.setLayout(new FillLayout());

		Group adjustToGroup = new Group(main, SWT.NONE);
		adjustToGroup.setLayout(new GridLayout(1, false));
		adjustToGroup.setText("Dashlet Height");

		manualHeightButton = new Button(adjustToGroup, SWT.RADIO);
		manualHeightButton.setText("Manual");
		// The HeightMode stored as data is what the shared selection listener reads from e.widget,
		// so it needs no per-button branching.
		manualHeightButton.setData(HeightMode.Manual);

		adjustToFontSizeButton = new Button(adjustToGroup, SWT.RADIO);
		adjustToFontSizeButton.setText("Adjust to Font Size");
		adjustToFontSizeButton.setData(HeightMode.AdjustToFontSize);

		useImageHeightButton = new Button(adjustToGroup, SWT.RADIO);
		useImageHeightButton.setText("Use Height of Background Image");
		useImageHeightButton
				.setData(HeightMode.UseBackgroundImageHeight);

		// Without a background image the image-height option can't apply, so it is disabled and a
		// stored UseBackgroundImageHeight mode is downgraded to Manual before the buttons are
		// synced at the end.
		if (configuration.getBackgroundImage() == null) {
			useImageHeightButton.setEnabled(false);
			if (configuration.getHeightMode() == HeightMode.UseBackgroundImageHeight)
				configuration.setHeightMode(HeightMode.Manual);
		}
		else
			useImageHeightButton.setEnabled(true);

		final PropertyChangeListener backgroundImageListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				useImageHeightButton.setEnabled(evt.getNewValue() != null);
				// This check runs on any BGImage change, including a switch to another non-null
				// image, so a selected image-height option reverts to DEFAULT_HEIGHT_MODE either
				// way.
				if (useImageHeightButton.getSelection())
					configuration.setHeightMode(TextPortletConfig.DEFAULT_HEIGHT_MODE);
				updateRadioButtonSelection();
			}
		};
		configuration.addPropertyChangeListener("BGImage", backgroundImageListener);

		// SWT disposes child widgets with their parent, so disposing the returned composite also
		// unregisters the listener from the config.
		useImageHeightButton.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				configuration.removePropertyChangeListener(
						"BGImage",
						backgroundImageListener);
			}

		});

		updateRadioButtonSelection();

		SelectionListener selectionListener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The cast relies on every button with this listener holding a HeightMode as its
				// data.
				configuration.setHeightMode((HeightMode) e.widget.getData());
			}
		};

		manualHeightButton.addSelectionListener(selectionListener);
		adjustToFontSizeButton.addSelectionListener(selectionListener);
		useImageHeightButton.addSelectionListener(selectionListener);

		return workArea;
	}

	private void updateRadioButtonSelection() {
		// SWT does not deselect sibling radio buttons on a programmatic setSelection, so all three
		// are cleared first; a mode matching no case leaves none selected.
		manualHeightButton.setSelection(false);
		adjustToFontSizeButton.setSelection(false);
		useImageHeightButton.setSelection(false);

		HeightMode heightMode = configuration.getHeightMode();
		switch (heightMode) {
		case Manual:
			manualHeightButton.setSelection(true);
			break;
		case AdjustToFontSize:
			adjustToFontSizeButton.setSelection(true);
			break;
		case UseBackgroundImageHeight:
			useImageHeightButton.setSelection(true);
			break;
		default:
		}
	}

	public Composite getControl() {
		return control;
	}
}
