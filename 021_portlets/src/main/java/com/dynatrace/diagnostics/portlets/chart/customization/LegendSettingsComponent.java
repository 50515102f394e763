/*
 * Builds an SWT legend settings panel whose widgets write straight into a ChartConfiguration and
 * its LegendComposition as the user clicks, with no separate apply step. createControl stacks a
 * Visibility group, a Position group and, unless setShowNameLegendCompositionGroup(false) was
 * called beforehand, a name composition group. The position picker draws four rounded bar images
 * around a disabled center toggle; clicking a bar stores that LegendPosition and redraws all four
 * through updateImage. The composition group shows a sample legend string from
 * constructExampleLabelText, rebuilt on each property change the composition fires, and the
 * listener is removed when the label is disposed.
 */
package com.dynatrace.diagnostics.portlets.chart.customization;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.LegendComposition;
import com.dynatrace.diagnostics.server.shared.LegendPosition;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class LegendSettingsComponent {

	private ChartConfiguration chartConfiguration;
	/**
	 * Read only inside createControl, so changing it afterwards leaves an already built control
	 * unchanged.
	 */
	private boolean showLegendCompositionGroup = true;

	public LegendSettingsComponent(ChartConfiguration chartConfiguration) {
		this.chartConfiguration = chartConfiguration;
	}

	public void setShowNameLegendCompositionGroup(
			boolean showNameCompositionGroup) {
		this.showLegendCompositionGroup = showNameCompositionGroup;
	}

	public boolean isShowNameLegendCompositionGroup() {
		return showLegendCompositionGroup;
	}

	/**
	 * Each call builds a new widget tree bound to the same configuration objects; no widget is
	 * kept in a field.
	 */
	public Composite createControl(final Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());
		main.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());

		addVisibilityGroup(main, chartConfiguration);

		addLegendPosGroup(main, chartConfiguration);

		if (showLegendCompositionGroup) {
			addNameCompositionGroup(main,
					chartConfiguration.getLegendComposition());
		}

		return main;
	}

	private void addNameCompositionGroup(Composite main,
			final LegendComposition legendComposition) {
		Group group = new Group(main, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setLayout(new GridLayout(1, false));
		group.setText("Legend Name Composition");
		// Three-column grid: the six name-part checkboxes fill two rows, the separator spans one
		// full row, the six value checkboxes fill two more rows, and the series checkbox spans the
		// last row.
		final Composite compo = UiUtils.createComposite(group, SWT.NONE, 3,
				true, 8, 8, 8, 8, 1);

		// Each checkbox takes its initial state from the composition and writes back on every
		// toggle; the example label changes through the property change listener below, not from
		// these handlers.
		Button sourceName = new Button(compo, SWT.CHECK);
		sourceName.setText("Source Name");
		sourceName.setSelection(legendComposition.isMeasure());
		sourceName.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				legendComposition.setMeasure(((Button) e.widget).getSelection());
			}
		});
		
		Button agent = new Button(compo, SWT.CHECK);
		agent.setText("Agent");
		agent.setSelection(legendComposition.isAgent());
		agent.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				legendComposition.setAgent(((Button) e.widget).getSelection());
			}
		});
		
		Button host = new Button(compo, SWT.CHECK);
		host.setText("Host");
		host.setSelection(legendComposition.isHost());
		host.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				legendComposition.setHost(((Button) e.widget).getSelection());
			}
		});
		
		Button unit = new Button(compo, SWT.CHECK);
		unit.setText("Unit");
		unit.setSelection(legendComposition.isUnit());
		unit.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setUnit(((Button) e.widget).getSelection());
			}
		});
		
		Button aggregation = new Button(compo, SWT.CHECK);
		aggregation.setText("Aggregation");
		aggregation.setSelection(legendComposition.isAggregation());
		aggregation.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setAggregation(((Button) e.widget).getSelection());
			}
		});
		
		Button scale = new Button(compo, SWT.CHECK);
		scale.setText("Scale");
		scale.setSelection(legendComposition.isScale());
		scale.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setScale(((Button) e.widget).getSelection());
			}
		});
		
		Label label = new Label(compo, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

		Button avg = new Button(compo, SWT.CHECK);
		avg.setText("Avg");
		avg.setSelection(legendComposition.isAvg());
		avg.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setAvg(((Button) e.widget).getSelection());
			}
		});
		
		Button min = new Button(compo, SWT.CHECK);
		min.setText("Min");
		min.setSelection(legendComposition.isMin());
		min.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setMin(((Button) e.widget).getSelection());
			}
		});
		
		Button max = new Button(compo, SWT.CHECK);
		max.setText("Max");
		max.setSelection(legendComposition.isMax());
		max.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setMax(((Button) e.widget).getSelection());
			}
		});
		
		Button sum = new Button(compo, SWT.CHECK);
		sum.setText("Sum");
		sum.setSelection(legendComposition.isSum());
		sum.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setSum(((Button) e.widget).getSelection());
			}
		});
		
		Button count = new Button(compo, SWT.CHECK);
		count.setText("Count");
		count.setSelection(legendComposition.isCount());
		count.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setCount(((Button) e.widget).getSelection());
			}
		});
		
		Button last = new Button(compo, SWT.CHECK);
		last.setText("Last");
		last.setSelection(legendComposition.isLast());
		last.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setLast(((Button) e.widget).getSelection());
			}
		});
		
		Button aggregationFromSeries = new Button(compo, SWT.CHECK);
		aggregationFromSeries.setText("Series Aggregation Value");
		aggregationFromSeries.setSelection(legendComposition.isAggregationFromSeries());
		aggregationFromSeries.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());
		aggregationFromSeries.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				legendComposition.setAggregationFromSeries(((Button) e.widget).getSelection());
			}
		});

		// Added to the group rather than to compo, so it sits below the checkbox grid across the
		// group's width.
		final Composite exampleComposite = new Composite(group, SWT.NONE);
		exampleComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		exampleComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		Label label2 = new Label(exampleComposite, SWT.NONE);
		label2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label2.setText("Example:");
		final Label exampleLabel = new Label(exampleComposite, SWT.NONE);
		exampleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		exampleLabel.setText(constructExampleLabelText(legendComposition));
		
		// Rebuilds the whole string on any property event and lays the composite out again,
		// because the new text can be longer than the label's current size.
		final PropertyChangeListener exampleListener = new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				exampleLabel.setText(constructExampleLabelText(legendComposition));
				exampleComposite.layout();
			}
		};
		legendComposition.addPropertyChangeListener(exampleListener);
		// Unregisters when the label goes away, so the composition no longer holds this listener
		// or tries to set text on a disposed label.
		exampleLabel.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				legendComposition.removePropertyChangeListener(exampleListener);
			}
		});
	}
	
	/**
	 * Builds a fixed sample from the ticked parts: the source name, then a bracketed list started
	 * as " (" whose length tells comma whether anything precedes. With measure, agent, host and
	 * unit ticked it yields "Used Memory (Agent@HOST, kB)". If nothing inside the brackets is
	 * ticked the buffer ends as " ()" of length 3 and is dropped, leaving "Used Memory" or an
	 * empty string.
	 */
	private String constructExampleLabelText(LegendComposition legendComposition) {
		StringBuilder sourceName = new StringBuilder();
		if (legendComposition.isMeasure()) {
			sourceName.append("Used Memory");
		}
		
		StringBuilder info = new StringBuilder();
		info.append(" (");
		// Agent and host always come first and take no comma; when both are on they are joined
		// with @.
		if (legendComposition.isAgent()) {
			info.append("Agent");
		}
		if (legendComposition.isHost()) {
			if (legendComposition.isAgent()) {
				info.append("@");
			}
			info.append("HOST");
		}
		if (legendComposition.isUnit()) {
			comma(info);
			info.append("kB");
		}
		if (legendComposition.isAggregation()) {
			comma(info);
			info.append("Max");
		}
		if (legendComposition.isScale()) {
			comma(info);
			info.append("1x");
		}
		
		if (legendComposition.isAvg()) {
			addValue(info, AggregationTypes.AVG, 2389.33d);
		}
		if (legendComposition.isMin()) {
			addValue(info, AggregationTypes.MIN, 1024d);
		}
		if (legendComposition.isMax()) {
			addValue(info, AggregationTypes.MAX, 4096d);
		}
		if (legendComposition.isSum()) {
			addValue(info, AggregationTypes.SUM, 7168d);
		}
		if (legendComposition.isCount()) {
			addValue(info, AggregationTypes.COUNT, 3d);
		}
		// Last is written directly instead of through addValue, so its label is the literal "Last"
		// and its fixed value bypasses formatValue.
		if (legendComposition.isLast()) {
			comma(info);
			String formattedValue = "2048";
			info.append("Last");
			info.append(": ");
			info.append(formattedValue);
		}

		// The series value sample reuses the MAX short name and 4096, so with Max also ticked the
		// same entry appears twice.
		if (legendComposition.isAggregationFromSeries()) {
			addValue(info, AggregationTypes.MAX, 4096d);
		}
		
		info.append(")");
		
		if (info.length() > 3) {
			sourceName.append(info);
		}
		
		return sourceName.toString();
	}
	/**
	 * Length 2 is the bare " (" prefix, so a separator is added only after some earlier part.
	 */
	private void comma(StringBuilder info){
		if (info.length() > 2){
			info.append(", ");
		}
	}
	
	/**
	 * Appends a separator, then "short name: value", with the short name taken from
	 * AggregationTypes for the type's aggregation and parameter.
	 */
	private void addValue(StringBuilder info, AggregationType aggregation, double val){
		comma(info);
		String shortName = AggregationTypes.getAggregationTypeShortName(aggregation.getAggregation(),aggregation.getParameter());
		info.append(shortName);
		info.append(": ");
		info.append(formatValue(val));
	}
	
	/**
	 * Picks the integer format only for whole numbers: for 1024, ceil gives 1024, which is not
	 * above the value; for 2389.33, ceil gives 2390, so the decimal format stays. NaN also keeps
	 * the decimal format since the comparison is false.
	 */
	private String formatValue(double value) {
		Format formatter = ClientConstants.FORMAT_INTERNAL_DECIMAL;

		final double ceil = Math.ceil(value);
		if (ceil <= value) {
			formatter = ClientConstants.FORMAT_INTERNAL_INTEGER;
		}

		return formatter.format(value);
	}
	
	/**
	 * The single checkbox writes showLegend on each toggle.
	 */
	private void addVisibilityGroup(Composite main,
			final ChartConfiguration chartConfiguration) {
		Group visGroup = new Group(main, SWT.NONE);
		visGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		visGroup.setLayout(new GridLayout(1, false));
		visGroup.setText("Visibility");

		Button button = new Button(visGroup, SWT.CHECK);
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.setText("Show Legend");
		button.setSelection(chartConfiguration.isShowLegend());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chartConfiguration.setShowLegend(((Button) e.widget)
						.getSelection());
			}
		});
	}

	/**
	 * Replaces the composite's layout with a FormLayout on a 100 by 100 hint and places parts by
	 * percentage: the top and bottom bars span 20 to 80 percent across in the outer 10 percent
	 * strips, the left and right bars span 20 to 80 percent down in the outer 10 percent columns,
	 * and the disabled center toggle fills 15 to 85 percent and only shows the current position's
	 * name.
	 */
	private void addLegendPosGroup(Composite main,
			final ChartConfiguration chartConfiguration) {
		Group posGroup = new Group(main, SWT.NONE);
		posGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		posGroup.setLayout(new GridLayout(1, false));
		posGroup.setText("Position");

		Composite positionCompo = UiUtils.createComposite(posGroup, SWT.NONE, 1, 8, 8, 8, 8, 1);

		// Casts the layout data that UiUtils.createComposite set; if it were not GridData this
		// cast would throw ClassCastException.
		GridData data = (GridData) positionCompo.getLayoutData();
		data.widthHint = 100;
		data.heightHint = 100;
		positionCompo.setLayout(new FormLayout());
		final Label top = new Label(positionCompo, SWT.CENTER);
		updateImage(top, 60, 10, LegendPosition.Top == chartConfiguration
				.getLegendPosition());
		FormData topData = new FormData();
		topData.left = new FormAttachment(20);
		topData.right = new FormAttachment(80);
		topData.top = new FormAttachment(0);
		topData.bottom = new FormAttachment(10);
		top.setLayoutData(topData);
		// Stores the position as widget data so one shared mouse listener can tell which bar was
		// clicked.
		top.setData(LegendPosition.Top);
		// A Label does not dispose its image, so each bar frees its last image when it is
		// disposed.
		top.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				Image img = top.getImage();
				if (img != null && !img.isDisposed()) {
					img.dispose();
				}
			}
		});

		final Button center = new Button(positionCompo, SWT.TOGGLE);
		center.setEnabled(false);
		FormData centerData = new FormData();
		centerData.left = new FormAttachment(15);
		centerData.right = new FormAttachment(85);
		centerData.top = new FormAttachment(15);
		centerData.bottom = new FormAttachment(85);
		center.setLayoutData(centerData);
		// The center gets a String as data but no mouse listener, so the LegendPosition cast in
		// the listener never meets it.
		center.setData("center");
		center.setText(chartConfiguration.getLegendPosition().toString());

		final Label bottom = new Label(positionCompo, SWT.CENTER);
		updateImage(bottom, 60, 10, LegendPosition.Bottom == chartConfiguration
				.getLegendPosition());
		FormData bottomData = new FormData();
		bottomData.left = new FormAttachment(20);
		bottomData.right = new FormAttachment(80);
		bottomData.top = new FormAttachment(90);
		bottomData.bottom = new FormAttachment(100);
		bottom.setLayoutData(bottomData);
		bottom.setData(LegendPosition.Bottom);
		bottom.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				Image img = bottom.getImage();
				if (img != null && !img.isDisposed()) {
					img.dispose();
				}
			}
		});

		final Label left = new Label(positionCompo, SWT.CENTER);
		updateImage(left, 10, 60, LegendPosition.Left == chartConfiguration
				.getLegendPosition());
		FormData leftData = new FormData();
		leftData.left = new FormAttachment(0);
		leftData.right = new FormAttachment(10);
		leftData.top = new FormAttachment(20);
		leftData.bottom = new FormAttachment(80);
		left.setLayoutData(leftData);
		left.setData(LegendPosition.Left);
		left.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				Image img = left.getImage();
				if (img != null && !img.isDisposed()) {
					img.dispose();
				}
			}
		});

		final Label right = new Label(positionCompo, SWT.CENTER);
		updateImage(right, 10, 60, LegendPosition.Right == chartConfiguration
				.getLegendPosition());
		FormData rightData = new FormData();
		rightData.left = new FormAttachment(90);
		rightData.right = new FormAttachment(100);
		rightData.top = new FormAttachment(20);
		rightData.bottom = new FormAttachment(80);
		right.setLayoutData(rightData);
		right.setData(LegendPosition.Right);
		right.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				Image img = right.getImage();
				if (img != null && !img.isDisposed()) {
					img.dispose();
				}
			}
		});

		// Sets the clicked position, relabels the center, then redraws all four bars so only the
		// one matching the new position is highlighted. The cast relies on the listener being
		// attached only to the four bars, whose data is a LegendPosition.
		MouseAdapter mouseAdapter = new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				LegendPosition position = (LegendPosition) e.widget.getData();
				chartConfiguration.setLegendPosition(position);
				center.setText(position.toString());

				updateImage(left, 10, 60, LegendPosition.Left == chartConfiguration
						.getLegendPosition());
				updateImage(right, 10, 60, LegendPosition.Right == chartConfiguration
						.getLegendPosition());
				updateImage(bottom, 60, 10, LegendPosition.Bottom == chartConfiguration
						.getLegendPosition());
				updateImage(top, 60, 10, LegendPosition.Top == chartConfiguration
						.getLegendPosition());
			}
		};

		top.addMouseListener(mouseAdapter);
		bottom.addMouseListener(mouseAdapter);
		left.addMouseListener(mouseAdapter);
		right.addMouseListener(mouseAdapter);
	}

	/**
	 * Replaces the label's image with a freshly drawn width by height rounded bar: filled with the
	 * list selection color when enabled and the widget background otherwise, both outlined in the
	 * widget border color at alpha 180. Returns without change for a null or disposed label or a
	 * size that is not positive.
	 */
	private void updateImage(Label label, int width, int height,
			boolean enabled) {

		if (label == null || label.isDisposed()) {
			return;
		}
		Display display = label.getDisplay();
		Image oldImage = label.getImage();
		if (width <= 0 || height <= 0) {
			return;
		}
		Image newImage = new Image(display, width, height);
		GC gc = new GC(newImage);

		// Pre-fills with the label's background over the label's bounds, clipped to the image
		// size, so the corners outside the rounded rectangle match the label.
		gc.setBackground(label.getBackground());
		final Rectangle rectangle = label.getBounds();
		gc.fillRectangle(0, 0, rectangle.width, rectangle.height);
		gc.setAntialias(SWT.ON);
		gc.setAlpha(180);

		if (enabled) {
			gc.setForeground(label.getDisplay()
					.getSystemColor(SWT.COLOR_WIDGET_BORDER));
			gc.setBackground(label.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		} else {
			gc.setForeground(label.getDisplay()
					.getSystemColor(SWT.COLOR_WIDGET_BORDER));
			gc.setBackground(label.getDisplay().getSystemColor(
					SWT.COLOR_WIDGET_BACKGROUND));
		}

		gc.fillRoundRectangle(0, 0, width - 1, height - 1, 5, 5);
		gc.drawRoundRectangle(0, 0, width - 1, height - 1, 5, 5);
		label.setImage(newImage);
		// Sets the label background back to the default after it has been copied into the image.
		label.setBackground((Color) null);

		// The old image is freed only after the new one is set, so the label never holds a
		// disposed image.
		if (oldImage != null && !oldImage.isDisposed()) {
			oldImage.dispose();
		}
		// The GC is released last; the image it drew is freed later by the next updateImage call
		// or by the label's dispose listener.
		gc.dispose();
	}
}
