/*
 * Abstract base for mappers that turn an internal object into its REST data class, with
 * null-tolerant helpers for UUIDs, Properties and dates that subclasses call while filling
 * results.
 */
package com.dynatrace.diagnostics.server.service.mapping;

import com.dynatrace.diagnostics.server.service.data.Property;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseMapping<INTERNAL, EXTERNAL> {

	public abstract EXTERNAL convert(INTERNAL internal);

	protected String getStringFromUUID(UUID uuid) {
		return (uuid == null) ? null : uuid.toString();
	}

	protected Property[] extractProperties(Properties properties) {
		try {
			if (properties == null) {
				return null;
			}
			// Null and empty Properties both give null, not an empty array.
			if (properties.isEmpty()) {
				return null;
			}
			// The array is sized from size() and filled in entrySet order; for example two entries
			// give a length-2 array, each key and value converted with a null-safe toString.
			Property[] result = new Property[properties.size()];
			int index = 0;
			//CHECKSTYLE IGNORE ForMultipleCheck FOR 4 LINES
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				Object key = entry.getKey();
				Object value = entry.getValue();
				result[index++] = new Property((key == null) ? null : key.toString(),
											   (value == null) ? null : value.toString());
			}
			return result;
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Unable to extract properties.", e);
			}
			return null;
		}
	}

	protected long convertDateToUTC(Date date) {
		return (date == null) ? 0 : date.getTime();
	}

	private static Logger logger = Logger.getLogger(BaseMapping.class.getName());
}
