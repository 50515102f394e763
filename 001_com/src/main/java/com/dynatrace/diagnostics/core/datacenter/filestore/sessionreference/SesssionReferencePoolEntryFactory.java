package com.dynatrace.diagnostics.core.datacenter.filestore.sessionreference;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * <p>
 * Folder: pool-subfolder<br>
 * Returns: SessionReference<br>
 * This class is used to identify the corresponding {@link PoolFileEntryInterface} when reading files. The correct subclass of {@link PoolFileEntryInterface} is identified through the 
 * major and minor version.<br>
 * The filename is <tt>sessionreferences</tt> followed by the pool file suffix.
 * </p>
 * 
 * 
 */
public class SesssionReferencePoolEntryFactory extends PoolFileEntryFactory<String, Short> {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final SesssionReferencePoolEntryFactory instance = new SesssionReferencePoolEntryFactory(); 

	/**
	 * <p>
	 * Gets the one and only instance of this factory object.
	 * </p>
	 * 
	 * @return The factory object
	 */
	public static SesssionReferencePoolEntryFactory getInstance() {
		return SesssionReferencePoolEntryFactory.instance;
	}
	

	/**
	 * Must stay a major version that getFileEntryFor accepts. Only 1 is handled there.
	 */
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<String, Short> getFileEntryFor(int major, int minor) throws UnsupportedVersionException {
		PoolFileEntryInterface<String, Short> ret = null;
		
		// Any major other than 1 throws, with both versions in the message. The minor version is
		// passed on unchanged.
		switch(major){
			case 1:
				ret = SessionReferenceFileEntry1.forMinorVersion(minor);
				break;
			default:
				throw new UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
		} 
		
		
		return ret;
	}

	@Override
	public String defaultFileName() {
		// SessionReferenceFileEntry1.defaultFileName delegates here, so this is the single source
		// of the name.
		return "sessionreferences" + super.fileSuffix();
	}

}
