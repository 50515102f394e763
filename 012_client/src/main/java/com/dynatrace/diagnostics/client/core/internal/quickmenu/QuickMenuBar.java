package com.dynatrace.diagnostics.client.core.internal.quickmenu;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A QuickMenuBar consists of three parts:
 * <ul>
 * <li> the menu bar (a small but long area at the left border of a parent control)
 * <li> a buffer space next to the menu bar which reserves room for the shell while it is pinned
 * <li> a "shell" (container for the content of the quick menu) within the same parent control,
 *      which is overlaying the content of the parent control
 * </ul>
 * The user can enable or disable the visibility of the menu bar (<code>setVisible()</code>), which will
 * remove or add the menu bar from/to the layout.
 * The user can then hover/click the menu bar to show the shell.
 * The user can drag-resize the visible shell using its right border.
 * It is also possible to pin the shell so it remains open and its buffer space is reserved in the layout.
 * <br>
 * The shell can be initialized with or without a border and/or drop shadow (<code>drawBorder</code> and <code>drawShading</code>
 * can be set <code>true</code> or <code>false</code> when instantiating the QuickMenuBar).
 */
public class QuickMenuBar {
	
	private static final int BAR_WIDTH  = 7;
	private static final int SHELL_BORDER_WIDTH        = 5;
	private static final int SHELL_FADEIN_STEPS        = 10;
	private static final int SHELL_FADEIN_TIME         = 40; // (ms)
	/**
	 * 40 ms / 10 steps = 4 ms per step.
	 */
	private static final int SHELL_FADEIN_STEP_TIME    = SHELL_FADEIN_TIME / SHELL_FADEIN_STEPS; // (t/s)

	private Shell parentShell;
	private Canvas bar; // small bar to the left of the parent control which shows the shell
	private Canvas shell; // visible "captive" window which shows the content of the quick menu
	private Canvas bufferSpace;
	private Composite composite; // content of the quick menu 
	private Cursor resizeCursor;
	
	private GridData barGridData;
	private GridData bufferGridData;
	private GridLayout shellLayout;
	private GridLayout compositeLayout;
	
	private boolean isShellVisible = false;
	private boolean isVisible = false;
	private boolean isMouseButtonPressed = false;
	private boolean isResizing = false;
	private boolean isInResizeArea = false;
	private boolean isPinned = false;
	
	private boolean isAnimated = false; // shell visibility transition
	
	/**
	 * -1 marks that no drag is in progress.
	 */
	private int lastDragPosition = -1;
	private int currentShellWidth = 0;
	/**
	 * currentShellWidth is the width shown, 0 while closed; intendedShellWidth is the width used
	 * when the shell opens.
	 */
	private int intendedShellWidth = 300;  // actual width vs. intended width 
	
	/**
	 * Used as the shell layout margin; 0 when no border is drawn.
	 */
	private int shellBorderWidth = 1;
	private boolean drawBorder = true;
	private boolean drawShading = true;
	
	private AbstractTheme theme;

	/**
	 * This listener is registered on {@link Display} when the shell is visible.
	 * It determines when the cursor has to be changed.
	 */
	private Listener shellMouseMoveListener = new Listener() {  
		@Override
		public void handleEvent( Event e ) {
			onShellMouseMove( e );
		}
	};
	
	/**
	 * This listener is registered on {@link Display} when the shell is visible.
	 * It closes the shell when ESC is pressed.
	 */
	private Listener shellKeyDownListener = new Listener() {
		@Override
		public void handleEvent( Event e ) {
			onShellKeyDown( e );
		}	
	};
	
	/**
	 * This listener is registered on {@link Display} when the shell is visible.
	 * It registers when a mouse button is released (e.g. to stop resizing).
	 */
	private Listener shellMouseButtonUpListener = new Listener() {
		@Override
		public void handleEvent( Event e ) {
			onShellMouseButtonUp( e );
		}	
	};
	
	/**
	 * This listener is registered on {@link Display} when the shell is visible.
	 * It registers when a mouse button is pressed.
	 */
	private Listener shellMouseButtonDownListener = new Listener() {
		@Override
		public void handleEvent( Event e ) {
			onShellMouseButtonDown( e );
		}	
	};
	

	// --- Class creation, defaults, etc. ----------------------------------------------------

