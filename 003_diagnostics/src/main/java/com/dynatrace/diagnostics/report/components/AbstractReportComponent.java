package com.dynatrace.diagnostics.report.components;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.StyleHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Base class for all ReportComponent classes. 
 * Each class must have a similar constructor like this one.
 * @see ReportComponentInterface
 * @see ReportComponentConstants
 */
public abstract class AbstractReportComponent implements ReportComponentInterface, ReportComponentConstants {
	/**
	 * The logger for the current report component class.
	 */
	protected Logger log = Logger.getLogger(getClass().getName());

	private ReportDesignHandle handle;
	private String csvOverride;

	/**
	 * Creates new instance of a report component.
	 * @param handle the current report handle
	 * @param data the data for the component
	 */
    public AbstractReportComponent(ReportDesignHandle handle, Object...data) {
    	// The handle must be stored before createHandle runs, because subclasses reach it through
    	// getDesignHandle and getElementFactory. createHandle runs inside this constructor, before
    	// subclass field initializers. A subclass field with an initializer is therefore reset
    	// after createHandle has set it; fields assigned there must have none.
    	this.handle = handle;
    	try {
            this.createHandle(data);
        } catch (SemanticException e) {
        	// A failure is only logged, so the component may be left without a usable handle.
        	if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while creating Report Component", e);
            }
        } 
    }
        
    protected ElementFactory getElementFactory() {
    	return handle.getElementFactory();
    }
    
    protected ReportDesignHandle getDesignHandle() {
		return this.handle;
	}

    /**
     * Builds the element from the constructor's varargs, in the order the subclass passed them to
     * super, and returns it.
     */
    protected abstract ReportElementHandle createHandle(Object... data) throws SemanticException;

    /**
     * Sets the width of the component.
     * @param size size
     * @param unit unit
     */
    @Override
    public void setWidth(int size, Unit unit) {
        try {
            // The size is concatenated with the unit, so 12 and pt give "12pt".
            getHandle().getWidth().setStringValue(size + unit.toString());
        } catch (SemanticException e) {
        	if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting width of report component.", e);
            }
        } 
    }

    /**
     * Sets the height of the component.
     * @param size size
     * @param unit unit
     */
    public void setHeight(int size, Unit unit) {
        try {
            getHandle().setHeight(size + unit.toString());
        } catch (SemanticException e) {
        	if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting height of report component.", e);
            }
        } 
    }

    /**
     * Sets component margins.
     * @param size size
     * @param unit unit
     * @param orientation the side of the margin
     */
    @Override
    public void setMargin(int size, Unit unit, Orientation orientation) {
    	// Margins go on the private style, so only this component is affected.
    	StyleHandle style = getHandle().getPrivateStyle();
    	try {
    		switch (orientation) {
			case bottom: 	style.getMarginBottom().setStringValue(size+unit.toString());	break;
			case top: 		style.getMarginTop().setStringValue(size+unit.toString());		break;
			case left: 		style.getMarginLeft().setStringValue(size+unit.toString());		break;
			case right: 	style.getMarginRight().setStringValue(size+unit.toString());		break;
			default: break;
			}
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting margin of report component.", e);
            }
		}
    }
    
    /**
     * Returns the component as a CSV string
     * @param delim the delimiter for the CSV data
     * @return the component as a CSV formated string
     */
    @Override
    public String toCSV(char delim){
    	// Returns the override when it is non-empty and "" otherwise, never null. Subclasses
    	// without their own CSV output rely on this.
    	if(csvOverride != null && csvOverride.length() > 0)
    		return csvOverride;
    	else
    		return "";
    }
    
	/**
	 * Writes the component as XML to the XMLStreamWriter
	 * @param writer the XMLStreamWriter to write the XML
	 * @param parameters the report parameters
	 */
    @Override
    public void writeXML(XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException, IOException{
    	
    }
    
    /**
     * Converts the given string to a CSV conform string. The given string ist wrapped in quotes if necessary and 
     * quotes in the string will be doubled. 
     * @param theValue the string to be converted
     * @param csvDelimiter the delimiter use for the CSV data.
     * @return the CSV conform string.
     */
    protected String csvConvertor(String theValue, char csvDelimiter) {
        // Null input returns null.
        String value = theValue;
        if(value == null)
        	return null;
        
        // Quotes are doubled first, so the quote check below fires for any value that contained
        // one. For example, a"b becomes "a""b".
        if (value.contains("\""))
            value = value.replaceAll("\"", "\"\"");

        boolean needQuote = false;
        // Quoting is forced by the delimiter, a comma, the quote character, a newline, or a leading
        // or trailing space. With ',' as the delimiter, ';' also forces quoting.
        char quoteChar = csvDelimiter == ',' ? ';' : ',';
        needQuote = value.indexOf(csvDelimiter) != -1 || value.indexOf(quoteChar) != -1 || value.indexOf('\"') != -1 || value.indexOf('\n') != -1 || value.indexOf(',') != -1 || value.startsWith(" ") || value.endsWith(" ");
        if (needQuote )
            value = '\"'+value+'\"';

        return value;
    }
    
    /**
     * Sets a custom string, which should be used a the CSV representation of this component
     * This is useful if a component should provide a CSV output, but the generated standard output is not suitable. 
     * @param csv the custom CSV data string
     * @see #toCSV(char)
     */
    @Override
    public void setCSVOverride(String csv) {
		this.csvOverride = csv;
	}
    
    /**
	 * Sets the section display mode of this component.<br/>
	 * (only useful within HTML,XLS,PPTX,...)
	 * @param display
	 */
	public void setSectionDisplay(SectionDisplay display) {
		try {
			getHandle().getPrivateStyle().setDisplay(display.toString());
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting section display of report component.", e);
            }
		}
	}

	/**
	 * Sets the page break before option.<br/>
	 * (only useful within PDF)
	 * @param value
	 */
	public void setPageBreakBefore(boolean value) {
		try {
			// true maps to "auto" and false to "avoid"; "always" is never set.
			getHandle().getPrivateStyle().setPageBreakBefore(value ? "auto" : "avoid");
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting page break before option of report component.", e);
            }
		}	
	}
	
	/**
	 * Sets the page break after option.<br/>
	 * (only useful within PDF)
	 * @param value
	 */
	public void setPageBreakAfter(boolean value) {
		try {
			getHandle().getPrivateStyle().setPageBreakAfter(value ? "auto" : "avoid");
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting page break after option of report component.", e);
            }
		}	
	}
	
	/**
	 * Sets the page break inside option.
	 * @param value
	 */
	public void setPageBreakInside(boolean value) {
		try {
			getHandle().getPrivateStyle().setPageBreakInside(value ? "auto" : "avoid");
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting page break inside option of report component.", e);
            }
		}	
	}

	/**
	 * Sets the shrink option.<br/>
	 * (This is useful for example for tables which can have 20x10 cells or 30x20 cells.)
	 * @param value
	 */
	public void setShrink(boolean value) {
		try {
			getHandle().getPrivateStyle().setCanShrink(value);
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while setting shrink option of report component.", e);
            }
		}
	}
}
