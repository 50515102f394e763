/*
 * Extends the closest-center selection with a fallback that selects a whole series when the click
 * lies on the line joining that series' points. updatePaths must first be given the chart's
 * dataset and entities. It builds one closed path per series from the centers of its item
 * entities, sorted by item index. getSelectedEntities tests those paths only when the inherited
 * check finds nothing. On a path hit it returns one shared entity carrying the matched series
 * index and the dataset.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies;

import com.dynatrace.diagnostics.portlets.chart.core.MultiMap;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.JFreeChartEntity;
import org.jfree.chart.entity.PlotEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.xy.XYDataset;

/**
 * Strategy which returns an entity if the
 * click position lies between two entities.
 */
public class PathEntitySelectionStrategy extends ClosestEntitySelectionStrategy {

    /**
     * Maps series index to path. It stays empty until updatePaths runs, and the path fallback then
     * selects nothing.
     */
    private Map<Integer, Path2D> seriesPathMap = new HashMap<Integer, Path2D>();
    private static final Area DUMMY_AREA = new Area();
    /**
     * One static instance is reused for every series hit across all instances of this class. A
     * caller holding it sees its series index and dataset change on the next hit.
     */
    private static final XYItemEntity SERIES_ENTITY = new XYItemEntity(DUMMY_AREA, null, -1, 0, "", "");
    private XYDataset dataset;

    /**
     * Updates the internal path map with
     * new series paths.
     * @param dataset the dataset of the active chart.
     * @param entities the entity collection of
     * the active chart.
     */
    public void updatePaths(XYDataset dataset, EntityCollection entities) {
        this.dataset = dataset;
        Collection<ChartEntity> theEntities = new ArrayList<ChartEntity>(entities.getEntities());
        MultiMap<Integer, XYItemEntity> map = new MultiMap<Integer, XYItemEntity>();

        for (Iterator<ChartEntity> iterator = theEntities.iterator(); iterator.hasNext();) {
            ChartEntity next = iterator.next();

            if ( next instanceof JFreeChartEntity )
                 continue;

             if ( next instanceof PlotEntity )
                 continue;

            // Only item entities contribute; they are collected per series index, so each series
            // yields its own path.
            if ( next instanceof XYItemEntity ) {
                XYItemEntity xyItem = (XYItemEntity)next;
                map.put_2(xyItem.getSeriesIndex(), xyItem);
            }
        }

        // clean up, must have at least two points to generate path
        for (Iterator<Map.Entry<Integer, List<XYItemEntity>>> entryIterator = map.entrySet().iterator(); entryIterator.hasNext();) {
            Entry<Integer, List<XYItemEntity>> next = entryIterator.next();
            if ( next.getValue().size() < 2 )
                entryIterator.remove();
        }

        Map<Integer, Path2D> pathMap = new HashMap<Integer, Path2D>(map.size());
        Set<Entry<Integer, List<XYItemEntity>>> entrySet = map.entrySet();

        for (Entry<Integer, List<XYItemEntity>> entry : entrySet) {
            Integer series = entry.getKey();
            List<XYItemEntity> seriesEntities = entry.getValue();
            // Sorting by item index makes the path follow the series' data order rather than the
            // order of the entity collection.
            Collections.sort(seriesEntities, new Comparator<XYItemEntity> () {
                public int compare(XYItemEntity o1, XYItemEntity o2) {
                    return Integer.valueOf(o1.getItem()).compareTo(o2.getItem());
                }
            });

            XYItemEntity itemEntity = seriesEntities.get(0);
            Rectangle bounds = itemEntity.getArea().getBounds();
            Point2D[] points = new Point2D.Double[seriesEntities.size()];

            // Each point is the center of the entity's integer bounding rectangle; for example,
            // bounds at (10,20) of size 6x6 give (13,23).
            points[0] = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());

            for(int itemIdx = 1; itemIdx < seriesEntities.size(); itemIdx++) {
                itemEntity = seriesEntities.get(itemIdx);
                bounds = itemEntity.getArea().getBounds();
                points[itemIdx] = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
            }

            Path2D path = new Path2D.Double();
            path.moveTo(points[0].getX(), points[0].getY());

            for(int i = 1; i < points.length; i++) {
                path.lineTo(points[i].getX(), points[i].getY());
            }

            // Walking back along the same points to the second one makes the closed shape retrace
            // the line. Without it, closing would add an edge from the last point to the first and
            // enclose the area between them.
            for(int i = points.length-1; i >= 1; i--) {
                path.lineTo(points[i].getX(), points[i].getY());
            }

            path.closePath();
            pathMap.put(series, path);
        }

        this.seriesPathMap = pathMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public List<ChartEntity> getSelectedEntities(EntityCollection entities, int x, int y) {
        List<ChartEntity> retVal = super.getSelectedEntities(entities, x, y);

          // Path matching runs only when no entity center lies within the search radius, so a hit
          // on a point wins over a hit on a line.
          if ( retVal.isEmpty() ) {

              // Half the radius, rounded down, offsets the test square around the click. With the
              // default of 5 it is 2, giving a 5x5 square from x-2 to x+3.
              int distHalf = selectedDistance >> 1;

              Set<Entry<Integer, Path2D>> entrySet = seriesPathMap.entrySet();

              for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                Entry<Integer, Path2D> entry = (Entry<Integer, Path2D>)iterator.next();
                int seriesIdx = entry.getKey().intValue();
                Path2D seriesPath = entry.getValue();

                boolean onPath = seriesPath.intersects(x - distHalf, y - distHalf, selectedDistance, selectedDistance);

                // Only the first matching series is returned; where lines overlap, which one comes
                // first depends on the hash map's iteration order.
                if ( onPath ) {
                    SERIES_ENTITY.setSeriesIndex(seriesIdx);
                    SERIES_ENTITY.setDataset(dataset);
                    retVal.add(SERIES_ENTITY);
                    break;
                }
            }
        }

          return retVal;
    }
}
