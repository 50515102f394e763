package com.dynatrace.diagnostics.plugin.actionhelper;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.plugin.extendedexecutor.GenericExecutor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Static helpers that collect, per SourceType, the distinct source names and hosts into a map the
 * caller owns. Entries are changed in place. Each entry keeps both a list and a ", "-joined string
 * of the same values.
 */
public class ActionHelper implements ActionConstants {
    
	/**
	 * Add a source type to the report
	 * @param type  : the type of source reference
	 * @param map   : a map to count sources and names per type 
	 * @param names : a list of names to be associated to the source
	 * @throws RuntimeException if  {@link SourceReferences} object is null or unusable
	 */
	public static void addSource(SourceType type, Map<SourceType, SourceReferences> map, Collection<String> names) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering addSource(SourceType type, Map<SourceType, SourceReferences> map, Collection<String> names) method");
		}
		SourceReferences sourceRefs;
		List<String> sourceNamesList;

        if (map.containsKey(type) ) {
            //SourceType is already in the result so we need to get the SourceReferences object from the result
        	sourceRefs = map.get(type);
        	// A key that maps to null counts as corrupt state and throws rather than being
        	// replaced.
        	if (sourceRefs == null) {
        		GenericExecutor.log.severe("addSource agent-group method: SourceReference object must not be null");
        		throw new RuntimeException ("SourceReference object must not be null");
        	} else
        		sourceNamesList = sourceRefs.getSourceNames();

    		// For an existing type, null or empty names leaves the entry unchanged. A null name
    		// list inside the entry still throws first.
    		if (sourceNamesList == null || names == null || names.isEmpty() ) {
    			if (sourceNamesList == null) {
    				GenericExecutor.log.severe("addSource agent-group method:  SourceNames should not be null");
    				throw new RuntimeException (" SourceNames should not be null");
    			}
    			else
    				return;
    		}

        	for (String name : names) {
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource agent-group method: source name '"+name+"'");
				}
                // Null, empty and "@" names are skipped, and so are names already in the list.
                // Each kept name is added once, in arrival order.
                if (name != null && !name.isEmpty() &&  !name.equals("@") && !sourceNamesList.contains(name)) {
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource agent-group method: sourceNames.contains(name) " +sourceNamesList.contains(name));
					}
                    sourceNamesList.add(name);
                    // add name to all names to the end
        			String allNames;
        			// The joined string grows as "a", then "a, b". The duplicate test is
        			// String.contains on the whole joined text, not a match against single
        			// entries.
        			if  ((allNames = sourceRefs.getAllNames()) != null && !allNames.isEmpty()) {
        				if (!allNames.contains(name)) {
        					sourceRefs.setAllNames(new StringBuilder(allNames).append(", ").append(name).toString());
        				}
        			} else
        				sourceRefs.setAllNames(name);
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource agent-group method: add name to the ALL_NAMES variable: '"+sourceRefs.getAllNames()+"'");
					}
                }
        	}
	    } else {
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("addSource agent-group method: New type '"+type.name()+"'");
			}
	    	sourceRefs = new SourceReferences();
	    	sourceNamesList = sourceRefs.getSourceNames();
    		if (names != null && !names.isEmpty() ) {
    	    	for (String name : names) {
    				if (GenericExecutor.log.isLoggable(Level.FINER)) {
    					GenericExecutor.log.finer("addSource agent-group method: source name '"+name+"'");
    				}
		            if (name != null && !name.isEmpty() &&  !name.equals("@") && !sourceNamesList.contains(name)) {
		                sourceNamesList.add(name);
						String allNames;
						if  ((allNames = sourceRefs.getAllNames()) != null && !allNames.isEmpty()) {
							if (!allNames.contains(name)) {
								sourceRefs.setAllNames(new StringBuilder(allNames).append(", ").append(name).toString());
							}
						} else
							sourceRefs.setAllNames(name);
						if (GenericExecutor.log.isLoggable(Level.FINER)) {
							GenericExecutor.log.finer("addSource agent-group method: add name to the ALL_NAMES variable: '"+sourceRefs.getAllNames()+"'");
						}
		            }
		        }
	    	}    	        
	        // A new type is put into the map even when names is null, empty or fully filtered out.
	        // Later calls for that type then take the existing-type branch.
	        map.put(type, sourceRefs);
	    }
	}

	/**
	 * Add a source type with host name to the report
	 * @param type  : the type of source reference
	 * @param map   : a map to count sources and names per type 
	 * @param name  : the name to be associated to the source
	 * @param host  : the host to be associated to the source
	 * @throws RuntimeException if a  {@link SourceReferences} object or one of its lists is null
	 */
	public static void addSource(SourceType type, Map<SourceType, SourceReferences> map, String name, String host) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering addSource(SourceType type, Map<SourceType, SourceReferences> map, String name, String host) method");
		}

		SourceReferences sourceRefs;
		List<String> sourceNamesList;
		List<String> sourceHostsList;
		// sNameHost stays empty unless both name and host are usable, for example name "agent1"
		// and host "hostA" give "agent1@hostA". An empty sNameHost never changes the name@host
		// string.
		String sNameHost = "";
		String sNameHostAll = "";

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("entering method addSource(SourceType type, Map<SourceType, SourceReferences> map, String name, String host)...");
		}

		if (map.containsKey(type) ) {
			//SourceType is already in the result so we need to get the SourceReferences object from the result
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("addSource method: Existing type '"+type.name()+"'");
			}

			sourceRefs = map.get(type);
			if (sourceRefs == null) {
				GenericExecutor.log.severe("addSource method: SourceReference object must not be null");
				throw new RuntimeException ("SourceReference object must not be null");
			}	        	
			// A name of "-" counts as absent, like null or empty. The host is still processed
			// below.
			if (name != null && !name.isEmpty() &&  !name.equals("-")) {
				// we have a name so we need to check whether to add it to the list of all names and the name@host entries
				if  ((sourceNamesList = sourceRefs.getSourceNames()) != null && !sourceNamesList.contains(name)) {
					// there is a List already and we need to add the name
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource method: source name '"+name+"'");
					}
					sourceNamesList.add(name);
				} else {
					if (sourceNamesList == null) {
						GenericExecutor.log.severe("addSource method: allNames List object must not be null");
						throw new RuntimeException ("allNames List object must not be null");
					}
				}	
				// add name to all names to the end of it
				String allNames;
				if  ((allNames = sourceRefs.getAllNames()) != null && !allNames.isEmpty()) {
					if (!allNames.contains(name)) {
						sourceRefs.setAllNames(new StringBuilder(allNames).append(", ").append(name).toString());
					}
				} else
					sourceRefs.setAllNames(name);
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add name to the ALL_NAMES variable: '"+sourceRefs.getAllNames()+"'");
				}
				if (host != null && !host.isEmpty() &&  !host.equals("-")) {
					sNameHost = new StringBuilder(name).append("@").append(host).toString();
				}
				// A null name@host string is replaced by this single entry. A non-empty one is
				// only extended when sNameHost is not already contained in it.
				if (!sNameHost.isEmpty() && ((sNameHostAll = sourceRefs.getAllNameHosts()) != null)) {
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource method: sNameHost variable: '"+sNameHost+"'");
					}
					if (!sNameHostAll.isEmpty() && !sNameHostAll.contains(sNameHost)) {
						sourceRefs.setAllNameHosts(new StringBuilder(sNameHostAll).append(", ").append(sNameHost).toString());
					} else if (sNameHostAll.isEmpty())
						sourceRefs.setAllNameHosts(sNameHost);
				} else if (!sNameHost.isEmpty())
					sourceRefs.setAllNameHosts(sNameHost);

				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add host to the ALL_NAME_HOSTS variable: '"+sourceRefs.getAllNameHosts()+"'");
				}

			}
			// Hosts are handled on their own, so a valid host is recorded even when the name was
			// absent or "-".
			if (host != null && !host.isEmpty() &&  !host.equals("-")) {
				// we have got a host
				if ((sourceHostsList = sourceRefs.getSourceHosts()) != null && !sourceHostsList.contains(host)) {
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource method: source host '"+host+"'");
					}
					sourceHostsList.add(host);
				} else {
					if (sourceHostsList == null) {
						GenericExecutor.log.severe("addSource method: allHosts List object must not be null");
						throw new RuntimeException ("allHosts List object must not be null");
					}
				}	
				String allHosts;
				if ((allHosts = sourceRefs.getAllHosts()) != null && !allHosts.isEmpty()) {
					if (!allHosts.contains(host))
						sourceRefs.setAllHosts(new StringBuilder(allHosts).append(", ").append(host).toString());
				} else 
					sourceRefs.setAllHosts(host);
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable: '"+sourceRefs.getAllHosts()+"'");
				}
			}
		} else {
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("addSource method: New type '"+type.name()+"'");
			}
			// we need to create a result for a new type an init it
			sourceRefs = new SourceReferences();
			// A fresh SourceReferences is expected to return non-null lists, so these adds need no
			// null checks. The strings start from the single value.
			if (name != null && !name.isEmpty() &&  !name.equals("-")) {
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: source name '"+name+"'");
				}
				sourceRefs.getSourceNames().add(name);
				sourceRefs.setAllNames(name);
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add name to the ALL_NAMES variable: '"+sourceRefs.getAllNames()+"'");
				}
				if (host != null && !host.isEmpty() &&  !host.equals("-"))
					sNameHost = new StringBuilder(name).append("@").append(host).toString();
				else
					sNameHost = "";
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: sNameHost variable: '"+sNameHost+"'");
				}
				if (!sNameHost.isEmpty())
					sourceRefs.setAllNameHosts(sNameHost);
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add name@host to the ALL_NAME_HOSTS variable: '"+sourceRefs.getAllNameHosts()+"'");
				}
			}
			if (host != null && !host.isEmpty() &&  !host.equals("-")) {
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: source host '"+host+"'");
				}
				sourceRefs.getSourceHosts().add(host);
				sourceRefs.setAllHosts(host);
			}
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable: '"+sourceRefs.getAllHosts()+"'");
			}
			map.put(type, sourceRefs);
		}


		// Every non-Server call also records its host under SourceType.Server, so that entry
		// gathers the hosts of all types. Server calls skip this step because they already updated
		// that entry above. The comparison uses name(), so type must not be null.
		if (!(type.name()).equals(SourceType.Server.name())){
			// also record the host under the Server SourceType
			sourceRefs = map.get(SourceType.Server) ;
			if (sourceRefs != null) {
				if (host != null && !host.isEmpty() &&  !host.equals("-")) {
					// Only the host list and host string of the Server entry change here. Its
					// names and name@host values stay as they are.
					if ((sourceHostsList = sourceRefs.getSourceHosts()) != null && !sourceHostsList.contains(host)) {
						sourceRefs.getSourceHosts().add(host);
					}   else {
						if (sourceHostsList == null) {
							GenericExecutor.log.severe("addSource method: allHosts List object must not be null");
							throw new RuntimeException ("allHosts List object must not be null");
						}
					}	
					String allHosts;
					// A null or empty host string on the Server entry is simply set to this host.
					if ((allHosts = sourceRefs.getAllHosts()) != null) {
						if (GenericExecutor.log.isLoggable(Level.FINER)) {
							GenericExecutor.log.finer("addSource method: add host to the allHosts string of the Server SourceType, source host '"+host+"', allHosts string is '"+allHosts+"'");
						}
						if (!allHosts.isEmpty() && !allHosts.contains(host)) {
							sourceRefs.setAllHosts(new StringBuilder(allHosts).append(", ").append(host).toString());
						} else if (allHosts.isEmpty())
							sourceRefs.setAllHosts(host);
					} else 
						sourceRefs.setAllHosts(host);
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable of the SourceType Server: '"+sourceRefs.getAllHosts()+"'");
					}
				}
			} else {
				// With no Server entry yet, one is created that holds only this host and no names.
				// Its check differs from the others: it does not exclude "-".
				if (host != null && !host.isEmpty()) {
					// we have to create a new SourceReference for the Server SourceType with only host information
					sourceRefs = new SourceReferences();
					sourceRefs.getSourceHosts().add(host);
					sourceRefs.setAllHosts(host);
					map.put(SourceType.Server, sourceRefs);
				}
			}
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				if (sourceRefs != null) 
					GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable of the SourceType Server: '"+sourceRefs.getAllHosts()+"'");
				else
					GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable of the SourceType Server is not defined yet because sourceReference object is null");
			}
		}
	}	

}
