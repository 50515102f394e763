package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterTranslator;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common base class of all DC-RUM specific filter String translators.
 * 
 * @param <FC>
 *            Specific type of the {@link AbstractFilterCriterion} which is the
 *            target of this Filter translation.
 */
public abstract class AbstractDCRumFilterTranslator<FC extends AbstractFilterCriterion> extends
		AbstractFilterTranslator<FC> {
	private static final Logger logger = ThrottledLogger.builder(AbstractDCRumFilterTranslator.class.getName())
		.throttle(Level.WARNING).build();

	/**
	 * Creates a {@link TextPattern} out of the provided pattern.
	 * <p>
	 * If the second {@code "@"}-separated part of {@code pattern} is {@code "wildcard"} (ignoring case), a
	 * {@link DCRumWildcardTextPattern} will be returned, a regular {@link TextPattern} otherwise.
	 * </p>
	 *
	 * @param pattern
	 *            String representing the pattern, must not be {@code null}.
	 * @return TextPattern that represents the {@code pattern}, either a {@link DCRumWildcardTextPattern} if
	 * {@link #isWildcard(String)}, a regular {@link TextPattern} otherwise.
	 */
	protected TextPattern parseTextPattern(final String pattern) {
		final TextPattern p;
		if (isWildcard(pattern)) {
			p = new DCRumWildcardTextPattern(pattern.split("@")[0]);
		} else {
			p = new TextPattern();
			AbstractFilterCriterion.parsePattern(p, pattern);
		}
		return p;
	}

	/**
	 * Checks whether {@code input} represents a {@link DCRumWildcardTextPattern} in string format.
	 * @param input
	 *            to verify, must not be {@code null}.
	 * @return {@code true} if {@code input} is a String representing a {@link DCRumWildcardTextPattern}, {@code false}
	 * otherwise.
	 */
	boolean isWildcard(final String input) {
		final String[] s = input.split("@");
		return s.length >= 2 && "wildcard".equalsIgnoreCase(s[1]);
	}

	public Collection<String> createFilterStrings(FC filterCriterion) {
		logger.log(
			Level.INFO,
			TextUtils
				.merge(
					"DC-RUM filter translators do not support creation of filter strings out of filter criterion ''{0}''",
					filterCriterion.getClass()));
		return null;
	}

}
