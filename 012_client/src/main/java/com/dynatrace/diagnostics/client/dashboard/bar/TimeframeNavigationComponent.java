/*
 * Builds a row of two flat arrow buttons whose clicks call move with -1 or 1. move reads the
 * criterion's timeframe against the current time, shifts it by its own length and stores the
 * result as a CustomTimeframe, clamped so that a forward move ends no later than now. Clicks do
 * nothing until setFilterCriterion has given a criterion with a timeframe. The next arrow is
 * enabled only while that timeframe ends before now. After a move the layout container, if one is
 * set, is laid out again.
 */
package com.dynatrace.diagnostics.client.dashboard.bar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

/**
 * Two arrows in front of a timeframe filter that move the timeframe back or forth by its own
 * length: the filter then holds the moved timeframe as a custom one. It is not moved past now.
 */
public class TimeframeNavigationComponent {

	private Composite control;
	private Composite layoutContainer;
	private TimeframeFilterCriterion criterion;
	private Button nextButton;

	/** Makes the arrows in the parent. */
	public void createControls(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.marginLeft = 0;
		layout.marginRight = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.spacing = 0;
		control.setLayout(layout);
		control.setBackground(parent.getBackground());
		Button previousButton = new Button(control, SWT.ARROW | SWT.LEFT | SWT.FLAT);
		previousButton.setToolTipText("Previous timeframe");
		previousButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				move(-1);
			}
		});
		nextButton = new Button(control, SWT.ARROW | SWT.RIGHT | SWT.FLAT);
		nextButton.setToolTipText("Next timeframe");
		nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				move(1);
			}
		});
	}

	public Control getControl() {
		return control;
	}

	/** The composite that is laid out again when the timeframe moved. */
	public void setLayoutContainer(Composite layoutContainer) {
		this.layoutContainer = layoutContainer;
	}

	/** The filter whose timeframe the arrows move. */
	public void setFilterCriterion(TimeframeFilterCriterion criterion) {
		this.criterion = criterion;
		updateNextButton();
	}

	private void move(int direction) {
		if (criterion == null || criterion.getTimeframe() == null) {
			return;
		}
		// One now value serves for start, end and the clamp, so a relative timeframe resolves
		// consistently within a single move.
		long now = System.currentTimeMillis();
		LocationIndependentTimeframe timeframe = criterion.getTimeframe();
		long start = timeframe.getStartTime(now);
		long end = timeframe.getEndTime(now);
		long duration = end - start;
		if (duration <= 0) {
			return;
		}
		long shift = direction * duration;
		// The end lands exactly at now; e.g. a one-hour frame ending 20 minutes ago, moved
		// forward, shifts by 20 minutes, not 60.
		if (end + shift > now) {
			shift = now - end;
		}
		// A zero shift comes from moving forward when the end already equals now; nothing is
		// stored then.
		if (shift == 0) {
			return;
		}
		criterion.setTimeframe(new CustomTimeframe(start + shift, end + shift));
		updateNextButton();
		if (layoutContainer != null && !layoutContainer.isDisposed()) {
			layoutContainer.layout(true, true);
		}
	}

	private void updateNextButton() {
		// Until the controls exist and a timeframe is set, the button keeps its previous enabled
		// state.
		if (nextButton == null || nextButton.isDisposed() || criterion == null || criterion.getTimeframe() == null) {
			return;
		}
		long now = System.currentTimeMillis();
		nextButton.setEnabled(criterion.getTimeframe().getEndTime(now) < now);
	}
}
