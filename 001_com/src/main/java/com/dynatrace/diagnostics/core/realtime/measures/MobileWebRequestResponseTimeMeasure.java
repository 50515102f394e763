/*
 * Describes a mobile web request response-time measure by a URI matcher and a response-code
 * matcher, and checks whether another measure of the same class falls within those criteria. The
 * class check in matchesConfig and matchesSourceGroup guards the cast in matches. saveState and
 * restoreState keep each matcher in its own named child memento.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * Mobile WebRequest Response Time Measure
 *
 */
public class MobileWebRequestResponseTimeMeasure extends EndUserPathBasedMeasure<MeasureConfig> {
	
	private static final String ACTION_URI = "actionUri";
	private static final String ACTION_RESPONSE_CODE = "actionResponseCode";
	
	private StringMatcher uriMatcher = new StringMatcher();
	private StringMatcher responseCodeMatcher = new StringMatcher();
	
	public MobileWebRequestResponseTimeMeasure() {
		super();
	}

	public MobileWebRequestResponseTimeMeasure(MetricReferenceInterface metric) {
		super(metric);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.MobileWebRequestResponseTimeMeasure;
	}

	public StringMatcher getUriMatcher() {
		return uriMatcher;
	}

	public StringMatcher getResponseCodeMatcher() {
		return responseCodeMatcher;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> other) {
		if (this.getClass() != other.getClass()) {
			return false;
		}

		if (!matches(other)) {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> other) {
		if (this.getClass() != other.getClass()) {
			return false;
		}

		if (!matches(other)) {
			return false;
		}

		if (!super.matchesSourceGroup(other)) {
			return false;
		}

		return true;
	}
	
	//match all properties including variables
	protected boolean matches(MeasureInterface<?> other) {
		// Each of this measure's matchers is given the other measure's pattern, and both must
		// accept it for a match; the cast relies on the callers' class check.
		MobileWebRequestResponseTimeMeasure that = (MobileWebRequestResponseTimeMeasure)other;

		String thisURIPattern = that.getUriMatcher().getPattern();
		String thisResponseCodePattern = that.getResponseCodeMatcher().getPattern();
		
		return uriMatcher.matches(thisURIPattern) && responseCodeMatcher.matches(thisResponseCodePattern);

	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(super.toString());
		// The labels reuse the names of the memento children.
		result.append(", " + ACTION_URI + "=" + uriMatcher);
		result.append(", " + ACTION_RESPONSE_CODE + "=" + responseCodeMatcher);
		return result.toString();
	}

	@Override	
	public MobileWebRequestResponseTimeMeasure clone() {			
		MobileWebRequestResponseTimeMeasure result = (MobileWebRequestResponseTimeMeasure) super.clone();
		// The matchers are cloned so that the copy's criteria can change independently of this
		// measure.
		result.uriMatcher = this.uriMatcher.clone(); 
		result.responseCodeMatcher = this.responseCodeMatcher.clone(); 
		return result;
	}
	
	@Override
	public String getKey() {
		// The key is the two patterns joined with no separator: for example, URI /a and code 200
		// give /a200.
		return uriMatcher.getPattern() + responseCodeMatcher.getPattern();
	}
	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Each child is read only if present. When a child is absent, that matcher keeps its
		// current state, which on a fresh instance is a new default matcher.
		super.restoreState(memento, cache);
	
		
		MementoInterface jMemento = memento.getChild(ACTION_URI);
		if (jMemento != null) {
			uriMatcher.restoreState(jMemento, cache);	
		}
		
		jMemento = memento.getChild(ACTION_RESPONSE_CODE);
		if (jMemento != null) {
			responseCodeMatcher.restoreState(jMemento, cache);	
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Both children are created on every save, so restoreState finds both in output written
		// here.
		super.saveState(memento, cache);
		
		MementoInterface jMemento = memento.createChild(ACTION_URI);
		uriMatcher.saveState(jMemento, cache);
		
		jMemento = memento.createChild(ACTION_RESPONSE_CODE);
		responseCodeMatcher.saveState(jMemento, cache);
	}


}
