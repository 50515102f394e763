package com.dynatrace.diagnostics.report;

import com.dynatrace.diagnostics.oda.Activator;
import com.dynatrace.diagnostics.report.document.ReportDocumentInterface;
import com.ibm.icu.util.ULocale;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.internal.plugin.CorePlugin;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.IDesignEngine;
import org.eclipse.birt.report.model.api.SessionHandle;

/**
 * Manages <code>ReportDocument</code>s and provides creating new Reports.
 */
public class ReportManager {
	
	private static final Logger log = Logger.getLogger(ReportManager.class.getName());
	
	/**
	 * Paths are relative to the root of the plugin bundle returned by Activator.
	 */
	private static final String HEADER_IMG = "img/companyLogo.jpg";
	private static final String FOOTER_IMG = "img/dynatraceLogo.jpg";
	
	/** Whether {@link #startPlatform()} has started the report platform. */
	private static boolean platformStarted;

	/** Design engine for the Report Manager */
	private IDesignEngine design;

	/**
	 * Starts the report platform once, before the first report is built. In the framework (the
	 * data source's bundle is installed), the data source's bundle is started, so its
	 * {@link Activator} serves the tables and the header and footer images, and BIRT's core
	 * plug-in, whose bundle names no activator, runs on its bundle context, so the report engine
	 * reads its extensions from the framework's registry. Without the framework the platform is
	 * started from the class path; the host then starts the {@link Activator} itself.
	 */
	public static synchronized void startPlatform() throws BirtException {
		if (platformStarted) {
			return;
		}
		org.osgi.framework.Bundle oda = org.eclipse.core.runtime.Platform.isRunning()
				? org.eclipse.core.runtime.Platform.getBundle(Activator.PLUGIN_ID) : null;
		if (oda != null) {
			try {
				oda.start();
				addEngineExtensions(oda);
				new CorePlugin().start(oda.getBundleContext());
			} catch (Exception e) {
				throw new BirtException(Activator.PLUGIN_ID, "Cannot start the report platform", new Object[0], e);
			}
		} else {
			Platform.startup(new EngineConfig());
		}
		platformStarted = true;
	}

	/**
	 * Adds the extensions and extension points of the report engine's plugin.xml (in the engine's
	 * jar, on the class path) to the framework's registry, contributed by the data source's bundle,
	 * whose class loader reaches the engine's classes. The file names its extension points by their
	 * full ids without saying so ({@code <?eclipse version="3.2"?>}), which the registry needs to
	 * take them as full ids; it is read with that line added.
	 */
	private static void addEngineExtensions(org.osgi.framework.Bundle bundle) throws IOException {
		java.net.URL jar = CorePlugin.class.getProtectionDomain().getCodeSource().getLocation();
		String xml;
		try (java.io.InputStream in = new java.net.URL("jar:" + jar + "!/plugin.xml").openStream()) {
			xml = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
		int declarationEnd = xml.startsWith("<?xml") ? xml.indexOf("?>") + 2 : 0;
		xml = xml.substring(0, declarationEnd) + "<?eclipse version=\"3.2\"?>" + xml.substring(declarationEnd);
		org.eclipse.core.runtime.IExtensionRegistry registry = org.eclipse.core.runtime.RegistryFactory.getRegistry();
		registry.addContribution(new java.io.ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
				org.eclipse.core.runtime.ContributorFactoryOSGi.createContributor(bundle), false, jar + "!/plugin.xml", null,
				((org.eclipse.core.internal.registry.ExtensionRegistry) registry).getTemporaryUserToken());
	}

	/**
	 * Creates a new <code>ReportManager</code> without an explicit BIRT-Home.
	 */
	public ReportManager() {
		//Use the default bundle path
		this.design = new DesignEngine(null);
	}
	
	/**
	 * Creates a new <code>ReportManager</code>, using 'birtHome' as the bundle path.
	 * @param birtHome The bundle containing all the BIRT Report Engine needs.
	 */
	public ReportManager(String birtHome){
		// birtHome is the bundle path the design engine loads its resources from.
		DesignConfig config = new DesignConfig();
		config.setBIRTHome(birtHome);
		
		this.design = new DesignEngine(config);
	}
	
	/**
	 * Not supported yet.
	 * @throws UnsupportedOperationException always
	 */
	public ReportDocumentInterface createEmptyReportDocument() {
		throw new UnsupportedOperationException("not yet implemented.");
	}
	
	/**
	 * ImageIO.write returns false when no writer exists for type and then writes nothing, so this
	 * can return an empty array.
	 */
	private byte[] createByteArrayFromImage(BufferedImage img, String type) throws IOException{
		ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
		
		try{
			ImageIO.write(img, type, imageStream);
			
			return imageStream.toByteArray();
		} finally {		
			imageStream.close();
		}
	}
	
	/**
	 * Creates a new report document. This document contains a header 
	 * and a footer where a corporate logo will be put in.
	 * @return a new {@link ReportDocument}
	 */
	public ReportDocument createDefaultReportDocument() {
		// Each document gets its own session, using the ICU default locale; ReportDocument.close()
		// closes it.
		SessionHandle sessionHandle = design.newSessionHandle(ULocale.getDefault());
		
		if(log.isLoggable(Level.FINE)) {
			log.fine("New Report Document created.");
		}
		
		// This is where the package-private ReportDocument constructor is used.
		ReportDocument reportDocument = new ReportDocument(sessionHandle);
		
		try{
			//Set header image
			BufferedImage header = ImageIO.read(Activator.getDefault().getBundle().getEntry(HEADER_IMG));
			// The logos are re-encoded as PNG bytes whatever their source format.
			byte[] headerImage = createByteArrayFromImage(header, "png");
			reportDocument.setHeaderImage(headerImage);
			
			//Set footer image
			BufferedImage footer = ImageIO.read(Activator.getDefault().getBundle().getEntry(FOOTER_IMG));
			byte[] footerImage = createByteArrayFromImage(footer, "png");
			reportDocument.setFooterImage(footerImage);
			
		}catch(IOException e){
			if(log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Error reading image for report header/footer", e);
			}
		}
		
		return reportDocument;
		
	}
}
