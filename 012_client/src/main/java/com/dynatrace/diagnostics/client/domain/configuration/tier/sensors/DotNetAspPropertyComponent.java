/*
 * Adapts the generic web container property editor to the ASP.NET sensor. The constructor fills in
 * the source choices and the hint, title and help texts the base class shows, and the component
 * creates DotNetAspAttributeCapturingProperty entries for captured attributes.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.ruleset.DotNetAspAttributeCapturingProperty;
import com.dynatrace.diagnostics.ruleset.SensorConfig;

import org.eclipse.swt.graphics.Point;

/**
 * Visual component used to edit custom properties of the ASP.NET sensor
 */
public class DotNetAspPropertyComponent extends WebContainerPropertyComponent<DotNetAspAttributeCapturingProperty> {

	public DotNetAspPropertyComponent(SensorConfig sensorConfig) {
		super(sensorConfig);
		// Builds one description per source type, in the enum's declaration order, so index i of
		// sourceOptions matches values()[i].
		DotNetAspAttributeCapturingProperty.SourceType[] sourceTypes = DotNetAspAttributeCapturingProperty.SourceType.values();
		this.sourceOptions = new String[sourceTypes.length];
		for (int i=0; i<sourceOptions.length; i++) {
			this.sourceOptions[i] = DotNetAspAttributeCapturingProperty.getSourceTypeDescription(sourceTypes[i]);
		}
		hintExcludeAll	= "Exclude all ASP.NET Properties but include the specified ones.";
		hintIncludeAll	= "Include all ASP.NET Properties but exclude the specified ones.";
		title			= "Specify capture settings for the ASP.NET Sensor.";
		defaultHelpText = "Configure the properties of the ASP.NET Sensor.";		
		defaultHelpText = "Configure the properties of the ASP.NET Sensor.";
		hintExcludeAll	= "Exclude all ASP.NET Properties but include the specified ones.";
		hintIncludeAll	= "Include all ASP.NET Properties but exclude the specified ones.";
		hintAttibute	= "Enter Attribute to capture or use * for capturing all Attributes for selected Source. 'Simple' (nested) Accessors (e.g. .getter1().getter2()) can be executed on an Attribute.";
		hintSource		= "Select Source of Attribute to capture.";
		hintAttributeCapturing = "Capturing Servlet Attributes. Select Sources and Enter Attributes or use * for capturing all Attributes "
				+ "for selected Source. 'Simple' (nested) Accessors (e.g. .getter1().getter2()) can be executed on an Attribute.";
	}
	
	@Override
	public Point getSize() {
		// Uses a taller dialog than the ADO.NET editor, with the same width.
		return new Point(530, 700);
	}

	@Override
	protected DotNetAspAttributeCapturingProperty createCapturingProperty() {
		// The base class calls this whenever it needs a new attribute-capturing entry of the
		// ASP.NET type.
		return new DotNetAspAttributeCapturingProperty();
	}
}
