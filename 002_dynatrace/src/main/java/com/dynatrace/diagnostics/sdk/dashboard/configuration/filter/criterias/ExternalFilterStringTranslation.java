package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.util.Collection;

/**
 * A criterion together with the translator that writes it as filter strings.
 */
public class ExternalFilterStringTranslation<C extends AbstractFilterCriterion, T extends ExternalFilterTranslator<C>> {

	private final T translator;
	private final C criterion;

	public ExternalFilterStringTranslation(T translator, C criterion) {
		this.translator = translator;
		this.criterion = criterion;
	}

	public T getTranslator() {
		return translator;
	}

	public C getCriterion() {
		return criterion;
	}

	/** The filter strings of the criterion; null when it stands for none. */
	public Collection<String> createFilterStrings() {
		return translator.createFilterStrings(criterion);
	}
}
