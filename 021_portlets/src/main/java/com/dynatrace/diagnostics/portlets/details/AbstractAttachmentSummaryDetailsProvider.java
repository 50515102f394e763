/*
 * Builds read-only detail tables for a list of node attachments inside an SWT composite, using the
 * table helpers inherited from SummaryDetailsProvider. The protected createDetailsForAttachments
 * is the entry point: it checks each attachment's runtime type and hands it to one private builder
 * for that type. Most builders first add a horizontal spacer to the outer composite, then create
 * one or more inner tables, each with a headline followed by pairs of row-header and data cells.
 * Missing string values are usually shown as "-". The only shared state is a static logger used
 * for attachment types that no branch handles.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.analytics.EJBRecord;
import com.dynatrace.diagnostics.core.analytics.JMSMessageTypeRecord;
import com.dynatrace.diagnostics.core.analytics.WebServiceRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.WaitNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;

/**
 * Base implementation for a details provider.
 * 
 * @param <T>
 *            the type for which details are provided.
 *
 */
public abstract class AbstractAttachmentSummaryDetailsProvider<T> extends SummaryDetailsProvider<T> {

	/**
	 * Used only to record attachment classes that no branch of the dispatch recognises, at FINEST
	 * level, so unknown types are skipped without any visible output.
	 */
	private static final Logger logger = Logger.getLogger(AbstractAttachmentSummaryDetailsProvider.class.getName());	
	
	
	
	/**
	 * Walks the attachments in list order, so their tables appear in the composite in that same
	 * order. Only the first matching instanceof branch runs for each attachment. If one attachment
	 * type ever extends another, the more specific check must stay above the general one or it
	 * will be shadowed. An empty list adds nothing.
	 */
	protected void createDetailsForAttachments(Composite table, ArrayList<AbstractNodeAttachment> attachments) {		
		for(AbstractNodeAttachment attachment : attachments) {
			// Passes false for edit, so only the stack trace table is drawn for exceptions here;
			// the class and message rows are never shown from this path.
			if (attachment instanceof ExceptionNodeAttachment) { getExceptionAttachmentDetails(table, (ExceptionNodeAttachment)attachment, false); }
			else if (attachment instanceof LoggingNodeAttachment) { getLoggingAttachmentDetails(table, (LoggingNodeAttachment)attachment); }
			else if (attachment instanceof JNDINodeAttachment) { getJNDIAttachmentDetails(table, (JNDINodeAttachment)attachment); }
			else if (attachment instanceof EJBNodeAttachment) { getEJBAttachmentDetails(table, (EJBNodeAttachment)attachment); }
			else if (attachment instanceof RemotingNodeAttachment) { getRmiAttachmentDetails(table, (RemotingNodeAttachment)attachment); }
			else if (attachment instanceof ServletNodeAttachment) { getServletAttachmentDetails(table, (ServletNodeAttachment)attachment); }
			else if (attachment instanceof DotNetAspNodeAttachment) { getAspNetAttachmentDetails(table, (DotNetAspNodeAttachment)attachment); }
			else if (attachment instanceof GUIControlNodeAttachment) { getGUIControlAttachmentDetails(table, (GUIControlNodeAttachment)attachment); }
			else if (attachment instanceof JDBCNodeAttachment) { getJDBCAttachmentDetails(table, (JDBCNodeAttachment)attachment); }
			else if (attachment instanceof SQLNodeAttachment) { getSQLBindParamsAttachmentDetails(table, (SQLNodeAttachment)attachment); }
			else if (attachment instanceof MessagingNodeAttachment) { getJMSAttachmentDetails(table, (MessagingNodeAttachment)attachment); }
			else if (attachment instanceof WebserviceCallNodeAttachment) { getWebserviceAttachmentDetails(table, (WebserviceCallNodeAttachment)attachment); }
			else if (attachment instanceof HeapNodeAttachment) { getHeapAttachmentDetails(table, (HeapNodeAttachment)attachment); }
			else if (attachment instanceof WaitNodeAttachment) {} // ignore
			else if (attachment instanceof RuntimeSuspensionNodeAttachment) {} // ignore
			else { logger.log(Level.FINEST, " Unknown Attachment: " + UiUtils.replaceEmpty(attachment.getClass().getName())); }
		}		
	}

