package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentAdapter;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.ComboBoxComponent;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.global.MessageHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReferenceVariable;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.PropertySelectionListener;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Component which allows the user to select a {@link AbstractSourceReference} and a
 * {@link SessionReference} (if necessary).<br>
 * The source reference can be chosen from a list of servers or the local source
 * (local source == not connected).<br>
 * The session reference is chosen by a selection of {@link SessionType}. A
 * {@link SessionType} can only be chosen if the current {@link AbstractSourceReference}
 * contains session(s) of this {@link SessionType}. A {@link LiveSessionReference}
 * can only be selected if the current {@link AbstractSourceReference} is a server.
 */
public class SourceReferenceSelectionComponent {

	private static final Logger logger = Logger.getLogger(SourceReferenceSelectionComponent.class.getName());

	/**
	 * Number of rows each session dropdown shows before it scrolls.
	 */
	private static final int VISIBLE_SESSION_COUNT = 10;

	private List<SourceSelectionListener> listeners = new ArrayList<SourceSelectionListener>(1);
	private List<MessageHandlerInterface> messageHandlers = new ArrayList<MessageHandlerInterface>(1);

	private Group mainControl;

	private Label sourceButton;
	private ComboBoxComponent<AbstractSourceReference> sourceCombo;

	private Button liveSessionButton;
	private ComboBoxComponent<SessionReference> liveSessionCombo;

	private Button storedSessionButton;
	private ComboBoxComponent<SessionReference> storedSessionCombo;

	private AbstractSourceReference sourceReference;
	private SessionReference sessionReference;
	// true until the session references are loaded from the server
	private boolean updatingSelectableSessionReferences = true;
	// map server names to server references
	private Map<String, AbstractSourceReference> serverReferences;
	// lists for each session type
	private List<SessionReference> liveSessions = new ArrayList<SessionReference>();
	private List<SessionReference> serverSessions = new ArrayList<SessionReference>();
	private List<SessionReference> storedSessions = new ArrayList<SessionReference>();

	// source flag
	private boolean unknownSourceSelected = false;
	// session flag
	private boolean unknownSessionSelected = false;

	// session flag
	private boolean requiresSessionReference;
	// session flag
	private boolean supportsServerSessions;
	// session flag
	private boolean allowUnknownSessions;
	// source flag
	private boolean showDisconnectedServers;
	// enable flag
	private boolean enabled = true;

	// variable with source reference values
	private AbstractSourceReferenceVariable[] sourceVariables;

	private CommunicationManagerInterface communicationManager;
	private SessionEstablishmentListener sessionEstablishmentListener;

	private String title;

	private PropertySelectionListener<String, AbstractSourceReference> sourceComboListener = new PropertySelectionListener<String, AbstractSourceReference>() {
		// A default selection (e.g. pressing Enter) is handled like a normal selection.
		public void widgetDefaultSelected(String key, AbstractSourceReference source) {
			widgetSelected(key, source);
		}

		public void widgetSelected(String key, AbstractSourceReference source) {
			// Unknown entries are recognised by their "<unknown>" label prefix, not by their
			// value.
			unknownSourceSelected = key.startsWith("<unknown>");
			// Set before the source changes so that the next session selection keeps the current
			// session only if the new server lists a matching live or stored session.
			// setSessionSelection resets it after that attempt.
			tryToPreserveSessionForNewServer = true;
			setSourceReference(source, sessionReference);
		}
	};

	/**
	 * Both radio buttons share this listener. Whichever button is now selected decides which combo
	 * supplies the session.
	 */
	private final SelectionListener sessionSelectionListener = new SelectionAdapter() {
		public void widgetSelected(final SelectionEvent e) {
			if (liveSessionButton.getSelection()) {
				unknownSessionSelected = liveSessionCombo.getSelectionText().startsWith("<unknown>");
				setSessionReference(liveSessionCombo.getSelectionData());
			}
			if (storedSessionButton.getSelection()) {
				unknownSessionSelected = storedSessionCombo.getSelectionText().startsWith("<unknown>");
				setSessionReference(storedSessionCombo.getSelectionData());
			}
		}
	};

	// session flag
	private boolean tryToPreserveSessionForNewServer;

	private PropertySelectionListener<String, SessionReference> sessionComboListener = new PropertySelectionListener<String, SessionReference>() {
		public void widgetDefaultSelected(String key, SessionReference value) {
			widgetSelected(key, value);
		}

		public void widgetSelected(String key, SessionReference sessionReference) {
			unknownSessionSelected = key.startsWith("<unknown>");
			setSessionReference(sessionReference);
		}
	};

	private final GridData gridDataButton = new GridData();
	private final GridData gridDataCombo = new GridData(GridData.FILL, GridData.CENTER, false, false);

	// stored to undo the latest selection
	private AbstractSourceReference oldSourceRefernece;

	/**
	 * Constructor which creates the default source selection component with the
	 * label text "Data Source".
	 *
	 * @param parent
	 *            the parent control
	 * @param requiresSession
	 *            <code>true</code> if a session has to be selected too, for the
	 *            source component,<br>
	 *            <code>false</code> otherwise<br>
	 * @param supportsServerSession
	 *            <code>true</code> if sessions from the server are allowed to
	 *            the selected source component, <br>
	 *            <code>false</code> otherwise
	 * @param allowUnknownSessions
	 *            <code>true</code> if unknown sessions are allowed to be
	 *            selected, <code>false</code> otherwise
	 * @param sourceVariables
	 *            a list of source reference variables
	 */
	public SourceReferenceSelectionComponent(Composite parent,
			boolean requiresSession,
			boolean supportsServerSession,
			boolean allowUnknownSessions,
			AbstractSourceReferenceVariable... sourceVariables) {
		this(parent, "Data Source", requiresSession, supportsServerSession, allowUnknownSessions, sourceVariables);
	}

