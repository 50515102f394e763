package com.dynatrace.diagnostics.util.debugtrigger;

import java.util.Objects;

import javax.annotation.Nonnull;

/** Class represent Response for answer to trigger call <p>
 *  answertype is type of anser <p> returnValue may be value or null etc Exception message
 */
public class TriggerResponse 
{
	/**
	 * Shared generic failure with return value "Error" and empty info text.
	 */
	public final static TriggerResponse ERROR = new TriggerResponse(TriggerAnswerType.Exception, "Error");
	private final TriggerAnswerType answerType;
	private final String returnValue;	
	private final String infoText;
	
	/**
	 * returnValue may be null, unlike answerType and infoText, which are checked.
	 */
	public TriggerResponse(@Nonnull TriggerAnswerType answerType, String returnValue, @Nonnull String infoText)
	{
		this.answerType = Objects.requireNonNull(answerType);
		this.returnValue = returnValue;
		this.infoText = Objects.requireNonNull(infoText);
	}
	
	public TriggerResponse(TriggerAnswerType answerType, String returnValue)
	{
		this(answerType, returnValue, "");
	}
	
	public TriggerAnswerType getAnswerType() { return answerType; }
	public String getReturnValue() { return returnValue; }
	public String getInfoText() { return infoText; }
}
