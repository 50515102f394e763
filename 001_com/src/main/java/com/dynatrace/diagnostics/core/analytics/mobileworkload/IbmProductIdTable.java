package com.dynatrace.diagnostics.core.analytics.mobileworkload;

import java.util.HashMap;
import java.util.Map;

/**
 * The mobile tag captures two fields regarding ID and releases of the IBM
 * mainframe product. We've got a table mapping the two fields (mainframe type
 * and mainframe release) to unique product ID.
 *
 * First field is mainframe type and informs about the type of the mainframe
 * OS. Second field is mainframe release, it contains some type of the release
 * number. The mapping from the type/release to the unique product id is given
 * below in the form of two lists. Based on the content of the first field, the
 * product id must be looked up in one of the lists.
 *
 */

class IbmProductIdTable {

    // For mainframe type == 1
    private static final Map<String, String> typeOneProductIds = new HashMap<String, String>();
    // For mainframe types 3, 5 and 6:
    private static final Map<String, String> otherTypeProductIds = new HashMap<String, String>();
    static {
        // Type 1
        typeOneProductIds.put("32", "5655-M15");
        // Several releases can share one product id; for example, "41" and "42" both give
        // "5655-S97". Keys are matched by exact string equality, so "041" does not match "41".
        typeOneProductIds.put("41", "5655-S97");
        typeOneProductIds.put("42", "5655-S97");
        typeOneProductIds.put("51", "5655-Y04");
        typeOneProductIds.put("52", "5655-Y04");
        typeOneProductIds.put("53", "...");

        // Types 3, 5 and 6:
        otherTypeProductIds.put("11", "5635-A02");
        // Types 3, 5 and 6 all use this one table, so a release missing here yields null for all
        // three types.
        otherTypeProductIds.put("12", "5635-A03");
        otherTypeProductIds.put("13", "5635-A04");
        otherTypeProductIds.put("14", "5635-A05");
    }

    /**
     * Looks up the product id for the two text fields. The ibmMainframeType
     * represents the category of the mainframe operating system and the
     * ibmMainframeRelease represents the product number within this category.
     * The mapping from the two fields to the product number is fixed and is
     * documented above as a union of two tables. The table depends on the value
     * of the ibmMainframeType: type 1 uses one table, types 3, 5 and 6 the
     * other. Any other type or an unknown release yields null.
     *
     * This function does not validate the input; ibmMainframeType must not be
     * null.
     */
    static String lookupProductId(final String ibmMainframeType, final String ibmMainframeRelease) {
        // A null ibmMainframeType throws NullPointerException here, which is why the caller checks
        // it first. Matching is exact, so "01" or " 1" reach the final null branch.
        if (ibmMainframeType.equals("1")) {
            // A null release needs no check: HashMap.containsKey(null) is false here, so the
            // result is null.
            if ((typeOneProductIds.containsKey(ibmMainframeRelease))) {
                return typeOneProductIds.get(ibmMainframeRelease);
            } else {
                return null;
            }
        } else if (ibmMainframeType.equals("3") || ibmMainframeType.equals("5") || ibmMainframeType.equals("6")) {
            if (otherTypeProductIds.containsKey(ibmMainframeRelease)) {
                return otherTypeProductIds.get(ibmMainframeRelease);
            } else {
                return null;
            }
        } else {
            // Types that have no table, such as "2" or "4", always give null.
            return null;
        }
    }
}
