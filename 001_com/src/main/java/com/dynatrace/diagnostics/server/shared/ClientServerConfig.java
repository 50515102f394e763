/*
 * Builds a client-side copy of a ServerConfig in which the mail server, Gomez convergence,
 * synthetic monitoring, BT export, licensing and analysis stream sub-configs are swapped for their
 * client variants. The copy constructor first lets ServerConfig copy the source, then rebuilds
 * each present sub-config from the source's one. The factory overrides return the same client
 * variants in place of the server ones. The proxy password for webstart is written and read in
 * encrypted form under one memento key.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.configuration.ClientGomezConvergenceConfig;
import com.dynatrace.diagnostics.global.configuration.ClientSyntheticMonitoringConfig;
import com.dynatrace.diagnostics.global.configuration.CollectorConfig;
import com.dynatrace.diagnostics.global.configuration.GomezConvergenceConfig;
import com.dynatrace.diagnostics.global.configuration.SyntheticMonitoringConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.interfaces.ClientServerBtExportConfig;
import com.dynatrace.diagnostics.server.interfaces.ClientServerLicensingConfig;
import com.dynatrace.diagnostics.server.interfaces.ServerBtExportConfig;
import com.dynatrace.diagnostics.server.interfaces.ServerLicensingConfig;
import com.dynatrace.diagnostics.server.shared.email.ClientMailserverConfig;
import com.dynatrace.diagnostics.server.shared.email.MailserverConfig;
import com.dynatrace.diagnostics.server.shared.util.AbstractAnalysisStreamConfig;
import com.dynatrace.diagnostics.server.shared.util.ClientAnalysisStreamConfig;

/**
 * A reduced {@link ServerConfig}, 
 * which additionally masks certain parts if necessary,
 * e.g. filesystem related nodes
 */
public class ClientServerConfig extends ServerConfig {
	
	private static final long serialVersionUID = 4850129454181485057L;


	/**
	 * Leaves every sub-config as ServerConfig creates it; createInstanceForCopy uses this
	 * constructor.
	 */
	public ClientServerConfig(){
		super();
	}

	/**
	 * Create a new instance using the given config
	 * @param config
	 */
	public ClientServerConfig(ServerConfig config) {
		super(config);
		
		/**
		 * Copy all the state might not be the best way.
		 * Introduction of a remote config class would be much better.
		 */
		if(getMailserverConfig() != null) {
			// Each sub-config that the base copy left non-null is replaced by a client variant
			// built from the source's sub-config. Its runtime revision is then set to the source's
			// and incremented, so the copy's revision is one step past the source's instead of
			// matching it.
			setMailserverConfig(new ClientMailserverConfig(config.getMailserverConfig()));
			getMailserverConfig().setRuntimeRevision(config.getMailserverConfig().getRuntimeRevision());
			getMailserverConfig().incrementRuntimeRevision();
		}
		
		if(getGomezConvergenceConfig() != null) {
			setGomezConvergenceConfig(new ClientGomezConvergenceConfig(config.getGomezConvergenceConfig()));
			getGomezConvergenceConfig().setRuntimeRevision(config.getGomezConvergenceConfig().getRuntimeRevision());
			getGomezConvergenceConfig().incrementRuntimeRevision();
		}
		
		if(getSyntheticMonitoringConfig() != null) {
			setSyntheticMonitoringConfig(new ClientSyntheticMonitoringConfig(config.getSyntheticMonitoringConfig()));
			getSyntheticMonitoringConfig().setRuntimeRevision(config.getSyntheticMonitoringConfig().getRuntimeRevision());
			getSyntheticMonitoringConfig().incrementRuntimeRevision();
		}
		
		if(getBtExportConfig() != null) {
			setBtExportConfig(new ClientServerBtExportConfig(config.getBtExportConfig()));
			getBtExportConfig().setRuntimeRevision(config.getBtExportConfig().getRuntimeRevision());
			getBtExportConfig().incrementRuntimeRevision();			
		}
		
		if(getLicensingConfig() != null) {
			setLicensingConfig(new ClientServerLicensingConfig(config.getLicensingConfig()));
			getLicensingConfig().setRuntimeRevision(config.getLicensingConfig().getRuntimeRevision());
			getLicensingConfig().incrementRuntimeRevision();			
		}

		if(getAnalysisStreamConfig() != null) {
			setAnalysisStreamConfig(new ClientAnalysisStreamConfig(config.getAnalysisStreamConfig()));
			getAnalysisStreamConfig().setRuntimeRevision(config.getAnalysisStreamConfig().getRuntimeRevision());
			getAnalysisStreamConfig().incrementRuntimeRevision();
		}
		
		// The same revision step is applied to the whole config only after every sub-config has
		// been replaced, and the copy is then marked deep dirty.
		setRuntimeRevision(config.getRuntimeRevision());
		incrementRuntimeRevision();
		setDeepDirty(true);
	}

	@Override
	protected MailserverConfig createMailserverConfig() {
		// Returns the client variant in place of the server mail server config; the other create
		// overrides below do the same for their own sub-configs.
		return new ClientMailserverConfig();
	}

	@Override
	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soCache) {
		super.restoreValidatedState(mi, soCache);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mCache) {
		super.saveState(memento, mCache);
	}


	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Returns a bare instance through the no-argument constructor, so copies made through this
		// hook keep the ClientServerConfig type.
		return new ClientServerConfig();
	}

	@Override
	protected CollectorConfig createLocalCollectorConfig(String mgmtAddress) {
		// The management address is ignored; each call returns a new CollectorConfig built with
		// true.
		return new CollectorConfig(true);
	}

	@Override
	protected GomezConvergenceConfig createGomezConvergenceConfig() {
		return new ClientGomezConvergenceConfig();
	}

	@Override
	protected SyntheticMonitoringConfig createSyntheticMonitoringConfig() {
		return new ClientSyntheticMonitoringConfig();
	}

	@Override
	protected ServerBtExportConfig createServerBtExportConfig() {
		return new ClientServerBtExportConfig();
	}
	
	@Override
	protected ServerLicensingConfig createServerLicensingConfig() {
		return new ClientServerLicensingConfig();
	}

	@Override
	protected AbstractAnalysisStreamConfig createAnalysisStreamConfig() {
		return new ClientAnalysisStreamConfig();
	}

	@Override
	protected void restoreProxyAuthPasswordForWebstart(MementoInterface memento) {
		// If the key is absent, the current password is kept. Only a non-null value
		// is decrypted.
		String result = memento.getString("proxyauthpassword", (String) null);
		if (result != null) {
			setProxyAuthPasswordForWebstart(encrypter.decrypt(result));
		}
	}

	@Override
	protected void saveProxyAuthPasswordForWebstart(MementoInterface memento) {
		// Writes under the same "proxyauthpassword" key that restoreProxyAuthPasswordForWebstart
		// reads; renaming it on only one side would make restore keep the current password.
		memento.putString("proxyauthpassword",
		encrypter.encrypt(getProxyAuthPasswordForWebstart()));
	}
	
}
