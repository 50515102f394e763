package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.CasUemMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.CasUemField;
import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;

/**
 * Implementation of a filter criterion that detects whether a CAS UEM dimension should be matched based on
 * user-defined criteria. This class is NOT thread-safe.
 * <p>
 * The criterion holds one filter term per persistable {@link CasUemField}. A pattern whose second
 * {@code "@"}-separated part is "wildcard" is considered to be a {@link DCRumWildcardTextPattern}, otherwise a
 * {@link TextPattern}.
 * 
 * All contributing filter terms need to have a match.
 * 
 */
public class CasUemDimensionFilterCriterion extends CasUemMetaInfoFilterCriterion {
	private static final Logger logger = Logger.getLogger(CasUemDimensionFilterCriterion.class.getName());
    public static final String CRITERION_TYPE_ID = "casuemdimension";

    static {
        FilterTranslatorIndex.registerExternalFilterHandler("ca", new CasUemFilterTranslator());
    }

    /**
     * While this field is a {@link HashMap}, the configuration will be saved in alphabetical order using {@link TreeMap}.
     */
    private final Map<String, CasUemDimensionFilterTerm> terms = new HashMap<String, CasUemDimensionFilterTerm>(19, 1.0f);
        
    public CasUemDimensionFilterCriterion( ) {
    	initializeTerms();
    }

	private void initializeTerms() {
		addFieldTerms(CasUemField.getPersistableFields());
	}
    
	private void addFieldTerms(Iterable<CasUemField> fields) {
		for (CasUemField field : fields) {
	    	terms.put(field.getIdentifier().toLowerCase(), new CasUemDimensionFilterTerm(field, DCRumDimensionTextFilterStrategy.getInstance()));
		}
	}

