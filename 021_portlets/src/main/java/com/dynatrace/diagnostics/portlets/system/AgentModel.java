package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.global.AgentMatcher;
import com.dynatrace.diagnostics.layout.SystemVisualData;
import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;

/**
 * Base model extension for an Agent - can be an Agent instance or an Agent
 * group.
 */
public abstract class AgentModel extends SystemModel {

	protected AgentMatcher agentMatcher = null;
	protected Rectangle bounds = null;
	protected Image symbol = null;
	protected Set<Image> disposeableImages = new HashSet<Image>(); // we have to
																	// cache all
																	// images
																	// here to
																	// be able
																	// to
																	// dispose()
																	// all of
																	// them

	protected Point position = null;
	protected Dimension size = null;

	protected String agentGroupId = "";
	protected SystemVisualData systemVisualData;

	/**
	 * A null bounds is replaced with fresh bounds from SystemVisualData. initializeAgentModel()
	 * runs inside this constructor, so subclass field initializers have not run yet when it is
	 * called.
	 */
	public AgentModel(String modelId, String agentGroupId, AgentMatcher agentMatcher,
			Rectangle bounds, SystemVisualData systemVisualData) {
		super(modelId);
		this.agentMatcher = agentMatcher;
		if (bounds == null) {
			bounds = SystemVisualData.newBounds();
		}
		this.bounds = bounds;

		this.agentGroupId = agentGroupId;
		this.systemVisualData = systemVisualData;
		position = new Point(bounds.getX(), bounds.getY());
		size = new Dimension(bounds.getWidth(), bounds.getHeight());

		initializeAgentModel();
	}

	protected abstract void initializeAgentModel();

	protected abstract boolean isResizeable();

	public Rectangle getBounds() {
		return bounds;
	}

	public AgentMatcher getAgentMatcher() {
		return agentMatcher;
	}

	public String getName() {
		return modelId;
	}

	public abstract String getToolTip();

	public Image getSymbol() {
		return symbol;
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}

	/**
	 * Does nothing for models that are not resizeable or when the size is unchanged. If rescaling
	 * the symbol fails, the old image stays as the symbol. disposeImage() then leaves it alone,
	 * because it is still the current symbol.
	 */
	public void setSize(int width, int height) {
		if (!isResizeable()) {
			return;
		}
		if (size.width == width && size.height == height) {
			return;
		}
		size.width = width;
		size.height = height;
		bounds.setSize(width, height);

		// we have to recreate the image for the new agent size then
		if (symbol != null) {
			Image oldSymbol = symbol;
			symbol = ImageManager.instance().resizeImage(oldSymbol, size.width, size.height);
			if (symbol == null) { // failure
				symbol = oldSymbol; // keep the old image which is better than
				// nothing
			} else { // success
				disposeableImages.add(symbol); // store the newly created image
												// to be able to dispose it
												// later
			}
			disposeImage(oldSymbol); // dispose the old image which is not
										// needed any longer
		}

		firePropertyChange("size", null, size);
	}

	public void setPosition(Point position) {
		setPosition(position.x, position.y);
	}

	/**
	 * Negative coordinates are clamped to 0. The unchanged check compares the raw arguments before
	 * clamping, so (-5, 0) at (0, 0) still fires a "position" event.
	 */
	public void setPosition(int x, int y) {
		if (position.x == x && position.y == y) {
			return;
		}
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		position.x = x;
		position.y = y;
		bounds.setPosition(x, y);
		firePropertyChange("position", null, position);
	}

	public Point getPosition() {
		return position;
	}

	/**
	 * Unlike setPosition(), this always fires, even when nothing changed. The event carries the
	 * position as the old value and the size as the new value.
	 */
	public void setPositionWithSize(org.eclipse.draw2d.geometry.Rectangle rect) {
		position.x = rect.x;
		position.y = rect.y;
		if (position.x < 0) {
			position.x = 0;
		}
		if (position.y < 0) {
			position.y = 0;
		}
		bounds.setPosition(position.x, position.y);
		// the size is only taken over for resizeable models, setSize() is not
		// used here since it would skip the update of the symbol bounds
		if (isResizeable()) {
			size.width = rect.width;
			size.height = rect.height;
			bounds.setSize(size.width, size.height);

			if (symbol != null) {
				Image oldSymbol = symbol;
				symbol = ImageManager.instance().resizeImage(oldSymbol, size.width, size.height);
				if (symbol == null) { // failure
					symbol = oldSymbol; // keep the old image which is better
					// than nothing
				} else { // success
					disposeableImages.add(symbol); // store the newly created
													// image to be able to
													// dispose it later
				}
				disposeImage(oldSymbol); // dispose the old image which is not
											// needed any longer
			}
		}
		// we're going to fire a size property change
		firePropertyChange("positionandsize", position, size);
	}

	public void dispose() {
		// iterate over a copy since disposeImage() removes from the set
		for (Image image : new HashSet<Image>(disposeableImages)) {
			disposeImage(image, true);
		}
	}

	protected void disposeImage(Image image) {
		disposeImage(image, false);
	}

	/**
	 * Disposes only an image this model registered, that is not yet disposed, and that
	 * ImageManager reports as disposeable. The current symbol is disposed only when
	 * allowSymbolDispose is true.
	 */
	protected void disposeImage(Image image, boolean allowSymbolDispose) {
		if (image != null && !image.isDisposed()
				&& ((allowSymbolDispose == true) || (image != symbol))
				&& ImageManager.imageIsDisposeable(image) && disposeableImages.contains(image)) {
			image.dispose();
			disposeableImages.remove(image);
		}
	}

	public String getAgentGroupId() {
		return agentGroupId;
	}

	public void setAgentGroupId(String agentGroupId) {
		this.agentGroupId = agentGroupId;
	}

	/**
	 * Layout listeners are notified too, but only when visual data is attached.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		super.firePropertyChange(propertyName, oldValue, newValue);
		if (systemVisualData != null) {
			systemVisualData.fireLayoutChanged(oldValue, newValue);
		}
	}

}
