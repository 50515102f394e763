/*
 * Keeps a record of fixpack actions and saves it as XML in fixpackhistory.xml inside a given
 * directory. Each record holds a timestamp, fixpack id, action with optional meta info, user and
 * comment. init builds an instance for a directory and, if the file can be read, restores the
 * items from its single top-level memento. addEntry appends an item and immediately rewrites the
 * whole file through storeToDisk. saveState writes items newest timestamp first, and restore
 * rebuilds each action from its stored kind plus a child memento chosen by that kind.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.core.fixpack.HistoricFixpackAction.FixpackActionKind;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.CompareToBuilder;

public class FixpackChangeHistory extends AbstractEditableConfig {

    private static final Logger logger = Logger.getLogger(FixpackChangeHistory.class.getName());

    public static final String CFG_FILE_NAME = "fixpackhistory.xml";

    private static final String MEMENTO_TYPE_ID = "fixpackchangehistory";

    /**
     * In a copy-on-write set, items equal by equals are kept once, and each iteration works on a
     * snapshot, so reading can overlap with additions.
     */
    private volatile Collection<FixpackChangeHistoryItem> items = new CopyOnWriteArraySet<FixpackChangeHistoryItem>();

    /**
     * This is null when the no-argument constructor is used. In that case storeToDisk throws, so
     * addEntry throws as well, after the item has already been added.
     */
    private final File directory;

    public FixpackChangeHistory(final File directory) {
        this.directory = directory;
    }

    public FixpackChangeHistory() {
        this(null);
    }

    public void addEntry(long timestamp, String fixpackIdentifier, HistoricFixpackAction fixpackAction, String user,
            String comment) {
        // The item is added before storing, so it stays in memory even when storeToDisk returns
        // false or throws. The boolean that storeToDisk returns is ignored.
        items.add(new FixpackChangeHistoryItem(timestamp, fixpackIdentifier, fixpackAction, user, comment));

        storeToDisk();
    }

    /**
     * Unlike addEntry, this adds the item without writing to disk.
     */
    void addItem(FixpackChangeHistoryItem item) {
        items.add(item);
    }

    /**
     * One history entry. Its fields are set by the constructor or, for an instance made with the
     * no-argument constructor, by restoreValidatedState.
     */
    public static class FixpackChangeHistoryItem extends AbstractEditableConfig implements
            Comparable<FixpackChangeHistoryItem> {

        static final String MEMENTO_TYPE_ID = "fixpackchangeitem";
        private static final String ACTION_KEY = "fixpackaction";
        private static final String FIXPACK_ID_KEY = "fixpackid";
        private static final String TIMESTAMP_KEY = "timestamp";
        private static final String USER_KEY = "user";
        private static final String COMMENT_KEY = "comment";

        private long timestamp;
        private String fixpackId;
        private HistoricFixpackAction action;
        private String user;
        private String comment;

        FixpackChangeHistoryItem(long timestamp, String fixpackId, HistoricFixpackAction action, String user,
                String comment) {
            this.timestamp = timestamp;
            this.fixpackId = fixpackId;
            this.action = action;
            this.user = user;
            this.comment = comment;
        }

        /* For restoration only */
        FixpackChangeHistoryItem() {
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getFixpackId() {
            return fixpackId;
        }

        public String getUser() {
            return user;
        }

        public FixpackActionKind getAction() {
            // Only the kind is returned here; the meta info is reached through
            // getFixpackActionMetaInfo.
            return action.getKind();
        }

        public String getComment() {
            return comment;
        }

        @SuppressWarnings("unchecked")
        public <T extends FixpackActionMetaInfo> T getFixpackActionMetaInfo() {
            return (T) action.getMetaInfo();
        }

        @Override
        public int compareTo(final FixpackChangeHistoryItem o) {
            // Items are ordered by timestamp descending through reverseOrder, then by fixpack id,
            // action and user. For example, timestamps 200 and 100 put the 200 item first. The
            // comment takes no part in the ordering.
            return new CompareToBuilder().append(timestamp, o.timestamp, Collections.<Long> reverseOrder())
                    .append(fixpackId, o.fixpackId).append(action, o.action).append(user, o.user).toComparison();
        }

        @Override
        public void saveState(MementoInterface mi, MementoCacheInterface sosCache) {
            mi.putLong(TIMESTAMP_KEY, timestamp);
            mi.putString(FIXPACK_ID_KEY, fixpackId);
            mi.putEnum(ACTION_KEY, action.getKind());
            mi.putString(USER_KEY, user);
            mi.putString(COMMENT_KEY, comment);
            // Meta info is optional. When present it becomes a child memento, which restore later
            // finds by the type id for the action kind.
            if (action.getMetaInfo() != null) {
                mi.addChild(sosCache.saveObjectState(action.getMetaInfo()));
            }
        }

        @Override
        protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soCache) {
            timestamp = mi.getLong(TIMESTAMP_KEY, 0L);
            fixpackId = mi.getString(FIXPACK_ID_KEY, null);
            // Missing values are restored as defaults: timestamp 0, user <unknown>, and action
            // kind ADD.
            user = mi.getString(USER_KEY, "<unknown>");
            comment = mi.getString(COMMENT_KEY, null);
            final FixpackActionKind actionKind = mi.getEnum(ACTION_KEY, FixpackActionKind.ADD);
            // The child is looked up under the id for the kind: agentrollout for SELECTIVE_ROLLOUT
            // and fixpackactionmeta for ROLLBACK.
            final FixpackActionMetaInfo metaInfo = restoreActionMetaInfo(mi.getChild(actionMetaTypeId(actionKind)),
                    soCache, actionKind);
            action = new HistoricFixpackAction(actionKind, metaInfo);
        }

        private FixpackActionMetaInfo restoreActionMetaInfo(MementoInterface mi, StatefulObjectCacheInterface soCache,
                FixpackActionKind actinKind) {
            // No child memento means the action had no meta info. Returning early also means
            // newActionMetaInfo is not called in that case.
            if (mi == null) {
                return null;
            }

            return soCache.restoreObjectState(mi, newActionMetaInfo(actinKind));
        }

        private String actionMetaTypeId(FixpackActionKind actionKind) {
            switch (actionKind) {
                case SELECTIVE_ROLLOUT:
                    return "agentrollout";
                case ROLLBACK:
                    return FixpackActionMetaInfo.PROPERTY_FIXPACK_ACTION_META;
                case ADD: // fall through
                default:
                    return null;
            }
        }

        private FixpackActionMetaInfo newActionMetaInfo(FixpackActionKind actionKind) {
            switch (actionKind) {
                case SELECTIVE_ROLLOUT:
                    // A fresh empty instance is handed to the cache, and restoreObjectState fills
                    // it.
                    return new AgentRolloutCfgMemento();
                case ROLLBACK:
                    return new FixpackActionMetaInfo.FixpackRollbackMetaInfo();
                case ADD: // fall through
                default:
                    // There is no meta info type to create for ADD, so any kind other than the two
                    // above is rejected.
                    throw new IllegalArgumentException();

            }

        }

        @Override
        public String getMementoTypeId() {
            return FixpackChangeHistoryItem.MEMENTO_TYPE_ID;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((action == null) ? 0 : action.hashCode());
            result = prime * result + ((comment == null) ? 0 : comment.hashCode());
            result = prime * result + ((fixpackId == null) ? 0 : fixpackId.hashCode());
            // The 64-bit timestamp is folded into an int by XORing its high and low 32 bits.
            result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
            result = prime * result + ((user == null) ? 0 : user.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final FixpackChangeHistoryItem other = (FixpackChangeHistoryItem) obj;
            if (action == null) {
                if (other.action != null) {
                    return false;
                }
            } else if (!action.equals(other.action)) {
                return false;
            }
            if (comment == null) {
                if (other.comment != null) {
                    return false;
                }
            } else if (!comment.equals(other.comment)) {
                return false;
            }
            if (fixpackId == null) {
                if (other.fixpackId != null) {
                    return false;
                }
            } else if (!fixpackId.equals(other.fixpackId)) {
                return false;
            }
            if (timestamp != other.timestamp) {
                return false;
            }
            if (user == null) {
                if (other.user != null) {
                    return false;
                }
            } else if (!user.equals(other.user)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "FixpackChangeHistoryItem [timestamp=" + timestamp + ", fixpackId=" + fixpackId + ", action="
                    + action + ", user=" + user + "]";
        }

    }

    @Override
    public void saveState(MementoInterface mi, MementoCacheInterface sosCache) {
        // Copying into a TreeSet writes children in compareTo order, newest first, whatever the
        // insertion order was.
        final Iterator<FixpackChangeHistoryItem> iter = new TreeSet<FixpackChangeHistoryItem>(items).iterator();
        while (iter.hasNext()) {
            mi.addChild(sosCache.saveObjectState(iter.next()));
        }
    }


    @Override
    protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soCache) {
        // Existing items are cleared first, so a restore replaces the history rather than merging
        // into it.
        items.clear();
        // Only children with the item type id are read; any other children are skipped.
        for (final MementoInterface child : mi.getChildren(FixpackChangeHistoryItem.MEMENTO_TYPE_ID)) {
            items.add(soCache.restoreObjectState(child, new FixpackChangeHistoryItem()));
        }
    }

    public Collection<FixpackChangeHistoryItem> getItems() {
        // This is a read-only view of the live set: later additions are visible through it, but
        // callers cannot change it.
        return Collections.unmodifiableCollection(items);
    }

    @Override
    public String getMementoTypeId() {
        return MEMENTO_TYPE_ID;
    }

    public static FixpackChangeHistory init(File directory) {
        final FixpackChangeHistory cfg = new FixpackChangeHistory(directory);
        final File cfgFile = getConfigFile(directory);
        // If the file is absent or unreadable, the result is an empty history that is still bound
        // to the directory, so a later addEntry writes the file.
        if (!cfgFile.canRead()) {
            return cfg;
        }

        try {
            final XMLMementoSerializer serializer = new XMLMementoSerializer();
            final MementoInterface[] memento = serializer.deserialize(cfgFile, "dynatrace",
                    Version.version_6_0_0_release);

            // Exactly one top-level memento is expected. Any other count throws, and like any read
            // failure it is logged while the instance is still returned.
            Validate.isTrue(memento.length == 1);
            cfg.restoreState(memento[0]);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to load agent rollout configuration", e);
        }

        return cfg;
    }

    public boolean storeToDisk() {
        Validate.notNull(directory, "You must set a directory before you can save the fixpack history");
        // If the path does not exist or is not a directory, the save returns false instead of
        // throwing.
        if (!directory.isDirectory()) {
            logger.log(Level.WARNING, "No directory set - saving of the fixpack history is not possible");
            return false;
        }

        final File cfgFile = getConfigFile(directory);
        try {
            // createNewFile returns false when the file already exists, and only then is
            // writability checked. The IllegalStateException thrown here is not caught by the
            // IOException handler below.
            if (!cfgFile.createNewFile() && !cfgFile.canWrite()) {
                throw new IllegalStateException(String.format(
                        "Cannot create/write '%s', a possible reason is that the required permissions are not set",
                        cfgFile.getAbsolutePath()));
            }
            final XMLMementoSerializer serializer = new XMLMementoSerializer();
            // The whole history is rewritten on each call, as the one memento returned by
            // saveState().
            serializer.serialize(cfgFile, "dynatrace", null, null, new MementoInterface[] { this.saveState() });
            return true;
        } catch (IOException e) {
            logger.log(Level.WARNING, "Failed to store agent rollout configuration", e);
            return false;
        }

    }

    private static File getConfigFile(File directory) {
        return new File(directory, CFG_FILE_NAME);
    }

}
