/*
 * Builds a resizable SWT dialog that lists the session's scripts in a table on top and, below it,
 * shows the selected script's source next to a table of that script's functions. Picking exactly
 * one script loads its source and its functions; picking exactly one function moves the source
 * view to that function. Context menus on the two tables exclude URLs, rename or recolor a
 * script's API and copy a URL, and in debug mode they add instrumentation rules or edit a script.
 * The constructor only prepares the shell; open then builds the widgets through createContent,
 * opens the dialog and selects the requested function, and this order matters because the table
 * and source fields stay null until createContent runs.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.JavaScriptSourceView;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRule;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRulesetManager;
import com.dynatrace.diagnostics.browser.server.metadata.ApiHost;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScript;
import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Script browser widget.
 * 
 */
public class ScriptBrowser {

	/**
	 * Display used to build the dialog shell, the source view and the clipboard in the copy-URL
	 * action.
	 */
	private final Display display;

	/**
	 * Parent shell handed to the source view; the dialog itself is created on the display, not as
	 * a child of this shell.
	 */
	private final Shell shell;

	/** The resizable dialog shell. */
	private final Shell dialog;

	/** The data model. */
	private final SessionMetadata metadata;

	/** List of scripts currently shown in table. */
	private List<MetaScript> scripts;

	/** List of functions currently shown in table. */
	private List<MetaFunction> functions;

	/**
	 * Turns the API name typed in the edit-API input dialog into the API object stored in the new
	 * rule.
	 */
	private ApiHost apiHost;

	/**
	 * Upper table of scripts; assigned in createOverview, so it is null until createContent has
	 * run.
	 */
	private TableView<MetaScript> scriptsTable;

	/**
	 * Source pane; assigned in createDetails and fed by showScriptDetails and highlightFunction.
	 */
	private JavaScriptSourceView sourceView;

	/**
	 * Right-hand table of the current script's functions; its rows are replaced on each call to
	 * showScriptDetails.
	 */
	private TableView<MetaFunction> functionTable;

	/**
	 * Table scripts.
	 */
	final class ScriptTableConfig extends TableConfigurationEx<MetaScript> {

		/**
		 * These indexes must match the order of the setColumn calls in initializeColumns: URL,
		 * then the color swatch, then API, then size.
		 */
		private static final int COLUMN_URL = 0;
		private static final int COLUMN_API_COLOR = 1;
		private static final int COLUMN_API = 2;
		private static final int COLUMN_SIZE = 3;

