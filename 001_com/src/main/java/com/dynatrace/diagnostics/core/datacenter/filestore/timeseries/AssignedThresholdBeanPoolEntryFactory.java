package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.threshold.AssignedThresholdBean;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * <p>
 * Folder: pool-subfolder<br>
 * Returns: AssignedThresholdBean<br>
 * This class is used to identify the corresponding {@link PoolFileEntryInterface} when reading files. The correct subclass of {@link PoolFileEntryInterface} is identified through the 
 * major and minor version.<br>
 * The filename is <tt>thresholds</tt> followed by the pool file suffix.
 * </p>
 * 
 * 
 */
public class AssignedThresholdBeanPoolEntryFactory extends PoolFileEntryFactory<AssignedThresholdBean, Integer> {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final AssignedThresholdBeanPoolEntryFactory instance = new AssignedThresholdBeanPoolEntryFactory(); 

	/**
	 * <p>
	 * Gets the one and only instance of this factory object.
	 * </p>
	 * 
	 * @return The factory object
	 */
	public static AssignedThresholdBeanPoolEntryFactory getInstance() {
		return AssignedThresholdBeanPoolEntryFactory.instance;
	}
	

	/**
	 * Must stay a major version that getFileEntryFor accepts. Only 1 is handled there.
	 */
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<AssignedThresholdBean, Integer> getFileEntryFor(int major, int minor) throws UnsupportedVersionException {
		
		PoolFileEntryInterface<AssignedThresholdBean, Integer> ret = null;
		// Only major 1 is known. The minor version is handed unchanged to
		// AssignedThresholdBeanPoolFileEntry1.
		switch(major){
		case 1:
			ret = AssignedThresholdBeanPoolFileEntry1.forMinorVersion(minor);
			break;
		default:
			throw new  UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
		}
		
		return ret;
	}

	@Override
	public String defaultFileName() {
		// AssignedThresholdBeanPoolFileEntry1.defaultFileName delegates here, so this is the
		// single source of the name.
		return "thresholds" + super.fileSuffix();
	}

}
