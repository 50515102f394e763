/*
 * Immutable description of a process to look for: a name, a pattern and a min and max count.
 * Instances come from the constructors or from the fluent Builder, and equality and hashing cover
 * all four fields.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import java.util.Objects;

public class ProcessConfig {

	public static final int DEFAULT_MIN = 1;

	private final String name;

	private final String pattern;

	private final int min;

	private final int max;

	public ProcessConfig(String pattern, String name) {
		this(DEFAULT_MIN, Integer.MAX_VALUE, pattern, name);
	}

	/**
	 * A null pattern or name is stored as an empty string, so the getters never return null. Min
	 * and max are stored without any range check.
	 */
	public ProcessConfig(int min, int max, String pattern, String name) {
		this.min = min;
		this.max = max;
		this.pattern = pattern != null ? pattern : "";
		this.name = name != null ? name : "";
	}

	public ProcessConfig() {
		this(DEFAULT_MIN, Integer.MAX_VALUE, "", "");
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public String getPattern() {
		return pattern;
	}

	public String getName() {
		return name;
	}

	/**
	 * Mutable builder. Fields left unset build as min 0, max 0 and an empty pattern and name,
	 * unlike the constructors' defaults of 1 and Integer.MAX_VALUE.
	 */
	public static class Builder {

		private int min;
		private int max;
		private String pattern;
		private String name;

		/**
		 * Copies all four values from the given config, so later with-calls override single
		 * fields. A null argument throws NullPointerException.
		 */
		public Builder withCopyOf(ProcessConfig process) {
			this.min = process.getMin();
			this.max = process.getMax();
			this.pattern = process.getPattern();
			this.name = process.getName();
			return this;
		}

		public Builder withMin(int min) {
			this.min = min;
			return this;
		}

		public Builder withMax(int max) {
			this.max = max;
			return this;
		}

		public Builder withPattern(String pattern) {
			this.pattern = pattern;
			return this;
		}

		public Builder withName(String name) {
			this.name = name;
			return this;
		}

		public ProcessConfig build() {
			return new ProcessConfig(min, max, pattern, name);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public int hashCode() {
		return Objects.hash(pattern, name, min, max);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProcessConfig other = (ProcessConfig) obj;
		if (max != other.max)
			return false;
		if (min != other.min)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (pattern == null) {
			if (other.pattern != null)
				return false;
		} else if (!pattern.equals(other.pattern))
			return false;
		return true;
	}

}
