/*
 * Runs dashlet requests through PortletRequestProtocol in both directions using one in-memory byte
 * buffer. The roundTrip helper acts as client and server in turn, and a consumer passed by each
 * test fills in the server's answer. The serializer and in helpers supply the matching emitter,
 * resolver and input streams. A separate test checks analyzer parameters through the emitter and
 * resolver directly.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.memory.ResourceDumpRefreshResponse;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.ShutdownAgentsRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.ShutdownAgentsRequestResponse;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.io.DataInputStreamDataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutputStreamDataOutput;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.PortletRequestInfo;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * Dashlet requests and their answers over the client/server protocol, written and read as the
 * client and the server do, with the serializers the client/server factory registers.
 */
class PortletRequestProtocolTest {

	@Test
	void threadDumpsRefreshAnswerCarriesTheAgents() throws Exception {
		// The portlet type is found by this string id, and the server side only sets the connected
		// agents on the response it receives.
		ResourceDumpRefreshResponse answer = roundTrip("com.dynatrace.diagnostics.portlets.thread.Thread", new CustomSessionBasedRequest(UUID.randomUUID(), -1),
				read -> ((ResourceDumpRefreshResponse) read.getPortletResponseInterface()).setConnectedAgentInfos(List.of(agent())));
		assertEquals("shop-agent", answer.getConnectedAgentInfos().get(0).getName());
		// The server never set any dumps, so the list of available dumps reads back empty and not
		// null.
		assertEquals(0, answer.getAvailableDumpInfos().size());
	}

	@Test
	void agentsOverviewShutdownReachesTheServer() throws Exception {
		ShutdownAgentsRequest request = new ShutdownAgentsRequest(UUID.randomUUID(), 2);
		request.setAgentInfos(List.of(agent()));
		// The server copies the name of every agent it received into the removed-agent list, so
		// the expected answer proves the agent list reached the server intact.
		ShutdownAgentsRequestResponse answer = roundTrip("com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgent", request, read -> {
			for (AgentInfo agent : ((ShutdownAgentsRequest) read.getPortletRequestInterface()).getAgentInfos()) {
				((ShutdownAgentsRequestResponse) read.getPortletResponseInterface()).addRemovedAgentName(agent.getName());
			}
		});
		assertEquals(List.of("shop-agent"), answer.getRemovedAgentNames());
	}

	@Test
	void synchronizationParametersAreReadBack() throws Exception {
		DefaultAnalyzerParameters parameters = new DefaultAnalyzerParameters(AnalyzerType.synchronization);
		parameters.setRecordLimit(250);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamDataOutput out = new DataOutputStreamDataOutput(bytes, new IoStatsImpl());
		// Analyzer parameters go straight through the emitter and resolver, with no request
		// protocol around them.
		serializers().getEmitter().emitAnalyzerParameters(out, parameters);
		out.flush();

		AnalyzerParameters read = serializers().getResolver().resolveAnalyzerParameters(in(bytes));
		assertEquals(AnalyzerType.synchronization, read.getType());
		// The record limit of 250 is checked together with the analyzer type, so a resolver that
		// kept only the type would fail here.
		assertEquals(250, read.getRecordLimit());
	}

	/** The client writes the request, the server reads it, answers it and writes the answer, which the client reads. */
	@SuppressWarnings("unchecked")
	private static <T extends PortletResponseInterface> T roundTrip(String typeId, PortletRequestInterface request, Consumer<PortletRequestInfo> server) throws Exception {
		// The type is looked up in the singleton registry, so the id must match a registered
		// dashlet type.
		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType(typeId);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamDataOutput out = new DataOutputStreamDataOutput(bytes, new IoStatsImpl());
		// On the client side the protocol knows the dashlet type and has no answer yet; the
		// request travels wrapped in a PortletRequestInfo together with that type.
		new PortletRequestProtocol(type, null).writeRequest(new PortletRequestInfo(null, type, request, null), out, serializers().getEmitter(), null);
		out.flush();

		// The server-side protocol is built without a type; the request info it returns already
		// holds a response object, which the consumer then fills in.
		PortletRequestInfo read = new PortletRequestProtocol().readRequest(in(bytes), serializers().getResolver(), new ProgressInfoAdapter(), null);
		server.accept(read);
		// in(bytes) has already copied the request bytes, so the buffer can be reset and reused,
		// and the response written next starts at offset zero.
		bytes.reset();
		new PortletRequestProtocol().writeResponse(read.getPortletResponseInterface(), out, serializers().getEmitter(), null);
		out.flush();

		// The client supplies an empty response created for the original request by the type's
		// creator, and hands it to a protocol that knows the type.
		PortletResponseInterface answer = type.createRequestResponseCreator().createPortletResponse(request);
		// The result is cast without a check to the type the caller expects; a mismatch only
		// surfaces as a ClassCastException where the caller assigns it.
		return (T) new PortletRequestProtocol(type, answer).readResponse(in(bytes), serializers().getResolver(), null);
	}

	@SuppressWarnings("unchecked")
	private static AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> serializers() {
		return (AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface>) ClientServerSerializationFactory.getInstance()
				.getCachedSerializerHandler(Version.current);
	}

	/**
	 * Each call wraps a fresh copy of the buffer's current contents, so later writes to the buffer
	 * do not change an input that is already open.
	 */
	private static DataInputStreamDataInput in(ByteArrayOutputStream bytes) {
		return new DataInputStreamDataInput(new ByteArrayInputStream(bytes.toByteArray()), new IoStatsImpl());
	}

	/**
	 * Both dashlet tests assert this agent's name after the round trip.
	 */
	private static AgentInfo agent() {
		AgentInfo agent = new AgentInfo();
		agent.setName("shop-agent");
		agent.setHost("localhost");
		return agent;
	}
}
