/*
 * Wraps another table label provider and shortens each column's text so its measured pixel width
 * fits the column width of the given Tree. Depending on the mode, the ellipsis replaces text at
 * the start, the middle or the end. Widths come from stringExtent on a GC drawn over a private 1x1
 * image. Images come straight from the wrapped provider, and listener registration does nothing.
 * The GC and image are freed when the tree is disposed or dispose is called.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;

public class TextClippingLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * Start and end shortening stop once this many characters remain. Texts of 10 characters or
	 * fewer are never shortened by any strategy.
	 */
	private static final int MIN_TEXT_LENGTH = 3;
	private final String DEFAULT_ELLIPSIS = "...";
	private ITableLabelProvider labelProvider;
	private Image image;
	private GC gc;
	private Tree table;
	private ShortenStrategy strategy;
	
	private String ellipsis = DEFAULT_ELLIPSIS;
	
	public enum ShorteningMode {
		begin,
		middle,
		end
	}
	
	public TextClippingLabelProvider(ITableLabelProvider labelProvider, Tree table, ShorteningMode mode) {
		if (table == null) {
			throw new IllegalArgumentException("'table' is null.");
		}
		if (labelProvider == null) {
			throw new IllegalArgumentException("'labelProvider' is null.");
		}
		this.labelProvider = labelProvider;
		this.table= table;
		
		// A 1x1 8-bit image that only hosts a GC for measuring text; nothing is ever drawn to it.
		PaletteData pd = new PaletteData(0, 0, 0);
		ImageData data = new ImageData(1, 1, 8, pd);
		image= new Image(table.getDisplay(), data);
		gc= new GC(image);
		
		// Ties the GC and image to the tree's lifetime so they are released together with the
		// widget.
		table.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent disposeevent) {
				TextClippingLabelProvider.this.dispose();
			}
		});		

		strategy = getStrategy(mode);		
	}

	/**
	 * Each ShorteningMode value maps to exactly one strategy; a null mode makes the switch throw
	 * NullPointerException.
	 */
	private ShortenStrategy getStrategy(ShorteningMode mode) {
		ShortenStrategy strategy = null;
		switch (mode) {
		case begin:
			strategy = new ShortenBeginStrategy();
			break;
		case end:
			strategy = new ShortenEndStrategy();
			break;
		case middle:
			strategy = new ShortenMiddleStrategy();
			break;
		}
		return strategy;
	}
	
	/**
	 * Set the string for clipping information (e.g. '...'). Default is '...'.
	 * @param ellipsis the clipping text.
	 */
	public void setEllipsis(String ellipsis) {
		if (ellipsis == null) {
			throw new IllegalArgumentException("'ellipsis' is null.");
		}
		this.ellipsis = ellipsis;
	}
	
	/**
	 * Return the clipping text.
	 * @return the clipping text.
	 */
	public String getEllipsis() {
		return ellipsis;
	}
	
	private int getSize(String s) {
		Point point= gc.stringExtent(s);
		return point.x;
	}
	
	/**
	 * Column width in pixels; it is protected so subclasses can supply another limit.
	 */
	protected int getMaxSize(int col) {
		return table.getColumn(col).getWidth();
	}
	
	public Image getColumnImage(Object obj, int i) {
		return this.labelProvider.getColumnImage(obj, i);
	}

	public Image getImage(Object element){
		return this.getColumnImage(element, 0);
	}
	
	/**
	 * getText and getImage both use column 0.
	 */
	public String getText(Object element){
		return this.getColumnText(element, 0);
	}
	
	public String getColumnText(Object obj, int i) {
		String text = labelProvider.getColumnText(obj, i);
		// The wrapped provider must return non-null text, since every strategy measures the text
		// before any check.
		return strategy.cut(text, i);
	}

	public void addListener(ILabelProviderListener ilabelproviderlistener) {}


	/**
	 * The isDisposed guards make a second call do nothing, for example when the tree's dispose
	 * listener runs after an explicit dispose.
	 */
	public void dispose() {
		if (this.gc != null && !this.gc.isDisposed()) {
			this.gc.dispose();
		}

		if (this.image != null && !this.image.isDisposed()) {
			this.image.dispose();
		}
	}
	
	public boolean isLabelProperty(Object obj, String s) {
		return false;
	}

	public void removeListener(ILabelProviderListener ilabelproviderlistener) {
	}
	
	private class ShortenBeginStrategy implements ShortenStrategy {
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.client.domain.agent.instrumentation.TextClippingLabelProvider.ShortenStrategy#cut(java.lang.String, int)
		 */
		public String cut(String str, int column) {
			String text = str;
			int maxWidth = getMaxSize(column);

			int w= getSize(text);

			if (w > maxWidth && text.length() > 10) {
				StringBuilder sb = new StringBuilder(text);
				int textIdx = 0;
				// Drops one leading character per step and remeasures the ellipsis plus the rest.
				// It stops when the text fits or only MIN_TEXT_LENGTH characters remain; for a
				// 20-character text the last try is at textIdx 17.
				for (; w > maxWidth && textIdx < text.length() - MIN_TEXT_LENGTH; w= getSize(ellipsis + sb.substring(++textIdx, text.length()))) {
					;
				}
				// If the text still does not fit at the limit, it is returned unshortened, even
				// though it is too wide.
				if (w <= maxWidth) {
					text = ellipsis + sb.substring(textIdx, text.length());
				}
			}
			return text;
		}
	}
	
	private class ShortenEndStrategy implements ShortenStrategy {
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.client.domain.agent.instrumentation.TextClippingLabelProvider.ShortenStrategy#cut(java.lang.String, int)
		 */
		public String cut(String str, int column) {
			String text = str;
			int maxWidth = getMaxSize(column);
			
			int w = getSize(text);
			if (w > maxWidth && text.length() > 10) {
				StringBuilder sb = new StringBuilder(text);
				int textIdx = text.length();
				// Drops one trailing character per step and measures prefix plus ellipsis. It
				// stops when the result fits or the prefix is down to MIN_TEXT_LENGTH characters.
				for (; w > maxWidth && textIdx > MIN_TEXT_LENGTH; w= getSize(sb.substring(0, --textIdx) + ellipsis)) {
					;
				}
				// If the text still does not fit at the limit, it is returned unshortened, even
				// though it is too wide.
				if (w <= maxWidth) {
					text= sb.substring(0, textIdx) + ellipsis;
				}
			}
			return text;
		}
	}

	private class ShortenMiddleStrategy implements ShortenStrategy {
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.client.domain.agent.instrumentation.TextClippingLabelProvider.ShortenStrategy#cut(java.lang.String, int)
		 */
		public String cut(String str, int column) {
			String text = str;
			
			int maxWidth = getMaxSize(column);
			int w = getSize(text);

			if (w > maxWidth && text.length() > 10) {
				String textValue = text;
				
				int length = textValue.length();
				
				// Estimates the characters to remove from the overflow ratio. For example, 40
				// characters at 400 px in a 300 px column give round(0.95 * 40 * 0.25) =
				// round(9.5) = 10.
				int n = Math.round(0.95f * length * (1 - (float) maxWidth/w)); 
				// the 0.95 factor avoids clipping too many characters
				int mid = length/2;
				// With length 40 and n 10, mid is 20, start 15 and end 26, so indices 15 to 25 are
				// replaced; that is 11 characters, one more than n when n is even.
				int start = mid - n/2;
				int end = mid + n/2 + 1;
				
				// Each pass widens the cut by one character on both sides until the result is
				// strictly narrower than the column. If either bound leaves the text first, the
				// original text is returned.
				for (; start >= 0 && end < length; start--, end++) {
					String s1= textValue.substring(0, start);
					String s2= textValue.substring(end, length);
					String s= s1 + ellipsis + s2; 
					int l= getSize(s);
					if (l < maxWidth) {
						return s;
					}
				}
				text= textValue;
			}
			return text;
		}
	}	
	
	private interface ShortenStrategy {
		String cut(String text, int column);
	}	
}
