package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.listenersupport.WeakReferencePropertyChangeListenerSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for registering debug flags. Debug flags have the prefix {@value #DEBUG_FLAG_PREFIX} and can either be
 * set via System property or via {@link #activateDebugFlags(Map, Collection)} and {@link #updateDebugFlag(String, String)}.<br>
 * Every flag has to be registered first in order to be kept in sync with updated values.<br>
 * <br>
 * If the flags are not configured there default value is used. Note that setting the property to an empty string
 * results in falling back to the default value for boolean and numeric flags!!<br>
 * <br>
 *
 * Debug flags can be easily enabled by setting the property to "true" or "yes" case does not matter. Otherwise the
 * property does not have to be configured.<br>
 * Any other non-empty value deactivates the flag, e.g. "false" or "no".<br>
 * The class also supports the registration of numeric debug properties, in case of invalid values they are falling back
 * to there default value.
 *
 */
public final class DebugFlagUtils {

	/**
	 * Prefix for debug flags.
	 */
	public static final String DEBUG_FLAG_PREFIX = "com.dynatrace";
	
	private static Logger LOG = Logger.getLogger(DebugFlagUtils.class.getName()); 

	/**
	 * Registry of every property ever requested, keyed by the full property name. A key must
	 * always be requested with the same property type, because the getters cast whatever is
	 * stored. Every access goes through a static synchronized method, so the class monitor guards
	 * the map.
	 */
	private static Map<String, AbstractDebugProperty> registeredDebugFlags = new HashMap<>();

	private DebugFlagUtils() {
	}
	
	/**
	 * Returns an unmodifiable set with the keys of all registered debug flags.
	 * 
	 * @return an unmodifiable set with the keys of all registered debug flags.
	 */
	public synchronized static Set<String> getRegisteredDebugFlags() {
		// This is a read-only copy of the key set taken under the lock. Later registrations do not
		// show up in it.
		return Collections.unmodifiableSet(new HashSet<>(registeredDebugFlags.keySet()));
	}
	
	/**
	 * The flags are activated with the values provided in flags parameter. All known flags that are not
	 * in the flags map are cleared (deleted).
	 * 
	 * @param flags The key/value pairs of all flags that should be activated
	 * @param knownFlags Contains the keys of ALL known flags, regardless if that are currently registered or not
	 */
	public synchronized static void activateDebugFlags(Map<String, String> flags, Collection<String> knownFlags) {

		if (flags == null)
			throw new IllegalArgumentException("Parameter flags must not be null.");
		if (knownFlags == null)
			throw new IllegalArgumentException("Parameter knownFlags must not be null.");

		// Each entry goes through updateDebugFlag. A null value therefore clears the system
		// property and restores the default of a registered flag.
		for (Map.Entry<String, String> flag : flags.entrySet()) {
			updateDebugFlag(flag.getKey(), flag.getValue());
		}

		// Only names in knownFlags can be cleared. System properties named in neither collection
		// are left untouched. The TreeSet removes duplicates and clears the names in sorted order.
		Set<String> propertiesToClear = new TreeSet<>(knownFlags);
		propertiesToClear.removeAll(flags.keySet());

		if (!propertiesToClear.isEmpty()) {
			for (String name : propertiesToClear) {
				// The log runs before clearProperty so that the previous value can still be read.
				logClearingDebugFlag(name, System.getProperty(name));
				System.clearProperty(name);
				AbstractDebugProperty flag = registeredDebugFlags.get(name);
				if (flag != null) {
					// For a name that is not registered, only the system property is removed. A
					// property created for it later reads no value and starts from its default.
					flag.restoreDefault();
				}
			}
		}
	}

	/**
	 * Enables or disables a legacy debug flag by changing the system property with the given key.
	 */
	public synchronized static void updateDebugFlag(String key, String value) {
		// The old value is read before writing so that the log can show the transition.
		String oldValue = System.getProperty(key);
		logChangingDebugFlag(key, oldValue, value);
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}

		// An unregistered key only changes the system property. The constructors read
		// System.getProperty, so a property created later picks the value up.
		AbstractDebugProperty debugFlag = registeredDebugFlags.get(key);
		if (debugFlag != null) {
			debugFlag.updateFromValue(value);
		}
	}

	public static void updateDebugFlag(String key, boolean value) {
		updateDebugFlag(key, Boolean.toString(value));
	}

	private static void logChangingDebugFlag(String key, String oldValue, String newValue) {
		// Nothing is logged when the value does not change. A null side is left out, e.g.
		// "Changing debug flag 'x' to 'true'. ".
		if (LOG.isLoggable(Level.INFO) && !StringUtils.equals(newValue, oldValue)) {
			StringBuilder builder = new StringBuilder(100);
			builder.append("Changing debug flag '");
			builder.append(key);
			builder.append("' ");
			if (oldValue != null) {
				builder.append("from '");
				builder.append(oldValue);
				builder.append("' ");
			}
			if (newValue != null) {
				builder.append("to '");
				builder.append(newValue);
				builder.append("'. ");
			}
			LOG.info(builder.toString());
		}
	}
	
	private static void logClearingDebugFlag(String key, String previousValue) {
		if (LOG.isLoggable(Level.INFO)) {
			StringBuilder builder = new StringBuilder(100);
			builder.append("Clearing debug flag '");
			builder.append(key);
			builder.append("' ");
			if (previousValue != null) {
				builder.append("(previous value: '");
				builder.append(previousValue);
				builder.append("')");
			}
			LOG.info(builder.toString());
		}
	}

	/**
	 * Returns a representation of the boolean debug flag with the given key.<br>
	 * If no property with the given key is configured it falls back to the default value provided in the parameters.
	 * 
	 * @param key Must not be empty and must start with {@value #DEBUG_FLAG_PREFIX}
	 * @param defaultValue
	 *            Used if the property is not configured or empty
	 */
	public synchronized static DebugFlag getBooleanFlag(String key, boolean defaultValue) {

		// This check only runs with assertions enabled. Without them any key is accepted.
		assert StringUtils.isNotEmpty(key) && key.startsWith(DEBUG_FLAG_PREFIX) : "Key must not be empty and start with \"com.dynatrace\"";

		// If the key is already registered, the first instance is returned unchanged and the new
		// defaultValue is ignored.
		DebugFlag flag = (DebugFlag) registeredDebugFlags.get(key);
		if (flag == null) {
			flag = new DebugFlag(key, defaultValue);
			registeredDebugFlags.put(key, flag);
		}

		return flag;
	}

	/**
	 * Returns a string debug property.<br>
	 * If the system property with the given key is not defined it falls back to the default value provided in the
	 * parameters.
	 * 
	 * @param key Must not be empty and must start with {@value #DEBUG_FLAG_PREFIX}
	 * @param defaultValue
	 *            Used if the property is not configured
	 */
	public synchronized static StringDebugProperty getStringProperty(String key, String defaultValue) {
		assert StringUtils.isNotEmpty(key) && key.startsWith(DEBUG_FLAG_PREFIX) : "Key must not be empty and start with \"com.dynatrace\"";

		StringDebugProperty property = (StringDebugProperty) registeredDebugFlags.get(key);
		if (property == null) {
			property = new StringDebugProperty(key, defaultValue);
			registeredDebugFlags.put(key, property);
		}

		return property;
	}

	/**
	 * Returns an integer debug property, the restricting parameters are set to {@link Integer#MIN_VALUE} and
	 * {@link Integer#MAX_VALUE} respectively.
	 * 
	 * @param key Must not be empty and must start with {@value #DEBUG_FLAG_PREFIX}
	 * @param defaultValue Used if the property is not configured or can not be parsed to an integer
	 */
	public synchronized static IntegerDebugProperty getIntegerProperty(String key, int defaultValue) {
		// The full int range with factor 1 means no clamping and no scaling.
		return getIntegerProperty(key, defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
	}

	/**
	 * Returns an integer debug property. The configured value is restricted to the range
	 * {@code minValue} to {@code maxValue}
	 * 
	 * @param key Must not be empty and must start with {@value #DEBUG_FLAG_PREFIX}
	 * @param defaultValue Used if the property is not configured or can not be parsed to an integer
	 * @param minValue Lower bound (inclusive)
	 * @param maxValue Upper bound (inclusive)
	 */
	public synchronized static IntegerDebugProperty getIntegerProperty(String key, int defaultValue, int minValue, int maxValue) { 
		return getIntegerProperty(key, defaultValue, minValue, maxValue, 1);
	}
	
	/**
	 * Returns an integer debug property. The configured value is restricted to the range
	 * {@code minValue} to {@code maxValue}.
	 * 
	 * @param key Must not be empty and must start with {@value #DEBUG_FLAG_PREFIX}
	 * @param defaultValue Used if the property is not configured or can not be parsed to an integer
	 * @param minValue Lower bound (inclusive)
	 * @param maxValue Upper bound (inclusive)
	 * @param multiplicator All values given by this property are multiplied with this factor
	 */
	public synchronized static IntegerDebugProperty getIntegerProperty(String key, int defaultValue, int minValue, int maxValue, int multiplicator) {
		assert StringUtils.isNotEmpty(key) && key.startsWith(DEBUG_FLAG_PREFIX) : "Key must not be empty and start with \"com.dynatrace\"";

		IntegerDebugProperty property = (IntegerDebugProperty) registeredDebugFlags.get(key);
		if (property == null) {
			property = new IntegerDebugProperty(key, defaultValue, minValue, maxValue, multiplicator);
			registeredDebugFlags.put(key, property);
		}
		return property;
	}
	
	/**
	 * Returns a long debug property, the restricting parameters are set to {@link Long#MIN_VALUE} and {@link Long#MAX_VALUE}
	 * respectively.
	 * 
	 * @param key Must not be empty and must start with {@value #DEBUG_FLAG_PREFIX}
	 * @param defaultValue Used if the property is not configured or can not be parsed to a long
	 */
	public synchronized static LongDebugProperty getLongProperty(String key, long defaultValue) {
		return getLongProperty(key, defaultValue, Long.MIN_VALUE, Long.MAX_VALUE, 1);
	}

	
	/**
	 * Returns a long debug property. The configured value is restricted to the range
	 * {@code minValue} to {@code maxValue}
	 * 
	 * @param key Must not be empty and must start with {@value #DEBUG_FLAG_PREFIX}
	 * @param defaultValue Used if the property is not configured or can not be parsed to a long
	 * @param minValue Lower bound (inclusive)
	 * @param maxValue Upper bound (inclusive)
	 */
	public synchronized static LongDebugProperty getLongProperty(String key, long defaultValue, long minValue, long maxValue) {
		return getLongProperty(key, defaultValue, minValue, maxValue, 1);
	}
	
	/**
	 * Returns a long debug property. The configured value is restricted to the range
	 * {@code minValue} to {@code maxValue}.
	 * 
	 * @param key Must not be empty and must start with {@value #DEBUG_FLAG_PREFIX}
	 * @param defaultValue Used if the property is not configured or can not be parsed to a long
	 * @param minValue Lower bound (inclusive)
	 * @param maxValue Upper bound (inclusive)
	 * @param multiplicator All values given by this property are multiplied with this factor
	 */
	public synchronized static LongDebugProperty getLongProperty(String key, long defaultValue, long minValue, long maxValue, int multiplicator) {
		assert StringUtils.isNotEmpty(key) && key.startsWith(DEBUG_FLAG_PREFIX) : "Key must not be empty and start with \"com.dynatrace\"";

		LongDebugProperty property = (LongDebugProperty) registeredDebugFlags.get(key);
		if (property == null) {
			property = new LongDebugProperty(key, defaultValue, minValue, maxValue, multiplicator);
			registeredDebugFlags.put(key, property);
		}
		return property;
	}

	/**
	 * Turns the text of a property into its value. A thrown exception makes the property fall back
	 * to its default value.
	 */
	public interface Parser<T> {
		T parse(String value) throws Exception;
	}

	/**
	 * Returns a debug property whose value is parsed by the given parser.<br>
	 * If the system property with the given key is not defined or cannot be parsed it falls back to
	 * the default value provided in the parameters.
	 * 
	 * @param key Must not be empty and must start with {@value #DEBUG_FLAG_PREFIX}
	 * @param defaultValue Used if the property is not configured or can not be parsed
	 * @param parser turns the configured text into a value
	 */
	@SuppressWarnings("unchecked")
	public synchronized static <T> GenericDebugProperty<T> getGenericDebugProperty(String key, T defaultValue, Parser<T> parser) {
		assert StringUtils.isNotEmpty(key) && key.startsWith(DEBUG_FLAG_PREFIX) : "Key must not be empty and start with \"com.dynatrace\"";

		GenericDebugProperty<T> property = (GenericDebugProperty<T>) registeredDebugFlags.get(key);
		if (property == null) {
			property = new GenericDebugProperty<T>(key, defaultValue, parser);
			registeredDebugFlags.put(key, property);
		}
		return property;
	}

	private static abstract class AbstractDebugProperty {
		protected final String key;

		private final WeakReferencePropertyChangeListenerSupport<PropertyChangeListener> changeListeners = new WeakReferencePropertyChangeListenerSupport<>();

		private class NotifyCmd implements WeakReferencePropertyChangeListenerSupport.Command<PropertyChangeListener> {

			private PropertyChangeEvent e;

			public NotifyCmd(Object oldValue, Object newValue) {
				// The event source is the property object and the property name is its key.
				this.e = new PropertyChangeEvent(AbstractDebugProperty.this, key, oldValue, newValue);
			}

			@Override
			public void execute(PropertyChangeListener t) {
				t.propertyChange(e);
			}
		}

		private AbstractDebugProperty(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		/**
		 * This only tells whether the system property exists. An empty string counts as configured
		 * even though boolean and numeric properties then use their default.
		 */
		public boolean isConfiugred() {
			return System.getProperty(key) != null;
		}

		public void addChangeListener(PropertyChangeListener listener) {
			changeListeners.registerListener(listener);
		}

		public boolean hasListener(PropertyChangeListener listener) {
			return changeListeners.hasListener(listener);
		}

		public void removeChangeListener(PropertyChangeListener listener) {
			changeListeners.unRegisterListener(listener);
		}

		protected void notifyChangeListeners(Object oldValue, Object newValue) {
			// No event is sent when the values are equal, so restoring an unchanged default
			// notifies nobody. ObjectUtils.equals treats two nulls as equal.
			if(ObjectUtils.equals(oldValue, newValue)) {
				return;
			}
			NotifyCmd cmd = new NotifyCmd(oldValue, newValue);
			changeListeners.foreach(cmd);
		}

		public int getCountListeners() {
			return changeListeners.getAmountOfRegisteredListeners();
		}

		protected abstract void restoreDefault();

		protected abstract void updateFromValue(String newValue);

	}

	/**
	 * The multiplicator is always an int, for long properties as well. It is applied only when the
	 * value is read.
	 */
	private static abstract class NumericDebugProperty extends AbstractDebugProperty {
		protected final int multiplicator; 
		
		private NumericDebugProperty(String key, int multiplicator) {
			super(key);
			this.multiplicator = multiplicator;
		}
	}
	
	
	public static final class DebugFlag extends AbstractDebugProperty {

		private final boolean defaultValue;
		private volatile boolean value;

		private DebugFlag(String key, boolean defaultValue) {
			super(key);
			this.defaultValue = defaultValue;
			// The system property is read at creation, so a -D value set before registration takes
			// effect at once. No listener exists yet, so the initial load fires no event.
			updateFromValue(System.getProperty(key));
		}

		@Override
		protected void restoreDefault() {
			boolean oldValue = value;
			value = defaultValue;
			notifyChangeListeners(oldValue, defaultValue);
		}

		@Override
		protected void updateFromValue(String newValue) {
			// Null and empty both restore the default. Any other text except "true" or "yes" (case
			// ignored) gives false, e.g. "1" or "on".
			if (StringUtils.isEmpty(newValue)) {
				restoreDefault();
			} else {
				boolean oldValue = value;
				value = newValue.equalsIgnoreCase("true") || newValue.equalsIgnoreCase("yes");
				notifyChangeListeners(oldValue, value);
			}
		}

		public boolean getValue() {
			return value;
		}
	}

	public static final class StringDebugProperty extends AbstractDebugProperty {
		private final String defaultValue;
		private volatile String value;

		private StringDebugProperty(String key, String defaultValue) {
			super(key);
			this.defaultValue = defaultValue;
			updateFromValue(System.getProperty(key));
		}

		@Override
		protected void restoreDefault() {
			String oldValue = value;
			value = defaultValue;
			notifyChangeListeners(oldValue, value);
		}

		@Override
		protected void updateFromValue(String newValue) {
			// Unlike DebugFlag, an empty string is kept as a real value here. Only null restores
			// the default.
			if (newValue == null) {
				restoreDefault();
			} else {
				String oldValue = value;
				value = newValue;
				notifyChangeListeners(oldValue, value);
			}
		}

		public String getValue() {
			return value;
		}
	}

	public static final class IntegerDebugProperty extends NumericDebugProperty {
		private final int defaultValue;
		private volatile int value;
		private final int minValue;
		private final int maxValue;


		private IntegerDebugProperty(String key, int defaultValue, int minValue, int maxValue, int multiplicator) {
			super(key, multiplicator);
			this.defaultValue = defaultValue;
			this.minValue = minValue;
			this.maxValue = maxValue;
			updateFromValue(System.getProperty(key));
		}

		@Override
		protected void restoreDefault() {
			int oldValue = value;
			value = defaultValue;
			notifyChangeListeners(oldValue, defaultValue);
		}

		/**
		 * Checks whether the current value equals the default value.
		 * 
		 * @return {@code true} if the current value is equal to the default value.
		 */
		public boolean isDefaultValue() {
			// This compares the stored, unscaled value, not getValue().
			return value == defaultValue;
		}

		@Override
		protected void updateFromValue(String newValue) {

			if (newValue == null) {
				restoreDefault();
			} else {
				try {
					int oldValue = value;
					// The parsed value is clamped into [minValue, maxValue]. With min 1 and max
					// 100, "250" gives 100 and "-5" gives 1. Empty, non-numeric or
					// out-of-range-for-int text throws NumberFormatException and restores the
					// default. The default itself is never clamped.
					value = Math.min(maxValue, Math.max(minValue, Integer.parseInt(newValue)));
					notifyChangeListeners(oldValue, value);
				} catch (NumberFormatException e) {
					restoreDefault();
				}
			}
		}

		public int getValue() {
			// Scaling happens after clamping, so the bounds limit the raw value, not the product.
			// A stored 5 with multiplicator 1000 gives 5000. The int multiplication wraps on
			// overflow.
			return value * multiplicator;
		}
	}
	
	public static final class LongDebugProperty extends NumericDebugProperty {
		private final long defaultValue;
		private volatile long value;
		private final long minValue;
		private final long maxValue;

		private LongDebugProperty(String key, long defaultValue, long minValue, long maxValue, int multiplicator) {
			super(key, multiplicator);
			this.defaultValue = defaultValue;
			this.minValue = minValue;
			this.maxValue = maxValue;
			updateFromValue(System.getProperty(key));
		}

		@Override
		protected void restoreDefault() {
			long oldValue = value;
			value = defaultValue;
			notifyChangeListeners(oldValue, defaultValue);
		}

		@Override
		protected void updateFromValue(String newValue) {

			if (newValue == null) {
				restoreDefault();
			} else {
				try {
					long oldValue = value;
					// This clamps the same way as the integer variant, but with long bounds.
					value = Math.min(maxValue, Math.max(minValue, Long.parseLong(newValue)));
					notifyChangeListeners(oldValue, value);
				} catch (NumberFormatException e) {
					restoreDefault();
				}
			}
		}

		public long getValue() {
			// The product is computed in long arithmetic and wraps on overflow.
			return value * multiplicator;
		}
	}

	/**
	 * A debug property of any type; its text is turned into a value by a {@link Parser}.
	 */
	public static final class GenericDebugProperty<T> extends AbstractDebugProperty {
		private final T defaultValue;
		private final Parser<T> parser;
		private volatile T value;

		private GenericDebugProperty(String key, T defaultValue, Parser<T> parser) {
			super(key);
			this.defaultValue = defaultValue;
			this.parser = parser;
			updateFromValue(System.getProperty(key));
		}

		@Override
		protected void restoreDefault() {
			T oldValue = value;
			value = defaultValue;
			notifyChangeListeners(oldValue, defaultValue);
		}

		@Override
		protected void updateFromValue(String newValue) {
			// Null, empty or unparsable text restores the default.
			if (newValue == null || newValue.isEmpty()) {
				restoreDefault();
				return;
			}
			T parsed;
			try {
				parsed = parser.parse(newValue);
			} catch (Exception e) {
				restoreDefault();
				return;
			}
			T oldValue = value;
			value = parsed;
			notifyChangeListeners(oldValue, value);
		}

		public T getValue() {
			return value;
		}
	}
}
