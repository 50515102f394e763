/*
 * Runs the plug-in life cycle and makes a tracked ActionService available through static
 * accessors. The constructor records the single instance. Start opens an OSGi ServiceTracker whose
 * customizer stores the service in the instance field when one appears and clears the field when
 * it goes away. Stop closes the tracker before the plug-in stops. getActionService returns null
 * until a service has been added, and again after it is removed; it throws NullPointerException if
 * called before any activator is constructed.
 */
package com.dynatrace.diagnostics.portlets;

import com.dynatrace.diagnostics.sdk.ui.actions.ActionService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * The activator class controls the plug-in life cycle
 */
public class PortletsActivator extends Plugin {

	// The shared instance
	private static PortletsActivator instance;
	private ActionService actionService = null;
	private ServiceTracker serviceTracker = null;

	/**
	 * The constructor
	 */
	public PortletsActivator() {
		// The static handle lets getDefault and getActionService reach the running plug-in without
		// a reference being passed around.
		instance = this;
	}

	public static ActionService getActionService() {
		return instance.actionService;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static PortletsActivator getDefault() {
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
    public void start(BundleContext context) throws Exception {
		super.start(context);
		// Tracks services registered under the ActionService interface name, and the customizer
		// below keeps actionService in step with them.
		serviceTracker = new ServiceTracker(context, ActionService.class.getName(), new ActionServiceTrackerCustomizer(context));
		serviceTracker.open();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
    public void stop(BundleContext context) throws Exception {
		// Null when start never reached tracker creation, for example because super.start threw.
		if (serviceTracker != null) {
			serviceTracker.close();
		}
		super.stop(context);
	}

	private class ActionServiceTrackerCustomizer implements ServiceTrackerCustomizer {

		private BundleContext context = null;

		public ActionServiceTrackerCustomizer(BundleContext context) {
			this.context = context;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
		 */
		@Override
        public Object addingService(final ServiceReference reference) {
			// Each added service overwrites the field. Returning the service object makes the
			// tracker keep tracking it.
			PortletsActivator.this.actionService = (ActionService) this.context.getService(reference);
			return PortletsActivator.this.actionService;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference, java.lang.Object)
		 */
		@Override
        public void modifiedService(final ServiceReference reference, final Object service) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
		 */
		@Override
        public void removedService(final ServiceReference reference, final Object service) {
			// Clears the field for any removed service and releases the reference that
			// addingService obtained.
			PortletsActivator.this.actionService = null;
			this.context.ungetService(reference);
		}
	}
}
