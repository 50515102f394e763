package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.global.FileBase;
import com.dynatrace.diagnostics.global.Resource;
import com.dynatrace.diagnostics.sdk.ui.utils.BilingualMessage;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

/**
 * <p>
 * This class represents the content of an installercontent.xml file.
 * 
 * installercontent.xml files are just the source of information about content of installer file and the targeted instances of the
 * fixpack.
 * 
 * </p>
 */
public class FixpackInstallerContent {
	private static Logger LOGGER = Logger.getLogger(FixpackInstallerContent.class.getName());

	public static final String INSTALLERCONTENT_XML = "installercontent.xml";

	private FixpackInstallerParserResult parserResult;

	/**
	 * Creates a new FixpackInstallerContent.
	 * 
	 * @param parserResult
	 *            an already parsed installercontent.xml.
	 * @throws FixpackInstallerContentValidatorException
	 *             the valdation of declared resources inside the installercontent.xml failed.
	 */
	private FixpackInstallerContent(FixpackInstallerParserResult parserResult) throws FixpackInstallerContentValidatorException {
		// Validation runs in the constructor, so no instance exists with a parse result that
		// failed validation.
		this.parserResult = parserResult;

		FixpackValidator.validateInstallerParseResult(parserResult);
	}

	/**
	 * Creates a FixpackInstallerContent object based on a installerContentFile.
	 * 
	 * @param fixPackInstallerDirectory
	 *            which contains installer content file.
	 * @return a FixpackInstallerContent object based on a installerContentFile.
	 * 
	 * @throws FixpackInstallerContentValidatorException
	 *             thrown if the fix pack was corrupted.
	 */
	public static FixpackInstallerContent createFixpackInstallerContent(File fixPackInstallerDirectory) throws FixpackInstallerContentValidatorException {

		// A missing installercontent.xml fails before any parsing is attempted.
		FixpackInstallerParserResult result = parseInstallerContent(getInstallerContentFile(fixPackInstallerDirectory));

		FixpackValidator.validateInstallerParseResult(result);

		return new FixpackInstallerContent(result);
	}

	private static File getInstallerContentFile(File fixPackInstallerDirectory) throws FixpackInstallerContentValidatorException {
		File installerContentFile = new File(fixPackInstallerDirectory, INSTALLERCONTENT_XML);

		if (!installerContentFile.exists()) {
			// corrupted fixpack: the installer content description is missing
			final BilingualMessage message = BilingualMessage
					.newBilingualMessage(InstallationChangeCommandMessages.FixpackInstallerContent_CORRUPTED_FIXPACK_MISSING_DESCRIPTION_ERORR_MESSAGE);
			LOGGER.warning(message.getEnglishMessage());
			throw new FixpackInstallerContentValidatorException(message);
		}

		return installerContentFile;
	}

	private static FixpackInstallerParserResult parseInstallerContent(File installerContentFile) throws FixpackInstallerContentValidatorException {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		FixpackInstallerContentHandler installerContentHandler = new FixpackInstallerContentHandler();

		try {
			// external entities are not resolved
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.newSAXParser().parse(installerContentFile, installerContentHandler);
		} catch (Exception exception) {
			// Any failure here, including a parser that rejects one of the features above, becomes
			// a validator exception that keeps the original cause.
			final BilingualMessage message = BilingualMessage
					.newBilingualMessage(InstallationChangeCommandMessages.FixpackInstallerContent_CORRUPTED_FIXPACK_DESCRIPTION_PARSE_ERORR_MESSAGE);
			LOGGER.log(Level.WARNING, message.getEnglishMessage(), exception);
			throw new FixpackInstallerContentValidatorException(message, exception);
		}

		// The result is read only after the whole document has been parsed.
		return installerContentHandler.getResult();
	}

	/**
	 * 
	 * @return all resources declared by the installer content.
	 */
	public List<Resource> getResources() {
		return parserResult.getResources();

	}

	/**
	 * @return the version of the fix pack to be installed.
	 */
	public Version getFixPackVersion() {
		return parserResult.getFixPackVersion();
	}

	/**
	 * 
	 * @return the type of the installer.
	 */
	public PluginDesc.PluginType getType() {
		return parserResult.getType();
	}

	/**
	 * 
	 * @return true if the installer is a patch - false otherwise.
	 */
	public boolean isPatch() {
		// A missing installer type yields false.
		return PluginDesc.PluginType.patch.equals(getType());
	}

	/**
	 * 
	 * @return true if the installer includes at least one core bundle - false otherwise.
	 */
	public boolean containsCoreBundles() {

		// Null entries in the resource list are skipped.
		for (Resource resource : getResources()) {
			if (resource != null && FileBase.FileType.coreBundle.equals(resource.getType())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return the version of the the installation base.
	 */
	public Version getBaseVersion() {
		return parserResult.getBaseVersion();
	}

	/**
	 * 
	 * @return the name of the fixpack.
	 */
	public String getName() {
		return parserResult.getName();
	}

	/**
	 * The installercontent.xml may have following form. It means all resources have no path. The installercontent.xml is by default in the same
	 * directory (together with resources) so the path of resources is the same directory as installercontent.xml.
	 * 
	 * <resource resource="versions.properties" resource_type="metadata" />
	 * 
	 * @param localPath
	 *            the path to the installercontent.xml
	 */
	public void fixupResourcePath(File localPath) {
		// This changes the Resource objects themselves, so it affects every holder of the list
		// returned by getResources.
		for (Resource r : getResources()) {
			r.fixupResourceFile(localPath);
		}
	}

}
