/*
 * Declares a cache of auto-detected applications, where entries are added and removed by tenant
 * and process group name and are looked up through an application configuration.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;

public interface AutoDetectedApplicationCacheInterface {
	
	void addAutodetectedApplication(String tenantId,String processGroupName, Application.AutoDetectType autoDetectType);
	
	Collection<Application> getAutodetectedApplications(ApplicationConfig profileConfig);
	
	Application getAutodetectedApplication(ApplicationConfig profileConfig, String processGroupName);
	
	void remove(String tenantId, String processGroupName);

}
