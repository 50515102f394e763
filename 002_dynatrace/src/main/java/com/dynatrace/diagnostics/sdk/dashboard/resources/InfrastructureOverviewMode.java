/*
 * Defines five display modes for an infrastructure overview, each pairing a localized display name
 * from Messages with an image path. fromOrd and fromName turn a stored index or a display name
 * back into a mode. Both fall back to tree for unrecognized input, so neither returns null.
 */
package com.dynatrace.diagnostics.sdk.dashboard.resources;

public enum InfrastructureOverviewMode {

    /**
     * fromOrd lists these constants in declaration order, so its result matches ordinal() only
     * while this order is kept.
     */
    tree(Messages.InfrastructureOverviewMode_TREE_NAME, "tree.gif"),
    host_table(Messages.InfrastructureOverviewMode_HOST_TABLE_NAME, "flat.gif"),
    label(Messages.InfrastructureOverviewMode_LOGICAL_NAME, "infrastructure/Label_green.png"),
    process_table(Messages.InfrastructureOverviewMode_PROCESSES_NAME, "infrastructure/Process_Green.png"),
    tiles(Messages.InfrastructureOverviewMode_TILES_NAME, "infrastructure.png");

    private String name;
    private String imageId;

    private InfrastructureOverviewMode(String name, String imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public String getImageId() {
        return imageId;
    }

    /**
     * Values 0 to 4 map to the constants in order. Any other value, including negatives, returns
     * tree.
     */
    public static final InfrastructureOverviewMode fromOrd(int ordinal) {
        switch (ordinal) {
        case 0:
            return tree;
        case 1:
            return host_table;
        case 2:
            return label;
        case 3:
            return process_table;
        case 4:
            return tiles;
        default:
            return tree;
        }
    }

    /**
     * Matching is against the localized names, so a name saved under another locale, or null,
     * yields tree; if two names were equal, the earlier check wins.
     */
    public static final InfrastructureOverviewMode fromName(String name) {
        if (tree.getName().equals(name))
            return tree;

        if (host_table.getName().equals(name))
            return host_table;

        if (label.getName().equals(name))
            return label;

        if (process_table.getName().equals(name))
            return process_table;

        if (tiles.getName().equals(name))
            return tiles;

        return tree;
    }
}
