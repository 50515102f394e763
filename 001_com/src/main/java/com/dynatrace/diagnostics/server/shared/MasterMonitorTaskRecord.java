/*
 * Combines the records of the workers that run one monitor into a single master task record.
 * Worker records sit in a map keyed by an integer. updateStates derives this record's done flag,
 * execution status and result status from them, so it must be called again after workers change.
 * clone copies the map, each worker and each worker result, and setPluginActive pushes the flag
 * down to every worker. findMatchingPlugin picks a plugin type by comparing its roles with the
 * executor id, or with a role name from the task details.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.sdk.InternalMonitorStatus;
import com.dynatrace.diagnostics.sdk.MultiHostMonitorStatus;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class MasterMonitorTaskRecord extends TaskRecord
{
    public static final Logger log = LoggerFactory.make();
    
    /**
     * Starts empty but can be replaced, or set to null, through setWorkerTaskRecords, which is why
     * clone, setPluginActive and updateStates all check for null first.
     */
    private Map<Integer, WorkerMonitorTaskRecord> workerTaskRecords = new HashMap<Integer, WorkerMonitorTaskRecord>();
    
    public static final String EMPTY_HOST_SET_KEY = "hosts.empty";
    public static final String EMPTY_COLLECTOR_SET_KEY = "collectors.empty";

    public MasterMonitorTaskRecord()
    {
        super();
        this.setPercentageDone(-1);
    }
    
    public MasterMonitorTaskRecord(String monitorId, String profileId)
    {
        this();
        this.setKeyId(monitorId);
        this.setSystemProfileId(profileId);
    }

    @Override
    public MasterMonitorTaskRecord clone()
    {
        // The copy gets its own map below, so adding or removing workers on the copy does not
        // touch this record's map.
        MasterMonitorTaskRecord master = (MasterMonitorTaskRecord) super.clone();
        if (workerTaskRecords != null)
        {
            master.workerTaskRecords = new HashMap<Integer, WorkerMonitorTaskRecord>(workerTaskRecords.size());
            for (Map.Entry<Integer, WorkerMonitorTaskRecord> entry : workerTaskRecords.entrySet())
            {
                // The worker is cloned first and its result is cloned in a separate step. If the
                // result refuses to be cloned, only a warning is logged and the copied worker
                // keeps the result reference its own clone produced.
                WorkerMonitorTaskRecord worker = entry.getValue().clone();
                TaskResult result = worker.getResult();
                if (result != null)
                {
                    TaskResult clonedResult;
                    try
                    {
                        clonedResult = result.clone();
                        worker.setResult(clonedResult);
                    }
                    catch (CloneNotSupportedException e)
                    {
                        if (log.isLoggable(Level.WARNING))
                        {
                            log.warning("Creating clone of worker result caused error.");
                        }
                    }
                }
                
                master.workerTaskRecords.put(entry.getKey(), worker);
            }
        }
        
        return master;
    }

    public void setWorkerTaskRecords(Map<Integer, WorkerMonitorTaskRecord> workerTaskRecords)
    {
        // Stores the caller's map as given, without copying, so later changes to that map show up
        // here. Null is accepted, and updateStates treats it as having no workers.
        this.workerTaskRecords = workerTaskRecords;
    }

    public Map<Integer, WorkerMonitorTaskRecord> getWorkerTaskRecords()
    {
        return workerTaskRecords;
    }
    
    @Override
    public void setPluginActive(boolean pluginActive)
    {
        // Each worker receives the value read back through isPluginActive after the superclass
        // setter has run, not the raw argument.
        super.setPluginActive(pluginActive);
        if (workerTaskRecords != null)
        {
            for (TaskRecord workerRecord : workerTaskRecords.values())
            {
                workerRecord.setPluginActive(isPluginActive());
            }
        }
    }
    
    /**
     * With no workers both statuses become unknown and the record counts as done. Otherwise it is
     * done only when every worker is done.
     */
    public void updateStates()
    {
        if (workerTaskRecords == null || workerTaskRecords.isEmpty())
        {
            this.setExecutionStatus(ExecutionStatus.unknown);
            this.setResultStatus(ResultStatus.unknown);
            this.setDone(true);
        }
        else 
        {
            boolean done = true;
            
            boolean okResults = true;
            boolean notOkResults = true;
            boolean anyResult = false;
            ResultStatus commonResultStatus = null;
            ExecutionStatus aggregatedExecutionStatus = ExecutionStatus.scheduled;
            
            // set common execution status
            
            for (WorkerMonitorTaskRecord record : workerTaskRecords.values())
            {
                // Failed always wins, refused only replaces a non-failed aggregate, and
                // waitingForExecutor only replaces a scheduled one, so worker order does not
                // matter. Example: refused, waitingForExecutor and failed give failed. Any other
                // worker status leaves the aggregate as it is.
                ExecutionStatus executionStatus = record.getExecutionStatus();
                if(ExecutionStatus.failed.equals(executionStatus))
                {
                    aggregatedExecutionStatus = ExecutionStatus.failed;
                }
                if(!ExecutionStatus.failed.equals(aggregatedExecutionStatus) && ExecutionStatus.refused.equals(executionStatus))
                {
                    aggregatedExecutionStatus = ExecutionStatus.refused;
                }
                
                if(!ExecutionStatus.failed.equals(aggregatedExecutionStatus)
                        && !ExecutionStatus.refused.equals(aggregatedExecutionStatus)
                        && ExecutionStatus.waitingForExecutor.equals(executionStatus))
                {
                    aggregatedExecutionStatus = ExecutionStatus.waitingForExecutor;
                }
                
                if(ExecutionStatus.running.equals(executionStatus))
                {
                    anyResult = true;
                }
                
                if (!record.isDone())
                {
                    done = false;
                }
            }
            
            // initialize with first result
            boolean allResultsSame = true;
            ResultStatus sameResultsStatus = ResultStatus.ok;
            
            // The first worker's result status is the reference each later worker is compared
            // with. okResults stays true only if every worker is ok, and notOkResults only if none
            // is.
            for (WorkerMonitorTaskRecord record : workerTaskRecords.values())
            {
                ResultStatus resultStatus = record.getResultStatus(); 
                if (commonResultStatus == null)
                {
                    commonResultStatus = resultStatus;
                }
                
                if (!commonResultStatus.equals(resultStatus))
                {
                    allResultsSame = false;
                }
                
                if (ResultStatus.ok.equals(resultStatus))
                {
                    notOkResults = false;
                }
                else
                {
                    okResults = false;
                }
            }
            
            if (allResultsSame)
            {
                sameResultsStatus = commonResultStatus;
                // if supposed that all results are ok, then it can happen, one of monitor states is not successful...
                if (ResultStatus.ok.equals(sameResultsStatus))
                {
                    for (TaskRecord taskRecord : workerTaskRecords.values())
                    {
                        if (!taskRecord.isDone())
                            continue;
                        
                        if (taskRecord.getResult() == null)
                            continue;
                        
                        TaskResult result = taskRecord.getResult();
                        if (result instanceof MultiHostMonitorStatus)
                        {
                            List<InternalMonitorStatus> monitorStates = ((MultiHostMonitorStatus) result).getMonitorStates();
                            if (monitorStates != null)
                            {
                                for (InternalMonitorStatus state : monitorStates)
                                {
                                    if (state.getStatus() == Status.StatusCode.PartialSuccess.getCode() && ResultStatus.ok.equals(sameResultsStatus))
                                    {
                                        sameResultsStatus = ResultStatus.incomplete;
                                    }
                                    if (state.getBaseStatus() > Status.StatusCode.Success.getBaseCode())
                                    {
                                        sameResultsStatus = ResultStatus.failed;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Reached when the workers disagree. Example: failed and incomplete, with none ok,
                // give failed, while ok and failed give incomplete.
                if (okResults)
                {
                    sameResultsStatus = ResultStatus.ok;
                }
                else if (notOkResults)
                {
                    sameResultsStatus = ResultStatus.failed;
                }
                else
                {
                    sameResultsStatus = ResultStatus.incomplete;
                }
            }

            ExecutionStatus executionStatus;

            // Running is reported only when nothing of higher priority was seen. Example:
            // scheduled with one running worker gives running, but running together with
            // waitingForExecutor gives waitingForExecutor.
            if (ExecutionStatus.scheduled.equals(aggregatedExecutionStatus) && anyResult)
            {
                executionStatus = ExecutionStatus.running;   
            }
            else if (!ExecutionStatus.scheduled.equals(aggregatedExecutionStatus))
            {
                executionStatus = aggregatedExecutionStatus;
            }
            else
            {
                executionStatus = ExecutionStatus.scheduled;
            }
            
            this.setDone(done);
            this.setExecutionStatus(executionStatus);
            this.setResultStatus(sameResultsStatus);
        }
    }
    
    @Override
    public boolean isPersistant()
    {
        return true;
    }
    
    /**
     * Returns the first plugin type in list order with a matching role, or null; null entries and
     * types without roles are skipped. A role matches when its type is 2, it has a name, the
     * executor id is set, and its name equals the resolved role name or prefixes it followed by an
     * opening parenthesis. Example: role Foo matches Foo and Foo(x) but not Foobar.
     */
    public PluginTypeConfig findMatchingPlugin(List<PluginTypeConfig> pluginTypes)
    {
        for (PluginTypeConfig pluginType : pluginTypes)
        {
            if (pluginType == null)
                continue;
            
            HashSet<PluginRole> pluginRoles = pluginType.getPluginRoles();
            if (pluginRoles == null)
                continue;
            
            for (PluginRole pluginRole : pluginRoles)
            {
                // The executor id null check must come before resolvePluginRoleName, which calls
                // equals on that id; the && short-circuit keeps it from being reached with null.
                if (pluginRole.getType() == 2 && pluginRole.getName() != null && getExecutorId() != null &&
                        (pluginRole.getName().equals(resolvePluginRoleName()) ||
                                // partial plugin role
                                resolvePluginRoleName().startsWith(pluginRole.getName() + "(")))
                {
                    return pluginType;
                }
            }
        }
        
        return null;
    }
    
    /**
     * For MonitorPluginExecutor the role name is read from pluginrole.name in the task details.
     * Any other executor id, or a missing entry, falls back to the executor id itself. Requires a
     * non-null executor id.
     */
    private String resolvePluginRoleName()
    {
        if (getExecutorId().equals("MonitorPluginExecutor") && getTaskDetails() != null && getTaskDetails().containsKey("pluginrole.name"))
        {
            return getTaskDetails().get("pluginrole.name");
        }
        else 
        {
            return getExecutorId();
        }
    }
}
