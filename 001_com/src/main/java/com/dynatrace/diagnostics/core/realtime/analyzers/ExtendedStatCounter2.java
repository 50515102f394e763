package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extension of StatCounter object to provide additional information such as measure reference or originating configuration.
 *
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class ExtendedStatCounter2 extends StatCounter {

    private static final Logger logger = Logger.getLogger(ExtendedStatCounter2.class.getName());
    private static final int INITIAL_LEVEL = 1;

    public static String DEFAULT_KEY_ID = "";
    private String currentKey = null;
    private StatCounter[] counters = null;
    private String[] keys = null;
    public static TransactionConfigReference DEFAULT_CONFIG_REFERENCE = new TransactionConfigReference(DEFAULT_KEY_ID,
            new TransactionConfig());	// placeholder config reference with the default key id
    public static double UNSET_VALUE = Double.NaN;

    private TransactionConfigReference configReference = null;
    private MeasureReferenceInterface<?> measureReference = null;
    private int maxDepth = Integer.MIN_VALUE;
    private int groupCount = 0; // number of groups of the transaction config

    private static final long serialVersionUID = 1L;

    /**
     * Constructor, set config

     * @param config reference of the config
     */
    public ExtendedStatCounter2(TransactionConfigReference config) {
        // groupCount stays 0 when the config reference or its data object is null, so
        // getSplittingCriteria then returns an empty array.
        super();
        this.configReference = config;
        if (configReference != null) {
            TransactionConfigInterface transactionConfig = configReference.getDataObjectReadOnly();
            if (transactionConfig != null) {
                groupCount = transactionConfig.getNrOfGroups();
            }
        }
    }

    /** Initial number of levels of a counter made for labeled values. */
    public static final int defaultSize = INITIAL_LEVEL;

    /**
     * Constructor for labeled values without a transaction config.
     *
     * @param size initial number of levels
     */
    public ExtendedStatCounter2(int size) {
        super();
        counters = new StatCounter[size];
        keys = new String[size];
    }

    /**
     * Adds a value under a label; see {@link #addValue(double, double, String, int)}.
     */
    public void addLabeled(double value, double overall, String label, int level) {
        addValue(value, overall, label, level);
    }

    /**
     * Adds the other counter to this one: its total to the total, and each of its levels to the
     * same level here, taking the other's key where this one has none.
     *
     * @param other other counter
     */
    public void merge(ExtendedStatCounter2 other) {
        add(other);
        StatCounter[] otherCounters = other.getCounters();
        if (otherCounters == null)
            return;
        if (counters == null)
            counters = new StatCounter[otherCounters.length];
        if (keys == null)
            keys = new String[otherCounters.length];
        counters = growCounters(counters, otherCounters.length);
        keys = growKeys(keys, otherCounters.length);
        for (int i = 0; i < otherCounters.length; i++) {
            if (otherCounters[i] == null)
                continue;
            if (counters[i] == null)
                counters[i] = new StatCounter();
            counters[i].add(otherCounters[i]);
            if (keys[i] == null && other.keys != null && i < other.keys.length)
                keys[i] = other.keys[i];
            if (i > maxDepth)
                maxDepth = i;
        }
        if (maxDepth >= 0)
            currentKey = keys[maxDepth];
    }

    /**
     * Adds all inner-counters from the given extended stat counter to the
     * next-level counters of this one and to the overall counter.
     * Stops at the first level for which this counter has no counter.
     *
     * @param other other counter
     */
    public void addCounters(ExtendedStatCounter2 other) {
    	// Counter i of the other is added to counter i+1 of this one and to the total. Null
    	// entries in the other are skipped, and the loop returns at the first level this counter
    	// does not have.
    	StatCounter[] otherCounters = other.getCounters();
    	if(otherCounters == null || otherCounters.length == 0)
    		return;
        StatCounter current = null;
        final int size = otherCounters.length;
        for( int i=0; i < size ; i++) {
        	current = otherCounters[i];
        	if( current == null ) continue;
        	StatCounter next = null;
        	if(counters != null && (i+1) < counters.length)
        		next = counters[i+1];
        	if( next == null )
        		return; // no next level...
        	next.add(current);
        	add(current);
        }
    }

    /**
     * Adds given value to stat counters. Creates new counters
     * if necessary.
     *
     *
     * @param value value to be added
     * @param overall value used to add to overall statistics; if NaN use value for overall statistics
     * @param key unique key for current value
     * @param level level to add value in, 0 or greater
     */
	public void addValue(double value, double overall, String key, int level) {
		addValue(value, overall, key, level, true);
	}

    /**
     * Adds given value to stat counters. Creates new counters
     * if necessary.
     *
     *
     * @param value
     *            value to be added
     * @param overall
     *            value used to add to overall statistics.
     *            In case of NaN the passed in value is used instead.
     * @param key
     *            unique key for current value. Value will not be merged when null key is provided.
     * @param level
     *            level to add value in, 0 or greater
     * @param updateTotal
     *            whether the total counter should also be updated.
     *            This can be necessary to avoid double counting values.
     */
	public void addValue(double value, double overall, String key, int level, boolean updateTotal) {
		// With updateTotal false only the level counter is updated, so a value already counted in
		// the total is not counted twice.
		if(updateTotal) {
			add(value);
		}
		// A null key updates at most the total; no level counter or key is recorded.
		if(key == null)	return;

        // The internal index is level+1, so slot 0 is never filled here and caller level 0 is
        // stored at index 1.
        level++;
        assert (level >= 0);
        if (counters == null) {
        	counters = new StatCounter[INITIAL_LEVEL];
        }
        if (keys == null) {
        	keys = new String[INITIAL_LEVEL];
        }
        // grow arrays (counters and keys)
        if( level >= counters.length )
        	counters = growCounters(counters, level+1); // ensure size

        if( level >= keys.length )
        	keys = growKeys(keys, level+1); // ensure size

        // The level counter gets overall, or value when overall is NaN, while the total above
        // always gets value.
        double overallValue = Double.isNaN(overall) ? value : overall;

		StatCounter counter = counters[level];
        if(counter == null ) {
            counter = new StatCounter();
            counters[level] = counter;
        }
        keys[level] = key;
        if(level > this.maxDepth)
            this.maxDepth = level;
        // currentKey follows the deepest level seen, not the level just added: after caller levels
        // 2 then 0 it stays the key at index 3.
        currentKey = keys[maxDepth];

        counter.add(overallValue);
    }

	private StatCounter[] growCounters(StatCounter[] counters, int newSize) {
        if (newSize > counters.length) {
            return Arrays.copyOf(counters, newSize);
        }
        return counters;
    }

    private String[] growKeys(String[] keys, int newSize) {
        if (newSize > keys.length) {
            return Arrays.copyOf(keys, newSize);
        }
        return keys;
    }

    public TransactionConfigReference getConfigReference() {
        return configReference;
    }

    public MeasureReferenceInterface<?> getMeasureReference() {
        return measureReference;
    }

    public void setMeasureReference(MeasureReferenceInterface<?> measureReference) {
        this.measureReference = measureReference;
    }

    public void setConfigReference(TransactionConfigReference configReference) {
        this.configReference = configReference;
    }

    // Returns the key id of the config reference, or the default key id if none is set.
    public String getKeyId() {
        return (configReference == null ? DEFAULT_KEY_ID : configReference.getKeyId());
    }

    /**
     * Returns array of splitting criteria.
     *
     * @return splitting criteria array, one entry per group
     */
    public String[] getSplittingCriteria() {
        String [] sc = new String[ groupCount ];
        try {
            // Keys at indices 1..groupCount become criteria 0..groupCount-1. If keys is shorter or
            // null the failure is logged and the remaining entries stay null.
            for(int i=1; i < groupCount+1; i++) {
                sc[i-1] = keys[i];
            }
        } catch( Exception e) {
            if(logger.isLoggable(Level.WARNING))
                logger.warning("cannot get splitting criteria for '"+getKeyId()+"' "
                        +Arrays.toString(sc)
                        +" - "+ExceptionHelper.getMessage(e));
        }
        return sc;
    }

    /**
     * The un-split statistics: every value added with its total updated, whatever its key.
     */
    public StatCounter getBaseCounter() {
        return this;
    }

    public StatCounter getLeafCounter() {
        // Without any recorded key this counter itself is the leaf.
        if (currentKey == null)
            return this; // no splitting...
        return counters[maxDepth];
    }

    public StatCounter[] getCounters() {
    	return counters;
    }

    public int getDepth() {
        // Integer.MIN_VALUE means nothing was recorded; otherwise index 0 counts too, so one value
        // at caller level 0 gives a depth of 2.
        return (maxDepth==Integer.MIN_VALUE ? 0 : maxDepth+1);
    }

    public String getCurrentKey() {
        return currentKey;
    }

    /**
     * The text value of a labeled measure: the label of the deepest level, empty when no label was added.
     */
    public String getStringValue() {
        return currentKey == null ? "" : currentKey;
    }

}
