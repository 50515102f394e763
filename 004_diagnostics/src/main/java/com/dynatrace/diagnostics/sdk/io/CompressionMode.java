package com.dynatrace.diagnostics.sdk.io;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Priority follows id: a higher id is preferred. COMPRESSION_OFF_TURN_ON_CAPABLE is never returned
 * by the next-priority lookups.
 */
public enum CompressionMode {
    COMPRESSION_OFF(0, "Uncompressed"), // no compression, no decompression needed
    COMPRESSION_OFF_TURN_ON_CAPABLE(5, "Uncompressed, changeable by handshake"), // no compression, decompression needed
    COMPRESSION_DEFLATE(10, "Deflate"),
    COMPRESSION_LZ4(15, "LZ4"),
    COMPRESSION_LZO(20, "LZO");

    private static CompressionMode[] sortedCompressionModes = null;

    int id;
    private String name;

    static {
    	// copy values() so later changes of this initial array would not screw our day
    	sortedCompressionModes = Arrays.copyOf(CompressionMode.values(), CompressionMode.values().length);
    	// The next-priority and highest-priority lookups rely on this array being in ascending id
    	// order.
    	Arrays.sort(sortedCompressionModes, 0, sortedCompressionModes.length-1, new Comparator<CompressionMode>() {

			@Override
			public int compare(CompressionMode o1, CompressionMode o2) {
				if (o1.id == o2.id) {
					return 0;
				} else if (o1.id < o2.id){
					return -1;
				} else {
					return 1;
				}
			}
    	});
    }

    CompressionMode(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns null for an id no mode has.
     */
    public static CompressionMode getCompressionMode(int id) {
    	int index = getIndexOfMode(CompressionMode.values(), id);
    	if (index < 0) {
    		return null;
    	} else {
    		return CompressionMode.values()[index];
    	}
    }

    /**
     * Throws NullPointerException for a null mode.
     */
    public static CompressionMode getNextLowerPriorityMode(CompressionMode mode) {
    	return getNextLowerPriorityMode(mode.getId());
    }

    /**
     * Get the next lower priority compression mode. Lower means we prefer using the mode with a higher priority. So LZO has a higher priority
     * than LZ4. So when we mark a compression as "not working", we are going to check the next lower priority mode.
     */
    public static CompressionMode getNextLowerPriorityMode(int originalMode) {
    	CompressionMode nextMode = null;
    	for (int i = sortedCompressionModes.length-1; i >= 0; i--) {
    		if (sortedCompressionModes[i].id < originalMode && sortedCompressionModes[i] != CompressionMode.COMPRESSION_OFF_TURN_ON_CAPABLE) {
    			nextMode = sortedCompressionModes[i];
    			break;
    		}
    	}
    	return nextMode;
    }

    public static CompressionMode getNextHigherPriorityMode(CompressionMode mode) {
    	return getNextHigherPriorityMode(mode.getId());
    }

    /**
     * Get the next higher priority compression mode. Higher means we prefer using that mode. So LZO has a higher priority
     * than LZ4.
     */
    public static CompressionMode getNextHigherPriorityMode(int originalMode) {
    	CompressionMode nextMode = null;
    	for (int i = 0; i < sortedCompressionModes.length; i++) {
    		if (sortedCompressionModes[i].id > originalMode && sortedCompressionModes[i] != CompressionMode.COMPRESSION_OFF_TURN_ON_CAPABLE) {
    			nextMode = sortedCompressionModes[i];
    			break;
    		}
    	}
    	return nextMode;
    }

	/**
	 * Returns the first match, or -1 if no mode has the id.
	 */
	private static int getIndexOfMode(CompressionMode[] modes, int modeId) {
    	int currentModeIndex = -1;
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].id == modeId) {
                currentModeIndex = i;
                break;
            }
        }
    	return currentModeIndex;
    }

	public String getName() {
		return name;
	}


	public int getId() {
		return id;
	}

	/**
	 * Takes the last array element, LZO with id 20.
	 */
	public static CompressionMode getHighestPriorityMode() {
		return sortedCompressionModes[sortedCompressionModes.length-1];
	}
}
