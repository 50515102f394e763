/*
 * Turns the controller's table into a checkbox table whose check marks live in the data objects
 * themselves, which implement CheckableInterface. initViewer builds an inner virtual table
 * component with SWT.CHECK. Its check-state provider reads each box from the element, and its
 * check-state listener writes user clicks back, so model and view stay in step. The check all and
 * uncheck all menu actions set every element, refresh the viewer and then notify extended
 * listeners through allCheckStateChanged. getCheckedRecords collects the checked elements by
 * scanning the data.
 */
package com.dynatrace.diagnostics.sdk.ui.components.internal;

import com.dynatrace.diagnostics.sdk.dashboard.internal.GroupedContextMenuManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.DetailsAction;
import com.dynatrace.diagnostics.sdk.ui.components.CheckboxTableInterface;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Virtual selectable table controller 
 * 
 * The dashboard internal table manager implementation for the checkbox tables
 * 
 *
 * @param <T> the type of the displayed object
 */
class CheckboxTableController <T extends CheckableInterface> extends TableController<T> implements CheckboxTableInterface<T> {

  CheckboxTableController( TableConfiguration<T> tableConfiguration) {
    super(tableConfiguration);
  }
  
  /**
   * Initialise the viewer instance (override without calling super.initViewer() )
   */
  @Override
  protected void initViewer(Composite parent, int style, boolean supportsMultiSelection) {
    // SWT.CHECK adds a checkbox to each row; the casts in addCheckStateListener and
    // removeCheckStateListener rely on viewer being this inner type.
    viewer = new InternalVirtualTableComponent(parent, style|SWT.CHECK|SWT.BORDER, supportsMultiSelection);
    ((VirtualTableComponent)viewer).applyTableConfiguration(tableConfiguration);
  }
   
  
  private final class InternalVirtualTableComponent extends VirtualTableComponent<T> {

    /**
     * Assigned in createViewer; the methods that register listeners on it need createViewer to
     * have run first.
     */
    private CheckboxTableViewer checkboxViewer;
    
    private final class CheckAllAction extends AbstractAction {
      private CheckAllAction() {
        setImage("vtree/checkon.gif");
        setText(Messages.CheckboxTableController_ACTION_CKECK_ALL);
      }

      @Override
      public void run() {
        // Programmatic changes do not fire JFace check-state events, so bulk listeners are told
        // separately after the model and view are updated.
        setCheckedAll(true);
        notifyAllCheckStateChanged(true);
      }
    }// end of inner class

    private final class UnCheckAllAction extends AbstractAction {
      private UnCheckAllAction() {
        setImage("vtree/checkoff.gif");
        setText(Messages.CheckboxTableController_ACTION_UNCHECK_ALL);
      }

      @Override
      public void run() {
        setCheckedAll(false);
        notifyAllCheckStateChanged(false);
      }
    }// end of inner class
  
    /**
     * Each component has one instance of each action; their enabled state is recomputed every time
     * the context menu opens.
     */
    private AbstractAction checkAllAction = new CheckAllAction();
    private AbstractAction uncheckAllAction = new UnCheckAllAction();
    /**
     * Created on the first add and used only for the bulk allCheckStateChanged calls; per-row
     * events reach the same listeners through the viewer.
     */
    private List<IExtendedCheckStateListener> checkStateListeners;
  
     
    
    private InternalVirtualTableComponent(Composite parent, int style, boolean supportsMultiSelection) {
      super(parent, style, supportsMultiSelection);
    }
    
    /**
     * adds a listener which is called whenever any element in this table is checked or unchecked by the user.
     * 
     * @param listener listener to add
     */
    public void addCheckStateListener(IExtendedCheckStateListener listener) {
      // Null listeners are ignored. This list allows duplicates, so a listener added twice gets
      // bulk events twice.
      if (listener != null) {
        // add listener now to checkboxViewer
        checkboxViewer.addCheckStateListener(listener);
        // and for own call lists
        if (checkStateListeners == null) {
          checkStateListeners = new ArrayList<IExtendedCheckStateListener>();
          
        }
        checkStateListeners.add(listener);
      }
    }
  
    public void removeCheckStateListener(IExtendedCheckStateListener listener) {
      if (listener != null) {
        checkboxViewer.removeCheckStateListener(listener);
        if (checkStateListeners != null) {
          checkStateListeners.remove(listener);
        }
      }
    }
  
    private void notifyAllCheckStateChanged(boolean newState) {
      if (checkStateListeners != null) {
        Iterator<IExtendedCheckStateListener> iter = checkStateListeners.iterator();
        while (iter.hasNext()) {
          iter.next().allCheckStateChanged(newState);
        }
      }
    }
    
    @Override
    protected TableViewer createViewer(Composite composite, int style) {
      checkboxViewer = new CheckboxTableViewer(new Table(composite, checkStyle(style))) {
        // runs the update directly without preserving the selection
        @Override
        protected void preservingSelection(Runnable updateCode) {
            updateCode.run();
        }
      };
      return checkboxViewer;
    }
    
