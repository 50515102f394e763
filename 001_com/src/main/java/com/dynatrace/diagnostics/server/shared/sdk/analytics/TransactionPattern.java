package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.util.modern.MultiMap;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class TransactionPattern extends AbstractStatefulObject implements Comparable<TransactionPattern> {

	public static final String MEMENTO_TYPE_ID = "record";

	private static final String TRANSACTION_KEY = "transaction";
	private static final String CONTEXT_KEY = "context";
	private static final String LEGACY_MODE_KEY = "legacymode";
    private static final String CONFIGURED_FOR_FULL_SPLIT_KEY = "configuredforfullsplit";
	
	/** Display Name of the empty string pattern */
	public static final String EMPTY_STRING_PATTERN_DISPLAY_NAME = Messages.TransactionPattern_emptyStringPattern;

	private String transactionName;
	/**
	 * Split patterns are keyed by measure name, and keys keep insertion order. That order decides
	 * which value each pattern is checked against in the positional match methods.
	 */
	private final MultiMap<String, TransactionSplitPattern> splitPatterns = MultiMap.createLinkedHashMapArrayListMultiMap(4, 4);
	private boolean configuredForFullSplit = false;
	private boolean legacyMode = false;
	private ServiceContext context;

    /**
     * Used when restoring from a memento; all state comes from restoreState.
     */
    @SuppressWarnings("unused")
    TransactionPattern(MementoInterface m) {
   		restoreState(m);
    }

    @SuppressWarnings("unused")
    public void setConfiguredForFullSplit(boolean configuredForFullSplit) {
        this.configuredForFullSplit = configuredForFullSplit;
    }

    @SuppressWarnings("unused")
    public boolean isConfiguredForFullSplit() {
        return configuredForFullSplit;
    }

	/**
	 * @deprecated Use {@link TransactionPattern#TransactionPattern(String, ServiceContext)} declaring the context explicitly.
	 */
	@Deprecated
	public TransactionPattern(final String businessTransactionName) {
		this(businessTransactionName, null);
	}

	public TransactionPattern(final String businessTransactionName, final ServiceContext context) {
		if (businessTransactionName == null) {
			throw new IllegalArgumentException();
		}
		transactionName = businessTransactionName;
		this.context = context;
	}

	/**
	 * The pattern the transaction's group values are matched with, held as the legacy split
	 * pattern (no measure name); null if it has none.
	 */
	public TextPattern getGroupPattern() {
		final Collection<TransactionSplitPattern> patterns = legacyMode ? splitPatterns.get("") : null;
		if (patterns == null || patterns.isEmpty()) {
			return null;
		}
		final TransactionSplitPattern pattern = patterns.iterator().next();
		return new TextPattern(toMatchType(pattern.getStringMatch()), pattern.getTextPattern());
	}

	/** Replaces the split patterns by the group pattern; null leaves none. */
	public void setGroupPattern(final TextPattern groupPattern) {
		splitPatterns.clear();
		legacyMode = groupPattern != null;
		if (groupPattern != null) {
			splitPatterns.put("", new TransactionSplitPattern("", groupPattern.getText(), toStringMatch(groupPattern.getType())));
		}
	}

	/** The reverse of {@link #toStringMatch(TextPattern.MatchType)}; other matches give the default type. */
	private static TextPattern.MatchType toMatchType(final StringMatch stringMatch) {
		switch (stringMatch) {
		case equals:
			return TextPattern.MatchType.matches;
		case contains:
			return TextPattern.MatchType.contains;
		case ends:
			return TextPattern.MatchType.ends;
		case starts:
			return TextPattern.MatchType.starts;
		default:
			return TextPattern.DEFAULT_TYPE;
		}
	}

	public final ServiceContext getContext() {
		return context;
	}

	public boolean hasPatterns() {
		return (splitPatterns.size() > 0);
	}

	public void addSplitPattern(final TransactionSplitPattern splitPattern) {
	    // In full-split mode every pattern goes under the "" key, so all of them share one key
	    // whatever their measure name.
	    if (configuredForFullSplit) {
	        splitPatterns.put("", splitPattern);
	    } else {
	        splitPatterns.put(splitPattern.getMeasureName(), splitPattern);
	    }
	}

	public Collection<TransactionSplitPattern> getSplitPatterns() {
		return splitPatterns.values();
	}

	/**
	 * Text patterns joined by ';', e.g. "a;b" for two patterns.
	 */
	public String getSplitPatternValues() {
		final StringBuilder builder = new StringBuilder(64);
		for (TransactionSplitPattern p : splitPatterns.values()) {
			if (builder.length() > 0) {
				builder.append(";");
			}
			builder.append(p.getTextPattern());
		}
		return builder.toString();
	}

    /** The split pattern in a readable format. Empty text patterns are shown by their display name. */
    public String getSplitPatternForDisplay() {
        final StringBuilder builder = new StringBuilder(64);
        int measureIndex = 0;
        // Produces "m1 <by> a, b <and> m2 <by> c" with the localized words. A null text pattern is
        // appended as "null".
        for (String measureName : splitPatterns.keySet()) {
            if (measureIndex++ >= 1) {
                builder.append(" ").append(Messages.TransactionPattern_SPLIT_PATERN_AND).append(" ");
            }
            final Collection<TransactionSplitPattern> splits = splitPatterns.get(measureName);
            builder.append(measureName).append(" ").append(Messages.TransactionPattern_SPLIT_PATTERN_BY).append(" ");
            int splitIndex = 0;
            for (TransactionSplitPattern p : splits) {
                if (splitIndex++ >= 1) {
                    builder.append(", ");
                }
                String splitPatternForDisplay = p.getTextPattern();
                if (splitPatternForDisplay != null && splitPatternForDisplay.isEmpty()) {
                    splitPatternForDisplay = EMPTY_STRING_PATTERN_DISPLAY_NAME;
                }
                builder.append(splitPatternForDisplay);
            }

        }
        return builder.toString();
    }

    /** Business transaction name. */
	public final String getTransactionName() {
		return transactionName;
	}

	protected void restoreValidatedState(final MementoInterface m, final StatefulObjectCacheInterface objectCache) {
		// the business transaction name
		transactionName = m.getString(TRANSACTION_KEY, "<unknown>");
		context = ServiceContext.fromId(m.getString(CONTEXT_KEY, null));
        // configured for full split
		configuredForFullSplit = m.getBoolean(CONFIGURED_FOR_FULL_SPLIT_KEY, configuredForFullSplit);
		// legacy mode
		legacyMode = m.getBoolean(LEGACY_MODE_KEY, legacyMode);
		// all TextPatterns
		final MementoInterface[] patterns = m.getChildren("textpattern");
		if ((patterns != null) && (patterns.length > 0)) {
			// When any old "textpattern" children exist, stored split-pattern children are
			// ignored, and the stored legacy flag is overridden. Like setGroupPattern, these entries
			// are keyed by the empty string, as they have no measure name.
			legacyMode = true; // patterns stored as TextPattern are always legacy patterns
			for (MementoInterface pm : patterns) {
				final TextPattern pattern = objectCache.restoreObjectState(pm, new TextPattern());
				splitPatterns.put("", new TransactionSplitPattern(/*no measure name, but empty string here*/"", pattern.getText(), toStringMatch(pattern.getType())));
			}
		} else {
	        // no legacy patterns available, so get list of TransactionSplitPatterns
	        final MementoInterface[] transactionPatterns = m.getChildren(TransactionSplitPattern.MEMENTO_TYPE_ID);
			if (transactionPatterns != null) {
			    for (MementoInterface pm : transactionPatterns) {
			        final TransactionSplitPattern pattern = objectCache.restoreObjectState(pm, new TransactionSplitPattern());
			        // Restored patterns are keyed by measure name even when configuredForFullSplit
			        // is set, unlike addSplitPattern.
			        splitPatterns.put(pattern.getMeasureName(), pattern);
			    }
			}
		}
	}

    /**
     * Creates a StringMatch from a TextPattern.MatchType; {@code matches} maps to {@link StringMatch#equals}.
     */
	private StringMatch toStringMatch(TextPattern.MatchType matchType) {
		switch (matchType) {
		case matches:
			return StringMatch.equals;
		case contains:
			return StringMatch.contains;
		case ends:
			return StringMatch.ends;
		case starts:
			return StringMatch.starts;
		}
		// Any match type not handled above falls back to equals.
		return StringMatch.equals;
	}

	@Override
	public void saveState(MementoInterface m, MementoCacheInterface cache) {
		m.putString(TRANSACTION_KEY, transactionName);
		m.putBoolean(CONFIGURED_FOR_FULL_SPLIT_KEY, configuredForFullSplit);
		m.putBoolean(LEGACY_MODE_KEY, legacyMode);
		if (context != null) {
			m.putString(CONTEXT_KEY, context.getId());
		}
		for (TransactionSplitPattern pattern : splitPatterns.values()) {
			cache.addMementoChild(m, pattern);
		}
	}

    public boolean isLegacyMode() {
        return legacyMode;
    }

    /**
     * Tells whether the split patterns were given in the legacy syntax. If {@code true}, the split patterns have no measure name and the legacy
     * (nested string representation) is used, otherwise the measure name within the {@link TransactionSplitPattern#getMeasureName()} is used.
     */
    public void setLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public int compareTo(final TransactionPattern other) {
		if (other == null) {
			return 1;
		}

		return getTransactionName().compareTo(other.getTransactionName());
	}

	public void setTransactionName(final String transactionName) {
		if (transactionName == null) {
			throw new IllegalArgumentException();
		}
		this.transactionName = transactionName;
	}

	@Override
	public int hashCode() {
        int result = transactionName != null ? transactionName.hashCode() : 0;
		result = 31 * result + (splitPatterns != null ? splitPatterns.hashCode() : 0);
        result = 31 * result + (configuredForFullSplit ? 1 : 0);
		result = 31 * result + (legacyMode ? 1 : 0);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		final TransactionPattern that = (TransactionPattern) obj;
        if (this.configuredForFullSplit != that.configuredForFullSplit) {
            return false;
        }
        if (this.legacyMode != that.legacyMode) {
            return false;
        }
        if (this.splitPatterns != null ? !this.splitPatterns.equals(that.splitPatterns) : that.splitPatterns != null) {
            return false;
        }
        if (this.transactionName != null ? !this.transactionName.equals(that.transactionName) : that.transactionName != null) {
            return false;
        }

		return true;
	}

	/** Checks, whether the given values match the split patterns */
	public boolean matchesSplitPatterns(final String[] values) {
		// Values are matched by position against the patterns in insertion order. With patterns
		// [p1, p2], {"x", "y"} checks p1 on "x" and p2 on "y"; one or three values fail at once.
		if (values.length != splitPatterns.size()) {
			// wrong column count
			return false;
		}
		boolean rc = true;
		int i = 0;
		for (TransactionSplitPattern sp : splitPatterns.values()) {
			rc &= sp.matches(values[i++]);
			if (!rc) {
				break;
			}
		}
		return rc;
	}

	/** Checks, whether the given values match the split patterns */
	public boolean matchesSplitPatterns(final Map<String, String> values) {
		// Every value must match every pattern under its key. Keys without patterns are ignored,
		// so an empty map returns true.
		boolean rc = true;
		for (Map.Entry<String, String> entry : values.entrySet()) {
			final Collection<TransactionSplitPattern> patterns = splitPatterns.get(entry.getKey());
			if (patterns != null) {
				for (TransactionSplitPattern sp : patterns) {
					rc &= sp.matches(entry.getValue());
				}
			}
		}
		return rc;
	}

	/**
	 * Checks, whether the given values match the split patterns
	 * 
	 * @param values
	 *            the extracted values of a splitting, by measure name
	 */
	public boolean matchesSplitPatternsMulti(final Map<String, List<String>> values) {
	    boolean rc = true;
	    //
	    // makes only sense when looking for multiple splits
	    //
	    if (configuredForFullSplit) {
            //
            // be sure they share the same size
            //
            if (values.size() != splitPatterns.values().size()) {
                return false;
            }
            final List<List<String>> valueList = new ArrayList<>(values.values());
            int i = 0;
            for (TransactionSplitPattern sp : splitPatterns.values()) {
                final List<String> actualValues = valueList.get(i++);
                boolean useOr = false;
                for (String actValue : actualValues) {
                    useOr |= sp.matches(actValue);
                }
                rc &= useOr;

                //
                // we can break if one split does not match any semantic inside the configuration
                //
                if (!rc) {
                    break;
                }
            }
	    }
	    else { // legacy handling
	        // Without full split an empty map fails, but a map whose keys have no patterns passes.
	        if (values.isEmpty()) {
	            return false;
	        }
	        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
	            final String key = entry.getKey();
	            //
	            // check if we have split patterns to this key
	            //
	            final Collection<TransactionSplitPattern> splitValues = splitPatterns.get(key);
	            if (splitValues != null) {
	                //
	                // it is enough if one pattern matches so we perform a bit op `or`
	                //
	                boolean or = false;
	                for (TransactionSplitPattern sp : splitValues) {
	                    //
	                    // now check if we have the same value
	                    //
	                    final List<String> collection = entry.getValue();
	                    for (String v : collection) {
	                        or |= sp.matches(v);
	                    }
	                }
	                //
	                // and combine the result for each key with and
	                //
	                rc &= or;
	            }
	        }
	    }
		return rc;
	}

	/** Checks, whether the given value (nested string representation) matches the split pattern
	 * 
	 * @param nestedValues
	 *            a collection of extracted values from a splitting
	 */
	public boolean matchesSplitPatternsLegacy(final Collection<List<String>> nestedValues) {
		// All patterns are checked against the single nested string; with no patterns the result
		// is true.
		final String value = TransactionConfigurationUtils.convertSplittingsToStringNested(nestedValues);
		boolean rc = true;
		for (TransactionSplitPattern sp : splitPatterns.values()) {
			rc &= sp.matches(value);
			if (!rc) {
				break;
			}
		}
		return rc;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(transactionName);
		sb.append(": ");
		for (Iterator<Map.Entry<String, Collection<TransactionSplitPattern>>> iter = splitPatterns.iterator(); iter.hasNext();) {
		    Map.Entry<String, Collection<TransactionSplitPattern>> entry = iter.next();
		    sb.append("'").append(entry.getKey()).append("'").append(" -> ").append("{");
		    for (TransactionSplitPattern pattern : entry.getValue()) {
		        sb.append("'");
                sb.append(pattern.getMeasureName());
                sb.append("'").append(" -> ");
                sb.append(pattern.getStringMatch());
                sb.append(" ");
                sb.append("'").append(pattern.getTextPattern()).append("'");
		    }
            sb.append("}");
		}
        sb.append(", ").append(Messages.TransactionPattern_TO_STRING_LEGACYMODE).append(": ").append(legacyMode);
        sb.append(", ").append(Messages.TransactionPattern_TO_STRING_CONFIGURED_FOR_FULL_SPLIT).append(": ").append(
                configuredForFullSplit);
        return sb.toString();
    }
}
