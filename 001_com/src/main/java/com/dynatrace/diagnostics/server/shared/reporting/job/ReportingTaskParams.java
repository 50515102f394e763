/*
 * Holds the parameters of one reporting run: the dashboards to report on and the directory that
 * receives the files. saveState writes the path as an absolute path string and adds each
 * descriptor as a child memento, and restoreValidatedState reads the path back and rebuilds the
 * list from those children in order, restoring each into a new DashboardReportDescriptor. clone
 * replaces the shared list with a new list of cloned descriptors, so editing the clone's list
 * leaves the original untouched.
 */
package com.dynatrace.diagnostics.server.shared.reporting.job;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the parameterization of ReportingTask
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ReportingTaskParams extends AbstractStatefulObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Memento key for the output path; it is written only when path is non-null.
	 */
	private static final String PROPERTY_PATH = "path";
	
	public static final String MEMENTO_TYPE_ID = "reportingtaskparams";
	
	/**
	 * Starts as an empty list so both constructors leave it non-null, and
	 * getDashboardReportDescriptors returns this same list object.
	 */
	private List<DashboardReportDescriptor> dashboardReportDescriptors = new ArrayList<DashboardReportDescriptor>(0);
	
	private File path;

	public ReportingTaskParams(List<DashboardReportDescriptor> dashboardIdentiers, File path) {
		// Elements are copied into the own list rather than keeping the caller's list, so later
		// changes to the argument do not show up here; a null argument makes addAll throw
		// NullPointerException.
		this.dashboardReportDescriptors.addAll(dashboardIdentiers);
		this.path = path;
	}

	/**
	 * only for serialization
	 */
	public ReportingTaskParams() {
	}

	/**
	 * @return the dashboardReportDescriptors (live!, not immutable). Can be empty.
	 */
	public List<DashboardReportDescriptor> getDashboardReportDescriptors() {
		return dashboardReportDescriptors;
	}
	
	/**
	 * 
	 * @return the {@link File} where the reports will be stored. can be null.
	 */
	public File getPath() {
		return path;
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		
		// restore path
		String path = memento.getString(PROPERTY_PATH, null);
		// A missing or zero-length path string leaves path unchanged, which is null for an
		// instance made by the no-argument constructor.
		if(path != null && path.length() > 0) {
			this.path = new File(path);
		}
		
		// restore the descriptors
		this.dashboardReportDescriptors.clear();
		
		// Every child is treated as a descriptor memento, matching saveState, which adds nothing
		// but descriptors as children.
		final MementoInterface[] children = memento.getChildren();
		for (MementoInterface reportDescriptorMemento : children) {
			final DashboardReportDescriptor descriptor = new DashboardReportDescriptor();
			statefulObjectCache.restoreObjectState(reportDescriptorMemento, descriptor);
			this.dashboardReportDescriptors.add(descriptor);
		}
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		
		// save path
		if(path != null) {
			// getAbsolutePath resolves a relative path against the working directory at save time,
			// so for example a path of "reports" is stored already resolved against that
			// directory.
			memento.putString(PROPERTY_PATH, path.getAbsolutePath());
		}
		
		// save descriptors
		for (DashboardReportDescriptor descriptor : dashboardReportDescriptors) {
			mementoCache.addMementoChild(memento, descriptor);
		}
	}
	
	
	/**
	 * 
	 * @return a cloned version of the current ReportingTaskParams
	 * with a new list of cloned descriptors.
	 */
	@Override
	public ReportingTaskParams clone() {
		// super.clone copies fields shallowly, so until the next lines run the clone shares the
		// same list object as this instance.
		final ReportingTaskParams clone = (ReportingTaskParams) super.clone();
		
		if(dashboardReportDescriptors != null) {
			clone.dashboardReportDescriptors = new ArrayList<DashboardReportDescriptor>(dashboardReportDescriptors.size());
			for(DashboardReportDescriptor descriptor : dashboardReportDescriptors) {
				// Descriptor clones are shallow, but a descriptor holds only its name string, so
				// each copy is independent of the original.
				clone.dashboardReportDescriptors.add(descriptor.clone());
			}
		}
		
		return clone;
	}

}
