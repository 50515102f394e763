/*
 * Wraps a JFreeChart in an SWT ChartComposite, styles it with a white theme, and turns chart
 * clicks, double clicks and mouse moves into typed callbacks for pie sections, XY items and
 * category items. Listeners go through addChartListener. It registers them with the composite for
 * clicks and moves, and keeps them in a list so the composite's double-click override can reach
 * them. ChartMouseListenerAdapter remembers the entity of the last click, so a following double
 * click knows what was hit. Tooltip builds on it to show a delayed popup that subclasses fill. The
 * two static create methods build sample pie and time-series charts.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.wrapper;

import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartTheme;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

public class GenericJFreeChartWrapper {

    /**
     * Both themes are initialised before the static block below runs, because static initialisers
     * run in source order; moving these fields after the block would pass null to ChartFactory.
     */
    private static final ChartTheme brightTheme = createTheme();
    private static final ChartTheme darkTheme = createDarkTheme();

    private ChartComposite chartComposite;
    /**
     * Never reassigned in this class, so every wrapped chart gets the bright theme.
     */
    private ChartTheme currentTheme = brightTheme;
    /**
     * Holds every listener given to addChartListener, in the order added. The double-click
     * override walks this list because JFreeChart's ChartMouseListener has only click and move
     * callbacks.
     */
    private List<ChartMouseListenerAdapter> mouseAdapters;

    static {
        // Sets the theme ChartFactory applies to every chart it creates from now on, and turns bar
        // shadows off globally, so the sample charts below come out already styled.
        ChartFactory.setChartTheme(brightTheme);
        BarRenderer.setDefaultShadowsVisible(false);
    }

    /**
     * Builds the composite around the given chart, makes it fill a GridLayout parent, and applies
     * the current theme to the chart, so charts not built through ChartFactory get the same look.
     */
    public GenericJFreeChartWrapper(Composite parent, int style, JFreeChart chart) {
        // The boolean flags switch on off-screen buffering and leave out the library's properties,
        // save, print and zoom menu entries and its own tooltips.
        chartComposite = new ChartComposite(parent, style, chart, 5000, 5000, 0, 0, 5000, 5000, true, false, false, false, false, false) {
            // Replaces the composite's default double-click handling. Each adapter reacts to the
            // entity it stored on the click that SWT delivers before the double click.
            @Override
            public void mouseDoubleClick(MouseEvent mouseevent) {
                for (ChartMouseListenerAdapter adapter : mouseAdapters) {
                    adapter.handleDoubleClick();
                }
            }

            @Override
            public void mouseUp(MouseEvent event) {
                // Button 3 is the right mouse button; without an attached menu nothing happens.
                if (event.button == 3 && getMenu() != null) {//right click
                    // Event coordinates are relative to the composite, while Menu.setLocation
                    // expects display coordinates, hence the conversion.
                    Point pt = toDisplay(event.x, event.y);
                    getMenu().setLocation(pt.x, pt.y);
                    getMenu().setVisible(true);
                }
            }
        };
        mouseAdapters = new ArrayList<ChartMouseListenerAdapter>();

        //Fill the parent when it uses a grid layout
        if (parent.getLayout() instanceof GridLayout) {
            GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
            chartComposite.setLayoutData(layoutData);
        }

        currentTheme.apply(chart);

        chart.addChangeListener(new ChartChangeListener() {
            @Override
            public void chartChanged(ChartChangeEvent chartchangeevent) {

            }
        });
    }

    //Theme that uses the chart background for pie labels and removes legend borders
    private static class ExtendedTheme extends StandardChartTheme {
        private static final long serialVersionUID = 1L;

        public ExtendedTheme(String name) {
            super(name);
        }

        /**
         * Gives pie label boxes the chart background paint (white in the bright theme), so the
         * boxes blend into the chart.
         */
        @Override
        protected void applyToPiePlot(PiePlot plot) {
            super.applyToPiePlot(plot);
            plot.setLabelBackgroundPaint(getChartBackgroundPaint());
        }

        @Override
        protected void applyToTitle(Title title) {
            super.applyToTitle(title);
            // Only legends lose their border; text titles keep what the standard theme gives them.
            if (title instanceof LegendTitle) {
                LegendTitle lt = (LegendTitle) title;
                lt.setBorder(0, 0, 0, 0);
            }
        }
    }

    /**
     * Sets white chart, plot, outline and legend backgrounds and takes fonts from ChartStyle.
     * StandardBarPainter and StandardXYBarPainter draw flat bars, and shadows are off.
     */
    private static ChartTheme createTheme() {
        StandardChartTheme theme = new ExtendedTheme("standard");

        theme.setLegendBackgroundPaint(Color.WHITE);
        theme.setChartBackgroundPaint(Color.WHITE);
        theme.setPlotBackgroundPaint(Color.WHITE);
        theme.setPlotOutlinePaint(Color.WHITE);
        theme.setRegularFont(ChartStyle.LEGEND_FONT);
        theme.setSmallFont(ChartStyle.TITLE_FONT_SMALL);
        theme.setLargeFont(ChartStyle.TITLE_FONT_LARGE);
        theme.setLegendBackgroundPaint(Color.WHITE);
        theme.setLabelLinkStyle(PieLabelLinkStyle.STANDARD);
        theme.setShadowVisible(false);
        theme.setBarPainter(new StandardBarPainter());
        theme.setXYBarPainter(new StandardXYBarPainter());
        return theme;
    }

    /**
     * Keeps the standard theme's colours and shares only the regular font and the flat bar
     * painters with the bright theme.
     */
    private static ChartTheme createDarkTheme() {

        StandardChartTheme theme = new ExtendedTheme("dark");
        theme.setRegularFont(ChartStyle.LEGEND_FONT);
        theme.setBarPainter(new StandardBarPainter());
        theme.setXYBarPainter(new StandardXYBarPainter());
        return theme;
    }

    /**
     * Both registrations are needed: the composite delivers clicks and moves, and the list is what
     * the double-click override iterates. Adding the same listener twice puts it in the list
     * twice, so it sees each double click twice.
     */
    public void addChartListener(ChartMouseListenerAdapter listener) {
        chartComposite.addChartMouseListener(listener);
        mouseAdapters.add(listener);
    }

    public JFreeChart getChart() {
        return chartComposite.getChart();
    }

    public ChartComposite getComposite() {
    	return chartComposite;
    }

    public static void main(String[] args) {
    }

    /**
     * Builds a time-series chart of random values on c and attaches a tooltip showing the hovered
     * item's series index.
     */
    public static void createTest2(Composite c) {
        XYSeriesCollection xysc = new XYSeriesCollection();
        XYSeries s1 = new XYSeries("key");
        xysc.addSeries(s1);

        long now = System.currentTimeMillis();
        Random random = new Random();

        // one value per hour over one week
        for (long l = now; l < now + 604800000L; l += 3600000L) {
        	// Adds 168 points, one per hour starting now, each a random integer from 0 to 999.
        	s1.add(l, random.nextInt(1000));
		}

        JFreeChart chart = ChartFactory.createTimeSeriesChart("title", "xaxis", "yaxis", xysc, true, false, false);
        GenericJFreeChartWrapper gw = new GenericJFreeChartWrapper(c, SWT.NONE, chart);
        gw.addChartListener(new Tooltip() {
        	@Override
        	protected boolean addTooltip(XYItemEntity entity, Composite rootComposite, SummaryDetailsProvider<?> provider) {
        		Composite table = provider.createTable(rootComposite, 2);
        		provider.createTableDataCell(table, "index:");
        		provider.createTableDataCell(table, String.valueOf(entity.getSeriesIndex()));
        		return true;
        	}
		});
    }

    /**
     * Builds a ten-section pie on shell, with a tooltip showing the hovered section key and a
     * click listener that explodes sections.
     */
    public static void createTest(Composite shell) {
        DefaultPieDataset dataset = new DefaultPieDataset();
        for (int i = 0; i < 10; i++) {
            // Section i gets key "series " plus i and value i, inserted at position i so order
            // follows i; section 0 has value 0.
            dataset.insertValue(i, "series " + String.valueOf(i), i);
        }

        JFreeChart pie = ChartFactory.createPieChart("title", dataset, true, false, false);

        GenericJFreeChartWrapper gw = new GenericJFreeChartWrapper(shell, SWT.NONE, pie);
        gw.addChartListener(new Tooltip() {
        	@Override
        	protected boolean addTooltip(PieSectionEntity entity, Composite rootComposite, SummaryDetailsProvider<?> provider) {
        		Composite table = provider.createTable(rootComposite, 2);
				provider.createTableDataCell(table, "index:");
				provider.createTableDataCell(table, entity.getSectionKey().toString());
				return true;
        	}
		});
        // A click on a section pulls it out by 0.3; a click anywhere else puts every section back.
        // Earlier explosions stay when another section is clicked, since only a miss resets them.
        gw.addChartListener(new ChartMouseListenerAdapter() {
        	@Override
        	protected boolean handlePieClick(JFreeChart jFreeChart, PieSectionEntity entity) {
        		PiePlot plot = (PiePlot) jFreeChart.getPlot();
        		plot.setExplodePercent(entity.getSectionKey(), 0.3);
        	 	return true;
        	}

        	@Override
        	protected boolean handleClick(ChartMouseEvent event) {
        		// super.handleClick returns what handlePieClick returned, so b is false for any
        		// click outside a pie section.
        		boolean b = super.handleClick(event);

        		if (!b) {
            		PiePlot plot = (PiePlot) event.getChart().getPlot();
            		PieDataset ds = plot.getDataset();
            		for (int i = 0; i < ds.getItemCount(); i++) {
                		plot.setExplodePercent(ds.getKey(i), 0);
    				}
        		}

        		return b;
        	}
		});
    }

    /**
     * Routes JFreeChart mouse events to an overridable method chosen by the type of entity under
     * the cursor; every hook returns false unless a subclass overrides it. chartMouseClicked and
     * chartMouseMoved ignore the boolean results; only subclasses calling the handlers use them.
     */
    public static class ChartMouseListenerAdapter implements ChartMouseListener {
        /**
         * Holds the event of the last click on a pie section, XY item or category item, or null
         * when the last click hit anything else; handleDoubleClick reads it.
         */
        private ChartMouseEvent handleableEvent;

        @Override
        public void chartMouseClicked(ChartMouseEvent event) {
            handleClick(event);
        }

        protected boolean handleClick(ChartMouseEvent event) {
        	// Cleared first, so a click on an empty area makes the next double click do nothing.
        	handleableEvent = null;
        	if (isHandleableEntity(event.getEntity())) {
        		handleableEvent = event;
        	}

            ChartEntity entity = event.getEntity();
            boolean handled = false;

            // Other entity kinds, or a null entity, leave handled false.
            if (entity instanceof PieSectionEntity) {
                handled = handlePieClick(event.getChart(), (PieSectionEntity) entity);
            } else if (entity instanceof XYItemEntity) {
            	handled = handleXYClick(event.getChart(), (XYItemEntity) entity);
            } else if (entity instanceof CategoryItemEntity) {
            	handled = handleCategoryClick(event.getChart(), (CategoryItemEntity) entity);
            }

            return handled;
        }

        protected boolean handleXYClick(JFreeChart jFreeChart, XYItemEntity entity) {
        	return false;
        }

        protected boolean handlePieClick(JFreeChart jFreeChart, PieSectionEntity entity) {
        	return false;
        }

        protected boolean handleCategoryClick(JFreeChart jFreeChart, CategoryItemEntity entity) {
        	return false;
        }

        /**
         * Called by the wrapper's composite, not by JFreeChart. It dispatches on the entity stored
         * by the preceding click; for example, a double click on a pie section reaches
         * handlePieDoubleClick with that section.
         */
        protected boolean handleDoubleClick() {
        	boolean handled = false;

        	if (handleableEvent != null) {
        		ChartEntity entity = handleableEvent.getEntity();

        		if (entity instanceof PieSectionEntity) {
        			handled = handlePieDoubleClick(handleableEvent.getChart(), (PieSectionEntity) entity);
        		} else if (entity instanceof XYItemEntity) {
        			handled = handleXYDoubleClick(handleableEvent.getChart(), (XYItemEntity) entity);
        		} else if (entity instanceof CategoryItemEntity) {
        			handled = handleCategoryDoubleClick(handleableEvent.getChart(), (CategoryItemEntity) entity);
        		}
        	}

        	return handled;
        }

        protected boolean handleXYDoubleClick(JFreeChart jFreeChart, XYItemEntity entity) {
        	return false;
        }

        protected boolean handlePieDoubleClick(JFreeChart jFreeChart, PieSectionEntity entity) {
        	return false;
        }

        protected boolean handleCategoryDoubleClick(JFreeChart jFreeChart, CategoryItemEntity entity) {
        	return false;
        }

        @Override
        public void chartMouseMoved(ChartMouseEvent event) {
            handleMove(event);
        }

        /**
         * Uses the same dispatch as handleClick but stores nothing, so moves never change what a
         * double click acts on.
         */
        protected boolean handleMove(ChartMouseEvent event) {
            ChartEntity entity = event.getEntity();
            boolean handled = false;

            if (entity instanceof PieSectionEntity) {
            	handled = handlePieMove(event.getChart(), (PieSectionEntity) entity);
            } else if (entity instanceof XYItemEntity) {
            	handled = handleXYMove(event.getChart(), (XYItemEntity) entity);
            } else if (entity instanceof CategoryItemEntity) {
            	handled = handleCategoryMove(event.getChart(), (CategoryItemEntity) entity);
            }

            return handled;
        }

        protected boolean handleXYMove(JFreeChart jFreeChart, XYItemEntity entity) {
        	return false;
        }

        protected boolean handlePieMove(JFreeChart jFreeChart, PieSectionEntity entity) {
        	return false;
        }

        protected boolean handleCategoryMove(JFreeChart chart, CategoryItemEntity entity) {
        	return false;
        }

        protected static boolean isPieEntity(ChartEntity entity) {
            return entity instanceof PieSectionEntity;
        }

        protected static boolean isXYEntity(ChartEntity entity) {
            return entity instanceof XYItemEntity;
        }

        protected static boolean isCategoryEntity(ChartEntity entity) {
            return entity instanceof CategoryItemEntity;
        }

        /**
         * True for the three entity kinds the handlers dispatch on; false for null and for any
         * other ChartEntity.
         */
        protected static boolean isHandleableEntity(ChartEntity entity) {
            return isPieEntity(entity) || isXYEntity(entity) || isCategoryEntity(entity);
        }

    }

    /**
     * Shows a popup for the entity under the mouse after a delay. Subclasses fill it by overriding
     * the typed addTooltip methods and returning true.
     */
    public static class Tooltip extends ChartMouseListenerAdapter {
    	/**
    	 * Holds the entity the popup was last built for; hide keeps it, so returning to the same
    	 * entity takes the not-visible branch below.
    	 */
    	private ChartEntity last;
    	private final SummaryTooltip st = SummaryTooltip.getInstance();
    	private final SummaryDetailsProvider<?> sdp = new SummaryDetailsProvider();
    	/**
    	 * Milliseconds between building the popup and making it visible.
    	 */
    	private final int delay;

    	public Tooltip() {
    		this.delay = 100;
    	}

    	public Tooltip(int delay) {
    		// Clamped to 0..1000 ms: 2500 becomes 1000, and -5 becomes 0.
    		this.delay = Math.max(0, Math.min(1000, delay));
    	}

        @Override
        protected boolean handleMove(ChartMouseEvent event) {
            boolean b = false;
            ChartEntity entity = event.getEntity();
            if (isPieEntity(entity) || isXYEntity(entity) || isCategoryEntity(entity)) {
            	// On the first hover, the popup is built and scheduled.
            	if (last == null) {
            		show(entity);
            		last = entity;
            	} else if (!last.equals(entity)) {
                	hide();
                	show(entity);
                	last = entity;
            	} else if (last.equals(entity) && !st.isVisible()) {
            		show(entity);
            	}
            } else {
            	// Any other area hides the popup but leaves last unchanged.
            	hide();
            }

            return b;
        }

        /**
         * Clears the popup and lets the subclass add content. Only when content was added does it
         * pack the popup, place it at the cursor and schedule it; with nothing added, no timer is
         * set.
         */
        private void show(ChartEntity entity) {
        	st.reset();
        	if (addTooltip(entity, st.getRootComposite(), sdp)) {
            	st.pack();
            	st.setLocation(Display.getDefault().getCursorLocation());
        		schedule(delay);
        	}
        }
        private void deSchedule() {
            // SWT treats a negative delay as cancelling a pending run of the same runnable.
            Display.getDefault().timerExec(-1, tooltipRunnable);
        }

		private void schedule(int delay) {
			// Cancelling first keeps at most one pending show, so rapid moves restart the delay
			// instead of stacking timers.
			deSchedule();
			Display.getDefault().timerExec(delay, tooltipRunnable);
		}

		/**
		 * Runs on the UI thread after the delay and only makes the popup visible; show already set
		 * its content and position.
		 */
		private final Runnable tooltipRunnable = new Runnable() {
			public void run() {
				st.setVisible(true);
			}
		};

		/**
		 * Casts to the concrete entity type so overload resolution picks the typed method a
		 * subclass overrides; other entity types give false.
		 */
		private boolean addTooltip(ChartEntity entity, Composite rootComposite, SummaryDetailsProvider<?> provider) {
			boolean b = false;
        	if (isPieEntity(entity)) {
        		b = addTooltip((PieSectionEntity) entity, rootComposite, provider);
        	} else if (isXYEntity(entity)) {
        		b = addTooltip((XYItemEntity) entity, rootComposite, provider);
        	} else if (isCategoryEntity(entity)) {
        		b = addTooltip((CategoryItemEntity) entity, rootComposite, provider);
        	}
        	return b;
		}

		protected boolean addTooltip(PieSectionEntity entity, Composite rootComposite, SummaryDetailsProvider<?> provider) {
			return false;
		}

		protected boolean addTooltip(XYItemEntity entity, Composite rootComposite, SummaryDetailsProvider<?> provider) {
			return false;
		}

		protected boolean addTooltip(CategoryItemEntity entity, Composite rootComposite, SummaryDetailsProvider<?> provider) {
			return false;
		}

		/**
		 * Cancels a pending show before hiding; otherwise the timer could make the popup visible
		 * after the mouse left.
		 */
		private void hide() {
    		deSchedule();
    		st.setVisible(false);
    	}
    }
}
