/*
 * Turns persisted fix pack records into LocalFixpackInfo objects. Each record becomes a
 * PersistedFixpackInfo, gets the agent resources from its lib folder, and then passes through
 * mapFixpackInfo, a hook that returns its argument unchanged here and is overridden by
 * ServerUpdateToFixpackInfoMapper. Results keep the input's iteration order, and any exception
 * aborts the whole mapping.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BasicFixpackInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class UpdateToFixpackInfoMapper {

    List<LocalFixpackInfo> mapToFixpackInfos(final Collection<BasicFixpackInfo> fixpackInfos, final LocalUpdateInfoChangeListener listener) throws BootstrappingException, IOException, ParseException {
        final List<LocalFixpackInfo> resultList = new ArrayList<>();
        for (final BasicFixpackInfo fixpackInfo : fixpackInfos) {
            final PersistedFixpackInfo persistedFixpackInfo = new PersistedFixpackInfo(fixpackInfo, listener);
            persistedFixpackInfo.setAgentResources(AgentResBundle.getAgentResesFromPath(persistedFixpackInfo.getDirectory().toPath().resolve("lib")));
            final LocalFixpackInfo result = mapFixpackInfo(persistedFixpackInfo);
            resultList.add(result);
        }
        return resultList;
    }

    LocalFixpackInfo mapFixpackInfo(final LocalFixpackInfo localUpdateInfo) throws BootstrappingException {
        return localUpdateInfo;
    }
}
