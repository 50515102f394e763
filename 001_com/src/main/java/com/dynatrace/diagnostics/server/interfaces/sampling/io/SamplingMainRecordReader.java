/*
 * Reads the sampling main record through the shared dump main record reader, then replaces its CPU
 * and wait hotspot lists with decloaked copies. The decloaker is chosen by the version found in
 * the record's labels; with no version there, the record is returned as stored.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io;

import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpAccessor;
import com.dynatrace.diagnostics.server.interfaces.dump.Decloaker;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.interfaces.thread.io.AbstractDumpMainRecordReader;
import com.dynatrace.diagnostics.server.shared.Activator;
import com.dynatrace.diagnostics.util.collections.New;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SamplingMainRecordReader extends AbstractDumpMainRecordReader<SamplingDumpMainRecord> {

	@Override
	public SamplingDumpMainRecord readMainRecord(File sessionPath) throws IOException {
		SamplingDumpMainRecord mainRecord = super.readMainRecord(sessionPath, FileHeader.FileSignature.Sampling_Main);

		String version = AbstractResourceDumpAccessor.getVersion(mainRecord.getLabels());

		if (version != null) {

			// The decloaker comes from the Activator's factory, with useCache set to false.
			Decloaker serverCollectorClientDecloaker = Activator.getDefault().getDecloakerFactory()
					.getServerCollectorClientDecloaker(version, false);

			List<SimpleMethodSample> cpu = mainRecord.getCpuHotspots();
			// Null or empty lists are left unchanged and are not replaced.
			if (cpu != null && !cpu.isEmpty()) {
				mainRecord.setCpuHotspots(decloakHotspots(mainRecord, cpu, serverCollectorClientDecloaker));
			}

			List<SimpleMethodSample> wait = mainRecord.getWaitHotspots();
			if (wait != null && !wait.isEmpty()) {
				mainRecord.setWaitHotspots(decloakHotspots(mainRecord, wait, serverCollectorClientDecloaker));
			}
		}

		return mainRecord;
	}

	/**
	 * Builds a new list in the same order. For each sample the class is decloaked first, the
	 * method name is decloaked against the new class name, and cloneWithChange makes the
	 * replacement entry. It serves both hotspot lists despite the parameter name. The asserts run
	 * only with assertions enabled; without them a null entry fails at the method lookup.
	 */
	private List<SimpleMethodSample> decloakHotspots(SamplingDumpMainRecord mainRecord, List<SimpleMethodSample> cpu, Decloaker decloaker) {
		List<SimpleMethodSample> newCpu = New.ArrayList(cpu.size());
		for (SimpleMethodSample cpuSample : cpu) {
			assert cpuSample != null : "a cpuHotspot is null";
			assert cpuSample.method != null : "a cpuHotspot has a 'null' method";
			String decloakedClass = decloaker.decloakClass(cpuSample.method.getClassName());
			newCpu.add(cpuSample.cloneWithChange(decloakedClass,
				decloaker.decloakMethod(decloakedClass, cpuSample.method.getMethodName())
			));
		}
		return newCpu;
	}


}
