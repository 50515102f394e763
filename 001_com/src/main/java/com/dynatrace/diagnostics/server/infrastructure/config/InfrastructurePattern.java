/*
 * Immutable pattern made of a PatternType and a text, plus a description; a null type becomes
 * PatternType.Matches and null strings become empty. Unlike the other InfrastructureObject types,
 * equality ignores id and description.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.InfrastructureType;

public class InfrastructurePattern extends InfrastructureObject {

    private final PatternType patternType ;
    private final String text ;
    private final String description ;

    public InfrastructurePattern(String aId, PatternType aPatternType, String aText, String aDescription) {
        super(InfrastructureType.Pattern, aId);
        this.patternType = null != aPatternType ? aPatternType : PatternType.Matches;
        this.text        = null != aText        ? aText        : "";
        this.description = null != aDescription ? aDescription : "";
    }

    public PatternType getPatternType() {
        return patternType ;
    }

    public String getText() {
        return text ;
    }

    public String getDescription() {
        return description ;
    }

    @Override
    public String getName() {
        // Fixed name shared by every pattern, independent of its text.
        return "infrastructure pattern" ;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal patterns always hash
        // alike.
        return (1 * 37 + getText().hashCode()) * 37 * getPatternType().hashCode();
    }

    @Override
    public boolean equals(Object aObj) {
        // instanceof rejects null and also accepts subclasses.
        if(!(aObj instanceof InfrastructurePattern)) {
            return false;
        }
        InfrastructurePattern check = (InfrastructurePattern)aObj;
        return (check.getPatternType().equals(this.patternType)) && (check.getText().equals(this.text));
    }
}
