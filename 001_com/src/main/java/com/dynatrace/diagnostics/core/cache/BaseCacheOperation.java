/*
 * Holds one keyed cache change in final fields that are set once in the constructor. The
 * constructor requires a positive sequence number and a non-null type and key, and the getters
 * only return the stored values.
 */
package com.dynatrace.diagnostics.core.cache;

import com.google.common.base.Preconditions;

import java.util.Objects;

import javax.annotation.Nullable;

public class BaseCacheOperation<KEY, VAL> implements CacheOperation<KEY, VAL> {

	private final long changeSeq;
	private final OperationType operationType;
	private final KEY key;
	private final VAL value;

	protected BaseCacheOperation(long changeSeq, OperationType operationType, KEY key, @Nullable VAL value) {
		// A sequence number of 0 or below throws IllegalArgumentException before any field is
		// assigned.
		Preconditions.checkArgument(changeSeq > 0, "The sequence number must be greater than 0, but it was " + changeSeq);
		this.changeSeq = changeSeq;
		this.operationType = Objects.requireNonNull(operationType);
		this.key = Objects.requireNonNull(key);
		// Value stays nullable because remove in CacheOperations passes null here.
		this.value = value;
	}

	@Override
	public long getChangeSeq() {
		return changeSeq;
	}

	@Override
	public KEY getKey() {
		return key;
	}

	@Override
	public VAL getValue() {
		return value;
	}

	@Override
	public OperationType getOperationType() {
		return operationType;
	}

	@Override
	public String toString() {
		return "BaseCacheOperation [getChangeSeq()=" + getChangeSeq() + ", getOperationType()=" + getOperationType() + ", getKey()=" + getKey() + ", getValue()="
				+ getValue() + "]";
	}

}
