/*
 * Draws a square incident traffic light icon that shows two states at once: the current threshold
 * state as a large symbol and the historic state as a colored band near the bottom plus a small
 * symbol. drawIncidentIcon is the only entry point. It scales one rounded rectangle into an outer
 * and an inner shape, fills them with radial gradients chosen by the current state, and then
 * layers the band and the signs on top. Every helper reuses the inherited transformer and resets
 * it with setToScale before use. Each helper undoes its own translations on g2 so the next helper
 * starts from the original origin.
 */
package com.dynatrace.diagnostics.portlets.chart.core.trafficlight.incident;

import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.InfoIncidentTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.OKTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.SevereTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.TrafficLightIcon;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint.CycleMethod;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import org.jfree.chart.plot.PlotRenderingInfo;

/**
 * Common background for Incident traffic light icons.
 */
public class IncidentTrafficLightIcon extends TrafficLightIcon {

	@Override
	public void draw(Graphics2D g2, Rectangle2D area, PlotRenderingInfo state) {
		// The generic draw has no way to receive the current and historic states, so callers must
		// use drawIncidentIcon instead.
		throw new UnsupportedOperationException("This method is not applicable for incident traffic light icons.");
	}

	public void drawIncidentIcon(Graphics2D g2, Rectangle2D area,
			PlotRenderingInfo state, ThresholdState current,
			ThresholdState historic) {

		// The icon is square and fills 92% of the smaller side of the area. For a 100x200 area,
		// width is 92 and offset is 92*0.0315, about 2.9.
		double width = Math.min(area.getWidth() * 0.92,
				area.getHeight() * 0.92);
		double offset = width * 0.005f * 6.3;

		RoundRectangle2D roundedRec = new RoundRectangle2D.Float();
		// A fixed 80-wide template shape. Its integer bounds width of 80 is the divisor for every
		// scale factor below.
		roundedRec.setRoundRect(0, 10, 80, 85, 25, 25);
		Rectangle bounds = roundedRec.getBounds();

		// The scale fits the template into width minus an offset on both sides. With width 92 that
		// gives (92-5.8)/80, about 1.078, and the inner scale is about 0.970.
		double outerScale = (width - offset * 2.0) / bounds.getWidth();
		double innerScale = outerScale * 0.9;

		// The transformer is shared state, so setToScale replaces any transform a previous step
		// left in it.
		transformer.setToScale(outerScale, outerScale);
		Shape outerShape = transformer.createTransformedShape(roundedRec);
		// The data area is registered from the outer shape, before any painting.
		setDataArea(area, outerShape, state);
		if (isShadowVisible()) {
			// The cast applies to width before the integer division, so a width of 92 gives a
			// shadow size of 92/15 = 6.
			super.paintBorderShadow(g2, (int) width / 15, area, outerShape);
		}

		drawOuterShape(g2, area, outerShape, current, historic);

		Point2D center = new Point2D.Float(
				(float) outerShape.getBounds().height / 9f,
				(float) outerShape.getBounds().height / 6f);

		// Math.max keeps the radius at least 1, because RadialGradientPaint rejects a radius that
		// is zero or negative.
		float radius = Math.max(1, (float) outerShape.getBounds().height);
		Point2D focus = new Point2D.Float(radius / 2.3f, radius / 2.3f);

		float[] dist = { 0.0f, 0.7f };
		// The inner face gradient depends on the current state. A null current state selects a
		// green gradient that starts semi-transparent.
		Color[] colors = null;
		if (current != null) {
			switch (current) {
			case severe:
				colors = new Color[] { new Color(251, 69, 41), new Color(251, 69, 41) };
				break;
			case warning:
				colors = new Color[] { new Color(255, 151, 0), new Color(255, 176, 0) };
				break;
			case informational:
				colors = new Color[] { new Color(30, 87, 189), new Color(37, 120, 207) };
				break;
			}
		} else {
			colors = new Color[] {
					ColorUtils.makeTransparent(150, new Color(107, 225, 138)),
					new Color(8, 150, 69) };
		}
		RadialGradientPaint outerPaint = new RadialGradientPaint(center,
				radius, focus, dist, colors, CycleMethod.NO_CYCLE);
		// This gradient is installed on g2 right before fillShapeCenter is called for the inner
		// shape.
		g2.setPaint(outerPaint);

		transformer.setToScale(innerScale, innerScale);
		Shape innerShape = transformer.createTransformedShape(roundedRec);
		fillShapeCenter(g2, area, innerShape);

		// The band is sized from outerShape, so it spans the full outer width.
		drawMaxField(g2, area, innerScale, outerShape, current, historic);

		// At most one historic block below runs, because each compares against a different
		// constant. A null historic state draws no small sign.
		if (historic == ThresholdState.severe) {
			Point2D centerS = new Point2D.Float(
					(float) outerShape.getBounds().height / 3f,
					(float) outerShape.getBounds().height / 3f);
			Point2D focusS = new Point2D.Float(radius, radius);
			float[] distS = { 0.5f, 0.95f, 1.0f };
			float radiusS = Math.max(1, (float) outerShape.getBounds().width);
			Color[] colorsS = { new Color(251, 67, 37), new Color(251, 138, 74),
					new Color(191, 27, 0) };
			RadialGradientPaint severePaint = new RadialGradientPaint(centerS,
					radiusS, focusS, distS, colorsS, CycleMethod.NO_CYCLE);
			g2.setPaint(severePaint);
			drawSevereSignSmall(g2, area, innerScale * 0.6, innerShape);
		}

		if (historic == ThresholdState.warning) {
			Point2D centerW = new Point2D.Float(
					(float) outerShape.getBounds().height / 3f,
					(float) outerShape.getBounds().height / 3f);
			Point2D focusW = new Point2D.Float(radius, radius);
			float[] distW = { 0.5f, 0.95f, 1.0f };
			float radiusW = Math.max(1, (float) outerShape.getBounds().width);
			Color[] colorsW = { new Color(255, 176, 0), new Color(255, 151, 0),
					new Color(255, 151, 0) };
			RadialGradientPaint warningPaint = new RadialGradientPaint(
					centerW, radiusW, focusW, distW, colorsW,
					CycleMethod.NO_CYCLE);
			g2.setPaint(warningPaint);
			// The factor 20 combines with the 0.07 inside drawWarningSymbolSmall, giving an
			// effective scale of 1.4 times innerScale.
			drawWarningSymbolSmall(g2, area, innerScale * 20.0, innerShape);
		}

		if (historic == ThresholdState.informational) {
			Point2D centerI = new Point2D.Float(
					(float) outerShape.getBounds().height / 9f,
					(float) outerShape.getBounds().height / 6f);

			float radiusI = Math.max(1, (float) outerShape.getBounds().height);
			Point2D focusI = new Point2D.Float(radius / 2.3f, radius / 2.3f);

			float[] distI = { 0.0f, 0.7f };
			Color[] colorsI = {
					ColorUtils.makeTransparent(10, new Color(30, 87, 189)),
					new Color(21, 107, 210) };
			RadialGradientPaint infoPaint = new RadialGradientPaint(centerI,
					radiusI, focusI, distI, colorsI, CycleMethod.NO_CYCLE);
			g2.setPaint(infoPaint);
			drawInfoSymbolSmall(g2, area, area.getWidth(), innerScale * 0.6,
					innerShape);
		}

		// The large symbol is drawn last so it sits above the band and the small sign. Their
		// effective scales are: severe 7x innerScale, warning 6x, info 3.6x (0.6*6), and the OK
		// check mark 8x outerScale.
		if (current != null) {
			switch (current) {
			case severe:
				drawSevereSign(g2, area, innerScale);
				break;
			case warning:
				drawWarningSymbol(g2, area, innerScale);
				break;
			case informational:
				drawInfoSymbol(g2, area, area.getWidth(), innerScale * 0.6);
				break;
			}
		} else {
			drawOKSign(g2, area, outerScale * 0.8);
		}

	}

