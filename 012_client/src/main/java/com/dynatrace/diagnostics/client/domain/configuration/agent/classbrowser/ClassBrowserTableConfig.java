/*
 * Turns the records in the class browser table into cell text and icons for four columns: Method,
 * Visibility, Super Classes and Interfaces. A record is a package descriptor, a class info or a
 * method info. Every lookup picks the kind by exact runtime class comparison, so a subclass of any
 * of these matches no branch. getValueForColumn sends each column index to its own resolver, and
 * getImageReferenceForColumn gives an icon only in the Method column. How a class name is shown
 * depends on the view mode held by the base configuration.
 */
package com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser;

import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethodBrowserInfo;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.List;

public class ClassBrowserTableConfig extends TableConfiguration<Object> {
	/**
	 * Icon references are looked up once, when the class is initialized, and are shared by all
	 * instances.
	 */
	private static final ImageReference classImage		   = ImageManager.instance().getImageReference("class_obj.gif");
	private static final ImageReference incompleteClassImage = ImageManager.instance().getImageReference("class_incompl.gif");

	private static final ImageReference interfaceImage	   = ImageManager.instance().getImageReference("int_obj.gif");
	private static final ImageReference packageImage		   = ImageManager.instance().getImageReference("package_obj.gif");
    private static final ImageReference methodImage		   = ImageManager.instance().getImageReference("methods_co.gif");

    /**
     * Index of the method column.
     */
    public static final int COLUMN_METHOD = 0;

	/**
     * Index of the visibility column.
     */
    public static final int COLUMN_VISIBILITY = 1;
    /**
     * Index of the super classes column.
     */
    public static final int COLUMN_SUPERCLASSES = 2;
    /**
     * Index of the interfaces column.
     */
    public static final int COLUMN_INTERFACES = 3;

    /**
     * Initilizes the table.
     */
	protected void initializeTable() {
        setTableParameters("Class Browser", 0);
    }

    /**
     * Initializes the columns.
     */
    @Override
	protected void initializeColumns() {
        // The order of these calls must match the COLUMN_* constants (0 to 3), because
        // getValueForColumn maps indices by those constants; reordering one without the other
        // shows values under the wrong header.
        setColumn("Method", 400, TableColumnComponent.ColumnFormat.None);
        setColumn("Visibility", 100, TableColumnComponent.ColumnFormat.None);
        setColumn("Super Classes", 300, TableColumnComponent.ColumnFormat.None);
        setColumn("Interfaces", 300, TableColumnComponent.ColumnFormat.None);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public Object getValueForColumn(Object record, int columnIndex) {
    	// A resolver returns null when a column does not apply to the record's kind, for example
    	// Visibility for a class row, so the cell stays empty.
    	Object returnObj = null;

        switch (columnIndex) {
        	case COLUMN_METHOD:
    			returnObj = resolveMethod(record);
    			break;
    		case COLUMN_VISIBILITY:
    			returnObj = resolveVisibility(record);
    			break;
    		case COLUMN_SUPERCLASSES:
    			returnObj = resolveSuperclasses(record);
    			break;
    		case COLUMN_INTERFACES:
    			returnObj = resolveInterfaces(record);
    			break;
            default:
            	// An index outside 0 to 3 gets placeholder text instead of null.
            	returnObj = "unknown column";
            	break;
        }

        return returnObj;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public ImageReference getImageReferenceForColumn(Object record, int columnIndex) {
    	ImageReference imgRef = null;

    	// Columns other than Method fall through to imgRef and get no icon.
    	if (columnIndex == COLUMN_METHOD) {
    		if (record.getClass() == AbstractMetaClassStructureBuilder.MetaPackageDescriptor.class) {
    			return packageImage;
    		} else if (record.getClass() == MetaClassBrowserInfo.class) {
    			MetaClassBrowserInfo metaClassBrowserInfo = (MetaClassBrowserInfo) record;
    			if (metaClassBrowserInfo.isInterface()) {
    				return interfaceImage;
    			}
				// A class with no recorded parents gets the incomplete icon unless it is the root
				// type of its platform. Example: a Java class com.x.Foo with null parents gets
				// incompleteClassImage, while java.lang.Object with an empty list gets classImage.
				// A class that is neither Java nor .NET always gets classImage.
				List<String> parents = metaClassBrowserInfo.getParents();
				if ((parents == null) || (parents.size() == 0)) {
					if (metaClassBrowserInfo.isJavaClass()
							&& (!(metaClassBrowserInfo.getName().equals("java.lang.Object")))) {
						return incompleteClassImage;
					} else if (metaClassBrowserInfo.isDotNetType()
							&& (!(metaClassBrowserInfo.getName().equals("System.Object")))) {
						return incompleteClassImage;
					}
				}
    			return classImage;
    		} else if (record.getClass() == MetaMethodBrowserInfo.class) {
    			return methodImage;
    		}
    	}

    	return imgRef;
    }

    /**
	 * Returns the method name for the column "Method".
	 */
	private String resolveMethod(Object record) {
		// A package row shows its own display name in every view mode.
		if (record.getClass() == AbstractMetaClassStructureBuilder.MetaPackageDescriptor.class) {
			return ((AbstractMetaClassStructureBuilder.MetaPackageDescriptor) record).getNodeDisplayName();
		} else {
            // In the mode labelled "By Packages", which is the label MetaPackageStructureBuilder
            // returns, classes sit under package nodes and show their short name; every other mode
            // shows the full name.
            String viewMode = getViewMode();
            if (record.getClass() == MetaClassBrowserInfo.class) {
                if ("By Packages".equals(viewMode)) {
                    return ((MetaClassBrowserInfo) record).getShortName();
                } else {
                    return ((MetaClassBrowserInfo) record).getName();
                }
            } else if (record.getClass() == MetaMethodBrowserInfo.class) {
                return ((MetaMethodBrowserInfo) record).getFullQualifiedName();
            }
        }
        // Records of any other kind give no text.
        return null;
	}

	/**
	 * Returns the visibility for the column "Visibility".
	 */
	private String resolveVisibility(Object record) {
        // Only method rows have a visibility; class and package rows return null.
        if (record.getClass() == MetaMethodBrowserInfo.class) {
            MethodRule.VisibilityType visibility = ((MetaMethodBrowserInfo) record).getVisibility();
            return UiUtils.translateVisibility(visibility);
        }
        return null;
	}

	/**
	 * Returns the super class list for the column "Super Classes".
	 */
	private String resolveSuperclasses(Object record) {
		// The superclass list comes preformatted as one string from the class info.
		if (record.getClass() == MetaClassBrowserInfo.class) {
			return ((MetaClassBrowserInfo) record).getSuperclassList();
		}
		return null;
	}

	/**
	 * Returns the list of interfaces for the column "Interfaces".
	 */
	private String resolveInterfaces(Object record) {
		if (record.getClass() == MetaClassBrowserInfo.class) {
			return ((MetaClassBrowserInfo) record).getInterfaceList();
		}
		return null;
	}

}
