/*
 * Describes one native function to instrument: its name, display name, capture value, link flags
 * and link argument, binary signatures, and an optional offset within a module. serialize and
 * deserialize handle the fields in one fixed order, and clone returns a copy with its own
 * signature list.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation.rules;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NativeInstrumentationRule implements Cloneable {

	private String name;
	private List<String> binarySignatures = new ArrayList<String>();
	/**
	 * -1 means no offset has been set; setOffsetInModule sets the offset together with the module
	 * guid.
	 */
	private long offsetInModule = -1;
	private String moduleGuid = "";
	private String displayName;
	private int capture;
	private boolean isStartLink;
	private boolean isEndLink;
	private int linkArgument;
	
	public NativeInstrumentationRule(String name, String displayName, int capture){
		this();
		// A null name is rejected because serialize writes it with writeUTF, which cannot take
		// null.
		if(name==null) throw new IllegalArgumentException();
		this.name=name;
		this.displayName=displayName;
		setCapture(capture);
	}
	
	public NativeInstrumentationRule(){
		super();
	}
	
	public void setOffsetInModule(String moduleGuid, long offset) {
		this.moduleGuid = moduleGuid;
		this.offsetInModule = offset;
	}

	public String getName() {
		return name;
	}

	public List<String> getBinarySignatures() {
		return binarySignatures;
	}

	public long getOffsetInModule() {
		return offsetInModule;
	}

	public String getModuleGuid() {
		return moduleGuid;
	}
	
	public void addBinarySignature(String signature) {
		binarySignatures.add(signature);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setCapture(int capture) {
		this.capture = capture;
	}

	public int getCapture() {
		return capture;
	}

	public void setStartLink(boolean isStartLink) {
		this.isStartLink = isStartLink;
	}

	public boolean isStartLink() {
		return isStartLink;
	}

	public void setEndLink(boolean isEndLink) {
		this.isEndLink = isEndLink;
	}

	public boolean isEndLink() {
		return isEndLink;
	}

	public void setLinkArgument(int linkArgument) {
		this.linkArgument = linkArgument;
	}

	public int getLinkArgument() {
		return linkArgument;
	}

	public void serialize(DataOutputStream out) throws IOException {
		// name and displayName must be non-null here, since writeUTF throws on null; the
		// no-argument constructor leaves both unset.
		out.writeUTF(name);
		out.writeInt(binarySignatures.size());
		for(String sig: binarySignatures){
			out.writeUTF(sig);
		}
		out.writeLong(offsetInModule);
		out.writeUTF(moduleGuid);
		out.writeUTF(displayName);
		out.writeInt(capture);
		out.writeBoolean(isStartLink);
		out.writeBoolean(isEndLink);
		out.writeInt(linkArgument);
	}
	
	/**
	 * Signatures are appended to the current list instead of replacing it, so reading into a rule
	 * that already has signatures keeps the old ones as well.
	 */
	public void deserialize(DataInputStream in) throws IOException {
		name = in.readUTF();
		int numSigs = in.readInt();
		for(int i=0; i<numSigs; i++){
			binarySignatures.add(in.readUTF());
		}
		offsetInModule = in.readLong();
		moduleGuid = in.readUTF();
		displayName = in.readUTF();
		capture = in.readInt();
		isStartLink = in.readBoolean();
		isEndLink = in.readBoolean();
		linkArgument = in.readInt();
	}
	
	@Override
	public NativeInstrumentationRule clone() {
		NativeInstrumentationRule o = null;
        try {
            o = (NativeInstrumentationRule)super.clone();
        } catch(CloneNotSupportedException e) {
        	return null;
        }
        // super.clone copies fields shallowly, so the list is replaced to keep signatures added to
        // the copy out of the original; the other fields are primitives or immutable strings.
        o.binarySignatures = new ArrayList<String>();
    	o.binarySignatures.addAll(binarySignatures);
        return o;
    }
}