    /**
     * The data changes before refresh because the check-state provider reads each box from the
     * element, so refresh draws the new state.
     */
    protected void setCheckedAll(boolean state) {
      // first change data
      Collection<T> data = CheckboxTableController.this.getData();
      for(CheckableInterface ci:data) {
        ci.setChecked(state);
      }
      // now do the UI
      checkboxViewer.refresh();
    }
    
    
    @Override
    protected void styleContextMenu(GroupedContextMenuManager menuManager) {
      super.styleContextMenu(menuManager);
      //add checkbox specific actions
      final DetailsAction<T> detailsAction = createDetailsAction();
      menuManager.addMenuListener(new IMenuListener() {

        @Override
        public void menuAboutToShow(IMenuManager m) {
          if (detailsAction != null) {
            // enable details-item if exactly one item is selected
            detailsAction.setEnabled(getSelectionCount() == 1);
          }
          
          // Example: with 5 elements and 2 checked, both actions are enabled; with all 5 checked,
          // only uncheck all is enabled; with no elements, neither is.
          int elementsCount = CheckboxTableController.this.getData().size();

          checkAllAction.setEnabled(elementsCount > 0 && checkboxViewer.getCheckedElements().length < elementsCount);
          uncheckAllAction.setEnabled(elementsCount > 0 && checkboxViewer.getCheckedElements().length > 0);
        }

      });
            
      if (detailsAction != null) {
        // Items are placed by group name in the grouped menu: the details item goes to the custom
        // group and the check actions to the control group.
        menuManager.add(detailsAction, "customActionGroup_Begin");
      }

      menuManager.add(checkAllAction, "controlActionGroup_Begin");
      menuManager.add(uncheckAllAction, "controlActionGroup_Begin");
    }
    
    
    /**
     * Returns null when either the summary details provider or the table configuration is missing,
     * and in that case no details item is added.
     */
    private DetailsAction<T> createDetailsAction() {
      SummaryDetailsProvider<T> summaryDetailsProvider = getSummaryDetailsProvider();
      TableConfiguration<T> tableConfiguration = getTableConfiguration();
      DetailsAction<T> action = null;
      if (summaryDetailsProvider != null && tableConfiguration != null) {
        action = new DetailsAction<T>(summaryDetailsProvider, this, tableConfiguration);
      }
      return action;
    }
    
    /**
     * Registers the check state handling on the viewer and creates the label provider
     */
    protected TableComponentLabelProvider<T> createLabelProvider(TableConfiguration<T> tableConfiguration) {
      // on check state change update the model
      checkboxViewer.addCheckStateListener(new ICheckStateListener() {

        @Override
        public void checkStateChanged(CheckStateChangedEvent event) {
          // Class.cast throws ClassCastException for elements that do not implement
          // CheckableInterface, so the content must hold only such objects.
          CheckableInterface element = CheckableInterface.class.cast(event.getElement());
          element.setChecked(event.getChecked());
        }
      });
      
      // and now use state from model
      checkboxViewer.setCheckStateProvider(new ICheckStateProvider() {

        // Boxes are never shown in the grayed third state.
        @Override
        public boolean isGrayed(Object element) {
          return false;
        }

        @Override
        public boolean isChecked(Object element) {
          CheckableInterface ci = CheckableInterface.class.cast(element);
          return ci.isChecked();
        }
      });
      
      return super.createLabelProvider(tableConfiguration);
    }

    
    
    @Override
    protected int getDataModelSize() {
      // The virtual table's row count comes from the same data model that supplies the content
      // below.
      return CheckboxTableController.this.internalDataModel.size();
    }

    /**
     * The tables wrapped content provider
     */
    protected IStructuredContentProvider createContentProvider() {
      return new TableComponentContentProvider() {  
        @Override
        public Object[] getTableContent() {
          // Returns the data model's objects, which are the same ones the check-state provider and
          // listener read and change.
          return CheckboxTableController.this.internalDataModel.getDataObjects();
        }
      };
    }
  }

  /**
   * returns the set of checked instances of the data-entries.
   */
  @Override
  public Set<T> getCheckedRecords() {
    // Built fresh on each call by scanning all data. Elements that are equal under T's equals
    // collapse into one entry, and empty data gives an empty set.
    Set<T> set = new HashSet<T>();   
    for(T rec:getData()) {
      if (rec.isChecked()) {
        set.add(rec);
      }
    }
    return set;
  }
  
  @Override
  public void addCheckStateListener(IExtendedCheckStateListener listener) {
    ((InternalVirtualTableComponent)viewer).addCheckStateListener(listener);
  } 
  
  @Override
  public void removeCheckStateListener(IExtendedCheckStateListener listener) {
    ((InternalVirtualTableComponent)viewer).removeCheckStateListener(listener);
  }
  
}
