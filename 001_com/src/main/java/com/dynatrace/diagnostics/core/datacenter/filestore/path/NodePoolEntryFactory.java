/*
 * Supplies node pool entry handlers through one shared instance. Only major version 1 is accepted,
 * and its minor version is passed on to ExecPathNodeFileEntry1; any other major version raises
 * UnsupportedVersionException. The default major version is 1, and the default file name is
 * "nodes" followed by fileSuffix().
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class NodePoolEntryFactory extends PoolFileEntryFactory<ExecPathNodeInfo, Long> {

	private static final NodePoolEntryFactory instance = new NodePoolEntryFactory(); 
	
	public static NodePoolEntryFactory getInstance() {
		return instance;
	}
	
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<ExecPathNodeInfo, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		switch (majorVersion) {
		case 1:
			return ExecPathNodeFileEntry1.forMinorVersion(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:"+majorVersion+" minor: "+minorVersion);
		}
	}

	@Override
	public String defaultFileName() {
		return "nodes"+ fileSuffix();
	}

}
