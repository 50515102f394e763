package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.SearchableComponent;
import com.dynatrace.diagnostics.browser.client.sdk.text.TextView;

import org.eclipse.jface.action.Action;

/**
 * Context menu action "Find": shows the search box of a table, tree or text view.
 */
public class SearchAction extends Action {

	private final SearchableComponent<?> searchableComponent;

	private final TextView textView;

	/**
	 * @param searchableComponent the table or tree whose search box is shown; null for a subclass
	 *            that decides in {@link #run()} which search box to show
	 */
	public SearchAction(SearchableComponent<?> searchableComponent) {
		this(searchableComponent, null);
	}

	public SearchAction(TextView textView) {
		this(null, textView);
	}

	private SearchAction(SearchableComponent<?> searchableComponent, TextView textView) {
		super(MessageConstants.MENU_ITEM_FIND);
		this.searchableComponent = searchableComponent;
		this.textView = textView;
	}

	@Override
	public void run() {
		if (searchableComponent != null) {
			searchableComponent.showSearchBox();
		} else if (textView != null) {
			textView.showSearchBox();
		}
	}
}
