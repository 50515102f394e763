/*
 * Describes a method-call measure by class name, method name, argument type list and an ejb type
 * string; the class is marked deprecated and excluded from the client-server serializer. matches
 * treats every non-empty field of this object as a required value and every empty field as a
 * wildcard. getKey and toString build text forms from the same four fields. saveState writes the
 * argument types as one child memento per non-empty entry. restoreState accepts either that child
 * form or a single parsable string under a separate key.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.MeasureConverter;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Represents a type of measurement configuration. Defines an EJB measurement.
 */
@SuppressWarnings("serial")
@Deprecated
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EjbMeasure extends ServerPathBasedMeasure<MeasureConfig> {
	
	/**
	 * ARGUMENT_TYPES_KEY is only read, by restoreState, and never written, while saveState stores
	 * arguments under ARGUMENT_KEY children with ARGUMENT_TYPE_KEY values.
	 */
	private static final String CLASS_NAME_KEY = "classname";
	private static final String METHOD_NAME_KEY = "methodname";
	private static final String ARGUMENT_TYPES_KEY = "argumenttypes";
	private static final String ARGUMENT_KEY = "argument";
	private static final String ARGUMENT_TYPE_KEY = "argumenttype";
	private static final String EJB_TYPE_KEY = "ejbtype";
	
	/**
	 * Empty values mean "any" in matches; the setters and the five-argument constructor turn null
	 * into these empty defaults.
	 */
	private String className = "";
	
	private String methodName = "";
	
	private String[] argumentTypes = new String[0];
	
	private String ejbType = "";

	public EjbMeasure() { /* serialization */ }

	public EjbMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}

	public EjbMeasure(MetricReferenceInterface metricReference, String className, String methodName, String[] argumentTypes, String ejbType) {
		super(metricReference);
		
		if (className != null) {
			this.className = className;
		}
		if (methodName != null) {
			this.methodName = methodName;
		}
		if (argumentTypes != null) {
			this.argumentTypes = argumentTypes;
		}
		if (ejbType != null) {
			this.ejbType = ejbType;
		}
			
	}

	public EjbMeasure(String className, String methodName, String[] argumentTypes, String ejbType) {
		this.className = className;
		this.methodName = methodName;
		this.argumentTypes = argumentTypes;
		this.ejbType = ejbType;
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.EjbMeasure;
	}

	/**
	 * Return true if all set fields of a measure are equal to those of the measure.
	 */
	public boolean matches(Measure<?> measure){
		if(measure.getClass() != this.getClass())
			return false;
		
		EjbMeasure ejbMeasure = (EjbMeasure) measure;
		if( !this.getMethodName().equals("") && !this.getMethodName().equals(ejbMeasure.getMethodName()))
			return false;
		if( !this.getClassName().equals("") && !this.getClassName().equals(ejbMeasure.getClassName()))
			return false;
		// Arrays.equals compares element by element in order, so {"int","long"} does not match
		// {"long","int"}.
		if( this.getArgumentTypes().length != 0 && !Arrays.equals(this.getArgumentTypes(), ejbMeasure.getArgumentTypes()))
			return false;
		if( !this.getEjbType().equals("") && !ejbType.equals(ejbMeasure.ejbType))
			return false;
		
		return true;
	}

	/**
	 * For class "A", method "m" and arguments {"int"}, this appends ",className=A,methodName=m(int
	 * ) ,ejbType=" followed by the ejb type.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(super.toString());
		sb.append(",className").append("=").append(className);
		sb.append(",methodName").append("=").append(methodName).append("(");
		for(int i = 0; i < argumentTypes.length; i++) {
			sb.append(argumentTypes[i]);
			sb.append(" ");
		}
		sb.append(") ");
		sb.append(",ejbType").append("=").append(ejbType);
		
		return sb.toString();
	}

	public String[] getArgumentTypes() {
		return argumentTypes;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setClassName(String className) {
		if (className != null) {
			this.className = className;
		}
		else {
			this.className = "";
		}
	}

	public void setMethodName(String methodName) {
		if (methodName != null) {
			this.methodName = methodName;
		}
		else {
			this.methodName = "";
		}
	}

	/**
	 * The given array is stored as is, not copied, so later changes the caller makes to it show up
	 * in this measure; only clone makes a copy.
	 */
	public void setArgumentTypes(String[] argumentTypes) {
		if (argumentTypes != null) {
			this.argumentTypes = argumentTypes;
		}
		else {
			this.argumentTypes = new String[0];
		}
	}

	@Override
	public EjbMeasure clone() {
		EjbMeasure clonedMeasure  = (EjbMeasure)super.clone();
		// the clone takes a fresh copy, the original keeps its array
		if(this.argumentTypes != null)
		{
			clonedMeasure.argumentTypes = this.argumentTypes.clone();
		}
		return clonedMeasure;
	}

	/**
	 * For class "A", method "m", arguments {"int","String"} and ejb type "T", argumentTypeString
	 * is " int String" and the key is "A.m( int String ): T". With no arguments and an empty ejb
	 * type it is "A.m( )".
	 */
	@Override
	public String getKey() {
		StringBuilder argumentTypeString = new StringBuilder();
		String retval;
		for(int i=0; i<argumentTypes.length; i++)
			argumentTypeString.append(" ").append(argumentTypes[i]);
		if (ejbType != null && ejbType.length() > 0) {
			retval = className + "." + methodName + "(" + argumentTypeString.toString() + " ): " + ejbType;
		} else {
			retval = className + "." + methodName + "(" + argumentTypeString.toString() + " )";
		}

		return retval;
	}

	public String getEjbType() {
		return ejbType;
	}

	public void setEjbType(String ejbType) {
		if (ejbType != null) {
			this.ejbType = ejbType;
		}
		else {
			this.ejbType = "";
		}
	}
	
	/**
	 * Unlike the argument list, the three string fields fall back to "" rather than to their
	 * current values when their key is missing.
	 */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		super.restoreState(memento, cache);
		className = memento.getString(CLASS_NAME_KEY, "");
		methodName = memento.getString(METHOD_NAME_KEY, "");
		ejbType = memento.getString(EJB_TYPE_KEY, "");
		
		// The single parsable string takes priority; the child mementos are read only when that
		// key is absent.
		String parsableArgumentList = memento.getString(ARGUMENT_TYPES_KEY, null);
		if(parsableArgumentList != null) {
			ArrayList<String> arguments = MeasureConverter.parseArgumentTypes(parsableArgumentList);
			argumentTypes = arguments.toArray(new String[arguments.size()]);
		} else {
			// Empty entries are skipped. If there are no children at all, argumentTypes keeps
			// whatever value it already had.
			MementoInterface argumentMemento[] = memento.getChildren(ARGUMENT_KEY);
			if (argumentMemento != null && argumentMemento.length > 0) {
				ArrayList<String> argumentList = new ArrayList<String>(argumentMemento.length);
				for (MementoInterface mi : argumentMemento) {
					String nextArgumentDescription = mi.getString(ARGUMENT_TYPE_KEY, "");
					if (nextArgumentDescription.length() != 0) {
						argumentList.add(nextArgumentDescription);
					}
				}
				argumentTypes = argumentList.toArray(new String[argumentList.size()]);
			}
		}
	}

	/**
	 * Empty argument strings are not written, so {"int",""} saved and restored comes back as
	 * {"int"}.
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		memento.putString(CLASS_NAME_KEY, className);
		memento.putString(METHOD_NAME_KEY, methodName);
		memento.putString(EJB_TYPE_KEY, ejbType);
		if (argumentTypes != null && argumentTypes.length > 0) {
			for (String argument : argumentTypes) {
				if (argument.length() != 0) {
					memento.createChild(ARGUMENT_KEY).putString(ARGUMENT_TYPE_KEY, argument);
				}
			}
		}
	}
}
