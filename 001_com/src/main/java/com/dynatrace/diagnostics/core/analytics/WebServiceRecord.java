/*
 * Collects call count, total, execution and CPU time, byte and latency statistics for one web
 * service endpoint and operation, on one communication side (0, 1 or 2, shown as C, S and C/S).
 * Each call node goes through update. A side-0 node stores its execution time, CPU time and entry
 * time. A later succeeding node on another side then merges into the same call's min and max, and
 * its latency is measured from that stored entry time. matchesNode accepts a node by API,
 * endpoint, operation and side. equals and hashCode use only endpoint, operation and side, and
 * compareTo orders records by summed total time.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.global.counter.ExtendedStatCounter;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class WebServiceRecord extends ErrorAwareBaseRecord implements AnalyzerResultRecordInterface, Serializable {

    private static final long serialVersionUID = 2L;

    private String endpoint;
    private String operationName;
    private String applicationId;
    /**
     * Holds 0, 1 or 2. matchesNode treats 2 as covering a node of either side 0 or side 1.
     */
    private byte side;
    /**
     * Execution time of the most recent side-0 node passed to update, -1 until one arrives. A
     * following succeeding node on another side adds its own time to it for the min and max. The
     * client-server serializer skips this field.
     */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private double latestClientExecTime = -1;
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private double latestClientTotalCpuTime = -1;
    private StatCounter counter;
    private StatCounter totalTimeCounter;
    private ExtendedStatCounter execTimeCounter;
    private ExtendedStatCounter cpuTotalTimeCounter;
    private StatCounter responseCounter;
    private StatCounter requestCounter;
    private StatCounter latencyCounter;

    /**
     * The source location fields stay at -1 and null until their setters or init assign them.
     */
    private int clientSourceLineNumber = -1;
    private String clientSourceFileName = null;
    private int serverSourceLineNumber = -1;
    private String serverSourceFileName = null;
    
    /**
     * Relative entry time of the last node counted as a call in update. The latency of the next
     * succeeding node on another side is measured from it.
     */
    private double elapsedTimeStart = 0.0d;
    
    private boolean serverInfoAlreadySet;

    public WebServiceRecord() {
    }
    
    /**
     * Replaces a null endpoint or operation name with "?", so matchesNode can call equals on them.
     * Each statistic gets its own fresh counter.
     */
    public WebServiceRecord(String endpoint, String operationName, byte side) {
        this((endpoint == null ? "?" : endpoint), 
             (operationName == null ? "?" : operationName), 
             side,
             new StatCounter(), // counter 
             new StatCounter(), // total time, 
             new ExtendedStatCounter(), // execution time
             new ExtendedStatCounter(), // cpu time
             new StatCounter(), // response bytes
             new StatCounter(), // request bytes 
             new StatCounter()); // latency time
    }
    
    /**
     * Stores the given counter objects as they are, with no null replacement and no copying.
     */
    protected WebServiceRecord(String endpoint, 
                                         String operationName, 
                                         byte side,
                                         StatCounter counter, 
                                         StatCounter totalTime,
                                         ExtendedStatCounter execTime,
                                         ExtendedStatCounter cpuTime,
                                         StatCounter responseBytes,
                                         StatCounter requestBytes,
                                         StatCounter latency) {
        
        this.endpoint = endpoint;
        this.operationName = operationName;
        this.side = side;
        this.counter = counter;
        this.totalTimeCounter = totalTime;
        this.execTimeCounter = execTime;
        this.cpuTotalTimeCounter = cpuTime;
        this.responseCounter = responseBytes;
        this.requestCounter = requestBytes;
        this.latencyCounter = latency;
    }
    
    public String getEndpoint() {
        return endpoint;
    }
    
    public String getOperationName() {
        return operationName;
    }
    
    public byte getSide() {
        return side;
    }
    
    public void setSide(byte side) {
        this.side = side;
    }
    
    public StatCounter getTotalTimeCounter() {
        return totalTimeCounter;
    }
    
    public StatCounter getExecTimeCounter() {
        return execTimeCounter;
    }
    
    public StatCounter getCpuTotalTimeCounter() {
        return cpuTotalTimeCounter;
    }
    
    public StatCounter getResponseCounter() {
        return responseCounter;
    }
    
    public StatCounter getRequestCounter() {
        return requestCounter;
    }
    
    public StatCounter getLatencyCounter() {
        return latencyCounter;
    }
    
    public StatCounter getCounter() {
        return counter;
    }
    
    /**
     * A node with side other than 0 and succeeding true is treated as the second half of a call
     * already counted. Example: a side-0 node with execution time 5, CPU 2 and entry 10 adds one
     * call. A following side-1 node with execution time 3, CPU 1 and entry 12 then raises the
     * execution max to at least 8, adds 3 to the sum and records a latency of 2. The call count is
     * unchanged.
     */
    public void update(ExecPathNodeInterface epni, int sentBytes, int receivedBytes, byte side, boolean succeeding) {
        double totalTime = epni.getTotalTime();
        double cachedExecTime = epni.getCachedExeTime();
        double totalCpuTime = epni.getTotalCPUTime();
        
        if (side != 0 && succeeding) {
            // server side path for this client
            if (execTimeCounter.minChangedByLast) {
                execTimeCounter.min = Math.min(execTimeCounter.prevMin, latestClientExecTime + cachedExecTime);
            }
            execTimeCounter.max = Math.max(execTimeCounter.max, latestClientExecTime + cachedExecTime);
            // Only the sum grows, with no new sample, so the server half does not count as an
            // extra call.
            execTimeCounter.sum += cachedExecTime;
            if (cpuTotalTimeCounter.minChangedByLast) {
                cpuTotalTimeCounter.min = Math.min(cpuTotalTimeCounter.prevMin, latestClientTotalCpuTime + totalCpuTime);
            }
            cpuTotalTimeCounter.max = Math.max(cpuTotalTimeCounter.max, latestClientTotalCpuTime + totalCpuTime);
            cpuTotalTimeCounter.sum += totalCpuTime;
            latencyCounter.add(epni.getRelativeEntryTime() - elapsedTimeStart);
        } else {
            // not part of a client-linked path
            if (side == 0) { 
                latestClientTotalCpuTime = totalCpuTime;
                latestClientExecTime = cachedExecTime;
            }
            totalTimeCounter.add(totalTime);
            execTimeCounter.add(cachedExecTime);
            cpuTotalTimeCounter.add(totalCpuTime);
            elapsedTimeStart = epni.getRelativeEntryTime();
            counter.add(1.0);
        }
        // Byte counters take only positive values, and they do so in both branches.
        if (sentBytes > 0) {
            responseCounter.add(sentBytes);
        }
        if (receivedBytes > 0) {
            requestCounter.add(receivedBytes);
        }
    }
    
    /**
     * Casts the argument to WebServiceRecord, so any other Record type throws ClassCastException.
     * Orders ascending by summed total time.
     */
    @Override
    public int compareTo(Record e) {
        if (totalTimeCounter.sum < ((WebServiceRecord) e).totalTimeCounter.sum) {
            return -1;
        } else if (totalTimeCounter.sum == ((WebServiceRecord) e).totalTimeCounter.sum) {
            return 0;
        } else {
            return 1;
        }
    }
    
    /**
     * Any byte outside 0 to 2 yields "unknown".
     */
    public static String getWebserviceSideName(byte side) {
        switch (side) {
            case 0:
                return "C";
            case 1:
                return "S";
            case 2:
                return "C/S";
        }
        return "unknown";
    }

    public String getClientSourceFileName() {
        return clientSourceFileName;
    }

    /**
     * @param clientSourceFileName The clientSourceFileName to set.
     */
    public void setClientSourceFileName(String clientSourceFileName) {
        this.clientSourceFileName = clientSourceFileName;
    }

    /**
     * @return Returns the clientSourceLineNumber.
     */
    public int getClientSourceLineNumber() {
        return clientSourceLineNumber;
    }

    /**
     * @param clientSourceLineNumber The clientSourceLineNumber to set.
     */
    public void setClientSourceLineNumber(int clientSourceLineNumber) {
        this.clientSourceLineNumber = clientSourceLineNumber;
    }


    /**
     * @return Returns the serverSourceFileName.
     */
    public String getServerSourceFileName() {
        return serverSourceFileName;
    }

    /**
     * @param serverSourceFileName The serverSourceFileName to set.
     */
    public void setServerSourceFileName(String serverSourceFileName) {
        this.serverSourceFileName = serverSourceFileName;
    }

    /**
     * @return Returns the serverSourceLineNumber.
     */
    public int getServerSourceLineNumber() {
        return serverSourceLineNumber;
    }

    /**
     * @param serverSourceLineNumber The serverSourceLineNumber to set.
     */
    public void setServerSourceLineNumber(int serverSourceLineNumber) {
        this.serverSourceLineNumber = serverSourceLineNumber;
    }

    /**
     * @return the applicationId
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * @param applicationId the applicationId to set
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * A node must carry a Java or .NET web service API and a web service call attachment, and its
     * endpoint and operation must equal this record's exactly.
     */
    @Override
    public boolean matchesNode(NodeInfoInterface nii) {
        if (!nii.hasApi("Java Web Services") && !nii.hasApi(".NET Web Services")) {
            return false;
        }
        
        WebserviceCallNodeAttachment wcna = nii.getNodeAttachmentByClass(WebserviceCallNodeAttachment.class);
        
        if (wcna == null) {
            return false;
        }
        
        // endpoint and operation name have to match
        if (!endpoint.equals(wcna.getEndpoint()) || !operationName.equals(wcna.getOperationName())) {
            return false;
        }
        
        // if our record applies to this caller info side then all it's OK
        if (((side == 0 || side == 2) && wcna.getCommunicationSide() == 0)
            || ((side == 1 || side == 2) && wcna.getCommunicationSide() == 1)) {
            return true;
        }

        return false;
    }

    @Override
    public RecordType getRecordType() {
        return RecordType.WebServiceRecord;
    }

    /**
     * Overwrites every field the protected constructor sets, plus the four source-location fields.
     * It leaves applicationId, the stored client times, elapsedTimeStart and serverInfoAlreadySet
     * unchanged.
     */
    public final void init(String endpoint, String operationName, byte side,
            StatCounter counter, 
            StatCounter totalTime,
            ExtendedStatCounter execTime,
            ExtendedStatCounter cpuTime,
            StatCounter responseBytes,
            StatCounter requestBytes,
            StatCounter latency,
            int clientSourceLineNumber,
            String clientSourceFileName,
            int serverSourceLineNumber,
            String serverSourceFileName) {

        this.endpoint = endpoint;
        this.operationName = operationName;
        this.side = side;
        this.counter = counter;
        this.totalTimeCounter = totalTime;
        this.execTimeCounter = execTime;
        this.cpuTotalTimeCounter = cpuTime;
        this.responseCounter = responseBytes;
        this.requestCounter = requestBytes;
        this.latencyCounter = latency;
        this.clientSourceLineNumber = clientSourceLineNumber;
        this.clientSourceFileName = clientSourceFileName;
        this.serverSourceLineNumber = serverSourceLineNumber;
        this.serverSourceFileName = serverSourceFileName;
    }

    /**
     * Hashes the same three fields equals compares, so records with equal keys but different
     * statistics are equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((endpoint == null) ? 0 : endpoint.hashCode());
        result = prime * result + ((operationName == null) ? 0 : operationName.hashCode());
        result = prime * result + side;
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
        WebServiceRecord other = (WebServiceRecord) obj;
        if (endpoint == null) {
            if (other.endpoint != null) {
                return false;
            }
        } else if (!endpoint.equals(other.endpoint)) {
            return false;
        }
        if (operationName == null) {
            if (other.operationName != null) {
                return false;
            }
        } else if (!operationName.equals(other.operationName)) {
            return false;
        }
        if (side != other.side) {
            return false;
        }
        return true;
    }

    public boolean isServerInfoAlreadySet() {
        return serverInfoAlreadySet;
    }

    public void setServerInfoAlreadySet(boolean serverInfoAlreadySet) {
        this.serverInfoAlreadySet = serverInfoAlreadySet;
    }

    @Override
    public String toString() {
        return endpoint + ":" + operationName;
    }
}
