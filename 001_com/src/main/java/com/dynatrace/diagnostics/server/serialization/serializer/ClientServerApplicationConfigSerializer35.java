/*
 * Reads and writes an ApplicationConfig as a versioned binary stream. The superclass handles the
 * leading fields. This class appends alerting (master monitor) configs with their revision, the
 * tests config, incident downtime configs, data privacy, the UEM config with autodetected
 * applications, browser diagnostics, and a tail of strings and flags. deserialize and serialize
 * must visit the fields in the same order and under the same version conditions, because the
 * stream has no markers between fields. Version checks compare currentVersion, the stream version
 * the instance was built for, and newInstance creates a serializer for another version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.RuntimeStatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.BrowserDiagnosticsConfig;
import com.dynatrace.diagnostics.server.shared.IncidentDowntimeConfigReference;
import com.dynatrace.diagnostics.server.shared.IncidentDowntimeConfigReferenceContainer;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReferenceContainer;
import com.dynatrace.diagnostics.server.shared.TestsConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Serializer with support for the data privacy config.
 */
public class ClientServerApplicationConfigSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerApplicationConfigSerializer30<EmitterType, ResolverType> {
	
	/**
	 * Threshold for the second ignored trailing flag: a stream at or above this version carries
	 * two flags instead of one.
	 */
	private final Version extraFlagsVersion = new Version(6, 5, 0, 1201);

	/**
	 * The version goes to the superclass, and the checks below read it back as currentVersion.
	 */
	public ClientServerApplicationConfigSerializer35(Version version) {
		super(version);
	}

	/**
	 * Rebuilds the config from the stream in the same field order serialize writes.
	 */
	@Override
	public ApplicationConfig deserialize(DataInputInterface in, ResolverType resolver, MeasureContext context) throws IOException {
		
		// The superclass consumes its part of the stream first, so the reads below start right
		// after it.
		ApplicationConfig applicationConfig = super.deserialize(in, resolver, context);
		
		SessionReference sessionReference = applicationConfig.getSessionReference();
		MasterMonitorConfigReferenceContainer masterMonitorConfigs = applicationConfig.getMasterMonitorConfigs();
		
		// A count equal to NULL_SHORT skips the loop entirely, while zero simply reads no
		// references; serialize always writes the real size.
		short numberOfAlertingConfigs = in.readShort();
		if (numberOfAlertingConfigs != NULL_SHORT) {
			for (short i = 0; i < numberOfAlertingConfigs; i++) {
				MasterMonitorConfigReference ref = resolver.resolveMasterMonitorConfigReference(in, null);
				// Each resolved reference is tied to the config's own session before it joins the
				// container.
				ref.setSessionReference(sessionReference);
				
				masterMonitorConfigs.add(ref);
			}
		}
		
		// The revision UUID follows the references, matching the emitUUID call after the write
		// loop.
		masterMonitorConfigs.setRevision(resolver.resolveUUID(in));
		
		// Runs once the base fields and alerting configs are loaded, so the subscriptions are
		// consolidated on read just as serialize consolidates them before writing.
		applicationConfig.consolidateMeasureReferringMeasureSubscriptions();

		MementoInterface testsConfigMemento = resolver.resolveMemento(in);
		TestsConfig testsConfig = new TestsConfig();
		testsConfig.restoreState(testsConfigMemento);
		applicationConfig.setTestsConfig(testsConfig);
		
		IncidentDowntimeConfigReferenceContainer idcrc = applicationConfig.getIncidentDowntimeConfigs();
		// The int count has no null sentinel, and zero leaves the container unchanged.
		int idcCount = in.readInt();
		for (int i = 0; i < idcCount; i++) {
			idcrc.add(resolver.resolveIncidentDowntimeConfigReference(in));
		}
		
		// Only streams at version 6.1.0 or later contain this field, and the writer uses the same
		// check.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_1_0_release)) {
			applicationConfig.setDataPrivacyConfig(resolver.resolveDataPrivacyConfig(in));
		}

		// The UEM config is restored before the applications are read, so its default
		// categorization config is available to each application below.
		MementoInterface uemConfigMemento = resolver.resolveMemento(in);
		UEMConfig uemConfig = new UEMConfig();
		uemConfig.restoreState(uemConfigMemento);

		if (currentVersion.isVersionGreaterOrEqual(Version.version_4_2_0_release)) {
			Collection<Application> applications = new ArrayList<>();
			// A count of zero gives an empty list. Serialize writes zero when the applications are
			// null, so a read never yields null here for these versions.
			int appCount = in.readInt();
			for (int i = 0; i < appCount; i++) {
				MementoInterface applicationMemento = resolver.resolveMemento(in);
				Application application = new Application();
				// The default is set before restoreState, so the restored memento can still
				// override it.
				application.setDefaultCategorizationConfig(uemConfig.getDefaultCategorizationConfig());
				application.restoreState(applicationMemento);

				applications.add(application);
			}

			uemConfig.setAutodetectedApplications(applications);
		}

		// Attached only after the autodetected applications are set on it.
		applicationConfig.setUEMConfig(uemConfig);

		MementoInterface browserDiagnosticsConfigMemento = resolver.resolveMemento(in);
		BrowserDiagnosticsConfig browserDiagnosticsConfig = new BrowserDiagnosticsConfig();

		// Restores through RuntimeStatefulObjectBuilder, the counterpart of the
		// MementoBuilder.saveState call in serialize.
		RuntimeStatefulObjectBuilder.restoreState(browserDiagnosticsConfigMemento, browserDiagnosticsConfig);
		applicationConfig.setBrowserDiagnosticsConfig(browserDiagnosticsConfig);

