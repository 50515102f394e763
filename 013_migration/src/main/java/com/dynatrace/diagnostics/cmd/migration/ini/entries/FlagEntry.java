/*
 * Models a bare option such as "-Xmx512m". The constructor trims the line and drops one leading
 * dash, and getStringRep puts the dash back, so checks like isXmx compare the flag without it.
 */
package com.dynatrace.diagnostics.cmd.migration.ini.entries;

/** format: [-]flag  */
public class FlagEntry extends AbstractIniEntry {

    private String flag;

	public FlagEntry(String line) {
		if((null == line) || (line.isEmpty())) {
			throw new IllegalArgumentException("line cannot be null or empty. Was: " + line);
		}
		
		
		this.flag = line.trim();
		// Only one dash is removed, so " --foo " is stored as "-foo" and written back as "--foo".
		if(this.flag.startsWith("-")) {
			this.flag = this.flag.substring("-".length());
		}
		
	}
	
	public String getFlag() {
		return this.flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	
    @Override
    public String getStringRep() {
        return "-" + flag; // need to add the leading dash again
    }
    
    public boolean isGCSwitch() {
        // Only these two exact strings match; "XX:-UseG1GC" or any other collector gives false.
        return flag.equals("XX:+UseG1GC") ||
                flag.equals("XX:+UseConcMarkSweepGC");
    }

    public boolean isXms() {
        return flag.startsWith("Xms");
    }

    public boolean isXmx() {
        return flag.startsWith("Xmx");
    }

    
    @Override
    public String toString() {
        return "FlagEntry [flag=" + flag + "]";
    }

} // class FlagEntry
