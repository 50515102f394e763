package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Parameters for the HotspotsAnalyzer
 */
public class HotspotsAnalyzerParameters extends BasicAnalyzerParameters {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Property name (see PropertyChangeListener) 
	 */
	public static final String PROPERTY_PERCENTILE = "percentile";

    public enum PERCENTILE {
        /**
         * saveConfiguration stores the ordinal, so reordering or inserting constants changes what
         * restoreConfiguration reads back.
         */
        TOP10(10, true), TOP5(5, true), TOP1(1, true), BOTTOM90(90, false), NONE(0, true);
        
        private final byte percentile;
        private final boolean top;
        
        private PERCENTILE(int percentile, boolean topPercentile) {
            // Only checked when assertions are enabled. Values below 100 fit in the byte field.
            assert percentile >= 0 && percentile < 100;
            this.percentile = (byte) percentile;
            this.top = topPercentile;
        }

        /**
         * @return percentile (0-100) to include, selecting based on the response times (high-response time or low-response times)
         */
        public byte getPercentile() {
            return percentile;
        }

        /**
         * @return <code>true</code> if the top percentiles are used (high response times), <code>false</code> if the bottom percentiles (small response times) are used
         */
        public boolean isTop() {
            return top;
        }
        
        /**
         * Same value as getPercentile, widened to int.
         */
        public int getNicePercentile() {
            return percentile;
        }
    }
    
    /** The percentile to include for the detail analysis */
    private PERCENTILE percentile = PERCENTILE.NONE;

    /**
     * Creates a new HotspotsAnalyzerParameters object with default values.
     */
    public HotspotsAnalyzerParameters() {
    }

    /**
     * Creates a copy of the given HotspotsAnalyzerParameters object
     * 
     * @param p
     *            HotspotsAnalyzerParameters object which shall be copied
     */
    protected HotspotsAnalyzerParameters(HotspotsAnalyzerParameters p) {
        super(p);
        this.percentile = p.percentile;
    }

    @Override
    public AnalyzerType getType() {
        return AnalyzerType.hotspots;
    }

    @Override
    public boolean hasInternalEqualState(AnalyzerParameters ap) {

        if (!(ap instanceof HotspotsAnalyzerParameters))
            return false;

        HotspotsAnalyzerParameters tmpParams = (HotspotsAnalyzerParameters) ap;
        // Only the percentile is compared; fields of the base class are not.
        if (tmpParams.getPercentile() != percentile)
            return false;

        return true;
    }

    @Override
    public HotspotsAnalyzerParameters copy() throws ObjectCopyException {
        return new HotspotsAnalyzerParameters(this);
    }

    @Override
    public void saveConfiguration(MementoInterface m, MementoCacheInterface arg1) {
        // Only the percentile is saved, as its ordinal in one byte.
        m.putByte(PROPERTY_PERCENTILE, (byte) percentile.ordinal());
    }

    @Override
    public void restoreConfiguration(MementoInterface m, StatefulObjectCacheInterface arg1) throws IllegalArgumentException {
        // A missing entry restores NONE. A byte outside the ordinal range throws
        // ArrayIndexOutOfBoundsException.
        percentile = PERCENTILE.values()[m.getByte(PROPERTY_PERCENTILE, (byte) PERCENTILE.NONE.ordinal())];
    }

    /**
     * Set the percentile of paths which shall be analyzed in depth
     */
    public void setPercentile(PERCENTILE percentile) {
        // Null is rejected; NONE is the value for no percentile.
        if (percentile == null)
            throw new IllegalArgumentException("percentile must not be null");
        
        PERCENTILE oldValue = this.percentile;
        this.percentile = percentile;
        // Listeners are notified only on an actual change.
        if (oldValue != percentile) {
            this.firePropertyChange(PROPERTY_PERCENTILE, oldValue, this.percentile);
        }
    }

    /**
     * Returns the percentile of paths which shall be analyzed in depth
     */
    public PERCENTILE getPercentile() {
        return percentile;
    }

	public String getUserOptionLabel(String key, String userLang) {
		// Always throws; this class offers no user option labels.
		throw new UnsupportedOperationException();
	}
}
