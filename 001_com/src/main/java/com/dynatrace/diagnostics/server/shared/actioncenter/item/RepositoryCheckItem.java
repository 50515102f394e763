package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.server.shared.util.DBMS;

public class RepositoryCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.REPOSITORY;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		// If a production server has an embedded Repository, it is an error, unless the warning is ignored.
		if (displayItemData.getLicenseResult().isProduction() && (displayItemData.getRepositoryConfig().getDBMS().equals(DBMS.embedded))
				&& (!displayItemData.getRepositoryConfig().isIgnoreWarnNonProduction())) {
			// In this case the reported repository state is not rated.
			errors++;
			// Otherwise rate the reported repository state.
		} else if (null != displayItemData.getRepositoryStateType()) {
			// Only Warning and Error count; any other type adds nothing, and a null type is
			// skipped.
			switch (displayItemData.getRepositoryStateType()) {
				case Warning:
					warnings++;
					break;
				case Error:
					errors++;
					break;
				default:
					break;
			}
		}
	}

}
