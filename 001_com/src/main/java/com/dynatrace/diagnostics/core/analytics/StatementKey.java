/*
 * Builds map keys for database statements. A bare SQL string is its own key, while the other
 * overloads wrap SQL, the preparation flag and the bind arrays into a Key that compares by value.
 * A String key never equals a Key, because Key.equals requires the same class.
 */
package com.dynatrace.diagnostics.core.analytics;

import java.util.Arrays;

public class StatementKey {

	private StatementKey() {
	}

	public static Object make(String sql) {
		return sql;
	}
	
	public static Object make(String sql, boolean preparation, String[] bindKeys, String[] bindValues) {
		return new Key(sql, preparation, bindKeys, bindValues);
	}	
	
	public static Object make(DatabaseRecord record) {
		return new Key(record.getSql(), record.isPreparation(), record.getBindKeys(), record.getBindValues());
	}
	
	
	private static class Key {

		private final String sql;
		private final boolean preparation;
		private final String[] bindKeys;
		private final String[] bindValues;
		private final int hash;

		/**
		 * The arrays are kept as given and the hash is computed once here, so the arrays must not
		 * change after the key is made.
		 */
		private Key(String sql, boolean preparation, String[] bindKeys, String[] bindValues) {
			this.sql = sql;
			this.preparation = preparation;
			this.bindKeys = bindKeys;
			this.bindValues = bindValues;
			this.hash = computeHash();
		}

		@Override
		public int hashCode() {
			return hash;
		}

		/**
		 * Null arrays and null SQL each add 0. Example: with all three null and preparation false:
		 * 31*1=31, 31*31=961, 31*961+1237=31028, 31*31028=961868.
		 */
		private int computeHash() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(bindKeys);
			result = prime * result + Arrays.hashCode(bindValues);
			result = prime * result + (preparation ? 1231 : 1237);
			result = prime * result + (sql == null ? 0 : sql.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// A getClass comparison rather than instanceof, so only exact Key instances can be
			// equal.
			if (getClass() != obj.getClass()) {
				return false;
			}
			Key other = (Key) obj; 
			if (!Arrays.equals(bindKeys, other.bindKeys)) {
				return false;
			}
			if (!Arrays.equals(bindValues, other.bindValues)) {
				return false;
			}
			if (preparation != other.preparation) {
				return false;
			}
			if (sql == null) {
				if (other.sql != null) {
					return false;
				}
			} else if (!sql.equals(other.sql)) {
				return false;
			}
			return true;
		}


	}
	
}
