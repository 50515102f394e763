/*
 * Describes one exclusion rule as an immutable value: name, mountpoint, handling, operating
 * system, file system, host group, label, exclusion type and system profile. The id and default
 * flag are kept by the superclass. The main constructor replaces each null argument with a
 * default, so a caller that passes null for a field gets that field's default. The nested builder
 * gathers values in mutable fields and passes them through the same constructor, so anything left
 * unset gets the same defaults. A nested comparator orders exclusions by name with locale-aware
 * collation.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.InfrastructureType;

import java.text.Collator;
import java.util.Comparator;

public class InfrastructureExclusion extends InfrastructureObject {

    private final String name;
    private final String mountpoint;
    private final ExclusionHandling handling;
    private final OperatingSystem operatingSystem;
    private final String fileSystem;
    private final String hostgroupId;
    private final String labelId;
    private final ExclusionType exclusionType;
    private final String systemProfile;

    /**
     * Shorter form for exclusions that are not default ones; it delegates with the default flag
     * set to false.
     */
    public InfrastructureExclusion(String id, String name, String mountpoint, ExclusionHandling handling, OperatingSystem operatingSystem, String fileSystem, String hostgroupId, String labelId,
            ExclusionType exclustionType, String systemProfile) {
        this(id, name, mountpoint, handling, operatingSystem, fileSystem, hostgroupId, labelId, exclustionType, systemProfile, false);
    }

    public InfrastructureExclusion(String id, String name, String mountpoint, ExclusionHandling handling, OperatingSystem operatingSystem, String fileSystem, String hostgroupId, String labelId,
            ExclusionType exclusionType, String systemProfile, boolean isDefault) {
        super(InfrastructureType.Exclusion, id, isDefault);
        // Each null argument is replaced on its own, so passing only a name yields defaults for
        // the other eight fields. A value passed explicitly is kept as given, even an empty
        // string, so mountpoint "" stays "" rather than becoming "*".
        this.name = name != null ? name : "";
        this.mountpoint = mountpoint != null ? mountpoint : "*";
        this.handling = handling != null ? handling : ExclusionHandling.Exclude;
        this.operatingSystem = operatingSystem != null ? operatingSystem : OperatingSystem.Any;
        this.fileSystem = fileSystem != null ? fileSystem : "(any)";
        this.hostgroupId = (hostgroupId != null) ? hostgroupId : InfrastructureConstants.ANY_HOSTGROUP.getId();
        this.labelId = (labelId != null) ? labelId : InfrastructureConstants.ANY_LABEL.getId();
        this.exclusionType = exclusionType != null ? exclusionType : ExclusionType.Disk;
        this.systemProfile = systemProfile != null ? systemProfile : "(any)";
    }

    /**
     * Every field takes its default, the default flag is false, and the id reaches the superclass
     * as null.
     */
    public InfrastructureExclusion() {
        this(null, null, null, null, null, null, null, null, null, null, false);
    }

    /**
     * Orders by name with a Collator for the default locale, so the order follows that locale's
     * rules instead of char codes. In an English locale "apple" sorts before "Banana", while
     * String.compareTo puts "Banana" first because 'B' (66) is below 'a' (97). Names are never
     * null after construction.
     */
    static public class CompareExclusionName implements Comparator<InfrastructureExclusion> {
        Collator collator;

        public CompareExclusionName() {
            collator = Collator.getInstance();
        }

        @Override
        public int compare(InfrastructureExclusion o1, InfrastructureExclusion o2) {
            return collator.compare(o1.getName(), o2.getName());
        }
    }

    public String getDescription() {
        return "";
    }

    @Override
    public String getName() {
        return name;
    }

    public ExclusionHandling getHandling() {
        return handling;
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    public String getFileSystem() {
        return fileSystem;
    }

    public String getHostgroupId() {
        return hostgroupId;
    }

    public String getLabelId() {
        return labelId;
    }

    public ExclusionType getExclusionType() {
        return exclusionType;
    }

    public String getSystemProfile() {
        return systemProfile;
    }

    public String getMountpoint() {
        return mountpoint;
    }

    /**
     * Lists every field except the exclusion type and the default flag; "Type" shows the
     * superclass's getType(), not the exclusion type.
     */
    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("Id: ");
        b.append(getId());
        b.append(", Type: ");
        b.append(getType());
        b.append(", Name: ");
        b.append(getName());
        b.append(", Handling: ");
        b.append(getHandling());
        b.append(", Mountpoint: ");
        b.append(getMountpoint());
        b.append(", OperatingSystem: ");
        b.append(getOperatingSystem());
        b.append(", FileSystem: ");
        b.append(getFileSystem());
        b.append(", Hostgroup: ");
        b.append(getHostgroupId());
        b.append(", LabelId: ");
        b.append(getLabelId());
        b.append(", SystemProfile: ");
        b.append(getSystemProfile());
        return b.toString();
    }

    public static InfrastructureExclusionBuilder builder() {
        return new InfrastructureExclusionBuilder();
    }

    /**
     * A mutable, reusable builder: each build() makes a new exclusion from the current field
     * values. Fields left unset are null, or false for the flag, and pick up the constructor
     * defaults. Example: builder().withName("tmp").build() gives mountpoint "*", handling Exclude
     * and the other defaults.
     */
    public static final class InfrastructureExclusionBuilder {
        private String id;
        private String name;
        private String mountpoint;
        private ExclusionHandling handling;
        private OperatingSystem operatingSystem;
        private String fileSystem;
        private String hostgroupId;
        private String labelId;
        private ExclusionType exclusionType;
        private String systemProfile;
        private boolean defaultFlag;

        /**
         * Copies every field, including the id and default flag, so later with-calls act as
         * overrides. For example, withCopyOf(e).withName("b").build() keeps e's id and settings
         * under the new name. The copied values are already defaulted, so building right after the
         * copy reproduces e's field values.
         */
        public InfrastructureExclusionBuilder withCopyOf(InfrastructureExclusion copy) {
            this.id = copy.getId();
            this.name = copy.getName();
            this.mountpoint = copy.getMountpoint();
            this.handling = copy.getHandling();
            this.operatingSystem = copy.getOperatingSystem();
            this.fileSystem = copy.getFileSystem();
            this.hostgroupId = copy.getHostgroupId();
            this.labelId = copy.getLabelId();
            this.exclusionType = copy.getExclusionType();
            this.systemProfile = copy.getSystemProfile();
            this.defaultFlag = copy.isDefault();
            return this;
        }

        public InfrastructureExclusionBuilder withId(String id) {
            this.id = id;
            return this;
        }

        public InfrastructureExclusionBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public InfrastructureExclusionBuilder withMountpoint(String mountpoint) {
            this.mountpoint = mountpoint;
            return this;
        }

        public InfrastructureExclusionBuilder withHandling(ExclusionHandling handling) {
            this.handling = handling;
            return this;
        }

        public InfrastructureExclusionBuilder withOperatingSystem(OperatingSystem operatingSystem) {
            this.operatingSystem = operatingSystem;
            return this;
        }

        public InfrastructureExclusionBuilder withFileSystem(String fileSystem) {
            this.fileSystem = fileSystem;
            return this;
        }

        public InfrastructureExclusionBuilder withHostgroupId(String hostgroupId) {
            this.hostgroupId = hostgroupId;
            return this;
        }

        public InfrastructureExclusionBuilder withLabelId(String labelId) {
            this.labelId = labelId;
            return this;
        }

        public InfrastructureExclusionBuilder withExclusionType(ExclusionType exclusionType) {
            this.exclusionType = exclusionType;
            return this;
        }

        public InfrastructureExclusionBuilder withSystemProfile(String systemProfile) {
            this.systemProfile = systemProfile;
            return this;
        }

        public InfrastructureExclusionBuilder withisDefault(boolean defaultFlag) {
            this.defaultFlag = defaultFlag;
            return this;
        }

        /**
         * Calls the eleven-argument constructor so the default flag set here is kept; the
         * ten-argument constructor always passes false.
         */
        public InfrastructureExclusion build() {
            return new InfrastructureExclusion(id, name, mountpoint, handling, operatingSystem, fileSystem, hostgroupId, labelId, exclusionType, systemProfile, defaultFlag);
        }
    }
}
