/*
 * Draws, for a range of nodes, one colored stripe for each distinct API string those nodes carry.
 * It also draws a legend of every API in the whole node list and returns a tooltip naming the API
 * under the mouse. initialize gathers the APIs of all nodes into allApis, which only the legend
 * reads. renderValue and getDescription rebuild the set for their own index range on each call.
 * Stripe colors are looked up by API string in the map given to the constructor, and the small
 * legend font is created on the first legend draw and released in dispose.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.BasicValueRenderer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;

public class APIRenderer extends BasicValueRenderer {

    protected HashSet<String> allApis = new HashSet<String>();
    protected HashMap<String, Color> apiColors = new HashMap<String, Color>();

    protected Font font = null;

    public APIRenderer(HashMap<String, Color> apiColors) {
        this.apiColors = apiColors;
    }

    @Override
    public void initialize(List<NodeInfo> nodeData) {
        super.initialize(nodeData);
        // Cleared first so that calling initialize again with new data does not keep APIs from the
        // previous node list.
        allApis.clear();
        getAggregatedValue(allApis, 0, nodeData.size());
    }

    protected HashSet<String> getAggregatedValue(int apiColorStartIndex, int apiColorEndIndex) {
        // The range length is only a capacity hint; the set holds distinct strings, so it can end
        // up smaller.
        HashSet<String> apis = new HashSet<String>(apiColorEndIndex - apiColorStartIndex);
        getAggregatedValue(apis, apiColorStartIndex, apiColorEndIndex);
        return apis;
    }

    /**
     * Adds the API strings of nodes start (inclusive) to end (exclusive) into the given set, so
     * duplicates across nodes collapse. A node without API strings but with a meta method logs a
     * warning, and a node with neither is skipped silently.
     */
    protected void getAggregatedValue(HashSet<String> set, int apiColorStartIndex, int apiColorEndIndex) {
        for (int i = apiColorStartIndex; i < apiColorEndIndex; ++i) {
            NodeInfo info = nodeData.get(i);
            if (info.getApiStrings() != null) {
                set.addAll(Arrays.asList(info.getApiStrings()));
            } else if (info.getMetaMethod() != null) {
                Logger logger = Logger.getLogger(APIRenderer.class.getName());
                // The guard avoids the String.format cost when warnings are not logged.
                if (logger.isLoggable(Level.WARNING)) {
                    logger.warning(String.format("no apis on node #%d: %s - %s (%s)", i, info.getSpecialMethodName(), info.getMetaMethod(), info.getClass()));
                }
            }
        }
    }

    public void renderValue(int apiColorStartIndex, int apiColorEndIndex, GC gc, int x, int y, int width, int height) {
        HashSet<String> apis = getAggregatedValue(apiColorStartIndex, apiColorEndIndex);

        int apiWidth, apiOff;


        if (apis.size() > 0) {
            Color bg = gc.getBackground();
            // Each API gets an equal slot minus a 1 px gap; e.g. width 100 and 3 APIs give 100/3 =
            // 33, minus 1 = 32 px, drawn at x, x+33 and x+66.
            apiWidth = (int) (width / (double) apis.size()) - 1;
            apiOff = x;

            for (String api : apis) {
                gc.setBackground(apiColors.get(api));
                gc.fillRectangle(apiOff, y, apiWidth, height);
                apiOff += apiWidth + 1;
            }
            // Steps back over the last gap and fills any remainder in the last API's color; in the
            // example apiOff ends at x+99, becomes x+98 and a 2 px strip reaches x+100.
            --apiOff;
            if (apiOff < x + width) {
                gc.fillRectangle(apiOff, y, x + width - apiOff, height);
            }

            // Restores the caller's background so later drawing on the same GC is unaffected.
            gc.setBackground(bg);
        }
    }

    public void renderLegend(GC gc, int x, int y, int width, int height) {

        Font regular = gc.getFont();

        // A 5-point copy of the GC's current font, built once and reused until dispose frees it.
        if (font == null) {
            FontData template = regular.getFontData()[0];
            template.height = 5f;
            font = new Font(gc.getDevice(), template);
        }

        gc.setFont(font);
        int textHeight = gc.getFontMetrics().getHeight();

        int apiWidth, apiOff, draw;
        // Swatch height is a third of the space left above the text, capped at 10 px; e.g. height
        // 40 and text height 12 give 28/3 = 9.
        draw = Math.min((height - textHeight) / 3, 10);

        if (allApis.size() > 0) {
            Color bg = gc.getBackground();
            apiWidth = (int) (width / (double) allApis.size()) - 1;
            apiOff = x;

            for (String api : allApis) {
                gc.setBackground(apiColors.get(api));
                gc.fillRectangle(apiOff, y, apiWidth, draw);
                gc.drawText(api, apiOff, y + draw, true);
                apiOff += apiWidth + 1;
            }
            --apiOff;
            if (apiOff < x + width) {
                gc.fillRectangle(apiOff, y, x + width - apiOff, draw);
            }

            gc.setBackground(bg);
        }

        gc.setFont(regular);

        // The "API" label is drawn in black with the regular font, anchored to the bottom of the
        // legend area.
        gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
        textHeight = gc.getFontMetrics().getHeight();
        gc.drawText("API", x, y + height - textHeight, true);
    }

    public String getDescription(int mouseX, int mouseY, int apiColorStartIndex, int apiColorEndIndex, int x, int y, int width, int height) {
        HashSet<String> apis = getAggregatedValue(apiColorStartIndex, apiColorEndIndex);

        if (apis.size() > 0) {
            // Slot width here is width/size without the 1 px gap, with a floor of 1 to avoid
            // dividing by zero; e.g. width 100 and 3 APIs give 33, so mouseX - x = 70 selects
            // index 2.
            int apiWidth = Math.max(1, (int) (width / (double) apis.size()));

            int index = (mouseX - x) / apiWidth;

            // A mouse position past the last slot has no API, so null is returned.
            if (index >= apis.size()) {
                return null;
            }


            return apis.toArray()[index].toString();

        }

        return null;
    }

    public void dispose() {
        if (font != null) {
            // Nulled after disposal so a later legend draw builds a fresh font.
            font.dispose();
            font = null;
        }

        super.dispose();
    }
}
