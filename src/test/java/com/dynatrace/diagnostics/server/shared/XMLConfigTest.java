package com.dynatrace.diagnostics.server.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;

class XMLConfigTest {

	@TempDir
	File dir;

	@Test
	void systemProfileStoredToFileReadsBackItsAgentGroup() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		profile.addAgentGroup(new AgentGroupReference("shop-servers", new AgentGroupConfig()), true);
		profile.getAgentSettingsConfig(profile.getAgentGroup("shop-servers")).setStringCaptureLength((short) 64);

		File file = new File(dir, "shop.profile.xml");
		XMLConfig.storeApplicationConfig(profile, file);
		ApplicationConfig restored = XMLConfig.loadApplicationConfigFromFile(file);

		AgentGroupReference group = restored.getAgentGroup("shop-servers");
		assertNotNull(group.getDataObjectReadOnly());
		assertEquals(1, restored.getAgentGroups().size());
		assertSame(group, restored.getAgentGroup(restored.getAgentSettingsConfig(group)));
		assertEquals(64, restored.getAgentSettingsConfig(group).getStringCaptureLength());
	}
}