	private void drawWarningSymbol(Graphics2D g2, Rectangle2D area,
			double innerScale) {
		Shape exlMark = TrafficLightIcon.createExclamationMark();
		transformer.setToScale(innerScale * 6.0, innerScale * 6.0);
		Shape exlMarkScaled = transformer.createTransformedShape(exlMark);

		// The symbol is centered horizontally. Vertically its own center offset is multiplied by
		// 1.2, which lifts it above the area center.
		double x = area.getCenterX() - exlMarkScaled.getBounds().getCenterX();
		double y = area.getCenterY() - exlMarkScaled.getBounds().getCenterY()
				* 1.2;
		// The translation is reverted after the fill so that g2 returns to its incoming origin.
		g2.translate(x, y);
		g2.setColor(new Color(251, 236, 186));
		g2.fill(exlMarkScaled);
		g2.translate(-x, -y);
	}

	private void drawOKSign(Graphics2D g2, Rectangle2D area, double outerScale) {
		Shape polygon = OKTrafficLightIcon.createCheckMarkSign();
		transformer.setToScale(outerScale * 10.0, outerScale * 10.0);
		Shape checkMark = transformer.createTransformedShape(polygon);

		double x = area.getCenterX() - checkMark.getBounds().getCenterX();
		double y = area.getCenterY() - checkMark.getBounds().getCenterY() * 1.2;
		g2.translate(x, y);

		g2.setColor(Color.DARK_GRAY);
		g2.fill(checkMark);

		// The 0.99 scale runs about the local origin, not the shape center. The white copy
		// therefore shrinks toward the top-left and leaves a thin dark-gray rim along the far
		// edges.
		g2.setColor(Color.WHITE);
		transformer.setToScale(0.99, 0.99);
		checkMark = transformer.createTransformedShape(checkMark);
		g2.fill(checkMark);

		g2.translate(-x, -y);
	}

