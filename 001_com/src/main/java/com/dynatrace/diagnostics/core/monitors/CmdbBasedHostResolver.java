/*
 * Resolves a host expression into host configurations taken from the CMDB configuration. A host
 * expression is a list of partial expressions whose results are united, and each partial
 * expression is a list of terms whose results are intersected. Each term matches CMDB hosts by the
 * host's own key, by one of its host group keys, or by its site key. Every match becomes a new
 * HostServiceSpecificConfig that carries the service name, the host's runtime id and its address
 * as name. One field holds the configuration, which the constructor and setter replace; while it
 * is null, every lookup returns an empty set.
 */
package com.dynatrace.diagnostics.core.monitors;

import com.dynatrace.diagnostics.scheduling.api.config.HostServiceSpecificConfig;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbConfig;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReferenceContainer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteReference;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class contains methods to get the list of CMDB based hosts
 */
public class CmdbBasedHostResolver implements HostResolver {

	/**
	 * Configuration read by every term lookup; may be null, in which case all terms resolve to no
	 * hosts.
	 */
	private CmdbConfig cmdbConfig;
	
	public CmdbBasedHostResolver( CmdbConfig config ) {
		cmdbConfig = null;
		this.cmdbConfig = config;
	}

	/**
	 * Unites the results of all partial expressions, so a host found by any one of them is
	 * returned. A null expression or a null or empty list of partials gives an empty set. Example:
	 * partials resolving to {a,b} and {b,c} give {a,b,c}.
	 */
	@Override
	public Set<HostServiceSpecificConfig> resolve( MasterMonitorConfig.HostExpression hostExpression, String serviceName ) {
		Set<HostServiceSpecificConfig> ret = new HashSet<HostServiceSpecificConfig>();
		
		if( hostExpression != null && hostExpression.getPartialHostExpressions() != null && !hostExpression.getPartialHostExpressions().isEmpty() ) 
		{
			Iterator<MasterMonitorConfig.PartialHostExpression> partialHostExpressionIterator = hostExpression.getPartialHostExpressions().iterator();
			while( partialHostExpressionIterator.hasNext() ) {
				ret.addAll( this.resolve( partialHostExpressionIterator.next(), serviceName ) );
			}			
		}
		return ret;
	}

	/**
	 * Intersects the results of all terms: a host is returned only if every term found it. Because
	 * each term builds new config objects, a host counts as present in another term only through
	 * HostServiceSpecificConfig's equals and hashCode. A null partial or a null or empty term list
	 * gives an empty set.
	 */
	public Set<HostServiceSpecificConfig> resolve( MasterMonitorConfig.PartialHostExpression partialHostExpression, String serviceName ) {
		Set<HostServiceSpecificConfig> ret = new HashSet<HostServiceSpecificConfig>();
		
		if( partialHostExpression != null && partialHostExpression.getHostExpressionTerms() != null && !partialHostExpression.getHostExpressionTerms().isEmpty() ) 
		{
			// Keeps each term's result for the membership check and remembers the smallest one,
			// since the intersection cannot be larger than it. Example: terms giving 5, 2 and 7
			// hosts mean only the 2 hosts of the second term are checked against all three.
			ArrayList<Collection<HostServiceSpecificConfig>> hostsPerTerm = new ArrayList<Collection<HostServiceSpecificConfig>>();
			Collection<HostServiceSpecificConfig> smallestList = null;
			Iterator<MasterMonitorConfig.HostExpressionTerm> hostExpressionTermIterator = partialHostExpression.getHostExpressionTerms().iterator();
			Iterator<HostServiceSpecificConfig> hostIterator;
			HostServiceSpecificConfig host;
			Collection<HostServiceSpecificConfig> hosts;
			
			/* Loop through the expression terms */
			while( hostExpressionTermIterator.hasNext() ) {
				hosts = this.resolve( hostExpressionTermIterator.next(), serviceName );
				if( smallestList == null ) {
					smallestList = hosts;
				} else if( smallestList.size() > hosts.size() ) {
					smallestList = hosts;
				}
				hostsPerTerm.add( hosts );
			}
			
			/* Skip the look up if no expression term was resolved */
			if( smallestList != null ) {
				boolean foundEverywhere;
				Iterator<Collection<HostServiceSpecificConfig>> perTermIterator;
	
				hostIterator = smallestList.iterator();
				while( hostIterator.hasNext() ) {
					host = hostIterator.next();
					
					/* Validate specific host in every expression term */
					perTermIterator = hostsPerTerm.iterator();
					// The smallest result is also in hostsPerTerm, so each host is checked against
					// its own list too and always passes that check.
					foundEverywhere = true;
					while( perTermIterator.hasNext() ) {
						if( !perTermIterator.next().contains( host ) ) {
							foundEverywhere = false;
							break;
						}
					}
					// Example: term results {a,b} and {b,c} add only b.
					if( foundEverywhere ) {
						ret.add( host );
					}
				}
			}
		}
		return ret;		
	}

