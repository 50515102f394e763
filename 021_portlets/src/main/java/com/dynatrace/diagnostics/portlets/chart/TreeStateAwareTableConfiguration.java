package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * Basic class for the configuration of table components with trees.
 * It is responsible for saving and restoring the tree nodes' expansion states.
 * 
 * @param <T>
 *            The type of the objects in the table.
 */
public abstract class TreeStateAwareTableConfiguration<T> extends TableConfiguration<T> {

    /**
     * The {@link TreeNodeStateHandler} for the current trees
     */
    private TreeNodeStateHandler treeNodeStateHandler;

    /**
     * Default constructor.
     */
    public TreeStateAwareTableConfiguration() {

        // This runs from the constructor, so an override of initTreeNodeStateHandler runs before
        // any field of the subclass is initialized.
        initTreeNodeStateHandler();
    }

    /**
     * Inits the {@link TreeNodeStateHandler} -object. This method is called in
     * the constructor of this class.
     */
    protected void initTreeNodeStateHandler() {

        treeNodeStateHandler = new TreeNodeStateHandler();

    }

    /**
     * Sets a {@link TreeNodeStateHandler}. This is only necessary if
     * <code>initTreeNodeStateHandler</code> method is overridden.
     * 
     * @param treeNodeStateHandler
     */
    protected void setTreeNodeStateHandler(TreeNodeStateHandler treeNodeStateHandler) {

        this.treeNodeStateHandler = treeNodeStateHandler;
    }

    /**
     * Returns the {@link TreeNodeStateHandler}.
     * 
     * @return TreeNodeStateHandler
     */
    public TreeNodeStateHandler getTreeNodeStateHandler() {

        return treeNodeStateHandler;
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {

        /* save tree node states */
        if (treeNodeStateHandler.hasState()) {

            // restoreState reads this back as the child named MEMENTO_TYPE_ID, which is the type
            // id the handler reports.
            mementoCache.addMementoChild(memento, treeNodeStateHandler);
        }

        super.saveState(memento, mementoCache);

    }

    @Override
    public void restoreState(final MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {

        /* load tree node states */
        MementoInterface expansionMemento = memento.getChild(TreeNodeStateHandler.MEMENTO_TYPE_ID);
        // When no expansion child exists, the handler keeps its current set instead of clearing
        // it.
        if (expansionMemento != null) {

            treeNodeStateHandler.restoreState(expansionMemento, statefulObjectCache);
        }

        super.restoreState(memento, statefulObjectCache);
    }

}