	/**
	 * Builds exception output with a spacer and then a three-column stack trace table, one row of
	 * method, class and line per frame. When edit is true, a two-column table with the throwable
	 * class and message comes before it, followed by a second spacer.
	 */
	private void getExceptionAttachmentDetails(Composite table, ExceptionNodeAttachment exAtt, boolean edit) {
		Composite cell;

		createHorizontalSpacer(table);
//###Exception Details
		if(edit) {
			// The 2 passed here matches the headline span and the row layout of one header cell
			// plus one data cell.
			cell = createTable(table, 2);
			createHeadline(cell, "Exception Details", 2);		
			createTableRowHeaderCell(cell, "Exception Class");
			// A null throwable class or message becomes "-". Non-null strings are passed through
			// UiUtils.replaceEmpty before display.
			if(exAtt.getThrowableClass() != null) {
				createTableDataCell(cell, UiUtils.replaceEmpty(exAtt.getThrowableClass()));
			} else {
				createTableDataCell(cell, "-");
			}
			createTableRowHeaderCell(cell, "Message");
			if(exAtt.getMessage() != null) {
				createTableDataCell(cell, UiUtils.replaceEmpty(exAtt.getMessage()));
			} else {
				createTableDataCell(cell, "-");
			}
			createHorizontalSpacer(table);
		}
//###StackTrace
		cell = createTable(table, 3);
		createHeadline(cell, "Exception StackTrace", 3);		
		createTableSubHeaderCell(cell, "Method");
		createTableSubHeaderCell(cell, "Class");
		createTableSubHeaderCell(cell, "Line");
		// Frames are shown in the order of the collection returned here. An empty collection
		// leaves only the headline and sub-headers.
		Collection<StackTraceInfo> mStack = exAtt.retrieveStackTraceInfosAsList();
		for(StackTraceInfo info : mStack) {
			if(info.getMethodName() != null) {
				createTableDataCell(cell, UiUtils.replaceEmpty(info.getMethodName()));
			} else {
				createTableDataCell(cell, "-");
			}
			
			if(info.getClassName() != null) {
				createTableDataCell(cell, UiUtils.replaceEmpty(info.getClassName()));
			} else {
				createTableDataCell(cell, "-");
			}
			
			// Only positive line numbers are printed. For example, 42 shows as "42", while 0 or -1
			// shows as "-".
			if(info.getLineNumber() > 0) {
				createTableDataCell(cell, Integer.toString(info.getLineNumber()));
			} else {
				createTableDataCell(cell, "-");
			}
		}
	}