		@Override
		protected void initializeColumns() {
			// define table colums
			setColumn(MessageConstants.COLUMN_HEADER_URL, 450, TableColumnComponent.ColumnAlign.Left,
					TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
					.setTooltipText(MessageConstants.COLUMN_TOOLTIP_URL);

			// Narrow untitled column that holds no text; its cell only shows the API color
			// supplied by getBackgroundColor.
			setColumn("", 20, TableColumnComponent.ColumnFormat.None);

			setColumn(MessageConstants.COLUMN_HEADER_API, 100, TableColumnComponent.ColumnAlign.Left,
					TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
					.setTooltipText(MessageConstants.COLUMN_TOOLTIP_API);

			setColumn(MessageConstants.COLUMN_HEADER_BYTESIZE, 100, TableColumnComponent.ColumnAlign.Right,
					TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None)
					.setTooltipText(MessageConstants.COLUMN_TOOLTIP_BYTESIZE);

			// Rows are sorted on the size column first, in the Down direction.
			setColumnIndexToSort(COLUMN_SIZE);
			setColumnSortDirection(TableColumnComponent.SortDirection.Down);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object getValueForColumn(MetaScript record, int columnIndex) {
			// The size column returns the length of the script's code, and the color column
			// returns an empty string so that only its background shows.
			switch (columnIndex) {
			case COLUMN_URL:
				return record.getUrl();
			case COLUMN_API:
				return record.getAPI();
			case COLUMN_API_COLOR:
				return "";
			case COLUMN_SIZE:
				return record.getCode().length();
			default:
				return "unknown column";
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int compare(MetaScript e1, MetaScript e2, int columnIndex) {
			// The color column falls through to the default and returns 0, so sorting on it leaves
			// rows unordered relative to each other.
			switch (columnIndex) {
			case COLUMN_URL:
				return e1.getUrl().compareTo(e2.getUrl());
			case COLUMN_API:
				return e1.getAPI().compareTo(e2.getAPI());
			case COLUMN_SIZE:
				return NumberUtil.compareInt(e1.getCode().length(), e2.getCode().length());
			default:
				return 0;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public RgbColor getBackgroundColor(MetaScript obj, int columnIndex) {
			// The swatch column always takes the API's color, even for scripts that would
			// otherwise be highlighted.
			if (columnIndex == COLUMN_API_COLOR) {
				return obj.getAPI().getColor();
			}

			// Every other cell of a script whose code contains the JScript conditional-compilation
			// marker "@cc_on" is painted light red.
			if (obj.getCode().contains("@cc_on")) {
				return ColorManager.toRgbColor(ColorManager.LIGHT_RED);
			}

			// Null leaves the table's default background.
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public ImageReference getImageReferenceForColumn(MetaScript obj, int columnIndex) {
			return null;
		}
	}

	/*************************************************** entry points ***/

	/**
	 * Constructor.
	 * 
	 * @param display
	 *            swt-display
	 * @param shell
	 *            parent swt-shell
	 * @param analysisData
	 * @param apiHost
	 */
	public ScriptBrowser(Display display, Shell shell, AnalysisData analysisData, ApiHost apiHost) {
		this.display = display;
		this.shell = shell;
		// The metadata is read once here; createContent later copies its script list.
		this.metadata = analysisData.getSession().getMetadata();
		this.apiHost = apiHost;

		// The dialog is a separate top-level shell with a title bar, close, maximize and resize,
		// starting at 640 by 480.
		this.dialog = new Shell(display, SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		this.dialog.setText(MessageConstants.DIALOG_SCRIPTBROWSER_HEADER);
		this.dialog.setSize(640, 480);
		this.dialog.setLayout(new FillLayout());
		this.dialog.setImage(ImageManager.getImage("ae_edition.gif"));
		// keep the dialog open when escape is pressed
		this.dialog.addListener(SWT.Traverse, new Listener() {

			public void handleEvent(Event e) {
				// Cancelling the escape traversal stops Esc from closing the dialog, so only the
				// close button closes it.
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					e.doit = false;
				}
			}
		});
	}

	public void createContent(Display display, Shell shell) {

		// The table works on its own copy of the script list, and show searches this same copy.
		this.scripts = new ArrayList<MetaScript>(metadata.getScripts());

		SashForm verticalSash = new SashForm(dialog, SWT.VERTICAL | SWT.SMOOTH);

		// The overview is created first so that it becomes the upper pane of the vertical sash,
		// which the weights below rely on.
		createOverview(verticalSash);
		createDetails(verticalSash);

		// Weights follow child order: 20 for the scripts table and 80 for the details area.
		verticalSash.setWeights(new int[] { 20, 80 });

		// Data is set only after the table exists; setting it earlier would hit a null
		// scriptsTable.
		scriptsTable.getModel().setData(this.scripts);
	}

	private void createDetails(Composite parent) {

		// The source view is added first, then the function table, so the 80/20 weights below give
		// the source the larger share.
		SashForm horizontalSash = new SashForm(parent, SWT.H_SCROLL | SWT.SMOOTH);

		// display the source
		this.sourceView = new JavaScriptSourceView();
		sourceView.createContent(display, shell, horizontalSash);
		sourceView.createContextMenus(new MenuBuilder());

		// show functions (of selected script)
		this.functionTable = new TableView<MetaFunction>(horizontalSash, SWT.MULTI | SWT.FULL_SELECTION,
				new FunctionTableConfig());
		functionTable.getTable().setHeaderVisible(false);
		functionTable.getTable().setLinesVisible(false);

		functionTable.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				List<MetaFunction> selection = functionTable.getSelection();
				// Only a single selection moves the source view; a multi-selection is left for the
				// context menu actions.
				if (selection.size() == 1) {
					sourceView.show(selection.get(0));
				}
			}
		});

		horizontalSash.setWeights(new int[] { 80, 20 });

		// attach functions context menu to table
		createFunctionsContextMenus(new MenuBuilder());
	}

	private void createOverview(Composite parent) {

		// table of all scripts
		this.scriptsTable = new TableView<MetaScript>(parent, SWT.MULTI | SWT.FULL_SELECTION, new ScriptTableConfig());
		this.scriptsTable.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				List<MetaScript> selection = scriptsTable.getSelection();
				// With several scripts selected the details pane keeps its previous script.
				if (selection.size() == 1) {
					showScriptDetails(selection.get(0));
				}
			}
		});

		// attach context menu to table
		createOverviewContextMenus(new MenuBuilder());
	}

	/**
	 * Collects the distinct URLs of the selected scripts in selection order and skips null and "-"
	 * URLs; for example, selecting scripts with URLs a, a and "-" gives the set {a}.
	 */
	private Set<String> getExcludedUrls() {
		Set<String> excludedURLs = new LinkedHashSet<String>();
		for (MetaScript script : scriptsTable.getSelection()) {
			final String url = script.getUrl();
			if (url == null || "-".equals(url)) {
				continue;
			}
			excludedURLs.add(url);
		}
		return excludedURLs;
	}

	/**
	 * The context menu.
	 * 
	 * @param builder
	 */
	public void createOverviewContextMenus(MenuBuilder builder) {

		// (table) context menu
		builder.start();

		// display menu item for blacklisting urls
		builder.action(MessageConstants.MENU_ITEM_EXCLUDE, null, new Runnable() {

			@Override
			public void run() {
				ClientComposite.excludeURLs(getExcludedUrls());
			}
		}, new Function.Function0<Boolean>() {

			@Override
			public Boolean eval() {
				// Because the same filter is used, the item is disabled when every selected script
				// has a null or "-" URL.
				return getExcludedUrls().size() > 0;
			}
		});

		// Rule actions for whole scripts are offered only in debug mode.
		if (ClientUtils.isDebugMode()) {
			builder.action("Exclude containing functions from instrumentation", null, new Runnable() {
				@Override
				public void run() {
					List<MetaScript> selection = scriptsTable.getSelection();
					for (MetaScript script : selection) {
						InstrumentationRulesetManager.addRule(script, false);
					}
					// Rules are added for each selected script and then saved once, and the
					// function table is refreshed so it shows the new rule states.
					InstrumentationRulesetManager.save();
					functionTable.refresh();
				}
			}, new Function.Function0<Boolean>() {
				@Override
				public Boolean eval() {
					return ScriptBrowser.this.scriptsTable.getSelectionCount() > 0;
				}
			});

			builder.action("Include containing functions in instrumentation", null, new Runnable() {
				@Override
				public void run() {
					List<MetaScript> selection = ScriptBrowser.this.scriptsTable.getSelection();
					for (MetaScript script : selection) {
						InstrumentationRulesetManager.addRule(script, true);
					}
					InstrumentationRulesetManager.save();
					functionTable.refresh();
				}
			}, new Function.Function0<Boolean>() {
				@Override
				public Boolean eval() {
					return ScriptBrowser.this.scriptsTable.getSelectionCount() > 0;
				}
			});
		}

		// In debug mode this separator closes the rule group; otherwise it follows the exclude
		// item directly.
		builder.seperator();

		if (ClientUtils.isDebugMode()) {
			// edit script code
			builder.action("Edit script", null, new Runnable() {
				@Override
				public void run() {
					try {
						// The enablement check requires exactly one selected script, so the first
						// element exists; any exception from the dialog is passed to
						// ClientComposite.handleException.
						MetaScript script = scriptsTable.getSelection().get(0);
						EditScriptDialog dialog = new EditScriptDialog(script);
						dialog.open();
					} catch (Exception e) {
						ClientComposite.handleException(e);
					}
				}
			}, new Function.Function0<Boolean>() {
				@Override
				public Boolean eval() {
					return ScriptBrowser.this.scriptsTable.getSelectionCount() == 1;
				}
			});
			builder.seperator();
		}

		// show a text-dialog in which the user inputs the api-name
		builder.action(MessageConstants.MENU_ITEM_EDIT_API, null, new Runnable() {
			@Override
			public void run() {
				// The input dialog starts empty and has no validator; on OK, each selected
				// script's key is mapped to the API that apiHost returns for the typed name, and
				// the table is refreshed after each rule.
				if (scriptsTable.getSelectionCount() > 0) {
					InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(),
							MessageConstants.DIALOG_EDIT_API_HEADER, MessageConstants.DIALOG_EDIT_API_TEXT, null, null);
					if (dlg.open() == Window.OK) {
						for (MetaScript script : scriptsTable.getSelection()) {
							InstrumentationRulesetManager.addRule(script.createKey(), apiHost.get(dlg.getValue()));
							scriptsTable.refresh();
						}
					}
				}
			}
		}, new Function.Function0<Boolean>() {

			@Override
			public Boolean eval() {
				return scriptsTable.getSelectionCount() > 0;
			}
		});

		// show a colordialog for the choosen api
		builder.action(MessageConstants.MENU_ITEM_EDIT_API_COLOR, null, new Runnable() {

			@Override
			public void run() {
				// The loop runs exactly once because one selected script is required; the picker
				// starts at white.
				if (scriptsTable.getSelectionCount() == 1) {
					for (MetaScript script : scriptsTable.getSelection()) {
						ColorDialog dlg = new ColorDialog(dialog);
						dlg.setRGB(new RGB(255, 255, 255));
						dlg.setText(TextUtils.merge(MessageConstants.SCRIPTBROWSER_DLG_CHOOSE_TEXT,
								new Object[] { script.getAPI() }));
						RGB rgb = dlg.open();
						// A null result means the picker was cancelled, so nothing changes;
						// otherwise the color is stored on the script's API object, which the
						// swatch column reads back.
						if (rgb != null) {
							script.getAPI().setColor(new RgbColor(rgb.red, rgb.green, rgb.blue));
							scriptsTable.refresh();
						}
					}
				}
			}
		}, new Function.Function0<Boolean>() {

			@Override
			public Boolean eval() {
				return scriptsTable.getSelectionCount() == 1;
			}
		});

		builder.action("Copy URL to clipboard", null, new Runnable() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run() {
				// A clipboard is created for each copy and disposed right after; a script with a
				// null URL leaves the clipboard contents unchanged.
				Clipboard clipboard = new Clipboard(display);
				MetaScript script = scriptsTable.getSelection().get(0);
				if (script.getUrl() != null) {
					clipboard.setContents(new Object[] { script.getUrl() }, new Transfer[] { TextTransfer
							.getInstance() });
				}
				clipboard.dispose();
			}
		}, new Function.Function0<Boolean>() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public Boolean eval() {
				return scriptsTable.getSelectionCount() == 1;
			}
		});

