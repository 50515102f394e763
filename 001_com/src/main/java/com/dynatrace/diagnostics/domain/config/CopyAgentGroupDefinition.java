/*
 * Holds the parameters for copying an agent group: required names for the source group, template,
 * system profile and target group, plus an optional agent mapping container. Instances are made
 * through the nested Builder, whose setters may be called in any order. Its build method wraps a
 * single custom agent mapping into a new container and passes everything to the constructor, which
 * rejects any missing name with a NullPointerException.
 */
package com.dynatrace.diagnostics.domain.config;

import com.dynatrace.diagnostics.global.AgentMappingContainer;
import com.dynatrace.diagnostics.global.AgentMappingReference;

import java.util.Objects;

import javax.annotation.Nullable;

public class CopyAgentGroupDefinition {

	private final String sourceAgentGroupName;
	private final String templateName;
	private final String systemProfileName;
	private final String targetAgentGroup;
	/**
	 * Null when no custom agent mapping was given to the builder.
	 */
	private final AgentMappingContainer agentMappings;
	
	/**
	 * Package-private, so code outside the package must go through builder(). The four names are
	 * checked here, so a Builder with any of them unset fails only at build time.
	 */
	CopyAgentGroupDefinition(final String sourceAgentGroupName, final String templateName, final String systemProfileName,
			final String targetAgentGroup, @Nullable final AgentMappingContainer agentMappings) {
		
		super();
		
		this.sourceAgentGroupName = Objects.requireNonNull(sourceAgentGroupName, "The source agent group name must not be null");
		this.templateName = Objects.requireNonNull(templateName, "The template name must not be null");
		this.systemProfileName = Objects.requireNonNull(systemProfileName, "The system profile name must not be null");
		this.targetAgentGroup = Objects.requireNonNull(targetAgentGroup, "The target agent group name must not be null");
		this.agentMappings = agentMappings;
	}
	
	
	public String getSourceAgentGroupName() {
		return sourceAgentGroupName;
	}
	
	public String getTemplateName() {
		return templateName;
	}
	
	public String getSystemProfileName() {
		return systemProfileName;
	}
	
	public String getTargetAgentGroup() {
		return targetAgentGroup;
	}
	
	public AgentMappingContainer getAgentMappings() {
		return agentMappings;
	}
	
	
	public static Builder builder() {
		return new Builder();
	}
	
	
	/**
	 * Mutable; each setter returns the builder for chaining, and a later call to the same setter
	 * overwrites the earlier value.
	 */
	public static class Builder {

		private String sourceAgentGroupName;
		private String targetAgentGroup;
		private String templateName;
		private String systemProfileName;
		private AgentMappingReference customAgentMapping;
		
		
		public Builder usingSourceAgentGroup(final String name) {
			this.sourceAgentGroupName = name;
			return this;
		}
		
		public Builder usingTemplate(final String name) {
			this.templateName = name;
			return this;
		}
		
		public Builder toSystemProfile(final String systemProfileName) {
			this.systemProfileName = systemProfileName;
			return this;
		}
		
		public Builder toTargetAgentGroup(final String targetAgentGroup) {
			this.targetAgentGroup = targetAgentGroup;
			return this;
		}
		
		
		public CopyAgentGroupDefinition build() {
			final AgentMappingContainer _agentMappings = buildAgentMappings();
			
			return new CopyAgentGroupDefinition(sourceAgentGroupName, templateName, systemProfileName, targetAgentGroup,
					_agentMappings);
		}


		/**
		 * Creates a new container on each call, so definitions built from the same builder never
		 * share one; without a custom mapping the result is null.
		 */
		private AgentMappingContainer buildAgentMappings() {
			if (customAgentMapping == null) {
				return null;
				
			} else {
				final AgentMappingContainer agentMappings = new AgentMappingContainer();
				agentMappings.add(customAgentMapping);
				return agentMappings;
			}
		}


		public Builder usingCustomAgentMapping(final AgentMappingReference referenceObject) {
			this.customAgentMapping = referenceObject;
			return this;
		}
		
	}

}
