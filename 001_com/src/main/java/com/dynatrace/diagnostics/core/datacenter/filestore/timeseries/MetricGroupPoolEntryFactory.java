package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * <p>
 * Folder: pool-subfolder<br>
 * Returns: Reference to a metric group<br>
 * This class is used to identify the corresponding {@link PoolFileEntryInterface} when reading files. The correct subclass of {@link PoolFileEntryInterface} is identified through the 
 * major and minor version.<br>
 * The filename is <tt>metricGroups</tt> followed by the pool file suffix.
 * </p>
 * 
 * 
 */
public class MetricGroupPoolEntryFactory extends PoolFileEntryFactory<MetricGroupReference, Integer> {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final MetricGroupPoolEntryFactory instance = new MetricGroupPoolEntryFactory(); 


	/**
	 * <p>
	 * Gets the one and only instance of this factory object.
	 * </p>
	 * 
	 * @return The factory object
	 */
	public static MetricGroupPoolEntryFactory getInstance() {
		return MetricGroupPoolEntryFactory.instance;
	}
	

	/**
	 * Must stay a major version that getFileEntryFor accepts. Only 1 is handled there.
	 */
	public int getDefaultMajorVersion() {
		return 1;
	}

	
	@Override
	public PoolFileEntryInterface<MetricGroupReference, Integer> getFileEntryFor(int major, int minor) throws UnsupportedVersionException {

		PoolFileEntryInterface<MetricGroupReference, Integer> ret;
		// ret has no initial value, so every branch must either assign it or throw. Any major
		// other than 1 throws before an entry is created.
		switch(major) {
		case 1:
			ret = MetricGroupPoolFileEntry1.forMinorVersion(minor);
			break;
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
		}
		
		return ret;
	}

	@Override
	public String defaultFileName() {
		// The file name is the same whichever major version is read.
		return "metricGroups" + super.fileSuffix();
	}

	
}
