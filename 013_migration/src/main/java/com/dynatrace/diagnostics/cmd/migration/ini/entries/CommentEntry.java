/*
 * Holds one comment line of an ini file and writes it back unchanged; the constructor rejects text
 * that lacks a '#'.
 */
package com.dynatrace.diagnostics.cmd.migration.ini.entries;

public class CommentEntry extends AbstractIniEntry {

    private final String comment;
    
    public CommentEntry(String comment) {
        // A '#' anywhere in the text is enough, so "a # b" passes while null, "" or "abc" throw.
        if(null == comment || comment.isEmpty() || !comment.contains("#"))
            throw new IllegalArgumentException("Invalid comment! Needs to contain at least #, comment: " + comment);
        
        this.comment = comment;
    }

    @Override
    public String getStringRep() {
        return comment;
    }

    @Override
    public String toString() {
        return "CommentEntry [comment=" + comment + "]";
    }

} // class CommentEntry
