package com.dynatrace.diagnostics.core.fixpack;

import java.util.Objects;

/**
 * One action of the {@link FixpackChangeHistory}: what was done, with the details that belong to
 * it (none for {@link FixpackActionKind#ADD}).
 */
public class HistoricFixpackAction {

	public enum FixpackActionKind {
		ADD,
		ROLLBACK,
		SELECTIVE_ROLLOUT
	}

	private final FixpackActionKind kind;
	private final FixpackActionMetaInfo metaInfo;

	public HistoricFixpackAction(FixpackActionKind kind, FixpackActionMetaInfo metaInfo) {
		this.kind = kind;
		this.metaInfo = metaInfo;
	}

	public FixpackActionKind getKind() {
		return kind;
	}

	public FixpackActionMetaInfo getMetaInfo() {
		return metaInfo;
	}

	@Override
	public int hashCode() {
		return Objects.hash(kind, metaInfo);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof HistoricFixpackAction))
			return false;
		HistoricFixpackAction other = (HistoricFixpackAction) obj;
		return kind == other.kind && Objects.equals(metaInfo, other.metaInfo);
	}
}
