package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base;

import com.dynatrace.diagnostics.core.datacenter.transactionattachments.DefaultPathCategorizationAttachment;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.PathCategorizationAttachment;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.google.common.base.Preconditions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a tag, that indicates an aspect of a PurePaths nature or type.
 *
 * A PathCategoryTag holds the <em>data</em> how a category is configured and
 * associated with a PurePath, whereas the PathCategory ({@link PathCategory})
 * holds the <em>behavior</em> how a PurePath is categorized. Thus, a
 * PathCategory might depend on multiple PathCategoryTags.
 *
 * @see PathCategory
 *
 */
public abstract class PathTag {
	private static final Logger logger = Logger.getLogger(PathTag.class.getName());

	private static final String DEFAULT_DESCRIPTION = "No description";
	
	private final PathTagPosition position;
	private final String name;
	private final String description;
	
	/**
	 * constructs a PathTag with the given description
	 * 
	 * @param position
	 * @param name
	 * @param description
	 */
	public PathTag(PathTagPosition position, String name, String description) {
		// Null name or description throws NullPointerException.
		Preconditions.checkNotNull(name);
		Preconditions.checkNotNull(description);
		this.position = position;
		this.name = name;
		this.description = description;
	}
	
	/**
	 * constructs a PathTag with the default description
	 * 
	 * @param position
	 * @param name
	 */
	public PathTag(PathTagPosition position, String name) {
		this(position, name, DEFAULT_DESCRIPTION);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "PathCategoryTag: " + name;
	}

	public PathTagPosition getBitPosition() {
		return position;
	}

	/**
	 * False when the path has no categorization attachment at all.
	 */
	public boolean isSetOn(RootExecPathInterface rootExecPath) {
		PathCategorizationAttachment pathCategorizationAttachment = rootExecPath
				.getTransactionAttachment(PathCategorizationAttachment.class);
		return pathCategorizationAttachment != null && pathCategorizationAttachment.isBitSet(this.getBitPosition().getPositionInBitmask());
	}

	/**
	 * The categorizer normally adds the attachment at path start, so only the else branch should
	 * run.
	 */
	public void setOn(ProcessibleRootExecPath rootExecPath) {
		PathCategorizationAttachment pathCategorizationAttachment = rootExecPath
				.getTransactionAttachment(PathCategorizationAttachment.class);
		if (pathCategorizationAttachment == null) {
			// With assertions enabled this fails. Without them, a new attachment is built from an
			// empty mask of 0 with only this tag's bit set, and a warning is logged.
			assert false : "Path categorization attachment must already exist (should have been created by path categorizer)";
			rootExecPath.addTransactionAttachment(new DefaultPathCategorizationAttachment(FlagUtils.setFlag(0L, this.getBitPosition().getPositionInBitmask())));
			logger.log(Level.WARNING, "Path categorization attachment must already exist (should have been created by path categorizer)");
		} else {
			((DefaultPathCategorizationAttachment)pathCategorizationAttachment).setFlag(this.getBitPosition().getPositionInBitmask());
		}
	}
}
