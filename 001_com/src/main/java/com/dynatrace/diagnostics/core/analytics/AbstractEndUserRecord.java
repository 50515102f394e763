/*
 * Holds optional visit meta info for an end-user record and exposes its fields with fallbacks when
 * it is absent: empty strings for OS and client type, null for bandwidth and "-" for application
 * version. Whether the record is browser or native mobile is decided by the meta info's class,
 * which also drives the typed getters. serialize writes the base record, then the visit type
 * ordinal or -1, then the meta info; deserialize reads them back in that order.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.BrowserVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.MobileVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetaInfo;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public abstract class AbstractEndUserRecord extends ExtensionBaseRecord {
	/**
	 * Null until setMetaInfo or deserialize assigns it; every getter checks for null first.
	 */
	private VisitMetaInfoInterface visitMetaInfo;

	public String getOsFamily()
	{ if (this.visitMetaInfo != null) {
	      return this.visitMetaInfo.getOsFamily();
	  }
	  return ""; 
	}

	public String getOsName()
	{ if (this.visitMetaInfo != null) {
	      return this.visitMetaInfo.getOsName();
	  }
	  return ""; 
	}

	public String getClientTypeName()
	{ if (this.visitMetaInfo != null) {
	      return this.visitMetaInfo.getClientTypeName();
	  }
	  return ""; 
	}

	public Bandwidth getBandwidth()
	{ if (this.visitMetaInfo != null) {
	      return this.visitMetaInfo.getBandwidth();
	  }
	  return null; 
	}

	public String getApplicationVersion() {
		if (visitMetaInfo != null) {
			return visitMetaInfo.getApplicationVersion();
		} else {
			// Unlike the OS and client type getters, a missing meta info gives "-" here rather
			// than an empty string.
			return "-";
		}
	}
	
	public boolean isMobileNative() {
		return visitMetaInfo instanceof MobileVisitMetaInfo;
	}

	public boolean isBrowser() {
		return visitMetaInfo instanceof BrowserVisitMetaInfo;
	}

	/**
	 * Accepts any VisitMetaInfoInterface; isMobileNative and isBrowser later decide its kind by
	 * class.
	 */
	public void setMetaInfo(VisitMetaInfoInterface mobileVisitMetaInfo) {
		this.visitMetaInfo = mobileVisitMetaInfo;
	}

	public MobileVisitMetaInfo getMobileVisitMetaInfo() {
		if (isMobileNative()) {
			return (MobileVisitMetaInfo) visitMetaInfo;
		} else {
			return null;
		}
	}

	public BrowserVisitMetaInfo getBrowserVisitMetaInfo() {
		if (isBrowser()) {
			return (BrowserVisitMetaInfo) visitMetaInfo;
		} else {
			return null;
		}
	}

	public void serialize(DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException {
		csei.emitBaseRecordStatically(doi, this);
		if (visitMetaInfo != null) {
			// The ordinal precedes the meta info payload so deserialize can pick which class to
			// construct.
			doi.writeInt(visitMetaInfo.getType().ordinal());
			((VisitMetaInfo) visitMetaInfo).serialize(doi, csei);
		} else {
			doi.writeInt(-1);
		}
	}

	protected void deserialize(DataInputInterface dii, ClientServerResolverInterface csri, MemoryManagerInterface mmi)
			throws IOException {
		csri.resolveBaseRecordStatically(dii, this, mmi);
		final int type = dii.readInt();
		// -1 leaves the field null. For a type other than BROWSER or NATIVE_MOBILE nothing more is
		// read and the field keeps its previous value.
		if (type != -1) {
			switch (VisitMetaInfoInterface.VisitType.fromOrdinal(type)) {
			case BROWSER:
				this.visitMetaInfo = new BrowserVisitMetaInfo(dii, csri);
				break;
			case NATIVE_MOBILE:
				this.visitMetaInfo = new MobileVisitMetaInfo(dii, csri);
				break;
			default:
				break;
			}
		}
	}

}