		// All items added since start are attached as the scripts table's context menu.
		builder.build(scriptsTable.getTable());
	}

	/**
	 * The context menu.
	 * 
	 * @param builder
	 */
	public void createFunctionsContextMenus(MenuBuilder builder) {
		// The function table gets a context menu only in debug mode.
		if (ClientUtils.isDebugMode()) {
			builder.start();
			builder.action(MessageConstants.MENU_ITEM_EXCLUDE_FUNCTION, null, new Runnable() {

				@Override
				public void run() {
					List<MetaFunction> selection = functionTable.getSelection();
					// The message reports the size of the selection, not how many rules actually
					// changed.
					InstrumentationRulesetManager.addRules(selection, false);
					functionTable.refresh();
					MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
							"Exclude function(s) from instrumentation", selection.size()
									+ " functions were excluded from instrumentation");
				}
			}, new Function.Function0<Boolean>() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public Boolean eval() {
					// Exclude is enabled if any selected function has no matching rule or an
					// enabled rule, i.e. at least one function is still instrumented.
					List<MetaFunction> selection = functionTable.getSelection();
					for (MetaFunction function : selection) {
						InstrumentationRule rule = InstrumentationRulesetManager.match(function);
						if (rule == null || rule.isEnabled()) {
							return true;
						}
					}
					return false;
				}
			});

			builder.action("Include function(s) in instrumentation", null, new Runnable() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void run() {
					List<MetaFunction> selection = functionTable.getSelection();
					// Same flow as exclude, with rules marked enabled.
					InstrumentationRulesetManager.addRules(functionTable.getSelection(), true);
					functionTable.refresh();
					MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
							"Include function(s) in instrumentation", selection.size()
									+ " functions were included in instrumentation");
				}
			}, new Function.Function0<Boolean>() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public Boolean eval() {
					// Include is enabled only if some selected function matches a disabled rule.
					List<MetaFunction> selection = functionTable.getSelection();
					for (MetaFunction function : selection) {
						InstrumentationRule rule = InstrumentationRulesetManager.match(function);
						if (rule != null && !rule.isEnabled()) {
							return true;
						}
					}
					return false;
				}
			});

			builder.build(functionTable.getTable());
		}
	}

	/**
	 * Builds the widgets, refreshes the scripts table so its rows are displayed in sort order,
	 * opens the dialog and then selects the target; show depends on the tables that createContent
	 * makes.
	 */
	public void open(MetaFunction function) {
		createContent(display, shell);
		this.scriptsTable.refresh();
		dialog.open();
		show(function);
	}

	/**
	 * Show the given function, or the first script if no function is given.
	 * 
	 */
	public void show(MetaFunction function) {
		// With no function, the first row in the table's current order (after sorting) is selected
		// and its details are shown, and an empty table leaves everything unchanged.
		if (function == null) {
			TableItem[] items = scriptsTable.getTable().getItems();
			if (items != null && items.length > 0) {
				MetaScript script = (MetaScript) items[0].getData();
				this.highlightScript(script);
				showScriptDetails(script);
			}
		} else {
			// Functions are matched by identity, not equals; each script containing the function
			// is shown in turn, so the last match stays selected, and a function that is never
			// found changes nothing.
			for (MetaScript script : this.scripts) {
				for (MetaFunction f : script.getFunctions()) {
					if (f == function) {
						show(script, function);
					}
				}
			}
		}
	}

	/**
	 * set SWT-focus.
	 * 
	 */
	public void setFocus() {
		this.dialog.setFocus();
	}

	/**
	 * The script's details must be loaded before the function is highlighted, because
	 * showScriptDetails replaces the function table's rows.
	 */
	private void show(MetaScript script, MetaFunction function) {
		highlightScript(script);
		showScriptDetails(script);
		highlightFunction(function);
	}

	/********************************************** implementation ***/

	/**
	 * show all details for a given script.
	 * 
	 * @param script
	 */
	public void showScriptDetails(MetaScript script) {

		// display the source
		sourceView.setModel(script, null);

		// show functions (of selected script)
		this.functions = new ArrayList<MetaFunction>(script.getFunctions());
		// The function table gets a fresh copy of the script's function list, and the source view
		// is reset by passing a null function.
		functionTable.getModel().setData(this.functions);
	}

	/**
	 * Highlight script.
	 * 
	 * @param script
	 */
	public void highlightScript(MetaScript script) {
		this.scriptsTable.setSelection(script);
	}

	/**
	 * Highlight function.
	 * 
	 * @param function
	 */
	public void highlightFunction(MetaFunction function) {
		// Selects the row and scrolls the source view to the function.
		this.functionTable.setSelection(function);
		this.sourceView.show(function);
	}

	/**
	 * 
	 * @return true, if the dialog is disposed
	 */
	public boolean isDisposed() {
		// Lets callers tell whether the user has already closed the dialog.
		return this.dialog.isDisposed();
	}
}
