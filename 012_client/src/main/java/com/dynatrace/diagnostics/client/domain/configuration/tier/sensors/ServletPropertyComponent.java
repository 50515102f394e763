/*
 * Servlet sensor editor built on WebContainerPropertyComponent. The constructor fills
 * sourceOptions with one description per ServletAttributeCapturingProperty.SourceType and sets the
 * title and hint texts. getSize and createCapturingProperty supply the servlet-specific dialog
 * size and property type.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.ServletAttributeCapturingProperty;

import org.eclipse.swt.graphics.Point;

public class ServletPropertyComponent extends WebContainerPropertyComponent<ServletAttributeCapturingProperty> {

	public ServletPropertyComponent(SensorConfig sensorRule) {
		super(sensorRule);
		
		ServletAttributeCapturingProperty.SourceType[] sourceTypes = 
				ServletAttributeCapturingProperty.SourceType.values();
		// sourceOptions runs parallel to SourceType.values(): entry i describes sourceTypes[i], so
		// its order follows the enum's declaration order.
		sourceOptions = new String[sourceTypes.length];
		
		for (int i = 0; i < sourceOptions.length; i++) {
			sourceOptions[i] = com.dynatrace.diagnostics.ruleset.ServletAttributeCapturingProperty.getSourceTypeDescription(sourceTypes[i]);
		}
		
		title = "Specify capture settings for the Servlet Sensor.";
		defaultHelpText =  "Configure the properties of the Servlet Sensor.";
		hintExcludeAll = "Exclude all Servlet Properties but include the specified ones.";
		hintIncludeAll = "Include all Servlet Properties but exclude the specified ones.";
		hintAttibute = "Enter Attribute to capture or use * for capturing all Attributes for selected Source."
				+ " 'Simple' (nested) Accessors (e.g. .getter1().getter2()) can be executed on an Attribute.";
		hintSource = "Select Source of Attribute to capture.";
		hintAttributeCapturing = "Capturing Servlet Attributes. Select Sources and Enter Attributes or use * for capturing all"
				+ " Attributes for selected Source. 'Simple' (nested) Accessors (e.g. .getter1().getter2()) can be executed on an Attribute.";
	}
	
	@Override
	public Point getSize() {
		// The dialog uses this as its default size; 530 x 700 already clears the 400 x 600 floor,
		// so it applies unchanged unless a size was saved.
		return new Point(530, 700);
	}

	@Override
	protected ServletAttributeCapturingProperty createCapturingProperty() {
		// Each call returns a new, empty property of the servlet type.
		return new ServletAttributeCapturingProperty();
	}

}
