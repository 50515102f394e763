/*
 * Table configuration for the incident picker tree. Column 0 is titled for rule names and column 4
 * for descriptions. Severity group rows show a capitalised severity name, an empty description and
 * a severity icon, and all other rows and columns use the inherited behaviour.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

public class IncidentsOnlyMeasurePickerTableConfiguration extends MeasurePickerTableConfiguration {
	
	@Override
	public String getColumnName(int index) {
		if(index==0) {
			return "Incident Rule Name";
		}
		if (index == 4) {
			return "Description";
		}
		return super.getColumnName(index);
	}
	
	@Override
	public Object getValueForColumn(Object record, int columnIndex) {
		if(columnIndex==0 && record instanceof Severity) {
			Severity severity=(Severity) record;
			switch (severity) {
			case severe:
				return "Severe";
			case informational:
				return "Informational";
			case warning:
				return "Warning";
			// An unlisted severity falls through to the inherited value for column 0.
			default:
				break;
			}
		}
		// Severity rows have no description, so column 4 is blank for them.
		if(columnIndex==4 && record instanceof Severity) {
			//TODO description of aggregated severity?
			return "";
		}
		
		return super.getValueForColumn(record, columnIndex);
	}
	
	@Override
	protected String getInternalTablename() {
		return "IncidentPicker";
	}
	
	@Override
	public ImageReference getImageReferenceForColumnUntyped(Object obj, int columnIndex) {
		if(columnIndex==0 && obj instanceof Severity) {
			Severity severity=(Severity) obj;
			return getColorForSeverity(severity);
		}
		return super.getImageReferenceForColumnUntyped(obj, columnIndex);
	}

	
	private ImageReference getColorForSeverity(Severity severity) {
		switch (severity) {
		case severe:
			return ImageManager.instance().getImageReference("incident_severe.png");
		case informational:
			return ImageManager.instance().getImageReference("incident_informational.png");
		case warning:
			return ImageManager.instance().getImageReference("incident_warning.png");
		// An unlisted severity gets no icon.
		default:
			return null;
		}
	}
}
