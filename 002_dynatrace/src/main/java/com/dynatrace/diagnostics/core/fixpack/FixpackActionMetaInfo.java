/*
 * Extra data attached to a fixpack history action, saved and restored through the memento
 * mechanism. The nested FixpackRollbackMetaInfo holds the target version of a rollback and reports
 * fixpackactionmeta as its memento type id. saveState writes that version under a single key, and
 * restoreValidatedState reads it back, with null when the key is absent. The no-argument
 * constructor leaves the field null so that a restore can fill it afterwards. Equality and hash
 * code depend only on that version string, with null treated as an ordinary value.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

public interface FixpackActionMetaInfo extends StatefulObjectInterface {
    /**
     * When reading a rollback history item, the child memento is looked up under this same id, so
     * changing it stops stored rollback entries from being restored with their meta info.
     */
    static final String PROPERTY_FIXPACK_ACTION_META = "fixpackactionmeta";

    public static class FixpackRollbackMetaInfo extends AbstractEditableConfig implements FixpackActionMetaInfo {
        private static final String ROLLBACK_TARGET_VERSION_KEY = "rollbacktargetversion";

        private String rollbackTargetVersion;

        public FixpackRollbackMetaInfo(String rollbackTargetVersion) {
            this.rollbackTargetVersion = rollbackTargetVersion;
        }

        /* For restoration only */
        FixpackRollbackMetaInfo() {
        }

        @Override
        public String getMementoTypeId() {
            return PROPERTY_FIXPACK_ACTION_META;
        }

        public String getRollbackTargetVersion() {
            return rollbackTargetVersion;
        }

        @Override
        public void saveState(MementoInterface mi, MementoCacheInterface sosCache) {
            mi.putString(ROLLBACK_TARGET_VERSION_KEY, rollbackTargetVersion);
        }

        @Override
        protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface sosCache) {
            rollbackTargetVersion = mi.getString(ROLLBACK_TARGET_VERSION_KEY, null);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // A null version adds 0, giving a hash of 31. Equal versions give equal hashes, as
            // equals requires.
            result = prime * result + ((rollbackTargetVersion == null) ? 0 : rollbackTargetVersion.hashCode());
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
            FixpackRollbackMetaInfo other = (FixpackRollbackMetaInfo) obj;
            if (rollbackTargetVersion == null) {
                if (other.rollbackTargetVersion != null) {
                    return false;
                }
            } else if (!rollbackTargetVersion.equals(other.rollbackTargetVersion)) {
                return false;
            }
            return true;
        }

    }

}
