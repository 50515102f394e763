/*
 * Singleton factory that picks the entry codec for VisitMetaIndex pool files by major version and
 * supplies the default file name. Only major version 1 is handled, and the minor version is passed
 * through to VisitMetaIndexPoolFileEntry1, whose accepted range is 0 to 5.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * factory for the pool file entries dealing with {@link VisitMetaIndex}
 */
public class VisitMetaIndexPoolEntryFactory extends PoolFileEntryFactory<VisitMetaIndex, Integer>{
	
	/**
	 * One shared instance, reached through getInstance and also used by the entry class to name
	 * its file.
	 */
	private static final VisitMetaIndexPoolEntryFactory INSTANCE = new VisitMetaIndexPoolEntryFactory();
	
	public static VisitMetaIndexPoolEntryFactory getInstance(){
		return INSTANCE;
	}

	public int getDefaultMajorVersion(){
		return 1;
	}
	
	@Override
	public PoolFileEntryInterface<VisitMetaIndex,Integer> getFileEntryFor(int majorVersion,
			int minorVersion) throws UnsupportedVersionException{
		switch(majorVersion){
		case 1:
			// A fresh entry codec is built per call for the requested minor version.
			return VisitMetaIndexPoolFileEntry1.forMinorVersion(minorVersion);
		default:
			// Any major version other than 1 is rejected with both numbers in the message.
			throw new UnsupportedVersionException("Can't handle Version. Major:"+ majorVersion + " minor: " +minorVersion);
		}
	}

	@Override
	public String defaultFileName(){
		// The suffix comes from the inherited fileSuffix.
		return "metaVisitIndex" + fileSuffix();
	}


}
