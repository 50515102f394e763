/*
 * Shared constants and enums for building report styles. Enums with a name field override toString
 * to give the exact string written into BIRT style properties, because identifiers cannot hold
 * hyphens, spaces or a percent sign. The other enums are used by their constant names.
 */
package com.dynatrace.diagnostics.report.components;

/**
 * Contains several value definitions that are used in generating a report.
 *
 */
public interface ReportComponentConstants {

    /**
     * Interface fields are implicitly public, static and final.
     */
    public String EMPTY_STRING = "";

    /**
     * Line separator used by the CSV exports, "\n" on every platform.
     */
    public String NEW_LINE = "\n";

    public enum ImageFormat {
        svg, png, gif
    }

    public enum Fonts {

        Arial("Arial"),
        Sans_Serif("Sans Serif");

        String name;

        Fonts(String str) {
            name = str;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Unit {

        px("px"),
        mm("mm"),
        cm("cm"),
        in("in"),
        pt("pt"),
        pc("pc"),
        em("em"),
        /**
         * Renders as "%", so a size of 50 with this unit becomes "50%".
         */
        percent("%");

        String name;

        Unit(String str) {
            name = str;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Align {
        left, right, center
    }

    public static enum Orientation {
        top, left, bottom, right
    }

    public enum FontSize {

        /**
         * Underscores in the constant names replace the hyphens of the CSS keywords.
         */
        xx_small("xx-small"),
        x_small("x-small"),
        small("small"),
        medium("medium");

        String name;

        FontSize(String str) {
            name = str;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum FontWeight {

        bold("bold"),
        bolder("bolder");

        String name;

        FontWeight(String str) {
            name = str;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum PageOrientation {
        portrait, landscape
    }

    public enum SectionDisplay {
        block, inline
    }

    public enum FontVariant {

        ;

        String name;

        FontVariant(String str) {
            name = str;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
