/*
 * Identifies a test within a system profile by category, name, environment, class name and package
 * description, and links it to its executions and assignees. Name and environment are final and
 * length-limited at construction; class name and package description are limited only when set
 * through the setValid variants. Executions add themselves through addExecution from their own
 * constructor. The latest execution is held twice, as a stored id (lastExecutionId) and a
 * transient instance (lastExecution). updateLastExecution advances it by timestamp and links the
 * previous one, setValidLastExecution re-attaches an instance whose id matches, and
 * getLastExecution checks that the two agree.
 */
package com.dynatrace.diagnostics.core.ci.dto;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.core.ci.util.DTOUtil;
import com.dynatrace.diagnostics.core.ci.util.TestDetailRecordUtil;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TestDTO extends BaseDTO {
	//column sizes for validation purpose
	private final int maxNameLength = 200;
	private final int maxClassNameLength = 200;
	private final int maxPackageDescriptionLength = 300;
	private final int maxEnvironmentDescriptionLength = 100;

	//instance fields
	private final String systemProfileName;
	private final TestCategory category;

	private Integer lastExecutionId = null;
	/**
	 * Not serialized; after deserialization only lastExecutionId remains until
	 * setValidLastExecution or updateLastExecution supplies an instance.
	 */
	private transient TestExecutionDTO lastExecution = null;
	private final String name;
	private String className;
	private String packageDescription;
	private final String environmentDescription;
	/**
	 * Iterators of a CopyOnWriteArrayList work on a snapshot, so getAssigneesCopy and toString can
	 * iterate while assignees are added or removed.
	 */
	private List<UserDTO> assignees = new CopyOnWriteArrayList<>();

	/**
	 * Filled by TestExecutionDTO's constructor through addExecution.
	 */
	private final List<TestExecutionDTO> executions = new ArrayList<>();

	//constructors
	public TestDTO(String systemProfileName, TestCategory category, String name, String environmentDescription) {
		this((Integer) null, systemProfileName, category, name, environmentDescription);
	}

	public TestDTO(Integer id, String systemProfileName, TestCategory category, String name, String environmentDescription) {
		super(id);
		this.systemProfileName = systemProfileName;
		this.category = category;
		this.name = DTOUtil.emptyAndTrim(name, maxNameLength);
		this.environmentDescription = DTOUtil.emptyAndTrim(environmentDescription, maxEnvironmentDescriptionLength);
	}

	//other methods
	@Override
	public int hashCode() {
		// className and packageDescription are mutable and part of the hash, so changing them
		// while the test sits in a hash-based collection changes its hash there.
		return new HashCodeBuilder()
			.append(systemProfileName)
			.append(category)
			.append(name)
			.append(className)
			.append(packageDescription)
			.append(environmentDescription)
			.toHashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TestDTO other = (TestDTO) obj;
		return new EqualsBuilder()
			.append(systemProfileName, other.systemProfileName)
			.append(category, other.category)
			.append(name, other.name)
			.append(className, other.className)
			.append(packageDescription, other.packageDescription)
			.append(environmentDescription, other.environmentDescription)
			.isEquals();
	}

	public void addAssignee(ResolvedEmailAddress assignee) {
		addAssignee(new UserDTO(assignee));
	}

	/**
	 * synchronized makes the contains-then-add pair atomic against other addAssignee calls, so the
	 * same assignee is not added twice by racing callers.
	 */
	public synchronized void addAssignee(UserDTO assignee) {
		if (!assignees.contains(assignee)) { //safe check if e-mail was not added before
			assignees.add(assignee);
		}
	}

	public void removeAssignee(ResolvedEmailAddress assignee) {
		removeAssignee(new UserDTO(assignee));
	}

	public void removeAssignee(UserDTO assignee) {
		// Removes the first element equal to the argument; removing an absent assignee does
		// nothing.
		assignees.remove(assignee);
	}

	public List<ResolvedEmailAddress> getAssigneesCopy() {
		List<ResolvedEmailAddress> list = Lists.newArrayList();
		for (UserDTO assignee : assignees) {
			list.add(assignee.getResolvedEmailAddress());
		}
		return list;
	}

	public List<UserDTO> getAssignees() {
		// A read-only view of the live list, so it reflects later additions and removals.
		return Collections.unmodifiableList(assignees);
	}

	public void setAssignees(Set<ResolvedEmailAddress> assignees) {
		// Duplicates collapse in the HashSet, and the resulting list order follows set iteration
		// rather than the input.
		Set<UserDTO> set = Sets.newHashSet();
		for (ResolvedEmailAddress assignee : assignees) {
			set.add(new UserDTO(assignee));
		}
		replaceAssignees(set);
	}

	/**
	 * Empties and refills the same list object, so views from getAssignees stay attached.
	 */
	private void replaceAssignees(Set<UserDTO> assignees) {
		this.assignees.clear();
		this.assignees.addAll(assignees);
	}

	public String getSystemProfileName() {
		return systemProfileName;
	}

	void setLastExecution(TestExecutionDTO last) {
		lastExecution = last;
	}

	@SuppressWarnings("ConstantConditions")
	public TestExecutionDTO getLastExecution() {
		// Throws IllegalStateException only when both id and instance are set and the instance's
		// id differs; a null on either side passes.
		Preconditions.checkState(
			lastExecutionId == null || lastExecution == null || Objects.equals(lastExecutionId, lastExecution.getId()),
			"Last execution's instance ID (" + (lastExecution == null ? "null" : lastExecution.getId()) + ") differs from ID stored in test (" + lastExecutionId + ")"
		);

		return lastExecution;
	}

	/**
	 * Validate last execution.
	 *
	 * The method checks if the last execution is corresponding to this test entity. It (re)sets lastExecution on successful validation only and does not do any nullify operations.
	 *
	 * @param last
	 */
	public void setValidLastExecution(TestExecutionDTO last) {
		// Attaches only when no instance is held and the stored id matches; last is dereferenced
		// only when an id is stored.
		if ((lastExecution == null) && (getLastExecutionId() != null) && getLastExecutionId().equals(last.getId())) {
			setLastExecution(last);
		}
	}

	/**
	 * Update related execution and set last execution to the given one if needed.
	 *
	 * If the related execution has no previous execution set then the method assigns previous execution of this test to it. It also sets the given execution as last execution if it is not older than the currently known last execution.
	 *
	 * @param last
	 */
	public void updateLastExecution(TestExecutionDTO last) {
		if (last == null) {
			return;
		}

		// Links the new execution to the current last one unless it already has a previous
		// execution or is the current last itself.
		if (last.getPreviousExecution() == null && !last.equals(lastExecution)) {
			last.setPreviousExecution(lastExecution);
			last.setPreviousExecutionId(lastExecutionId);
		}

		// Equal timestamps also replace. Example with the current last at 1000: a new execution at
		// 1500 becomes last, while one at 800 gets only the linking above.
		if ((lastExecution == null) || (lastExecution.getTimestamp() <= last.getTimestamp())) {
			if (!last.equals(lastExecution)) {
				last.updatePreviousExecution(lastExecution);
			}

			setLastExecution(last);
			// The id is copied only for persisted executions; otherwise lastExecutionId keeps its
			// old value while the instance moves ahead.
			if (last.isPersisted()) {
				setLastExecutionId(last.getId());
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TestDTO [").append(super.toString());
		builder.append(", systemProfileName=").append(systemProfileName);
		builder.append(", category=").append(category);
		builder.append(", lastExecutionId=").append(lastExecutionId);
		builder.append(", name=").append(name);
		builder.append(", className=").append(className);
		builder.append(", packageDescription=").append(packageDescription);
		builder.append(", environmentDescription=").append(environmentDescription);
		builder.append(", assignees=").append(assignees);
		builder.append("]");
		return builder.toString();
	}

	//get/set methods
	public TestCategory getCategory() {
		return category;
	}

	public Integer getLastExecutionId() {
		return lastExecutionId;
	}

	public void setLastExecutionId(Integer lastExecutionId) {
		this.lastExecutionId = lastExecutionId;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	//use that method to ensure className field is filled in valid limits.
	public void setValidClassName(String className) {
		// The parameter is reassigned to the limited value before being stored.
		className = DTOUtil.emptyAndTrim(className, maxClassNameLength);
		setClassName(className);
	}

	public String getPackageDescription() {
		return packageDescription;
	}

	public void setPackageDescription(String packageDescription) {
		this.packageDescription = packageDescription;
	}

	//use that method to ensure packageDescription field is filled in valid limits.
	public void setValidPackageDescription(String packageDescription) {
		packageDescription = DTOUtil.emptyAndTrim(packageDescription, maxPackageDescriptionLength);
		setPackageDescription(packageDescription);
	}

	public String getEnvironmentDescription() {
		return environmentDescription;
	}

	public void setAssignees(List<UserDTO> assignees) {
		// Replaces the list object itself, unlike the Set overload, which refills the existing
		// list.
		this.assignees = assignees;
	}

	public List<TestExecutionDTO> getExecutions() {
		// Returns the live list, not a copy.
		return executions;
	}

	public void addExecution(TestExecutionDTO testExecution) {
		executions.add(testExecution);
	}

	public String getFullName() {
		return TestDetailRecordUtil.getFullTestName(packageDescription, className, name);
	}
}
