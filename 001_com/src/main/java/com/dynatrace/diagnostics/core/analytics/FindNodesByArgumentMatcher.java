/*
 * Matches execution path nodes whose argument at a fixed zero-based position equals a stored
 * value, and saves or restores that position and value through a memento. The value is limited to
 * String, Integer, Long or Boolean. saveState writes which of the four it is under a separate type
 * key, so restoreValidatedState can choose the matching typed getter when it reads the value back.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.serializer.SupportedTypes;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class FindNodesByArgumentMatcher extends FindNodesMatcher {

	private static final String mementoTypeId = "findnodesbyargumentmatcher" ; //$NON-NLS-1$

	/**
	 * Argument key
	 */
	private static final String argumentKey = "argument" ; //$NON-NLS-1$

	/**
	 * Argument number key
	 */
	private static final String argumentNumberKey = "argumentnumber" ; //$NON-NLS-1$

	/**
	 * Argument type key
	 */
	private static final String argumentTypeKey = "argumenttype" ; //$NON-NLS-1$

	private static enum ArgumentType {
		String,
		Int,
		Long,
		Boolean
	}

	@SupportedTypes({"java.lang.String", "java.lang.Integer", "java.lang.Long", "java.lang.Boolean"})
	private Object argument ;

	private int argumentNumber ;

	public FindNodesByArgumentMatcher() {

	}

	public FindNodesByArgumentMatcher(int argumentNumber, Object argument) {
		super();
		this.argumentNumber = argumentNumber;
		this.argument = argument;
	}

	/**
	 * The node's argument is compared with equals, so its runtime type must match as well as its
	 * value: a stored Integer 5 does not match a node argument of Long 5L. An index of 2 on a node
	 * with two arguments returns false before any array access.
	 */
	@Override
	public boolean matches(ExecPathNodeInterface epni) {
		Object[] arguments = epni.getArguments();
		// argument number out of range or no value at that index
		if (argumentNumber < 0 || argumentNumber >= arguments.length || arguments[argumentNumber] == null)
			return false; // so the node does not match the argument
		// node has argument with index argumentNumber
		return arguments[argumentNumber].equals(argument); // check if the values match
	}

	@Override
	public String getMementoTypeId() {
		return mementoTypeId;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new FindNodesByArgumentMatcher() ;
	}

	/**
	 * The type tag is read first and falls back to String when it is absent. Each typed default
	 * applies only when the value key is missing, so a String-typed memento without a value leaves
	 * argument null.
	 */
	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soci) {
		ArgumentType type = mi.getEnum(argumentTypeKey, ArgumentType.String/*default value*/);
		if (type == null) {
			throw new IllegalStateException("Cannot restore argument of unknown type");
		}
		switch (type) {
			case String:
				argument = mi.getString(argumentKey, null);
				break;
			case Int:
				argument = mi.getInteger(argumentKey, 0);
				break;
			case Long:
				argument = mi.getLong(argumentKey, 0L);
				break;
			case Boolean:
				argument = mi.getBoolean(argumentKey, false);
				break;
			default:
				throw new IllegalStateException("Cannot handle argument of type " + type);
		}
		assert argument != null : "Unknown argument type " + type;

		// A missing index restores as 0, the first argument.
		argumentNumber = mi.getInteger(argumentNumberKey, 0);
	}

	/**
	 * Maps the argument's runtime class to its stored tag. Null and any other class throw
	 * IllegalArgumentException, so saveState throws for a matcher made with the no-arg constructor
	 * whose state was never restored.
	 */
	private static ArgumentType argumentTypeOf(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("obj was null");
		}
		if (obj instanceof String) {
			return ArgumentType.String;
		}
		if (obj instanceof Integer) {
			return ArgumentType.Int;
		}
		if (obj instanceof Long) {
			return ArgumentType.Long;
		}
		if (obj instanceof Boolean) {
			return ArgumentType.Boolean;
		}
		throw new IllegalArgumentException("Unserializable argument type " + obj.getClass().getCanonicalName());
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		ArgumentType type = argumentTypeOf(argument);
		assert type != null;
		// The tag goes under its own key so that restoreValidatedState knows which typed getter to
		// use for argumentKey.
		mi.putEnum(argumentTypeKey, type);

		switch (type) {
			case String:
				mi.putString(argumentKey, argument.toString());
				break;
			case Int:
				mi.putInteger(argumentKey, (Integer)argument);
				break;
			case Long:
				mi.putLong(argumentKey, (Long)argument);
				break;
			case Boolean:
				mi.putBoolean(argumentKey, (Boolean)argument);
				break;
			default:
				throw new IllegalStateException("Cannot handle argument type " + type);
		}

		mi.putInteger(argumentNumberKey, argumentNumber);

	}

}
