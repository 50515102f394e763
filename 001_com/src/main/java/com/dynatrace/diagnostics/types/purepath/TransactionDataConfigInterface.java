package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * One measure of a business transaction and what it does there: filter the paths, group
 * (split) them, or be evaluated as a result.
 */
public interface TransactionDataConfigInterface extends StatefulObjectInterface, MeasureProviderInterface {

	/** The role of a measure in a business transaction. Stored by its ordinal. */
	enum FunctionType {
		filter, group, evaluate, inactive;

		public static FunctionType fromOrd(int ord) {
			return values()[ord];
		}
	}

	FunctionType getFunction();

	ConcatenatorType getConcatenator();

	void setConcatenator(ConcatenatorType concatenator);

	MeasureReferenceInterface<?> getMeasureReference();

	void setMeasureReference(MeasureReferenceInterface<?> measureReference);

	MeasureInterface<?> getMeasure();

	AggregatorType getAggregation();

	TransactionDataConfigInterface clone();
}