	private void drawSevereSign(Graphics2D g2, Rectangle2D area,
			double innerScale) {
		Shape polygon = SevereTrafficLightIcon.createXMark();
		// The X mark is scaled to 7 times innerScale, a little larger than the warning and info
		// symbols.
		transformer.setToScale(innerScale * 7.0, innerScale * 7.0);
		Shape cross = transformer.createTransformedShape(polygon);

		double x = area.getCenterX() - cross.getBounds().getCenterX();
		double y = area.getCenterY() - cross.getBounds().getCenterY() * 1.2;
		g2.translate(x, y);

		g2.setColor(Color.DARK_GRAY);
		g2.fill(cross);

		g2.setColor(Color.WHITE);
		transformer.setToScale(0.99, 0.99);
		cross = transformer.createTransformedShape(cross);
		g2.fill(cross);

		g2.translate(-x, -y);
	}

	/**
	 * Draws a small X for a severe historic state, placed just left of center and lifted by its
	 * own height so that it sits inside the lower part of the inner shape.
	 */
	private void drawSevereSignSmall(Graphics2D g2, Rectangle2D area,
			double innerScale, Shape innerShape) {
		Shape polygon = SevereTrafficLightIcon.createXMark();
		// With the 0.6 passed in by the caller, the effective scale is 1.8 times innerScale.
		transformer.setToScale(innerScale * 3.0, innerScale * 3.0);
		Shape cross = transformer.createTransformedShape(polygon);

		double x = area.getCenterX() - innerShape.getBounds().width * 0.07;
		double y = area.getCenterY() + innerShape.getBounds().height / 1.9
				- cross.getBounds().getHeight();

		g2.translate(x, y);

		g2.setColor(Color.DARK_GRAY);
		g2.fill(cross);

		g2.setColor(Color.WHITE);
		transformer.setToScale(0.99, 0.99);
		cross = transformer.createTransformedShape(cross);
		g2.fill(cross);

		g2.translate(-x, -y);
	}

	private void drawWarningSymbolSmall(Graphics2D g2, Rectangle2D area,
			double innerScale, Shape innerShape) {
		Shape exlMark = TrafficLightIcon.createExclamationMark();
		transformer.setToScale(innerScale * 0.07, innerScale * 0.07);
		Shape exlMarkScaled = transformer.createTransformedShape(exlMark);

		double x = area.getCenterX();
		// The symbol's top is placed so that its bottom lands about half the inner height
		// (height/2.1) below the area center, which puts it on the band.
		double y = area.getCenterY() + innerShape.getBounds().height / 2.1
				- exlMarkScaled.getBounds().getHeight();

		g2.translate(x, y);
		g2.setColor(new Color(255, 255, 255));
		g2.fill(exlMarkScaled);
		g2.translate(-x, -y);
	}

	private void drawInfoSymbolSmall(Graphics2D g2, Rectangle2D area,
			double width, double innerScale, Shape innerShape) {
		// Draws the info icon in two layers: gray first, then white shifted one pixel left and
		// down, which leaves a gray edge showing on the right and top.
		GeneralPath infoIcon = InfoIncidentTrafficLightIcon.createInfoIcon();
		transformer.setToScale(innerScale * 1.5, innerScale * 1.5);
		Shape infoIconScaled = transformer.createTransformedShape(infoIcon);

		double x = area.getCenterX();
		double y = area.getCenterY() + innerShape.getBounds().height / 2.05
				- infoIconScaled.getBounds().getHeight();
		g2.translate(x, y);

		g2.setColor(new Color(150, 150, 150));
		g2.fill(infoIconScaled);
		g2.translate(-1, 1);

		g2.setColor(new Color(255, 255, 255));
		g2.fill(infoIconScaled);

		g2.setColor(new Color(0, 0, 0));
		// The stroke is only set when it is positive, because BasicStroke rejects a negative
		// width. The stroke stays set on g2 after this method returns.
		float strokeWidth = (float) (width * 0.005f);
		if (strokeWidth > 0) {
			g2.setStroke(new BasicStroke(strokeWidth));
		}

		// This single translate cancels both the (x, y) move and the (-1, 1) shadow offset,
		// bringing the net translation back to zero.
		g2.translate(1 - x, -1 - y);
	}

