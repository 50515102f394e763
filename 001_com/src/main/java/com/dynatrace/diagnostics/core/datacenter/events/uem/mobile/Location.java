/*
 * Holds a longitude/latitude pair that Jackson builds from JSON and that also has a compact text
 * form. toString writes longitude then latitude with three decimals each, joined by "x".
 * createFromString reads that form back and returns null rather than throwing when a part is
 * missing or not a number. Precision beyond three decimals is lost on the way through text.
 * Equality and hash compare the exact float bit patterns.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import java.util.Locale;

import javax.annotation.Nullable;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class Location {

    private static final String SEPARATOR = "x";

    private float longitude;
    private float latitude;

    @JsonCreator
    public Location(@JsonProperty("longitude") float longitude, @JsonProperty("latitude") float latitude) {
        super();
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        // Locale.US keeps the decimal point a dot; longitude 12.34567 and latitude 4.5 give
        // "12.346x4.500".
        return String.format(Locale.US, "%.3f" + SEPARATOR + "%.3f", longitude, latitude);
    }

    @Nullable
    public static Location createFromString(String geoLocation) {
        // Lowercasing lets an upper-case "X" separate the values too; parts after the second are
        // ignored, and a null argument throws NullPointerException.
        String[] values = geoLocation.toLowerCase().split(SEPARATOR);
        Location location = null;
        try {
            location = new Location(Float.valueOf(values[0]), Float.valueOf(values[1]));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // ignore, location will stay null
        }
        return location;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // floatToIntBits matches equals, so NaN equals NaN while 0.0 and -0.0 are treated as
        // different.
        result = prime * result + Float.floatToIntBits(latitude);
        result = prime * result + Float.floatToIntBits(longitude);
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
        Location other = (Location) obj;
        if (Float.floatToIntBits(latitude) != Float.floatToIntBits(other.latitude)) {
            return false;
        }
        if (Float.floatToIntBits(longitude) != Float.floatToIntBits(other.longitude)) {
            return false;
        }
        return true;
    }
}
