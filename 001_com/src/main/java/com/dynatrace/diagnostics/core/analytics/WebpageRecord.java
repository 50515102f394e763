/*
 * Holds statistics for one web page, identified by page context and timer name: elapsed time, CPU
 * time and request and response byte counters, all fed by update. matchesNode accepts a node that
 * has the Servlet API and a servlet or ASP.NET request attachment that is not tagged by FW, where
 * the attachment's page context and timer name equal this record's. The descriptive fields
 * (virtual user, source ID, region, agent, script and test) are carried along but play no part in
 * matching, ordering or equality. The counter setters let WebpageRecordAggregator install merged
 * counters.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class WebpageRecord extends ErrorAwareBaseRecord implements VisitListAware, Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    protected String timerName;
    protected String pageContext;
    protected String virtualUser;
    protected String sourceID;
    protected String geoRegion;
    protected String agentName;
    protected String scriptName;
    protected String testName;

    // actual data fields
    private StatCounter timeCounter = new StatCounter();
    private StatCounter requestByteCounter = new StatCounter();
    private StatCounter responseByteCounter = new StatCounter();
    private StatCounter cpuTimeCounter = new StatCounter();


    public WebpageRecord() {

    }

    public WebpageRecord(String timerName) {
        this.timerName = timerName;
    }

    /**
     * Received bytes go to the request counter and sent bytes to the response counter. The counter
     * objects are stored as passed.
     */
    WebpageRecord(String timerName, String internalName, String pageContext, StatCounter timeCounter,
            StatCounter cpuTimeCounter, StatCounter receivedCounter, StatCounter sentCounter) {
        this(timerName);
        this.pageContext = pageContext;
        this.timeCounter = timeCounter;
        this.requestByteCounter = receivedCounter;
        this.responseByteCounter = sentCounter;
        this.cpuTimeCounter = cpuTimeCounter;
    }

    /**
     * Casts the argument to WebpageRecord and orders ascending by summed elapsed time.
     */
    @Override
    public int compareTo(Record e) {
        if (timeCounter.sum < ((WebpageRecord) e).timeCounter.sum) {
            return -1;
        } else if (timeCounter.sum == ((WebpageRecord) e).timeCounter.sum) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Unlike WebServiceRecord.update, the byte counts are added without filtering out zero or
     * negative values.
     */
    public void update(double time, double cpuTime, int receivedBytes, int sentBytes) {
        timeCounter.add(time);
        cpuTimeCounter.add(cpuTime);
        requestByteCounter.add(receivedBytes);
        responseByteCounter.add(sentBytes);
    }

    public String getPageContext() {
        return pageContext;
    }

    public void setPageContext(String pageContext) {
        this.pageContext = pageContext;
    }

    public String getTimerName() {
        return timerName;
    }

    public void setTimerName(String timerName) {
        this.timerName = timerName;
    }

    public void setVirtualUser(String virtualUser) {
        this.virtualUser = virtualUser;
    }

    public String getVirtualUser() {
        return virtualUser;
    }

    public StatCounter getRequestByteCounter() {
        return requestByteCounter;
    }

    public StatCounter getResponseByteCounter() {
        return responseByteCounter;
    }

    public StatCounter getTimeCounter() {
        return timeCounter;
    }

    public StatCounter getCpuTimeCounter() {
        return cpuTimeCounter;
    }

    @Override
    public boolean matchesNode(NodeInfoInterface nii) {
        // The Servlet API is required even when the matching attachment turns out to be the
        // ASP.NET one.
        if (!nii.hasApi("Servlet"))  {
            return false;
        }
        
        // The servlet attachment is tried first, and the ASP.NET attachment only when no servlet
        // attachment is present.
        WebRequestNodeAttachment wrna = nii.getNodeAttachmentByClass(ServletNodeAttachment.class);

        if (wrna == null) {
            wrna = nii.getNodeAttachmentByClass(DotNetAspNodeAttachment.class);
        }
        
        if (wrna == null) {
            return false;
        }

        // if the path has been tagged by the FW, return false, because it is explicitly NO webpage
        if (wrna.isWebpageTaggedByFW()) {
            return false;
        }

        String nodePageContext = wrna.getPageContext();
        String nodeTimerName = wrna.getTimerName();
        
        // A node with no page context or timer name never matches. A record whose own page context
        // or timer name is null never matches any node either.
        if (nodePageContext == null || nodeTimerName == null) {
            return false;
        }
        
        if (pageContext != null && pageContext.equals(nodePageContext)) {
            if (timerName != null && timerName.equals(nodeTimerName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public RecordType getRecordType() {
        return RecordType.WebpageRecord;
    }

    public void setTimeCounter(StatCounter timeCounter) {
        this.timeCounter = timeCounter;
    }

    /**
     * Returns the same object as getRequestByteCounter, and getSentCounter returns the same object
     * as getResponseByteCounter.
     */
    public StatCounter getReceivedCounter() {
        return requestByteCounter;
    }

    public StatCounter getSentCounter() {
        return responseByteCounter;
    }

    public void setReceivedCounter(StatCounter requestByteCounter) {
        this.requestByteCounter = requestByteCounter;
    }

    public void setSentCounter(StatCounter responseByteCounter) {
        this.responseByteCounter = responseByteCounter;
    }

    public void setCpuTimeCounter(StatCounter cpuTimeCounter) {
        this.cpuTimeCounter = cpuTimeCounter;
    }

    /**
     * Uses the same two keys as equals, together with the parent's hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((pageContext == null) ? 0 : pageContext.hashCode());
        result = prime * result + ((timerName == null) ? 0 : timerName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        WebpageRecord other = (WebpageRecord) obj;
        if (pageContext == null) {
            if (other.pageContext != null) {
                return false;
            }
        } else if (!pageContext.equals(other.pageContext)) {
            return false;
        }
        if (timerName == null) {
            if (other.timerName != null) {
                return false;
            }
        } else if (!timerName.equals(other.timerName)) {
            return false;
        }
        return true;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public String getGeoRegion() {
        return geoRegion;
    }

    public void setGeoRegion(String geoRegion) {
        this.geoRegion = geoRegion;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * Reuses the visit IDs the parent class holds, returned as a list.
     */
    @Override
    public List<Long> getVisitIds() {
        return visitIdsAsList();
    }

}
