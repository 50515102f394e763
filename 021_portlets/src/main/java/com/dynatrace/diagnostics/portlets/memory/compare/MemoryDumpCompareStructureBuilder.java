/*
 * Builds the comparison tree. Each filtered class compare info that the content filter lets
 * through becomes a child of the root. Its children are its class content details, or a single
 * reloading placeholder when no content is present.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassContentInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;

import java.util.Collection;
import java.util.List;

/**
 * Structure builder for the memory dump comparison
 */
public class MemoryDumpCompareStructureBuilder extends AbstractTreeStructureBuilder<DumpClassCompareInfo> {

    /**
     * Package visible and possibly null; with a null filter the include flag stays false and no
     * node is built.
     */
    MemoryDumpContentFilter contentFilter;

    /**
     * Standard constructor
     *
     * @param contentFiler used to filter the class flags e.g. unused classes
     */
    public MemoryDumpCompareStructureBuilder(MemoryDumpContentFilter contentFiler) {
        super();
        this.contentFilter = contentFiler;
    }

    @Override
    public ImageReference getImage() {
        return super.getImage();
    }

    @Override
    public String getLabel() {
        return "ComparisonStructureBuilder";
    }

    @Override
    public List<String> getLabelsForFilter(DumpClassCompareInfo data, String[] filterPatterns) {
        return super.getLabelsForFilter(data, filterPatterns);
    }

    @Override
    public void build(Collection<DumpClassCompareInfo> all, Collection<DumpClassCompareInfo> filtered, TreeNodeInterface root, TreeNodeFactory<DumpClassCompareInfo> treeNodeFactory) {
        for (DumpClassCompareInfo cur : filtered) {

            // Filter the classes using the flags of the MemoryDumpContentFilter.
            boolean include = false;
            // Inclusion follows this order: show all, then collection types when collections are
            // shown, then map types when maps are shown. The two checks after that can turn any of
            // these off. For example, a map class with instance slope 0, with maps shown but
            // unused classes hidden, is excluded.
            if(null != this.contentFilter){

                if (contentFilter.isShowAllClasses()) {
                    include = true;
                }
                else if (this.contentFilter.isShowCollections() && cur.isCollectionType()) {
                    include = true;
                }
                else if (this.contentFilter.isShowMaps() && cur.isMapType()) {
                    include = true;
                }

                if(cur.getInstanceSlope() == 0 && !this.contentFilter.isShowUnusedClasses()) {
                    include = false;
                }
                // When only objects with a calculated dynamic size are shown, a dynamic size of
                // zero or less counts as not calculated.
                if( cur.getDynamicSize() <= 0 && this.contentFilter.isShowOnlyDnySizeCalculatedObjects()){
                    include = false;
                }
            }
            if(!include){ // skip this current node
                continue;
            }

            TreeNodeInterface createNode = treeNodeFactory.createNode(cur);

            // Null or empty class content gets the model's shared reloading placeholder in place
            // of detail nodes.
            if (cur.getClassContent() == null || cur.getClassContent().isEmpty()) {
                treeNodeFactory.createReloadingNode(createNode, MemoryDumpCompareDataModel.reloadingClassCompareInfo);
            } else {

                Collection<DumpClassContentInfo> classContent = cur.getClassContent();
                for (DumpClassContentInfo curDetail : classContent) {
                    TreeNodeInterface detailNode = treeNodeFactory.createNode(curDetail);
                    createNode.addChild(detailNode);
                }
            }

            // The node is attached after its children are added, and nodes follow the iteration
            // order of the filtered collection.
            root.addChild(createNode);
        }
    }
}
