package com.dynatrace.diagnostics.client.dashboard.configuration;

import org.eclipse.swt.widgets.Composite;

/**
 * Gives the source reference selection the title and messages for choosing the compare source. All
 * behaviour comes from the superclass.
 */
public class SourceReferenceSelectionComponentForCompare extends
		SourceReferenceSelectionComponent {
	/**
	 * Creates a new source reference selection component for selecting the
	 * compare source.
	 * 
	 * @param parent
	 *            The parent composite to use.
	 * @param requiresSessionReference
	 *            Determines whether the component requires a session
	 *            reference.
	 * @param supportsServerSessions
	 *            Determines whether server sessions are considered supported.
	 * @param allowUnknownSessions
	 *            Determines whether unknown sessions should be considered
	 *            allowed.
	 */
	public SourceReferenceSelectionComponentForCompare(Composite parent,
			boolean requiresSessionReference, boolean supportsServerSessions,
			boolean allowUnknownSessions) {
		super(parent, requiresSessionReference, supportsServerSessions,
				allowUnknownSessions);
	}

	@Override
	protected String getTitle() {
		return "Compare Source"; //$NON-NLS-1$
	}

	@Override
	protected String getMessageNoSourceReferenceSelected() {
		return "No compare server selected."; //$NON-NLS-1$
	}

	@Override
	protected String getMessageUnknownSourceReferenceSelected() {
		// Ends in ': ' like the other "Unknown" and "Illegal" messages. The "No ..." messages are
		// complete sentences.
		return "Unknown compare server selected: "; //$NON-NLS-1$
	}

	@Override
	protected String getMessageNoSessionReferenceExists() {
		return "No compare session exists for the selected server.";
	}

	@Override
	protected String getMessageIllegalSessionReferenceSelected() {
		return "Illegal compare session selected: "; //$NON-NLS-1$
	}

	@Override
	protected String getMessageUnknownSessionReferenceSelected() {
		return "Unknown compare session selected: "; //$NON-NLS-1$
	}

	@Override
	protected String getMessageNoSessionReferenceSelected() {
		return "No compare session selected."; //$NON-NLS-1$
	}

}
