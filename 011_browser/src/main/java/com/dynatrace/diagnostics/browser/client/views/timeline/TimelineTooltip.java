/*
 * Builds hover tooltips for the timeline canvas. show renders the hovered annotations into the
 * writer of the StyledTextTooltip, then hides the tooltip when nothing was written or shows it
 * offset from the pointer. appendTooltip writes one block per annotation: a bold title followed by
 * timing, with blocks separated by blank lines. Network requests get their phase durations, other
 * activities their title and duration, and anything else its toString.
 */
package com.dynatrace.diagnostics.browser.client.views.timeline;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.FirefoxRenderActivity;
import com.dynatrace.diagnostics.browser.server.model.Link;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;
import com.dynatrace.diagnostics.timeline.canvas.StyledTextTooltip;
import com.dynatrace.diagnostics.timeline.canvas.Tooltip;
import com.dynatrace.diagnostics.timeline.component.CanvasAnnotationWithTimestamp;
import com.dynatrace.diagnostics.browser.client.sdk.text.StyledTextWriter;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class TimelineTooltip implements Tooltip {

	private final StyledTextTooltip tooltip;
	
    public TimelineTooltip(Shell shell) {
        this.tooltip = new StyledTextTooltip(shell);
    }

	@Override
	public void show(List<CanvasAnnotation> selection, int x, int y) {
		StyledTextWriter writer = getTooltip(selection, tooltip.getWriter());
		if(writer.isEmpty()) {
			tooltip.hide();
		} else {
			// Placed 100 pixels left of and 21 pixels below the pointer.
			tooltip.show(writer, x - 100, y + 21);
		}
	}

	@Override
	public void hide() {
		tooltip.hide();
	}
	
    /**
     * Appends to the writer passed in and returns that same writer.
     */
    public static StyledTextWriter getTooltip(List<CanvasAnnotation> objects, StyledTextWriter writer) {
        appendTooltip(objects, writer);
        return writer;
    }
	private static void appendTooltip(List<CanvasAnnotation> objects, StyledTextWriter writer) {
		// sep is empty for the first block and a blank line afterwards, so the text never starts
		// with blank lines.
		String sep = "";
		int count = 0;
		for (CanvasAnnotation annotation : objects) {
			// Stays -1 for annotations without a timestamp, and that value is still formatted as
			// the start.
			long time = -1;
			if(annotation instanceof CanvasAnnotationWithTimestamp) {
				time =  ((CanvasAnnotationWithTimestamp)annotation).time;
			}
			Object object = annotation.data;
			if (object instanceof NetworkActivity) {
				writer.text(sep);
				sep = "\n\n";
				NetworkRequest request = ((NetworkActivity) object).getRequest();
				String url = request.url;
				// URLs longer than 100 characters are cut to 97 plus three dots, so a
				// 150-character URL shows as exactly 100 characters.
				if (url.length() > 100)
					url = url.substring(0, 97) + "...";
				if (request.isXHR()) {
					writer.bold("XHR of " + url);
				} else {
					writer.bold(url);
				}
				writer.text("\n  ");
				
				writer.text("Start: ");
				// Network start and durations are shown in seconds, while activity durations
				// further down are shown in milliseconds.
				writer.text(Formatter.getDurationInSecondsAndMillis(time));
				writer.text(" s, ");
				
				writer.text("Duration: ");
				writer.text(Formatter.getDurationInSecondsAndMillis(request.getActiveDuration()));
				writer.text(" s");
				// Each phase is added only when the request has it, in the order DNS, connect,
				// server, transfer.
				if (request.hasDns()) {
					writer.text(", DNS: ");
					writer.text(Formatter.getDurationInSecondsAndMillis(request.getDnsDuration()));
					writer.text(" s");
				}
				if (request.hasConnect()) {
					writer.text(", Connect: ");
					writer.text(Formatter.getDurationInSecondsAndMillis(request.getConnectDuration()));
					writer.text(" s");
				}
				if (request.hasRequest()) {
					writer.text(", Server: ");
					writer.text(Formatter.getDurationInSecondsAndMillis(request.getResponseDuration()));
					writer.text(" s");
				}
				if (request.hasResponse()) {
					writer.text(", Transfer: ");
					writer.text(Formatter.getDurationInSecondsAndMillis(request.getTransferDuration()));
					writer.text(" s");
				}

			} else if (object instanceof Activity) {
				Activity activity = (Activity) object;
				writer.text(sep);
				sep = "\n\n";
				
				String details = activity.getDetails();
				StringBuilder title = new StringBuilder();
				// Title rule: use the activity's own details. Without them, use the parent's link
				// name or name, adding " triggered by " and the root's details when the root has
				// any. With no parent, fall back to the activity's name.
				if (details == null) {
					Activity root = activity.getRoot();
					Activity parent = activity.getParent();
					if (parent != null) {
						if (parent instanceof Link) {
							title.append(((Link) parent).getLinkName());
						} else {
							title.append(parent.getName());				
						}
						String rootDetails = root.getDetails();
						if (rootDetails != null) {
							title.append(" triggered by ").append(rootDetails);
						}
					} else {
						title.append(activity.getName());
					}
				} else {
					title.append(details);
				}
				writer.bold(title.toString());
				writer.text("\n  ");
				
				
				writer.text("Start: ");
				writer.text(Formatter.getDurationInSecondsAndMillis(time));
				writer.text(" s, ");

				writer.text("Duration: ");
				writer.text(Formatter.getDurationInMillisecondsAndMicros(activity.getDuration()));
				writer.text(" ms");
				
				if (object instanceof FirefoxRenderActivity) {
					FirefoxRenderActivity render = (FirefoxRenderActivity) activity;

					// The region line is written only for a non-negative top left x.
					if (render.getTopLeftX() >= 0) {
						writer.text("\n  ");
						
						writer.text("Region: ");
						writer.text("top left x: " + render.getTopLeftX() + ", ");
						writer.text("top left y: " + render.getTopLeftY() + ", ");
						writer.text("width: " + render.getWidth() + ", ");
						writer.text("height: " + render.getHeight() + " ");
					}
				}
			} else  {
				writer.text(sep);
				sep = "\n\n";
				// Other data types are shown by their toString alone, with no timing.
				writer.bold(object.toString());
			}
			// Counts every written block; after the fourth the list ends with an ellipsis, even
			// when no fifth annotation exists.
			if (++count == 4) {
				writer.text("\n\n...");
				break;
			}
		}
	}
}
