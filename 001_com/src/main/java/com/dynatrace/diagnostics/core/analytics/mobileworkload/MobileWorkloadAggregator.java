/*
 * Collects workload entries into CPU totals per hour and per LPAR, then lays them out as a grid.
 * add() files each entry's CPU time under a key made of the hour-formatted start time and the
 * LPAR. It also records the product ID in a separate sorted set, so the totals are not split by
 * product. aggregate() must run before the getters, which return null until then. It builds a
 * product row, a header row of LPARs in name order, and a data grid with one row per hour in time
 * order. Entries added after aggregate() appear only after the next call to it.
 */
package com.dynatrace.diagnostics.core.analytics.mobileworkload;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class manages aggregating and presenting the data gathered by the
 * {@link MobileWorkloadAnalyzer}. The aggregated data is presented as a grid
 * of product, header and data cells.
 *
 */

public class MobileWorkloadAggregator {

    /**
     * One formatter per aggregator, so its date formats are reused on every add().
     */
    private final MobileWorkloadDatetimeFormatter formatter = new MobileWorkloadDatetimeFormatter();
    /**
     * Reusable lookup probe for valuesByKey. Only its time and LPAR are ever set, so its productId
     * stays null, and so does that of every key stored in the map.
     */
    private final Key scratchKey = new Key();
    /**
     * Reusable probe for the product set. It is copied before being stored, because the set keeps
     * the instance it is given.
     */
    private final Key productKey = new Key();
    /**
     * Ordered by productId alone, using string order.
     */
    private final Set<Key> productKeys = new TreeSet<Key>(productOrder);
    /**
     * Keys here carry only time and LPAR. aggregate() rebuilds the same combination, with a null
     * productId, to look values up.
     */
    private final Map<Key, Value> valuesByKey = new HashMap<Key, Value>();
    private ProductCell[] productRow;
    private HeaderCell[] headerRow;
    private DataCell[][] dataRows;

    /**
     * Aggregates the provided MobileWorkloadEntry and places it in the entry map.
     * Entries with a negative CPU time are ignored.
     */
    public void add(MobileWorkloadEntry entry) {
        // Negative CPU times are dropped before the product is recorded, so such an entry adds
        // neither a product nor a count.
        if(entry.getCpuTime() < 0) {
            return;
        }
        // setProductId mutates the shared probe and returns it, so the contains check runs on the
        // new product ID.
        if (!productKeys.contains(productKey.setProductId(entry.getProductId()))) {
            productKeys.add(new Key(productKey));
        }

        // Rounds to the hour: start times at minutes 5 and 50 of the same hour format to the same
        // string and share one Value.
        final String formattedTime = formatter.formatHour(entry.getMethodCallTime());
        Value value = valuesByKey.get(scratchKey.setTimeAndLpar(formattedTime, entry.getLpar()));
        // On a miss, a copy of the probe is stored, because scratchKey is overwritten on the next
        // call.
        if (value == null) valuesByKey.put(new Key(scratchKey), value = new Value());
        // Totals are summed across all products for the same hour and LPAR; count tracks how many
        // entries went in.
        value.cpuTime += entry.getCpuTime();
        value.count++;
    }

    /**
     * Returns one key per distinct LPAR, holding only the lpar field, sorted by name.
     */
    private Set<Key> collectLparKeys() {
        // Sorted
        final Set<Key> set = new TreeSet<Key>(lparOrder);
        for (Key key : valuesByKey.keySet()) {
            set.add(new Key().copyLparFrom(key));
        }
        return set;
    }

    /**
     * Returns one key per distinct hour. With four-digit years, the hour strings sort the same as
     * the times, because every field is fixed-width and runs from year down to hour.
     */
    private Set<Key> collectTimeKeys() {
        // Sorted
        final Set<Key> set = new TreeSet<Key>(timeOrder);
        for (Key key : valuesByKey.keySet()) {
            set.add(new Key().copyTimeFrom(key));
        }
        return set;
    }

    /**
     * Builds a 2D grid of cells using the existing Mobile Workload entries.
     *
     * Each grid is made out of 3 components (row types): {@link ProductCell},
     * {@link HeaderCell} and {@link DataCell}s.
     */
    public void aggregate() {
        int i = 0;

        // Create cells
        final Set<Key> productKeyz = productKeys;
        // Products come out in productOrder because productKeys is a TreeSet.
        productRow = new ProductCell[productKeyz.size()];
        for (Key key : productKeyz) {
            productRow[i++] = new ProductCell(key);
        }


        i = 0;
        // The same headerKeyz set is walked again for every data row, so column i of each data row
        // matches headerRow[i].
        final Set<Key> headerKeyz = collectLparKeys();
        headerRow = new HeaderCell[headerKeyz.size()];
        for (Key key : headerKeyz) {
            headerRow[i++] = new HeaderCell(key);
        }

        // Create the data cells
        Key key;
        // i0 tracks current column, j tracks current row
        int i0 = 0, j = 0;
        final Set<Key> timeKeyz = collectTimeKeys();
        // Example: entries for LPARs A and B over three distinct hours give a 3-by-2 grid, whose
        // row 0 is the earliest hour.
        dataRows = new DataCell[timeKeyz.size()][headerRow.length];
        for (Key timeKey : timeKeyz) {
            for (Key lparKey : headerKeyz) {
                // The rebuilt key has a null productId, matching how keys were stored in add(). A
                // pair with no entries gets a null Value, which DataCell.getCpuTime reports as 0.
                key = new Key().copyTimeFrom(timeKey).copyLparFrom(lparKey);
                dataRows[j][i0++] = new DataCell(key, valuesByKey.get(key));
            }
            // Move to the next time row and restart at the first LPAR column.
            j++;
            i0 = 0;
        }
    }

