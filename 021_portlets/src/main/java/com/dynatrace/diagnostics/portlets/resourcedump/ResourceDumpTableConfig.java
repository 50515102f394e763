package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Date;

/**
 * Table rows can be AgentInfo, SystemProfileInfo or DumpSessionInfo. The untyped methods pick the
 * handling by exact runtime class.
 */
public abstract class ResourceDumpTableConfig extends TableConfiguration<DumpSessionInfo> 
{
	// add Agent-Info and System Profile entries to the resource dump table
	
	protected abstract void initializeTable();

    protected static final ImageReference agentImage = BaseImageManager.instance().getImageReference("agent.gif");

	protected static final ImageReference profileImage = BaseImageManager.instance().getImageReference("rule.gif");

    /**
     * These indexes must match the order of the setColumn calls in initializeColumns.
     */
    public static final int COLUMN_DUMPS = 0;
    public static final int COLUMN_AGENT = 1;
	public static final int COLUMN_SYSTEM = 2;
    public static final int COLUMN_DESCRIPTION = 3;
    
    public static String resolveDump(DumpSessionInfo dumpInfo) {
        // Dumps in a file format older than 3.1.0 are shown by their begin time as a date instead
        // of by name.
        if (dumpInfo.getFileFormatVersion().isVersionLess(Version.version_3_1_0_release)) {
            return new Date(dumpInfo.getBeginTimestamp()).toString();
        }
        return dumpInfo.getName();
    }

    public static String resolveAgent(DumpSessionInfo dumpInfo) {
        return dumpInfo.getAgentInfo().getInstanceName();
    }

    public static String resolveSystem(DumpSessionInfo dumpInfo){
    	return dumpInfo.getSystemProfileId();
    }
    
    public static String resolveSystem(AgentInfo agentInfo){
    	return agentInfo.getSystemProfileName();	
    }
    
    public static String resolveDescription(DumpSessionInfo dumpInfo) {
        return dumpInfo.getDescription();
    }

    public static final String DEFAULT_VIEW_MODE = "By Agents";

    public ResourceDumpTableConfig() 
    {
    	viewMode = DEFAULT_VIEW_MODE;
    }
    
    protected void initializeColumns() 
    {
    	// The first column is the tree column and is sorted Down by default.
    	setColumn("Agent/Dump", 300, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Down);
		setColumn("Agent",		100, TableColumnComponent.ColumnFormat.None);
		setColumn("System",		100, TableColumnComponent.ColumnFormat.None);
		setColumn("Description",100, TableColumnComponent.ColumnFormat.None);
    }
    
    protected String resolveType(DumpSessionInfo dumpInfo) {
        switch (dumpInfo.getType()) {
            case memdump_simple:
                return "Simple";
            case memdump_extended:
                return "Extended";
            case memdump_selective:
            	return "Selective";
            default:
                return "Unknown";
        }
    }

    protected String resolveVMVersion(DumpSessionInfo dumpInfo) {
        String versionString = dumpInfo.getVmVersionString();
        // A null version string, or "unknown" in any letter case, falls back to the numeric VM
        // code; unmatched codes give "Unknown".
        if (versionString == null || "UNKNOWN".equals(versionString.toUpperCase())) {
            byte vmVersion = dumpInfo.getVMVersion();
            switch (vmVersion) {
                case 1:
                    return "Java 1.4";
                case 2:
                    return "Java 1.5 or higher";
                case 3:
                    return ".NET";
                default:
                    return "Unknown";
            }
        }
        return versionString;
    }

    protected String resolveStatus(DumpSessionInfo dumpInfo)
	{
    	// Raw memory dumps get a suffix, for example "Finished (Raw)".
    	String ret = resolveCompletionStatus(dumpInfo);
    	if(dumpInfo instanceof MemoryDumpSessionInfo)
    	{
    		MemoryDumpSessionInfo memDumpInfo = (MemoryDumpSessionInfo)dumpInfo;
    		if(memDumpInfo.isRawStatus())
    		{
    			ret += " (Raw)"; //$NON-NLS-1$
    		}
    	}
		return ret;
	}

    private String resolveCompletionStatus(DumpSessionInfo info) 
    {
        // Corrupt and incomplete dumps both show "Not completed"; any other state shows an empty
        // string.
        switch (info.getState()) {
            case inprogress:
                return "In Progress";
            case finished:
                return "Finished";
            case corrupt:
            case incomplete:
                return "Not completed";
            default:
                return "";
        }
    }

