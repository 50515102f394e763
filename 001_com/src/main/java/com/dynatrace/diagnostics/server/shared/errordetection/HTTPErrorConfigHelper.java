/*
 * Translates an HTTP response-code condition between the form stored on a web-request measure and
 * an editable rule, then back again. The stored form is either a prefix match on a one-character
 * class string or a regex such as "(4)((04)|(10))". getResponseCodeRule parses a measure into an
 * HTTPResponseCodeRule of class, include/exclude mode and code set. createRecordsFromRule expands
 * that rule into one selectable record per code. updateMeasureFromRule writes a rule back to the
 * measure as a prefix match when every code is selected, and as a generated regex otherwise.
 */
package com.dynatrace.diagnostics.server.shared.errordetection;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.sdk.string.HTTPResponseCode;
import com.dynatrace.diagnostics.sdk.string.HTTPResponseCodeClass;
import com.dynatrace.diagnostics.sdk.ui.internationalization.LocalizedEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

public class HTTPErrorConfigHelper {

	/**
	 * One mutable selection row for a single response code; instances can only be built through
	 * createRecordsFromRule.
	 */
	public static class HTTPResponseCodeConfigRecord {
		private HTTPResponseCode responseCode;
		private boolean selected;

		/**
		 * Emits a record for every code of the rule's class, in EnumSet order. A code is marked
		 * selected when it is in the rule's code set, whatever the include type, so for an exclude
		 * rule selected means excluded.
		 */
		public static Collection<HTTPResponseCodeConfigRecord> createRecordsFromRule(HTTPResponseCodeRule rule) {
			EnumSet<HTTPResponseCode> responseCodes = HTTPResponseCode.getAllResponseCodesOfClass(rule
					.getResponseCodeClass());
			Collection<HTTPResponseCodeConfigRecord> records = new ArrayList<HTTPResponseCodeConfigRecord>(
					responseCodes.size());

			for (HTTPResponseCode code : responseCodes) {
				boolean selected = rule.getResponseCodes().contains(code);
				records.add(new HTTPResponseCodeConfigRecord(code, selected));
			}
			return records;
		}

		private HTTPResponseCodeConfigRecord(HTTPResponseCode responseCode, boolean selected) {
			this.responseCode = responseCode;
			this.selected = selected;
		}

