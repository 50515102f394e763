/*
 * A singleton factory that maps the version numbers of a session meta file header to the entry
 * that reads it. Major version 1 yields a SessionHeaderEntry1, and any other major version throws
 * UnsupportedVersionException. The default file name and major version 1 are fixed here.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class SessionFileEntryFactory extends PoolFileEntryFactory<PurePathSessionInfo, Long> {

    /**
     * Created eagerly and shared; this class declares no fields of its own besides this one.
     */
    private static final SessionFileEntryFactory instance = new SessionFileEntryFactory();

    public static SessionFileEntryFactory getInstance() {
        return instance;
    }

    @Override
    public PoolFileEntryInterface<PurePathSessionInfo, Long> getFileEntryFor(int major, int minor) throws UnsupportedVersionException {
        switch (major) {
            // For example, (1, 5) gives SessionHeaderEntry1(5) and (1, -1) gives
            // SessionHeaderEntry1(21).
            case 1:
                // a negative minor version falls back to the default minor version 21
                return new SessionHeaderEntry1(minor < 0 ? 21 : minor);
        }

        throw new UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
    }

    @Override
    public String defaultFileName() {
        return "metaSession.dtsf";
    }

    public int getDefaultMajorVersion() {
        return 1;
    }

}
