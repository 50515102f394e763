package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.LinkedHashMap;
import java.util.Map;

import com.dynatrace.diagnostics.global.JvmtiError;

/**
 * How placing the sensors without restart went on one agent: its status, how many classes were
 * transformed, and the error of each class that failed.
 */
public class HotSensorPlacementAgentResult {

	/** The outcome on the agent. */
	public enum Status {
		success, error, incomplete, skipped, skippedDisconnected, skippedDotNet, skippedIBMJVM, skippedNotAvailable
	}

	/** A class the agent tried to transform. */
	public static class ClassEntry {

		private final String className;

		public ClassEntry(String className) {
			this.className = className;
		}

		public String getClassName() {
			return className;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ClassEntry && (className == null ? ((ClassEntry) obj).className == null : className.equals(((ClassEntry) obj).className));
		}

		@Override
		public int hashCode() {
			return className == null ? 0 : className.hashCode();
		}
	}

	private Status status;
	private int currentTransformationCount;
	private final Map<ClassEntry, JvmtiError> errorMap = new LinkedHashMap<ClassEntry, JvmtiError>();

	public HotSensorPlacementAgentResult(Status status, int currentTransformationCount) {
		this.status = status;
		this.currentTransformationCount = currentTransformationCount;
	}

	public Status getStatus() {
		return status;
	}

	public int getCurrentTransformationCount() {
		return currentTransformationCount;
	}

	/** The classes that failed, with their error. */
	public Map<ClassEntry, JvmtiError> getErrorMap() {
		return errorMap;
	}
}