	/**
	 * Shows a single Lookup Name row under a naming headline. A null name is shown as "-".
	 */
	private void getJNDIAttachmentDetails(Composite table, JNDINodeAttachment jndiAtt) {		
		Composite cell;
//###Naming Details
		createHorizontalSpacer(table);
		cell = createTable(table, 2);
		createHeadline(cell, "Naming Services Details", 2);
		createTableRowHeaderCell(cell, "Lookup Name");
		if(jndiAtt.getLookupName() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(jndiAtt.getLookupName()));
		} else {
			createTableDataCell(cell, "-");
		}
	}

	/**
	 * Builds three stacked tables for a remoting call: timing values, the remote method and object
	 * counts, and a sent/received matrix of bytes and objects.
	 */
	private void getRmiAttachmentDetails(Composite table, RemotingNodeAttachment rmiAtt) {
		Composite cell;
//###Remoting Details
		createHorizontalSpacer(table);
		// Eight columns hold four header/value pairs on one row: side, latency, serialization time
		// and deserialization time.
		cell = createTable(table, 8);
		createHeadline(cell, "Remoting Time-based Details", 8);		
		createTableRowHeaderCell(cell, "Side");
		// The numeric side value is turned into a display name by RemotingNodeAttachment before it
		// is shown.
		createTableDataCell(cell, UiUtils.replaceEmpty(RemotingNodeAttachment.getRmiSideName(rmiAtt.getSide())));
		createTableRowHeaderCell(cell, "Latency [ms]");
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_DECIMAL.format(rmiAtt.getLatency()), ColumnAlign.Right);
		createTableRowHeaderCell(cell, "Serialization [ms]");
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_DECIMAL.format(rmiAtt.getSerializationTime()), ColumnAlign.Right);
		createTableRowHeaderCell(cell, "Deserialization [ms]");
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_DECIMAL.format(rmiAtt.getDeserializationTime()), ColumnAlign.Right);
//###Remoting Details
		cell = createTable(table, 4);
		createSubHeadline(cell, "Remoting Object-based Details", 4);		
		createTableRowHeaderCell(cell, "Method");
		// These values go through handleNull instead of the explicit null check used elsewhere in
		// this class.
		createTableDataCell(cell, handleNull(rmiAtt.getRemoteMethodName()), 3);
		createTableRowHeaderCell(cell, "Class");
		createTableDataCell(cell, handleNull(rmiAtt.getRemoteClassName()), 3);
		createTableRowHeaderCell(cell, "Serialized Request Objects");
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_INTEGER.format(rmiAtt.getSerializedObjects()), ColumnAlign.Right);
		createTableRowHeaderCell(cell, "Serialized Response Objects");
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_INTEGER.format(rmiAtt.getDeserializedObjects()), ColumnAlign.Right);		
//###Remoting Details
		cell = createTable(table, 3);
		createMatrixSubHeadline(cell, "Remoting Details", 1);
		createTableHeaderCell(cell, "Sent");
		createTableHeaderCell(cell, "Received");
		createTableRowHeaderCell(cell, "Bytes");
		// Byte counts are boxed as Long before going to FORMAT_BYTES. The servlet, ASP.NET and web
		// service builders box their sizes as Integer instead.
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_BYTES.format(Long.valueOf(rmiAtt.getBytesSent())), ColumnAlign.Right);
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_BYTES.format(Long.valueOf(rmiAtt.getBytesReceived())), ColumnAlign.Right);
		createTableRowHeaderCell(cell, "Objects");
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_INTEGER.format(rmiAtt.getObjectsSent()), ColumnAlign.Right);
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_INTEGER.format(rmiAtt.getObjectsReceived()), ColumnAlign.Right);
	}

	/**
	 * Shows the logging severity as its raw integer; no mapping to a level name is applied.
	 */
	private void getLoggingAttachmentDetails(Composite table, LoggingNodeAttachment loggingAtt) {		
		Composite cell;
//###Logging Details
		createHorizontalSpacer(table);
		cell = createTable(table, 2);
		createHeadline(cell, "Logging Details", 2);
		createTableRowHeaderCell(cell, "Severity");
		createTableDataCell(cell, Integer.toString(loggingAtt.getSeverity()));
	}

	/**
	 * Builds a four-column web request table. URI, query and HTTP tag each use one header plus a
	 * data cell given 3, then the sent and received byte sizes share one row. Optional sections
	 * for headers, parameters, request attributes and session attributes are added to the same
	 * table.
	 */
	private void getServletAttachmentDetails(Composite table, ServletNodeAttachment servletAtt) {

		Composite cell;
//###Servlet Details
		createHorizontalSpacer(table);
		cell = createTable(table, 4);
		createHeadline(cell, "Web Requests Details", 4);
		createTableRowHeaderCell(cell, "URI");
		// A null URI, query or tag shows "-" across the three-wide data cell, so the row keeps its
		// shape.
		if(servletAtt.getUri() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(servletAtt.getUri()), 3);			
		} else {
			createTableDataCell(cell, "-", 3);	
		}
		createTableRowHeaderCell(cell, "Query");
		if(servletAtt.getQueryString() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(servletAtt.getQueryString()), 3);					
		} else {
			createTableDataCell(cell, "-", 3);	
		}
		createTableRowHeaderCell(cell, "HTTP Tag");
		if(servletAtt.getHttpTag() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(servletAtt.getHttpTag()), 3);							
		} else {
			createTableDataCell(cell, "-", 3);	
		}
		createTableRowHeaderCell(cell, "Bytes Sent");
		// Bytes Sent is read from the response size and Bytes Rcvd from the request size.
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_BYTES.format(Integer.valueOf(servletAtt.getResponseSize())), ColumnAlign.Right);
		createTableRowHeaderCell(cell, "Bytes Rcvd");
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_BYTES.format(Integer.valueOf(servletAtt.getRequestSize())), ColumnAlign.Right);
		
		// Each optional section is added only when its map is non-null and non-empty, so no empty
		// sub-headline is drawn.
		if ((servletAtt.getHeaders() != null) && !servletAtt.getHeaders().isEmpty()) {
			createSubHeadline(cell, "Headers", 4);
			// Rows follow the map's own key iteration order. Each key gets one header cell and one
			// data cell holding all of its values.
			for (String key : servletAtt.getHeaders().keySet()) {
				createTableRowHeaderCell(cell, key);
				// Joins a key's values with "<br>" between them. For example, ["a","b"] becomes
				// "a<br>b". The first flag keeps the separator from appearing before the first
				// value, and an empty value list gives an empty cell.
				StringBuilder values = new StringBuilder();
				boolean first = true;
				for (String value : servletAtt.getHeaders().get(key)) {
					if (!first) {
						values.append("<br>");
					}
					values.append(value);
					first = false;
				}
				createTableDataCell(cell, values.toString(), 3);
			}
		}
		//all parameter
		if ((servletAtt.getParameters() != null) && !servletAtt.getParameters().isEmpty()) {
			createSubHeadline(cell, "Parameters", 4);
			for (String key : servletAtt.getParameters().keySet()) {
				createTableRowHeaderCell(cell, key);
				StringBuilder values = new StringBuilder();
				boolean first = true;
				for (String value : servletAtt.getParameters().get(key)) {
					if (!first) {
						values.append("<br>");
					}
					values.append(value);
					first = false;
				}
				createTableDataCell(cell, values.toString(), 3);
			}
		}
				
		// Request and session attributes hold one string per key, so each is written directly
		// without joining or a null substitute.
		if ((servletAtt.getAllRequestAttributes() != null)
			&& !servletAtt.getAllRequestAttributes().isEmpty()) {
			createSubHeadline(cell, "Request attributes", 4);
			for (String key : servletAtt.getAllRequestAttributes().keySet()) {
				createTableRowHeaderCell(cell, key);
				createTableDataCell(cell, servletAtt.getAllRequestAttributes().get(key), 3);
			}
		}
		
		if ((servletAtt.getSessionAttributes() != null)
			&& !servletAtt.getSessionAttributes().isEmpty()) {
			createSubHeadline(cell, "Session attributes", 4);
			for (String key : servletAtt.getSessionAttributes().keySet()) {
				createTableRowHeaderCell(cell, key);
				createTableDataCell(cell, servletAtt.getSessionAttributes().get(key), 3);
			}
		}
		
	}
	
	/**
	 * Builds the same web request layout as the servlet builder for ASP.NET attachments. It swaps
	 * request attributes for server variables and cookies, then adds session attributes. Each
	 * optional section appears only when its map is non-null and non-empty.
	 */
	private void getAspNetAttachmentDetails(Composite table, DotNetAspNodeAttachment aspNetAtt) {

		Composite cell;
//###ASP.NET Details
		createHorizontalSpacer(table);
		cell = createTable(table, 4);
		createHeadline(cell, "Web Requests Details", 4);
		createTableRowHeaderCell(cell, "URI");
		// A null URI, query or tag again becomes "-" spanning the three data columns.
		if(aspNetAtt.getUri() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(aspNetAtt.getUri()), 3);			
		} else {
			createTableDataCell(cell, "-", 3);	
		}
		createTableRowHeaderCell(cell, "Query");
		if(aspNetAtt.getQueryString() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(aspNetAtt.getQueryString()), 3);					
		} else {
			createTableDataCell(cell, "-", 3);	
		}
		createTableRowHeaderCell(cell, "HTTP Tag");
		if(aspNetAtt.getHttpTag() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(aspNetAtt.getHttpTag()), 3);							
		} else {
			createTableDataCell(cell, "-", 3);	
		}
		createTableRowHeaderCell(cell, "Bytes Sent");
		// As in the servlet table, Bytes Sent shows the response size and Bytes Rcvd the request
		// size.
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_BYTES.format(Integer.valueOf(aspNetAtt.getResponseSize())), ColumnAlign.Right);
		createTableRowHeaderCell(cell, "Bytes Rcvd");
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_BYTES.format(Integer.valueOf(aspNetAtt.getRequestSize())), ColumnAlign.Right);
		
		if ((aspNetAtt.getHeaders() != null) && !aspNetAtt.getHeaders().isEmpty()) {
			createSubHeadline(cell, "Headers", 4);
			for (String key : aspNetAtt.getHeaders().keySet()) {
				createTableRowHeaderCell(cell, key);
				// The "<br>" join works the same way as for servlet headers: values are separated
				// but never prefixed, so a single value shows alone.
				StringBuilder values = new StringBuilder();
				boolean first = true;
				for (String value : aspNetAtt.getHeaders().get(key)) {
					if (!first) {
						values.append("<br>");
					}
					values.append(value);
					first = false;
				}
				createTableDataCell(cell, values.toString(), 3);
			}
		}
		//all parameter
		if ((aspNetAtt.getParameters() != null) && !aspNetAtt.getParameters().isEmpty()) {
			createSubHeadline(cell, "Parameters", 4);
			for (String key : aspNetAtt.getParameters().keySet()) {
				createTableRowHeaderCell(cell, key);
				StringBuilder values = new StringBuilder();
				boolean first = true;
				for (String value : aspNetAtt.getParameters().get(key)) {
					if (!first) {
						values.append("<br>");
					}
					values.append(value);
					first = false;
				}
				createTableDataCell(cell, values.toString(), 3);
			}
		}
		
		// Server variables, cookies and session attributes map each key to one string, which is
		// written directly into a three-wide cell.
		if ((aspNetAtt.getServerVariables() != null) && !aspNetAtt.getServerVariables().isEmpty()) {
			createSubHeadline(cell, "Server Variables", 4);
			for (String key : aspNetAtt.getServerVariables().keySet()) {
				createTableRowHeaderCell(cell, key);
				createTableDataCell(cell, aspNetAtt.getServerVariables().get(key), 3);				
			}
		}
		
		if ((aspNetAtt.getCookies() != null) && !aspNetAtt.getCookies().isEmpty()) {
			createSubHeadline(cell, "Cookies", 4);
			for (String key : aspNetAtt.getCookies().keySet()) {
				createTableRowHeaderCell(cell, key);
				createTableDataCell(cell, aspNetAtt.getCookies().get(key), 3);				
			}
		}
		
		if ((aspNetAtt.getSessionAttributes() != null) && !aspNetAtt.getSessionAttributes().isEmpty()) {
			createSubHeadline(cell, "Session attributes", 4);
			for (String key : aspNetAtt.getSessionAttributes().keySet()) {
				createTableRowHeaderCell(cell, key);
				createTableDataCell(cell, aspNetAtt.getSessionAttributes().get(key), 3);				
			}
		}
		
	}
	
	/**
	 * Shows where a heap allocation happened: allocating class, method, file and line, with "-"
	 * for null strings.
	 */
	private void getHeapAttachmentDetails(Composite table, HeapNodeAttachment heapAtt) {		
		Composite cell;
//###Heap Details
		createHorizontalSpacer(table);
		cell = createTable(table, 2);
		createHeadline(cell, "Heap Details", 2);
		createTableRowHeaderCell(cell, "Allocating Class");
		if(heapAtt.getAllocClassName() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(heapAtt.getAllocClassName()));
		} else {
			createTableDataCell(cell, "-");
		}
		createTableRowHeaderCell(cell, "Allocating Method");
		if(heapAtt.getAllocMethodName() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(heapAtt.getAllocMethodName()));
		} else {
			createTableDataCell(cell, "-");
		}
		createTableRowHeaderCell(cell, "File");
		if(heapAtt.getFileName() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(heapAtt.getFileName()));
		} else {
			createTableDataCell(cell, "-");
		}
		createTableRowHeaderCell(cell, "Line");
		// Unlike the other numeric cells in this class, the line number is formatted with
		// FORMAT_INTEGER and left-aligned. It has no "-" substitute, so zero or negative values
		// are printed as numbers.
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_INTEGER.format(heapAtt.getLineNumber()), ColumnAlign.Left);
	}

	/**
	 * Shows only the component type, converting the numeric type into a name through EJBRecord.
	 */
	private void getEJBAttachmentDetails(Composite table, EJBNodeAttachment ejbAtt) {		
		Composite cell;
//###EJB Details
		createHorizontalSpacer(table);
		cell = createTable(table, 2);
		createHeadline(cell, "Components Details", 2);
		createTableRowHeaderCell(cell, "Type");
		createTableDataCell(cell, UiUtils.replaceEmpty(EJBRecord.getTypeName(ejbAtt.getEJBType())));
	}

	/**
	 * Shows the affected row count. The two negative codes that JDBC uses for batch results get
	 * their own text, as follows.
	 */
	private void getJDBCAttachmentDetails(Composite table, JDBCNodeAttachment jdbcAtt) {		
		Composite cell;
//###JDBC Details
		createHorizontalSpacer(table);
		cell = createTable(table, 2);
		createHeadline(cell, "Database Details", 2);
		createTableRowHeaderCell(cell, "Rows Manipulated");
		int rows = jdbcAtt.getRowsReturned();
		// -2 and -3 match the JDBC Statement constants SUCCESS_NO_INFO and EXECUTE_FAILED. Any
		// other negative value, such as -1, shows "No Info", and 0 or more is printed as is, so 7
		// shows "7".
		switch (rows) {
			case -2:
				createTableDataCell(cell, "SUCCESS_NO_INFO");
				break;
			case -3:
				createTableDataCell(cell, "EXECUTE_FAILED");
				break;
			default:
				if (rows < 0) {
					createTableDataCell(cell, "No Info");
				} else {				
					createTableDataCell(cell, Integer.toString(rows));
				}
		}
	}

	/**
	 * Shows the control class, label and type string exactly as returned, with no null substitute
	 * or replaceEmpty call.
	 */
	private void getGUIControlAttachmentDetails(Composite table, GUIControlNodeAttachment guiAtt) {		
		Composite cell;
//###GUI Control Details
		createHorizontalSpacer(table);
		cell = createTable(table, 2);
		createHeadline(cell, "GUI Control Details", 2);
		createTableRowHeaderCell(cell, "Control Class");
		createTableDataCell(cell, guiAtt.getControlClass());
		createTableRowHeaderCell(cell, "Control Label");
		createTableDataCell(cell, guiAtt.getControlLabel());
		createTableRowHeaderCell(cell, "Control Type");
		createTableDataCell(cell, guiAtt.getControlTypeString());
	}
	
	/**
	 * Lists one row per SQL bind parameter, keyed by parameter name, in the map's iteration order.
	 */
	private void getSQLBindParamsAttachmentDetails(Composite table, SQLNodeAttachment sQLBindParamsNodeAttachment) {		
		// Returning before the spacer means an empty parameter map adds no spacer and no empty
		// "bind Parameters" headline at all.
		if (sQLBindParamsNodeAttachment.getSQLBindParams().keySet().isEmpty()) { 
			return;
		}
		Composite cell;
//###SQL Details
		createHorizontalSpacer(table);
		cell = createTable(table, 2);
		createHeadline(cell, "Database Details (bind Parameters)", 2);
		for (String key : sQLBindParamsNodeAttachment.getSQLBindParams().keySet()) {
			createTableRowHeaderCell(cell, key);
			createTableDataCell(cell, sQLBindParamsNodeAttachment.getSQLBindParams().get(key));
		}
	}
	
	
	/**
	 * Shows a messaging attachment's destination, message type, transmission type, size and
	 * contents in one two-column table.
	 */
	private void getJMSAttachmentDetails(Composite table, MessagingNodeAttachment jmsAtt) {
		Composite cell;
//###JMS Details
		createHorizontalSpacer(table);
		cell = createTable(table, 2);
		createHeadline(cell, "Messages Details", 2);
		createTableRowHeaderCell(cell, "Destination");
		if(jmsAtt.getDestinationName() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(jmsAtt.getDestinationName()));
		} else {
			createTableDataCell(cell, "-");
		}
		createTableRowHeaderCell(cell, "Message Type");
		// The numeric message and transmission types are turned into display names through
		// JMSMessageTypeRecord before replaceEmpty is applied.
		createTableDataCell(cell, UiUtils.replaceEmpty(JMSMessageTypeRecord.getMessageTypeName(jmsAtt.getMessageType())));
		createTableRowHeaderCell(cell, "Transmission Type");
		createTableDataCell(cell, UiUtils.replaceEmpty(JMSMessageTypeRecord.getTransmissionType(jmsAtt.getTransmissionType())));
		createTableRowHeaderCell(cell, "Size");
		// A size of zero or more is printed in full, so 0 shows "0". Only negative sizes show "-".
		if(jmsAtt.getMessageSize() >= 0) {
			createTableDataCell(cell, Long.toString(jmsAtt.getMessageSize()));
		} else {
			createTableDataCell(cell, "-");
		}
		createTableRowHeaderCell(cell, "Message Contents");
		// Message contents are shown without replaceEmpty. Only a null value is replaced with "-".
		if(jmsAtt.getMessageContents() != null) {
			createTableDataCell(cell, jmsAtt.getMessageContents());
		} else {
			createTableDataCell(cell, "-");
		}
	}

	/**
	 * Builds a four-column web service table. The communication side, endpoint, operation and HTTP
	 * tag each take a full row with a three-wide data cell, followed by request and response byte
	 * sizes on one shared row.
	 */
	private void getWebserviceAttachmentDetails(Composite table, WebserviceCallNodeAttachment websAtt) {
		Composite cell;
//###Web Service Details
		createHorizontalSpacer(table);
		cell = createTable(table, 4);
		createHeadline(cell, "Web Service Details", 4);
		createTableRowHeaderCell(cell, "C/S");
		// The numeric side is mapped to a name by WebServiceRecord, so this row never takes the
		// null branch used for the string fields below.
		createTableDataCell(cell, UiUtils.replaceEmpty(WebServiceRecord.getWebserviceSideName(websAtt.getCommunicationSide())), 3);
		createTableRowHeaderCell(cell, "Endpoint/Class");
		// Null endpoint, operation or tag values are shown as "-" so each row still fills its
		// three-wide cell.
		if(websAtt.getEndpoint() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(websAtt.getEndpoint()), 3);			
		} else {
			createTableDataCell(cell, "-", 3);	
		}
		createTableRowHeaderCell(cell, "Namespace/Method");
		if(websAtt.getOperationName() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(websAtt.getOperationName()), 3);						
		} else {
			createTableDataCell(cell, "-", 3);	
		}
		createTableRowHeaderCell(cell, "HTTP Tag");
		if(websAtt.getHttpTag() != null) {
			createTableDataCell(cell, UiUtils.replaceEmpty(websAtt.getHttpTag()), 3);									
		} else {
			createTableDataCell(cell, "-", 3);	
		}
		createTableRowHeaderCell(cell, "Request Bytes");
		// Request and response sizes are boxed as Integer and right-aligned, formatted the same
		// way as the web request byte sizes.
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_BYTES.format(Integer.valueOf(websAtt.getBytesRequest())), ColumnAlign.Right);
		createTableRowHeaderCell(cell, "Response Bytes");
		createTableDataCellWithAlign(cell, VirtualTableComponent.FORMAT_BYTES.format(Integer.valueOf(websAtt.getBytesResponse())), ColumnAlign.Right);
	}	

}