	/**
	 * Constructor which creates the source selection component with the
	 * specified title.
	 *
	 * @param parent
	 *            the parent control
	 * @param title
	 *            the title of the source selection
	 * @param requiresSession
	 *            <code>true</code> if a session has to be selected too, for the
	 *            source component,<br>
	 *            <code>false</code> otherwise
	 * @param supportsServerSession
	 *            <code>true</code> if sessions from the server are allowed to
	 *            the selected source component, <br>
	 *            <code>false</code> otherwise
	 * @param allowUnknownSessions
	 *            <code>true</code> if unknown sessions are allowed to be
	 *            selected, <code>false</code> otherwise
	 * @param sourceVariables
	 *            a list of source reference variables
	 */
	public SourceReferenceSelectionComponent(Composite parent,
			String title,
			boolean requiresSession,
			boolean supportsServerSession,
			boolean allowUnknownSessions,
			AbstractSourceReferenceVariable... sourceVariables) {
		this(parent, title, requiresSession, supportsServerSession, allowUnknownSessions, true, sourceVariables);
	}

	/**
	 * Constructor which creates the source selection component with the
	 * specified title.
	 *
	 * @param parent
	 *            the parent control
	 * @param title
	 *            the title of the source selection
	 * @param requiresSession
	 *            <code>true</code> if a session has to be selected too, for the
	 *            source component,<br>
	 *            <code>false</code> otherwise
	 * @param supportsServerSession
	 *            <code>true</code> if sessions from the server are allowed to
	 *            the selected source component, <br>
	 *            <code>false</code> otherwise
	 * @param allowUnknownSessions
	 *            <code>true</code> if unknown sessions are allowed to be
	 *            selected, <code>false</code> otherwise
	 * @param showDisconnectedServers
	 *            <code>true</code> to show disconnected servers, <code>false</code> otherwise
	 * @param sourceVariables
	 *            a list of source reference variables
	 */
	public SourceReferenceSelectionComponent(Composite parent,
			String title,
			boolean requiresSession,
			boolean supportsServerSession,
			boolean allowUnknownSessions,
			boolean showDisconnectedServers,
			AbstractSourceReferenceVariable... sourceVariables) {
		this.requiresSessionReference = requiresSession;
		this.supportsServerSessions = supportsServerSession;
		this.allowUnknownSessions = allowUnknownSessions;
		this.showDisconnectedServers = showDisconnectedServers;
		this.sourceVariables = sourceVariables;
		this.title = title;
		// Removes the pending establishment listener when the parent is disposed, so a later
		// connection does not try to fill disposed combos.
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (communicationManager != null) {
					// remove session establishment listener from the communication manager
					communicationManager.removeSessionEstablishmentListener(sessionEstablishmentListener);
				}
			}
		});
		// Must run after the fields are set, because building the controls reads
		// requiresSessionReference, showDisconnectedServers and sourceVariables.
		createControl(parent);
	}

	/**
	 * Adds a source selection listener to the list.
	 *
	 * @param listener
	 *            the source reference listener
	 */
	public void addListener(SourceSelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a source selection listener from the list.
	 *
	 * @param listener
	 *            the source reference listener
	 */
	public void removeListener(SourceSelectionListener listener) {
		listeners.remove(listener);
	}

	public void addMessageHandler(MessageHandlerInterface handler) {
		messageHandlers.add(handler);
	}

	public void removeMessageHandler(MessageHandlerInterface handler) {
		messageHandlers.remove(handler);
	}

	/**
	 * Sends the source reference to all listener.
	 */
	private void fireSourceSelected() {
		// While disabled, the selection still changes but no listener is told.
		if (!enabled) {
			return;
		}
		final AbstractSourceReference sourceReference = getSourceReference();
		final boolean isUnknownSourceSelected = isUnknownSourceSelected();
		for (SourceSelectionListener listener : listeners) {
			listener.sourceSelected(sourceReference, isUnknownSourceSelected);
		}
	}

	/**
	 * Sends the session reference to all listener.
	 */
	private void fireSessionSelected() {
		if (!enabled) {
			return;
		}
		final SessionReference sessionReference = getSessionReference();
		final boolean isUnknownSessionSelected = isUnknownSessionSelected();
		for (SourceSelectionListener listener : listeners) {
			listener.sessionSelected(sessionReference, isUnknownSessionSelected);
		}
	}

	/**
	 * Checks the state of the source reference and the session reference. The
	 * validation succeeds iff
	 *
	 * <ul>
	 * <li>the source reference is not <code>null</code></li>
	 * <li>the session reference is not <code>null</code> if it is required</li>
	 * <li>the session reference is not a {@link LiveSessionReference} if the
	 * source reference is a {@link LocalSourceReference}</li>
	 * </ul>
	 *
	 * @return <code>true</code> if the validation succeeds, <code>false</code>
	 *         if the validation fails
	 */
	public boolean validate() {

		final AbstractSourceReference sourceReference = getSourceReference();
		final SessionReference sessionReference = getSessionReference();

		if (sourceReference == null) {
			fireErrorMessage(getMessageNoSourceReferenceSelected());
			return false;
		}

		// A variable that reports an error message fails validation with that message.
		if (sourceReference instanceof AbstractSourceReferenceVariable) {
			final String errorMessage = ((AbstractSourceReferenceVariable)sourceReference).getErrorMessage();
			if (errorMessage != null) {
				// a source reference variable is not configured correctly
				fireErrorMessage(errorMessage);
				return false;
			}
		}

		// An unknown source is accepted with a warning and skips all session checks. The warning
		// is the message followed by the source id, e.g. "Unknown server selected: " plus the id.
		if (isUnknownSourceSelected()) {
			fireWarningMessage(getMessageUnknownSourceReferenceSelected() + sourceReference.getId());
			// unknown source reference selected
			return true;
		}

		if (requiresSessionReference) {
			// No message is fired while sessions are still loading, so a pending load is not shown
			// as an error. setSessionReference clears the flag and validates again.
			if (isUpdatingSelectableSessionReferences()) {
				return false;
			}

			final boolean liveSessionsExists = liveSessionCombo.getCombo().getItemCount() > 0;
			final boolean storedSessionsExists = storedSessionCombo.getCombo().getItemCount() > 0;

			if (!liveSessionsExists && !storedSessionsExists) {
				fireErrorMessage(getMessageNoSessionReferenceExists());
				return false;
			}

			// Checked before the null test, so a live session on the offline source is reported as
			// illegal rather than missing.
			if (sourceReference instanceof LocalSourceReference && sessionReference instanceof LiveSessionReference) {
				fireErrorMessage(getMessageIllegalSessionReferenceSelected() + sessionReference);
				return false;
			}

			if (sessionReference == null) {
				fireErrorMessage(getMessageNoSessionReferenceSelected());
				// session NULL
				return false;
			}

			// Unknown sessions pass with a warning. The "<unknown>" label prefix in the combo is
			// what marks them.
			if (isUnknownSessionSelected()) {
				fireWarningMessage(getMessageUnknownSessionReferenceSelected() + sessionReference);
				// unknown session selected
				return true;
			}
		}

		// A passing validation clears every message by sending null to all three channels.
		fireInfoMessage(null);
		fireWarningMessage(null);
		fireErrorMessage(null);

		return true;
	}

	private void fireInfoMessage(String message) {
		for (MessageHandlerInterface messageHandler : messageHandlers) {
			messageHandler.handleInfoMessage(message);
		}
	}

	private void fireWarningMessage(String message) {
		for (MessageHandlerInterface messageHandler : messageHandlers) {
			messageHandler.handleWarningMessage(message);
		}
	}

	private void fireErrorMessage(String message) {
		for (MessageHandlerInterface messageHandler : messageHandlers) {
			messageHandler.handleErrorMessage(message);
		}
	}

	/**
	 * @return the title
	 */
	protected String getTitle() {
		return title;
	}

	/**
	 * @return the message displayed when no source reference is selected
	 */
	protected String getMessageNoSourceReferenceSelected() {
		return "No server selected.";
	}
	

	/**
	 * @return the message displayed when the source reference is unknown and not available anymore
	 */
	protected String getMessageUnknownSourceReferenceSelected() {
		return "Unknown server selected: ";
	}
	
	/**
	 * @return the message displayed when no session exists for the selected source reference
	 */
	protected String getMessageNoSessionReferenceExists() {
		return "No session exists for the selected server.";
	}
	
	/**
	 * @return the message displayed when an illegal session reference is selected
	 */
	protected String getMessageIllegalSessionReferenceSelected() {
		return "Illegal session selected: ";
	}

	/**
	 * @return the message displayed when the session reference is unknown and not available anymore
	 */
	protected String getMessageUnknownSessionReferenceSelected() {
		return "Unknown session selected: ";
	}
	

	/**
	 * @return the message displayed when no session is selected
	 */
	protected String getMessageNoSessionReferenceSelected() {
		return "No session selected.";
	}
	
	/**
	 * Sets the selection of session references which can be selected for the
	 * server.
	 *
	 * @param sourceReference the source reference
	 * @param sessionReference the session reference
	 */
	public void setSelection(AbstractSourceReference sourceReference,
			SessionReference sessionReference) {
		setSelection(sourceReference, sessionReference, false);
	}

	/**
	 * Sets the selection of session references which can be selected for the
	 * server.
	 *
	 * @param sourceReference the source reference
	 * @param sessionReference the session reference
	 * @param forceSelectionUpdate <code>true</code> to force an update even if the sessions are already loaded,
	 *                              <code>false</code> otherwise
	 */
	public void setSelection(AbstractSourceReference sourceReference,
			SessionReference sessionReference, boolean forceSelectionUpdate) {
		setSourceSelection(sourceReference, sessionReference, forceSelectionUpdate);
	}

	private void setSourceSelection(AbstractSourceReference sourceReference,
			SessionReference sessionReference, boolean forceSelectionUpdate) {

		// The source combo is rebuilt from the cached map on every call, which drops any
		// "<unknown>" entry added earlier. It is added again below if it is still needed.
		updateSelectableServers(sourceReference);

		if (sourceReference == null) {
			sourceReference = applyDefaultSourceSelection();
		} else {
			// If this is the current source, only the session part is touched and no source event
			// fires. With forceSelectionUpdate the sessions are reloaded. Otherwise the given
			// session is picked from the sessions already loaded.
			if (sourceReference.equals(getSourceReference())) {
				if (requiresSessionReference) {
					if (forceSelectionUpdate) {
						updateSelectableSessions(sourceReference, sessionReference);
					} else {
						setSessionSelection(sessionReference);
					}
				}
				return;
			}

			// A source missing from the list is added under "<unknown> " plus its id, so the
			// startsWith check below marks it unknown.
			if (!sourceCombo.getValues().contains(sourceReference)) {
				// add an unknown source reference
				sourceCombo.add("<unknown> " + sourceReference.getId(), sourceReference);
				sourceCombo.refresh();
			}

			final boolean selected = sourceCombo.setDefaultSelectionByValue(sourceReference);
			if (!selected) {
				// the source reference is unknown
				logger.warning(TextUtils.merge("The source reference ''{0}'' could not be selected", new Object[] { sourceReference }));
			}
			unknownSourceSelected = sourceCombo.getSelectionText().startsWith("<unknown>");
		}

		setSourceReference(sourceReference, sessionReference);
	}

	private AbstractSourceReference applyDefaultSourceSelection() {
		AbstractSourceReference sourceReference = null;
		boolean hasServers = sourceCombo.getCombo().getItemCount() > 0;
		
		if (hasServers) {
			// The first ServerReference wins. The offline source, which is always the first entry,
			// is kept only as a fallback. Variables are skipped.
			for (AbstractSourceReference sourcecRef : sourceCombo.getValues()) {

				if (sourcecRef instanceof ServerReference) {
					sourceReference = sourcecRef;
					break;

				} else if (sourcecRef instanceof LocalSourceReference && sourceReference == null) {
					sourceReference = sourcecRef;
				}
			}

			if (sourceReference != null) {
				sourceCombo.setDefaultSelectionByValue(sourceReference);
				unknownSourceSelected = sourceCombo.getSelectionText().startsWith("<unknown>");
			}
			// Null when the combo holds no entries.
			return sourceReference;
		} else {
			return sourceReference;
		}
	}

	/**
	 * @return the current {@link AbstractSourceReference}
	 */
	public AbstractSourceReference getSourceReference() {
		return sourceReference;
	}

	private void setSourceReference(AbstractSourceReference server,
			SessionReference sessionReference) {
		// A null source always passes this check, so setting null again still reloads sessions and
		// notifies listeners.
		if (server == null || !server.equals(getSourceReference())) {
			// Keeps the previous source for undoLatestSourceReferenceSelection().
			oldSourceRefernece = sourceReference;
			sourceReference = server;
			// Sessions are reloaded before the enable state, validation and the event, so
			// listeners see the source together with its cleared or preserved session.
			updateSelectableSessions(server, sessionReference);
			updateEnableStateAndSelection();
			validate();
			fireSourceSelected();
		}
	}

	/**
	 * Undoes the latest source reference selection.
	 */
	public void undoLatestSourceReferenceSelection() {
		// Forces a session reload and lets the default session be chosen. If there was no previous
		// source, the default source is selected.
		setSourceSelection(oldSourceRefernece, null, true);
	}

	private void setSessionSelection(SessionReference sessionReference) {

		if (!requiresSessionReference) {
			//  no session selection required
			return;
		}

		// Only the live and stored combos are searched, so a server-type session is always dropped
		// here and the default session is chosen instead.
		if (tryToPreserveSessionForNewServer && sessionReference != null) {
			boolean preserveSessionForNewServer = false;

			final SessionType type = sessionReference.getType();

			if (type == SessionType.live) {
				final Collection<SessionReference> values = liveSessionCombo.getValues();
				for (SessionReference session : values) {
					if (session.matchSessionReference(sessionReference)) {
						preserveSessionForNewServer = true;
					}
				}
			}

			if (type == SessionType.stored) {
				final Collection<SessionReference> values = storedSessionCombo.getValues();
				for (SessionReference session : values) {
					if (session.matchSessionReference(sessionReference)) {
						preserveSessionForNewServer = true;
					}
				}
			}

			if (!preserveSessionForNewServer) {
				sessionReference = null;
			}
		}

		// Cleared after one attempt, so only the first session selection after a user source
		// change is checked against the new server's sessions.
		tryToPreserveSessionForNewServer = false;

		if (sessionReference == null) {
			sessionReference = applyDefaultSessionSelection();

		} else {
			// If this is the current session, nothing changes and no event fires.
			if (sessionReference.equals(getSessionReference())) {
				return;
			}

			// if the session is not available anymore it will be shown as <unknown>
			final SessionType type = sessionReference.getType();

			if (type == SessionType.live) {
				// Without allowUnknownSessions, a session missing from the combo is not added.
				// Whatever the combo has selected after that is taken instead.
				if (!liveSessionCombo.getValues().contains(sessionReference) && allowUnknownSessions) {
					liveSessionCombo.add("<unknown>" + sessionReference.toString(), sessionReference);
					liveSessionCombo.refresh();
				}
				liveSessionCombo.setDefaultSelectionByValue(sessionReference);
				// The reference is read back from the combo so that it matches what is shown.
				sessionReference = liveSessionCombo.getSelectionData();
				unknownSessionSelected = liveSessionCombo.getSelectionText().startsWith("<unknown>");
			}

			if (type == SessionType.stored) {
				if (!storedSessionCombo.getValues().contains(sessionReference) && allowUnknownSessions) {
					storedSessionCombo.add("<unknown>" + sessionReference.toString(), sessionReference);
					storedSessionCombo.refresh();
				}
				storedSessionCombo.setDefaultSelectionByValue(sessionReference);
				sessionReference = storedSessionCombo.getSelectionData();
				unknownSessionSelected = storedSessionCombo.getSelectionText().startsWith("<unknown>");
			}
		}

		setSessionReference(sessionReference);
	}

	/**
	 * Picks the first live session, else the first stored one. Returns null when both combos are
	 * empty or no session is required.
	 */
	private SessionReference applyDefaultSessionSelection() {
		if (!requiresSessionReference) {
			return null;
		}

		SessionReference sessionReference = null;

		final boolean hasLiveSessions = liveSessionCombo.getCombo().getItemCount() > 0;
		final boolean hasStoredSessions = storedSessionCombo.getCombo().getItemCount() > 0;

		if (hasLiveSessions) {
			// prefer a live session
			liveSessionCombo.getCombo().select(0);
			sessionReference = liveSessionCombo.getSelectionData();
			unknownSessionSelected = liveSessionCombo.getSelectionText().startsWith("<unknown>");

		} else if (hasStoredSessions) {
			// use a stored session because there is no live session available
			storedSessionCombo.getCombo().select(0);
			sessionReference = storedSessionCombo.getSelectionData();
			unknownSessionSelected = storedSessionCombo.getSelectionText().startsWith("<unknown>");
		}

		return sessionReference;
	}

	/**
	 * @return the current {@link SessionReference}
	 */
	public SessionReference getSessionReference() {
		return sessionReference;
	}

	private void setSessionReference(SessionReference sessionReference) {
		// Null always passes, so clearing the session still validates and fires an event.
		if (sessionReference == null ||
				!sessionReference.equals(getSessionReference())) {
			this.sessionReference = sessionReference;
			// Loading counts as finished once a session is stored. This must happen before
			// validate(), which returns false without a message while loading is pending.
			setUpdatingSelectableSessionReferences(false);
			updateEnableStateAndSelection();
			validate();
			fireSessionSelected();
		}
	}

	private void createSourceSelectionControls(Composite parent) {
		sourceButton = new Label(mainControl, SWT.NONE);
		sourceButton.setText("Server:");

		sourceCombo = new ComboBoxComponent<AbstractSourceReference>(mainControl, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Starts with the offline source selected.
		updateSelectableServers(LocalSourceReference.getInstance());
		sourceCombo.addPropertySelectionListener(sourceComboListener);
	}

	private Control createControl(Composite parent) {
		mainControl = new Group(parent, SWT.NONE);
		mainControl.setText(getTitle());
		// Two columns: a label or radio button on the left and its combo on the right.
		mainControl.setLayout(new GridLayout(2, false));

		createSourceSelectionControls(mainControl);

		liveSessionButton = new Button(mainControl, SWT.RADIO);
		liveSessionButton.setText("Live:");
		liveSessionButton.addSelectionListener(sessionSelectionListener);

		liveSessionCombo = new ComboBoxComponent<SessionReference>(mainControl, SWT.DROP_DOWN | SWT.READ_ONLY);
		liveSessionCombo.getCombo().setVisibleItemCount(VISIBLE_SESSION_COUNT);
		liveSessionCombo.addPropertySelectionListener(sessionComboListener);

		storedSessionButton = new Button(mainControl, SWT.RADIO);
		storedSessionButton.setText("Stored:");
		storedSessionButton.addSelectionListener(sessionSelectionListener);

		storedSessionCombo = new ComboBoxComponent<SessionReference>(mainControl, SWT.DROP_DOWN | SWT.READ_ONLY);
		storedSessionCombo.getCombo().setVisibleItemCount(VISIBLE_SESSION_COUNT);
		storedSessionCombo.addPropertySelectionListener(sessionComboListener);

		updateVisibleState();

		return mainControl;
	}

	/**
	 * @param enabled
	 *            <code>true</code> to allow source and session selection,
	 *            <code>false</code> to deny the user to select source and
	 *            session
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateEnableStateAndSelection();
	}

	private void updateEnableStateAndSelection() {

		final boolean sourceEnabled = enabled;
		final boolean sourceExists = sourceCombo.getCombo().getItemCount() > 0;

		sourceButton.setEnabled(sourceEnabled && sourceExists);
		sourceCombo.getCombo().setEnabled(sourceEnabled && sourceExists);

		if (!requiresSessionReference) {
			return;
		}

		AbstractSourceReference sourceCopy = getSourceReference();

		// A variable is judged by the source it currently points to.
		if (sourceCopy instanceof AbstractSourceReferenceVariable) {
			// get the source reference from the variable
			sourceCopy = ((AbstractSourceReferenceVariable)sourceCopy).getValue();
		}

		final boolean knownSourceSelected = !isUnknownSourceSelected();
		final boolean serverSourceSelected = sourceCopy instanceof ServerReference;
		final boolean liveSessionsExists = liveSessionCombo.getCombo().getItemCount() > 0;
		final boolean storedSessionsExists = storedSessionCombo.getCombo().getItemCount() > 0;
		final boolean isLiveSessionSelected = getSessionReference() instanceof LiveSessionReference;
		final boolean isStoredSessionSelected = getSessionReference() instanceof StoredSessionReference;


		// Live sessions need a known server source, while stored sessions are also allowed on the
		// offline source. Each combo is enabled only while its radio button holds the selection.
		this.liveSessionButton.setEnabled(sourceEnabled && sourceExists && knownSourceSelected && serverSourceSelected && liveSessionsExists);
		this.storedSessionButton.setEnabled(sourceEnabled && sourceExists && knownSourceSelected && storedSessionsExists);

		this.liveSessionCombo.getCombo().setEnabled(sourceEnabled && sourceExists && knownSourceSelected && serverSourceSelected && liveSessionsExists && isLiveSessionSelected);
		this.storedSessionCombo.getCombo().setEnabled(sourceEnabled && sourceExists && knownSourceSelected && storedSessionsExists && isStoredSessionSelected);

		// live button selected iff a known server source is selected, live sessions exist and a live session is selected
		this.liveSessionButton.setSelection(sourceExists && knownSourceSelected && serverSourceSelected && liveSessionsExists && isLiveSessionSelected);
		// stored button selected iff a known source is selected, stored sessions exist and a stored session is selected
		this.storedSessionButton.setSelection(sourceExists && knownSourceSelected && storedSessionsExists && isStoredSessionSelected);

	}

	private void updateVisibleState() {

		// visible state and layout manager for the control where the session of a server is selected
		if (requiresSessionReference) {
			// Excluded grid cells take no space, so the hidden session rows collapse. Both rows
			// share the same GridData objects.
			this.gridDataButton.exclude = false;
			this.gridDataCombo.exclude = false;
		} else {
			this.gridDataButton.exclude = true;
			this.gridDataCombo.exclude = true;
		}

		// update layout data and visible state for the session controls
		this.liveSessionButton.setLayoutData(this.gridDataButton);
		this.liveSessionButton.setVisible(requiresSessionReference);
		this.liveSessionCombo.setGridLayoutData(this.gridDataCombo, 50);
		this.liveSessionCombo.getCombo().setVisible(requiresSessionReference);
		this.storedSessionButton.setLayoutData(this.gridDataButton);
		this.storedSessionButton.setVisible(requiresSessionReference);
		this.storedSessionCombo.setGridLayoutData(this.gridDataCombo, 50);
		this.storedSessionCombo.getCombo().setVisible(requiresSessionReference);


		// The parent is laid out again so that the changed exclusion takes effect.
		this.mainControl.getParent().layout();
	}

	/**
	 * Returns the main control of this component.
	 * @return the main control of this component
	 */
	public Control getControl() {
		return this.mainControl;
	}

	/**
	 * Returns whether an unknown source is selected.
	 * @return <code>true</code> if unknown source is selected, <code>false</code> otherwise
	 */
	public boolean isUnknownSourceSelected() {
		return unknownSourceSelected;
	}

	/**
	 * Returns whether an unknown session is selected.
	 * @return <code>true</code> if unknown session is selected, <code>false</code> otherwise
	 */
	public boolean isUnknownSessionSelected() {
		return unknownSessionSelected;
	}

	
	/**
	 * Updates the configuration of this component.
	 *
	 * @param requiresSessionReference
	 *            <code>true</code> if a session has to be selected too, for the
	 *            source component，<br>
	 *            <code>false</code> otherwise
	 * @param supportsServerSessions
	 *            <code>true</code> if sessions from the server are allowed to
	 *            the selected source component， <br>
	 *            <code>false</code> otherwise
	 * @param allowUnknownSessions
	 *            <code>true</code> if unknown sessions are allowed to be
	 *            selected, <code>false</code> otherwise
	 */
	public void updatePreferences(boolean requiresSessionReference,
			boolean supportsServerSessions, boolean allowUnknownSessions) {

		this.requiresSessionReference = requiresSessionReference;
		this.supportsServerSessions = supportsServerSessions;
		this.allowUnknownSessions = allowUnknownSessions;

		updateVisibleState();

		final SessionReference session = getSessionReference();
		// Cleared so that setSessionSelection below does not skip the old session as already
		// selected, and applies it again to the rebuilt combos.
		this.sessionReference = null;

		// Reuses the session lists from the last load. No request goes to the server.
		fillSessionSelectionComboBoxes(getSourceReference(), liveSessions, serverSessions, storedSessions);

		// A server-type session is dropped once server sessions are no longer supported, and the
		// default session is picked.
		if (!supportsServerSessions &&
				session != null &&
				session.getType() == SessionType.server) {
			// an old server selection will not be applied to the new configuration
			setSessionSelection(null);
		} else {
			setSessionSelection(session);
		}
	}

	private void updateSelectableServers(AbstractSourceReference initialSourceReference) {
		// The source list is built only on the first call and later calls reuse this map. Server
		// configurations and connection states are therefore read once.
		if (serverReferences == null) {

			// Insertion order sets the combo order, so "Offline" always comes first. Keys are the
			// display labels, so a repeated server name keeps only one entry.
			serverReferences = new LinkedHashMap<String, AbstractSourceReference>();
			// add the local source to the list
			// local source represents the offline mode
			serverReferences.put("Offline", LocalSourceReference.getInstance());

			// In viewer mode only the offline source is offered, with no servers and no variables.
			if (!Client.isViewerMode()) {
				// add server sourced to list when we are not in viewer mode
				final List<ServerConnectionConfig> serverConnectionConfigs = CommunicationRegistry.getInstance().getServerConnectionConfigs();

				for (ServerConnectionConfig serverConnectionConfig : serverConnectionConfigs) {

					final String name = serverConnectionConfig.getServerName();
					if (name != null) {
						final ServerReference reference = ServerReference.createFromName(name);

						// Disconnected servers are left out unless showDisconnectedServers is set.
						// A server without a communication manager counts as disconnected.
						if (showDisconnectedServers || isConnected(reference)) {
							// add the server
							serverReferences.put(name, reference);
						}
					}

					// add the source variables
					for (AbstractSourceReferenceVariable sourceVariable : sourceVariables) {
						// Variables are listed under their name in angle brackets, e.g. "<name>".
						final String key = "<" + sourceVariable.getName() + ">";
						serverReferences.put(key, sourceVariable);
					}
				}
			}
		}

		sourceCombo.clear();
		for (String serverName : serverReferences.keySet()) {
			final AbstractSourceReference serverReference = serverReferences.get(serverName);
			sourceCombo.add(serverName, serverReference);
		}
		sourceCombo.refresh();

		// Clearing the combo dropped the selection, so the initial source is selected again here.
		if (initialSourceReference != null) {
			sourceCombo.setDefaultSelectionByValue(initialSourceReference);
		}

	}

	/**
	 * Updates the selectable session references.
	 */
	public void updateSelectableSessions() {
		updateSelectableSessions(sourceReference, sessionReference);
	}

	private void updateSelectableSessions(AbstractSourceReference initialSourceReference, final SessionReference sessionReference) {

		// initialSourceReference and sourceReference can have different 'objects' if
		// the initialSourceReference is a variable which needs an update too

		final AbstractSourceReference sourceReference;
		// A variable is resolved to its current value, which decides whose sessions are loaded.
		// The field keeps the variable itself.
		if (initialSourceReference instanceof AbstractSourceReferenceVariable) {
			// resolve the variable to its current value
			sourceReference = ((AbstractSourceReferenceVariable)initialSourceReference).getValue();
		} else {
			sourceReference = initialSourceReference;
		}

		// Marks the load as pending until setSessionReference stores a result.
		setUpdatingSelectableSessionReferences(true);

		// The session controls and the current session are cleared directly, without an event, so
		// sessions of the previous source cannot be chosen while the new ones load.
		if (requiresSessionReference) {
			// disable or clear all components until session references are loaded from the server
			liveSessionButton.setEnabled(false);
			liveSessionButton.setSelection(false);
			storedSessionButton.setEnabled(false);
			storedSessionButton.setSelection(false);
			liveSessionCombo.getCombo().setEnabled(false);
			liveSessionCombo.clear();
			liveSessionCombo.refresh();
			storedSessionCombo.getCombo().setEnabled(false);
			storedSessionCombo.clear();
			storedSessionCombo.refresh();
			this.sessionReference = null;
		}

		// Nothing is loaded for an unknown source. validate() accepts such a source before it
		// reaches the session checks.
		if (requiresSessionReference && !isUnknownSourceSelected()) {

			// Only one establishment listener stays registered. The one for the previous source is
			// removed first.
			if (communicationManager != null) {
				// remove session establishment listener from the old communication manager
				communicationManager.removeSessionEstablishmentListener(sessionEstablishmentListener);
				communicationManager = null;
			}

			if (sourceReference != null) {
				// get the communication manager of the source
				final CommunicationManagerInterface communcationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);

				// Without a communication manager, only the given session is offered.
				if (communcationManager == null) {
					// no communication manager available
					// use current session references

					loadSelectableSessionsFromServer(null, sourceReference, sessionReference);
				} else {
					if (communcationManager.isConnected()) {
						// load session references from the server
						loadSelectableSessionsFromServer(communcationManager, sourceReference, sessionReference);
					} else {
						// listen to the connection establishment
						sessionEstablishmentListener = new SessionEstablishmentAdapter() {
							@Override
							public void notifyEstablishmentSuccessful(ConnectEvent event, Session session) {
								loadSelectableSessionsFromServer(communcationManager, sourceReference, sessionReference);
							}

							@Override
							public void notifyEstablishmentCanceled(ConnectEvent event) {
								loadSelectableSessionsFromServer(null, sourceReference, sessionReference);
							}

							@Override
							public void notifyEstablishmentFailed(ConnectEvent event, Throwable exception) {
								loadSelectableSessionsFromServer(null, sourceReference, sessionReference);
							}
						};
						this.communicationManager = communcationManager;
						// add session establishment listener to the communication manager
						communcationManager.addSessionEstablishmentListener(sessionEstablishmentListener);
						// try to connect the manager in the background
						communcationManager.connect(new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background));
					}
				}
			}
			return;
		}
	}

	private void loadSelectableSessionsFromServer(CommunicationManagerInterface communicationManager,
			final AbstractSourceReference sourceReference,
			final SessionReference sessionReference) {

		if (communicationManager != null) {

			// load session references from the server
			final UiSynchedCallListener<List<SessionReference>> callListener = new UiSynchedCallListener<List<SessionReference>>() {

				@Override
				protected void handleReturnValueInUI(List<SessionReference> sessionReferences) {

					// The server reply arrives later, and the component may be disposed by then.
					if (getControl() == null
							|| getControl().isDisposed()) {
						return;
					}

					// New lists are assigned rather than clearing the old ones. updatePreferences
					// reuses whichever lists were loaded last.
					liveSessions = new ArrayList<SessionReference>();
					serverSessions = new ArrayList<SessionReference>();
					storedSessions = new ArrayList<SessionReference>();

					for (SessionReference session : sessionReferences) {
						final SessionType type = session.getType();
						if (type == SessionType.live) {
							final LiveSessionReference liveSessionReference = (LiveSessionReference)session;
							// Live sessions whose system profile is disabled are dropped.
							if (liveSessionReference.isSystemProfileEnabled()) {
								// only enabled live sessions can be used as data source for dashboards
								liveSessions.add(session);
							}
						} else if (type == SessionType.stored) {
							storedSessions.add(session);
						} else if (type == SessionType.server) {
							serverSessions.add(session);
						}
					}

					fillSessionSelectionComboBoxes(sourceReference, liveSessions, serverSessions, storedSessions);
					setSessionSelection(sessionReference);
				}

				@Override public boolean showInDialog() {
					return false;
				}
			};
			// Only purepath stored sessions are requested.
			communicationManager.getSessionReferences(callListener, null,
					SessionMetaDataInterface.StoredSessionType.purepath, true);
		} else {

			// use the session references which are already loaded

			liveSessions = new ArrayList<SessionReference>();
			serverSessions = new ArrayList<SessionReference>();
			storedSessions = new ArrayList<SessionReference>();

			// Offline fallback: the lists hold at most the given session.
			if (sessionReference != null) {
				if (sessionReference.getType() == SessionType.live) {
					liveSessions.add(sessionReference);
				} else if (sessionReference.getType() == SessionType.stored) {
					storedSessions.add(sessionReference);
				} else if (sessionReference.getType() == SessionType.server) {
					serverSessions.add(sessionReference);
				}
			}

			fillSessionSelectionComboBoxes(sourceReference, liveSessions, serverSessions, storedSessions);
			setSessionSelection(sessionReference);
		}
	}

	private void fillSessionSelectionComboBoxes(final AbstractSourceReference sourceReference,
			final List<SessionReference> liveSessions,
			final List<SessionReference> serverSessions,
			final List<SessionReference> storedSessions) {

		liveSessionCombo.clear();
		storedSessionCombo.clear();

		// For a server, server sessions (when supported) are listed in the live combo ahead of the
		// live sessions.
		if (sourceReference instanceof ServerReference) {

			// the source reference is a server

			final List<SessionReference> allLiveSessions = new ArrayList<SessionReference>();
			if (supportsServerSessions) {
				allLiveSessions.addAll(serverSessions);
			}
			allLiveSessions.addAll(liveSessions);

			for (SessionReference session : allLiveSessions) {
				if (session.getAlias() != null) {
					liveSessionCombo.add(session.getAlias(), session);
				} else {
					// A session without an alias gets the "<unknown>" prefix, so selecting it
					// marks the session as unknown.
					liveSessionCombo.add("<unknown>" + session.toString(), session);
				}
			}

			for (SessionReference session : storedSessions) {
				if (session.getAlias() != null) {
					storedSessionCombo.add(session.getAlias(),session);
				} else {
					storedSessionCombo.add("<unknown>" + session.toString(), session);
				}
			}

		}

		// The offline source offers only stored sessions, and any live or server sessions in the
		// lists are ignored. Any other source type leaves both combos empty.
		if (sourceReference instanceof LocalSourceReference) {

			// the source reference is a local source and it can only contain stored sessions

			for (SessionReference session : storedSessions) {
				if (session.getAlias() != null) {
					storedSessionCombo.add(session.getAlias(), session);
				} else {
					storedSessionCombo.add("<unknown>" + session.toString(), session);
				}
			}
		}

		liveSessionCombo.refresh();
		storedSessionCombo.refresh();
	}

	private boolean isUpdatingSelectableSessionReferences() {
		return updatingSelectableSessionReferences;
	}

	private void setUpdatingSelectableSessionReferences(boolean updatingSelectableSessionReferences) {
		this.updatingSelectableSessionReferences = updatingSelectableSessionReferences;
	}

	/**
	 * Clears this component.
	 */
	public void clear() {
		// Resets the widgets and the current references without notifying selection listeners. The
		// cached server map is kept.
		sourceCombo.clear();
		sourceCombo.refresh();

		liveSessionButton.setSelection(false);
		storedSessionButton.setSelection(false);

		liveSessionCombo.clear();
		liveSessionCombo.refresh();
		storedSessionCombo.clear();
		storedSessionCombo.refresh();

		sourceReference = null;
		sessionReference = null;

		fireInfoMessage(null);
		fireWarningMessage(null);
		fireErrorMessage(null);
	}

	/**
	 * A source without a communication manager counts as disconnected.
	 */
	private boolean isConnected(AbstractSourceReference sourcecRef) {

		// get the communication manager of the source
		final CommunicationManagerInterface communcationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourcecRef);

		if (communcationManager != null) {
			return communcationManager.isConnected();
		}

		return false;
	}

	/**
	 * Listener which is notified about source and session selections.
	 *
	 */
	public interface SourceSelectionListener {

		/**
		 * Is called when a new session source reference is selected.
		 *
		 * @param newSourceReference
		 *            the selected source reference
		 * @param unknownSourceSelected
		 *            <code>true</code> if an unknown source reference selected,
		 *            <code>false</code> otherwise
		 */
		public void sourceSelected(AbstractSourceReference newSourceReference, boolean unknownSourceSelected);


		/**
		 * Is called when a new session reference is selected.
		 *
		 * @param newSessionReference
		 *            the selected session reference
		 * @param unknownSessionSelected
		 *            <code>true</code> if an unknown session reference selected,
		 *            <code>false</code> otherwise
		 */
		public void sessionSelected(SessionReference newSessionReference, boolean unknownSessionSelected);
	}
}