        applicationConfig.setNumberOfRemovedContinuousRecordingTasks(in.readInt());

        applicationConfig.setArchitectureType(resolver.resolveString(in));

        // Streams up to 6.3 (checked at Version.Level.minor) hold one boolean slot here, which
        // must still be consumed to stay aligned with the later fields.
        if (currentVersion.isVersionLessOrEqual(Version.version_6_3_0_release, Version.Level.minor)) {
            // flag is read but ignored
            in.readBoolean();
		}

		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_0_0_release)) {
			applicationConfig.setLastModifiedBy(resolver.resolveString(in));
		}

		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			applicationConfig.setCustomTierConfig((resolver.resolveCustomTierConfig(in)));
		}

		// This flag is present in every version and sits between the custom tier config and the
		// analytics flag.
		applicationConfig.setInitBTConfig(in.readBoolean());

		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			applicationConfig.setAnalyticsStreamEnabled(in.readBoolean());
		}

		// For example, a stream at or above extraFlagsVersion reads two booleans. One at or above
		// version_6_5_0_release but below extraFlagsVersion reads one. Older streams read none.
		if (currentVersion.isVersionGreaterOrEqual(extraFlagsVersion)) {
			// two flags are read but ignored
			in.readBoolean();
			in.readBoolean();
		} else if (currentVersion.isVersionGreaterOrEqual(Version.version_6_5_0_release)) {
			// one flag is read but ignored
			in.readBoolean();
		}

		return applicationConfig;
	}

	/**
	 * Writes the fields in the order deserialize expects, under the same version checks.
	 */
	@Override
	public void serialize(ApplicationConfig object, DataOutputInterface out, EmitterType emitter, Boolean fullStateTransfer) throws IOException {
		// Consolidation happens before anything is written, including the superclass fields.
		object.consolidateMeasureReferringMeasureSubscriptions();
		
		super.serialize(object, out, emitter, fullStateTransfer);
		
		MasterMonitorConfigReferenceContainer masterMonitorConfigs = object.getMasterMonitorConfigs();
		
		// The size is written as a short to match readShort on the reading side.
		out.writeShort((short) masterMonitorConfigs.size());
		
		for (Iterator<MasterMonitorConfigReference> iterator = masterMonitorConfigs.referenceIterator(); iterator.hasNext();) {
			MasterMonitorConfigReference ref = iterator.next();
			emitter.emitMasterMonitorConfigReference(out, ref);
		}
		
		emitter.emitUUID(out, masterMonitorConfigs.getRevision());

		// The tests config is written as its saved memento and restored from one on read.
		emitter.emitMemento(out, object.getTestsConfig().saveState());

		IncidentDowntimeConfigReferenceContainer idcrc = object.getIncidentDowntimeConfigs();
		out.writeInt(idcrc.size());
		for (Iterator<IncidentDowntimeConfigReference> iterator = idcrc.referenceIterator(); iterator.hasNext(); ) {
			emitter.emitIncidentDowntimeConfigReference(out, iterator.next());
		}
		
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_1_0_release)) {
			emitter.emitDataPrivacyConfig(out, object.getDataPrivacyConfig());
		}

		emitter.emitMemento(out, object.getUEMConfig().saveState());

		if (currentVersion.isVersionGreaterOrEqual(Version.version_4_2_0_release)) {

			// Stored applications
			if (object.getUEMConfig().getAutodetectedApplications() == null) {
				// A null application collection is written as a zero count.
				out.writeInt(0);
			} else {
				out.writeInt(object.getUEMConfig().getAutodetectedApplications().size());
				for (Application extendedApplication : object.getUEMConfig().getAutodetectedApplications()) {
					emitter.emitMemento(out, extendedApplication.saveState());
				}
			}
		}

		// MementoBuilder.saveState pairs with RuntimeStatefulObjectBuilder.restoreState on read.
		emitter.emitMemento(out, MementoBuilder.saveState(object.getBrowserDiagnosticsConfig()));

        out.writeInt(object.getNumberOfRemovedContinuousRecordingTasks());

        emitter.emitString(out, object.getArchitectureType());

        // This writes a false placeholder into the slot that old-version readers consume and
        // discard.
        if (currentVersion.isVersionLessOrEqual(Version.version_6_3_0_release, Version.Level.minor)) {
            // placeholder for an ignored flag
            out.writeBoolean(false);
		}

		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_0_0_release)) {
			emitter.emitString(out, object.getLastModifiedBy());
		}

		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			emitter.emitCustomTierConfig(out, object.getCustomTierConfig());
		}
		out.writeBoolean(object.isInitBTConfig());
		
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			out.writeBoolean(object.isAnalyticsStreamEnabled());
		}
		
		// The branches mirror deserialize: two placeholders, one placeholder or none, depending on
		// the stream version.
		if (currentVersion.isVersionGreaterOrEqual(extraFlagsVersion)) {
			// placeholders for two ignored flags
			out.writeBoolean(false);
			out.writeBoolean(false);
		} else if (currentVersion.isVersionGreaterOrEqual(Version.version_6_5_0_release)) {
			// placeholder for one ignored flag
			out.writeBoolean(false);
		}

	}

	/**
	 * Returns a serializer bound to streamVersion, so its version checks follow that stream.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public AbstractSerializer<ApplicationConfig, ApplicationConfig, ? extends EmitterType, ? extends ResolverType, Boolean, MeasureContext> newInstance(Version streamVersion) {
		return new ClientServerApplicationConfigSerializer35<EmitterType, ResolverType>(streamVersion);
	}
	
}
