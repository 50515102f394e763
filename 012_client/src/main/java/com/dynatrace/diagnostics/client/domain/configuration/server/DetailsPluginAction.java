package com.dynatrace.diagnostics.client.domain.configuration.server;

/**
 * Action to get the bundle details for the plugin
 * 
 */
class DetailsPluginAction extends CustomAction {

	/**
	 * Creates a new action
	 * @param title Text for the action
	 */
	private DetailsPluginAction(String title)
	{
		// This image key is resolved by ImageManager in the CustomAction constructor.
		super(title, "lense.gif");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {}
}
