/*
 * Describes how stored-session artifacts appear as rows of a table with 13 columns, supplying each
 * cell's value, icon and sort order from a StoredSessionMetaData row. Group rows
 * (ArtifactGroupMetaData) are routed to a reduced mapping that fills only name and size. Whether
 * the observer reports a server source decides the lock column's value and icon and the icon of
 * purepath sessions. The COLUMN_* indexes must match the order of the setColumn calls, because
 * cell lookup, sorting and createColumnGroups all address columns by those indexes.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.State;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.ArrayList;
import java.util.Set;

public class ArtifactTableConfig extends TableConfiguration<StoredSessionMetaData> {

    private static final String EMPTY_STRING = "";
    /**
     * These marker objects are the lock column's cell values; sorting that column falls through to
     * the superclass comparison.
     */
    private static final Object	DELETION_LOCK_ON	= "on";
    private static final Object	DELETION_LOCK_OFF	= "off";

    /**
     * Each constant is a column position and must equal the order of the setColumn calls in
     * initializeColumns; adding or reordering a column means changing both places together.
     */
    public static final int COLUMN_NAME 			= 0;
    public static final int COLUMN_DESCRIPTION  	= 1;
    public static final int COLUMN_TYPE 			= 2;
    public static final int COLUMN_SYSTEM_PROFILE 	= 3;
    public static final int COLUMN_SIZE		 		= 4;
    public static final int COLUMN_DELETION_LOCK	= 5;
    public static final int COLUMN_DIRECTORY		= 6;
    public static final int COLUMN_STATE			= 7;
    public static final int COLUMN_BEGIN_DATE		= 8;
    public static final int COLUMN_DURATION		    = 9;
    public static final int COLUMN_VERSION			= 10;
    public static final int COLUMN_LABELS			= 11;
    public static final int COLUMN_RECORDING_TYPE   = 12;

    /**
     * Icons are looked up once, when the class loads, from the shared BaseImageManager instance
     * and are shared by every table instance.
     */
    private static final ImageReference offlineSessionImage = BaseImageManager.instance().getImageReference("session_off.gif");
    private static final ImageReference onlineSessionImage = BaseImageManager.instance().getImageReference("session_st.gif");
    private static final ImageReference recordingSessionImage = BaseImageManager.instance().getImageReference("recording.gif");
    private static final ImageReference memDumpImage = BaseImageManager.instance().getImageReference("memory.gif");
    private static final ImageReference memDumpIncompleteImage = BaseImageManager.instance().getImageReference("memory_ic.gif");
    private static final ImageReference threadDumpImage = BaseImageManager.instance().getImageReference("threaddump.gif");
    private static final ImageReference samplingsImage = BaseImageManager.instance().getImageReference("methodstat.gif");

    /**
     * May be null; hasServerDataSource then reports false, so the lock column stays empty and
     * purepath sessions get the offline icon.
     */
    private SourceReferenceObserver sourceReferenceObserver = null;


    public ArtifactTableConfig(SourceReferenceObserver sourceReferenceObserver) {
        super();
        this.sourceReferenceObserver = sourceReferenceObserver;
    }

    @Override
    protected ArtifactTableConfig createInstanceForCopy() {
        // The copy is handed the same observer reference, so it answers the server-source question
        // exactly as the original does.
        return new ArtifactTableConfig(sourceReferenceObserver);
    }

    @Override
    protected void initializeTable() {
        setTableParameters("Stored Session Content", 8);
    }

    @Override
    protected void initializeColumns() {
        // Name is the only column given an initial sort direction, so rows start ordered by name.
        setColumn("Name", 300, ColumnFormat.None, SortDirection.Up);
        setColumn("Description", 400, true, ColumnFormat.None);
        setColumn("Type", 160, ColumnAlign.Left, ColumnFormat.None);
        setColumn("System Profile", 120, ColumnAlign.Left, ColumnFormat.None);
        setColumn("Size", 90, ColumnAlign.Right, ColumnFormat.Bytes);
        setColumn("Lock", 55, ColumnAlign.Left, ColumnFormat.None);
        setColumn("Directory", 300, true, ColumnFormat.None);
        setColumn("State", 100, ColumnAlign.Left, ColumnFormat.None);
        setColumn("Capturing Start", 120, ColumnAlign.Left, ColumnFormat.Date);
        setColumn("Duration", 80, ColumnAlign.Left, ColumnFormat.Duration);
        setColumn("Version", 60, ColumnAlign.Left, ColumnFormat.None);
        setColumn("Labels", 250, ColumnAlign.Left, ColumnFormat.None);
        setColumn("Recording Type", 300, true, ColumnFormat.None);
    }

    @Override
    public Object getValueForColumn(StoredSessionMetaData artifactMetaData, int columnIndex) {
        // A null row yields null in every column.
        if (artifactMetaData == null)
            return null;

        // Group rows are dispatched before the switch, so the artifact-specific getters below
        // never run for them.
        if (artifactMetaData instanceof ArtifactGroupMetaData)
            return getGroupValueForColumn((ArtifactGroupMetaData)artifactMetaData, columnIndex);

        switch (columnIndex) {
            case COLUMN_NAME:
                return artifactMetaData.getName();
            case COLUMN_DESCRIPTION:
                return artifactMetaData.getDescription();
            case COLUMN_TYPE:
                return EnumPresenter.getArtifactTypeLabel(artifactMetaData.getType());
            case COLUMN_SYSTEM_PROFILE:
                return artifactMetaData.getSystemProfileId();
            case COLUMN_SIZE:
                return artifactMetaData.getSize();
            case COLUMN_DELETION_LOCK:
                // Without a server source the cell is null (blank) rather than showing the off
                // marker.
                if (!hasServerDataSource()) {
                    return null;
                }
                return artifactMetaData.isDeletionLocked() ? DELETION_LOCK_ON : DELETION_LOCK_OFF;
            case COLUMN_DIRECTORY:
                return artifactMetaData.getDirectory();
            case COLUMN_STATE:
                return EnumPresenter.getArtifactStateLabel(artifactMetaData.getState());
            case COLUMN_BEGIN_DATE:
                // A begin timestamp of 0 means capturing never started; returning null avoids
                // showing the epoch as a date.
                if (artifactMetaData.getBeginTimestamp() == 0) {
                    return null;
                }
                return artifactMetaData.getBeginDate();
            case COLUMN_DURATION:
                // Both ends are needed; for example begin 1000 and end 61000 give 60000, which the
                // Duration column format renders.
                if (artifactMetaData.getBeginTimestamp() == 0 || artifactMetaData.getEndTimestamp() == 0) {
                    return null;
                }
                return getCapturingDuration(artifactMetaData);
            case COLUMN_VERSION:
                Version version = artifactMetaData.getFileFormatVersion();
                if (version == null) {
                    return null;
                }
                String value = version.getMajor() + "." + version.getMinor() + "." + version.getRevision();
                if (ClientUtils.isDebugMode()) {
                    value = value + "." + version.getBuildNumber();
                }
                return value;
            case COLUMN_LABELS:
                Set<String> labels = artifactMetaData.getLabels();
                if (labels == null || labels.size() == 0) {
                    return EMPTY_STRING;
                }
                // With the usual collection format "[a, b]", cutting the first and last characters
                // leaves "a, b".
                String labelsString = labels.toString();
                return labelsString.substring(1, labelsString.length() - 1);
            case COLUMN_RECORDING_TYPE:
                return artifactMetaData.getRecordingTypeAsString();
            default:
                // An out-of-range index produces placeholder text instead of an exception.
                return "unknown column";
        }
    }

    @Override
    public TableColumnComponent getColumnToSort() {
        // Only delegates; the sort column comes from the superclass.
        return super.getColumnToSort();
    }

    /**
     * A null group yields an empty string here, unlike the null that getValueForColumn returns for
     * a null row; every column except name and size is blank for groups.
     */
    protected Object getGroupValueForColumn(ArtifactGroupMetaData artifactMetaDataComposite, int columnIndex) {
        if (artifactMetaDataComposite == null)
            return EMPTY_STRING;

        switch (columnIndex) {
            case COLUMN_NAME:
                return artifactMetaDataComposite.getName();
            case COLUMN_SIZE:
                return artifactMetaDataComposite.getSize();
            default:
                return EMPTY_STRING;
        }
    }

    @Override
    public ImageReference getImageReferenceForColumn(StoredSessionMetaData artifactMetaData, int columnIndex) {
        if (artifactMetaData != null) {
            switch (columnIndex) {
                case COLUMN_NAME:
                    // A session without a type gets no icon.
                    StoredSessionType type = artifactMetaData.getType();
                    if (type == null)
                        return null;

                    switch (type) {
                        case purepath:
                            // An in-progress purepath session shows the recording icon whatever
                            // its data source, so this check has to come before the server check.
                            if (State.inprogress.equals(artifactMetaData.getState())) {
                                return recordingSessionImage;
                            }
                            if (hasServerDataSource()) {
                                return onlineSessionImage;
                            }
                            return offlineSessionImage;
                        case memdump_simple:
                        case memdump_extended:
                        case memdump_selective:
                            // Dumps that are incomplete, corrupt or still being written get the
                            // incomplete-dump icon; every other state gets the regular one.
                            switch (artifactMetaData.getState()) {
                                case incomplete:
                                case corrupt:
                                case inprogress:
                                    return memDumpIncompleteImage;
                                default:
                                    return memDumpImage;
                            }
                        case threaddump:
                            return threadDumpImage;
                        case sampling:
                            return samplingsImage;
                        // Other types fall through to the break and end up with no icon.
                        default:
                            break;
                    }
                    break;
                case COLUMN_DELETION_LOCK:
                    // Group rows and non-server sources get no lock icon; the locked or unlocked
                    // image is looked up anew on each call rather than cached like the other
                    // icons.
                    if (!(artifactMetaData instanceof ArtifactGroupMetaData) && hasServerDataSource()) {
                        if (artifactMetaData.isDeletionLocked()) {
                            return BaseImageManager.instance().getImageReference("locked.gif");
                        } else {
                            return BaseImageManager.instance().getImageReference("unlocked.gif");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return null;
    }

    @Override
    public int compare(StoredSessionMetaData e1, StoredSessionMetaData e2, int columnIndex) {
        // Null operands or a negative index are left to the superclass to order.
        if (e1 == null || e2 == null || columnIndex < 0) {
            return super.compare(e1, e2, columnIndex);
        }

        // Size, begin date, duration and version are compared on their raw values, so sorting does
        // not depend on how the cells are formatted. All other columns use the superclass comparison.
        if (columnIndex == COLUMN_SIZE) {
            return CompareUtils.compareLong(e1.getSize(), e2.getSize());
        } else if (columnIndex == COLUMN_VERSION) {
            return CompareUtils.compareObject(e1.getFileFormatVersion(), e2.getFileFormatVersion());
        } else if (columnIndex == COLUMN_BEGIN_DATE) {
            return CompareUtils.compareDate(e1.getBeginDate(), e2.getBeginDate());
        } else if (columnIndex == COLUMN_DURATION) {
            // Duration is computed here without the zero checks used for display, so a row with
            // begin 0 and end 5000 sorts as 5000 even though its cell is blank.
            return CompareUtils.compareLong(getCapturingDuration(e1), getCapturingDuration(e2));
        } else {
            return super.compare(e1, e2, columnIndex);
        }
    }

    /**
     * The answer is read from the observer on every call, so a change of source shows up at the
     * next render.
     */
    private boolean hasServerDataSource() {
        if (sourceReferenceObserver != null) {
            return sourceReferenceObserver.isServerSource();
        }
        return false;
    }

    @Override
    protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
        // Each column is picked by its index constant and paired with its tooltip text inside a
        // single group.
        TableColumnGroup groupMain = new TableColumnGroup("main", "Stored Session Details");
        groupMain.addToList(columns.get(COLUMN_NAME), "Name of the Stored Session.");
        groupMain.addToList(columns.get(COLUMN_DESCRIPTION), "Short description about the Stored Session.");
        groupMain.addToList(columns.get(COLUMN_TYPE), "Type of the Stored Session.");
        groupMain.addToList(columns.get(COLUMN_SYSTEM_PROFILE), "The System Profile the Stored Session was created for.");
        groupMain.addToList(columns.get(COLUMN_SIZE), "Size of the Stored Session.");
        groupMain.addToList(columns.get(COLUMN_DELETION_LOCK), "Specifies if the Stored Session is protected from automatic deletion procedure.");
        groupMain.addToList(columns.get(COLUMN_DIRECTORY), "The directory the session is stored.");
        groupMain.addToList(columns.get(COLUMN_STATE), "State of the Stored Session");
        groupMain.addToList(columns.get(COLUMN_BEGIN_DATE), "Date and time capturing the Stored Session started.");
        groupMain.addToList(columns.get(COLUMN_DURATION),  "Duration of capturing Stored Session.");
        groupMain.addToList(columns.get(COLUMN_VERSION), "File format version the session is stored in.");
        groupMain.addToList(columns.get(COLUMN_LABELS), "Labels assigned to Stored Session.");
        groupMain.addToList(columns.get(COLUMN_RECORDING_TYPE), "Recording type the Stored Session was captured with.");
        groups.add(groupMain);
    }

    private long getCapturingDuration(StoredSessionMetaData metaData) {
        // Plain end minus begin with no validation; getValueForColumn checks for zero timestamps
        // before calling, compare does not.
        return metaData.getEndTimestamp() - metaData.getBeginTimestamp();
    }
}
