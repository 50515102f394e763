package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MobileRequestTimeInfo;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.types.measure.GpsLocation;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Pool file entry for action node attachments. Each stored record starts with a one-byte minor
 * version, and that byte selects a fixed read order. Versions 0 to 14 are decoded inline. Versions
 * 15 to 35 are passed to the readers named in the switch.
 */
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {
    /**
     * Equal to the minor version that readAttachment hands to readActionWithFlag, so changing it
     * detaches it from that case.
     */
    static final int FLAG_MINOR_VERSION = 16;
    /**
     * Equal to the minor version that readAttachment hands to readActionWithAppVersion. Keep it in
     * step with the case 23 label.
     */
    static final int APP_VERSION_MINOR_VERSION = 23;
    static final Logger LOGGER = Logger.getLogger(AttachmentPoolFileEntry3.class.getName());
    private static final byte DURATIONS_VERSION = 0;
    private static final byte DEVICE_INFO_VERSION = 2;

    @Deprecated
    private final byte legacyVersion = 0;
    private static final byte CRASH_INFO_VERSION = 3;
    private static final byte TIMINGS_VERSION = 0;
    private static final byte GPS_VERSION = 0;

    private final byte renderTimeVersion = 5;

    private final byte mobileInfoVersion = 2;
    private static final byte REQUEST_INFO_VERSION = 2;

    private final byte errorCountVersion = 2;

    private final byte frameInfoVersion = 0;

    private final byte bandwidthVersion = 3;

    private final byte windowSizeVersion = 5;

    private final byte carrierVersion = 2;

    private final byte crashReportVersion = 3;
    private static final byte APPLICATION_INFO_VERSION = 2;
    private static final byte SESSION_INFO_VERSION = 2;

    // Reads the action data in the layout given by the leading minor version byte.
    private EuActionNodeAttachment readAttachment(EuActionNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
            throws IOException {
        // Get minor version
        byte minorVersion = bdi.nextBuffer(1).get();
        // Every case reads values in exactly the order the writer stored them for that version.
        // Moving, adding or dropping a single get shifts every later field and every later buffer,
        // so a layout change needs a new version number rather than an edit to an existing case.
        switch (minorVersion) {
            case 0: {
                // Version 0 main block. It holds three durations, ten string references read as
                // raw longs, then counters and flags. The 158 passed here is the block size for
                // this version. The optional blocks requested after it depend on this length
                // matching the writer.
                ReadableBufferInterface rbi = bdi.nextBuffer(158);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                // In version 0 the string references are plain longs handed straight to the
                // resolver. Version 1 keeps the same layout and reads them with getFileReference
                // instead.
                attachment.setSessionId(pri.resolveString(rbi.getLong()));
                attachment.setPageId(pri.resolveString(rbi.getLong()));
                attachment.setRemoteIp(pri.resolveString(rbi.getLong()));
                attachment.setFrameId(pri.resolveString(rbi.getLong()));
                attachment.setUrl(pri.resolveString(rbi.getLong()));
                attachment.setTitle(pri.resolveString(rbi.getLong()));
                attachment.setType(pri.resolveString(rbi.getLong()));
                attachment.setName(pri.resolveString(rbi.getLong()));
                attachment.setUserAgent(pri.resolveString(rbi.getLong()));
                attachment.setTimeToFirstByteDebugInfo(pri.resolveString(rbi.getLong()));
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                // The interrupted flag sits between the first three ints and the nine counters. It
                // is not grouped with the two trailing flags, and reading it later would misalign
                // every counter.
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
            }
            break;
            case 1: {
                // Version 1 uses the same block size and field order as version 0. The only
                // difference is how the ten string references are read.
                ReadableBufferInterface rbi = bdi.nextBuffer(158);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(pri.resolveString(rbi.getFileReference()));
                attachment.setPageId(pri.resolveString(rbi.getFileReference()));
                attachment.setRemoteIp(pri.resolveString(rbi.getFileReference()));
                attachment.setFrameId(pri.resolveString(rbi.getFileReference()));
                attachment.setUrl(pri.resolveString(rbi.getFileReference()));
                attachment.setTitle(pri.resolveString(rbi.getFileReference()));
                attachment.setType(pri.resolveString(rbi.getFileReference()));
                attachment.setName(pri.resolveString(rbi.getFileReference()));
                attachment.setUserAgent(pri.resolveString(rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(pri.resolveString(rbi.getFileReference()));
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
            }
            break;
            case 2: {
                // Version 2 adds the mobileNative flag at the end of the main block, so the block
                // grows by one byte, from 158 to 159.
                ReadableBufferInterface rbi = bdi.nextBuffer(159);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(pri.resolveString(rbi.getFileReference()));
                attachment.setPageId(pri.resolveString(rbi.getFileReference()));
                attachment.setRemoteIp(pri.resolveString(rbi.getFileReference()));
                attachment.setFrameId(pri.resolveString(rbi.getFileReference()));
                attachment.setUrl(pri.resolveString(rbi.getFileReference()));
                attachment.setTitle(pri.resolveString(rbi.getFileReference()));
                attachment.setType(pri.resolveString(rbi.getFileReference()));
                attachment.setName(pri.resolveString(rbi.getFileReference()));
                attachment.setUserAgent(pri.resolveString(rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(pri.resolveString(rbi.getFileReference()));
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                // This flag must be the last value read from the main block. It decides whether a
                // second, mobile block follows in the stream. When it is false, no mobile setters
                // are called and the passed-in attachment keeps its earlier values for those
                // fields.
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Seven string references at 8 bytes each: 7 * 8 = 56 bytes.
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(7 * 8);
                    attachment.setVisitorId(pri.resolveString(rbi1.getFileReference()));
                    attachment.setDeviceName(pri.resolveString(rbi1.getFileReference()));
                    attachment.setOs(pri.resolveString(rbi1.getFileReference()));
                    attachment.setConnectionType(pri.resolveString(rbi1.getFileReference()));
                    attachment.setApplicationId(pri.resolveString(rbi1.getFileReference()));
                    attachment.setApplicationName(pri.resolveString(rbi1.getFileReference()));
                    attachment.setResolution(pri.resolveString(rbi1.getFileReference()));
                }
            }
            break;
            // Versions 3 and 4 share one layout. They differ only in the first argument to
            // resolveString, which is true only for 4.
            case 3:
            case 4: {
                // Compared with version 2, the main block gains the bandwidth float and grows from
                // 159 to 167.
                ReadableBufferInterface rbi = bdi.nextBuffer(167);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                // This expression is false for version 3 and true for version 4. In every case
                // from 5 upward it is always true.
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                // Bandwidth is read right after the last string reference and before latency. The
                // main block keeps this position in every later version.
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(7 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                }
            }
            break;
            case 5: {
                // Version 5 adds perceived render time and the browser window width and height,
                // three ints in total. The main block is 179 from here through version 14.
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                // The three new ints go after inSubFrame and before mobileNative, so mobileNative
                // stays the last value in the main block.
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(7 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                }
            }
            break;
            case 6: {
                // Version 6 keeps the version 5 main block unchanged. Only the mobile block grows.
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Seven references plus battery (float), physical memory, raw free memory and
                    // process count (three ints): 7 * 8 + 16 = 72 bytes.
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(7 * 8 + 16);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    // Free memory is stored as a raw int and turned into a percentage of physical
                    // memory. For example, 512 free of 2048 gives 512 / 2048f * 100 = 25.0.
                    // Physical memory must be set on the line above because its getter is used
                    // here. Float division means a physical memory of 0 yields Infinity or NaN,
                    // not an exception.
                    attachment.setMemoryFreePercentage(rbi1.getInt() / (float) attachment.getPhysicalMemory() * 100);
                    attachment.setRunningProcessesCount(rbi1.getInt());
                }
            }
            break;
            case 7: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Version 7 adds device manufacturer as an eighth reference: 8 * 8 + 16 = 80
                    // bytes.
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(8 * 8 + 16);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    // Manufacturer sits between device name and OS, not at the end of the
                    // reference run.
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getInt() / (float) attachment.getPhysicalMemory() * 100);
                    attachment.setRunningProcessesCount(rbi1.getInt());
                }
            }
            break;
            case 8: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Version 8 has the same 80-byte size and order as version 7.
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(80);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    // From version 8 on, the free-memory percentage is stored directly as a float.
                    // The division used in versions 6 and 7 is therefore not applied here.
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                }
            }
            break;
            case 9: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Version 9 adds application version and build version after resolution: 10 *
                    // 8 + 16 = 96 bytes.
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(96);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                }
            }
            break;
            case 10: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Version 10 adds a cached crash session reference, a crash timestamp (long)
                    // and a crash report length (int): 96 + 8 + 8 + 4 = 116 bytes.
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(116);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    // Only a positive length triggers a read. A length of 0 or a negative one
                    // reads nothing further and leaves the crash report unset on the attachment.
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        // The crash report bytes come right after the mobile block as a separate
                        // buffer of exactly crashReportLength bytes. For example, a length of 300
                        // consumes 300 more bytes before the next record.
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                }
            }
            break;
            case 11: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Version 11 adds the mobile ADK version reference after build version: 116 +
                    // 8 = 124 bytes.
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(124);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setMobileAdkVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                }
            }
            break;
            case 12: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Version 12 appends a request time info count (int) to the mobile block: 124
                    // + 4 = 128 bytes, written here as 16 * 8.
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(16 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setMobileAdkVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                    // The count is the last value of the mobile block, but its entries come after
                    // the crash report bytes in the stream. The crash report buffer must therefore
                    // be requested before the entries buffer.
                    int timeInfoCount = rbi1.getInt();
                    if (timeInfoCount > 0) {
                        // Each entry is a key reference and two long timestamps, 3 * 8 = 24 bytes.
                        // For example, 2 entries take 48 bytes. A count of 0 or less reads no
                        // entries.
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(timeInfoCount * 3 * 8);
                        for (int index = 0; index < timeInfoCount; ++index) {
                            // Within each entry the key comes first, then start time, then end
                            // time, and the entries are added in stored order.
                            String key = resolveString(minorVersion >= 4, pri, rbi2.getFileReference());
                            long startTime = rbi2.getLong();
                            long endTime = rbi2.getLong();
                            attachment.addMobileRequestTimeInfo(key, new MobileRequestTimeInfo(startTime, endTime));
                        }
                    }
                }
            }
            break;
            case 13: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Version 13 adds the carrier name reference after the ADK version: 128 + 8 =
                    // 136 bytes (17 * 8).
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(17 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setMobileAdkVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCarrierName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                    int timeInfoCount = rbi1.getInt();
                    if (timeInfoCount > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(timeInfoCount * 3 * 8);
                        for (int index = 0; index < timeInfoCount; ++index) {
                            String key = resolveString(minorVersion >= 4, pri, rbi2.getFileReference());
                            long startTime = rbi2.getLong();
                            long endTime = rbi2.getLong();
                            attachment.addMobileRequestTimeInfo(key, new MobileRequestTimeInfo(startTime, endTime));
                        }
                    }
                }
            }
            break;
            case 14: {
                ReadableBufferInterface rbi = bdi.nextBuffer(179);
                attachment.setClientDuration(rbi.getDouble());
                attachment.setServerDuration(rbi.getDouble());
                attachment.setNetworkDuration(rbi.getDouble());
                attachment.setSessionId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setPageId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setRemoteIp(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setFrameId(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUrl(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTitle(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setType(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setName(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setUserAgent(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setTimeToFirstByteDebugInfo(resolveString(minorVersion >= 4, pri, rbi.getFileReference()));
                attachment.setBandwidth(rbi.getFloat());
                attachment.setLatency(rbi.getInt());
                attachment.setDomNodes(rbi.getInt());
                attachment.setDomReadyDuration(rbi.getInt());
                attachment.setInterrupted(rbi.getBoolean());
                attachment.setClientErrorCount(rbi.getInt());
                attachment.setWarningCount(rbi.getInt());
                attachment.setHttpError4xxCount(rbi.getInt());
                attachment.setHttpError5xxCount(rbi.getInt());
                attachment.setSubFrameCount(rbi.getInt());
                attachment.setCustomActionCount(rbi.getInt());
                attachment.setRequestCount(rbi.getInt());
                attachment.setRequestSize(rbi.getInt());
                attachment.setResponseSize(rbi.getInt());
                attachment.setPageLoad(rbi.getBoolean());
                attachment.setInSubFrame(rbi.getBoolean());
                attachment.setPerceivedRenderTime(rbi.getInt());
                attachment.setBrowserWindowSizeWidth(rbi.getInt());
                attachment.setBrowserWindowSizeHeight(rbi.getInt());
                attachment.setMobileNative(rbi.getBoolean());
                // mobile specific data
                if (attachment.isMobileNative()) {
                    // Version 14 adds a GPS location reference after the carrier name: 136 + 8 =
                    // 144 bytes (18 * 8).
                    ReadableBufferInterface rbi1 = bdi.nextBuffer(18 * 8);
                    attachment.setVisitorId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setDeviceManufacturer(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setOs(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setConnectionType(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setResolution(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setApplicationBuildVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setMobileAdkVersion(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCarrierName(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    // The GPS location is stored as a string reference and parsed into a
                    // GpsLocation only when it is read.
                    attachment.setGpsLocation(GpsLocation.locationFromString(resolveString(minorVersion >= 4, pri, rbi1.getFileReference())));
                    attachment.setBatteryPercentage(rbi1.getFloat());
                    attachment.setPhysicalMemory(rbi1.getInt());
                    attachment.setMemoryFreePercentage(rbi1.getFloat());
                    attachment.setRunningProcessesCount(rbi1.getInt());
                    attachment.setCachedCrashSessionId(resolveString(minorVersion >= 4, pri, rbi1.getFileReference()));
                    attachment.setCachedCrashTimestamp(rbi1.getLong());
                    int crashReportLength = rbi1.getInt();
                    if (crashReportLength > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
                        byte[] bs = new byte[crashReportLength];
                        rbi2.get(bs);
                        attachment.setCrashReport(bs);
                    }
                    int timeInfoCount = rbi1.getInt();
                    if (timeInfoCount > 0) {
                        ReadableBufferInterface rbi2 = bdi.nextBuffer(timeInfoCount * 3 * 8);
                        for (int index = 0; index < timeInfoCount; ++index) {
                            String key = resolveString(minorVersion >= 4, pri, rbi2.getFileReference());
                            long startTime = rbi2.getLong();
                            long endTime = rbi2.getLong();
                            attachment.addMobileRequestTimeInfo(key, new MobileRequestTimeInfo(startTime, endTime));
                        }
                    }
                }
            }
            break;
            // Version 15 and later are decoded by separate readers. Each one receives minorVersion
            // so it can tell which newer layout it is reading.
            case 15:
                readPageLoadDetails(attachment, bdi, pri, minorVersion);
                break;
            case 16:
                readActionWithFlag(attachment, bdi, pri, minorVersion);
                break;
            case 17:
                readActionWithReason(attachment, bdi, pri, minorVersion);
                break;
            case 18:
                readActionWithId(attachment, bdi, pri, minorVersion);
                break;
            case 19:
                readActionWithInfo(attachment, bdi, pri, minorVersion);
                break;
            case 20:
                readActionWithHybridFlag(attachment, bdi, pri, minorVersion);
                break;
            case 21:
                readActionWithDetails(attachment, bdi, pri, minorVersion);
                break;
            case 22:
                readActionWithNetworkTech(attachment, bdi, pri, minorVersion);
                break;
            case 23:
                readActionWithAppVersion(attachment, bdi, pri, minorVersion);
                break;
            case 24:
                readActionGroup(attachment, bdi, pri, minorVersion);
                break;
            case 25:
                readUserExperienceZone(attachment, bdi, pri, minorVersion);
                break;
            case 26:
                readThirdPartyDurations(attachment, bdi, pri, minorVersion);
                break;
            case 27:
                readXhrDetails(attachment, bdi, pri, minorVersion);
                break;
            case 28:
                readActionGroupType(attachment, bdi, pri, minorVersion);
                break;
            case 29:
                readMetaData(attachment, bdi, pri, minorVersion);
                break;
            case 30:
                readSourceDetails(attachment, bdi, pri, minorVersion);
                break;
            case 31:
                readSyntheticFlag(attachment, bdi, pri, minorVersion);
                break;
            case 32:
                readContributions(attachment, bdi, pri, minorVersion);
                break;
            case 33:
                readTopFindings(attachment, bdi, pri, minorVersion);
                break;
            case 34:
                readPerformanceZone(attachment, bdi, pri, minorVersion);
                break;
            case 35:
                readFirstPartyDuration(attachment, bdi, pri, minorVersion);
                break;
            // Any version outside 0 to 35 stops the read with an exception that names the version
            // and the attachment class. Because minorVersion is a Java byte, a stored value above
            // 127 shows up negative in the message and always lands here.
            default:
                throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
                        + attachment.getClass().getName());
        }
        // The passed-in instance is filled in place and returned, so the caller's object and the
        // result are the same.
        return attachment;
    }
}
