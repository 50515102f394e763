package com.dynatrace.diagnostics.util.modern;

/**
 * The garbage collectors a process can be configured with in its ini file, each with the JVM
 * argument that selects it.
 */
public enum GarbageCollectorConfiguration {

	SERIAL("-XX:+UseSerialGC"),
	PARALLEL("-XX:+UseParallelGC"),
	CMS("-XX:+UseConcMarkSweepGC"),
	G1("-XX:+UseG1GC");

	private final String[] jvmArguments;

	private GarbageCollectorConfiguration(String... jvmArguments) {
		this.jvmArguments = jvmArguments;
	}

	public String[] getJvmArguments() {
		return jvmArguments.clone();
	}
}
