package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * The measure for exception rates. 
 */
@SerializedBy(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ExceptionMeasure extends ServerPathBasedMeasure<MeasureConfig> {

	/**
	 * Where the exception is observed.
	 */
	public enum ExceptionType { 
		/**
		 * The declaration order defines the ordinals that fromOrd maps back, so constants must not
		 * be reordered.
		 */
		captured_exception(Messages.ExceptionMeasure_CAPTURED_WITHIN_TRANSACTION), 
		entry_exception(Messages.ExceptionMeasure_LEAVING_TRANSACTION),		
		intertier_exception(Messages.ExceptionMeasure_ON_INTER_TIER_CALLS),	
		database_exception(Messages.ExceptionMeasure_ON_DATABASE_CALLS);
		private String displayName;
		
		private ExceptionType(String displayName) {
			this.displayName = displayName;
		}

		
		public String getDisplayName() {
			return this.displayName;
		}
		
		/**
		 * @param ordinal the ordinal value
		 * @return the exception type with the given ordinal
		 */
		public static ExceptionType fromOrd(byte ordinal) {
		    // Negative bytes and values past the last constant throw rather than map to a default.
		    if (ordinal < 0 || ordinal >= ExceptionType.values().length) {
		      throw new IndexOutOfBoundsException("Invalid ordinal");
		    }
		    return values()[ordinal];
		  }
	};
	
	ExceptionType exceptionType = ExceptionType.captured_exception;
	/**
	 * The public setters and the three-argument constructor turn null into "". The single-argument
	 * constructor stores its argument unchecked.
	 */
	String throwableClass = "";
	StringMatch throwableClassMatch = StringMatch.contains;
	
	/**
	 * The message of this Exception
	 */
	private String message = "";
	/**
	 * For memento (state persistence).
	 */
	private static final String KEY_EXCEPTION_TYPE = "exceptiontype";
	/**
	 * For memento (state persistence).
	 */
	private static final String KEY_THROWABLE_CLASS = "throwableclass";
	/**
	 * For memento (state persistence).
	 */
	private static final String KEY_THROWABLE_CLASS_MATCH = "throwableclassmath";
	/**
	 * For memento (state persistence).
	 */
	private static final String KEY_MESSAGE = "message";	
	/**
	 * For memento (state persistence).
	 */
	private static final String KEY_MESSAGE_MATCH = "messagematch";	
	/**
	 * How to match the messageMatch.
	 */
	private StringMatch messageMatch = StringMatch.contains;
	
	/**
	 * Get the initial type of this measure.
	 */
	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.ExceptionMeasure;
	}

	/**
	 * @param metricReference
	 */
	public ExceptionMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}
	
	/**
	 * Default constructor.
	 */
	public ExceptionMeasure() {
		super();
	}
	
	/**
	 * @param metricReference
	 * @param throwableClass
	 * @param message
	 */
	public ExceptionMeasure(MetricReferenceInterface metricReference, String throwableClass, String message) {
		super(metricReference);
		if (throwableClass != null) {
			this.throwableClass = throwableClass;
		}
		if (message != null) {
			this.message = message;
		}
	}

	public ExceptionMeasure(MetricReferenceInterface metricReference, String throwableClass) {
		this(metricReference, throwableClass, null);
	}

	/**
	 * @param throwableClass
	 */
	public ExceptionMeasure(String throwableClass) {
		super();
		// No null check here, so a null argument stays null and getKey returns null.
		this.throwableClass = throwableClass;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> measure) {
		if (measure.getClass() != this.getClass()) {
			return false;
		}
		// The throwable class and message use this measure's match modes, so a.matchesConfig(b)
		// may differ from b.matchesConfig(a).
		return matchesMeasureDetails((ExceptionMeasure)measure);
	}
	/**
	 * @param m the measure to compare with
	 * @return true if exception type, throwable class and message match
	 */
	private boolean matchesMeasureDetails(ExceptionMeasure m) {
		if (this.getExceptionType() != m.getExceptionType()) {
			return false;
		}
		if (!matchesString(this.getThrowableClass(), m.getThrowableClass(), this.getThrowableClassMatch())) {
			return false;
		}
		if (!matchesString(this.getMessage(), m.getMessage(), this.getMessageMatch())) {
			return false;
		}			
		return true;
	}

	/**
	 * Check for source group and measure validity
	 * 
	 * @param measure the measure to compare with
	 * 
	 * @return boolean
	 */
	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
		if (measure.getClass() != this.getClass()) {
			return false;
		}
		// The details are compared first, so the superclass group check runs only when they match.
		return matchesMeasureDetails((ExceptionMeasure)measure) && super.matchesSourceGroup(measure);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(super.toString());
		result.append(",throwableClass=");
		// Only throwableClass is added; the exception type, the message and the match modes do not
		// appear.
		result.append(throwableClass);
		return result.toString();
	}

	public ExceptionType getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(ExceptionType exceptionType) {
		this.exceptionType = exceptionType;
	}

	public String getThrowableClass() {
		return throwableClass;
	}

	public void setThrowableClass(String throwableClass) {
		if (throwableClass != null) {
			this.throwableClass = throwableClass;
		} else {
			this.throwableClass = "";
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		if (message != null) {
			this.message = message;
		} else {
			this.message = "";
		}
	}


	@Override
	public ExceptionMeasure clone() {
		// A shallow copy is enough, because the fields are strings and enums.
		return (ExceptionMeasure)super.clone();
	}

	/**
	 * @return key (name) in client format.
	 */
	@Override
	public String getKey() {
		// This is "" by default and null only after the single-argument constructor was given
		// null.
		return this.throwableClass;
	}

    public StringMatch getThrowableClassMatch() {
		return throwableClassMatch;
	}

	public void setThrowableClassMatch(StringMatch throwableClassMatch) {
		this.throwableClassMatch = throwableClassMatch;
	}

	public StringMatch getMessageMatch() {
		return messageMatch;
	}
	
	public void setMessageMatch(StringMatch messageMatch) {
		this.messageMatch = messageMatch;
	}
		
    /**
     * Restore internal state of this measure instance from the state descriptor.
     * @param memento Memento to restore state from.
     * @param ref documents all persistent objects {@link StatefulObjectCacheInterface}
     */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface ref) throws IllegalArgumentException {
		super.restoreState(memento, ref);
	    // Each value keeps its current setting when its key is missing. The key strings must stay
	    // as they are, or saved values are no longer found.
	    throwableClass = memento.getString(KEY_THROWABLE_CLASS, throwableClass);
	    throwableClassMatch = memento.getEnum(KEY_THROWABLE_CLASS_MATCH, throwableClassMatch);
	    exceptionType = memento.getEnum(KEY_EXCEPTION_TYPE, exceptionType);
	    message = memento.getString(KEY_MESSAGE, message);
	    messageMatch = memento.getEnum(KEY_MESSAGE_MATCH, messageMatch);
	}

    /**
     * Store the current state of this measure in the given memento.
     * @param memento Memento to write the state to.
     * @param cache cache for child mementos
     */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		// Every field read in restoreState is written here under the same key.
		memento.putString(KEY_THROWABLE_CLASS, throwableClass);
		memento.putEnum(KEY_THROWABLE_CLASS_MATCH, throwableClassMatch);
		memento.putEnum(KEY_EXCEPTION_TYPE, exceptionType);
		memento.putString(KEY_MESSAGE, message);
		memento.putEnum(KEY_MESSAGE_MATCH, messageMatch);
	}
}
