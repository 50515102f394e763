/*
 * Fetches summary information about the available dashboards. The request carries nothing and the
 * response is a list of DashboardPartInfo. writeResponse lays out each entry field by field, and
 * readResponse rebuilds each entry by reading the same fields in the same order. The two methods
 * thus form one wire format and must change together. Each entry holds five strings, two dates as
 * longs, a counted list of session identification infos, a group name, and an optional icon behind
 * a boolean flag.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.SessionIdentificationInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetAvailableDashboardInfosRequestProtocol implements ClientServerRequestProtocol<Void, List<DashboardPartInfo>> {

	public int getRequestCode() {
		return 12;
	}

	@Override
	public Void readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// Nothing is read, which matches the empty writeRequest.
		return null;
	}

	@Override
	public void writeRequest(Void nothing, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {}

	public void writeResponse(List<DashboardPartInfo> dashboardPartInfos, DataOutputInterface dataOutput,
							  ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// A null list is sent as an empty one. The reader still sees a count, here 0, and returns
		// an empty list.
		if (dashboardPartInfos == null) {
			dashboardPartInfos = new ArrayList<>(0);
		}
		dataOutput.writeInt(dashboardPartInfos.size());
		for (DashboardPartInfo dashboardPartInfo : dashboardPartInfos) {
			// These five strings must stay in this order, because readResponse assigns them to
			// setters by position.
			emitter.emitString(dataOutput, dashboardPartInfo.getName());
			emitter.emitString(dataOutput, dashboardPartInfo.getDisplayName());
			emitter.emitString(dataOutput, dashboardPartInfo.getDescription());
			emitter.emitString(dataOutput, dashboardPartInfo.getAuthorName());
			emitter.emitString(dataOutput, dashboardPartInfo.getModifiedByName());
			Date createdDate = dashboardPartInfo.getCreatedDate();
			// A missing date is written as -1. Otherwise the epoch milliseconds are written, for
			// example 1000 for one second after the epoch.
			if (createdDate == null) {
				dataOutput.writeLong(-1);
			} else {
				dataOutput.writeLong(createdDate.getTime());
			}
			Date modifiedDate = dashboardPartInfo.getModifiedDate();
			if (modifiedDate == null) {
				dataOutput.writeLong(-1);
			} else {
				dataOutput.writeLong(modifiedDate.getTime());
			}
			// The count comes before the infos. The double cast through the raw List type is
			// unchecked, so an element of another type fails with ClassCastException inside the
			// loop.
			dataOutput.writeInt(dashboardPartInfo.getSessionIdentificationInfos().size());
			for (SessionIdentificationInfo sessionIdentificationInfo : (List<SessionIdentificationInfo>) (List) dashboardPartInfo.getSessionIdentificationInfos()) {
				emitter.emitSessionIdentificationInfo(dataOutput, sessionIdentificationInfo);
			}
			emitter.emitString(dataOutput, dashboardPartInfo.getGroupName());
			// A true flag is followed by the icon data. A false flag means no icon bytes follow,
			// and readResponse reads the icon only after reading true.
			if (dashboardPartInfo.getDashboardIcon() != null) {
			    dataOutput.writeBoolean(true);
			    emitter.emitImageDataConfig(dataOutput, dashboardPartInfo.getDashboardIcon());
			} else {
			    dataOutput.writeBoolean(false);
			}
		}
	}

	public List<DashboardPartInfo> readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		int listSize = dataInput.readInt();
		List<DashboardPartInfo> ret = new ArrayList<>();
		for (int i = 0; i < listSize; i++) {
			DashboardPartInfo dashboardPartInfo = new DashboardPartInfo();
			dashboardPartInfo.setName(resolver.resolveString(dataInput));
			dashboardPartInfo.setDisplayName(resolver.resolveString(dataInput));
			dashboardPartInfo.setDescription(resolver.resolveString(dataInput));
			dashboardPartInfo.setAuthorName(resolver.resolveString(dataInput));
			dashboardPartInfo.setModifiedByName(resolver.resolveString(dataInput));
			long createdDate = dataInput.readLong();
			// A value of -1 leaves the date unset. A real date exactly one millisecond before the
			// epoch would therefore also come back as missing.
			if (createdDate != -1) {
				dashboardPartInfo.setCreatedDate(new Date(createdDate));
			}
			long modifiedData = dataInput.readLong();
			if (modifiedData != -1) {
				dashboardPartInfo.setModifiedDate(new Date(modifiedData));
			}
			int nrSessionIdentificationInfos = dataInput.readInt();
			for (int j = 0; j < nrSessionIdentificationInfos; j++) {
				dashboardPartInfo.addSessionIdentificationInfo(resolver.resolveSessionIdentificationInfo(dataInput));
			}
			dashboardPartInfo.setGroupName(resolver.resolveString(dataInput));
			boolean hasIcon = dataInput.readBoolean();
			if (hasIcon) {
			    dashboardPartInfo.setDashboardIcon(resolver.resolveImageDataConfig(dataInput));
			}
			ret.add(dashboardPartInfo);
		}
		return ret;
	}
}
