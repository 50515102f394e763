package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * <p>
 * Folder: pool-subfolder<br>
 * Returns: MeasureReferenceInterface<br>
 * This class is used to identify the corresponding {@link PoolFileEntryInterface} when reading files. The correct subclass of {@link PoolFileEntryInterface} is identified through the 
 * major and minor version.<br>
 * The filename is <tt>measures</tt> followed by the pool file suffix.
 * </p>
 * 
 * 
 */
public class MeasurePoolEntryFactory extends PoolFileEntryFactory<MeasureReferenceInterface<?>,Long> {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final MeasurePoolEntryFactory instance = new MeasurePoolEntryFactory(); 

	/**
	 * <p>
	 * Gets the one and only instance of this factory object.
	 * </p>
	 * 
	 * @return The factory object
	 */
	public static MeasurePoolEntryFactory getInstance() {
		return MeasurePoolEntryFactory.instance;
	}
	

	/**
	 * Major 2 is the default, while getFileEntryFor still accepts major 1 as well.
	 */
	public int getDefaultMajorVersion() {
		return 2;
	}

	@Override
	public PoolFileEntryInterface<MeasureReferenceInterface<?>,Long> getFileEntryFor(int major, int minor) throws UnsupportedVersionException {
		
		PoolFileEntryInterface<MeasureReferenceInterface<?>,Long> ret = null;
		
		// Both majors return entries with Long offsets. The minor version is passed unchanged to
		// the chosen entry class.
		switch(major){
			case 1:
				ret = MeasurePoolFileEntry1.forMinorVersion(minor);
				break;
			case 2:
				ret = MeasurePoolFileEntry2.forMinorVersion(minor);				
				break;
			default:
				throw new UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
		} 
		
		
		return ret;
	}

	@Override
	public String defaultFileName() {
		// Both major versions share this one file name.
		return "measures" + super.fileSuffix();
	}

}
