package com.dynatrace.diagnostics.server.service.data.ci;

import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ELEMENT_TEST_MEASURES;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ELEMENT_TEST_RESULTS;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ELEMENT_TEST_RUNS;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Declaration order matters: getTestMeasures uses compareTo, so levels must stay ordered from
 * least to most detail.
 */
public enum TestRunDetailLevel {
        RUNS(ELEMENT_TEST_RUNS, "runs"),
        RESULTS(ELEMENT_TEST_RESULTS, "results"),
        MEASURES(ELEMENT_TEST_MEASURES, "measures");

        private String oldDeprecatedName;
        private String name;

        private TestRunDetailLevel(final String oldDeprecatedName, final String name) {
                this.oldDeprecatedName = oldDeprecatedName;
                this.name = name;
        }

        public String getOldName() {
                return oldDeprecatedName;
        }

        public String getName() {
                return this.name;
        }

        /**
         * Used by fromString for null or empty input.
         */
        public static final TestRunDetailLevel getDefault() {
                return RUNS;
        }

        /**
         * Given a string, returns the correspondent {@link TestRunDetailLevel}
         * object.
         * @param str Valid values are the old names ("testRuns", "testResults", "measures")
         *            and the names ("runs", "results", "measures").
         *            Note that the conversion is NOT case sensitive.
         *            Empty string or {@code null} are INTERPRETED as the default {@link TestRunDetailLevel}.
         * @return TestRunDetailLevel value based on the given {@code str}, or {@code null} if it matches none
         */
        public static TestRunDetailLevel fromString(final String str) {
                // Null or empty input gives the default, while unknown text gives null. For
                // example, "Results" gives RESULTS, "TESTRUNS" gives RUNS, and "foo" gives null.
                if (StringUtils.isNotEmpty(str)) {
                        for (final TestRunDetailLevel tdl : TestRunDetailLevel.values()) {
                                if (str.equalsIgnoreCase(tdl.getOldName()) ||
                                                    str.equalsIgnoreCase(tdl.getName())) {
                                        return tdl;
                                }
                        }
                        return null;
                }
                return TestRunDetailLevel.getDefault();
        }

        /**
         * Lists only the new names, although fromString also accepts the old ones. The set is a
         * HashSet, so its order is unspecified.
         */
        public static Collection<String> getPossibleStringValues() {
                final Set<String> values = new HashSet<String>();
                final TestRunDetailLevel[] optionsArr = TestRunDetailLevel.values();
                for (final TestRunDetailLevel tdl : optionsArr) {
                        values.add(tdl.getName());
                }
                return values;
        }
}