	/**
	 * Creates a new instance of <code>QuickMenuBar</code> with default properties.
	 * Note that the QuickMenuBar is not initialized, i.e. the Controls are not created.  
	 */
	public QuickMenuBar( ) {
		this( true, true );
	}

	/**
	 * Creates a new instance of <code>QuickMenuBar</code> with the given properties.
	 * Note that the QuickMenuBar is not initialized, i.e. the Controls are not created.
	 * 
	 * @param drawBorder whether to draw a border
	 * @param drawShading whether to draw a shadow
	 */
	public QuickMenuBar( boolean drawBorder, boolean drawShading ) {
		this.drawBorder = drawBorder;
		this.drawShading = drawShading;
		if( ! drawBorder )
			shellBorderWidth = 0;
	}

	/**
	 * Creates the controls. The menu bar is intended to be added to the layout by the user. 
	 * 
	 * @param parent the parent composite to which the menu bar and the shell will be added 
	 * @param parentShell the parent shell needed for some functionality
	 * @return the menu bar as a Control
	 */
	public Control createControl( Composite parent, Shell parentShell ) {
		return createControl( parent, parentShell, currentShellWidth );
	}
	
	/**
	 * Creates the controls. The menu bar is intended to be added to the layout by the user. 
	 * 
	 * @param parent the parent composite to which the menu bar and the shell will be added 
	 * @param parentShell the parent shell needed for some functionality
	 * @param shellWidth the width the shell will have when initially opened
	 * @return the menu bar as a Control
	 */
	public Control createControl( Composite parent, Shell parentShell, int shellWidth ) {
		this.parentShell = parentShell;
		
		// Widths outside 21..2999 are ignored and the previous intended width (300 by default) is
		// kept. The two-argument overload passes currentShellWidth, which is 0 before the shell
		// was ever shown.
		if( shellWidth > 20 && shellWidth < 3000 ) {
			intendedShellWidth = shellWidth;
		}
		
		// create the quick menu bar at the left of the parent
		bar = new Canvas( parent, SWT.NONE );
		barGridData = new GridData( GridData.FILL_VERTICAL );
		barGridData.widthHint = BAR_WIDTH;
		barGridData.exclude = ! isVisible;
		bar.setLayoutData( barGridData );
		
		// create the quick menu hiding shell (covering the parent but not the menu bar)
		shell = new Canvas( parent, SWT.NO_BACKGROUND );
		shell.setVisible( false ); // initially invisible

		shellLayout = new GridLayout();
		shellLayout.marginWidth = shellBorderWidth;
		shellLayout.marginHeight = shellBorderWidth;
		if( drawShading ) {
			// Reserves the right and bottom 5 px for the drop shadow painted by paintShellBorder.
			shellLayout.marginRight = SHELL_BORDER_WIDTH;
			shellLayout.marginBottom = SHELL_BORDER_WIDTH;
		}
		shell.setLayout( shellLayout );
		
		GridData data = new GridData();
		// Excluded from the parent's GridLayout, so the shell overlays the parent's content and is
		// positioned only by updateShellWidth and setShellHeight.
		data.exclude = true;
		shell.setLayoutData( data );
		
		resizeCursor = shell.getDisplay().getSystemCursor( SWT.CURSOR_SIZEWE );

		// create the quick menu content inside the shell
		composite = new Composite( shell, SWT.NONE );
		
		compositeLayout = new GridLayout();
		compositeLayout.marginWidth = 0;
		compositeLayout.marginHeight = 0;
		composite.setLayout( compositeLayout );

		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		
		// create the quick menu buffer space (reserved space if the shell has to stay open)
		bufferSpace = new Canvas( parent, SWT.NONE );
		bufferGridData = new GridData( GridData.FILL_VERTICAL );
		bufferSpace.setLayoutData( bufferGridData );
		showBufferSpace( false );

		// initialize all listeners
		initBarListeners();
		initShellListeners();
		
		return bar;
	}

	public Control getMenuBarControl() {
		return bar;
	}
	
	public Control getShellControl() {
		return shell;
	}
	
	public Composite getControl() {
		return composite;
	}
	
	public int getShellWidth() {
		return currentShellWidth;
	}

	// --- Listener methods init ----------------------------------------------------
	
