/*
 * Records remote-call activity from JBoss Remoting on the current thread's TraceTag, all through
 * its RMI state. The two stream wrappers pass bytes through to a wrapped stream and add the counts
 * to the tag. The static methods count serialized objects, mark entry into and exit from server
 * implementation methods, and open and close client capture around stub calls. Stub entries and
 * exits are paired by serial number. The underscore variants also count nesting in rmiStubLevel,
 * so only the outermost stub call starts or ends capture.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;
import com.dynatrace.diagnostics.agent.introspection.RMIIntrospection;
import com.dynatrace.diagnostics.agent.introspection.SocketIntrospection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class JBossRemotingIntrospection {
	
	/**
	 * Shared empty type and argument arrays for the reflective no-argument lookups and calls in
	 * implExit, so they are not allocated on each call.
	 */
	private static final Class[] NO_ARGS_C = {};
	private static final Object[] NO_ARGS_O = {};

	/**
	 * Output stream that forwards every call to the wrapped stream. While the thread captures as
	 * server, written bytes go to rmiServerBytesSent; otherwise they go to rmiServerBytesRcvd.
	 * InputStreamWrapper does the mirror of this.
	 */
	public static class OutputStreamWrapper extends OutputStream {

		private OutputStream out = null;

		/**
		 * Looks up the tag on every write. With no tag the bytes still pass through, but nothing
		 * is counted.
		 */
		private void append(int len) {
 
			TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
			if (tag == null)
				return;

			if( tag.getRmiState().captureRMIServer ) {
			    tag.getRmiState().rmiServerBytesSent += len;
			} else {
			    tag.getRmiState().rmiServerBytesRcvd += len;
			}
		}

		/**
		 * The length is counted before the delegate writes, so bytes are counted even if that
		 * write then throws.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			append(len);
			out.write(b, off, len);
		}

		/**
		 * A null array skips counting and is still handed to the delegate, which decides what
		 * happens on null.
		 */
		public void write(byte[] b) throws IOException {
			if (b != null)
				append(b.length);
			out.write(b);
		}

		public boolean equals(Object obj) {
			return out.equals(obj);
		}

		public int hashCode() {
			return out.hashCode();
		}

		public String toString() {
			return out.toString();
		}

		/**
		 * Resets to zero the counter that this wrapper will later increase, so the total starts
		 * fresh for each new wrapper on the thread. With no tag, nothing is reset.
		 */
		public OutputStreamWrapper(OutputStream out) {
			TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
			if( tag != null ) {
				if( tag.getRmiState().captureRMIServer ) {
				    tag.getRmiState().rmiServerBytesSent = 0;
				} else {
				    tag.getRmiState().rmiServerBytesRcvd = 0;
				}
			}
			
			this.out = out;
		}

		public void flush() throws IOException {
			out.flush();
		}

		public void close() throws IOException {
			out.close();
		}

		/**
		 * A single-byte write counts as exactly one byte.
		 */
		public void write(int b) throws IOException {
			append(1);
			out.write(b);
		}

	}

	/**
	 * Input stream that forwards to the wrapped stream and counts the bytes actually delivered.
	 * While the thread captures as server, reads go to rmiServerBytesRcvd; otherwise they go to
	 * rmiServerBytesSent.
	 */
	public static class InputStreamWrapper extends InputStream {

		private InputStream in = null;

		/**
		 * Returns len unchanged, so the read methods can return its result directly.
		 */
		private int append(int len) {

			TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
			if (tag == null)
				return len;

		    // separate server/client read operations
			if( tag.getRmiState().captureRMIServer ) {			    
			    tag.getRmiState().rmiServerBytesRcvd += len;
			} else {			    
			    tag.getRmiState().rmiServerBytesSent += len;
			}
			
			return len;
		}

		/**
		 * Zeroes the counter this wrapper feeds, on the same server/client rule as append.
		 */
		public InputStreamWrapper(InputStream in) {
			TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
			if( tag != null ) {
			    
			    // separate server/client read operations
				if( tag.getRmiState().captureRMIServer ) {
				    tag.getRmiState().rmiServerBytesRcvd = 0;
				} else {
				    tag.getRmiState().rmiServerBytesSent = 0;
				}
			}
			
			this.in = in;
		}

		public int available() throws IOException {
			return in.available();
		}

		public void close() throws IOException {
			in.close();
		}

		public synchronized void mark(int readlimit) {
			in.mark(readlimit);
		}

		public boolean markSupported() {
			return in.markSupported();
		}

		/**
		 * Counts what the delegate returned, not what was asked for. For example, asking for 100
		 * bytes and receiving 40 adds 40. End of stream (-1) adds nothing.
		 */
		public int read(byte[] b, int off, int len) throws IOException {
			len = in.read(b, off, len);

			if (len == -1)
				return len;

			len = append(len);

			return len;
		}

		public int read(byte[] b) throws IOException {
			int len = in.read(b);

			if (len == -1)
				return len;

			len = append(len);

			return len;
		}

		public synchronized void reset() throws IOException {
			in.reset();
		}

		/**
		 * Skipped bytes bypass append and are never counted.
		 */
		public long skip(long n) throws IOException {
			return in.skip(n);
		}

		/**
		 * The return value here is the byte itself, not a length. So append(1) counts one byte and
		 * the byte value is returned untouched.
		 */
		public int read() throws IOException {
			int len = in.read();

			if (len == -1)
				return len;

			append(1);

			return len;
		}

	}

	/**
	 * Only acts while capturing as server. If no objects were read, it sets the read count to 1
	 * and adds 2 to the written count. For example, read 0 and written 0 become 1 and 2. The
	 * visited pair and the plain pair are checked and adjusted independently.
	 */
	public static void finalizeObjectsReadAndWritten() {
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag == null)
			return;

		if (tag.getRmiState().captureRMIServer) {
			if( tag.getRmiState().serverObjectsReadVisited == 0 ) {
			    tag.getRmiState().serverObjectsReadVisited++;
			    tag.getRmiState().serverObjectsWrittenVisited = tag.getRmiState().serverObjectsWrittenVisited + 2;
			}
			
 		    if( tag.getRmiState().serverObjectsRead == 0 ) {
		        tag.getRmiState().serverObjectsRead++;
		        tag.getRmiState().serverObjectsWritten = tag.getRmiState().serverObjectsWritten + 2;
		    }
		}
	}

	/**
	 * During client capture both client read counters rise. Otherwise only
	 * serverObjectsReadVisited rises, and serverObjectsRead is left for
	 * finalizeObjectsReadAndWritten to set.
	 */
	public static void increaseObjectsRead() {
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag == null)
			return;

		if (tag.getRmiState().captureRMIClient) {
			tag.getRmiState().clientObjectsRead++;
			tag.getRmiState().clientObjectsReadVisited++;
		} else {
			tag.getRmiState().serverObjectsReadVisited++;
		}
	}

	/**
	 * Unlike reads, the server branch raises both the written count and the visited written count.
	 */
	public static void increaseObjectsWritten() {
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag == null)
			return;

		if (tag.getRmiState().captureRMIClient) {
			tag.getRmiState().clientObjectsWritten++;
			tag.getRmiState().clientObjectsWrittenVisited++;
		} else {
			tag.getRmiState().serverObjectsWritten++;
			tag.getRmiState().serverObjectsWrittenVisited++;
		}
	}

	/**
	 * The exact class test means only a plain InputStreamWrapper is returned as is, so a stream is
	 * not counted twice. Byte-array streams are returned unwrapped, so their bytes are never
	 * counted. A null stream fails at getClass.
	 */
	public static InputStream getInputStreamWrapper(InputStream in) {
		if( in.getClass() == InputStreamWrapper.class )
			return in; 

		// don't wrap for Array Streams
		if( in instanceof ByteArrayInputStream ) 
			return in;
		
		return new InputStreamWrapper(in);
	}

	/**
	 * Same rules as getInputStreamWrapper: no second wrapper on an exact OutputStreamWrapper, and
	 * no counting of byte-array streams.
	 */
	public static OutputStream getOutputStreamWrapper(OutputStream out) {
		if( out.getClass() == OutputStreamWrapper.class )
			return out;

		// don't wrap for Array Streams
		if( out instanceof ByteArrayOutputStream ) 
			return out;
		
		return new OutputStreamWrapper(out);
	}

	/**
	 * A negative serial number is ignored. Each call then goes through mayCapture, a tag check and
	 * the entry-point check before any state changes.
	 */
	public static void implEnter(int serialNo, boolean isFinalImpl) {

		// last resort: don't profile invalid serial code
		if (serialNo < 0)
			return;

		if (!RMIIntrospection.mayCapture())
			return;

		TraceTag tag = Introspection.checkTag();
		if (tag == null)
			return;
		
		// only in entry point: process
		RMIIntrospection.checkForEntryPoint(tag);
		
		// While capturing as server, each entry overwrites the server serial number until a final
		// implementation is reached. After that, with a serial number set, later entries take the
		// else branch instead.
		if ( tag.getRmiState().captureRMIServer && ( tag.getRmiState().rmiServerSerialNo == -1 || !tag.getRmiState().rmiFinalImplReached ) ) {

			if( RMIIntrospection.debug )
				Logger.getInstance().log(7, "rmi: implementation enter " + //$NON-NLS-1$
					 " (serialNo: " + serialNo + ", tagId: " + tag.pathState.tagId + ", hop: " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					 tag.pathState.tagHopCount + ")"); //$NON-NLS-1$

			// reset the server serialNo to our current serialNo
			tag.getRmiState().rmiServerSerialNo = serialNo;
            
			// Clears the recorded class, method and signature, so the values filled in after this
			// point describe the final implementation rather than an intermediate layer.
			if( isFinalImpl ) {
	            // reset method values to get real rmi implementation
	            // if isFinalImpl is set we are in the "real" 
	            // implementation method ...
				tag.getRmiState().rmiImplClassName = null;
				tag.getRmiState().rmiImplMethodName = null;
				tag.getRmiState().rmiImplSignature = null;
				
				tag.getRmiState().rmiFinalImplReached = true;
			}
			
			tag.getRmiState().isRMIServer = true;

		} else if ( tag.getRmiState().captureRMIServer ) { // we're a local rmi call, we clear the client too!
			
			if( RMIIntrospection.debug )
                    Logger.getInstance().log(7, "rmi: implementation " + //$NON-NLS-1$
                                 "- we're a local rmi call, we clear the client too! " + //$NON-NLS-1$
                                 " (serialNo: " + serialNo + ", tagId: " + tag.pathState.tagId + ", hop: " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                 tag.pathState.tagHopCount + ")"); //$NON-NLS-1$
						
			// A nested entry after the final implementation clears the client serialization
			// values.
			tag.getRmiState().initClientSerializationValues();
			
		}

	} 

	/**
	 * Takes the class name from the target object. It then reflectively calls getParameter on the
	 * invocation, and getMethodName and getSignature on the result. Any reflective failure is
	 * swallowed, and values already stored stay. implExit0 runs in every case once a tag exists.
	 */
	public static void implExit(Object targetPOJO, Object invocation, int serialNo) {
		// get tag 
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag == null)
			return;

		if( targetPOJO != null ) 
			tag.getRmiState().rmiImplClassName = targetPOJO.getClass().getName();

		String methodName = null;
		String[] signature = null;

		// read method name and signature from the invocation request via reflection
		try {
			if( invocation != null ) {

				Class c = invocation.getClass();
				Method m = c.getMethod("getParameter", NO_ARGS_C); //$NON-NLS-1$

				if( m != null ) {

					Object request = m.invoke(invocation, NO_ARGS_O);

					if( request != null ) {

						c = request.getClass();
						m = c.getMethod("getMethodName", NO_ARGS_C); //$NON-NLS-1$

						if( m != null ) {
							methodName = (String) m.invoke(request, NO_ARGS_O);
							tag.getRmiState().rmiImplMethodName = methodName;
						}

						m = c.getMethod("getSignature", NO_ARGS_C); //$NON-NLS-1$                                
						if( m != null ) {
							signature = (String[]) m.invoke(request, NO_ARGS_O);
							tag.getRmiState().rmiImplSignature = signature;
						}

					}

				}

			}

		} catch( Throwable t ) {
			// ignore
		}
		
		RMIIntrospection.implExit0(serialNo);
		 
	}

	/**
	 * Takes the class name from the first interface of the proxy's class, and the method name and
	 * parameter type names from the Method. oSignature is only logged. The casts expect a Proxy
	 * and a Method; the cast of the proxy sits outside the try.
	 */
	public static void registerEndPoint(Object oProxy, Object oMethod,
			Object oSignature) {
		// get tag 
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag == null)
			return;

		  
		  if ( oProxy != null ) {
		      Proxy proxy = (Proxy) oProxy;
		      Class[] interfaces = proxy.getClass().getInterfaces();
		      if( interfaces != null && interfaces.length > 0 ) {
	              tag.getRmiState().rmiImplClassName = interfaces[0].getName();
	              if( RMIIntrospection.debug )
	                  Logger.getInstance().log(7, "oProxy: " + interfaces[0].getName() ); //$NON-NLS-1$
		      } else {
		        if( RMIIntrospection.debug )
		            Logger.getInstance().log(7, "oProxy: unknown" ); //$NON-NLS-1$		          
		      }
		  }		
		  
		  if ( oMethod != null ) {
		      
		      Method method = (Method) oMethod;
		      tag.getRmiState().rmiImplMethodName = method.getName();
		      
	          // try to get the real signature from the Method classes ...
	    	  try {
	
	    		  Class[] paramTypes = method.getParameterTypes();
	    		  // A method without parameters stores a null signature, not an empty array.
	    		  if( paramTypes == null || paramTypes.length == 0 ) {
	    			  tag.getRmiState().rmiImplSignature = null;
	    				  
	    		  } else {
	    				  
	    			  // For example, a method with parameters int and String stores the signature
	    			  // {"int", "java.lang.String"}.
	    			  tag.getRmiState().rmiImplSignature = new String[paramTypes.length];
	    			  for( int i=0; i<paramTypes.length; i++ ) 
	    				  tag.getRmiState().rmiImplSignature[i] = paramTypes[i].getName(); 
	    		  
	    		  }
	    			  
	    	  } catch( Throwable t ) {
	    		  // ignore
	    	  }
	    			  
	    	  if( RMIIntrospection.debug )
		          Logger.getInstance().log(7, "oMethodName: " + ((Method)oMethod).getName() ); //$NON-NLS-1$
		      
		  }
		  
          if( RMIIntrospection.debug )
              Logger.getInstance().log(7, "oSignature: " + oSignature ); //$NON-NLS-1$

	}
	 
	/**
	 * Starts client capture only if none is running, so a stub call inside another keeps the outer
	 * serial number. Socket capture starts after the client values are reset and before the flags
	 * are set.
	 */
	public static void stubEnter(int serialNo) {

		// last resort: don't profile invalid serial codes
		if (serialNo < 0)
			return;

		if (!RMIIntrospection.mayCapture())
			return;

		TraceTag tag = Introspection.checkTag();
		if (tag == null)
			return;

		// only in entry point: process
		RMIIntrospection.checkForEntryPoint(tag);

		if ( !tag.getRmiState().captureRMIClient ) {

			tag.getRmiState().initClientSerializationValues();

			SocketIntrospection.startSocketCapture(serialNo);

			tag.getRmiState().isRMIClient = true;
			tag.getRmiState().rmiClientSerialNo = serialNo;
			tag.getRmiState().captureRMIClient = true;

		}

	}

	// stub entry that tracks nested stub calls via rmiStubLevel
	public static void stubEnter_(int serialNo) {

		// last resort: don't profile invalid serial codes
		if (serialNo < 0)
			return;

		if (!RMIIntrospection.mayCapture())
			return;

		TraceTag tag = Introspection.checkTag();
		if (tag == null)
			return;

		// only in entry point: process
		RMIIntrospection.checkForEntryPoint(tag);

		// Only the outermost stub call with no capture running resets values, starts socket
		// capture and clears the recorded class and method names.
		if ( !tag.getRmiState().captureRMIClient 
				&& tag.getRmiState().rmiStubLevel == 0 ) {
			
			if( RMIIntrospection.debug )
				Logger.getInstance().log(7, "rmi: stub enter" + //$NON-NLS-1$
					 " (serialNo: " + serialNo + ", tagId: " + tag.pathState.tagId + ", hop: " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					 tag.pathState.tagHopCount + ", rmiStubLevel: " + tag.getRmiState().rmiStubLevel + ")"); //$NON-NLS-1$
			
			tag.getRmiState().initClientSerializationValues();

			SocketIntrospection.startSocketCapture(serialNo);

			tag.getRmiState().isRMIClient = true;
			tag.getRmiState().rmiClientSerialNo = serialNo;
			tag.getRmiState().captureRMIClient = true;
			
			// reset method values
			tag.getRmiState().rmiImplClassName = null;
			tag.getRmiState().rmiImplMethodName = null;
			
		}
		
		// Raised on every call that passes the guards, even when capture was already running, so
		// stubExit_ can match each entry.
		tag.getRmiState().rmiStubLevel++;

	}

	public static void stubExit(int serialNo) {

		// last resort: don't profile invalid serial code
		if (serialNo < 0)
			return;

		if (!RMIIntrospection.mayCapture())
			return;

		TraceTag tag = Introspection.checkTag();
		if (tag == null)
			return;

		// Capture only ends for the serial number that started it, so exits of nested stubs with
		// other numbers change nothing. addAttachment runs after the flag is cleared, and the
		// serial number is then set back to -1.
		if (tag.getRmiState().captureRMIClient && serialNo == tag.getRmiState().rmiClientSerialNo
				&& tag.getRmiState().isRMIClient) {

			tag.getRmiState().captureRMIClient = false;
			tag.addAttachment(4);

			tag.getRmiState().rmiClientSerialNo = -1;
			tag.getRmiState().captureRMIClient = false;

		}

	}

	public static void stubExit_(int serialNo) {

		// last resort: don't profile invalid serial code
		if (serialNo < 0)
			return;

		if (!RMIIntrospection.mayCapture())
			return;

		TraceTag tag = Introspection.checkTag();
		if (tag == null)
			return;
		
		// leaving a nested stub call
		if ( tag.getRmiState().rmiStubLevel > 1 ) {
			tag.getRmiState().rmiStubLevel--;
			return;
		}

		// At level 1 with a matching serial number, capture ends, an attachment is added and the
		// level returns to 0.
		if ( tag.getRmiState().rmiStubLevel == 1 
				&& tag.getRmiState().captureRMIClient 
				&& serialNo == tag.getRmiState().rmiClientSerialNo
				&& tag.getRmiState().isRMIClient 
				) {
			
			if( RMIIntrospection.debug )
				Logger.getInstance().log(7, "rmi: stub exit " + //$NON-NLS-1$
					 " (serialNo: " + serialNo + ", tagId: " + tag.pathState.tagId + ", hop: " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					 tag.pathState.tagHopCount + ", rmiStubLevel: " + tag.getRmiState().rmiStubLevel + ")"); //$NON-NLS-1$

			tag.getRmiState().captureRMIClient = false;
			tag.addAttachment(4);

			tag.getRmiState().rmiStubLevel = 0;
			
		} else {
			
			if( RMIIntrospection.debug )
				Logger.getInstance().log(7, "rmi: stub exit " + //$NON-NLS-1$
						 "- we're a local rmi call " + //$NON-NLS-1$
						 " (serialNo: " + serialNo + ", tagId: " + tag.pathState.tagId + ", hop: " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						 tag.pathState.tagHopCount + ", rmiStubLevel: " + tag.getRmiState().rmiStubLevel + ")"); //$NON-NLS-1$
			
			// A mismatch ends capture without an attachment and forgets the serial number. For
			// example, level 1 with a different serial number drops to level 0.
			tag.getRmiState().rmiClientSerialNo = -1;
			tag.getRmiState().captureRMIClient = false;
			
			tag.getRmiState().rmiStubLevel--;
			 
		}

	}

}
