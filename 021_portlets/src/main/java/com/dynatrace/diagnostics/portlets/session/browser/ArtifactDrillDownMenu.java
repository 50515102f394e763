/*
 * Drill-down menu for the artifact browser that derives its timeframe and session from the current
 * artifact selection. The selection provider supplies the selected records; the timeframe covers
 * the span of all selected sessions, and a single selection supplies its own session reference.
 * Empty or unusable selections fall back to the defaults of the base menu and Timeframes.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

import java.util.Collection;

public class ArtifactDrillDownMenu extends AnalyticsDrillDownMenu {

	private SelectionProvider selection = null;

	public ArtifactDrillDownMenu(ArtifactDataProvider dataProvider, SelectionProvider selection) {
		super(dataProvider);
		this.selection = selection;
	}

	@Override
	protected Collection<ExtendedPathIdentifier> getPathIdentifiers() {
		return null;
	}

	@Override
	protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedArtifacts) {
		if (selectedArtifacts == null) {
			return Timeframes.getDefaultTimeframe();
		}
		if (selectedArtifacts.size() == 0) {
			return Timeframes.getDefaultTimeframe();
		}

		StoredSessionMetaData artifact = null;
		long start = -1;
		long end = -1;

		for (Object artifactObj : selectedArtifacts) {
			artifact = (StoredSessionMetaData) artifactObj;
			// Null entries are skipped; if every entry is null, start stays -1 and the default
			// timeframe is returned.
			if (artifact == null) {
				continue;
			}

			// Start is the smallest begin timestamp and end the largest end timestamp across the
			// selection.
			start = (start == -1) ? artifact.getBeginTimestamp() : Math.min(start, artifact.getBeginTimestamp());
			end = Math.max(end, artifact.getEndTimestamp());
			// Keeps the end no earlier than the start, so a session with begin 100 and end 90
			// yields 100–100.
			end = Math.max(end, start);
		}

		// -1 marks that no artifact contributed a timestamp.
		if (start > -1 && end > -1) {
			return new CustomTimeframe(start, end);
		}

		return Timeframes.getDefaultTimeframe();

	}

	@Override
	protected Collection<StoredSessionMetaData> getSelectedRecords() {
		return selection.getArtifacts();
	}

	/*
	 * returns the session reference of the selected artifact if exactly one artifact is selected
	 */
	@Override
	protected SessionReference getDataProviderSessionReference() {
		if (selection.isExactlyOneArtifactSelected()) {
			StoredSessionMetaData artifact = selection.getFirstArtifact();
			if (artifact != null) {
				SessionReference sessionReference = artifact.getSessionReference();
				if (sessionReference != null) {
					return sessionReference;
				}
			}
		}
		// Multiple selections, no selection, or a selected artifact without a reference use the
		// base class reference.
		return super.getDataProviderSessionReference();
	}
}
