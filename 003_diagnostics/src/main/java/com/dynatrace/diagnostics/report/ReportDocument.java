package com.dynatrace.diagnostics.report;

import com.dynatrace.diagnostics.oda.Activator;
import com.dynatrace.diagnostics.oda.IDataTable;
import com.dynatrace.diagnostics.report.components.Grid;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants;
import com.dynatrace.diagnostics.report.components.ReportComponentInterface;
import com.dynatrace.diagnostics.report.components.Table;
import com.dynatrace.diagnostics.report.components.TableSection;
import com.dynatrace.diagnostics.report.document.CustomHTMLImageHandler;
import com.dynatrace.diagnostics.report.document.EmitterType;
import com.dynatrace.diagnostics.report.document.MasterPage;
import com.dynatrace.diagnostics.report.exception.ReportRenderException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLEmitterConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.PDFRenderOption;
import org.eclipse.birt.report.engine.api.RenderOption;
import org.eclipse.birt.report.model.api.GridHandle;
import org.eclipse.birt.report.model.api.ImageHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.SimpleMasterPageHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Internal Report Document implementation. 
 * Must not be created other than by {@link ReportManager}.
 */
public class ReportDocument extends MasterPage {
	
	/** Logger */
	protected final Logger log = Logger.getLogger(getClass().getName());
	
	/**
	 * Semicolon-separated list of image formats; every render option created here passes it to
	 * BIRT.
	 */
	public static final String EXTENSION_PNG_GIF_JPG_BMP_SVG = "PNG;GIF;JPG;BMP;SVG";
	
	/** Default factory for new Report Components */
	protected ComponentFactoryInterface componentFactory;
	
	/** Handle to the BIRT Report Body: All content of this report */
	protected SlotHandle body;
	
	/** All the Data tables which are used for this report Document */
	protected List<IDataTable> tables;
	
	/** Handle to the BIRT ODA dataSource element, which is used for all tables */
	protected OdaDataSourceHandle dataSource;
	
	/** All ReportComponents which have been added by 
	 * {@link #addReportComponent(ReportComponentInterface)} 
	 */
	protected List<ReportComponentInterface> components;
	
	/** Defines which delimiter should be used for CSv-Rendering */
	protected char csvDelimiter;
	
	/** Reference to the session of this report document. Needed for closing */
	private SessionHandle sessionHandle;
	