	/**
	 * Compares the term's expression string with CMDB key ids, chosen by the term type: host key,
	 * host group key or site key. A null term, type or expression string gives an empty set, as
	 * does a type matching none of the three cases.
	 */
	public Set<HostServiceSpecificConfig> resolve( MasterMonitorConfig.HostExpressionTerm hostExpressionTerm, String serviceName ) {
		Set<HostServiceSpecificConfig> ret = new HashSet<HostServiceSpecificConfig>();
		CmdbHostReferenceContainer cmdbHostReferenceContainer;
		HostServiceSpecificConfig hostServiceSpecificConfig;
		Iterator<CmdbHostReference> cmdbHostReferenceIterator;
		CmdbHostReference cmdbHost;

		/* No configuration exists, nothing to do */
		if( this.cmdbConfig == null ) {
			return ret;
		}
		
		if( hostExpressionTerm != null && hostExpressionTerm.getType() != null && hostExpressionTerm.getExpressionTerm() != null ) 
		{
			switch( hostExpressionTerm.getType() ) 
			{
				case host : 
				{
					cmdbHostReferenceContainer = this.cmdbConfig.getHosts();
					if( cmdbHostReferenceContainer != null ) 
					{
						cmdbHostReferenceIterator = cmdbHostReferenceContainer.iterator();
						while( cmdbHostReferenceIterator.hasNext() ) 
						{
							cmdbHost = cmdbHostReferenceIterator.next();
							// Every CMDB host is scanned, so more than one host with this key each
							// adds a config.
							if( cmdbHost.getKeyId().equals( hostExpressionTerm.getExpressionTerm() ) ) 
							{
								hostServiceSpecificConfig = new HostServiceSpecificConfig();
								hostServiceSpecificConfig.setServiceId( serviceName );
								hostServiceSpecificConfig.getHost().setRuntimeId( cmdbHost.getRuntimeId() );
								// The host name is set from the CMDB address, not from the key
								// that matched.
								hostServiceSpecificConfig.getHost().setName( cmdbHost.getDataObjectReadOnly().getAddress() );
								ret.add( hostServiceSpecificConfig );
							}
						}
					}
					break;
				}
				case hostGroup :
				{
					cmdbHostReferenceContainer = this.cmdbConfig.getHosts();
					if( cmdbHostReferenceContainer != null ) 
					{
						Iterator<CmdbHostgroupReference> cmdbHostgroupReferenceIterator;
						CmdbHostgroupReference cmdbHostgroup;
						cmdbHostReferenceIterator = cmdbHostReferenceContainer.iterator();
						while( cmdbHostReferenceIterator.hasNext() ) 
						{
							cmdbHost = cmdbHostReferenceIterator.next();
							// Hosts without a host group list are skipped; a host is added once
							// for each of its groups whose key matches.
							Collection<CmdbHostgroupReference> cmdbHostgroupReferenceContainer = cmdbHost.getDataObjectReadOnly().getHostgroups();
							if( cmdbHostgroupReferenceContainer != null ) 
							{
								cmdbHostgroupReferenceIterator = cmdbHostgroupReferenceContainer.iterator();
								while( cmdbHostgroupReferenceIterator.hasNext() ) 
								{
									cmdbHostgroup = cmdbHostgroupReferenceIterator.next();
									if( cmdbHostgroup.getKeyId().equals( hostExpressionTerm.getExpressionTerm() ) ) 
									{
										hostServiceSpecificConfig = new HostServiceSpecificConfig();
										hostServiceSpecificConfig.setServiceId( serviceName );
										hostServiceSpecificConfig.getHost().setRuntimeId( cmdbHost.getRuntimeId() );
										hostServiceSpecificConfig.getHost().setName( cmdbHost.getDataObjectReadOnly().getAddress() );
										ret.add( hostServiceSpecificConfig );
									}
								}
							}
						}
					}
					break;
				}
				case site : 
				{
					cmdbHostReferenceContainer = this.cmdbConfig.getHosts();
					if( cmdbHostReferenceContainer != null ) 
					{
						cmdbHostReferenceIterator = cmdbHostReferenceContainer.iterator();
						while( cmdbHostReferenceIterator.hasNext() ) 
						{
							cmdbHost = cmdbHostReferenceIterator.next();
							CmdbSiteReference cmdbSiteReference = cmdbHost.getDataObjectReadOnly().getSite();
							// Hosts without a site are skipped.
							if( cmdbSiteReference != null && cmdbSiteReference.getKeyId().equals( hostExpressionTerm.getExpressionTerm() ) ) 
							{
								hostServiceSpecificConfig = new HostServiceSpecificConfig();
								hostServiceSpecificConfig.setServiceId( serviceName );
								hostServiceSpecificConfig.getHost().setRuntimeId( cmdbHost.getRuntimeId() );
								hostServiceSpecificConfig.getHost().setName( cmdbHost.getDataObjectReadOnly().getAddress() );
								ret.add( hostServiceSpecificConfig );
							}
						}
					}
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * The method sets the current CMDB configuration
	 * @param cmdbConfig
	 */
	public void setCmdbConfig( CmdbConfig cmdbConfig ) 
	{
		// Takes effect on the next resolve call; results already returned keep the values taken
		// from the old configuration.
		this.cmdbConfig = cmdbConfig;
	}
	
	public CmdbConfig getCmdbConfig() 
	{
		return this.cmdbConfig;
	}
}
