package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;

/**
 * Represents a thread in a tree structure
 */
public class ThreadDumpTreeNode extends VirtualTreeNode<ThreadInfo> {

    private ThreadInfo threadInfo;
    
    
    /**
     * Creates the object for a thread.
     * @param threadInfo Thread object containing all data.
     */
    public ThreadDumpTreeNode(ThreadInfo threadInfo) {
       // threadInfo must not be null, because its name becomes the node label.
       this(threadInfo.getName(), threadInfo);
    }
    
    
    /**
     * Creates the object for a thread.
     * @param name Display name of the tree node.
     * @param threadInfo Thread object containing all data.
     */
    public ThreadDumpTreeNode(String name, ThreadInfo threadInfo) {
       // The base node gets null as its data; the ThreadInfo is kept in this class's own field and
       // returned by getData.
       super(name, null);
       this.threadInfo = threadInfo;
    }

    
    /**
     * Static helper method to enable the portlet to create the nodes.<br>
     * @param threadInfo Thread data object.
     * @param dump Dump this thread is from.
     * @return Created tree node.  
     */
    public static ThreadDumpTreeNode createThreadComparisonNode(ThreadInfo threadInfo, DumpSessionInfo dump) {
    	// With no dump the label is the thread name. With a dump it is replaced by the dump label,
    	// plus " on <instance>" when agent info exists, so the same thread from different dumps
    	// can be told apart.
    	String name = threadInfo.getName();
    	if (dump != null) {
    		name = ResourceDumpTableConfig.resolveDump(dump);
    		AgentInfo agentInfo = dump.getAgentInfo();
    		if (agentInfo != null) {
    			name += " on " +  agentInfo.getInstanceName();
    		}
    	}
    	ThreadDumpTreeNode node = new ThreadDumpTreeNode(name, threadInfo);
    	node.setImage(ImageManager.instance().getImageReference("thread.gif"));
        return node;
    }
    
    /**
     * Returns the thread info object. The thread info objects are compared in the analytics part.<br>
     * Return the data object not the tree node for comparing the threads. 
     * @return Thread Info object.
     */
    @Override
	public Object getData() {
    	// The ThreadInfo is returned instead of the node so that comparison runs on thread data.
    	return threadInfo;
    }
    
}
