/*
 * Holds the application URI patterns of one technology, taken from a UEM configuration, and finds
 * the first application whose pattern matches a value. Producer builds the immutable entry list by
 * filtering every application's patterns by technology. detect walks that list in order, using a
 * FieldValueExtractor to pull from the input the string named by each pattern's field. IDENTITY
 * serves callers whose input already is the string to match.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.global.configuration.ApplicationPattern;
import com.dynatrace.diagnostics.global.configuration.Technology;
import com.dynatrace.diagnostics.global.configuration.TechnologyField;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

final class ApplicationPatternTechnologyFilteredMap<A> {
    
    public static final class Entry {
        
        public final Application application;
        public final ApplicationPattern pattern;
        
        public Entry(final Application application, final ApplicationPattern pattern) {
            this.application = application;
            this.pattern = pattern;
        }
    }
    
    private final ImmutableList<Entry> entries;
    
    private ApplicationPatternTechnologyFilteredMap(final ImmutableList<Entry> entries) {
        this.entries = entries;
    }
    
    public Application detect(
        final FieldValueExtractor<A> extractor,
        final A value
    ) {
                
        // The first match wins, so entry order decides ties: applications in configuration order,
        // then each application's patterns in order. Returns null when nothing matches or the list
        // is empty.
        for (final Entry e : entries) {

            final ApplicationPattern pattern = e.pattern;

            final StringMatch matcher = pattern.getMatch();
            final String matcherPattern = pattern.getPattern();

            // The field can differ from pattern to pattern, so the value is extracted anew for
            // each entry rather than once.
            final String uri = extractor.extract(pattern.getField(), value);

            if (matcher.getMatcher().matches(matcherPattern, uri, false)) {
                return e.application;
            }
        }
        return null;
    }
    
    /**
     * False when no application in the configuration has a pattern for this technology.
     */
    public boolean isEnabled() {
        return !entries.isEmpty();
    }

    public static final class Producer<A> implements Function<UEMConfig, ApplicationPatternTechnologyFilteredMap<A>> {
        
        private final Technology technology;

        public Producer(final Technology technology) {
            this.technology = technology;
        }
        
        @Override
        public ApplicationPatternTechnologyFilteredMap<A> apply(final UEMConfig input) {

            final List<Entry> entries = new ArrayList<Entry>();
            
            for (final Application  applications : input.getApplications()) {
                
                for (final ApplicationPattern pattern : applications.getURIPatterns()) {
                    
                    if (pattern.getTechnology() == technology) {
                        entries.add(new ApplicationPatternTechnologyFilteredMap.Entry(applications, pattern));
                    }
                }
            }
            // Copied into an ImmutableList, so the built map cannot change after construction.
            return new ApplicationPatternTechnologyFilteredMap<A>(ImmutableList.copyOf(entries));
        }
    }
    
    public static interface FieldValueExtractor<A> {
        
        String extract(final TechnologyField field, final A value);
    }
    
    public static final FieldValueExtractor<String> IDENTITY = new FieldValueExtractor<String>() {
        @Override
        public String extract(final TechnologyField field, final String value) {
            return value;
        }
    };
}
