package com.dynatrace.diagnostics.pde;

import java.util.List;

import org.jdom.Element;

import com.dynatrace.diagnostics.global.PmiMeasureConfig;
import com.dynatrace.diagnostics.global.PmiMeasureConfig.ModuleName;

/**
 * A metric an agent reads from the performance data of an application server: the path of
 * modules, the counter and the statistic value of it.
 */
public class PmiMetric extends PdeMetric {

	static final String PMI_MODULE = "pmimodule";
	static final String MODULE = "module";
	static final String COUNTER = "counter";
	static final String STATISTIC = "statistic";

	public PmiMetric(Element element) {
		super(element);
	}

	public PmiMetric() {
		this(new Element(PMI_MODULE));
	}

	/** Fills the measure settings from the metric. */
	@SuppressWarnings("unchecked")
	public void updateMeasureConfig(PmiMeasureConfig config) {
		config.setPerformanceCounter(element.getAttributeValue(COUNTER));
		config.setStatisticValue(element.getAttributeValue(STATISTIC));
		config.getModulePath().clear();
		for (Element module : (List<Element>) element.getChildren(MODULE)) {
			config.getModulePath().add(new ModuleName(module.getAttributeValue(NAME)));
		}
	}

	/** Takes the measure settings into the metric. */
	public void updateFromMeasureConfig(PmiMeasureConfig config) {
		Extension.setAttribute(element, COUNTER, config.getPerformanceCounter());
		Extension.setAttribute(element, STATISTIC, config.getStatisticValue());
		element.removeChildren(MODULE);
		for (ModuleName module : config.getModulePath()) {
			element.addContent(new Element(MODULE).setAttribute(NAME, module.getName()));
		}
	}

	@Override
	public boolean isValid() {
		return super.isValid() && element.getAttributeValue(COUNTER) != null && element.getChild(MODULE) != null;
	}
}
