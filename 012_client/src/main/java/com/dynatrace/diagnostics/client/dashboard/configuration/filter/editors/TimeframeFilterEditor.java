/*
 * A filter editor that limits PurePaths and measurements to a time range, using a
 * TimeframeComponent inside an "Interval" group. createSubContents builds the component from the
 * criterion's timeframe and listens for edits; each edit recomputes whether the filter is active
 * and whether the range is valid. updateControls loads a criterion's timeframe into the component
 * and applyChanges copies the component's timeframe back into the criterion. setEnabled can come
 * before or after the component exists, because the flag is kept in a field and applied when the
 * component is built.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.client.dashboard.configuration.filter.TimeframeComponent;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe.TimeframeType;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class TimeframeFilterEditor extends FilterEditor<TimeframeFilterCriterion> {

	private TimeframeComponent timeframeComponent;
	/**
	 * Holds the last requested enabled state so it can be applied when the component is created in
	 * createSubContents.
	 */
	private boolean enabled;

	public TimeframeFilterEditor() {
		super(TimeframeFilterCriterion.class);
	}

	@Override
	public void applyChanges(final TimeframeFilterCriterion filter) {
		filter.setTimeframe(timeframeComponent.getTimeframe());
	}

	@Override
	protected final Control createSubContents(final Composite parent, final ContextHelpAreaComponent contextHelp, final FilterConfigInterface filterConfig, final TimeframeFilterCriterion filterCriterion, final Collection<ExtendedPathIdentifier> selectedPaths, final AbstractSourceReference sourceReference, final SessionReference[] sessionReferences, final TableConfiguration<?> tableConfig) {
		final Group timeRangeContent = new Group(parent, SWT.NONE);
		timeRangeContent.setText("Interval");
		timeRangeContent.setLayout(new FillLayout());
		timeframeComponent = new TimeframeComponent(timeRangeContent, filterCriterion.getTimeframe(), false);
		timeframeComponent.setEnabled(enabled);
		timeframeComponent.addComponentModifyListener(new FilterEditorComponentModifyListener() {

			@Override	
			public void filterEditorComponentModified() {
				// The filter counts as active for any timeframe type except DiagnoseTimeframe.
				setActive(timeframeComponent.getTimeframe().getTimeframeType() != TimeframeType.DiagnoseTimeframe);
				updateErrorMessage();
			}
			
		});
		return timeRangeContent;
	}

	@Override
	public void updateControls(final TimeframeFilterCriterion filter) {
		timeframeComponent.setTimeframe(filter.getTimeframe());
		// Same active rule as the modify listener, applied when the controls are loaded from a
		// criterion.
		setActive(timeframeComponent.getTimeframe().getTimeframeType() != TimeframeType.DiagnoseTimeframe);
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		// Before createSubContents runs there is no component; the flag alone is stored and used
		// at creation.
		if (timeframeComponent != null) {
			timeframeComponent.setEnabled(enabled);
		}
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("date.gif");
	}

	@Override
	public String getText() {
		return "Timeframe";
	}

	@Override
	public String getContextHelp() {
		return TextUtils.merge("Only {0} and/or Measurements within the specified time range will be shown.", new Object[] { "PurePaths" });
	}
	
	private void updateErrorMessage() {
		final LocationIndependentTimeframe timeframe = timeframeComponent.getTimeframe();
		// Equal start and end times are accepted; for example, start 100 and end 50 gives the
		// error, while 100 and 100 clears it.
		if (timeframe.getStartTime() <= timeframe.getEndTime()) {
			setErrorMessage(null);
		} else {
			setErrorMessage("Timeframe's end time is before its start time.");
		}
	}

}
