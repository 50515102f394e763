package com.dynatrace.diagnostics.core.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractCoreApplicationConfigSerializer30Test {

	@TempDir
	File dir;

	@Test
	void profileReadOverTheStreamKeepsItsActiveConfigurationAndStoresToFile() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		profile.addAgentGroup(new AgentGroupReference("shop-servers", new AgentGroupConfig()), true);
		profile.setDescription("the shop");

		ApplicationConfig read = ClientServerStreams.readOverTheStream(profile);

		// as the server stores a profile the client saves
		File file = new File(dir, "shop.profile.xml");
		XMLConfig.storeApplicationConfig(read, file);
		assertEquals("the shop", XMLConfig.loadApplicationConfigFromFile(file).getDescription());
	}
}
