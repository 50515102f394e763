package com.dynatrace.diagnostics.sdk.ui.actions;

import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Base of the actions of the client: a JFace action whose image is given as an image of the SDK
 * ({@link #setImage(String)}), an {@link ImageReference} or an image, with a hint text that hint
 * boxes show.
 */
public abstract class AbstractAction extends Action {

	/** An answer the user gave for a topic of one run of the action (e.g. overwrite on paste). */
	public enum Decision {
		YES, NO, UNDEFINED
	}

	private final Map<String, Decision> decisions = new HashMap<String, Decision>();
	private boolean canceled;

	private AsyncActionFinishedListener finishListener;

	private ImageReference imageReference;
	private String hintBoxText;
	private boolean usingGlobalHotKey;

	protected AbstractAction() {
		super();
	}

	protected AbstractAction(String text) {
		super(text);
	}

	/**
	 * @param style {@link #AS_PUSH_BUTTON}, {@link #AS_CHECK_BOX}, {@link #AS_RADIO_BUTTON}, ...
	 */
	protected AbstractAction(String text, int style) {
		super(text, style);
	}

	protected AbstractAction(String text, ImageReference imageReference) {
		super(text);
		setImageReference(imageReference);
	}

	protected AbstractAction(String text, ImageReference imageReference, int style) {
		super(text, style);
		setImageReference(imageReference);
	}

	/** An action with the text, style, tooltip and image of the given action. */
	protected AbstractAction(AbstractAction action) {
		super(action.getText(), action.getStyle());
		setToolTipText(action.getToolTipText());
		if (action.getImageReference() != null) {
			setImageReference(action.getImageReference());
		} else {
			setImageDescriptor(action.getImageDescriptor());
		}
	}

	protected AbstractAction(String text, ImageDescriptor image) {
		super(text, image);
	}

	public ImageReference getImageReference() {
		return imageReference;
	}

	/** Shows the referenced image; <code>null</code> shows none. */
	public void setImageReference(ImageReference imageReference) {
		this.imageReference = imageReference;
		setImageDescriptor(imageReference == null ? null : ImageManager.instance().getImageDescriptor(imageReference));
	}

	/** Shows the image at the given path of the SDK bundle. */
	public void setImage(String path) {
		setImageReference(path == null ? null : new ImageReference(path));
	}

	/** Shows the image at the given path of the SDK bundle while the action is disabled. */
	public void setDisabledImage(String path) {
		setDisabledImageDescriptor(path == null ? null : ImageManager.instance().getImageDescriptor(new ImageReference(path)));
	}

	public void setImage(Image image) {
		this.imageReference = null;
		setImageDescriptor(image == null ? null : ImageDescriptor.createFromImage(image));
	}

	/** The listener is told when the action's background work has finished. */
	public void setFinishListener(AsyncActionFinishedListener finishListener) {
		this.finishListener = finishListener;
	}

	/** Tells the finish listener that the action's work has finished; the event may be null. */
	public void actionFinished(ActionFinishEvent event) {
		if (finishListener != null) {
			finishListener.actionFinished(event);
		}
	}

	/** Tells the finish listener that the action's work has finished, without an event. */
	public void actionFinished() {
		actionFinished(null);
	}

	/** Marks the action as bound to a hot key of the whole workbench, not of one control. */
	public void setIsUsingGlobalHotKey() {
		this.usingGlobalHotKey = true;
	}

	public String getHintBoxText() {
		return hintBoxText;
	}

	public void setHintBoxText(String hintBoxText) {
		this.hintBoxText = hintBoxText;
	}

	/**
	 * Copies the selection of the given object to the clipboard, for the copy action of the
	 * client (which overrides this); any other action ignores it.
	 */
	@Deprecated
	public void copyToClipboardHackFor31(CopySupportingInterface copySupportingObject) {
	}

	/**
	 * Brings the enabled state up to date with what the action works on; actions whose state
	 * depends on a selection or a connection override it.
	 */
	public void checkEnabledState() {
	}

	/**
	 * Brings the enabled state up to date with the given element (e.g. the selected record);
	 * actions that do not look at the element check their state as without one.
	 */
	public void checkEnabledState(Object element) {
		checkEnabledState();
	}

	/**
	 * The decision stored for the topic in this run; {@link Decision#UNDEFINED} when none is
	 * stored, {@link Decision#NO} for every topic once the run is canceled.
	 */
	public Decision getDesicion(String topic) {
		if (canceled) {
			return Decision.NO;
		}
		Decision decision = decisions.get(topic);
		return decision == null ? Decision.UNDEFINED : decision;
	}

	public void setDecision(String topic, Decision decision) {
		decisions.put(topic, decision);
	}

	/** Cancels the run: every later topic is answered NO until {@link #reset()}. */
	public void cancel() {
		canceled = true;
	}

	/** Forgets the decisions and the cancel of the last run. */
	public void reset() {
		decisions.clear();
		canceled = false;
	}
}
