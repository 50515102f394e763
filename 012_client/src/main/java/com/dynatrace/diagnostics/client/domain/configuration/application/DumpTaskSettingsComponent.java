/*
 * Builds the SWT settings page for a dump task (memory dump, thread dump or sampling) and writes
 * the user's choices back into the task parameter object it was given. Each constructor stores one
 * typed parameter object, the shared params reference and the agent identifier read from that
 * object's agent info. createContent must run before getParameters, because getParameters reads
 * the widgets that createContent creates. The agent group, mapping and process id fields and the
 * Pick Agent dialog all edit one GlobalAgentIdentifier, which getParameters copies into the
 * parameters' agent info. Memory dump and sampling types add their own option widgets below the
 * agent selection, and getParameters returns the same parameter object, updated in place.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.domain.configuration.agent.AgentBrowserDialog;
import com.dynatrace.diagnostics.client.domain.session.DeletionLockComponent;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.global.GlobalAgentMappingIdentifier;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;

import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DumpTaskSettingsComponent extends TaskSettingsComponent {

    private static final int TEXT_FIELD_WIDTH = 200;

    private CommunicationManagerInterface communicationManager;
    private MemoryDumpTaskParams memoryParams = null;   // params if dump type is total or selective
    private ThreadDumpTaskParams threadParams = null;   // params if dump task is threaddump
    private SamplingTaskParams samplingParams = null;   // params if dump task is sampling
    private DumpTaskParams params = null;               // config parameters (the dump type is determined by the instance's class)

    private Button totalMemoryDumpButton = null;
    private Button selectiveMemoryDumpButton = null;
    private Button includeReferencesButton = null;
    private Button forceGCButton = null;
    private Button optimizeDumpButton = null;
    private Button deleteRawFileButton = null;
    private Button autoCalculateItemsButton = null;
    private Button pickAgentButton;
    /**
     * Decides which option widgets createContent builds and which branch of getParameters runs;
     * the memory constructor takes it as given, while the other two constructors fix it to
     * threaddump or sampling.
     */
    private DumpType dumpType = DumpType.memorydump_both;
    private boolean runOnceMode = true;

    private Text agentGroupText;
    private Text agentMappingText;
    private Text agentPidText;

    /**
     * Agent selection being edited; the three modify listeners, the Pick Agent dialog and
     * updateGlobalAgentIdentifier all work on this one object, and getParameters copies it into
     * the task's agent info. If the parameters hold none, createContent creates it.
     */
    private GlobalAgentIdentifier globalAgentIdentifier;

    /**
     * Created in createContent; getParameters reads its lock state, so calling getParameters
     * before createContent fails on null.
     */
    private DeletionLockComponent deletionLockComponent = null;

    /**
     * Memory dump variant: type may be memorydump_total, memorydump_selective or memorydump_both
     * and decides which dump kind radio buttons appear. params must not be null, since its agent
     * info is read at once.
     */
    public DumpTaskSettingsComponent(ConfigurationDialog configDialog, CommunicationManagerInterface communicationManager,
            boolean isEditable, boolean permissionGranted, MemoryDumpTaskParams params, DumpType type, boolean runOnceMode) {
        super(configDialog, isEditable, permissionGranted);

        this.communicationManager = communicationManager;
        this.memoryParams = params;
        // params and memoryParams refer to the same object; params serves where only the common
        // DumpTaskParams part is needed, such as the session lock listener.
        this.params = params;
        this.runOnceMode = runOnceMode;
        this.dumpType = type;

        globalAgentIdentifier = memoryParams.getDumpTaskAgentInfo().getGlobalAgentIdentifier();
    }

    /**
     * Thread dump variant: only the agent selection and the session lock are editable for this
     * type.
     */
    public DumpTaskSettingsComponent(ConfigurationDialog configDialog, CommunicationManagerInterface communicationManager,
            boolean isEditable, boolean permissionGranted, ThreadDumpTaskParams params, boolean runOnceMode) {
        super(configDialog, isEditable, permissionGranted);

        this.communicationManager = communicationManager;
        this.threadParams = params;
        this.params = params;
        this.dumpType = DumpType.threaddump;
        this.runOnceMode = runOnceMode;

        globalAgentIdentifier = threadParams.getDumpTaskAgentInfo().getGlobalAgentIdentifier();
    }

    /**
     * Sampling variant: adds interval, send count and duration fields that edit the sampling mode
     * of params directly.
     */
    public DumpTaskSettingsComponent(ConfigurationDialog configDialog, CommunicationManagerInterface communicationManager,
            boolean isEditable, boolean permissionGranted, SamplingTaskParams params, boolean runOnceMode) {
        super(configDialog, isEditable, permissionGranted);

        this.communicationManager = communicationManager;
        this.samplingParams = params;
        this.params = params;
        this.dumpType = DumpType.sampling;
        this.runOnceMode = runOnceMode;

        globalAgentIdentifier = params.getDumpTaskAgentInfo().getGlobalAgentIdentifier();
    }

    @Override
    public Composite createContent(Composite parent, final ContextHelpAreaComponent contextHelp) {

        // Parameters without a stored agent get a fresh identifier bound to the task's session, so
        // the modify listeners below have an object to write into.
        if (globalAgentIdentifier == null) {
            globalAgentIdentifier = new GlobalAgentIdentifier();
            globalAgentIdentifier.getAgentMappingIdentifier().setSessionReference(getSessionReference());
        }

        Composite content = super.createContent(parent, contextHelp);

        // Two-column composite that spans both columns of the base content; all dump settings are
        // added into it.
        Composite dumpSettingsComposite = UiUtils.createComposite(content, SWT.NONE, 2, 0, 0, 8, 8, GridData.FILL_BOTH);
        GridData data = (GridData) dumpSettingsComposite.getLayoutData();
        data.horizontalSpan = 2;

        // add agent selection

        Composite agentComponent = new Composite(dumpSettingsComposite, SWT.NONE);
        // Four columns per row: caption, icon, text field, and a fourth cell for the Pick Agent
        // button or padding.
        GridLayout gridLayout = new GridLayout(4, false);
        agentComponent.setLayout(gridLayout);
        agentComponent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(agentComponent, SWT.NONE).setText("Agent Group:");
        new Label(agentComponent, SWT.NONE).setImage(ImageManager.instance().getImage("agents.gif"));
        agentGroupText = new Text(agentComponent, SWT.BORDER | SWT.SINGLE);
        agentGroupText.setLayoutData(new GridData(200, -1));
        // Each edit is written straight into the shared identifier, so the field and
        // globalAgentIdentifier stay in step without a separate save step.
        agentGroupText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                globalAgentIdentifier.getAgentMappingIdentifier().setAgentGroupReferenceKeyId(agentGroupText.getText());
            }
        });
        pickAgentButton = new Button(agentComponent, SWT.PUSH);
        pickAgentButton.setText("Pick Agent...");
        pickAgentButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        pickAgentButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // create callback to perform syncing back on the UI thread
                UiSynchedCallListener<AgentBrowserInfo> callListener = new UiSynchedCallListener<AgentBrowserInfo>() {
                     @Override
                    protected void handleCallDoneInUI() {
                        pickAgentButton.setEnabled(true);
                    }

                    @Override
                    protected void handleReturnValueInUI(AgentBrowserInfo agentBrowserInfo) {
                        // Re-enables the button before the modal dialog opens, so it is usable
                        // again whatever the dialog returns.
                        handleCallDoneInUI();

                        // launch dialog on the UI thread
                        AgentBrowserDialog dialog = new AgentBrowserDialog(pickAgentButton.getDisplay().getActiveShell());
                        int returnValue = dialog.openContent(agentBrowserInfo, globalAgentIdentifier);

                        if (returnValue == 0) {
                            // user has selected an agent
                            globalAgentIdentifier = dialog.getGlobalAgentIdentifier();
                            updateGlobalAgentIdentifier(globalAgentIdentifier);
                        }
                    }
                };

                // perform asynch call on the agent browser information
                communicationManager.getAgentBrowserInfo(callListener, getSessionReference());
                // Stays disabled until the callback reports back, so a second lookup and dialog
                // cannot be started while one request is pending.
                pickAgentButton.setEnabled(false);
            }
        });

        new Label(agentComponent, SWT.NONE).setText("Agent Mapping:");
        new Label(agentComponent, SWT.NONE).setImage(ImageManager.instance().getImage("agents.gif"));
        agentMappingText = new Text(agentComponent, SWT.BORDER | SWT.SINGLE);
        agentMappingText.setLayoutData(new GridData(200, -1));
        agentMappingText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                globalAgentIdentifier.getAgentMappingIdentifier().setAgentMappingReferenceKeyId(agentMappingText.getText());
            }
        });

        UiUtils.createCompositeSpace(agentComponent);
        new Label(agentComponent, SWT.NONE).setText("Agent Process Id:");
        new Label(agentComponent, SWT.NONE).setImage(ImageManager.instance().getImage("agent.gif"));
        agentPidText = new Text(agentComponent, SWT.BORDER | SWT.SINGLE);
        agentPidText.setLayoutData(new GridData(50, -1));
        agentPidText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {

                String pidString = agentPidText.getText();

                // An empty field means no process id and stores -1; text that is not a number,
                // such as "12a", is ignored and the last valid id stays in the identifier.
                if ((pidString != null) && (!pidString.isEmpty())) {
                    try {
                        int processId = Integer.parseInt(pidString);
                        globalAgentIdentifier.setProcessId(processId);
                    } catch (NumberFormatException ex) {
                        // not a number
                    }
                } else {
                    globalAgentIdentifier.setProcessId(-1);

                }
            }
        });

        // add session deletion lock

        UiUtils.createCompositeSpace(agentComponent);
        // The lock starts from the task's stored setting; changes are written to params at once by
        // the listener below and again in getParameters.
        deletionLockComponent = new DeletionLockComponent(agentComponent, false, contextHelp);
        deletionLockComponent.setLocked(params.isSessionLocked());


        Button lockButton = deletionLockComponent.getLockButton();
        // The lock button may be absent, in which case only getParameters carries the lock state
        // over.
        if (lockButton != null) {
            lockButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    params.setSessionLocked(lockButton.getSelection());
                }
            });
        }

        //-- add extension to UI for memory dumps

        if ((dumpType == DumpType.memorydump_both) || (dumpType == DumpType.memorydump_total) ||
                (dumpType == DumpType.memorydump_selective)) {

            // Memory dump types get a bold note under the agent fields, then a separator, the dump
            // kind radios and the post-processing check boxes.
            Label noteMsgLabel = new Label(agentComponent, SWT.WRAP);
            noteMsgLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
            noteMsgLabel.setText("Note:  If more that one agent is matching ONLY the " +
                               "FIRST match is used for processing memory dump.");
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalSpan = 4;
            data.verticalIndent = 10;
            noteMsgLabel.setLayoutData(data);

            // separator between agent selection and dump options
            Label separator = new Label(dumpSettingsComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalSpan = 2;
            data.verticalIndent = 6;
            separator.setLayoutData(data);

            Composite dumpTypeComposite = new Composite(dumpSettingsComposite, SWT.NONE);
            dumpTypeComposite.setLayout(new GridLayout());
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalSpan = 2;
            data.verticalIndent = 4;
            dumpTypeComposite.setLayoutData(data);

            // memory dump type selection
            if (dumpType == DumpType.memorydump_both) {
                totalMemoryDumpButton = new Button(dumpTypeComposite, SWT.RADIO);
                totalMemoryDumpButton.setText("Total Memory (Simple)");
                totalMemoryDumpButton.setSelection(memoryParams.getType() == MemoryDumpType.Total);
                totalMemoryDumpButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Create a Total Memory Dump."));
                totalMemoryDumpButton.setLayoutData(new GridData());
            }
            if (dumpType == DumpType.memorydump_total || dumpType == DumpType.memorydump_both) {
                includeReferencesButton = new Button(dumpTypeComposite, SWT.RADIO);
                includeReferencesButton.setText("Total Memory (Extended)");
                includeReferencesButton.setSelection(memoryParams.getType() == MemoryDumpType.TotalWithReferences);
                includeReferencesButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Create a Total Memory Dump including References."));
                includeReferencesButton.setLayoutData(new GridData());
            }
            if (dumpType == DumpType.memorydump_both) {
                selectiveMemoryDumpButton = new Button(dumpTypeComposite, SWT.RADIO);
                selectiveMemoryDumpButton.setText("Selective Memory Dump");
                // Selected when the stored type is neither Total nor TotalWithReferences, which
                // leaves Selective.
                selectiveMemoryDumpButton.setSelection(!isTotal());
                selectiveMemoryDumpButton.setLayoutData(new GridData());
                selectiveMemoryDumpButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Create a Selective Memory Dump."));
            }

            forceGCButton = new Button(dumpTypeComposite, SWT.CHECK);
            forceGCButton.setText("Force Garbage Collection before dumping");
            forceGCButton.setSelection(memoryParams.isForceGC());
            forceGCButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Force a Garbage Collector run before the Memory Dump."));
            forceGCButton.setLayoutData(new GridData());

            optimizeDumpButton = new Button(dumpTypeComposite, SWT.CHECK);
            optimizeDumpButton.setText("Optimize file format after dump transmission");
            optimizeDumpButton.setSelection(memoryParams.isAutoPostProcess());
            optimizeDumpButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enables or disables the optimization of the Dump file format after transmission."));
            // Raw data removal and size calculation only apply after optimization, so they are
            // enabled only while this box is checked; their check marks are kept while disabled
            // and still returned by getParameters.
            optimizeDumpButton.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    // Default selection is handled like a normal click.
                    widgetSelected(e);
                }
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Both buttons are created further down; this listener only runs on user
                    // clicks, after createContent has finished.
                    autoCalculateItemsButton.setEnabled(optimizeDumpButton.getSelection());
                    deleteRawFileButton.setEnabled(optimizeDumpButton.getSelection());
                }
            });
            optimizeDumpButton.setLayoutData(new GridData());

            // The indent marks the two dependent boxes as sub-options of the optimization box.
            GridData data1 = new GridData();
            data1.horizontalIndent = 20;
            deleteRawFileButton = new Button(dumpTypeComposite, SWT.CHECK);
            deleteRawFileButton.setText("Remove raw data after dump optimization");
            // Initial enabled state mirrors the stored optimization setting, matching what the
            // listener sets on later clicks.
            deleteRawFileButton.setEnabled(optimizeDumpButton.getSelection());
            deleteRawFileButton.setSelection(memoryParams.isRemoveRawFile());
            deleteRawFileButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Deletes the raw data of the Memory Dump after it has been successfully optimized."));
            deleteRawFileButton.setLayoutData(data1);

            autoCalculateItemsButton = new Button(dumpTypeComposite, SWT.CHECK);
            autoCalculateItemsButton.setText("Automatically calculate sizes of primitives, numbers and Strings");
            autoCalculateItemsButton.setEnabled(optimizeDumpButton.getSelection());
            autoCalculateItemsButton.setSelection(memoryParams.isDoGCSize());
            autoCalculateItemsButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Calculates the dynamic- and gc-size automatically for primitives, numbers" +
                    " and strings after optimization."));
            autoCalculateItemsButton.setLayoutData(data1);
        } else if (dumpType == DumpType.sampling) {
            //-- add extension to UI for sampling

            Label noteMsgLabel = new Label(agentComponent, SWT.WRAP);
            noteMsgLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
            noteMsgLabel.setText("Note:  If more that one agent is matching ONLY the " +
                               "FIRST match is used for processing memory dump.");
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalSpan = 4;
            data.verticalIndent = 10;
            noteMsgLabel.setLayoutData(data);

            // separator between agent selection and sampling options
            Label separator = new Label(dumpSettingsComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalSpan = 2;
            data.verticalIndent = 6;
            separator.setLayoutData(data);

            Composite dumpTypeComposite = UiUtils.createComposite(dumpSettingsComposite, SWT.NONE, 2, 0, 0, 4, 4,
                    GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
            Label intervalTimeLabel = new Label(dumpTypeComposite, SWT.NONE);
            intervalTimeLabel.setText("Interval time [ms]: ");

            final Text intervalTimeText = new Text(dumpTypeComposite, SWT.BORDER | SWT.RIGHT);
            intervalTimeText.setLayoutData(new GridData(40, -1));
            // Shows the interval the sampling mode holds now; the listener is attached after this
            // setText, so filling the field does not write back.
            intervalTimeText.setText(String.valueOf(samplingParams.getSamplingMode().getInterval()));
            intervalTimeText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The time between two samples."));
            intervalTimeText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    try {
                        long intervalTime = Long.parseLong(intervalTimeText.getText());
                        samplingParams.getSamplingMode().setInterval(intervalTime);
                    } catch (NumberFormatException ex) {
                        // Text that is not a number, including an empty field, sets the interval
                        // to 50 ms while the field keeps the typed text.
                        samplingParams.getSamplingMode().setInterval(50L);
                    }

                }
            });

            Label sendCountLabel = new Label(dumpTypeComposite, SWT.NONE);
            sendCountLabel.setText("Send count: ");

            final Text sendCountText = new Text(dumpTypeComposite, SWT.BORDER | SWT.RIGHT);
            sendCountText.setLayoutData(new GridData(40, -1));
            sendCountText.setText(String.valueOf(samplingParams.getSamplingMode().getSendCount()));
            sendCountText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specifies after how many samples the data " +
                    "is sent to the collector."));
            sendCountText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    try {
                        int sendCount = Integer.parseInt(sendCountText.getText());
                        samplingParams.getSamplingMode().setSendCount(sendCount);
                    } catch (NumberFormatException ex) {
                        // Unparsable input, including an empty field, falls back to a send count
                        // of 50.
                        samplingParams.getSamplingMode().setSendCount(50);
                    }

                }
            });

            Label durationLabel = new Label(dumpTypeComposite, SWT.NONE);
            durationLabel.setText("Duration [s]: ");

            final Text durationText = new Text(dumpTypeComposite, SWT.BORDER | SWT.RIGHT);
            durationText.setLayoutData(new GridData(40, -1));
            // Duration is stored in milliseconds but edited in seconds; the conversion truncates,
            // so 60000 ms shows as 60 and 1500 ms shows as 1.
            durationText.setText(String.valueOf(TimeUnit.SECONDS.convert(samplingParams.getSamplingMode().getDuration(),
                    TimeUnit.MILLISECONDS)));
            durationText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The time after sampling is stopped."));
            durationText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    try {
                        int duration = Integer.parseInt(durationText.getText());
                        // Typed seconds are converted back to milliseconds, e.g. 90 becomes 90000;
                        // unparsable input falls back to 60000 ms, i.e. 60 s.
                        samplingParams.getSamplingMode().setDuration(TimeUnit.MILLISECONDS.convert(duration,
                                TimeUnit.SECONDS));
                    } catch (NumberFormatException ex) {
                        samplingParams.getSamplingMode().setDuration(60000L);
                    }

                }
            });
        }

        // Fills the three agent fields from the identifier; the listeners are already attached, so
        // refilling the fields also writes the values back into the identifier.
        updateGlobalAgentIdentifier(globalAgentIdentifier);

        setHintBoxText("Configure the Memory Dump.");

        return content;
    }

    /**
     * Clears the session reference of the mapping identifier, then copies group key, mapping key
     * and process id into the text fields. A null key shows as an empty field, and a process id of
     * zero or less shows as empty, which the process id listener turns into -1; for example 0
     * becomes -1.
     */
    private void updateGlobalAgentIdentifier(GlobalAgentIdentifier globalAgentIdentifier) {

        // update the UI
        GlobalAgentMappingIdentifier agentMappingIdentifier = globalAgentIdentifier.getAgentMappingIdentifier();
        agentMappingIdentifier.setSessionReference(null);

        String agentGroupReferenceKeyId = agentMappingIdentifier.getAgentGroupReferenceKeyId();
        if (agentGroupReferenceKeyId != null) {
            agentGroupText.setText(agentGroupReferenceKeyId);
        } else {
            agentGroupText.setText("");
        }

        String agentMappingReferenceKeyId = agentMappingIdentifier.getAgentMappingReferenceKeyId();
        if (agentMappingReferenceKeyId != null) {
            agentMappingText.setText(agentMappingReferenceKeyId);
        } else {
            agentMappingText.setText("");
        }

        long processId = globalAgentIdentifier.getProcessId();
        if (processId > 0) {
            agentPidText.setText(Long.toString(processId));
        } else {
            agentPidText.setText("");
        }

    }

    /**
     * True for both total kinds; when false, createContent preselects the Selective radio.
     */
    private boolean isTotal() {
        return memoryParams.getType() == MemoryDumpType.Total ||
                memoryParams.getType() == MemoryDumpType.TotalWithReferences;
    }

    /**
     * Session of whichever typed params object the constructor set; each constructor sets exactly
     * one of the three, and null comes back only if that object was null.
     */
    private SessionReference getSessionReference() {
        SessionReference sessionReference = null;

        if (memoryParams != null) {
            sessionReference = memoryParams.getSessionReference();
        } else if (threadParams != null) {
            sessionReference = threadParams.getSessionReference();
        } else if (samplingParams != null) {
            sessionReference = samplingParams.getSessionReference();
        }

        return sessionReference;
    }


    /**
     * Writes the agent identifier and the current widget states into the typed params object for
     * dumpType and returns that same object. Needs createContent to have run, because it reads the
     * widgets and the lock component created there.
     */
    @Override
    public Object getParameters() {

        MemoryDumpType type = null;

        if ((dumpType == DumpType.memorydump_both) || (dumpType == DumpType.memorydump_total) ||
                (dumpType == DumpType.memorydump_selective)) {

            memoryParams.getDumpTaskAgentInfo().setGlobalAgentIdentifier(globalAgentIdentifier);

            if (dumpType == DumpType.memorydump_both) {
                // memorydump_both checks the three radios in this order; if none is selected, type
                // stays null and is stored that way.
                if (selectiveMemoryDumpButton.getSelection()) {
                    type = MemoryDumpType.Selective;
                } else if (totalMemoryDumpButton.getSelection()) {
                    type = MemoryDumpType.Total;
                } else if (includeReferencesButton.getSelection()) {
                    type = MemoryDumpType.TotalWithReferences;
                }
            } else if (dumpType == DumpType.memorydump_total) {
                // memorydump_total has only the extended radio, so unchecked means a simple Total
                // dump.
                if (includeReferencesButton.getSelection()) {
                    type = MemoryDumpType.TotalWithReferences;
                } else {
                    type = MemoryDumpType.Total;
                }
            } else {
                // memorydump_selective shows no radios and yields Selective in every case.
                type = MemoryDumpType.Selective;
            }

            memoryParams.setType(type);
            memoryParams.setForceGC(forceGCButton.getSelection());
            memoryParams.setAutoPostProcess(optimizeDumpButton.getSelection());
            // Dependent check marks are read even while their boxes are disabled, so a disabled
            // but checked box still sets its flag.
            memoryParams.setDoGCSize(autoCalculateItemsButton.getSelection());
            memoryParams.setRemoveRawFile(deleteRawFileButton.getSelection());

            memoryParams.setSessionLocked(deletionLockComponent.isLocked());

            return memoryParams;
        } else if (dumpType == DumpType.threaddump) {

            // Thread dumps carry only the agent and lock settings.
            threadParams.getDumpTaskAgentInfo().setGlobalAgentIdentifier(globalAgentIdentifier);

            threadParams.setSessionLocked(deletionLockComponent.isLocked());
            return threadParams;
        } else if (dumpType == DumpType.sampling) {

            // Sampling values were already written to the sampling mode by the field listeners, so
            // only agent and lock are set here.
            samplingParams.getDumpTaskAgentInfo().setGlobalAgentIdentifier(globalAgentIdentifier);

            samplingParams.setSessionLocked(deletionLockComponent.isLocked());
            return samplingParams;
        }


        // All five DumpType values are handled above, so only a null dumpType reaches this return.
        return null;
    }
}
