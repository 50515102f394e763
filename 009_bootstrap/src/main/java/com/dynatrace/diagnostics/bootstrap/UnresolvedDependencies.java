package com.dynatrace.diagnostics.bootstrap;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.BundleSpecification;
import org.eclipse.osgi.service.resolver.GenericSpecification;
import org.eclipse.osgi.service.resolver.HostSpecification;
import org.eclipse.osgi.service.resolver.ImportPackageSpecification;
import org.eclipse.osgi.service.resolver.NativeCodeSpecification;
import org.eclipse.osgi.service.resolver.ResolverError;
import org.eclipse.osgi.service.resolver.State;
import org.eclipse.osgi.service.resolver.StateHelper;
import org.eclipse.osgi.service.resolver.VersionConstraint;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Builds a readable report of why bundles failed to resolve, using the resolver state and its
 * helper.
 */
class UnresolvedDependencies {

	private final State state;
	private final StateHelper stateHelper;

	UnresolvedDependencies(final State state, final StateHelper stateHelper) {
		this.state = Objects.requireNonNull(state);
		this.stateHelper = Objects.requireNonNull(stateHelper);
	}

	/**
	 * Analyze the state for the not resolved bundles and describe the problem.
	 * <p>
	 * <b>Warning! </b> Do not call this method for bundles that are resolved.
	 * Trying to get the unsatisfied constraints of a resolve bundle may cause
	 * unspecified behavior
	 * </p>
	 *
	 * @param bundles bundle that were registered but not resolved
	 */
	String describeUnresolved(final Iterable<Bundle> bundles) {
		// Output is a header line, then for each bundle a "> name (version):" line followed by its
		// indented errors.
		final StringBuilder message = new StringBuilder();

		message.append("Failed to resolve following bundle(s):"); //$NON-NLS-1$
		for (final Bundle bundle : bundles) {
			message.append(String.format("%n> %s (%s):%n", bundle.getSymbolicName(), bundle.getVersion())); //$NON-NLS-1$
			message.append(describeBundleErrors(bundle));
		}

		return message.toString();
	}

	private String describeBundleErrors(final Bundle bundle) {
		// Use UTF8 string in order to print characters in non-English locale properly
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (final PrintWriter pw = new PrintWriter(new OutputStreamWriter(baos, StandardCharsets.UTF_8))) {

			final BundleDescription bundleDescription = state.getBundle(bundle.getBundleId());

			// Get resolver errors
			ResolverError[] errors = state.getResolverErrors(bundleDescription);
			for (int j = 0; j < errors.length; j++) {
				// Only resolver errors whose type has none of these mask bits set are listed.
				if ((errors[j].getType() & 0x8007) == 0) {
					pw.print("  "); //$NON-NLS-1$
					pw.println(errors[j].toString());
				}
			}

			// Get unsatisfied constraints
			VersionConstraint[] versionConstraints = stateHelper.getUnsatisfiedConstraints(bundleDescription);
			// The heading is printed only when at least one direct constraint exists.
			if (versionConstraints.length > 0) {
				pw.print("  "); //$NON-NLS-1$
				pw.print("  "); //$NON-NLS-1$
				pw.println("Direct constraints which are unresolved:"); //$NON-NLS-1$
			}
			for (int j = 0; j < versionConstraints.length; j++) {
				pw.print("  "); //$NON-NLS-1$
				pw.print("    "); //$NON-NLS-1$
				pw.println(describeConstraint(versionConstraints[j]));
			}

			// Display the leaf unsatisfied constraints
			versionConstraints = stateHelper.getUnsatisfiedLeaves(new BundleDescription[] {bundleDescription});
			boolean hasTransitiveConstraints = false;
			for (int j = 0; j < versionConstraints.length; j++) {
				// we already showed direct constraints above
				if (versionConstraints[j].getBundle() == bundleDescription) {
					continue;
				}

				// The heading is printed once, before the first transitive leaf. No heading is
				// printed if all leaves are direct.
				if (!hasTransitiveConstraints) {
					hasTransitiveConstraints = true;

					pw.print("  "); //$NON-NLS-1$
					pw.print("  "); //$NON-NLS-1$
					pw.println("Leaf constraints in the dependency chain which are unresolved:"); //$NON-NLS-1$
				}
				pw.print("  "); //$NON-NLS-1$
				pw.print("    "); //$NON-NLS-1$
				// Each transitive leaf shows the owning bundle's location and id, then the
				// constraint indented one level deeper.
				pw.println(versionConstraints[j].getBundle().getLocation() + " [" + versionConstraints[j].getBundle().getBundleId() + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				pw.print("  "); //$NON-NLS-1$
				pw.print("      "); //$NON-NLS-1$
				pw.println(describeConstraint(versionConstraints[j]));
			}
		}

		// Closing the writer at the end of the try block flushes it, so the buffer is complete
		// here.
		return new String(baos.toByteArray(), StandardCharsets.UTF_8);
	}


	/**
	 * Describes why the given unresolved constraint could not be satisfied.
	 */
	private static String describeConstraint(VersionConstraint constraint) {
		// Only unresolved constraints may be described; a resolved one throws
		// IllegalArgumentException.
		if (constraint.isResolved())
			throw new IllegalArgumentException();
		// Specific specification types are checked before the generic capability and the final
		// fallback.
		if (constraint instanceof ImportPackageSpecification) {
			if (ImportPackageSpecification.RESOLUTION_OPTIONAL.equals(((ImportPackageSpecification) constraint).getDirective(Constants.RESOLUTION_DIRECTIVE))) {
				return NLS.bind("Missing optionally imported package {0}.", constraintLabel(constraint)); //$NON-NLS-1$
			}
			if (ImportPackageSpecification.RESOLUTION_DYNAMIC.equals(((ImportPackageSpecification) constraint).getDirective(Constants.RESOLUTION_DIRECTIVE))) {
				return NLS.bind("Missing dynamically imported package {0}.", constraintLabel(constraint)); //$NON-NLS-1$
			}
			return NLS.bind("Missing imported package {0}.", constraintLabel(constraint)); //$NON-NLS-1$
		}
		if (constraint instanceof BundleSpecification) {
			if (((BundleSpecification) constraint).isOptional()) {
				return NLS.bind("Missing optionally required bundle {0}.", constraintLabel(constraint)); //$NON-NLS-1$
			}
			return NLS.bind("Missing required bundle {0}.", constraintLabel(constraint)); //$NON-NLS-1$

		}
		if (constraint instanceof HostSpecification) {
			return NLS.bind("Missing host {0}.", constraintLabel(constraint)); //$NON-NLS-1$
		}
		if (constraint instanceof NativeCodeSpecification) {
			return NLS.bind("Missing native code match {0}.", constraint.toString()); //$NON-NLS-1$
		}
		if (constraint instanceof GenericSpecification) {
			return NLS.bind("Missing required capability {0}.", constraint.toString()); //$NON-NLS-1$
		}
		return NLS.bind("Missing the requirement {0}.", constraint.toString()); //$NON-NLS-1$
	}

	/**
	 * Label of a constraint: its name, followed by its version range if there is one.
	 */
	private static String constraintLabel(VersionConstraint constraint) {
		VersionRange versionRange = constraint.getVersionRange();
		if (versionRange == null) {
			return constraint.getName();
		}
		// Name, an underscore, then the range's string form; the name alone when no range is set.
		return constraint.getName() + '_' + versionRange;
	}
}