    /**
     * The checks use getClass() ==, so subclasses of AgentInfo or SystemProfileInfo fall through
     * to the DumpSessionInfo cast. Any other type throws ClassCastException there.
     */
    @Override
    public final Object getValueForColumnUntyped(Object obj, int columnIndex) 
    {
    	// show agent info
    	if(obj.getClass() == AgentInfo.class)
    		return getValueForColumnForAgents((AgentInfo)obj, columnIndex);
    	
    	// show system profile
    	if(obj.getClass() == SystemProfileInfo.class)
    		return getValueForColumnForSystemProfile((SystemProfileInfo)obj, columnIndex);
    	
    	// show resource dump session
    	return getValueForColumn((DumpSessionInfo)obj, columnIndex);
	}

    /**
     * Return type for columns of the resource-Dump entries
     * 
     * @param dumpInfo : Information of the resource dump
     * @return				: described item
     */
    @Override
    public final Object getValueForColumn(DumpSessionInfo dumpInfo, int columnIndex) 
    {
    	return getValueForColumnForDumps(dumpInfo, columnIndex);
    }

    /**
     * Subclasses must overwrite and return the value for the given column for the given data object
     * @param dumpInfo The data object to get the value for. May be cast to correct type.
     * @param columnIndex The column to get the value for
     * @return May be displayed with {@link Object#toString()}.
     */
    protected abstract Object getValueForColumnForDumps(DumpSessionInfo dumpInfo, int columnIndex);

    /**
     * Return type for columns of the given elements
     * @param agentInfo : AgentInfo element
     * @param columnIndex : Index of the column
     * @return				: described item
     */
    private final Object getValueForColumnForAgents(AgentInfo agentInfo, int columnIndex) 
    {
    	// A connected agent is marked with a trailing "*"; a disconnected one uses
    	// getInstanceName(false).
    	if(columnIndex == COLUMN_DUMPS)
    	{
    		if(agentInfo.getConnected())
    			return agentInfo.getInstanceName() + "*";
    		else
    			return agentInfo.getInstanceName(false);
    	}
    	
    	// The system column is filled only for connected agents; every other cell of an agent row
    	// is empty.
    	if(columnIndex == COLUMN_SYSTEM)
    	{
    		if(agentInfo.getConnected())
    			return resolveSystem(agentInfo);
    	}
    	
    	return "";
    }

    /**
     * Return the value for System-Profile information
     * @param profile	the system profile entry
     * @param colIdx	index of the column
     * @return the system id for the first column, otherwise an empty string
     */
    private final Object getValueForColumnForSystemProfile(SystemProfileInfo profile, int colIdx) 
    {
		// A system profile row shows only its ID, in the first column.
		if(colIdx == COLUMN_DUMPS)
		{
			return profile.getSystemId();
		}
    	
		return "";
	}

     @Override
     public ImageReference getImageReferenceForColumnUntyped(Object obj, int columnIndex) 
     {    	
         // Icons appear only in the first column, and dump rows get none.
         if(columnIndex != COLUMN_DUMPS) 
             return null;
         
         // agent entry
         if(obj.getClass() == AgentInfo.class)
        	 return agentImage;

         // system profile entry
         if(obj.getClass() == SystemProfileInfo.class)
        	 return profileImage;
         
         return null;
         
     }

    /**
     * Compares dump entries by their begin times, other entries by their column values
     */
    @Override
    public int compareUntyped(Object e1, Object e2, int columnIndex) 
    {
        // Two dumps always sort by begin timestamp, whatever the column.
        if(e1 instanceof DumpSessionInfo && e2 instanceof DumpSessionInfo) {
            DumpSessionInfo di1 = (DumpSessionInfo) e1;
            DumpSessionInfo di2 = (DumpSessionInfo) e2;
            return CompareUtils.compareLong(di1.getBeginTimestamp(), di2.getBeginTimestamp());
        }
        
        boolean isAgent1 = (e1.getClass() == AgentInfo.class) ? true : false;
        boolean isAgent2 = (e2.getClass() == AgentInfo.class) ? true : false;
        
        // both agents or both no agents, so compare the column values
        if(isAgent1 == isAgent2)
        {
        	// Values are compared as strings; if either value is null the entries count as equal.
        	Object valueForColumn1 = getValueForColumnUntyped(e1, columnIndex);
        	Object valueForColumn2 = getValueForColumnUntyped(e2, columnIndex);
        	if(valueForColumn1 != null && valueForColumn2 != null) {
        	            String string1 = valueForColumn1.toString();
        	            String string2 = valueForColumn2.toString();

        	            return CompareUtils.compareString(string1, string2);
        	} 
        	else 
        	{
        	    return 0;
        	}
        }

        // Reached only when exactly one entry is an agent; the agent entry sorts after the
        // other one.
        if(isAgent1 == !isAgent2)
        	return isAgent1 ? 1 : -1;
        
        return 0;
    }
     

}
