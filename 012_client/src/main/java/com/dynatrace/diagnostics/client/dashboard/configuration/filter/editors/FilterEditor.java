package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.MessageHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The <link>FilterEditor</link> defines an editor for a specific filter criterion.
 */
public abstract class FilterEditor<T extends AbstractFilterCriterion> {
	
	/**
	 * Shared by all editor instances for logging reflective instantiation failures.
	 */
	private static final Logger logger = Logger.getLogger(FilterEditor.class.getName());
	
	/**
	 * The class of the supported filter criterion
	 */
	private Class<T> filterCriteriaClass;
	/**
	 * The default configuration
	 */
	private T defaultSettings; 
	/**
	 * An external message handler
	 */
	private MessageHandlerInterface messageHandler;
	/**
	 * The error message (or null if correct)
	 */
	private String errorMessage;
	/**
	 * A list of state change listeners
	 */
	private List<StateChangeListener> stateChangeListeners = new ArrayList<StateChangeListener>(1);
	/**
	 * <code>true</code> if the filter is active
	 */
	private boolean active;
	/**
	 * The parent sub content control
	 */
	private Composite content;
	
	/**
	 * @param filterCriteriaClass	the class of the supported filter criterion
	 */
	public FilterEditor(Class<T> filterCriteriaClass) {
		// This class drives three things: the criterion lookup in the filter configuration, the
		// no-arg instantiation in restoreDefaults, and the runtime cast in update.
		this.filterCriteriaClass = filterCriteriaClass;
	}
	
	/**
	 * Gets the class of the supported filter criterion.
	 * @return	the supported filter criterion
	 */
	public Class<T> getFilterCriterionClass() {
		return filterCriteriaClass;
	}

	/**
	 * Sets an external message handler that is notified when the validation state changes
	 * @param messageHandler the external message handler
	 */
	public void setMessageHandler(MessageHandlerInterface messageHandler) {
		this.messageHandler = messageHandler;
	}
	
	/**
	 * Adds a state change listener
	 * @param listener a state change listener
	 */
	public void addStateChangeListener(StateChangeListener listener) {
		// The list is guarded by its own monitor. setActive copies it under the same lock.
		synchronized (stateChangeListeners) {
			stateChangeListeners.add(listener);
		}
	}
	
	/**
	 * Sets the error message. This message is sent to the message handler
	 * (if set).
	 * 
	 * @param newErrorMessage the error message
	 */
	protected void setErrorMessage(String newErrorMessage) {
		// The message is stored before the handler is told. Null means the content is valid.
		// Without a handler the message is only kept for getErrorMessage.
		errorMessage = newErrorMessage;
		if (messageHandler != null) {
			messageHandler.handleErrorMessage(newErrorMessage);
		}
	}
	
	/**
	 * Return the current error message or null
	 * if the content is valid.
	 * 
	 * @return the current error message or null
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return whether the content is valid: no error message is set
	 */
	public boolean isValid() {
		return errorMessage == null;
	}
	
	/**
	 * Creates the sub content of the tab item. This methods is called by
	 * {@link FilterEditor#createContents(Composite, ContextHelpAreaComponent, FilterConfigInterface, Collection, AbstractSourceReference, SessionReference[], TableConfiguration<?>)}.
	 * This method should add all listeners that enable error reporting to the message handler like this:
	 * <pre>
	 *   anyComponent.addModifyListener(new ModifyListener() {
	 *       public void modifyText(ModifyEvent e) {
	 *           if(anyThing != null)
	 *           {
	 *               setErrorMessage(null);
	 *           }
	 *           else
	 *           {
	 *               setErrorMessage("Please select a ...");
	 *           }
	 *       }
	 *   });
	 * </pre>
	 * 
	 * @param parent					the parent composite that the method should use as parent
	 * @param contextHelp 				a context help area component
	 * @param filterConfigInterface		the filter configuration 
	 * @param filterCriterion			the filter criterion to edit
	 * @param selectedPaths 			all selected paths
	 * @param sourceReference 			the current source filter reference
	 * @param sessionReferences 		all session references
	 * @param tableConfig 				the table configuration
	 * @return							the root control of the subcontent 
	 */
	protected abstract Control createSubContents(Composite parent, 
    		ContextHelpAreaComponent contextHelp, 
    		FilterConfigInterface filterConfigInterface, 
    		T filterCriterion,
    		Collection<ExtendedPathIdentifier> selectedPaths, 
    		AbstractSourceReference sourceReference, 
    		SessionReference[] sessionReferences,
    		TableConfiguration<?> tableConfig);
	
	/**
	 * Apply changes that the user made to the filter criterion.
	 * Note that this may not be the same criterion that was passed to the
	 * <link>FilterEditor#createSubContents(Composite, ContextHelpAreaComponent, FilterConfigInterface, AbstractFilterCriterion, Collection, AbstractSourceReference, SessionReference[], TableConfiguration<?>)</link>.
	 * 
	 * @param filterCriterion					the filter criterion that the changes should be applied to 
	 */
	public abstract void applyChanges(T filterCriterion);
	
	/**
	 * Applies the changes to the filter criterion of the supported class
	 * returned by the passed filter configuration interface.
	 * 
	 * @param filterConfigInterface				the filter configuration interface that returns the filter criterion
	 */
	public void applyChanges(FilterConfigInterface filterConfigInterface) {
		// The criterion is looked up by this editor's class.
		T criterion = filterConfigInterface.getCriterion(filterCriteriaClass);
		applyChanges(criterion);
	}
	
