/*
 * Contract for an operation whose execute call reports Successful, Failed or Pending, optionally
 * paired with the PurePath corruption reason that the outcome implies.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.types.purepath.PurePathCorruptionReason;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ModificationOperation {
	enum Result {
		Successful, Failed, Pending
	}
	
	class ModificationOperationResult {
		private final Result result;
		private final PurePathCorruptionReason consequence;
		
		/**
		 * Private, so the static factories are the only way to build a result, and they fix which
		 * outcomes may carry a consequence.
		 */
		private ModificationOperationResult(Result result, PurePathCorruptionReason consequence) {
			this.result = result;
			this.consequence = consequence;
		}

		@Nonnull
		public final Result getResult() {
			return result;
		}

		@Nullable
		public final PurePathCorruptionReason getConsequence() {
			return consequence;
		}
		
		public static ModificationOperationResult SUCCESS() {
			return new ModificationOperationResult(Result.Successful, null);
		}
		
		/**
		 * Objects.requireNonNull throws NullPointerException on a null reason; use
		 * FAILURE_NO_CONSEQUENCE when there is none.
		 */
		public static ModificationOperationResult FAILURE(PurePathCorruptionReason consequence) {
			return new ModificationOperationResult(Result.Failed, Objects.requireNonNull(consequence));
		}
		
		public static ModificationOperationResult FAILURE_NO_CONSEQUENCE() {
			return new ModificationOperationResult(Result.Failed, null);
		}
		
		/**
		 * Same null rule as FAILURE; PENDING_NO_CONSEQUENCE covers the case without a reason.
		 */
		public static ModificationOperationResult PENDING(PurePathCorruptionReason consequence) {
			return new ModificationOperationResult(Result.Pending, Objects.requireNonNull(consequence));
		}
		
		public static ModificationOperationResult PENDING_NO_CONSEQUENCE() {
			return new ModificationOperationResult(Result.Pending, null);
		}
	}

	ModificationOperationResult execute();
}
