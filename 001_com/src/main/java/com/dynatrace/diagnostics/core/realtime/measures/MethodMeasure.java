package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.server.shared.MeasureConverter;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Measure for method calls.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class MethodMeasure extends ServerPathBasedMeasure<MeasureConfig> {
	/**
	 * These strings are keys in persisted mementos. Renaming one means stored data no longer
	 * restores that field.
	 */
	private static final String KEY_CLASS_NAME = "classname";
	private static final String KEY_METHOD_NAME = "methodname";
	private static final String KEY_ARGUMENT_NOT_MATCH = "argumentnotomatch";
	private static final String KEY_MATCH = "match";
	private static final String KEY_MATCH_CASE_SENSITIVE = "matchcasesensitive";
	private static final String KEY_MATCH_IGNORE_WHITESPACES = "matchignorewhitespaces";
	private static final String KEY_VALUE_TO_MATCH = "valuetomatch";
	private static final String KEY_EVALUATION = "evaluation";
	private static final String KEY_CLASS_NAME_MATCH = "classnamematch";
	private static final String KEY_METHOD_NAME_MATCH = "methodnamematch";
	private static final String KEY_USED_METHOD = "usedmethod";
	private static final String KEY_GROUP_MEASUREMENT = "groupmeasurement";
	private static final String KEY_ARGUMENT_TYPES = "argumenttypes";
	private static final String KEY_ARGUMENT = "argument";
	private static final String KEY_ARGUMENT_TYPE = "argumenttype";
	private static final String KEY_TAGGED_REGEX = "taggedregex";
	private static final String KEY_ANY_ARGUMENT = "anyargument";
	/**
	 * This key is only read, for older saved data, and is never written.
	 */
	private static final String KEY_PRE41 = "pre41";
	private static final String KEY_MANUALLY = "manually";
	private static final String KEY_TECH_TYPE = "techtype";
	private static final String KEY_PATH_NAME = "pathname";
	private static final String KEY_PATH_NAME_MATCH = "pathnamematch";
	private static final String KEY_METHOD_TYPE = "methodtype";
	
	//properties
	private String className = "";
	private String methodName = "";
	private String pathName = "";
	private List<String> argumentTypes;
	private int argumentNoToMatch = -1;
	private Match match = Match.contains;
	private boolean matchCaseSensitive = false;
	private boolean matchIgnoreWhitespaces = false;
	private String valueToMatch = "";
	private Evaluation evaluation = Evaluation.stringValue;
	private StringMatch classNameMatch = StringMatch.equals;
	private StringMatch methodNameMatch = StringMatch.equals;
	private StringMatch pathNameMatch = StringMatch.equals;
	private UsedMethod usedMethod = UsedMethod.all;
	private MethodGroupMeasurement methodGroupMeasurement = MethodGroupMeasurement.None;
	private String taggedRegex = "";
	private boolean matchAnyArgument = false;
	/**
	 * This is a technology byte checked with TechnologyType.isSet. The default 0 sets no bit.
	 */
	private byte agentTechnology = 0;
	private boolean manuallyConfigured = false;
	private MethodType methodType = MethodType.javanetmethod;
	
	/**
	 * The method type. 
	 */
	public static enum MethodType {
		javanetmethod, phpmethod, phpfunction;

		/**
		 * Gets the {@link MethodType} by ordinal.
		 * 
		 * @param ord
		 *            the ord
		 * @return the requested {@link MethodType}
		 */
		public static MethodType fromOrd(final int ord) {
			// Ordinals map to declaration order, so new constants must be appended to keep
			// existing ordinals valid.
			if (ord < 0 || ord >= values().length)
				throw new IndexOutOfBoundsException("Invalid ordinal");
			return values()[ord];
		}
	}

	//constructor	
	/**
	 * Instantiates a new method measure.
	 */
	public MethodMeasure() {
		// The list starts as the immutable empty list. restoreState and clone replace it rather
		// than add to it.
		argumentTypes = Collections.emptyList();
	}
	
	/**
	 * Instantiates a new method measure.
	 * 
	 * @param mri the {@link MetricReferenceInterface}
	 */
	public MethodMeasure(MetricReferenceInterface mri) {
		super(mri);
		argumentTypes = Collections.emptyList();
	}
	
	/**
	 * One argument type of a measured method, as the analyzers and editors build them.
	 */
	public static class ArgumentType {
		private String type;

		public ArgumentType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	/**
	 * Instantiates a new method measure from argument type entries; the measure keeps their type names.
	 */
	public MethodMeasure(MetricReferenceInterface mri, final String className, final String methodName,
			final ArrayList<ArgumentType> argumentTypes) {
		this(mri, className, methodName, argumentTypes == null ? (List<String>) null : typeNames(argumentTypes));
	}

	private static List<String> typeNames(List<ArgumentType> argumentTypes) {
		List<String> names = new ArrayList<String>(argumentTypes.size());
		for (ArgumentType argumentType : argumentTypes) {
			names.add(argumentType.getType());
		}
		return names;
	}

	/**
	 * Instantiates a new method measure.
	 * @param mri the {@link MetricReferenceInterface}
	 * @param className the class name
	 * @param methodName the method name
	 * @param argumentTypes the argument types
	 */
	public MethodMeasure(MetricReferenceInterface mri, final String className, final String methodName, 
			final List<String> argumentTypes) {
		super(mri);
		
		if (className != null) {
			this.className = className;
		}
		
		if (methodName != null) {
			this.methodName = methodName;
		}
		
		if (argumentTypes != null) {
			this.argumentTypes = argumentTypes;
		} else {
			this.argumentTypes = Collections.emptyList();
		}
	}

	/**
	 * Instantiates a new method measure.
	 *  @param className the class name
	 *  @param methodName the method name
	 *  @param argumentTypes the argument types
	 */
	public MethodMeasure(String className, String methodName, List<String> argumentTypes) {
		// Unlike the other constructors, this one stores the values as given, so nulls are kept.
		// toString and clone test argumentTypes for null.
		this.className = className;
		this.methodName = methodName;
		this.argumentTypes = argumentTypes;
	}

	//methods
	
	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.MethodMeasure;
	}

	/**
	 * The classes must be identical before the cast. Matching uses this instance's name match
	 * modes and its matchAnyArgument flag, so a.matchesConfig(b) can differ from
	 * b.matchesConfig(a).
	 */
	@Override
	public boolean matchesConfig(final MeasureInterface<?> measure) {
		//pre
		if (measure.getClass() != this.getClass())
			return false;

		//go
		return matchesAttributes((MethodMeasure)measure);
	}
	
	/**
	 * The method type must be equal. Method, class and path names are compared with this
	 * instance's StringMatch modes. Argument lists must be equal unless this instance matches any
	 * argument.
	 */
	private boolean matchesAttributes(MethodMeasure measure) {
		if (methodType != measure.methodType)
			return false;
		
		if (!matchesString(this.getMethodName(), measure.getMethodName(), this.getMethodNameMatch()))
			return false;

		if (!matchesString(this.getClassName(), measure.getClassName(), this.getClassNameMatch()))
			return false;		
		
		if (!matchesString(this.getPathName(), measure.getPathName(), this.getPathNameMatch()))
			return false;		
		
		if (!matchAnyArgument() && !RealtimeUtils.listEquals(this.argumentTypes, measure.getArgumentTypes()))
			return false;
		
		return true;
	}
	
	/**
	 * Sets the method type.
	 * 
	 * @param type
	 *            the new {@link MethodType}
	 */
	public void setMethodType(MethodType type) {
		methodType= type;
	}

	/**
	 * Gets the method type.
	 * 
	 * @return the {@link MethodType}
	 */
	public MethodType getMethodType() {
		return methodType;
	}

	
	/**
	 * This applies the same attribute rules as matchesConfig, and the superclass source-group
	 * check must also pass.
	 */
	@Override
	public boolean matchesSourceGroup(final MeasureInterface<?> measure) {
		//pre
		if (measure.getClass() != this.getClass())
			return false;
				
		//go
		return matchesAttributes((MethodMeasure)measure)
				&& super.matchesSourceGroup(measure);
	}
	
	/**
	 * Argument types appear space-separated inside parentheses, e.g.
	 * ",className=a.B,methodName=m(int long)".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(super.toString());
		sb.append(",className=").append(this.className);
		sb.append(",methodName=").append(this.methodName).append("(");
		if(this.argumentTypes != null){
			for (Iterator<String> iter = this.argumentTypes.iterator(); iter.hasNext(); ) {
				sb.append(iter.next());
				if(iter.hasNext())
					sb.append(" ");
			}
		}
		sb.append(")");

		return sb.toString();
	}

	/**
	 * Gets the technology (.Net, Java,..) this measure is applicable for.
	 * 
	 * @return the technology
	 * @see {@link TechnologyType}
	 */
	public byte getAgentTechnology() {
		return agentTechnology;
	}

	/**
	 * Sets the technology (.Net, Java,..) this measure is applicable for.
	 * 
	 * @param agentTechnology
	 *            the technology
	 * @see {@link TechnologyType}
	 */
	public void setAgentTechnology(byte agentTechnology) {
		this.agentTechnology= agentTechnology;
	}

	
	//properties
	/**
	 * Gets the argument types.
	 * 
	 * @return the argument types
	 */
	public List<String> getArgumentTypes() {
		return argumentTypes;
	}

	/**
	 * Gets the class name.
	 * 
	 * @return the class name
	 * @see {@link #setClassName(String)}
	 * @see {@link #setInternedClassName(String)}
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Gets the method name.
	 * 
	 * @return the method name
	 * @see {@link #setMethodName(String)}
	 * @see {@link #setInternedMethodName(String)}
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * Gets the controller path name.
	 * 
	 * @return the controller path name
	 * @see {@link #setPathName(String)}
	 * @see {@link #setInternedPathName(String)}
	 */
	public String getPathName() {
		return pathName;
	}

	/**
	 * Sets the controller path name.
	 * 
	 * @param pathName
	 *            the controller path name.
	 * @see {@link #setInternedPathName(String)}
	 */
	public void setPathName(String pathName) {
		// Null is stored as "", so getPathName never returns null after this call.
		if (pathName != null) {
			this.pathName = pathName;
		} else {
			this.pathName = "";
		}
	}
	
	/**
	 * Sets the class name.
	 * 
	 * @param className
	 *            the class name. If className is null then className is set to the default value.
	 */
	
	public void setClassName(String className) {
		if (className != null) {
			this.className = className;
		} else {
			this.className = "";
		}
	}
	/**
	 * Sets an already interned class name.
	 * 
	 * @param interned_className
	 *            the class name. If className is null then className is set to the default value.
	 */
	public void setInternedClassName(String interned_className) {
		// The value is stored as given, with no interning done here. Null becomes "".
		if (interned_className == null) {
			interned_className = "";
		}
		this.className = interned_className;
	}

	/**
	 * Sets the method name.
	 * 
	 * @param methodName
	 *            the method name. If methodName is null then methodName is set to the default value.
	 */
	public void setMethodName(String methodName) {
		if (methodName != null) {
			this.methodName = methodName;
		} else {
			this.methodName = "";
		}
	}
	
	/**
	 * Sets an already interned method name.
	 * 
	 * @param interned_methodName
	 *            the method name. If methodName is null then methodName is set to the default value.
	 */
	public void setInternedMethodName(String interned_methodName) {
		if (interned_methodName == null) {
			interned_methodName = "";
		}
		this.methodName = interned_methodName;
	}

	/**
	 * Sets an already interned controller path name.
	 * @param interned_pathName the controller path name. If null then default value is set
	 */
	public void setInternedPathName(String interned_pathName) {
		if (interned_pathName == null) {
			interned_pathName = "";
		}
		this.pathName = interned_pathName;
	}

	
	/**
	 * Sets the argument types.
	 * 
	 * @param argumentTypes
	 *            the argument types.
	 */
	public void setArgumentTypes(List<String> argumentTypes) {
		// The check runs only when assertions are enabled. Otherwise a null is stored.
		assert argumentTypes != null;
		this.argumentTypes = argumentTypes;
	}

	/**
	 * Sets the argument types from an array, as the agents report them; null sets no arguments.
	 */
	public void setArgumentTypes(String[] argumentTypes) {
		setArgumentTypes(argumentTypes == null ? Collections.<String>emptyList() : Arrays.asList(argumentTypes));
	}
	
	/**
	 * Gets the argument no to match.
	 * 
	 * @return the argumentNo
	 */
	public int getArgumentNoToMatch() {
		return argumentNoToMatch;
	}
	
	/**
	 * Sets the argument no to match.
	 * 
	 * @param argumentNo
	 *            the new argument no to match
	 */
	public void setArgumentNoToMatch(int argumentNo) {
		this.argumentNoToMatch = argumentNo;
	}
	
	/**
	 * Gets the {@link Match}.
	 * 
	 * @return the matchType
	 */
	public Match getMatch() {
		return match;
	}
	
	/**
	 * Sets the {@link Match}.
	 * 
	 * @param matchType
	 *            the new matchType
	 */
	public void setMatch(Match matchType) {
		this.match = matchType;
	}
	
	/**
	 * Checks if match is case sensitive.
	 * 
	 * @return true, if is match case sensitive
	 */
	public boolean isMatchCaseSensitive() {
		return matchCaseSensitive;
	}
	
	/**
	 * Sets if the match is case sensitive.
	 * 
	 * @param matchCaseSensitive
	 *            the new match case sensitive property
	 */
	public void setMatchCaseSensitive(boolean matchCaseSensitive) {
		this.matchCaseSensitive = matchCaseSensitive;
	}
	
	/**
	 * Checks if whitespaces of argument are ignored for matching.<br/> E.g. if true, a argument "bla blubb" will also match "blablubb"
	 * 
	 * @return true, if is match ignore whitespaces
	 */
	public boolean isMatchIgnoreWhitespaces() {
		return matchIgnoreWhitespaces;
	}
	
	/**
	 * Sets ignoring whitespcaes.
	 * 
	 * @param matchIgnoreWhitespaces
	 *            the new match ignore whitespaces
	 */
	public void setMatchIgnoreWhitespaces(boolean matchIgnoreWhitespaces) {
		this.matchIgnoreWhitespaces = matchIgnoreWhitespaces;
	}
	
	/**
	 * Gets the {@link Evaluation}.
	 * 
	 * @return the evaluation
	 */
	public Evaluation getEvaluation() {
		return evaluation;
	}

	/**
	 * Gets the evaluation used for BTM.
	 * 
	 * @return the evaluation
	 */
	@Override
	public Evaluation getEvalForBtm() {
		return getEvaluation();
	}
	
	/**
	 * Sets the {@link Evaluation}.
	 * 
	 * @param evaluation
	 *            the new evaluation
	 */
	public void setEvaluation(Evaluation evaluation) {
		this.evaluation = evaluation;
	}

	/**
	 * Gets the value to match.
	 * 
	 * @return the value to match
	 */
	public String getValueToMatch() {
		return valueToMatch;
	}
	
	/**
	 * Sets the value to match.
	 * @param valueToMatch
	 */
	public void setValueToMatch(String valueToMatch) {
		this.valueToMatch = valueToMatch;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public MethodMeasure clone() {
		// super.clone copies fields, so the list is copied to keep the clone's argument types
		// independent of this instance. An empty list becomes the shared immutable empty list, and
		// null stays null.
		MethodMeasure mc = (MethodMeasure) super.clone();

		if (this.argumentTypes != null) {
			if (this.argumentTypes.isEmpty()) {
				mc.argumentTypes = Collections.emptyList();
			} else {
				mc.argumentTypes = new ArrayList<String>(this.argumentTypes);
			}
		}

		return mc;
	}
	
	/**
	 * The key is className.methodName directly followed by the argument list formatted by
	 * MeasureConverter.
	 */
	@Override
	public String getKey() {		
		String args = MeasureConverter.formatArgumentTypes(this.argumentTypes);
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(this.className).append(".").append(this.methodName)
				.append(args);
		
		return sb.toString();
	}
	
	/**
	 * Indicates if the associated metric  
	 * is derived from entry capturing. 
	 * 
	 * @return true if processing will depend on captured values.
	 */
	public boolean isCaptureBased() {
		// This is false when there is no metric reference or key id. It is true only for the four
		// listed key ids.
		if (metricReference == null || metricReference.getKeyId() == null) {
			return false;
		}
		final String keyId = metricReference.getKeyId();
		
		return keyId.equals("Argument Value") || keyId.equals("Return Value")
			|| keyId.equals("Invocation") || keyId.equals("External API Service Pattern Value");
		
	}
	
	/**
	 * Gets the class name match property.
	 * 
	 * @return className match property
	 */
	public StringMatch getClassNameMatch() {
		return classNameMatch;
	}

	/**
	 * Gets the method name match property.
	 * 
	 * @return the methodNameMatch property
	 */
	public StringMatch getMethodNameMatch() {
		return methodNameMatch;
	}

	/**
	 * Sets the class name match property.
	 * 
	 * @param classNameMatch
	 *            the className match property
	 */
	public void setClassNameMatch(StringMatch classNameMatch) {
		this.classNameMatch = classNameMatch;
	}

	/**
	 * Sets the method name match property.
	 * 
	 * @param methodNameMatch
	 *            the methodName match property
	 */
	public void setMethodNameMatch(StringMatch methodNameMatch) {
		this.methodNameMatch = methodNameMatch;
	}

	/**
	 * Sets the path name match property.
	 * 
	 * @param pathNameMatch the pathName match property
	 */
	public void setPathNameMatch(StringMatch pathNameMatch) {
		this.pathNameMatch = pathNameMatch;
	}

	public StringMatch getPathNameMatch() {
		return pathNameMatch;
	}
	
	/**
	 * Gets how the method was used.
	 * 
	 * @return the used method property
	 */
	public UsedMethod getUsedMethod() {
		return usedMethod;
	}

	/**
	 * Sets how the method has been used.
	 * 
	 * @param usedMethod the used method property
	 */
	public void setUsedMethod(UsedMethod usedMethod) {
		this.usedMethod = usedMethod;
	}

	/**
	 * Gets the group measurement how the values will be shown in a chart.
	 * 
	 * @return the method group measurement property
	 */
	public MethodGroupMeasurement getMethodGroupMeasurement() {
		return methodGroupMeasurement;
	}

	/**
	 * Sets the group measurement how the values will be shown in a chart.
	 * 
	 * @param methodGroupMeasurement the method group measurement property
	 */
	public void setMethodGroupMeasurement(MethodGroupMeasurement methodGroupMeasurement) {
		this.methodGroupMeasurement = methodGroupMeasurement;
	}

	/**
	 * Gets the tagged regex.
	 * 
	 * @return the tagged regex
	 */
	public String getTaggedRegex() {
		return taggedRegex;
	}

	/**
	 * Sets the tagged regex.
	 * 
	 * @param taggedRegex the new tagged regex
	 */
	public void setTaggedRegex(String taggedRegex) {
		this.taggedRegex = taggedRegex;
	}

	/**
	 * Match any argument.
	 * 
	 * @return true, if checking operates on any argument.
	 */
	public boolean matchAnyArgument() {
		return matchAnyArgument;
	}

	/**
	 * Sets the match any argument.
	 * 
	 * @param matchAnyArgument if true, any argument types match.
	 */
	public void setMatchAnyArgument(boolean matchAnyArgument) {
		this.matchAnyArgument = matchAnyArgument;
	}

	/**
	 * The class name is shortened to the part after its last dot. For example, "com.a.Foo" with
	 * method "bar" shows as "Foo.bar" followed by the formatted arguments. The arguments appear
	 * only when a method name is set.
	 */
	@Override
	public String getDisplayAttributes() {
		// set content
		//best effort: this is only for visualization, so on failure an empty string is returned
		try {
			final StringBuilder sb = new StringBuilder();
			if (!"".equals(getClassName())) {
				String className = getClassName();
				
				//let's create a nicer form
				final int ix = className.lastIndexOf(".");
				if (ix != -1) {
					sb.append(className.substring(ix+1));
				}
				else {
					sb.append(className);
				}
			}

			if (!"".equals(getMethodName())) {
				if (!"".equals(getClassName())) {
					sb.append(".").append(getMethodName());
				}
				else {
					sb.append(getMethodName());
				}

				sb.append(MeasureConverter.formatArgumentTypes(getArgumentTypes()));
			}
			return sb.toString();

		}
		catch(Exception e) {
			return "";
		}
	}	
	
	/**
	 * Tells if settings are manually configured or a template has been applied.
	 * 
	 * @return Returns true if configured manually false if using a template.
	 */
	public final boolean isManuallyConfigured() {
		return manuallyConfigured;
	}

	/**
	 * Sets whether settings are manually configured.
	 * 
	 * @param manuallyConfigured
	 *            true if configured manually.
	 */
	public final void setManuallyConfigured(boolean manuallyConfigured) {
		this.manuallyConfigured = manuallyConfigured;
	}

	/**
	 * Each field is read with its current value as the default, so keys missing from the memento
	 * leave the field unchanged.
	 */
	@Override
	public void restoreState(MementoInterface in, StatefulObjectCacheInterface cache) throws IllegalArgumentException{
		super.restoreState(in, cache);
		
		this.className = in.getString(KEY_CLASS_NAME, this.className);
		this.classNameMatch = in.getEnum(KEY_CLASS_NAME_MATCH, this.classNameMatch);
		this.methodName = in.getString(KEY_METHOD_NAME, this.methodName);
		this.methodNameMatch = in.getEnum(KEY_METHOD_NAME_MATCH, this.methodNameMatch);
		
		this.evaluation = in.getEnum(KEY_EVALUATION, this.evaluation);
		
		this.argumentNoToMatch = in.getInteger(KEY_ARGUMENT_NOT_MATCH, this.argumentNoToMatch);
		this.match = in.getEnum(KEY_MATCH, this.match);
		this.matchCaseSensitive = in.getBoolean(KEY_MATCH_CASE_SENSITIVE, this.matchCaseSensitive);
		this.matchIgnoreWhitespaces = in.getBoolean(KEY_MATCH_IGNORE_WHITESPACES, this.matchIgnoreWhitespaces);
		// Data that carries the pre41 key takes manuallyConfigured from it and defaults to true.
		// Otherwise "manually" is read and defaults to false. saveState never writes pre41, so a
		// save and restore moves the value to the "manually" key.
		if (in.getAttributes().containsKey(KEY_PRE41)) {
			this.manuallyConfigured = in.getBoolean(KEY_PRE41, true);
		} else {
			this.manuallyConfigured = in.getBoolean(KEY_MANUALLY, false);
		}		
		this.valueToMatch = in.getString(KEY_VALUE_TO_MATCH, this.valueToMatch);
		this.evaluation = in.getEnum(KEY_EVALUATION, this.evaluation);
		this.usedMethod = in.getEnum(KEY_USED_METHOD, this.usedMethod);
		this.methodGroupMeasurement = in.getEnum(KEY_GROUP_MEASUREMENT, this.methodGroupMeasurement);
		
		// The argument types are accepted in two forms: a single formatted string, and otherwise
		// one child memento per argument. Empty entries are dropped in both forms. If neither form
		// is present, the current list is kept.
		String argumentsStr = in.getString(KEY_ARGUMENT_TYPES, null);
		if (argumentsStr != null) {
			ArrayList<String> argTypesList = MeasureConverter.parseArgumentTypes(argumentsStr);
			if (argTypesList.isEmpty()) {
				this.argumentTypes = Collections.emptyList();
			} else {
				this.argumentTypes = new ArrayList<String>(argTypesList.size());
				for (String sarg : argTypesList) {
					if (sarg != null && sarg.length() != 0) {
						argumentTypes.add(sarg);
					}
				}
			}
		} else {
			// Each child's argumenttype value defaults to "" and is skipped when empty. With no
			// children, argumentTypes keeps its previous value.
			MementoInterface args[] = in.getChildren(KEY_ARGUMENT);
			if (args != null && args.length > 0) {
				this.argumentTypes = new ArrayList<String>(args.length);
				for (MementoInterface arg : args) {
					String cur = arg.getString(KEY_ARGUMENT_TYPE, "");
					if (cur.length() != 0)
						this.argumentTypes.add(cur);
				}
			}
		}
		taggedRegex = in.getString(KEY_TAGGED_REGEX, this.taggedRegex);
		this.matchAnyArgument = in.getBoolean(KEY_ANY_ARGUMENT, this.matchAnyArgument);
		this.agentTechnology = in.getByte(KEY_TECH_TYPE, this.agentTechnology);
		this.pathName = in.getString(KEY_PATH_NAME, this.pathName);
		this.pathNameMatch = in.getEnum(KEY_PATH_NAME_MATCH, this.pathNameMatch);
		this.methodType = in.getEnum(KEY_METHOD_TYPE, this.methodType);
		
	}
	@Override
	public void saveState(MementoInterface out, MementoCacheInterface cache) {
		super.saveState(out, cache);
		
		out.putString(KEY_CLASS_NAME, className);
		out.putEnum(KEY_CLASS_NAME_MATCH, this.classNameMatch);
		
		out.putString(KEY_METHOD_NAME, methodName);
		out.putEnum(KEY_METHOD_NAME_MATCH, this.methodNameMatch);
		
		out.putEnum(KEY_EVALUATION, evaluation);
		out.putInteger(KEY_ARGUMENT_NOT_MATCH, argumentNoToMatch);
		out.putEnum(KEY_MATCH, match);
		out.putBoolean(KEY_MATCH_CASE_SENSITIVE, matchCaseSensitive);
		out.putBoolean(KEY_MATCH_IGNORE_WHITESPACES, matchIgnoreWhitespaces);
		out.putBoolean(KEY_MANUALLY, this.manuallyConfigured);
		out.putString(KEY_VALUE_TO_MATCH, valueToMatch);
		out.putEnum(KEY_EVALUATION, this.evaluation);
		out.putEnum(KEY_USED_METHOD, this.usedMethod);
		out.putEnum(KEY_GROUP_MEASUREMENT, this.methodGroupMeasurement);

		// Arguments are written as child mementos, never as the argumenttypes string. Empty names
		// are skipped, so they are lost on a round trip.
		if(argumentTypes != null && argumentTypes.size() > 0){
			for (String arg : argumentTypes) {
				if (arg.length() == 0)
					continue;
				
				out.createChild(KEY_ARGUMENT).putString(KEY_ARGUMENT_TYPE, arg);
			}
		}
		out.putString(KEY_TAGGED_REGEX, taggedRegex);
		out.putBoolean(KEY_ANY_ARGUMENT, matchAnyArgument);
		out.putByte(KEY_TECH_TYPE, agentTechnology);
		//path attributes are only written for non-Java/.NET method types
		if (MethodType.javanetmethod != methodType) {
			out.putString(KEY_PATH_NAME, pathName);
			out.putEnum(KEY_PATH_NAME_MATCH, pathNameMatch);
			out.putEnum(KEY_METHOD_TYPE, methodType);
		}
	}

	/**
	 * Enum describing which method is used for grouping.
	 * 
	 */
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum MethodGroupMeasurement {
		/**
		 * The display names come from Messages. The constant order defines the ordinals used by
		 * fromOrd.
		 */
		None(Messages.MethodMeasure_NONE),
		Value(Messages.MethodMeasure_VALUE),
		Time(Messages.MethodMeasure_TIME),
		ExecTime(Messages.MethodMeasure_EXEC_TIME),
		CpuTime(Messages.MethodMeasure_CPU_TIME),
		ExecCpuTime(Messages.MethodMeasure_EXEC_CPU_TIME),
		SyncTime(Messages.MethodMeasure_SYNC_TIME),
		WaitTime(Messages.MethodMeasure_WAIT_TIME);
		
	    private final String displayName;
	    
	    private MethodGroupMeasurement(String n) {
	        this.displayName = n;
	    }
		/**
		 * Gets the {@link MethodGroupMeasurement} by ordinal.
		 * 
		 * @param ord {@link MethodGroupMeasurement} ordinal
		 * @return the {@link MethodGroupMeasurement}
		 */
		public static MethodGroupMeasurement fromOrd(final int ord) {
			// Out-of-range ordinals throw IndexOutOfBoundsException instead of returning null.
			if (ord < 0 || ord >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ord];
		}

	    /** Gets the display name. @return display name as {@link String} */
	    public String getDisplayName () {
	        return displayName;
	    }
	}
	

	/**
	 * Create a new {@link MethodMeasure} based on whether the specified agentTechType 
	 * refers to a path-based technology like PHP.
	 *  
	 * @param agentTechType the agent technology byte
	 * @param mri the {@link MetricReferenceInterface}
	 * @param className the class name
	 * @param methodName the method name
	 * @param pathName the path name
	 * @param argumentTypes the argument types 
	 */
	public static MethodMeasure create(byte agentTechType, MetricReferenceInterface mri, String className, String methodName, String pathName,
			List<String> argumentTypes) {
		// The class and method names pass through unchanged unless the path-based branch clears
		// the class. The path is kept only for path-based technologies.
		String properPathName = "";
		String properClassName = className;
		String properMethodName = methodName;
		MethodType methodtype = MethodType.javanetmethod;
		
		// The -128 bit of agentTechType marks a path-based technology. The path is kept and the
		// type becomes phpmethod. If the path ends with the class name, the class is dropped and
		// the type becomes phpfunction. For example, path "/lib/util" with class "util" gives
		// class "" and phpfunction. An empty class name also counts, because every string ends
		// with "".
		if (TechnologyType.isSet(agentTechType, (byte) -128)) {
			properPathName = pathName; 
			methodtype = MethodType.phpmethod;
			
			if (pathName != null && className != null && pathName.endsWith(className)) {
				properClassName = "";
				methodtype = MethodType.phpfunction;
			}
		}  
		
		MethodMeasure methodMeasure = new MethodMeasure(mri, properClassName, properMethodName, argumentTypes);
		methodMeasure.setAgentTechnology(agentTechType);
		methodMeasure.setPathName(properPathName);
		methodMeasure.setMethodType(methodtype);
		
		return methodMeasure;
	}	
}
