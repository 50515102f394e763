/*
 * Encodes reporting task parameters field by field: comparison, dashboard name, a filter list,
 * source, user id, properties, a list of post-processor names, and then the report and email
 * configurations as mementos. Each list is written as a short count, with NULL_SHORT marking that
 * the list is absent. On writing, the configs are turned into mementos with
 * MementoBuilder.saveState; on reading, fresh ReportConfig and EmailConfig objects are rebuilt
 * from them with StatefulObjectBuilder.restoreState. The one-argument deserialize builds the whole
 * object itself.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.server.shared.reporting.scheduling.ReportingTaskParams;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerReportingTaskParamsSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<ReportingTaskParams, EmitterType, ResolverType> {
	
	public ClientServerReportingTaskParamsSerializer35(final Version serializationVersion) {
		super(serializationVersion);
	}

	@Override
	public ReportingTaskParams deserialize(final DataInputInterface data, final ResolverType resolver) throws IOException {
		final ReportingTaskParams obj = new ReportingTaskParams();
		obj.setCompare(resolver.resolveString(data));
		obj.setDashboardName(resolver.resolveString(data));
		
		// NULL_SHORT means there is no filter list, which is restored as null; any other value is
		// taken as the number of strings that follow.
		short length = data.readShort();
		if (length == NULL_SHORT) {
			obj.setFilter(null);
		} else {
			List<String> filter = new ArrayList<String>();
			for (short i = 0; i < length; i++) {
				filter.add(resolver.resolveString(data));
			}
			
			obj.setFilter(filter);
		}
		
		obj.setSource(resolver.resolveString(data));
		obj.setUserId(resolver.resolveString(data));
		obj.setProperties(resolver.resolveProperties(data));
		
		length = data.readShort();
		// Processors are added one at a time; on NULL_SHORT none are added, and the new object
		// keeps whatever processor list it starts with.
		if (length != NULL_SHORT) {
			for (short i = 0; i < length; i++) {
				obj.addProcessor(resolver.resolveString(data));
			}
		}
		
		MementoInterface reportMemento = resolver.resolveMemento(data);
		ReportConfig reportConfig = new ReportConfig();
		// restoreState copies the memento's state into the newly created config, which is then
		// attached to the parameters; the email config below is handled the same way.
		StatefulObjectBuilder.restoreState(reportMemento, reportConfig);
		obj.setReportConfig(reportConfig);
		
		MementoInterface emailMemento = resolver.resolveMemento(data);
		EmailConfig emailConfig = new EmailConfig();	
		StatefulObjectBuilder.restoreState(emailMemento, emailConfig);
		obj.setEmailConfig(emailConfig);

		return obj;
	}

	@Override
	public void serialize(final ReportingTaskParams obj, final DataOutputInterface data, final EmitterType emitter) throws IOException {
		emitter.emitString(data, obj.getCompare());
		emitter.emitString(data, obj.getDashboardName());
		
		// An empty filter list is written as NULL_SHORT, the same as null, so after a round trip
		// it reads back as null rather than as an empty list.
		if (obj.getFilters() == null || obj.getFilters().size() == 0) {
			data.writeShort(NULL_SHORT);
		} else {
			// The size is written as a short because the reader loops with a short counter up to
			// this value.
			data.writeShort((short)obj.getFilters().size());
			
			for (String filter : obj.getFilters()) {
				emitter.emitString(data, filter);
			}
		}
		
		emitter.emitString(data, obj.getSource());
		emitter.emitString(data, obj.getUserId());
		emitter.emitProperties(data, obj.getProperties());
		
		// Post-processors follow the same rule: null and empty are both written as NULL_SHORT, and
		// reading them back adds no processors.
		if (obj.getPostProcessors() == null || obj.getPostProcessors().size() == 0) {
			data.writeShort(NULL_SHORT);
		} else {
			data.writeShort((short)obj.getPostProcessors().size());
			
			for (String pp : obj.getPostProcessors()) {
				emitter.emitString(data, pp);
			}
		}
		
		// The report memento is written before the email memento, which is the order deserialize
		// resolves them in.
		emitter.emitMemento(data, MementoBuilder.saveState(obj.getReportConfig()));
		emitter.emitMemento(data, MementoBuilder.saveState(obj.getEmailConfig()));
	}

	@Override
	public AbstractSerializer<ReportingTaskParams, ReportingTaskParams, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version serializerVersion) {
		return new ClientServerReportingTaskParamsSerializer35<EmitterType, ResolverType>(serializerVersion);
	}

}
