package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Enumeration of fields set by DC-RUM via DataCenter.
 *
 */
public enum DCRumFieldType {
	
	/** Latency of a full transaction. */
	DURATION("duration") {
		@Override
		public <T> T getValue(final DimensionDataInterface ddi) {
			// getValueAsString calls getValue, so it throws for this field as well.
			throw new UnsupportedOperationException("The DC-RUM dimension 'duration' is not supported by dynaTrace");
		}
	},
	
	/** Time window in which the transaction was observed by DC-RUM. */
	INTERVAL("interval") {
		@Override
		public Long getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getInterval();
		}
	},
	
	/** Time at which the transaction was observed by DC-RUM. */
	TIMESTAMP("timestamp") {
		@Override
		public <T> T getValue(final DimensionDataInterface ddi) {
			throw new UnsupportedOperationException("The DC-RUM dimension 'timestamp' is not supported by dynaTrace");
		}
	},
	
	/** IP address of the server. */
	SERVER_IP("srvip") {
		@Override
		public boolean isIpAddress() {
			// getAllIpFields selects fields by this flag, so a new address field must override it
			// too.
			return true;
		}
		
		@Override
		public String getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getServerIpAsString();
		}
	},
	
	/** IP address of the client. */
	CLIENT_IP("cliip") {
		@Override
		public boolean isIpAddress() {
			return true;
		}
		
		@Override
		public String getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getClientIpAsString();
		}
	},
	
	/** IP address of the internal client. */
	INTERNAL_CLIENT_IP("incliip") {
		@Override
		public boolean isIpAddress() {
			return true;
		}
		
		@Override
		public String getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getInternalClientIpAsString();
		}
	},
	
	/** Client identifier, i.e. user name, USER_AGENT... */
	CLIENT_NAME("cliname") {
		@Override
		public String getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getClientName();
		}
	},
	
	/** Software service name for the transaction, as calculated by DC-RUM. */
	SOFTWARE_SERVICE("softwareservice") {
		@Override
		public String getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getSoftwareService();
		}
	},
	
	/** Application type to which the client request belongs. */
	APP_TYPE("apptype") {
		@Override
		public Short getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getAppType();
		}
	},
	
	/** Page type. Page, hit, etc. */
	EVENT_TYPE("eventtype") {
		@Override
		public <T> boolean isValid(final T obj) {
			// Only Character arguments can pass. A String such as "P" or a null is rejected.
			return EventTypeField.isValid(obj);
		}
		
		@Override
		public Character getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getEventType();
		}

		@Override
		public String getValueAsString(DimensionDataInterface ddi) throws SerializationException {
			final EventTypeField field = EventTypeField.fromType(ddi.getEventType());
			// An unknown code such as 'Z' falls back to the boxed Character's toString. That
			// yields the same one-character string, just not the cached instance.
			return (field == null) ? super.getValueAsString(ddi) : field.getTypeAsString();
		}
	},
	
	/** Status of the TCP transaction. */
	STATUS("status") {
		@Override
		public <T> boolean isValid(final T obj) {
			return StatusField.isValid(obj);
		}
		
		@Override
		public Character getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getStatus();
		}

		@Override
		public String getValueAsString(DimensionDataInterface ddi) throws SerializationException {
			final StatusField field = StatusField.fromType(ddi.getStatus());
			return (field == null) ? super.getValueAsString(ddi) : field.getTypeAsString();
		}
	},
	
	/** Slow type of the TCP transaction. */
	SLOW_TYPE("slowtype") {
		@Override
		public <T> boolean isValid(final T obj) {
			return SlowTypeField.isValid(obj);
		}
		
		@Override
		public Character getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getSlowType();
		}
		
		@Override
		public String getValueAsString(DimensionDataInterface ddi) throws SerializationException {
			final SlowTypeField field = SlowTypeField.fromType(ddi.getSlowType());
			return (field == null) ? super.getValueAsString(ddi) : field.getTypeAsString();
		}
	},

	/** User action at hop level. */
	OPERATION("operation") {
		@Override
		public String getValue(final DimensionDataInterface ddi) throws SerializationException {
			return ddi.getOperation();
		}
	},
	
	/** Path through the application servers. */
	PPID("ppids") {
		@Override
		public <T> T getValue(final DimensionDataInterface ddi) {
			throw new UnsupportedOperationException("There is no value for ''ppids'' available");
		}
	};
	
	private static final Map<String, DCRumFieldType> fieldsByName;
	static {
		// The capacity equals the constant count and the load factor is 1, so the map is filled
		// once and never has to grow.
		fieldsByName = new HashMap<String, DCRumFieldType>(DCRumFieldType.values().length, 1f);
		for (final DCRumFieldType field : DCRumFieldType.values()) {
			// Keys are the short wire names, which are all lowercase. toEnum lowercases its input,
			// so a name with capitals would never be found. Two constants with the same name would
			// silently overwrite each other.
			fieldsByName.put(field.name, field);
		}
	}
	/**
	 * Unlike toEnum, isOutdated is case-sensitive: "host" is outdated, "HOST" is not.
	 */
	private static final Set<String> outdatedFields;
	static {
		outdatedFields = new HashSet<String>(
				Arrays.asList(
						"method",
						"host",
						"path",
						"userdefparam1",
						"userdefparam2",
						"userdefparam3",
						"userdefparam4",
						"userdefparam5",
						"userdefparam6",
						"userdefparam7"
				)
		);
	}
	
	/**
	 * Assigned only in the constructor, and it serves as the key in fieldsByName.
	 */
	private String name;
	
	DCRumFieldType(final String name) {
		this.name = name;
	}

	/**
	 * Translates the given field name, e.g. "srvip" into the corresponding enum value of type <code>DCRumFieldType</code>
	 * 
	 * @param name
	 *            the name of the field which should be transformed into a <code>DCRumFieldType</code> entry
	 * @return null or the corresponding type entry to the given name
	 */
	public static DCRumFieldType toEnum(final String name) {
		if (name == null) {
			return null;
		}
		// The lookup ignores case, so "SRVIP" and "srvip" both give SERVER_IP. An unknown name
		// gives null rather than an exception.
		return fieldsByName.get(name.toLowerCase());
	}

	/**
	 * Returns true if the associated value should be considered as an IP Address
	 */
	public boolean isIpAddress() {
		return false;
	}
	
	/**
	 * Returns the generic value associated with this field. IP addresses are returned
	 * as <code>String</code>.
	 * 
	 * @param ddi the dimension data instance from where to extract the field
	 * @return the generic value associated with the DCRum field type
	 */
	public abstract <T> T getValue(DimensionDataInterface ddi) throws SerializationException;
	
	/**
	 * Returns a string representation of the field value
	 * 
	 * @param ddi the dimension data instance from where to extract the field
	 * @return the string representation of the associated value
	 */
	public String getValueAsString(DimensionDataInterface ddi) throws SerializationException {
		// A null value gives null, not the text "null".
		Object value = getValue(ddi);
		return value == null ? null : value.toString();
	}
	
	/**
	 * Returns the name of the field
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns true if the DC-RUM field value is valid. This method is overridden by
	 * fields like <code>EVENT_TYPE</code> which only accept certain character identifiers.
	 */
	public <T> boolean isValid(final T obj) {
		return true;
	}
	
	/**
	 * @return an unmodifiable collection of the names of all supported fields
	 */
	public static Collection<String> getAllSupportedFields() {
		// This is a read-only view of the key set, which is filled only during class
		// initialisation.
		return Collections.unmodifiableCollection(fieldsByName.keySet());
	}
	
	/**
	 * @return an enum set of all fields except <code>DURATION</code> and <code>PPID</code>
	 */
	public static EnumSet<DCRumFieldType> getStoredFields() {
		// The set is a fresh copy, so callers may modify it.
		final EnumSet<DCRumFieldType> set = EnumSet.allOf(DCRumFieldType.class);
		set.remove(DCRumFieldType.DURATION);
		set.remove(DCRumFieldType.PPID);
		return set;
	}

	/**
	 * @return an enum set of type {@link DCRumFieldType} containing all those enum items which encode IP addresses
	 */
	public static EnumSet<DCRumFieldType> getAllIpFields() {
		final EnumSet<DCRumFieldType> set = EnumSet.allOf(DCRumFieldType.class);
		
		// The loop iterates values() rather than the set being changed, so removing inside it is
		// allowed.
		for (DCRumFieldType field : DCRumFieldType.values()) {
			if (!field.isIpAddress()) {
				set.remove(field);
			}
		}
		
		return set;
	}
	
	/**
	 * Returns the required map length for the given enum class. The required length is
	 * retrieved via {@code number_of_enums + (number_of_enums / 3)}, which 
	 * takes into account, that map is filled up to 0.75 (the load factor) and avoids
	 * resizing the map.
	 * 
	 * @param enumType the enum type to compute the length for
	 * @return values.length + values.length / 3 (filled up to .75)
	 */
	public static <K extends Enum<K>>int getRequiredLength(final Class<K> enumType) {
		int length = enumType.getEnumConstants().length;
		// Integer division rounds down. EventTypeField has 7 constants, giving 7 + 2 = 9.
		// StatusField gives 4 + 1 = 5, and SlowTypeField gives 3 + 1 = 4.
		return length + length / 3;
	}
	
	/**
	 * The three code enums share this interface so that isCharacterValid can check any of them
	 * with one loop.
	 */
	private static interface CharacterField {
		
		/**
		 * @return the character value associated with this instance
		 */
		char getType();
		
		/**
		 * @return the string representation of the associated character value
		 */
		String getTypeAsString();
		
	}
	
	public static enum EventTypeField implements CharacterField {
		MONITORED_PAGE('P'),
		NONMONITORED_PAGE('N'),
		FILTERED_PAGE('F'),
		STANDALONE_HIT('S'),
		DISCARDED_HIT('X'),
		ORPHANED_REDIRECT('R'),
		UNAUTHORIZED_HIT('A')
		;
		
		/** map for fast key/value resolving */
		private static final IntHashMap<EventTypeField> byType;
		static {
			// A static block in an enum runs after all its constants are constructed, so every
			// field.type is already set here.
			byType = new IntHashMap<EventTypeField>(getRequiredLength(EventTypeField.class));
			for (final EventTypeField field : EventTypeField.values()) {
				byType.put(field.type, field);
			}
		}
		
		static EventTypeField fromType(char type) {
			// The char widens to an int key. A char with no constant returns null.
			return byType.get(type);
		}
		
		private final char type;
		private final String stringType;
		
		EventTypeField(final char type) {
			this.type = type;
			this.stringType = String.valueOf(type);
		}
		
		@Override
		public char getType() {
			return type;
		}
		
		public static boolean isValid(final Object value) {
			return isCharacterValid(value, values());
		}

		@Override
		public String getTypeAsString() {
			return stringType;
		}
		
	}
	
	public static enum StatusField implements CharacterField {
		OK('o'),
		ABORT('a'),
		BREAK('b'),
		DEAD('d')
		;
		
		/** map for fast key/value resolving */
		private static final IntHashMap<StatusField> byType;
		static {
			byType = new IntHashMap<StatusField>(getRequiredLength(StatusField.class));
			for (final StatusField field : StatusField.values()) {
				byType.put(field.type, field);
			}
		}
		
		static StatusField fromType(char type) {
			return byType.get(type);
		}
		
		private final char type;
		private final String stringType;
		StatusField(final char type) {
			this.type = type;
			this.stringType = String.valueOf(type);
		}
		@Override
		public char getType() {
			return type;
		}
		
		public static boolean isValid(final Object value) {
			return isCharacterValid(value, values());
		}

		@Override
		public String getTypeAsString() {
			return stringType;
		}
		
	}
	
	public static enum SlowTypeField implements CharacterField {
		SLOW_PAGE('S'),
		TOLERABLE_PAGE('T'),
		FAST_PAGE('F')
		;
		
		/** map for fast key/value resolving */
		private static final IntHashMap<SlowTypeField> byType;
		static {
			byType = new IntHashMap<SlowTypeField>(getRequiredLength(SlowTypeField.class));
			for (final SlowTypeField field : SlowTypeField.values()) {
				byType.put(field.type, field);
			}
		}
		
		static SlowTypeField fromType(char type) {
			return byType.get(type);
		}

		
		private final char type;
		private final String stringType;
		SlowTypeField(final char type) {
			this.type = type;
			this.stringType = String.valueOf(type);
		}
		@Override
		public char getType() {
			return type;
		}
		
		public static boolean isValid(final Object value) {
			return isCharacterValid(value, values());
		}

		@Override
		public String getTypeAsString() {
			return stringType;
		}
		
	}
	
	private static boolean isCharacterValid(final Object value, final CharacterField[] array) {
		// This covers null and every non-Character type.
		if ((value instanceof Character) == false) {
			return false;
		}
		
		for (final CharacterField field : array) {
			// The comparison is exact and case-sensitive: 'P' is a valid event type and 'p' is
			// not, while status codes are lowercase.
			if (field.getType() == (Character) value) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param field the field name
	 * @return true if the field name belongs to a field that is no longer supported
	 */
	public static boolean isOutdated(String field) {
		return outdatedFields.contains(field);
	}
	
}
