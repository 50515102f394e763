package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.CasUemField;

import java.util.ArrayList;
import java.util.Collection;

class CasUemDimensionFilterTerm extends AbstractEditableConfig {
    public static final String PROPERTY_CAS_UEM_DIMENSION_FILTER_OBJECT = "casuemfilter";
    public static final String MEMENTO_TYPE_ID = "casuemfiltertype";

    private static final String FILTER_KEY = "filter";
    private static final String ENABLED_KEY = "enabled";
    private static final String PATTERNS_KEY = "patterns";

    private final Collection<TextPattern> patterns = new ArrayList<TextPattern>(1);
    private boolean enabled = false;
    private DCRumDimensionFilterStrategy<String> strategy;
    private CasUemField field;

	CasUemDimensionFilterTerm(CasUemField key, DCRumDimensionFilterStrategy<String> strategy) {
		this.field = key;
		this.strategy = strategy;
	}

	CasUemDimensionFilterTerm() {
        // used for restoring
    }

    /**
     * Sets the {@code enabled} value for this term and fires a property change for {@code "enabled"}.
     * @param isEnabled
     *            The new enablement status for this property.
     * 
     */
    void setEnabled(final boolean isEnabled) {
    	final boolean oldValue = enabled;
        enabled = isEnabled;
        firePropertyChange(ENABLED_KEY, oldValue, enabled);
    }
    
    /**
     * Sets the {@code patterns} for this term and fires a property change for {@code "patterns"}.
     * @param newPatterns
     *            The new patterns to set.
     * 
     */
    void setPatterns(final Collection<? extends TextPattern> newPatterns) {
    	final Collection<TextPattern> oldValue = new ArrayList<TextPattern>(patterns);
    	patterns.clear();
    	patterns.addAll(newPatterns);
    	firePropertyChange(PATTERNS_KEY, oldValue, newPatterns);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface cache) {
	    saveFields(memento, cache);
	}

	private void saveFields(final MementoInterface memento, final MementoCacheInterface cache) {
		memento.putEnum(FILTER_KEY, field);
		memento.putBoolean(ENABLED_KEY, enabled);
	
		for (final TextPattern pattern : patterns) {
		    cache.addMementoChild(memento, pattern, PATTERNS_KEY);
		}
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		field = memento.getEnum(FILTER_KEY, null, CasUemField.class);
		enabled = memento.getBoolean(ENABLED_KEY, false);
	
		Collection<TextPattern> savedPatterns = restorePatterns(memento, cache);
		patterns.addAll(savedPatterns);
		
		strategy = strategyFor(field);
	}

	private Collection<TextPattern> restorePatterns(MementoInterface memento, StatefulObjectCacheInterface cache) {
		MementoInterface[] patternMementos = memento.getChildren(PATTERNS_KEY);
		Collection<TextPattern> restoredPatterns = new ArrayList<TextPattern>(patternMementos.length);
		for (final MementoInterface patternMemento : patternMementos) {
		    patternMemento.setType("textpattern");
		    TextPattern restoredPattern = cache.restoreObjectState(patternMemento, patternMemento.getAttributes()
		            .containsKey("wildcardtextpattern") ? new DCRumWildcardTextPattern() : new TextPattern());
		    restoredPatterns.add(restoredPattern);
		}
		return restoredPatterns;
	}
	
	private DCRumDimensionFilterStrategy<String> strategyFor(CasUemField field) {
		if(field == null) {
			return null;			
		}
		
		return DCRumDimensionTextFilterStrategy.getInstance();
	}

	/**
	 * Does the actual filtering. Returns true if this term is not enabled, or if its filter strategy matches the value
	 * of {@link #field} in {@code cuddInterface} against the {@link #patterns}.
	 * 
	 * @param cuddInterface
	 *            CAS UEM dimension data to match against, must not be {@code null} if this term is enabled.
	 * @return {@code true} if this filter is NOT {@link #enabled} or if the {@link #strategy} applied to the field value
	 * and {@link #patterns} returns {@code true}, {@code false} otherwise.
	 */
	protected boolean matches(final CasUemDimensionDataInterface cuddInterface) {
		if (!enabled) {
			return true;
		}
		return strategy.matches(cuddInterface.getValueOf(field), patterns);
	}
    
    boolean isEnabled() {
        return enabled;
    }

    Collection<TextPattern> getPatterns() {
        return patterns;
    }

	void addPattern(final TextPattern p) {
		patterns.add(p);
	}
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public String getPropertyName() {
		return field == null ? null : field.getIdentifier();
	}

	/**
	 * 
	 * @return the filter strategy of this term.
	 */
	DCRumDimensionFilterStrategy<?> getStrategy() {
		return strategy;
	}
	
	/**{@inheritDoc}*/
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + ((field == null) ? 0 : field.hashCode());
		result = prime * result + ((strategy == null) ? 0 : strategy.getClass().hashCode());
		result = prime * result + ((patterns == null) ? 0 : patterns.hashCode());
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
		CasUemDimensionFilterTerm other = (CasUemDimensionFilterTerm) obj;
		if (enabled != other.enabled) {
			return false;
		}
		if (field != other.field) {
			return false;
		}
		if (strategy == null) {
			if (other.strategy != null) {
				return false;
			}
		} else if (other.strategy == null || strategy.getClass() != other.strategy.getClass()) {
			return false;
		}
		if (patterns == null) {
			if (other.patterns != null) {
				return false;
			}
		} else if (!patterns.equals(other.patterns)) {
			return false;
		}
		return true;
	}



}