	/**
	 * Restore the default filter criterion.
	 */
	public void restoreDefaults() {
		// The default criterion is built once through the class's no-arg constructor and then
		// reused. If construction fails, a warning is logged, nothing is restored, and the next
		// call tries again.
		if (defaultSettings == null) {
			try {
				defaultSettings = filterCriteriaClass.newInstance();
			} catch (Exception e) {
				logger.log(Level.WARNING, 
						TextUtils.merge("Error while creating default filter criterion " +
								"for class: {0}", filterCriteriaClass.getName()), e);
			}
		}
		if (defaultSettings != null) {
			// update controls without registering modifies
			updateControls(defaultSettings);
			// Listeners hear of this only if the defaults' active flag differs from the current
			// state.
			setActive(defaultSettings.isActive());
		}
	}
	
	/**
	 * Update the controls of this filter editor component according to
	 * the passed filter criterion.
	 * 
	 * @param filterCriterion any filter criterion that is a subtype of the this editor component criterion type
	 */
	protected abstract void updateControls(T filterCriterion);
	
	/**
	 * Enables or disabled all components of this filter criterion editor.
	 * @param enabled <code>true</code> if editing is enabled
	 */
	public abstract void setEnabled(boolean enabled);
		
	/**
	 * Creates the sub contents of this filter criterion editor.
	 * @param parent					the parent composite that the method should use as parent
	 * @param contextHelp 				a context help area component
	 * @param filterConfigInterface		the filter configuration 
	 * @param selectedPaths 			all selected paths
	 * @param sourceReference 			the current source filter reference
	 * @param sessionReferences 		all session references
	 * @param tableConfig 				the table configuration
	 * @return							the content composite
	 */
	public Control createContents(Composite parent, 
    		ContextHelpAreaComponent contextHelp, 
    		FilterConfigInterface filterConfigInterface, 
    		Collection<ExtendedPathIdentifier> selectedPaths, 
    		AbstractSourceReference sourceReference, 
    		SessionReference[] sessionReferences,
    		TableConfiguration<?> tableConfig) {
    	// This composite is what getControl returns. It stays null until createContents has run.
    	content = UiUtils.createComposite(parent, 0, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
    	T filterCriterion = filterConfigInterface.getCriterion(filterCriteriaClass);
		Control control = createSubContents(content, contextHelp,
        		filterConfigInterface, filterCriterion,
        		selectedPaths, sourceReference, sessionReferences, tableConfig);
        // The subcontent must fill the composite. It takes all space in both directions.
        control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    	control.pack();
    	// Controls are filled only after they exist. The active flag starts false, so listeners
    	// are notified here only when the criterion is active.
    	update(filterCriterion);
    	return content;
	}
	
	/**
	 * Gets the control of this filter editor.
	 * @return the control of this filter editor
	 */
	public final Control getControl() {
		return content;
	}
	
	/**
	 * Updates the controls according to the passed filter criterion.
	 * @param filterCriterion			the filter criterion
	 * @throws ClassCastException		if the passed filter criterion is not supported
	 */
	public void update(AbstractFilterCriterion filterCriterion) throws ClassCastException {
		// The cast is checked at runtime, so a criterion of another type throws before any control
		// or the active state changes.
		updateControls(filterCriteriaClass.cast(filterCriterion));
		setActive(filterCriterion.isActive());
	}
	
	/**
	 * Gets the display label for the filter criterion associated with this component.
	 * @return the display label
	 */
	public abstract String getText();
	
	/**
	 * Gets the image for the filter criterion associated with this component.
	 * @return the image
	 */
	public abstract ImageReference getImage();
	
	/**
	 * Gets the grayscale image for the filter criterion associated with this component.
	 * 
	 * @return the image
	 */
	public ImageReference getDisabledImage() {
		// This is derived from getImage on every call, so subclasses only need to supply the
		// coloured image.
		return new ImageReference(getImage(), ImageReference.ImageType.grayScale);
	}
	
	/**
	 * Gets the context help for the filter criterion associated with this component.
	 * @return the context help
	 */
	public abstract String getContextHelp();
	
	/**
	 * Checks if the filter criterion associated with this component is active.
	 * @return <code>true</code> if the filter is active
	 */
	public final boolean isActive() {
		return active;
	}
	
	/**
	 * Sets the active state for the filter criterion associated with this component.
	 * @param isActive <code>true</code> if the filter is active
	 */
	protected final void setActive(boolean isActive) {
		// Listeners are notified only on a real transition. For example, calling setActive(true)
		// twice notifies once.
		boolean oldValue = this.active;
		this.active = isActive;
		
		if (oldValue != isActive) {
			List<StateChangeListener> stateListenerCopy;
			synchronized (stateChangeListeners) {
				// The snapshot lets callbacks add listeners without a
				// ConcurrentModificationException, and keeps the lock released while listeners
				// run.
				stateListenerCopy = new ArrayList<StateChangeListener>(stateChangeListeners);
			}
			
			for (StateChangeListener listener : stateListenerCopy) {
				listener.stateChanged(isActive);
			}
		}
	}
	
	/**
	 * The <link>StateChangeListener</link> is notified when a FilterEditor
	 * changes its activation state.
	 */
	public interface StateChangeListener {
		/**
		 * The method is called when a FilterEditor changes its activation state.
		 * @param isActive <code>true</code> if the filter is active
		 */
		public void stateChanged(boolean isActive);
	}
}
