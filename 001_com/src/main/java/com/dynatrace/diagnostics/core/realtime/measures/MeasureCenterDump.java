/*
 * Writes a JSON listing of measures from a MeasureCenter to the log when a debug flag is switched
 * on. The constructor registers a listener on the dump flag; each change event that leaves the
 * flag true reads the command and regex debug properties and builds a DumpRequest. The request
 * picks either the available or the dynamic measures, filters them by system id, key id and
 * application, and wraps the outcome in a DumpResult subtype. Jackson then serializes that result
 * with pretty printing, so the public getters of the nested classes define the JSON fields.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.StringDebugProperty;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.codehaus.jackson.map.ObjectMapper;

public class MeasureCenterDump {
	
	/**
	 * Accepted values of the command property; any other value yields an UnknownCommandResult.
	 */
	static final String AVAILABLE_COMMAND = "available";
	static final String DYNAMIC_COMMAND = "dynamic";
	
	private static final StringDebugProperty commandProperty = 
			DebugFlagUtils.getStringProperty(
					"com.dynatrace.diagnostics.core.realtime.measures.dump.command", 
					AVAILABLE_COMMAND);
	
	/**
	 * Defaults to false, which compiles each filter regex with CASE_INSENSITIVE.
	 */
	private static final DebugFlag caseSensitiveFlag = 
			DebugFlagUtils.getBooleanFlag(
					"com.dynatrace.diagnostics.core.realtime.measures.dump.regex.casesensitive", 
					false);
	
	/**
	 * Filter regexes default to .*, which matches every value; the whole value must match, so
	 * MyApp is not selected by App but is selected by .*App.
	 */
	static final StringDebugProperty systemProfileProperty = 
			DebugFlagUtils.getStringProperty(
					"com.dynatrace.diagnostics.core.realtime.measures.dump.regex.systemprofile", 
					".*");
	
	static final StringDebugProperty keyIdProperty = 
			DebugFlagUtils.getStringProperty(
					"com.dynatrace.diagnostics.core.realtime.measures.dump.regex.keyId", 
					".*");
	
	static final StringDebugProperty applicationProperty = 
			DebugFlagUtils.getStringProperty(
					"com.dynatrace.diagnostics.core.realtime.measures.dump.regex.application", 
					".*");
	
	private final Logger logger = Logger.getLogger(getClass().getName());
	
	private final MeasureCenter measureCenter;
	
	/**
	 * Only changes of this flag trigger a dump; changing the other properties alone writes
	 * nothing.
	 */
	private static final DebugFlag dumpFlag =
    		DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.core.realtime.measures.dump",false);
			
    /**
     * Held for the lifetime of this object and registered on dumpFlag in the constructor.
     */
    private PropertyChangeListener changeListener;

	MeasureCenterDump(MeasureCenter measureCenter) {
		assert measureCenter != null;
		this.measureCenter = measureCenter;
		
		changeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The listener also fires when the flag is switched off, so the current value is
				// checked and a dump is written only while it is true.
				if(dumpFlag.getValue())
					writeDump();
			}
		};
		
		dumpFlag.addChangeListener(changeListener);
	
	}

	
    private void writeDump() {
    	// All settings are read at dump time, so changing them and then switching the flag on
    	// produces a dump with the new values.
    	String command = commandProperty.getValue();
    	boolean caseSensitive = caseSensitiveFlag.getValue();
    	String systemProfile = systemProfileProperty.getValue();
    	String keyId = keyIdProperty.getValue();
    	String application = applicationProperty.getValue();
    	
    	DumpRequest request = new DumpRequest(command, 
    			caseSensitive, 
    			systemProfile, 
    			keyId, 
    			application);
    	
    	// Both collections are fetched, and buildResult uses at most one of them, chosen by the
    	// command.
    	Collection<UniqueMeasureIdentifierInterface> available = measureCenter.getAvailableMeasures();
    	Collection<UniqueMeasureIdentifierInterface> dynamic = measureCenter.getDynamicMeasures();
    	DumpResult result = request.buildResult(available, dynamic);
    		
    	ObjectMapper objectMapper = new ObjectMapper();
    	String str;
    	try {
    		StringBuilder sb = new StringBuilder();
    		sb.append(System.lineSeparator());
    		// The leading line separator makes the pretty-printed JSON start on its own log line;
    		// a serialization failure is logged as SEVERE and nothing else is written.
    		sb.append(objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(result));
    		str = sb.toString();
    		logger.log(Level.INFO,str);
    	} catch (IOException e) {
    		logger.log(Level.SEVERE,"cannot convert result to json ",e);
    	}
		
    }
    
    /**
     * JSON view of one measure: its system id and a MeasureReferenceView of its reference.
     */
    static class MeasureDescriptor {
    	private UniqueMeasureIdentifierInterface measureIdentifier;
    	private MeasureReferenceView measureReference;
	
    	MeasureDescriptor(UniqueMeasureIdentifierInterface measureIdentifier){
    		this.measureIdentifier = measureIdentifier;
    		// Wrapped once at construction; getReference returns this same view.
    		this.measureReference = new MeasureReferenceView(measureIdentifier.getMeasureReference());
    	}
	
    	public String getSystemId() {
    		return measureIdentifier.getSystemId();
    	}
	
    	public MeasureReferenceView getReference() {
    		assert measureReference != null;
    		return measureReference;
    	}
	
    	/**
    	 * Keeps the input order and size; an empty collection yields an empty list.
    	 */
    	static Collection<MeasureDescriptor> fromIdentifiers(Collection<UniqueMeasureIdentifierInterface> collection){
    		assert collection != null;
    		Collection<MeasureDescriptor> descriptors = new ArrayList<>();
    		for(UniqueMeasureIdentifierInterface umii : collection) {
    			descriptors.add(new MeasureDescriptor(umii));
    		}
		
    		assert descriptors != null;
    		return descriptors;
    	}
	
    }
	   
   /**
    * Read-only adapter that exposes reference fields for serialization; measure type and revision
    * are converted with toString.
    */
   static class MeasureReferenceView {
	   
	   private MeasureReferenceInterface<?> reference;
	   
	   MeasureReferenceView(MeasureReferenceInterface<?> reference) {
		   this.reference = reference;
	   }
 
	   String getApplication() {
		   return reference.getApplication();
	   }
	   	   
	   public String getDisplayName() {
			return reference.getDisplayName();
	   }

	   public String getKeyId() {
			return reference.getKeyId();
	   }

	   public String getParentKeyId() {
			return reference.getParentKeyId();
	   }
		
	   public String getAgentName() {
			return reference.getAgentName();
	   }
		
	   public String getAgentHost() {
			return reference.getAgentHost();
	   }

	   public String getMetricKeyId() {
			return reference.getMetricKeyId();
	   }

	   public String getMetricGroupKeyId() {
			return reference.getMetricGroupKeyId();
	   }
		
	   public String getCollectorId() {
			return reference.getCollectorId();
	   }

	   public String getMeasureType() {
			return reference.getMeasureType().toString();
	   }

	   public String getRevision() {
			return reference.getRevision().toString();
	   }

	   /**
	    * Tags come back as the map's entry set, or null when the reference has no tag map.
	    */
	   public Set<Map.Entry<String, Object>> getTags() {
		   Map tags = reference.getTags();
		   return tags == null ? null : tags.entrySet();
	   }
		
   }
   
   /**
    * Applies three compiled patterns with Matcher.matches, so each pattern must cover the whole
    * value.
    */
   static class PatternFilter {
	   
	   private final Pattern systemIdPattern;
	   private final Pattern keyIdPattern;
	   private final Pattern applicationPattern;
	   	   
	   public PatternFilter(Pattern systemIdPattern,Pattern keyIdPattern,Pattern applicationPattern) {
		   assert systemIdPattern != null;
		   assert keyIdPattern != null;
		   assert applicationPattern != null;
		   this.systemIdPattern = systemIdPattern;
		   this.keyIdPattern = keyIdPattern;
		   this.applicationPattern = applicationPattern;
	   }
	   
	   /**
	    * A measure passes only when its system id, key id and application all match, and
	    * evaluation stops at the first failure. Example: key id pattern Cpu.* with
	    * case-insensitive flags accepts cpuLoad but rejects TotalCpu.
	    */
	   boolean matches(UniqueMeasureIdentifierInterface umii) {
		   assert umii != null;
		   MeasureReferenceInterface<?> measureReference = umii.getMeasureReference();
		   String systemId = umii.getSystemId();
		   String keyId = measureReference.getKeyId();
		   String application = measureReference.getApplication();
		   
		   return matchesSystemId(systemId) && matchesKeyId(keyId) && matchesApplication(application);
	   }
	   
	   boolean matchesSystemId(String systemId) {
		   return systemIdPattern.matcher(systemId).matches();
	   }
	   
	   boolean matchesKeyId(String keyId){
		   return keyIdPattern.matcher(keyId).matches();
	   }
	   
	   
	   boolean matchesApplication(String application) {
		   return applicationPattern.matcher(application).matches();
	   }
   }
   
   /**
    * Carries the requested command and regex strings and builds the matching DumpResult; it is
    * itself serialized inside that result through its public getters.
    */
   static class DumpRequest {
	   private final Logger logger = Logger.getLogger(getClass().getName());
	   
	   private final boolean caseSensitive;
	   private final String systemProfile;
	   private final String keyId;
	   private final String application;
	   private final String command;
	   
	   /**
	    * Set by buildResult only once all three patterns compile; filterMeasures relies on it, so
	    * a MeasureListResult may be built only after that assignment.
	    */
	   private PatternFilter measureFilter = null;
	   
	   public DumpRequest(String command, boolean caseSensitive, String systemProfile, String keyId, String application) {
		   assert command != null;
		   assert systemProfile != null;
		   assert keyId != null;
		   assert application != null;
		   this.caseSensitive = caseSensitive;
		   this.systemProfile = systemProfile;
		   this.keyId = keyId;
		   this.application = application;
		   this.command = command;
	   }

	   public String getCommand() {
		   assert command != null;
		   return command;
	   }
	   
	   public String getSystemProfile() {
		   assert systemProfile != null;
		   return systemProfile;
	   }

	   public String getKeyId() {
		   assert keyId != null;
		   return keyId;
	   }
	   
	   public String getApplication() {
		   assert application != null;
		   return application;
	   }

	   public boolean isCaseSensitive() {
		   return caseSensitive;
	   }
	   
	   private Collection<UniqueMeasureIdentifierInterface> filterMeasures(Collection<UniqueMeasureIdentifierInterface> measures){
		   assert measures != null;
	       Collection<UniqueMeasureIdentifierInterface> matching = new ArrayList<>();
	       
	       for(UniqueMeasureIdentifierInterface umii : measures) {
	    	   if(measureFilter.matches(umii)) {
	    		   matching.add(umii);
	    	   }
	       }
	       
	       assert matching != null;
	       return matching;
	   }
	   
	   DumpResult buildResult(Collection<UniqueMeasureIdentifierInterface> availableMeasures, 
			   				  Collection<UniqueMeasureIdentifierInterface> dynamicMeasures) {
		   assert availableMeasures != null;
		   assert dynamicMeasures != null;
		   
		   DumpResult result = null;
		 
		   // Patterns are compiled in the order system profile, application, key id; the first
		   // that fails yields an InvalidRegexResult naming that property's key and pattern, and
		   // the later ones are not tried.
		   Pattern systemProfilePattern =  compilePattern(systemProfile, caseSensitive);
		   if(systemProfilePattern == null) {
			   result = new InvalidRegexResult(this, systemProfileProperty.getKey(), systemProfile);
		   }else {
			   
			   Pattern applicationPattern = compilePattern(application,caseSensitive);
			   if (applicationPattern == null) {
				   result = new InvalidRegexResult(this, applicationProperty.getKey(), application);
			   }else {
				   
				   Pattern keyIdPattern = compilePattern(keyId,caseSensitive);
				   if(keyIdPattern == null) {
					   result = new InvalidRegexResult(this, keyIdProperty.getKey(), keyId);
				   }else {
					   
					   measureFilter = new PatternFilter(systemProfilePattern, keyIdPattern, applicationPattern);
					   
					   // The command comparison is exact and case-sensitive, unlike the regex
					   // filters.
					   if(command.equals(AVAILABLE_COMMAND)) {
						   result = new MeasureListResult(this, availableMeasures);
					   }else if(command.equals(DYNAMIC_COMMAND)) {
						   result = new MeasureListResult(this, dynamicMeasures);   
					   }else {
						   result = new UnknownCommandResult(this);   
					   }
				   }
			   }
		   }
		   
		   assert result != null;
		   return result;
	   }
	   
	   static boolean isValidRegex(String pattern) {
		   assert pattern != null;
		   boolean valid = true;
		   try {
			   Pattern.compile(pattern);
		   } catch (PatternSyntaxException e) {
			   valid = false;
		   }
	    
		   return valid;
	   }
	   
	   /**
	    * Returns null instead of throwing when the pattern has a syntax error, after logging a
	    * warning; buildResult turns that null into an InvalidRegexResult.
	    */
	   Pattern compilePattern(String pattern, boolean caseSensitive) {
		   assert pattern != null;
		   Pattern pat = null;
		   int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
		   try {
			   pat = Pattern.compile(pattern,flags);
		   } catch (PatternSyntaxException e) {
			   logger.log(Level.WARNING, "Could not compile regex '" + pattern + "'", e);
		   }
		   
		   return pat;
	   }
	}
   
   /**
    * Base of the three result shapes; the request is included so the dump shows which settings
    * produced it.
    */
   static class DumpResult {
	   
	   final DumpRequest request;
	   
	   DumpResult(DumpRequest request){
		   assert request != null;
		   this.request = request;
	   }
	   
	   public DumpRequest getRequest() {
		   assert request != null;
		   return request;
	   }
   }
   
   static class MeasureListResult extends DumpResult {
	   
	   final Collection<MeasureDescriptor> measures;

	   MeasureListResult(DumpRequest request, Collection<UniqueMeasureIdentifierInterface> measures){
		   super(request);
		   // Filtering happens here with the filter the request set just before, then each match
		   // becomes a MeasureDescriptor; getCount is the size after filtering.
		   this.measures = MeasureDescriptor.fromIdentifiers(request.filterMeasures(measures));
	   }
	   
	   
	   public Collection<MeasureDescriptor> getMeasures(){
		   return measures;
	   }
	   
	   public int getCount() {
		   return measures.size();
	   }
	   
   }
   
   static class UnknownCommandResult extends DumpResult {

   	UnknownCommandResult(DumpRequest request) {
   		super(request);
   	}
   	
   	/**
   	 * Example: the command list gives Command list is unknown.
   	 */
   	public String getMessage() {
   		return "Command " + request.getCommand() + " is unknown.";
   	}
   }
   
   static class InvalidRegexResult extends DumpResult {

   	private String propertyKey;
   	private String pattern;
   	
   	/**
   	 * Records which debug property held the bad pattern, so the dump points at the setting to
   	 * correct.
   	 */
   	InvalidRegexResult(DumpRequest request, String propertyKey,String pattern){
   		super(request);
   		this.propertyKey = propertyKey;
   		this.pattern = pattern;
   	}
   	
   	public String getMessage() {
   		return "invalid regulare expresssion";
   	}
   	
   	public String getPropertyKey() {
   		return propertyKey;
   	}
   	
   	public String getPattern() {
   		return pattern;
   	}
   	
   }

}
