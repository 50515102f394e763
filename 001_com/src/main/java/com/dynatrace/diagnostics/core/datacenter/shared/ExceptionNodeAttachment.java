package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;

import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;
import java.util.List;

/**
 * NodeAttachment to collect throwable informations.
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class ExceptionNodeAttachment extends AbstractNodeAttachment implements ExceptionNodeAttachmentInterface {

    private static final long serialVersionUID = 2l;

    /**
     * A zero-length array has no elements to change, so one instance serves as the default for all
     * attachments.
     */
    private static final StackTraceInfo[] emptyStackTraceInfos = new StackTraceInfo[0];
    private String throwableClass;

    @Confidential(Confidential.Kind.String)
    private String message;
    private int phpErrorType = -1;

    static {
        // Two ids map to this class. Only 21 is the one getId returns.
        AbstractNodeAttachment.registerAttachement(ExceptionNodeAttachment.class, 4413509);
        AbstractNodeAttachment.registerAttachement(ExceptionNodeAttachment.class, 21);
    }
    /**
     * This initializer runs before any constructor body, so a null array passed to a constructor
     * leaves this empty default in place.
     */
    private StackTraceInfo[] stackTraceInfos = emptyStackTraceInfos;

    public ExceptionNodeAttachment() {
    }

    /**
     * Creates a new instance of this class with the specified parameters.
     *
     * @param aThrowableClass stores the throwable class
     * @param aMessage        stores the message of the throwable
     * @param aStackTraceInfo stores stack trace information
     */
    public ExceptionNodeAttachment(String aThrowableClass, String aMessage, StackTraceInfo[] aStackTraceInfo) {
        // -1 is the default php error type, and toString prints the type only when it differs from
        // -1.
        this(aThrowableClass, aMessage, aStackTraceInfo, -1);
    }

    /**
     * Creates a new instance of this class with the specified parameters.
     *
     * @param aThrowableClass stores the throwable class
     * @param aMessage        stores the message of the throwable
     * @param aStackTraceInfo stores stack trace information
     * @param phpErrorType    type of the php error
     */
    public ExceptionNodeAttachment(String aThrowableClass, String aMessage, StackTraceInfo[] aStackTraceInfo, int phpErrorType) {
        throwableClass = aThrowableClass;
        message = aMessage;

        setStackTraceInfo(aStackTraceInfo);
        this.phpErrorType = phpErrorType;
    }

    /**
     * Sets the stack trace info of this node attachment.
     *
     * @param info the stack trace info to set
     */
    public void setStackTraceInfo(StackTraceInfo[] info) {
        // A null array is ignored and the previous value is kept, so stack info cannot be cleared
        // this way. Every assignment in this class keeps the field non-null. The array is stored
        // without copying.
        if (info != null) {
            stackTraceInfos = info;
        }
    }

    /**
     * Sets the throwable class of this node attachment.
     *
     * @param throwableClass the throwable class to set
     */
    public void setThrowableClass(String throwableClass) {
        this.throwableClass = throwableClass;
    }

    /**
     * Sets the message of this node attachment.
     *
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return Returns the stackTraceInfo.
     */
    public StackTraceInfo[] retrieveStackTraceInfos() {
        // Returns the internal array itself, so writes to its elements change this attachment.
        return stackTraceInfos;
    }

    @Override
    public StackTraceInfo[] getStackTrace() {
        return stackTraceInfos;
    }

    /**
     * A single exception: not aggregated, count 1, class and message kept.
     */
    @Override
    public boolean isAggregated() {
        return false;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isTotalThresholded() {
        return false;
    }

    @Override
    public boolean isMessageThresholded() {
        return false;
    }

    /**
     * Returns the stack trace information.
     *
     * @return the stack trace information
     */
    public List<StackTraceInfo> retrieveStackTraceInfosAsList() {
        // Arrays.asList gives a fixed-size view over the same array. set writes through, while add
        // and remove throw UnsupportedOperationException.
        return Arrays.asList(stackTraceInfos);
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();

        builder.append("Attachment: Exception\r\n");
        builder.append(" Throwable Class: " + this.throwableClass);
        builder.append(" Message: " + this.message);
        builder.append(" StackTrace: \r\n");

        if (this.stackTraceInfos != null) {
            for (StackTraceInfo element : stackTraceInfos) {
                builder.append("  " + element.toString() + "\r\n");
            }
        }

        if (phpErrorType != -1) {
            builder.append(" phpErrorType: " + phpErrorType + "\r\n");
        }

        return builder.toString();
    }

    /**
     * The throwable class.
     *
     * @return the throwable class
     */
    public String getThrowableClass() {
        return throwableClass;
    }

    /**
     * The message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Return the (qualified) class name of this exceptions cause.
     *
     * @return the exceptions cause class name or an empty string if no cause could be found.
     */
    public String getExceptionCauseClass() {
        // The first stack entry is taken as the cause. An empty array yields "" rather than null.
        if (stackTraceInfos.length == 0) {
            return "";
        } else {
            return stackTraceInfos[0].getClassName();
        }
    }

    /**
     * Return the name of method  that caused this exception.
     *
     * @return the method name or an empty string if no cause method could found.
     */
    public String getExceptionCauseMethod() {
        // Reads the same first entry as getExceptionCauseClass and returns "" when the array is
        // empty.
        if (stackTraceInfos.length == 0) {
            return "";
        } else {
            return stackTraceInfos[0].getMethodName();
        }
    }

    @Override
    public byte getId() {
        return 21;
    }

    /**
     * Sets the phpErrorType
     *
     * @param phpErrorType The phpErrorType to set.
     */
    public void setPhpErrorType(int phpErrorType) {
        this.phpErrorType = phpErrorType;
    }

    /**
     * Returns the phpErrorType
     *
     * @return Returns the phpErrorType.
     */
    public int getPhpErrorType() {
        return phpErrorType;
    }


}
