package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.sdk.dashboard.events.AbstractDashboardEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Abstract class for {@link AbstractJob}s which execute operations for a
 * dashboard which can be shown in minimized view of that job.
 * 
 * @param <T>
 *            the type of the result returned by this job
 */
public abstract class AbstractDashboardJob<T> extends AbstractJob<T> {

	/** The default image shown for a dashboard job */
	protected static ImageDescriptor defaultImage = null;

	/** Image shown when job triggered sleeping */
	protected static ImageDescriptor sleepingImage = null;

	/**
	 * Constructor for {@link AbstractDashboardJob}
	 */
	protected AbstractDashboardJob() {
		// With no event the job title is just "Refreshing", and the job has no family.
		this(null, null);
	}

	/**
	 * Constructor for {@link AbstractDashboardJob}
	 * 
	 * @param event
	 *            the {@link AbstractDashboardEvent} to use as reference
	 */
	protected AbstractDashboardJob(AbstractDashboardEvent event) {
		this(event, null);
	}

	/**
	 * Constructor for {@link AbstractDashboardJob}
	 * 
	 * @param family
	 *            the owner of the job
	 */
	protected AbstractDashboardJob(Object family) {
		this(null, family);
	}

	/**
	 * Constructor for {@link AbstractDashboardJob}
	 * 
	 * @param event
	 *            the {@link AbstractDashboardEvent} to use as reference
	 * @param family
	 *            the owner of the job
	 */
	protected AbstractDashboardJob(AbstractDashboardEvent event, Object family) {
		// The title is computed by a static method because it must be ready before the super
		// constructor runs.
		super(getTitleMessage(event), family);

		// Both images are loaded on the first construction and then shared by every dashboard job.
		if (null == defaultImage) {
			defaultImage = ImageManager.instance().getImageDescriptor("defaultdb.gif");
		}
		
		if (null == sleepingImage) {
			sleepingImage = ImageManager.instance().getImageDescriptor("sleeping.gif");
		}
	}

	/**
	 * Applies an image based on an {@link AbstractDashboardEvent}
	 * 
	 * @param event
	 *            the {@link AbstractDashboardEvent} holding information about
	 *            the image to apply
	 */
	protected void applyImage(AbstractDashboardEvent event) {
		ImageDescriptor imageDescriptor = null;
		// The event must not be null. If it has no source icon, the default image is used.
		ImageReference dashboardIcon = event.getSourceIcon();
		if (null != dashboardIcon) {
			imageDescriptor = ImageManager.instance().getImageDescriptor(dashboardIcon);
		}
		internalApplyImage(imageDescriptor);
	}
	
	/**
	 * Applies the sleeping image
	 */
	protected void applySleepingImage() {
		internalApplyImage(sleepingImage);
	}

	/**
	 * Applies the default image to the job
	 */
	protected void resetImage() {
		// Passing null makes internalApplyImage fall back to defaultImage.
		internalApplyImage(null);
	}

	/**
	 * Applies an image to the job. If null is given the default image
	 * {@link #defaultImage} is applied.
	 * 
	 * @param imageDescriptor
	 *            the imageDescriptor to apply or null if the default image
	 *            should be applied
	 */
	private void internalApplyImage(ImageDescriptor imageDescriptor) {
		if (null == imageDescriptor) {
			imageDescriptor = defaultImage;
		}
		setProperty(IProgressConstants.ICON_PROPERTY, imageDescriptor);
	}

	/**
	 * Generates the title message for the dashboard job to be shown in the
	 * minimized progress view
	 * 
	 * @param event
	 *            the {@link AbstractDashboardEvent} to use as reference
	 * @return the generated title message
	 */
	protected static String getTitleMessage(AbstractDashboardEvent event) {
		// Without an event, or without a description, a generic title is built. For example, an
		// empty description and source name Sales give "Refreshing 'Sales'". A null source name
		// gives just "Refreshing".
		if (null == event) {
			return "Refreshing";
		}
		String eventDescription = event.getEventDescription();
		if ((null == eventDescription) || (eventDescription.isEmpty())) {
			eventDescription = "Refreshing";
			String dashboardName = event.getSourceName();
			if (null != dashboardName) {
				eventDescription += " '" + dashboardName + "'";
			}
		}
		return eventDescription;
	}

}
