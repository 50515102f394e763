package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * <p>
 * Folder: pool-subfolder<br>
 * Returns: Offset for a time series<br>
 * This class is used to identify the corresponding {@link PoolFileEntryInterface} when reading files. The correct subclass of {@link PoolFileEntryInterface} is identified through the 
 * major and minor version.<br>
 * The filename is <tt>timeSeries</tt> followed by the pool file suffix.
 * </p>
 * 
 * 
 */
public class MeasureOffsetPoolEntryFactory extends PoolFileEntryFactory<Long, Integer> {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final MeasureOffsetPoolEntryFactory instance = new MeasureOffsetPoolEntryFactory(); 

	/**
	 * <p>
	 * Gets the one and only instance of this factory object.
	 * </p>
	 * 
	 * @return The factory object
	 */
	public static MeasureOffsetPoolEntryFactory getInstance() {
		return MeasureOffsetPoolEntryFactory.instance;
	}
	

	/**
	 * Must stay a major version that getFileEntryFor accepts. Only 1 is handled there.
	 */
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<Long, Integer> getFileEntryFor(int major, int minor) throws UnsupportedVersionException {
		
		PoolFileEntryInterface<Long, Integer> ret = null;
		
		// Unknown majors throw. MeasureOffsetPoolFileEntry1 declares minor versions 0 to 1.
		switch(major){
			case 1:
				ret = MeasureOffsetPoolFileEntry1.forMinorVersion(minor);
				break;
			default:
				throw new UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
		} 
		
		
		return ret;
	}

	@Override
	public String defaultFileName() {
		// MeasureOffsetPoolFileEntry1.defaultFileName delegates here, so this is the single source
		// of the name.
		return "timeSeries" + super.fileSuffix();
	}

}