	private void initBarListeners() {
		bar.addDisposeListener( new DisposeListener() {
			@Override
			public void widgetDisposed( DisposeEvent e ) {
				onBarDispose();
			}
		} );
		
		bar.addControlListener( new ControlAdapter() {
			@Override
			public void controlResized( ControlEvent e ) {
				QuickMenuBar.this.onBarResize( e );
			}		
		} );
		
		bar.addPaintListener( new PaintListener() {
			@Override
			public void paintControl( PaintEvent e ) {
				QuickMenuBar.this.onBarPaint( e );	
			}
		} );

		bar.addMouseTrackListener( new MouseTrackAdapter() {
			@Override
			public void mouseExit( MouseEvent e ) {
				QuickMenuBar.this.onBarMouseExit();		
			}
			@Override
			public void mouseEnter( MouseEvent e ) {
				QuickMenuBar.this.onBarMouseEnter();
			}	
		} );

		bar.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseUp( MouseEvent e ) {
				QuickMenuBar.this.onBarMouseUp();
			}
		} );
		
		final MouseMoveListener parentShellMouseMoveListener = new MouseMoveListener() {
			@Override
			public void mouseMove( MouseEvent e ) {
				QuickMenuBar.this.onParentShellMouseMove( e );
			}
		};
		parentShell.addMouseMoveListener( parentShellMouseMoveListener );
		
		bar.addDisposeListener( new DisposeListener() {
			@Override
			public void widgetDisposed( DisposeEvent e ) {
				if( ! parentShell.isDisposed() )
					parentShell.removeMouseMoveListener( parentShellMouseMoveListener );
			}
		} );
	}
	
	
	private void initShellListeners() {
		shell.addPaintListener( new PaintListener() {
			@Override
			public void paintControl( PaintEvent e ) {
				QuickMenuBar.this.onShellPaint( e );
			}
		} );
	}
	

	// --- Listener methods ----------------------------------------------------
	
	private void onBarMouseEnter() {
		runDelayed( bar, new Runnable() {		
			@Override
			public void run() {
				// Opens only if the cursor is still over the bar after the delay.
				if( isMouseOverBarOrShellArea( true, false ) )
					setShellVisible( true );
			}
		} );
	}
	
	
	/**
	 * Toggles the visibility of the shell.
	 */
	private void onBarMouseUp() {
		// A click toggles the shell even while it is pinned.
		setShellVisible( ! isShellVisible );
	}
	
	
	/**
	 * @param control - {@link Control} to get the display from
	 * @param runnable - {@link Runnable} to run asynchronously and after a delay on the display of the given control
	 */
	private void runDelayed( final Control control, final Runnable runnable ) {
		final Display display = control.getDisplay();
		if( display == null || display.isDisposed() )
			return;

		final int delay = 600;
		
		// The runnable's check sees the cursor position after the 600 ms wait, so briefly passing
		// over the bar does not open the shell.
		display.timerExec( delay, new Runnable() { @Override public void run() {
			// Checked after waiting, so a control disposed during the wait is skipped.
			if( control.isDisposed() )
				return;
			
			runnable.run();
		}} );
	}
	
	private void setShellWidth( final int widthDiv ) {
		// Relative change; a negative value shrinks the shell, with no lower bound.
		currentShellWidth += widthDiv;
		updateShellWidth();
	}
	
	private void setShellWidthAbs( final int shellWidth ) {
		currentShellWidth = shellWidth;
		updateShellWidth();
	}
	
	private void updateShellWidth() {
		if( shell.isDisposed() )
			return;

		// place the shell right of the menu bar, with the menu bar's height
		final Rectangle bounds = bar.getBounds();
		// x is fixed at BAR_WIDTH rather than taken from the bar. The shell lands right of the bar
		// only when the bar sits at x 0, while y and height come from the bar.
		bounds.x = BAR_WIDTH;
		bounds.width = currentShellWidth;
		
		shell.setBounds( bounds );
		shell.layout();
		shell.redraw( );
		shell.update();
	}
	
	
	private void setShellHeight( final int height ) {
		if( shell.isDisposed() )
			return;

		final Rectangle bounds = shell.getBounds();
		// Keeps x, y and width and changes only the height.
		bounds.height = height;
		
		shell.setBounds( bounds );
		shell.layout();
		shell.redraw();
		shell.update();
	}
	

	/**
	 * Hides the shell unless it is pinned or the mouse cursor is over the shell area.
	 */
	private void onBarMouseExit() {
		if( isPinned ) {
			return;
		}
		
		// Only the shell is checked, since the cursor has just left the bar.
		if( ! isMouseOverBarOrShellArea( false, true ) ) {
			setShellVisible( false);
		}
	}

	
	public boolean isMouseOverBarOrShellArea( boolean checkBar, boolean checkShell ) {
		Control control = shell.getDisplay().getCursorControl();
		
		// The parent shell itself always counts as inside, whatever checkBar and checkShell say.
		if( control == parentShell ) {
			return true;
		}
		
		// Walks up the parents, so any child of the quick menu content counts as over the shell.
		while( control != null ) {
			if( checkBar && control == bar ) {
				return true;
			}
			if( checkShell && control == shell ) {
				return true;
			}
			
			control = control.getParent();
		}
		
		return false;
	}
	
	
	public boolean isChildOfShell( Control control ) {
		while( control != null ) {
			if( control == shell) {
				return true;
			}
			
			control = control.getParent();
		}
		
		return false;
	}
	
	
	private void onShellMouseMove( Event e ) {
		if( shell.isDisposed() ) {
			return;
		}
		
		Cursor cursor = null;
		
		if ( isResizing ) {
			cursor = resizeCursor;
		}
		else {
			final Rectangle bounds = shell.getBounds();
			
			// e.x is mapped from the widget that received the event to shell coordinates. With
			// width 300, x 296 gives offset 4, inside the 0..5 resize strip.
			if( e.widget instanceof Control && isChildOfShell( (Control) e.widget ) ) {
				final int x = shell.getDisplay().map( (Control) e.widget, shell, e.x, e.y ).x;
				final int offset = bounds.width - x;
				
				if( 0 <= offset && offset <= SHELL_BORDER_WIDTH ) {
					cursor = resizeCursor;
				}
			}
		}
		
		shell.setCursor( cursor );
		isInResizeArea = cursor != null;
		// Once a drag starts, the resize cursor is kept, so isInResizeArea stays true and the drag
		// continues even after the pointer leaves the border strip.
		isResizing = isMouseButtonPressed && isInResizeArea;
		
		
		if( isResizing ) {
			if( isChildOfShell( (Control) e.widget ) ) {
				
				// The first move of a drag only records the position, so its delta is 0.
				if( lastDragPosition < 0 )
					lastDragPosition = e.x;
				
				final int dragDiv = e.x - lastDragPosition;
				lastDragPosition = e.x;
	
				// The intended width follows the drag, so the next opening uses the dragged width.
				intendedShellWidth += dragDiv;
				setShellWidth( dragDiv );
			}
		}
		else {
			lastDragPosition = -1;
		}
		
		// Auto-hide is skipped while dragging, while pinned, or while the cursor is still over the
		// bar or shell.
		if( isResizing || isPinned || isMouseOverBarOrShellArea( true, true ) ) {
			return;
		}
		
		runDelayed( shell, new Runnable() {		
			@Override
			public void run() {
				// Checked again after the delay, so a brief excursion outside does not close the
				// shell.
				if( ! isMouseOverBarOrShellArea( true, true ) )
					setShellVisible( false );
			}
		} );
	}
	
	private void onShellMouseButtonUp( Event e) {
		isMouseButtonPressed = false;
		// Captured before clearing, since stopResizing must only run after a real drag.
		final boolean wasResizing = isResizing;
		isResizing = false;
		lastDragPosition = -1;
		
		if( wasResizing )
			stopResizing();
	}
	
	private void onShellMouseButtonDown( Event e ) {
		// A press only starts resizing if the last mouse move left the cursor on the border strip.
		if( isInResizeArea ) {
			isMouseButtonPressed = true;
			isResizing = true;
			startResizing();
		}
	}
	
	private void startResizing() {
		if( ! drawShading || shell.isDisposed() )
			return;
		
		// While resizing, the 5 px shadow margin moves from the shell layout to the content
		// layout. The content keeps its position and size, and paintShellBorder draws no shadow
		// during the drag.
		shellLayout.marginRight = 0;
		shellLayout.marginBottom = 0;
		
		compositeLayout.marginRight = SHELL_BORDER_WIDTH;
		compositeLayout.marginBottom = SHELL_BORDER_WIDTH;
		
		shell.layout( true );
		shell.redraw();

	}		
	
	private void stopResizing() {
		if( drawShading && ! shell.isDisposed() ) {
			shellLayout.marginRight = SHELL_BORDER_WIDTH;
			shellLayout.marginBottom = SHELL_BORDER_WIDTH;
			
			compositeLayout.marginRight = 0;
			compositeLayout.marginBottom = 0;
			
			shell.layout( true );
			shell.redraw();
		}
		
		// The buffer follows the new width only once, at the end of the drag, not on every drag
		// step.
		if( isPinned )
			updateBufferSpaceWidth( currentShellWidth );
	}
	
	
	private void updateBufferSpaceWidth( int width ) {
		// 0 keeps the buffer collapsed. Otherwise 2 px are added, e.g. a 300 px shell gives a hint
		// of 302.
		if( width != 0 )
			width += 2; // extra space next to the shell
		
		// Skips the parent relayout when the width has not changed.
		if( bufferGridData.widthHint == width )
			return;
		
		bufferGridData.widthHint = width;
		
		if( ! bufferSpace.isDisposed() ) {
			final Composite parent = bufferSpace.getParent();
			if( ! parent.isDisposed() )
				parent.layout();
		}
	}
	
	private void onShellKeyDown( Event e ) {
		if( e.keyCode == SWT.ESC ) {
			setShellVisible( false );
		}
	}
	
	private void onParentShellMouseMove( MouseEvent e ) {
		if( ! isVisible ) {
			return;
		}
		
		if( shouldHandleParentShellEvent( e ) ) {
			runDelayed( bar, new Runnable() {
				@Override
				public void run() {
					if( isMouseOverBarOrShellArea( true, false ) ) {
						setShellVisible( true );
					}
				}
			} );
		}
	}
	
	public boolean shouldHandleParentShellEvent( MouseEvent e ) {
		// x is relative to parentShell, so only its leftmost two pixel columns trigger opening.
		return isVisible && ( e.x == 0 || e.x == 1 );
	}
	
	
	// --- Painting ----------------------------------------------------
	
	
	// paint the arrow marker on the menu bar at the left border of the parent control 
	private void onBarPaint( PaintEvent e ) {
		if( theme != null ) {
			final Color color = theme.getForegroundColor();
			if( color != null ) {
				e.gc.setForeground( color );
			}
		}
		
		final int halfHeight = e.height >> 1;
		
		// Closed state: lines of 6, 4 and 2 px with fading alpha narrow to the right, forming an
		// arrow pointing right. The open state reverses this to point left.
		if( ! isShellVisible ) {
			final int lineLength = 5;
			int x1, y1;
			
			x1 = e.x+1;
			y1 = e.y+halfHeight - 2;
			e.gc.setAlpha( 128 );
			e.gc.drawLine( x1, y1, x1, y1+lineLength );
			
			x1++; y1++;
			e.gc.setAlpha( 96 );
			e.gc.drawLine( x1, y1, x1, y1+lineLength-2 );

			x1++; y1++;
			e.gc.setAlpha( 64 );
			e.gc.drawLine( x1, y1, x1, y1+lineLength-4 );
		
		}
		else {
			final int lineLength = 5;
			int x1, y1;
			
			x1 = e.x+1;
			y1 = e.y+halfHeight;
			e.gc.setAlpha( 64 );
			e.gc.drawLine( x1, y1, x1, y1+lineLength-4 );
			
			x1++; y1--;
			e.gc.setAlpha( 96 );
			e.gc.drawLine( x1, y1, x1, y1+lineLength-2 );

			x1++; y1--;
			e.gc.setAlpha( 128 );
			e.gc.drawLine( x1, y1, x1, y1+lineLength );
		
		}
	}


	/**
	 * The border and the shadow effect that is drawn at the right side and at the bottom 
	 */
	private void onShellPaint( PaintEvent e ) {
		paintShellBorder( e );
	}

	private void paintShellBorder( PaintEvent e ) {
		// Painting a 5px drop shadow ( from left to right )
		final int[] shading = { 100, 56, 42, 20, 12 };
		final Rectangle area = shell.getClientArea();
		
		if( isResizing ) {
			return;
		}

		// draw the border ( if enabled )
		if( drawBorder ) {
			final int x1 = area.x;
			final int y1 = area.y;
			// The 5 px subtracted keep the border clear of the shadow strip.
			final int x2 = x1 + area.width - 5 - 1;
			final int y2 = y1 + area.height - 5 - 1;
			
			e.gc.drawRectangle( x1, y1, x2 - x1, y2 - y1 );
		}
		
		if( ! drawShading ) {
			return;
		}

		// top right corner
		int x1 = area.x + area.width - 5;
		int y1 = area.y + 5;
		for( int i = 0; i < 5; ++i ) {
			for( int j = 0; j < 5; ++j ) {
				// Row i is shifted right by 5-i, so the corner fades upward. Column 0 gives 100>>5
				// = 3 in the top row and 100>>1 = 50 in the bottom row.
				e.gc.setAlpha( shading[j] >> (5-i) );
				e.gc.drawPoint( x1 + j, y1 + i );
			}
		}

		// bottom left corner
		x1 = area.x + 5;
		y1 = area.y + area.height - 5;
		
		for( int j = 0; j < 5; ++j ) {
			for( int i = 0; i < 5; ++i ) {
				// Columns use the shading values in reverse (12 up to 100 toward the right) and
				// rows halve downward. The rightmost column gives 100 in the top row and 100>>4 =
				// 6 in the bottom row.
				e.gc.setAlpha( shading[4-j] >> i );
				e.gc.drawPoint( x1 + j, y1 + i );
			}
		}
		
		// right bar
		x1 = area.x + area.width - 5;
		y1 = area.y + 10;
		int x2 = x1;
		int y2 = area.y + area.height - 5 - 1;

		// Each line moves 1 px outward and ends 1 px lower, so the right bar meets the bottom bar
		// diagonally.
		for( int i = 0; i < 5; ++i ) {
			e.gc.setAlpha( shading[i] );
			e.gc.drawLine( x1, y1, x2, y2 );
			++x1;
			x2 = x1;
			++y2;
		}
		
		// bottom bar
		x1 = area.x + 10;
		y1 = area.y + area.height - 5;
		x2 = area.x + area.width - 5;
		y2 = y1;

		// Each line moves 1 px down and ends 1 px further right, matching the right bar's
		// diagonal.
		for( int i = 0; i < 5; ++i ) {
			e.gc.setAlpha( shading[i] );
			e.gc.drawLine( x1, y1, x2, y2 );
			++y1;
			y2 = y1;
			++x2;
		}
	}

	
	// --- events ----------------------------------------------------
	

	/**
	 * Sets the height of the shell to the current height of the menu bar
	 */
	protected void onBarResize( ControlEvent e ) {
		if( ! bar.isDisposed() ) {
			Rectangle rectangle = bar.getBounds();
			setShellHeight( rectangle.height );
		}
	}


	private void onBarDispose() {
		if( ! shell.isDisposed() ) {
			// Hiding first removes the four Display filters, which otherwise would keep calling
			// into a disposed shell. setShellVisible checks disposal itself, so this order is
			// required.
			setShellVisible( false );
			shell.dispose();
		}
	}
	

	// --- MENU ------------------------------------------------------------------------
	

	/**
	 * Shows or hides the shell containing the quick menu.
	 */
	public void setShellVisible( boolean isShellVisible ) {
		if( this.isShellVisible == isShellVisible ) {
			return;
		}

		this.isShellVisible = isShellVisible;

		if( ! shell.isDisposed() ) {
			
			// Raises the shell above its siblings so it overlays the parent's content.
			shell.moveAbove( null );			
			shell.setCursor( null );
			// Resize state is reset on every change, so a drag never survives closing or
			// reopening.
			isMouseButtonPressed = false;
			isResizing = false;
			isInResizeArea = false;
			
			final Display display = shell.getDisplay();
			// Removing all filters before adding keeps each one registered at most once, however
			// often visibility flips. The filters see events from every widget on the display, so
			// ESC and mouse moves anywhere reach the shell handlers while it is open.
			display.removeFilter( SWT.MouseMove, shellMouseMoveListener );
			display.removeFilter( SWT.MouseUp, shellMouseButtonUpListener );
			display.removeFilter( SWT.MouseDown, shellMouseButtonDownListener );
			display.removeFilter( SWT.KeyDown, shellKeyDownListener );
			
			if( isShellVisible ) {
				display.addFilter( SWT.MouseMove, shellMouseMoveListener );
				display.addFilter( SWT.MouseUp, shellMouseButtonUpListener );
				display.addFilter( SWT.MouseDown, shellMouseButtonDownListener );
				display.addFilter( SWT.KeyDown, shellKeyDownListener );
			}

			if( isShellVisible )
				fadeInShell();
			else
				fadeOutShell();
		}

		if( ! bar.isDisposed() )
			bar.redraw();
		
		// The buffer space is reserved only while the shell is open and pinned.
		showBufferSpace( isShellVisible && isPinned );
	}

	
	private void fadeInShell() {
		if( ! isAnimated ) {
			// The width is set before showing, so the shell appears at full width.
			setShellWidthAbs( intendedShellWidth );
			shell.setVisible( true );
			return;
		}
		
		final int widthDiv = intendedShellWidth / SHELL_FADEIN_STEPS;
		
		Client.runInDisplayThread( new Runnable() { @Override public void run() {
			setShellWidthAbs( 0 );
			shell.setVisible( true );
		} }, true );

		final Runnable runnable = new Runnable() { @Override public void run() {
			setShellWidth( widthDiv );
			try { Thread.sleep( SHELL_FADEIN_STEP_TIME ); } catch( InterruptedException e ) {}
		} };				

		for( int i = 0; i < SHELL_FADEIN_STEPS; ++i ) {
			Client.runInDisplayThread( runnable, true );
		}
		
		Client.runInDisplayThread( new Runnable() { @Override public void run() {
			setShellWidthAbs( intendedShellWidth );
		} }, true );
	}
	
	
	private void fadeOutShell( ) {
		if( ! isAnimated ) {
			setShellWidthAbs( 0 );
			shell.setVisible( false );
			return;
		}
		
		final int widthDiv = intendedShellWidth / SHELL_FADEIN_STEPS;
		
		final Runnable runnable = new Runnable() { @Override public void run() {
			setShellWidth( -widthDiv );
			try { Thread.sleep( SHELL_FADEIN_STEP_TIME ); } catch( InterruptedException e ) {}
			shell.update();
		} };
		
		for( int i = 0; i < SHELL_FADEIN_STEPS; ++i ) {
			Client.runInDisplayThread( runnable, true );
		}
		
		Client.runInDisplayThread( new Runnable() { @Override public void run() {
			setShellWidthAbs( 0 );
			shell.setVisible( false );
		} }, true );
	}
	
	/**
	 * Hides or shows the menu bar.
	 */
	public void setVisible( boolean isVisible ) {
		if( this.isVisible == isVisible )  {
			return;
		}
		
		this.isVisible = isVisible;

		if( ! bar.isDisposed() ) {
			bar.setVisible( isVisible );
			barGridData.exclude = ! isVisible; // exclude the hidden bar from the GridLayout
		}

		// Showing or hiding the bar always closes the shell.
		setShellVisible( false );
	}
	

	/**
	 * Returns true if the bar is visible, otherwise false. 
	 */
	public boolean isVisible() {
		// Reports false once the shell is disposed, even if the flag is still set.
		if( shell.isDisposed() ) {
			return false;
		}
	
		return isVisible;
	}

	
	public boolean isShellVisible() {
		return isShellVisible;
	}
	
	
	public void applyTheme( AbstractTheme theme ) {
		this.theme = theme;
		
		if( theme != null ) {
			final Color color = theme.getClientBackgroundColor();
			if( ! bar.isDisposed() )
				bar.setBackground( color );
			if( ! shell.isDisposed() )
				UiUtils.setBackgroundRecursively( shell, color );
			if( ! bufferSpace.isDisposed() )
				UiUtils.setBackgroundRecursively( bufferSpace, color );
		}
	}

	
	public void hideShell() {
		setShellVisible( false );
	}

	
	public void setPinned( boolean isPinned ) {
		this.isPinned = isPinned;
		showBufferSpace( isVisible && isPinned );
	}

	public void showBufferSpace( boolean show ) {
		// Excluded and hidden together, so a hidden buffer takes no room in the layout.
		bufferGridData.exclude = ! show;
		bufferSpace.setVisible( show );
		
		if( show ) {
			updateBufferSpaceWidth( currentShellWidth );			
		}
		else {
			updateBufferSpaceWidth( 0 );
		}
	}
	
	public void redraw() {
		if( ! bar.isDisposed() )
			bar.redraw();
		if( ! shell.isDisposed() )
			shell.redraw();
	}


}