	/**
	 * Fills a full-width horizontal band whose color shows the historic state. A null historic
	 * state uses the same dark green as the OK gradient.
	 */
	private void drawMaxField(Graphics2D g2, Rectangle2D area,
			double innerScale, Shape innerShape, ThresholdState current,
			ThresholdState historic) {
		// The band's left edge is half the shape width left of center, and its top is 1/3.2 of the
		// height below center. Its height is 1/5.3 of the shape height.
		double x1 = area.getCenterX() - innerShape.getBounds().getWidth() / 2.0;
		double y1 = area.getCenterY() + innerShape.getBounds().getHeight()
				/ 3.2;
		double h = innerShape.getBounds().getHeight() / 5.3;
		double w = innerShape.getBounds().getWidth();

		// The rectangle is built at the local origin, so g2 is translated to the band position
		// first, and the translation is undone in reverse order after the fill.
		g2.translate(x1, 0);
		g2.translate(0, y1);
		Rectangle2D roundedRec = new Rectangle2D.Float();
		roundedRec.setRect(0, 0, w, h);

		Color color = null;
		if (historic != null) {
			switch (historic) {
			case severe:
				color = new Color(251, 69, 41);

				break;
			case warning:
				color = new Color(255, 176, 0);

				break;
			case informational:
				color = new Color(37, 120, 207);
				break;
			}
		} else {
			color = new Color(8, 150, 69);
		}
		g2.setColor(color);
		g2.fill(roundedRec);
		g2.translate(0, -y1);
		g2.translate(-x1, 0);

	}

	private void drawInfoSymbol(Graphics2D g2, Rectangle2D area, double width,
			double innerScale) {
		// Uses the same layered gray-then-colored fill as drawInfoSymbolSmall, but at full size,
		// centered like the other large symbols, and with a light blue face.
		GeneralPath exlMark = InfoIncidentTrafficLightIcon.createInfoIcon();
		transformer.setToScale(innerScale * 6.0, innerScale * 6.0);
		Shape exlMarkScaled = transformer.createTransformedShape(exlMark);

		double x = area.getCenterX() - exlMarkScaled.getBounds().getCenterX();
		double y = area.getCenterY() - exlMarkScaled.getBounds().getCenterY()
				* 1.2;
		g2.translate(x, y);

		g2.setColor(new Color(150, 150, 150));
		g2.fill(exlMarkScaled);
		g2.translate(-1, 1);

		g2.setColor(new Color(134, 226, 247));
		g2.fill(exlMarkScaled);

		g2.setColor(new Color(0, 0, 0));
		float strokeWidth = (float) (width * 0.005f);
		if (strokeWidth > 0) {
			g2.setStroke(new BasicStroke(strokeWidth));
		}

		// This translate undoes both the centering move and the one-pixel offset in a single step.
		g2.translate(1 - x, -1 - y);
	}

	/**
	 * Paints the outer rim with a radial gradient chosen by the current state. A severe state
	 * fades from white to red, and a null state uses the same green pair as the inner face.
	 */
	private void drawOuterShape(Graphics2D g2, Rectangle2D area,
			Shape outerShape, ThresholdState current, ThresholdState historic) {
		Point2D center = new Point2D.Float(
				(float) outerShape.getBounds().height / 3f,
				(float) outerShape.getBounds().height / 3f);

		// The radius is half the shape width, kept at least 1 for RadialGradientPaint. With
		// NO_CYCLE, points past the 0.85 stop keep the last color.
		float radius = Math.max(1, (float) outerShape.getBounds().width / 2f);
		Point2D focus = new Point2D.Float(radius, radius);

		float[] dist = { 0.5f, 0.85f };
		Color[] colors = null;
		if (current != null) {
			switch (current) {
			case severe:
				colors = new Color[] { Color.white, new Color(251, 69, 41) };
				break;
			case warning:
				colors = new Color[] { new Color(255, 176, 0),
						new Color(255, 151, 0) };
				break;
			case informational:
				colors = new Color[] { new Color(37, 120, 207),
						new Color(30, 87, 189) };
				break;
			}
		} else {
			colors = new Color[] {
					ColorUtils.makeTransparent(150, new Color(107, 225, 138)),
					new Color(8, 150, 69) };
		}
		RadialGradientPaint paint = new RadialGradientPaint(center, radius,
				focus, dist, colors, CycleMethod.NO_CYCLE);

		g2.setPaint(paint);
		fillShapeCenter(g2, area, outerShape);
	}

}
