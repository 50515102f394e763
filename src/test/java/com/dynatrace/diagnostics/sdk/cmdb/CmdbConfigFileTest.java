/*
 * Builds a CmdbConfig with one site, one host group, one host and one collector, stores it through
 * CmdbFileConfigHelper into a temporary file and loads it back. It checks how host keys are
 * normalized and deduplicated, what is left out of the file, and that references between entries
 * resolve to the entries the loaded configuration holds.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.server.shared.CmdbFileConfigHelper;

class CmdbConfigFileTest {

	@TempDir
	File dir;

	@Test
	void cmdbConfigStoredToFileLoadsBackWithItsReferencesResolved() throws Exception {
		CmdbConfig config = new CmdbConfig();
		CmdbSite site = new CmdbSite();
		site.setDescription("Linz");
		CmdbSiteIp ip = new CmdbSiteIp();
		ip.setIp("10.1.0.0");
		site.getIps().add(ip);
		// The host points at this reference rather than at the site itself, which is what the
		// identity check after loading relies on.
		CmdbSiteReference siteRef = new CmdbSiteReference("linz", site);
		config.getSites().add(siteRef);
		CmdbHostgroup group = new CmdbHostgroup();
		group.setDescription("web servers");
		CmdbHostgroupReference groupRef = new CmdbHostgroupReference("web", group);
		config.getHostgroups().add(groupRef);
		CmdbHost host = new CmdbHost();
		host.setAddress("10.1.0.7");
		host.setSite(siteRef);
		host.getHostgroups().add(groupRef);
		config.getHosts().add(new CmdbHostReference("WebHost1", host));
		// The same host is added a second time under the same mixed-case key, and the size check
		// after loading counts what remains.
		config.getHosts().add(new CmdbHostReference("WebHost1", host));
		CmdbCollector collector = new CmdbCollector();
		collector.setHost("collector.example.org");
		collector.setEmbedded(true);
		config.getCollectors().add(new CmdbCollectorReference("Embedded", collector));
		// Set to 42 so that the 0 read back shows this value came from a fresh object, not from
		// the file.
		config.setRuntimeRevision(42);

		File file = new File(dir, "cmdb.xml");
		CmdbFileConfigHelper.storeConfiguration(config, file);
		CmdbConfig loaded = CmdbFileConfigHelper.loadConfiguration(file);

		// key ids are lower case and the duplicate is gone; the runtime revision is not stored
		assertEquals(1, loaded.getHosts().size());
		// With only one host left, the first element of the iterator is that host.
		CmdbHostReference hostRef = loaded.getHosts().iterator().next();
		assertEquals("webhost1", hostRef.getKeyId());
		assertEquals(0, loaded.getRuntimeRevision());
		CmdbHost loadedHost = hostRef.getDataObjectReadOnly();
		assertEquals("10.1.0.7", loadedHost.getAddress());
		// the host names the site and groups of the configuration, not copies
		assertSame(loaded.getSites().get("linz"), loadedHost.getSite());
		// A host's groups form a list, and index 0 is the single group that was added.
		assertSame(loaded.getHostgroups().get("web"), loadedHost.getHostgroups().get(0));
		assertEquals("10.1.0.0", loadedHost.getSite().getDataObjectReadOnly().getIps().get(0).getIp());
		CmdbCollector loadedCollector = loaded.getCollectors().get("Embedded").getDataObjectReadOnly();
		assertEquals("collector.example.org", loadedCollector.getHost());
		// The collector's host and embedded flag are both read back from the file.
		assertEquals(true, loadedCollector.isEmbedded());
	}
}
