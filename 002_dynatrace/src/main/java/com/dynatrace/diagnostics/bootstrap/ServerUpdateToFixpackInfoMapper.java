/*
 * Checks each local fix pack before it is returned. One already marked as failed is only logged;
 * otherwise its content is parsed. A parse failure stops bootstrapping for an active fix pack, but
 * for an inactive one it is logged and recorded as an initialization failure. The same object is
 * returned in every case that does not throw.
 */
package com.dynatrace.diagnostics.bootstrap;

import java.util.logging.Level;

class ServerUpdateToFixpackInfoMapper extends UpdateToFixpackInfoMapper {

    private static final LogMultiplexer logger = LogMultiplexer
            .create(ServerUpdateToFixpackInfoMapper.class.getName());

    @Override
    LocalFixpackInfo mapFixpackInfo(LocalFixpackInfo localUpdateInfo) throws BootstrappingException {
        if (localUpdateInfo.hasInstallationFailed()) {
            logInvalidFixpack(localUpdateInfo);
        } else {
            try {
                FixpackContent.parseFixpackContent(localUpdateInfo);
            } catch (BootstrappingException e) {
                // Only an active fix pack lets the parse failure propagate.
                if (localUpdateInfo.isActive()) {
                    throw e;
                }
                logger.logMessageAndException(Level.WARNING, String
                        .format("The inactive FixPack '%s' could not be initialized", localUpdateInfo.getId()),
                        e);
                localUpdateInfo.setInitializationFailed();
            }
        }
        return localUpdateInfo;
    }

    private void logInvalidFixpack(LocalFixpackInfo fixpackInfo) {
        logger.logInfo(String.format("The FixPack '%s' (located in: %s) is invalid, no targets are set",
                fixpackInfo.getId(), fixpackInfo.getDirectory().getAbsolutePath()));
    }
}