    public ProductCell[] getProductRow() {
        return productRow;
    }

    public HeaderCell[] getHeaderRow() {
        return headerRow;
    }

    public DataCell[][] getDataRows() {
        return dataRows;
    }

    /**
     * Each comparator looks at one field only, so keys that are equal in that field count as
     * duplicates in the TreeSet that uses it.
     */
    private static final Comparator<Key> productOrder = new Comparator<Key>() {
        @Override
        public int compare(Key o1, Key o2) {
            return o1.productId.compareTo(o2.productId);
        }
    };
    private static final Comparator<Key> lparOrder = new Comparator<Key>() {
        @Override
        public int compare(Key o1, Key o2) {
            return o1.lpar.compareTo(o2.lpar);
        }
    };
    private static final Comparator<Key> timeOrder = new Comparator<Key>() {
        @Override
        public int compare(Key o1, Key o2) {
            return o1.formattedTime.compareTo(o2.formattedTime);
        }
    };

    /* Map classes */
    private static class Key {
        /**
         * Key is mutable and used as a HashMap key. A stored key must not be changed afterwards,
         * which is why add() stores copies.
         */
        private String formattedTime;
        private String lpar;
        private String productId;

        Key() {
        }

        /**
         * Copies all three fields, so the new key no longer depends on the probe it came from.
         */
        Key(final Key key) {
            this.formattedTime = key.formattedTime;
            this.lpar = key.lpar;
            this.productId = key.productId;
        }

        Key setTimeAndLpar(final String formattedTime, final String lpar) {
            this.formattedTime = formattedTime;
            this.lpar = lpar;
            return this;
        }

        Key setProductId(final String productId) {
            this.productId = productId;
            return this;
        }

        Key copyLparFrom(final Key other) {
            this.lpar = other.lpar;
            return this;
        }

        Key copyTimeFrom(final Key other) {
            this.formattedTime = other.formattedTime;
            return this;
        }

        /**
         * hashCode and equals use all three fields, including a null productId. A time-and-LPAR
         * key therefore only matches keys whose productId is also null.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.formattedTime == null) ? 0 : this.formattedTime.hashCode());
            result = prime * result + ((this.lpar == null) ? 0 : this.lpar.hashCode());
            result = prime * result + ((this.productId == null) ? 0 : this.productId.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (this.getClass() != obj.getClass())
                return false;
            final Key other = (Key) obj;
            if (this.formattedTime == null) {
                if (other.formattedTime != null)
                    return false;
            } else if (!this.formattedTime.equals(other.formattedTime))
                return false;
            if (this.lpar == null) {
                if (other.lpar != null)
                    return false;
            } else if (!this.lpar.equals(other.lpar))
                return false;
            if (this.productId == null) {
                if (other.productId != null)
                    return false;
            } else if (!this.productId.equals(other.productId))
                return false;
            return true;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("Key [productId=").append(this.productId).append(", lpar=")
                    .append(this.lpar).append(", formattedTime=")
                    .append(this.formattedTime).append("]");
            return builder.toString();
        }

    }

    /**
     * Running total for one hour-and-LPAR pair.
     */
    private static class Value {
        double cpuTime;
        int count;

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("Value [cpuTime=").append(this.cpuTime)
                    .append(", count=").append(this.count).append("]");
            return builder.toString();
        }

    }

    /** Cell types of the aggregated grid **/
    abstract static class Cell {
    }

    static class ProductCell extends Cell {
        final Key key;

        ProductCell(Key k) {
            this.key = k;
        }

        @Override
        public String toString() {
            return "Product: " + key;
        }

        /**
         * Displays only the product ID.
         */
        public String toDisplayString() {
            return key.productId;
        }
    }

    static class HeaderCell extends Cell {
        final Key key;

        HeaderCell(Key k) {
            this.key = k;
        }

        @Override
        public String toString() {
            return "Header: " + key;
        }

        public String toDisplayString() {
            // Displays the LPAR name, which becomes a column header.
            return key.lpar;
        }

    }

    static class DataCell extends Cell {
        final Key key;
        final Value value;

        DataCell(Key k, Value v) {
            this.key = k;
            this.value = v;
        }

        @Override
        public String toString() {
            return "Data: " + key + " = " + value;
        }

        /**
         * A null value means no entry fell into this hour and LPAR, so 0 is reported.
         */
        public double getCpuTime() {
            return value == null ? 0 : value.cpuTime;
        }

        /**
         * Every cell in a data row shares this time, so callers can read it from the first cell.
         */
        public String getTime() {
            return key.formattedTime;
        }
    }

}
