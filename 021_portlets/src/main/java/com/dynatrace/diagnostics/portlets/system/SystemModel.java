package com.dynatrace.diagnostics.portlets.system;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;

/**
 * The abstract base class for all models of the graphical edit part types (like system-profile, agent groups, or agent instances).
 * In order to create a graphical user interface, the different models has to provide edit parts that can be associated with specific model instances.
 * The edit parts must implement {@link org.eclipse.gef.EditPart} to support translation between model and visual representation of the model.
 */
public abstract class SystemModel {


	public static final String PROPERTYCHANGEEVENT_ADDCHILD = "addChild";


	public static final String PROPERTYCHANGEEVENT_REMOVECHILD = "removeChild";


	public static final String PROPERTYCHANGEEVENT_REMOVEALLCHILDREN = "removeAllChildren";


	public static final String PROPERTYCHANGEEVENT_REPLACEDCHILD = "replacedChild";


	public static final String PROPERTYCHANGEEVENT_POSITION = "position";


	public static final String PROPERTYCHANGEEVENT_SIZE = "size";


	public static final String PROPERTYCHANGEEVENT_POSITIONANDSIZE = "positionandsize";


	public static final String PROPERTYCHANGEEVENT_OUTGOINGLINK = "outgoinglink";


	public static final String PROPERTYCHANGEEVENT_INCOMINGLINK = "incominglink";


	public static final String PROPERTYCHANGEEVENT_STATE = "state";


	public static final String PROPERTYCHANGEEVENT_REFRESHVISUALS = "refreshVisuals";


	/**
	 * Identifier of the model instance.
	 */
	protected String modelId = null;


	/**
	 * Parent of the model instance.
	 */
	protected SystemModel parent = null;


	/**
	 * Children of the model instance.
	 */
	protected ArrayList<SystemModel> children = null;


	/**
	 * Created lazily on the first listener registration or fired event.
	 */
	protected PropertyChangeSupport propertyChangeSupport = null;


	protected boolean isTemporary = false;


	protected boolean isConfigured = false;


	private boolean darkMode = false;


	private Color themeBackgroundColor;


	protected SystemModel(String modelId) {
		this(modelId, false);
	}


	protected SystemModel(String modelId, boolean isTemporary) {
		super();
		this.modelId = modelId;
		this.isTemporary = isTemporary;
		// The children list is never null after construction.
		this.children = new ArrayList<SystemModel>();
	}


	public void setTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}


	public boolean isTemporary() {
		return this.isTemporary;
	}


	public void setConfigured(boolean isConfigured) {
		this.isConfigured = isConfigured;
	}


	public boolean isConfigured() {
		return isConfigured;
	}


	public SystemModel getParent() {
		return this.parent;
	}


	public void setParent(SystemModel parent) {
		this.parent = parent;
	}


	public String getModelId() {
		return this.modelId;
	}


	public void addChild(SystemModel child) {
		// Duplicates are not rejected, so adding the same child twice lists it twice. The event
		// carries the live children list as its old value.
		this.children.add(child);
		child.setParent(this);
		firePropertyChange(PROPERTYCHANGEEVENT_ADDCHILD, this.children, child);
	}


	public void removeChild(SystemModel child, SystemPartFactory realtimePartFactory) {
		// Only this child is detached. Its own children and their edit parts stay as they are.
		this.children.remove(child);
		child.setParent(null);
		realtimePartFactory.remove(child);
		firePropertyChange(PROPERTYCHANGEEVENT_REMOVECHILD, this.children, child);
	}


	public void replaceChild(SystemModel oldChild, SystemModel newChild) {
		// oldChild must already be a child. Otherwise indexOf returns -1 and set throws
		// IndexOutOfBoundsException. The old child's edit part stays registered in the factory.
		int index = this.children.indexOf(oldChild);
		this.children.set(index, newChild);
		oldChild.setParent(null);
		newChild.setParent(this);
		firePropertyChange(PROPERTYCHANGEEVENT_REPLACEDCHILD, oldChild, newChild);
	}


	/**
	 * Returns the live list. Changing it directly skips parent links and events.
	 */
	public List<SystemModel> getChildren() {
		return this.children;
	}


	public void removeAllChildren(SystemPartFactory realtimePartFactory, boolean includeTemporaryModels) {
		if (this.children.size() == 0) {
			return;
		}
		// The loop runs over a copy because children are removed inside it. Removing from the list
		// being iterated would throw ConcurrentModificationException.
		for (SystemModel child : (ArrayList<SystemModel>) this.children.clone()) {
			// if filtered out by temporary flag
			if (!includeTemporaryModels && child.isTemporary()) {
				continue;
			}
			// Goes depth first, so grandchildren are disposed and unregistered before their
			// parent.
			child.removeAllChildren(realtimePartFactory, includeTemporaryModels);
			child.setParent(null);
			this.children.remove(child);
			child.dispose();
			realtimePartFactory.remove(child);
		}
		// Fired whenever the list was not empty on entry, even if every child was skipped.
		firePropertyChange(PROPERTYCHANGEEVENT_REMOVEALLCHILDREN, null, null);
	}


	public void refreshVisuals() {
		// The parent fires before its children, down the whole subtree.
		firePropertyChange(PROPERTYCHANGEEVENT_REFRESHVISUALS, null, null);
		for (SystemModel child : this.children) {
			child.refreshVisuals();
		}
	}


	private PropertyChangeSupport getPropertyChangeSupport() {
		if (this.propertyChangeSupport == null) {
			this.propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return this.propertyChangeSupport;
	}


	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}


	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}


	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}


	/**
	 * Does nothing by default. Subclasses release their resources here.
	 */
	public void dispose() {
	}


	/**
	 * Sets the dark mode flag.
	 * @param darkMode true for dark mode
	 */
	public void setDarkMode(boolean darkMode) {
		this.darkMode = darkMode;
	}


	public boolean isDarkMode() {
		return this.darkMode;
	}


	/**
	 * Sets the desired theme background color. This will get used for the background of some containing elements.
	 * 
	 * @param themeBackgroundColor swt color
	 */
	public void setThemeBackgroundColor(Color themeBackgroundColor) {
		this.themeBackgroundColor = themeBackgroundColor;
	}


	public Color getThemeBackgroundColor() {
		return this.themeBackgroundColor;
	}

}
