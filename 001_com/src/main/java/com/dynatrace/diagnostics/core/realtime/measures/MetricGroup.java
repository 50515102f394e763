/*
 * Holds a metric group's display and platform settings: an icon name, an extension point id, a
 * hidden flag and a list of platform ordinals. The icon name, extension point id and hidden flag
 * persist through saveState and restoreState under fixed memento keys, while the platform list is
 * not written to the memento. Platforms are added by name and kept as their index in
 * Constants.PLATFORM_NAMES. Deep copies go through clone, which duplicates the platform list;
 * shallow copies are refused with ObjectCopyException.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.sdk.agent.shared.Constants;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MetricGroup implements DataObjectInterface, StatefulObjectInterface {

	private static final String ICON_NAME_KEY              = "iconname";
	private static final String EXTENSION_POINT_ID_KEY     = "extensionpointid";
	private static final String HIDDEN_KEY                 = "hidden";

	private String iconName                                = null;
	private boolean hidden                                 = false;
    private String extensionPointId                        = null;
	private ArrayList<Integer> platformIds                 = new ArrayList<Integer>();
	private static final Set<String> deprecatedNames       = new HashSet<String>();

	static 
	{
		initialize();
	}

private static void initialize()
{
}

/**
 * Trims and upper-cases the id before lookup, so surrounding whitespace and case do not matter;
 * the id must not be null.
 */
protected static boolean isDeprecated(String id) 
	{
        assert id != null;
        return MetricGroup.deprecatedNames.contains(id.trim().toUpperCase());
    }

    public void setExtensionPointId(String extensionPointId) {
    	this.extensionPointId = extensionPointId;
    }

    public String getExtensionPointId() {
    	return extensionPointId;
    }

   	public void setIconName(String icon) {
		iconName = icon;
	}
	
	public String getIconName() {
		return iconName;
	}

	public String getMementoTypeId() {
		return "metricgroup";
	}

	public void restoreState(MementoInterface memento, 
			StatefulObjectCacheInterface objectCache)
			throws IllegalArgumentException {
		
		// A key missing from the memento keeps the current field value as its default.
		iconName = memento.getString(ICON_NAME_KEY, iconName);
		extensionPointId = memento.getString(EXTENSION_POINT_ID_KEY, extensionPointId);
		hidden = memento.getBoolean(HIDDEN_KEY, hidden);
	}

	public void saveState(MementoInterface memento, MementoCacheInterface memoCache) {
		
		memento.putString(ICON_NAME_KEY, iconName);
		memento.putString(EXTENSION_POINT_ID_KEY, extensionPointId);
		memento.putBoolean(HIDDEN_KEY, hidden);
	}
	
	/**
	 * Returns true only when the name exactly equals an entry of Constants.PLATFORM_NAMES, and
	 * stores that entry's index once, so adding the same name twice returns true but keeps one id.
	 * A null or empty name, or a null or empty name table, returns false.
	 */
	public boolean addPlatform(String platformName) {
		
		boolean success = false;
		
		if ( ! (platformName == null || platformName.length() <= 0 || Constants.PLATFORM_NAMES == null || Constants.PLATFORM_NAMES.length <= 0) )
		{
			for (int i = 0; i < Constants.PLATFORM_NAMES.length; i++)		
			{
				if (platformName.equals(Constants.PLATFORM_NAMES[i]))
				{
					success = true;
					Integer ordinal = i;
					if (!platformIds.contains(ordinal)) {
						platformIds.add(ordinal);
					}
					break;
				}	
			}
		}
		
		return success;
	}
	
	/**
	 * Returns the list itself, so changes made by callers alter this group.
	 */
	public List<Integer> getPlatformIds() {
		return this.platformIds;
	}

	public void setPlatformIds(ArrayList<Integer> platformIds) {
		this.platformIds = platformIds;
	}

	public Copyable deepCopy() throws ObjectCopyException {
		return clone();
	}

	public Copyable shallowCopy() throws ObjectCopyException {
		throw new ObjectCopyException(new UnsupportedOperationException(),
			"shallow copy not supported for metric groups");
	}

	@Override 
	public MetricGroup clone() {
		MetricGroup clonedMetricGroup = null;
		try {
			clonedMetricGroup = (MetricGroup) super.clone();
			// Copies the list so the clone does not share it with the original; the Integer
			// elements are immutable, so copying the list is enough.
			if (this.platformIds != null)
				clonedMetricGroup.platformIds = (ArrayList<Integer>)platformIds.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}

		return clonedMetricGroup;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

}