		public HTTPResponseCode getResponseCode() {
			return responseCode;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * Holds the include/exclude mode, the class and the code set as the same EnumSet instance the
	 * caller passed in, so changes to that set show through this rule.
	 */
	public static class HTTPResponseCodeRule {

		private HTTPResponseIncludeType includeType;
		private HTTPResponseCodeClass responseCodeClass;
		private EnumSet<HTTPResponseCode> responseCodes;

		public HTTPResponseCodeRule(HTTPResponseIncludeType includeType, HTTPResponseCodeClass responseCodeClass,
				EnumSet<HTTPResponseCode> responseCodes) {
			super();
			this.includeType = includeType;
			this.responseCodeClass = responseCodeClass;
			this.responseCodes = responseCodes;
		}

		public HTTPResponseIncludeType getIncludeType() {
			return includeType;
		}

		public HTTPResponseCodeClass getResponseCodeClass() {
			return responseCodeClass;
		}

		public EnumSet<HTTPResponseCode> getResponseCodes() {
			return responseCodes;
		}

		public void setIncludeType(HTTPResponseIncludeType includeType) {
			this.includeType = includeType;
		}
		
		/**
		 * True in two cases: an include rule whose set contains every code of the class, or an
		 * exclude rule with an empty set. createAllMatchingResponseCodeRule produces the second
		 * case.
		 */
		public boolean allResponseCodesSelected() {
			EnumSet<HTTPResponseCode> allResponseCodes = HTTPResponseCode.getAllResponseCodesOfClass(getResponseCodeClass());
			if (getIncludeType() == HTTPResponseIncludeType.include && getResponseCodes().containsAll(allResponseCodes)) {
				return true;
			}
			else if (getIncludeType() == HTTPResponseIncludeType.exclude && getResponseCodes().isEmpty()) {
				return true;
			}
			return false;
		}
	}

	public static enum HTTPResponseIncludeType implements LocalizedEnum {
		include(Messages.HTTPErrorConfigHelper_OPTION_IS_ONE_OF_THESE_RESPONSE_CODES), exclude(
				Messages.HTTPErrorConfigHelper_OPTION_IS_NONE_OF_THESE_RESPONSE_CODES);
		private final String displayName;

		private HTTPResponseIncludeType(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}
	}

	/**
	 * Reads the class from the character at index 1, which is the class digit inside the leading
	 * "(4)" group written by generateResponseCodeRegex. Any string shorter than two characters,
	 * including the empty string, falls back to HTTP5xx.
	 */
	public static HTTPResponseCodeClass getHTTPResponseClassFromRegex(String regex) {
		if (regex.length() < 2) {
			// defaulting to the most severe class.
			return HTTPResponseCodeClass.HTTP5xx;
		}
		else {
			return HTTPResponseCodeClass.getResponseCodeClassFromString(regex.substring(1, 2));
		}

	}

	/**
	 * Returns the same rule instance when it already has the target type. Otherwise it builds a
	 * rule of the target type whose set holds the class's codes minus the rule's codes. For
	 * example, exclude {404} in a class of {400, 404, 410} becomes include {400, 410}.
	 */
	public static HTTPResponseCodeRule transformResponseCodeRule(HTTPResponseIncludeType targetIncludeType,
			HTTPResponseCodeRule rule) {
		if (rule.getIncludeType() == targetIncludeType) {
			return rule;
		}

		EnumSet<HTTPResponseCode> allResponseCodes = HTTPResponseCode.getAllResponseCodesOfClass(rule
				.getResponseCodeClass());
		allResponseCodes.removeAll(rule.getResponseCodes());

		return new HTTPResponseCodeRule(targetIncludeType, rule.getResponseCodeClass(), allResponseCodes);

	}

	/**
	 * Always renders the include form, so an exclude rule is first complemented. Each code
	 * contributes its code string without the first character, as an alternation group. For
	 * example, class "4" with codes 404 and 410 gives "(4)((04)|(10))". An empty include set gives
	 * "(4)()".
	 */
	public static String generateResponseCodeRegex(HTTPResponseCodeRule rule) {
		String responseCodeClassString = rule.getResponseCodeClass().getResponseCodeClassString();
		assert responseCodeClassString.length() == 1;

		StringBuilder builder = new StringBuilder();
		EnumSet<HTTPResponseCode> allResponseCodesToInclude = transformResponseCodeRule(HTTPResponseIncludeType.include,
				rule).responseCodes;
		builder.append("(").append(responseCodeClassString).append(")");
		builder.append("(");
		int addedCodeCount = 0;
		for (HTTPResponseCode responseCode : allResponseCodesToInclude) {
			String warningResponseCodeString = responseCode.getCodeString().substring(1);

			if (addedCodeCount > 0) {
				builder.append("|");
			}
			builder.append("(").append(warningResponseCodeString).append(")");
			++addedCodeCount;
		}
		builder.append(")");

		return builder.toString();
	}

	/**
	 * For a non-regex match the stored value is the class string itself, as written by
	 * updateMeasureFromRule. For a regex match the class digit is pulled out of the pattern.
	 */
	public static HTTPResponseCodeClass getConfiguredResponseCodeClass(WebrequestMeasure measure) {
		if (measure.getMatch() != Measure.Match.regex) {
			return HTTPResponseCodeClass.getResponseCodeClassFromString(measure.getValueToMatch());
		}
		else {
			return getHTTPResponseClassFromRegex(measure.getValueToMatch());

		}

	}

	/**
	 * An exclude rule with no excluded codes, which allResponseCodesSelected reports as selecting
	 * everything.
	 */
	public static HTTPResponseCodeRule createAllMatchingResponseCodeRule(HTTPResponseCodeClass responseCodeClass) {
		return new HTTPResponseCodeRule(HTTPResponseIncludeType.exclude, responseCodeClass,
				EnumSet.noneOf(HTTPResponseCode.class));
	}

	/**
	 * A non-regex measure yields every code of its class. A regex measure yields only the codes it
	 * can parse from the pattern. Regexes of three characters or fewer yield an empty set.
	 */
	public static HTTPResponseCodeRule getResponseCodeRule(WebrequestMeasure measure) {
		HTTPResponseCodeClass responseCodeClass = getConfiguredResponseCodeClass(measure);
		EnumSet<HTTPResponseCode> responseCodes = EnumSet.noneOf(HTTPResponseCode.class);

		if (measure.getMatch() != Measure.Match.regex) {
			responseCodes.addAll(HTTPResponseCode.getAllResponseCodesOfClass(responseCodeClass));
		}
		else {
			String regex = measure.getValueToMatch();
			if (regex.length() > 3) {
				// there might be something configured
				// getting the number codes
				// TODO this is a bit too fragile
				String codePart = regex.substring(4, regex.length() - 1);
				// Skipping the first four characters drops "(4)(", and dropping the last drops the
				// closing ")". For "(4)((04)|(10))" this leaves "(04)|(10)", which splits into
				// "(04)" and "(10)". Each four-character group contributes its two digits prefixed
				// with the class string, giving "404" and "410". Groups of any other shape, and
				// code strings fromCodeString does not know, are skipped.
				String[] codes = codePart.split("\\|");

				if (codes != null) {
					for (String responseCode : codes) {
						if ((responseCode.length() == 4) && (responseCode.charAt(0) == '(')
								&& (responseCode.charAt(3) == ')')) {
							String numbers = responseCode.substring(1, 3);

							String httpCode = responseCodeClass.getResponseCodeClassString() + numbers;

							HTTPResponseCode httpResponseCode = HTTPResponseCode.fromCodeString(httpCode);
							if (httpResponseCode != null) {
								responseCodes.add(httpResponseCode);
							}
						}
					}
				}
			}
		}

		HTTPResponseCodeRule rule = new HTTPResponseCodeRule(HTTPResponseIncludeType.include, responseCodeClass,
				responseCodes);
		// The size is compared against half the class size as a double. With a class of 10 codes,
		// selecting 6 gives 6 > 5.0, so the rule becomes an exclude rule holding the other 4.
		double allCodes = HTTPResponseCode.getAllResponseCodesOfClass(responseCodeClass).size();

		// doing this check to keep the regex as short as possible
		if (responseCodes.size() > (allCodes / 2.0)) {
			// exclude is the better option for a shorter regex
			rule = transformResponseCodeRule(HTTPResponseIncludeType.exclude, rule);
		}
		return rule;
	}

	/**
	 * When every code is selected, the measure becomes a "starts" match on the class string, for
	 * example "4". Otherwise it becomes a regex match built by generateResponseCodeRegex.
	 */
	public static void updateMeasureFromRule(WebrequestMeasure measure, HTTPResponseCodeRule rule) {
		if (rule.allResponseCodesSelected()) {
			measure.setMatch(Measure.Match.starts);
			measure.setValueToMatch(rule.getResponseCodeClass().getResponseCodeClassString());
		}
		else {
			measure.setMatch(Measure.Match.regex);
			measure.setValueToMatch(generateResponseCodeRegex(rule));
		}
	}

}
