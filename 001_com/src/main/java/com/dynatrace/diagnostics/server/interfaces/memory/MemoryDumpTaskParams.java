package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskParams;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * This class holds the parameter objects required to start a memory dump. To save and restore these parameters as memento (e.g. to save them in a persistent storage)
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpTaskParams extends DumpTaskParams implements StatefulObjectInterface, Serializable {
	private static final long serialVersionUID = 1;

  	/**
	 * memento type ID
	 */
	public static final String MEMENTO_TYPE_ID = "memdump";

	/**
	 * Memento keys; saveState and restoreValidatedState must use the same strings, or a restore
	 * silently falls back to the defaults.
	 */
	private static final String TYPE_KEY = "type";
    private static final String FORCE_GC_KEY = "forcegc";
    private static final String AUTO_POSTPROCESS_KEY = "autopostprocess";
    private static final String EXTRACT_STRINGS_KEY = "extractstrings";
	private static final String EXTRACT_PRIMITIVES_KEY = "extractprimitives";

	/**
	 * Defaults for the restore constructor: a total dump with forced GC and automatic
	 * post-processing, no string or primitive extraction.
	 */
	private MemoryDumpType type = MemoryDumpType.Total;

    private boolean forceGC = true;

    private boolean extractStrings = false;

    private boolean extractPrimitives = false;

    private boolean isAutoPostprocess = true;

    /**
     * The next three are neither sent by the client-server serializer nor saved in the memento, so
     * after a transfer or restore they hold these field values (true, 6 occurrences, 10 minutes).
     */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private boolean doGCSize = true;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int scheduleOccurrence = 6;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private float scheduleTimeMinutes = 10;

    /** Whether the raw dump file is removed once the dump is post-processed; like the three above, not transferred. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private boolean removeRawFile = true;

	/** For restore */
	public MemoryDumpTaskParams() {

	}

    /**
     * Constructor
     *
     * @param agents agent information
     * @param type dump type
     * @param s session information
     * @param includeServer include server in job
     * @param forceGC should the garbage   collection be forced
     * @param autoPostprocess should the dump be post pocessed automatically
     */
    public MemoryDumpTaskParams( DumpTaskAgentInfo agents, MemoryDumpType type, SessionReference s, boolean includeServer, boolean forceGC, boolean autoPostprocess ) {
        // Agents, session and the include-server flag go to the base class; both extraction flags
        // stay false here.
        super(agents, s, includeServer );
        this.type = type;
		this.forceGC = forceGC;
		this.isAutoPostprocess = autoPostprocess;
	}

	/**
	 * Get the memory dump to make.
	 * @return the memory dump type
	 */
    public MemoryDumpType getType() {
        return type;
    }

	/**
	 * Get the flag indicating if a garbage collection should be initiated before creating a memory dump.
	 * @return a flag indicating if a garbage collection should be initiated before creating a memory dump 
	 */
    public boolean isForceGC() {
        return forceGC;
    }

	/**
	 * Set the flag indicating if a garbage collection should be initiated before creating a memory dump.
	 * @param forceGC the flag indicating if a garbage collection should be initiated before creating a memory dump.
	 */
    public void setForceGC(boolean forceGC) {
        this.forceGC = forceGC;
    }

	/**
	 * Get the flag indicating it the dump analysis should be started automatically once the dump is made.
	 * @return a flag indicating it the dump analysis should be started automatically once the dump is made.
	 */
    public boolean isAutoPostProcess() {
        return isAutoPostprocess;
    }

	/**
	 * Set the flag indicating it the dump analysis should be started automatically once the dump is made.
	 * @param isOptimize the flag indicating it the dump analysis should be started automatically once the dump is made.
	 */
    public void setAutoPostProcess(boolean isOptimize) {
        // The parameter is named isOptimize, but it sets the auto-postprocess flag.
        this.isAutoPostprocess = isOptimize;
    }

    /**
     * Sets the type (dump type)
     *
     * @param type
     */
    public void setType(MemoryDumpType type) {
        this.type = type;
    }

    /** {@inheritDoc} */
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/** {@inheritDoc} */
	@Override
	public void restoreValidatedState(MementoInterface m, StatefulObjectCacheInterface c) throws IllegalArgumentException {
		// Base state first, mirroring the order in saveState.
		super.restoreValidatedState(m, c);
		// A missing type key gives Unknown, not the field default Total; a missing forceGC or
		// auto-postprocess key gives true, and a missing extraction key keeps the current value
		// (false on a new instance).
		type = m.getEnum(TYPE_KEY, MemoryDumpType.Unknown);
		forceGC = m.getBoolean(FORCE_GC_KEY, true);
		isAutoPostprocess = m.getBoolean(AUTO_POSTPROCESS_KEY, true);
		extractStrings = m.getBoolean(EXTRACT_STRINGS_KEY,extractStrings);
		extractPrimitives = m.getBoolean(EXTRACT_PRIMITIVES_KEY,extractPrimitives);
	}

	/** {@inheritDoc} */
	@Override
	public void saveState(MementoInterface m, MementoCacheInterface c) {
		// Base state first; every key written here must be read back in restoreValidatedState.
		super.saveState(m, c);
		m.putEnum(TYPE_KEY, type);
		m.putBoolean(FORCE_GC_KEY, isForceGC());
		m.putBoolean(AUTO_POSTPROCESS_KEY, isAutoPostProcess());
		m.putBoolean(EXTRACT_STRINGS_KEY,isExtractStrings());
		m.putBoolean(EXTRACT_PRIMITIVES_KEY,isExtractPrimitives());
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {

        // instanceof is false for null, so equals(null) returns false here.
        if( !(obj instanceof MemoryDumpTaskParams) ) {
            return false;
        }

        MemoryDumpTaskParams param = (MemoryDumpTaskParams)obj;
        // The static type is MemoryDumpTaskParams, so this calls the typed overload below rather
        // than recursing.
        return equals( param );
    }

    /**
     * check the equality
     *
     * @param obj to check
     * @return the result
     */
    public boolean equals( MemoryDumpTaskParams obj ) {

        // Equality covers the base fields, type, forceGC and auto-postprocess only; the extraction
        // flags, doGCSize and schedule values are not compared.
        if( !super.equals(obj) ) {
            return false;
        }

        if( this.type != obj.type ) {
            return false;
        }

        if( this.forceGC != obj.forceGC ) {
            return false;
        }

        if( this.isAutoPostprocess != obj.isAutoPostprocess ) {
            return false;
        }

        return true;
    }

	/** {@inheritDoc} */
	@Override
	public String toString() {
        // The label reads MemoryDumpParams and "optimize" reports the auto-postprocess flag; the
        // extraction flags are not printed.
        StringBuilder b = new StringBuilder( "MemoryDumpParams[" );
        b.append( "agents=" ).append( getDumpTaskAgentInfo() ).append( ", " );
        b.append( "session=" ).append( getSessionReference() ).append( ", " );
        b.append( "type=" ).append( this.type ).append( ", " );
        b.append( "forceGC=" ).append( forceGC ).append( ", " );
        b.append( "optimize=" ).append( isAutoPostprocess );
        b.append( "]");
		return b.toString();
	}

	/**
	 * 
	 *  @return if string extraction is requested
	 */
	public boolean isExtractStrings() {
		return extractStrings;
	}

	/**
	 * 	Should the strings be extracted?
	 * @param extractStrings if you want to extract strings
	 */
	public void setExtractStrings(boolean extractStrings) {
		this.extractStrings = extractStrings;
	}

	
	/**
	 * 
	 * @return if primitive extraction is requested
	 */
	public boolean isExtractPrimitives() {
		return extractPrimitives;
	}

	/**
	 * 	Should the primitives be extracted?
	 * @param extractPrimitives if you want to extract primitives? 
	 */
	public void setExtractPrimitives(boolean extractPrimitives) {
		this.extractPrimitives = extractPrimitives;
	}

	/**
	 * sets the maximum of occurrences for scheduling
	 * @param occurrence occurrence 
	 */
	public void setScheduleOccurrence(int occurrence){
		this.scheduleOccurrence = occurrence;
	}
	
	/**
	 * @return the maximum occurrence for scheduling
	 */
	public int getScheduleOccurrence(){
		return scheduleOccurrence;
	}

	/**
	 * sets the time between the occurrences for scheduling
	 * @param time 
	 */
	public void setScheduleTimeMinutes(float time){
		this.scheduleTimeMinutes = time;
	}
	
	/**
	 * @return the schedule distance time between the occurrences for scheduling
	 */
	public float getScheduleTimeMinutes(){
		return scheduleTimeMinutes;
	}
	
	
	/**
	 * @param doGCSize - should the dump size be calculated as absolute 
	 */
	public void setDoGCSize(boolean doGCSize) {
		this.doGCSize = doGCSize;
	}

	/**
	 * @return return value whether the dump size should be calculated
	 */
	public boolean isDoGCSize() {
		return doGCSize;
	}	

	public void setRemoveRawFile(boolean removeRawFile) {
		this.removeRawFile = removeRawFile;
	}

	public boolean isRemoveRawFile() {
		return removeRawFile;
	}
}
