/*
 * Picks display icons for metric groups and metrics through the ImageManager singleton. Each
 * lookup first tries the icon name stored on the referenced data object, then a fixed mapping (the
 * group's key id for groups, the metric type for metrics), and falls back to lense.gif when
 * nothing else yields an image. The group method returns an ImageReference, while the metric
 * method returns a loaded Image.
 */
package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import org.eclipse.swt.graphics.Image;

public class MetricImageResolver {

	/**
	 * Any argument that is not a MetricGroupReference, null included, fails the instanceof test
	 * and gets lense.gif at once.
	 */
	public static ImageReference getImageForMetricGroup(Object obj) {
		MetricGroupReference metricGroupReference = null;
		String sMetricName = ""; //$NON-NLS-1$
		if (obj instanceof com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference) {
			metricGroupReference = (MetricGroupReference) obj;
			sMetricName = metricGroupReference.getKeyId();
		}
		if (metricGroupReference == null)
			return ImageManager.instance().getImageReference("lense.gif");
		ImageReference outImage = null;
		// A group whose data object is null skips the icon step but can still match by key id
		// below.
		MetricGroup metricGroup = metricGroupReference.getDataObjectReadOnly();
		// An icon name set on the group wins. If ImageManager returns null for that name, the code
		// falls through to the name table instead of giving up.
		if (metricGroup != null && metricGroup.getIconName() != null) {
			outImage = ImageManager.instance().getImageReference(metricGroup.getIconName());
			if (outImage != null)
				return outImage;
		}
		// Names are matched exactly and case-sensitively. The checks are separate ifs, not
		// else-if, but every literal is distinct, so at most one assigns outOfImage, and several
		// names share one icon, such as Heap and Memory with memory.gif.
		if (sMetricName.equals("API Breakdown")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("apistat.gif");
		if (sMetricName.equals("Remoting")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("remoting.gif");
		if (sMetricName.equals("Messaging")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("jms.gif");
		if (sMetricName.equals("Database")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("database.gif");
		if (sMetricName.equals("ADO.NET")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("database.gif");
		if (sMetricName.equals("ASP.NET")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("snap.gif");
		if (sMetricName.equals(".NET Remoting")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("remoting.gif");
		if (sMetricName.equals("Web Services")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("web.gif");
		if (sMetricName.equals("Web Requests")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("snap.gif");
		if (sMetricName.equals("Exceptions")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("exception.gif");
		if (sMetricName.equals("Logging")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("logger.gif");
		if (sMetricName.equals("Methods")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("methodstat.gif");
		if (sMetricName.equals("Java Virtual Machine")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("jvm_process.gif");
		if (sMetricName.equals("Naming Services")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("jndi.gif");
		if (sMetricName.equals("Components")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("framework.gif");
		if (sMetricName.equals("Heap")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("memory.gif");
		if (sMetricName.equals("Memory")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("memory.gif");
		if (sMetricName.equals("Business Transactions")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("transactions.gif");
		if (sMetricName.equals("PurePaths")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("purepath_complete_standard.gif");
		if (sMetricName.equals("dynaTrace Server")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("dtdmetric.gif");
		if (sMetricName.equals("Server Performance")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("dtdmetric.gif");
		if (sMetricName.equals("Tomcat - JMX")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("lense.gif");
		if (sMetricName.equals("WebLogic - JMX")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("lense.gif");
		if (sMetricName.equals("WebSphere - PMI")) //$NON-NLS-1$
			outImage = ImageManager.instance().getImageReference("lense.gif");

		// This covers key ids outside the table. For example, a group keyed "Threads" with no
		// usable icon name ends here with lense.gif.
		if (outImage == null) {
			outImage = ImageManager.instance().getImageReference("lense.gif");
		}
		return outImage;
	}

	/**
	 * The reference must not be null because it is dereferenced right away. Only a null data
	 * object gets the lens image directly.
	 */
	public static Image getImageForMetric(MetricReference metricReference) {
		Metric metric = metricReference.getDataObjectReadOnly();
		if (metric == null)
			return ImageManager.instance().getImage("lense.gif");
		Image outImage = null;
		// As with groups, a stored icon name that ImageManager cannot resolve falls through to the
		// type mapping.
		if (metric.getIconName() != null) {
			outImage = ImageManager.instance().getImage(metric.getIconName());
			if (outImage != null)
				return outImage;
		}
		// Six metric types have their own icons, and the default branch gives lense.gif for every
		// other type value.
		switch (metric.getType()) {
		case metric:
			outImage = ImageManager.instance().getImage("metric.gif");
			break;
		case value:
			outImage = ImageManager.instance().getImage("value.gif");
			break;
		case event:
			outImage = ImageManager.instance().getImage("event.gif");
			break;
		case appserver:
			outImage = ImageManager.instance().getImage("appserv.gif");
			break;
		case jvm:
			outImage = ImageManager.instance().getImage("jvm_process.gif");
			break;
		case runtime:
			outImage = ImageManager.instance().getImage("memory.gif");
			break;
		default:
			outImage = ImageManager.instance().getImage("lense.gif");
			break;
		}
		return outImage;
	}
}