	/**
	 * Creates a new report document.
	 * @param sessionHandle a handle for the current session
	 */
	ReportDocument(SessionHandle sessionHandle) {
		// The design comes from the passed session, which is kept so close() can release it after
		// the design itself.
		super(sessionHandle.createDesign());
		
		this.sessionHandle = sessionHandle;
		ReportDesignHandle reportDesignHandle = getReportDesignHandle();
		
		componentFactory = new StyledComponentFactory(reportDesignHandle);
		body = reportDesignHandle.getBody();
		handle.setCreatedBy("dynaTrace Diagnostics");
		// required for data access
		dataSource = reportDesignHandle.getElementFactory().newOdaDataSource("datasource", "com.dynatrace.diagnostics.oda");
		tables = new ArrayList<IDataTable>(0);
		
		components = new ArrayList<ReportComponentInterface>(0);
		
		// check locale for CSV-delimiter
		csvDelimiter = getDefaultDelimiter();
		
		// A failure to register the data source is only logged; the document is still constructed
		// and usable.
		try {
			reportDesignHandle.getDataSources().add(dataSource);
		} catch (Exception e) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Error adding Data Source", e);
			}
		}
	}
	
	/**
	 * @return a copy of the list of all {@link ReportComponentInterface}s which where added via 
	 * {@link #addReportComponent(ReportComponentInterface)}.
	 */
	public List<ReportComponentInterface> getComponents() {
		// Callers get a copy, so changes to it never reach the internal list used for CSV export
		// and close().
		return new ArrayList<ReportComponentInterface>(components);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ComponentFactoryInterface getComponentFactory() {
		return componentFactory;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addReportComponent(ReportComponentInterface component) {
		// The component is listed before body.add runs, so if body.add throws, it stays in
		// components (and in CSV output) but its data tables are not registered.
		try {
			components.add(component);
			body.add(component.getHandle());
			prepareDatabinding(component);
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Error adding Report Component to Document", e);
			}
		}
	}
	
	/**
	 * Adds needed data tables and does other databinding preparation for the passed component
	 * @param component The component to prepare
	 */
	private void prepareDatabinding(ReportComponentInterface component) {
		// Tables and table sections register their data with the ODA activator and are recorded in
		// tables so close() can remove them again. Grids recurse into their children, so nested
		// grids are covered. Other component types bind no data.
		if(component instanceof Table) {
			Table table = (Table)component;
			Activator.getDefault().addDataTable(table.getData());
			tables.add(table.getData());
		}else if (component instanceof TableSection){
			TableSection ts = ((TableSection)component);
			Activator.getDefault().addDataTable(ts.getTable().getData());
			tables.add(ts.getTable().getData());
		} else if(component instanceof Grid) {
			Grid grid = (Grid)component;
			
			List<ReportComponentInterface> subComponents = grid.getComponents();
			for (ReportComponentInterface reportComponentInterface : subComponents) {
				prepareDatabinding(reportComponentInterface);
			}
		}
	}

	/**
	 * Saves the report design to the passed file.
	 * @param file the target file
	 * @throws IOException if the design cannot be written
	 */
	public void saveDesign(File file) throws IOException {
		handle.saveAs(file.getAbsolutePath());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createReport(File target, EmitterType type) throws ReportRenderException {
		if(log.isLoggable(Level.FINE)) {
			log.fine("Creating report...");
		}
		
		// This changes this.handle in place and returns the same object, so PDF image sizes stay
		// set for any later render of this document.
		ReportDesignHandle handle = adaptForEmitter(this.handle, type);
		
		// special rendering for CSV
		if(type == EmitterType.csv) {
			if(log.isLoggable(Level.FINE)) {
				log.fine("CSV Delimiter: '"+csvDelimiter+"'");
			}
			createCSVReport(target);
			return;
		}
		
		// Both start as null so the finally block closes only what was actually created.
		IRunAndRenderTask runAndRenderTask = null;
		IReportEngine engine = null;
		
		try {
			engine = createReportEngine(target);
			
			// no loggin please
			engine.changeLogLevel(Level.OFF);
			IReportRunnable reportRunnable = engine.openReportDesign(handle);
			runAndRenderTask = engine.createRunAndRenderTask(reportRunnable);
			
			IRenderOption options = createRenderOptions(target, type);
			runAndRenderTask.setRenderOption(options);
			
			// Each call creates, runs and destroys its own engine; nothing is shared between
			// renders.
			runAndRenderTask.run();
			
			if(log.isLoggable(Level.FINE)) {
				log.fine(type.toString().toUpperCase() + "-Report successfully created in: "+target.getAbsolutePath());
			}
			
		} catch (EngineException e) {
			if(log.isLoggable(Level.SEVERE)) {
				log.log(Level.SEVERE, "Error while creating report.", e);
			}
			// The finally block still closes the task and destroys the engine before this
			// exception reaches the caller.
			throw new ReportRenderException(e);
		} finally {
			// close the task
			if(runAndRenderTask != null) {
				runAndRenderTask.close();
			}
			
			// destroy the engine
			if(engine != null) {
				engine.destroy();
			}			
		}
	}
	
	/**
	 * Modifies the report to suit the emitter's needs
	 * @param handle
	 * @param type
	 * @return The modified report document
	 */
	private ReportDesignHandle adaptForEmitter(ReportDesignHandle handle, EmitterType type){
		
		// Only PDF is adapted. Images are scaled to 65% in the body, 30% in the page header and
		// 25% in the page footer.
		if(type == EmitterType.pdf){
			//Adapt body
			adaptForPDF(handle.getBody().iterator(), 65);
			
			//Adapt header and footer
			SimpleMasterPageHandle masterPage = (SimpleMasterPageHandle)handle.getMasterPages().get(0);
			// get(0) needs at least one master page to exist; only a null entry is handled here.
			if(masterPage != null){
				adaptForPDF(masterPage.getPageHeader().getContents().iterator(), 30);
				adaptForPDF(masterPage.getPageFooter().getContents().iterator(), 25);
			}
		}
		
		return handle;
	}
	
	/**
	 * Adapts the elements for pdf
	 * @param it
	 */
	private void adaptForPDF(Iterator<?> it, int size){
		while(it.hasNext()){
			// Every element in the slot is cast to ReportItemHandle; any other element type throws
			// ClassCastException.
			ReportItemHandle currentHandle = (ReportItemHandle)it.next();
			
			if(currentHandle instanceof ImageHandle){
				adaptImageForPdf((ImageHandle)currentHandle, size);
				
			} else if(currentHandle instanceof GridHandle){
				GridHandle gh = (GridHandle)currentHandle;
				// Capacity of columns times rows is only a hint, since a cell can hold zero or
				// several items.
				List<ReportItemHandle> handles = new ArrayList<ReportItemHandle>(gh.getColumnCount()*gh.getRows().getCount());
				
				// BIRT grid indices start at 1. getCellContent takes (row, column), so j is the
				// row and i the column. Collection order does not matter, because each item is
				// adapted on its own.
				for(int i = 1; i <= gh.getColumnCount(); i++){
					for(int j = 1; j <= gh.getRows().getCount(); j++){
						SlotHandle cellContent = gh.getCellContent(j, i);
						
						for(int k = 0; k < cellContent.getCount(); k++){
							handles.add((ReportItemHandle)cellContent.get(k));
						}
					}
				}
				
				// Nested grids are handled by recursion with the same size as their container.
				adaptForPDF(handles.iterator(), size);
			}
			
		}
	}
	
	/**
	 * Adapt image to the pdf page
	 * @param imageHandle
	 */
	private void adaptImageForPdf(ImageHandle imageHandle, int size){
		try{
			// Both dimensions get the same percentage, e.g. "65%". If setting the width throws,
			// the height is left unchanged.
			imageHandle.getWidth().setStringValue(size+"%");
			imageHandle.getHeight().setStringValue(size+"%");
		} catch (SemanticException e) {
			if(log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Error while adapting image for pdf.", e);
			}
		}
	}
	
	/**
	 * Sets the cells delimiter for CSV rendering.
	 * This method should be invoked before {@link #createReport(File, EmitterType)}
	 * @param csvDelimiter new delimiter to be used
	 */
	public void setCsvDelimiter(char csvDelimiter) {
		// Overrides the locale-derived default set in the constructor; only CSV rendering reads
		// it.
		this.csvDelimiter = csvDelimiter;
	}
	
	/**
	 * Creates a simple CSV report. The reports got exported from the available
	 * Components, where {@link ReportComponentInterface#toCSV(char)} is called.
	 * Components which return null or empty strings 
	 * for {@link ReportComponentInterface#toCSV(char)} are skipped for export.
	 * @param target File where the CSV-Report should be created.
	 * @throws ReportRenderException any thrown IOException gets wrapped to a 
	 * ReportRenderException and is rethrown.
	 */
	private void createCSVReport(File target) throws ReportRenderException {
		BufferedWriter bw = null;
		
		try{
			// The parent is null for a bare file name, and the file is then written relative to
			// the working directory.
			File parent = target.getParentFile();
			if(parent != null && !parent.isDirectory()){
				// If the directories cannot be created, nothing is written and an exception is
				// thrown.
				if(!parent.mkdirs()){
					throw new IOException("Could not create directory: " + parent.getAbsolutePath());
				}
			}
			
			FileWriter fw = new FileWriter(target);
			bw = new BufferedWriter(fw);
			
			// An index loop is used because the newline rule needs the component's position.
			for(int i=0; i < components.size(); i++) {
				ReportComponentInterface comp = components.get(i);
				String csv = comp.toCSV(csvDelimiter);
				if(csv != null && csv.length() > 0) {
					bw.write(csv);
					// new line except last
					if(i < components.size() - 1) {
						bw.newLine();
					}
				}
			}
			
			bw.flush();
			
			if(log.isLoggable(Level.FINE)) {
				log.fine("CSV-Report successfully created in: "+target.getAbsolutePath());
			}
		} catch (IOException e) {
			// The IOException is wrapped; the finally block still tries to close the writer.
			throw new ReportRenderException(e);
		} finally {
			if(bw != null) {
				try {
					// A failure on close is only logged, so it never replaces an exception thrown
					// in the try block.
					bw.close();
				} catch (IOException e) {
					if(log.isLoggable(Level.WARNING)) {
						log.log(Level.WARNING, e.toString(), e);
					}
				}
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() {
		if(log.isLoggable(Level.FINE)) {
			log.fine("Closing Report Document.");
		}
		
		// close report to avoid caching and memory leaks
		handle.close();
		
		// release all data tables and components to avoid memory leaks
		Activator oda = Activator.getDefault();
		// Removes exactly the tables registered by prepareDatabinding, by their id.
		for (IDataTable table : tables) {
			oda.removeDataTable(table.getId());
		}
		// After this the document holds no components or tables, so it is not meant to be rendered
		// again.
		components.clear();
		tables.clear();
		
		// and finally close this session too
		try {
			sessionHandle.closeAll(false);
		} catch (IOException e) {
			if(log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Error closing session handle.", e);
			}
		}
	}
	
	/**
	 * Creates the correct {@link IRenderOption} instance 
	 * for the passed emitter type ({@link EmitterType})
	 * @param target the target file for rendering.
	 * @param type the type of emitter, defining formatting for output. 
	 * @return correctly initialized {@link IRenderOption} instance
	 */
	private IRenderOption createRenderOptions(File target, EmitterType type) {
		IRenderOption options = null;
		switch (type) {
		case html:
			options = createHTMLRenderOptions(target);
			break;
			
		case pdf:
			options = createPDFRenderOptions(target);
			break;
			
		default:
			options = createDefaultRenderOptions(target);
			break;
		}
		// The enum name is used as the BIRT format string. For pdf this repeats the value already
		// set in createPDFRenderOptions.
		options.setOutputFormat(type.toString());
		
		return options;
	}

	/**
	 * Creates a HTMLRenderOption for a complete (not embeddable) html file,
	 * with images written to a separate directory.
	 * @param target the target file
	 * @return a initialized {@link HTMLRenderOption}
	 */
	protected IRenderOption createHTMLRenderOptions(File target) {
		HTMLRenderOption options = new HTMLRenderOption();
		
		options.setImageDirectory("images");
		// self-defined image directory: vice versa so it will appear correct
		options.setBaseImageURL(target.getAbsoluteFile().getParentFile().getName());
		options.setOutputFileName(target.getAbsolutePath());
		options.setSupportedImageFormats(EXTENSION_PNG_GIF_JPG_BMP_SVG);
		// produce a complete html document rather than an embeddable fragment
		options.setEmbeddable(false);
		
		return options;
	}
	
	/**
	 * Creates a PDFRenderOption which is initialized using {@link PDFRenderOption}. <br />
	 * @return a initialized {@link PDFRenderOption}
	 */
	protected IRenderOption createPDFRenderOptions(File outputFile) {
		PDFRenderOption options = new PDFRenderOption();
		
		options.setOutputFormat("pdf");
		options.setSupportedImageFormats(EXTENSION_PNG_GIF_JPG_BMP_SVG);
		options.setOutputFileName(outputFile.getAbsolutePath());
		
		return options;
	}
	
	/**
	 * Creates a simple RenderOptions for the target file. <br />
	 * This RenderOption simply sets the target; it doesn't change
	 * output format.
	 * @param target where the rendered data should be stored
	 * @return a initialized {@link RenderOption}  
	 */
	private IRenderOption createDefaultRenderOptions(File target) {
		IRenderOption options = new RenderOption();
		
		options.setOutputFileName(target.getAbsolutePath());
		options.setSupportedImageFormats(EXTENSION_PNG_GIF_JPG_BMP_SVG);
		
		return options;
	}
	
	/**
	 * Initializes the Report engine and configures it correctly for the passed target
	 * @param target
	 * @return
	 */
	private IReportEngine createReportEngine(File target) {
		EngineConfig config = new EngineConfig();

		// report engine initialization
		IReportEngineFactory factory = (IReportEngineFactory) Platform.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
		IReportEngine reportEngine = factory.createReportEngine(config);
		
		// provide image handler so that images appear correctly in HTML rendering
		HTMLEmitterConfig htmlConfig = new HTMLEmitterConfig();
		String fileName = target.getName();
		// "report.html" gives "report". A name without a dot, or one starting with its only dot
		// such as ".out", is kept whole.
		int extensionIdx = fileName.lastIndexOf(".");
		if(extensionIdx > 0) {
			fileName = fileName.substring(0, extensionIdx); // remove extension
		}
		// Images from HTML rendering are named after the target file's base name and written as
		// PNG.
		htmlConfig.setImageHandler(new CustomHTMLImageHandler(fileName, ReportComponentConstants.ImageFormat.png, false));
		config.setEmitterConfiguration("html", htmlConfig);
		
		// be silent!
		config.setLogConfig(null, Level.OFF);
		// Logging is silenced both in the config and on the created engine.
		reportEngine.changeLogLevel(Level.OFF);
		
		return reportEngine;
	}
	
	/**
	 * Picks the CSV delimiter from the default locale. A '.' decimal separator (e.g. Locale.US)
	 * gives ','; any other (e.g. Locale.GERMANY with ',') gives ';', so decimal numbers do not
	 * split cells.
	 */
	private char getDefaultDelimiter(){
		//Format the number with the default locale
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

		//Get decimal formatting symbols
		DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
		
		//Separator depends on the decimal separator
		return decimalFormatSymbols.getDecimalSeparator() == '.'? ',' : ';';
	}
}
