package com.dynatrace.diagnostics.global.configuration.pathcategorization.base;

/**
 * The tags a path can carry, each with its bit in the categorization bitmask of a path. The first
 * bit tells that every category was enabled when the path was categorized. The bits are stored
 * with the paths: a tag keeps its bit.
 */
public enum PathTagPosition {
	AreAllCategoriesEnabled(null, 0),
	ResponseTime_Fast(PathCategory.ResponseTime, 1),
	ResponseTime_Normal(PathCategory.ResponseTime, 2),
	ResponseTime_Slow(PathCategory.ResponseTime, 3),
	ResponseTime_VerySlow(PathCategory.ResponseTime, 4),
	Async_NoAsync(PathCategory.Async, 5),
	Async_Normal(PathCategory.Async, 6),
	Async_Heavy(PathCategory.Async, 7),
	Threading_Single(PathCategory.Threading, 8),
	Threading_Multi(PathCategory.Threading, 9),
	Threading_Heavy(PathCategory.Threading, 10),
	Complexity_Simple(PathCategory.Complexity, 11),
	Complexity_Medium(PathCategory.Complexity, 12),
	Complexity_Complex(PathCategory.Complexity, 13),
	DB_Chatty(PathCategory.DbRelated, 14),
	DB_NPlusOne(PathCategory.DbRelated, 15),
	DB_SingleLong(PathCategory.DbRelated, 16),
	DB_HighOverallTime(PathCategory.DbRelated, 17),
	HttpCode_Informational(PathCategory.HttpCode, 18),
	HttpCode_Success(PathCategory.HttpCode, 19),
	HttpCode_Redirection(PathCategory.HttpCode, 20),
	HttpCode_ClientError(PathCategory.HttpCode, 21),
	HttpCode_ServerError(PathCategory.HttpCode, 22),
	WebService_Payload(PathCategory.WebService, 23),
	WebService_Chatty(PathCategory.WebService, 24),
	WebService_Slow(PathCategory.WebService, 25),
	WebService_NPlusOneCalls(PathCategory.WebService, 26),
	WebService_HighTime(PathCategory.WebService, 27),
	Size_Small(PathCategory.Size, 28),
	Size_Medium(PathCategory.Size, 29),
	Size_Large(PathCategory.Size, 30);

	private final PathCategory category;
	private final int positionInBitmask;

	private PathTagPosition(PathCategory category, int positionInBitmask) {
		this.category = category;
		this.positionInBitmask = positionInBitmask;
	}

	/** The category of the tag; null for the bit that is no tag. */
	public PathCategory getCategory() {
		return category;
	}

	public int getPositionInBitmask() {
		return positionInBitmask;
	}

	/**
	 * Within a category, the later tag has the higher priority: it is tried first where only one
	 * tag of a category is set.
	 */
	public int getPriority() {
		return positionInBitmask;
	}

	/**
	 * @return the tag at the given bit, null if no tag has it
	 */
	public static PathTagPosition getTagAtBitPosition(int positionInBitmask) {
		for (PathTagPosition position : values()) {
			if (position.positionInBitmask == positionInBitmask) {
				return position;
			}
		}
		return null;
	}
}
