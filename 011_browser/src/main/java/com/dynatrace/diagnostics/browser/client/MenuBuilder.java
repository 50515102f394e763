/*
 * Builds JFace context menus from a fluent description. start creates the item list; separators,
 * submenus, actions and dynamic menus are then appended in order, and build attaches a MenuManager
 * to a control or a table. MenuListener rebuilds the menu from that list each time it is shown and
 * marks at most one top-level RunnableAction as the SWT default item. For tables, a second menu
 * that is filled once at build time appears when the user right-clicks the header row.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.util.Function;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

public class MenuBuilder
{
   /**
    * Refills the menu on each show, relying on setRemoveAllWhenShown(true) to have emptied the
    * manager first.
    */
   private static final class MenuListener implements IMenuListener {
 	  private final MenuManager menu;
	  private final List<Object> actions;

	  private MenuListener(final MenuManager menu, final List<Object> actions) {
		this.menu = menu;
	    this.actions = actions;
	  }

	  public void menuAboutToShow(IMenuManager m)
	  {
	    // The index counts items added to the menu manager and is used directly as the menu item
	    // index.
	    final int defaultActionIndex = buildMenu(m, menu, actions);
	    if (defaultActionIndex != -1) {
	  	  makeMenuEntryDefault(menu, defaultActionIndex);
	    }
	  }

	  private static int buildMenu(IMenuManager m, MenuManager menu, List<Object> actions) {
		int defaultActionIndex = -1;
		for (int i = 0; i < actions.size(); i++)
	    {
	      // Marks the menu dirty and refreshes it on every iteration, so enablement such as
	      // RunnableAction.isEnabled is queried again while the menu is filled.
	      m.markDirty();
	      m.updateAll(true);
	      Object o = actions.get(i);
	      if (o instanceof Separator)
	      {
	        menu.add((Separator)o);
	      }
	      else if (o instanceof SubMenuBuilder)
	      {
	    	SubMenuBuilder sub = (SubMenuBuilder)o;
	    	MenuManager subMenu = new MenuManager(sub.title);

	    	// The default index found inside the submenu is discarded, so only top-level actions
	    	// can become the default item.
	    	buildMenu(m, subMenu, sub.actions); 
			menu.add(subMenu);
	      }
	      else if (o instanceof Action)
	      {
	    	menu.add((Action)o);
	    	if (o instanceof RunnableAction) {
				  final RunnableAction a = (RunnableAction)o;
				  if (a.isDefaultAction()) {
				    // Size minus one is the position of the action just added; after a separator
				    // and two actions it is 2. If several actions are flagged, the last one wins.
				    defaultActionIndex = menu.getSize() - 1;
				  }
			}
	      }
	      else if (o instanceof DynamicMenu) {
	    	final DynamicMenu dm = (DynamicMenu)o;
	    	// The dynamic menu adds its own items, which shift the index of any later default
	    	// action.
	    	dm.create(menu);
	      }
	      else {
			// Any other object type in the list makes the whole menu build fail.
			throw new RuntimeException("Illagal menu item");
	      }
	    }

		return defaultActionIndex;
	  }


	  @SuppressWarnings("restriction")
	  private void makeMenuEntryDefault(MenuManager menuManager, int index)
	  {
		final Menu menu = menuManager.getMenu();
	     // Skips marking when the SWT menu has fewer items than the computed index.
	     if (menu.getItemCount() > index) {
			menu.setDefaultItem(menu.getItem(index));
		}
	  }
	}


	/**
	 * True until an action or dynamic menu is added; separators and submenus leave it unchanged.
	 */
	private boolean empty;
	List<Object> actions;

	/**
	 * Must be called before any other builder method, since actions is null until then.
	 */
	public MenuBuilder start()
	{
		this.actions = new ArrayList<Object>();
		empty = true;
		return this;
	}

	public MenuBuilder seperator()
	{
		actions.add(new Separator());
		return this;
	}

	/**
	 * Returns the submenu builder, so chained calls that follow fill the submenu rather than this
	 * menu.
	 */
	public MenuBuilder menu(String name, String image)
	{
		MenuBuilder builder = new SubMenuBuilder(name, image);
		builder.start();
		actions.add(builder);
		return builder;
	}
	
	public void action(Action action)
	{
		empty = false;
		actions.add(action);
	}
	
	public MenuActionBuilder action(String title, String image, Runnable runnable)
	{
		return action(title, image, runnable, null);
	}
	
	public MenuActionBuilder action(String title, String image, Runnable runnable, Function.Function0<Boolean> isEnabled)
	{
		empty = false;
		RunnableAction action = new RunnableAction(title, image, runnable, isEnabled);
		
		actions.add(action);
		return action;
	}
	
	public MenuBuilder dynamic(DynamicMenu menu)
	{
		empty = false;
		actions.add(menu);
		return this;
	}
	
	public void build(Control control)
	{
		// Appends a trailing separator when real items exist; calling build again appends another
		// one.
		if (!empty)
			actions.add(new Separator());
		
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new MenuListener(menu, actions));
 		
		// The control's previous menu is disposed before the new one is attached.
		Menu prevMenu = control.getMenu();
		if (prevMenu != null)
			prevMenu.dispose();
		
		control.setMenu(menu.createContextMenu(control));
	}

	public void build(final Table table, final DynamicMenu headerMenuBuilder)
	{
		if (!empty)
			actions.add(new Separator());
		
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new MenuListener(menuManager, actions));
 		final Menu menu = menuManager.createContextMenu(table);

		// Filled once here, so unlike the row menu its contents are fixed at build time.
		MenuManager headerMenuManager = new MenuManager();
		headerMenuBuilder.create(headerMenuManager);
		final Menu headerMenu = headerMenuManager.createContextMenu(table);
		
		table.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				// MenuDetect reports display coordinates; mapping them into the table lets them be
				// compared with its client area.
				Point pt = Display.getCurrent().map(null, table, new Point(event.x, event.y));
				Rectangle clientArea = table.getClientArea();
				// Header hit when y lies in [clientArea.y, clientArea.y + header height); with y 0
				// and height 20, y 5 shows the header menu and y 25 the row menu.
				boolean header = clientArea.y <= pt.y && pt.y < (clientArea.y + table.getHeaderHeight());
				table.setMenu(header ? headerMenu : menu);
			}
		});
		
		table.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				// Both menus are created on the table, so they are disposed together with it.
				menu.dispose();
				headerMenu.dispose();
			}
		});
	}
	
	/**
	 * Its inherited actions list holds the submenu items, and title labels the submenu.
	 */
	private static class SubMenuBuilder extends MenuBuilder{
		private final String title;
		private final String image;

		public SubMenuBuilder(String title, String image) {
			this.title = title;
			this.image = image;
		}
	}
	
	public interface MenuActionBuilder
	{
		MenuActionBuilder setDefaultAction(boolean isDefaultAction);
		MenuActionBuilder setKeyAccelerator(int keycode);
	}
}
