/*
 * Builds a page that switches chart splitting on or off, chooses a SplitMode under "Group by" and
 * a SplitLayout under "Alignment", and shows a small preview of three sub-charts. Every control
 * writes into the ChartConfiguration or its split config the moment it changes. The selectedMode
 * and selectedLayout fields mirror those choices, and updateExample redraws the preview from them.
 * updateExample relies on labels, subChartContainer and chartExample, which createContent fills in
 * before its first call to updateExample. The enable checkbox greys out everything under main, and
 * extra listeners on it repaint the preview icons in grey or in colour.
 */
package com.dynatrace.diagnostics.portlets.chart.customization;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.SplitConfig;
import com.dynatrace.diagnostics.server.shared.SplitConfig.SplitLayout;
import com.dynatrace.diagnostics.server.shared.SplitConfig.SplitMode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SplitChartSettingsComponent {

	/**
	 * One label per preview sub-chart, in display order. The last one always ends in "N".
	 */
	private List<Label> labels;

	/**
	 * Stays null until a mode matching the config is found or the user clicks one. updateExample
	 * does nothing while either selected field is null.
	 */
	private SplitMode selectedMode;
	private SplitLayout selectedLayout;
	/**
	 * Holds the three preview sub-charts. Its layout is swapped to match the chosen SplitLayout.
	 */
	private Composite subChartContainer;

	private ChartConfiguration config;
	/**
	 * After each change the parent of this composite is laid out again, so the new preview size
	 * takes effect.
	 */
	private Composite chartExample;

	public SplitChartSettingsComponent(ChartConfiguration config) {
		this.config = config;
	}

	public Composite createContent(Composite parent) {
		Composite base = new Composite(parent, SWT.NONE);

		base.setLayout(GridLayoutFactory.swtDefaults().create());
		base.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		final Button enableButton = new Button(base, SWT.CHECK);
		enableButton.setLayoutData(GridDataFactory.fillDefaults().indent(5, 5).create());
		enableButton.setText("Enable chart splitting mode");

		Label separator = new Label(base, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		final Composite main = new Composite(base, SWT.NONE);
		main.setLayout(GridLayoutFactory.fillDefaults().create());
		main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// The same listener is called directly near the end of createContent with a null event. It
		// never reads the event, and that call applies the initial enabled state.
		SelectionAdapter enableButtonListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UiUtils.setEnabledRecursively(main, enableButton.getSelection());
				config.setSplitCharts(enableButton.getSelection());
			}
		};
		enableButton.addSelectionListener(enableButtonListener);
		// Setting the selection in code fires no selection event in SWT. So the listener is not
		// triggered here.
		enableButton.setSelection(config.isSplitCharts());

		Group splitModeGroup = new Group(main, SWT.NONE);
		splitModeGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		splitModeGroup.setLayout(GridLayoutFactory.swtDefaults().create());
		splitModeGroup.setText("Group by");

		ToolBar splitModeBar = new ToolBar(splitModeGroup, SWT.FLAT);
		splitModeBar.setLayoutData(GridDataFactory.fillDefaults().create());

		// One radio tool item per SplitMode. Radio items in one toolbar act as a single exclusive
		// group.
		for (final SplitMode mode : SplitMode.values()) {
			ToolItem toolItem = new ToolItem(splitModeBar, SWT.RADIO);
			toolItem.setText(resolveSplitModeString(mode));
			toolItem.setData(mode);
			toolItem.setImage(getIconForSplitMode(mode));
			toolItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectedMode = mode;
					config.getSplitConfig().setSplitMode(selectedMode);
					updateExample();
				}
			});

			// Preselects the item that matches the stored mode. If none matches, selectedMode
			// stays null and the preview keeps its default look until the user picks a mode.
			boolean selected = mode == config.getSplitConfig().getMode();
			if (selected) {
				toolItem.setSelection(true);
				selectedMode = mode;
			}
		}

		Group layoutGroup = new Group(main, SWT.NONE);
		layoutGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		layoutGroup.setLayout(GridLayoutFactory.swtDefaults().create());
		layoutGroup.setText("Alignment");

		// One radio button per SplitLayout, labelled with the enum constant's toString. The button
		// matching the stored layout is preselected.
		for (final SplitLayout layout : SplitLayout.values()) {
			boolean selected = layout == config.getSplitConfig().getLayout();

			Button layoutButton = new Button(layoutGroup, SWT.RADIO);
			layoutButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			layoutButton.setText(layout.toString());
			if (selected) {
				layoutButton.setSelection(true);
				this.selectedLayout = layout;
			}

			layoutButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectedLayout = layout;
					config.getSplitConfig().setLayout(selectedLayout);
					updateExample();
				}
			});
		}

		{
			Label exampleLabel = new Label(main, SWT.NONE);
			exampleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			exampleLabel.setText("Example:");

			chartExample = new Composite(main, SWT.NONE);
			// The 40-pixel side margins indent the preview under the "Example:" label.
			chartExample.setLayout(GridLayoutFactory.fillDefaults().margins(40, 0).create());

			Composite theChart = new Composite(chartExample, SWT.BORDER);
			theChart.setLayout(GridLayoutFactory.fillDefaults().create());

			subChartContainer = new Composite(theChart, SWT.NONE);
			// Gives the container a layout before any samples are added. The first updateExample
			// replaces it with the stored layout once both selections are known.
			setContainerLayout(SplitLayout.Horizontal);
			subChartContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

			Label chartTitle = new Label(chartExample, SWT.NONE);
			chartTitle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
			chartTitle.setText("Chart");

			labels = new ArrayList<Label>();
			// Three samples are created. With "Agent Host" chosen, for example, they read "Agent
			// Host 0", "Agent Host 1" and "Agent Host N".
			for (int i = 0; i < 3; i += 1) {
				Composite subChartSample = new Composite(subChartContainer, SWT.NONE);
				subChartSample.setLayoutData(GridDataFactory.fillDefaults().create());
				subChartSample.setLayout(GridLayoutFactory.fillDefaults().create());

				final Composite imageHolder = new Composite(subChartSample, SWT.NONE);
				imageHolder.setLayoutData(GridDataFactory.fillDefaults().hint(20, 20).align(SWT.CENTER, SWT.CENTER).create());
				// Each paint draws the 64x64 chart icon scaled into the holder's size, which is
				// hinted at 20x20. The copy is greyed when the holder is disabled. Only the copy
				// made here is disposed.
				imageHolder.addPaintListener(new PaintListener() {
					@Override
					public void paintControl(PaintEvent e) {
						Image image = ImageManager.instance().getImage("charts/area_64x64.png");
						Image image2 = new Image(e.display, image, imageHolder.isEnabled() ? SWT.IMAGE_COPY : SWT.IMAGE_GRAY);
						Rectangle bounds = image.getBounds();
						Rectangle targetBounds = imageHolder.getBounds();
						e.gc.drawImage(image2, 0, 0, bounds.width, bounds.height, 0, 0, targetBounds.width, targetBounds.height);
						image2.dispose();
					}
				});

				// Enabling or disabling a control does not repaint this custom drawing. So every
				// toggle forces a redraw, and the icon switches between colour and grey.
				enableButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						imageHolder.redraw();
					}
				});
				Label chartLabel = new Label(subChartSample, SWT.NONE);
				chartLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
				labels.add(chartLabel);
			}

			updateExample();
		}

		// Applies the checkbox's initial state: it greys out main when splitting is off, and
		// writes the same flag back to the config.
		enableButtonListener.widgetSelected(null);

		return base;
	}

	private void updateExample() {
		if (selectedLayout == null || selectedMode == null) {
			return;
		}
		setContainerLayout(selectedLayout);
		setLabelPrefix(selectedMode);
		// The parent composite is laid out again, because swapping the layout and label texts
		// changes the preview's size.
		chartExample.getParent().layout();
	}

	private void setLabelPrefix(SplitMode selectedMode) {
		for (int i = 0; i < labels.size(); i += 1) {
			Label label = labels.get(i);
			String postFix = String.valueOf(i);
			// The last sample is labelled "N" rather than its index, so the preview suggests any
			// number of sub-charts.
			if (i == (labels.size() - 1)) {
				postFix = "N";
			}
			label.setText(resolveSplitModeString(selectedMode) + " " + postFix);
		}
	}

	/**
	 * Horizontal uses four columns for three samples, so they always share one row. Vertical keeps
	 * the default single column, which stacks them.
	 */
	private void setContainerLayout(SplitLayout layout) {
		switch (layout) {
		case Horizontal:
			subChartContainer.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).margins(5, 5).create());
			break;
		case Vertical:
			subChartContainer.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
			break;
		}
	}

	/**
	 * Returns an empty string for a mode not listed here.
	 */
	private String resolveSplitModeString(SplitConfig.SplitMode mode) {
		String name = "";
		switch (mode) {
		case AgentGroup:
			name = "Agent Group";
			break;
		case AgentHost:
			name = "Agent Host";
			break;
		case AgentName:
			name = "Agent Name";
			break;
		case PerSeries:
			name = "Series";
			break;
		}
		return name;
	}

	private Image getIconForSplitMode(SplitMode mode) {
		String sharedImageId = null;
		switch (mode) {
		case AgentGroup:
			sharedImageId = "agents.gif";
			break;
		case AgentHost:
			sharedImageId = "servsys.gif";
			break;
		case AgentName:
			sharedImageId = "agent.gif";
			break;
		case PerSeries:
			sharedImageId = "charts/line_16x16.png";
			break;
		}
		return ImageManager.instance().getImage(sharedImageId);
	}

}