    /**
     * Checks whether a CAS UEM dimension matches this filter.
     * @param cuddi
     *            The CAS UEM dimension to match, can be {@code null}.
     * @return {@code true} if all filter terms match {@code cuddi}, or if {@code cuddi} is {@code null} and this
     *         filter is not active, {@code false} otherwise.
     * @throws SerializationException 
     *          {@inheritDoc}
     */
	@Override
	public boolean matches(CasUemDimensionDataInterface cuddi) throws SerializationException {
        if (cuddi == null) {
        	return isInactive();
        }
        
		if (matchesAllTerms(cuddi)) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(TextUtils.merge("Found CAS UEM dimension ''{0}'' as a match for the DC-RUM filters ''{1}''", cuddi, terms));
			}
			return true;
		}
		return false;
	}

	private boolean isInactive() {
		return !isActive();
	}

	private boolean matchesAllTerms(CasUemDimensionDataInterface cuddi) {
		for (CasUemDimensionFilterTerm term : terms.values()) {
			if (!term.matches(cuddi)) {
				return false;
			}
		}
	
		return true;
	}
    
	/**
     * {@inheritDoc}
     */
    @Override
    public boolean isActive() {
        for (CasUemDimensionFilterTerm term : terms.values()) {
            if (term.isEnabled()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected AbstractStatefulObject createInstanceForCopy() {
        return new CasUemDimensionFilterCriterion();
    }
    

    /** {@inheritDoc} */
    @Override
    public String getTypeId() {
        return CRITERION_TYPE_ID;
    }
	public boolean isFilterEnabled(CasUemField field) {
		return getTermFor(field).isEnabled();
	}
	
	public Collection<? extends TextPattern> getPatternFor(CasUemField field) {
		return getTermFor(field).getPatterns();
	}
	
    /** {@inheritDoc} */
    @Override
    public boolean isApplicableForDashboards() {
        return true;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getSummary() {
        return isActive() ? Messages.CasUemDimensionFilterCriterion_CAS_UEM_DIMENSIONS_FILTER_DESCRIPTION : "";
    }
    
    /** {@inheritDoc} */
    protected void saveConfiguration(final MementoInterface memento, final MementoCacheInterface cache) {
    	final TreeMap<String, CasUemDimensionFilterTerm> sortedTerms = new TreeMap<String, CasUemDimensionFilterTerm>(terms); // Alphabetically ordered
        for (final CasUemDimensionFilterTerm term : sortedTerms.values()) {
            if (term.isEnabled() || term.getPatterns().size() > 0) {
                memento.addChild(cache.saveObjectState(term, CasUemDimensionFilterTerm.PROPERTY_CAS_UEM_DIMENSION_FILTER_OBJECT, true));
            }
        }
    }

    /** {@inheritDoc} */
    protected void restoreConfiguration(final MementoInterface memento, final StatefulObjectCacheInterface cache) {
        for (final MementoInterface term : memento.getChildren(CasUemDimensionFilterTerm.PROPERTY_CAS_UEM_DIMENSION_FILTER_OBJECT)) {
            term.setType(CasUemDimensionFilterTerm.MEMENTO_TYPE_ID);
            final CasUemDimensionFilterTerm restoredTerm = cache.restoreObjectState(term, new CasUemDimensionFilterTerm());
            String propertyName = restoredTerm.getPropertyName();
			if (propertyName != null) {
				terms.put(propertyName.toLowerCase(), restoredTerm);
            } else if(!CollectionUtils.isEmpty(restoredTerm.getPatterns())) {
				logger.info("Ignored empty key for filter patterns: " + restoredTerm.getPatterns());
            }
        }
    }
    
	/** {@inheritDoc} */
    @Override
    public boolean changesSummary(final PropertyChangeEvent evt) {
    	return changesState(evt);
    }
    
	/** {@inheritDoc} */
    @Override
    public boolean changesState(final PropertyChangeEvent evt) {
		if (terms.containsKey(evt.getPropertyName())) {
            return true;
        }
        return false;
    }
	
	public void enablePatternFor(CasUemField field) {
		getTermFor(field).setEnabled(true);
	}
	
	public void disablePatternFor(CasUemField field) {
		getTermFor(field).setEnabled(false);
	}

	/**
	 * Sets the provided {@link TextPattern}s for the specified {@link CasUemField}. Any previously set patterns will be
	 * overwritten.
	 * 
	 * @param field
	 *            The field for which the {@code patterns} will be set, must not be {@code null}.
	 * @param patterns
	 *            The patterns to set for the specified {@code field}, must not be {@code null}.
	 */
	public void setPatternFor(final CasUemField field, final Collection<TextPattern> patterns) {
		getTermFor(field).setPatterns(patterns);
	}

	private CasUemDimensionFilterTerm getTermFor(CasUemField field) {
		return Validate.notNull(terms.get(field.getIdentifier().toLowerCase()),
				"The filter for the CAS UEM field '%s' is not set, available filters are: '%s'",
				field.getIdentifier(), terms.keySet());
	}
	
	/**{@inheritDoc}*/
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((terms == null) ? 0 : terms.hashCode());
		return result;
	}
	
	/**{@inheritDoc}*/
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		CasUemDimensionFilterCriterion other = (CasUemDimensionFilterCriterion) obj;
		
		if (terms == null) {
			if (other.terms != null) {
				return false;
			}
		} else if (!terms.equals(other.terms)) {
			return false;
		}
		
		return true;
	}
	
	Map<String, CasUemDimensionFilterTerm> getTerms() {
		return Collections.unmodifiableMap(terms);
	}
	
	@Override
	public void reset() {
		initializeTerms();
	}
	
	CasUemDimensionFilterTerm getTerm(final String key) {
		return terms.get(key.toLowerCase());
	}

	@Override
	public DCRumDimensionData.DimensionType getDimensionType() {
		return DCRumDimensionData.DimensionType.CAS_UEM_DIMENION;
	}

	public int getFilteringCost() {
		return 0;
	}

}
