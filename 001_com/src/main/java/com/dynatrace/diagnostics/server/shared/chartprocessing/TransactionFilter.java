/*
 * Filters chart series and incidents down to the transactions chosen by a
 * TransactionMetaInfoFilterCriterion. filterMeasureSeries resolves each series' measure
 * identifier, swapping an error-detection measure for the measure it derives from, and removes the
 * series through the caller's iterator when matchesMeasure rejects it. matchesDynamicMeasure
 * handles transaction, error-detection and violation measures only. For those, it compares the
 * transaction name with each pattern and then checks split tags in one of three ways: by position
 * (full split), against any tag value (legacy mode), or via group key ids from the system
 * profile's transaction configuration. Incident matching is delegated to IncidentUtils.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ViolationMeasure;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.SystemProfileProvider;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponentIdProvider;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionSplitPattern;
import com.dynatrace.diagnostics.server.shared.util.IncidentUtils;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TransactionFilter extends GenericChartFilter<TransactionMetaInfoFilterCriterion> {
   private final SystemProfileProvider systemProfileProvider;
   /**
    * Filled in the static initializer and read by isMeasureTypeFiltered.
    */
   private static final EnumSet<MeasureType> measureTypes;

   TransactionFilter(SystemProfileProvider systemProfileProvider) {
      this.systemProfileProvider = systemProfileProvider;
   }

   @Override
   protected boolean shouldSkipFiltering(TransactionMetaInfoFilterCriterion criterion) {
      // An inactive criterion leaves every series and incident untouched.
      return !criterion.isActive();
   }

   @Override
   <T> void filterMeasureSeries(TransactionMetaInfoFilterCriterion criterion, InfrastructureComponentIdProvider provider, Iterator<ChartSeries<T>> iterator, ChartSeries<T> series, ChartSource source, Map<LightweightUniqueMeasureIdentifier, UniqueMeasureIdentifierInterface> map) {
      // The source is cast without a check, so a source that is not a MeasureChartSource throws
      // ClassCastException.
      LightweightUniqueMeasureIdentifier identifier = ((MeasureChartSource)source).getLightweightUniqueMeasureIdentifier();
      MeasureReferenceInterface measureReference = null;
      // When the identifier is not in the map, measureReference stays null and the identifier is
      // matched as it is.
      UniqueMeasureIdentifierInterface uniqueIdentifier = map.get(identifier);
      if(uniqueIdentifier != null) {
         measureReference = uniqueIdentifier.getMeasureReference();
         if(identifier.getMeasureType() == MeasureType.ErrorDetectionMeasure) {
            // For error-detection measures, the filter matches against the measure the error
            // detection is based on.
            measureReference = ((ErrorDetectionMeasure)uniqueIdentifier.getMeasure()).getSourceMeasureReference();
            if(measureReference != null) {
               LightweightUniqueMeasureIdentifier sourceIdentifier = LightweightUniqueMeasureIdentifier.create(identifier.getSystemId(), measureReference);
               // Copying the tags onto the replacement identifier keeps the split-tag checks in
               // matchesDynamicMeasure working on it.
               sourceIdentifier.setTags(identifier.getTags());
               identifier = sourceIdentifier;
            }
         }
      }

      if(!this.matchesMeasure(identifier, criterion, null, measureReference)) {
         // The series is marked before it is removed through the iterator, so the caller must be
         // iterating the same collection.
         this.markUnmatchedSource(series);
         iterator.remove();
      }

   }

   @Override
   boolean matchesDynamicMeasure(LightweightUniqueMeasureIdentifier identifier, TransactionMetaInfoFilterCriterion criterion, InfrastructureComponentIdProvider provider, MeasureReferenceInterface<?> measureReference) {
      // Measure types outside measureTypes reach the final return and are rejected without looking
      // at any pattern.
      if(isMeasureTypeFiltered(identifier.getMeasureType())) {
         Iterator patternIterator = criterion.getPatterns().iterator();

         // The first pattern that matches makes the whole call return true. A pattern that fails
         // just moves on to the next one.
         while(patternIterator.hasNext()) {
            TransactionPattern pattern = (TransactionPattern)patternIterator.next();
            String transactionName;
            // Name sources in order: the transaction measure's own name, falling back to the
            // identifier's key id if that name is empty; a violation's source measure key id;
            // otherwise the identifier's key id.
            if(measureReference != null && measureReference.getMeasure() instanceof TransactionMeasure) {
               transactionName = ((TransactionMeasure)measureReference.getMeasure()).getTransactionName();
               if(transactionName == null || transactionName.isEmpty()) {
                  transactionName = TransactionConfigurationUtils.extractTransactionName(identifier.getKeyId());
               }
            } else if(measureReference != null && measureReference.getMeasure() instanceof ViolationMeasure) {
               MeasureReferenceInterface sourceMeasureReference = ((ViolationMeasure)measureReference.getMeasure()).getSourceMeasureReference();
               if(sourceMeasureReference != null) {
                  transactionName = TransactionConfigurationUtils.extractTransactionName(sourceMeasureReference.getKeyId());
               } else {
                  transactionName = TransactionConfigurationUtils.extractTransactionName(identifier.getKeyId());
               }
            } else {
               transactionName = TransactionConfigurationUtils.extractTransactionName(identifier.getKeyId());
            }

            // Exact, case-sensitive comparison. A null name matches no pattern.
            if(transactionName != null && transactionName.equals(pattern.getTransactionName())) {
               Collection splitPatterns = pattern.getSplitPatterns();
               Map tags = identifier.getTags();
               boolean hasTags = tags != null && !tags.isEmpty();
               // A pattern with no split patterns accepts an untagged identifier. A tagged
               // identifier still goes through the split checks, and an untagged identifier with
               // split patterns falls through to the next pattern.
               if(splitPatterns.isEmpty() && !hasTags) {
                  return true;
               }

               if(hasTags) {
                  // Full split pairs the n-th split pattern with the tag at splitting index n,
                  // starting at 1.
                  if(pattern.isConfiguredForFullSplit()) {
                     boolean allMatch = true;
                     int splittingIndex = 1;
                     Iterator splitIterator = splitPatterns.iterator();

                     while(true) {
                        if(splitIterator.hasNext()) {
                           TransactionSplitPattern splitPattern = (TransactionSplitPattern)splitIterator.next();
                           Object tag = identifier.getTag(TransactionConfigurationUtils.getTagNameForSplittingIndex(splittingIndex++));
                           // A missing tag counts as a match. For example, with patterns [A, B], a
                           // tag 1 matching A and no tag 2, the result is true. If tag 2 exists
                           // and fails B, the result is false and the next pattern is tried.
                           if(tag == null || splitPattern.matches(tag.toString())) {
                              continue;
                           }

                           allMatch = false;
                        }

                        // Reached either after a mismatch, which leaves allMatch false, or once
                        // every split pattern has passed, which leaves allMatch true.
                        if(allMatch) {
                           return true;
                        }
                        break;
                     }
                  } else {
                     // The non-full split modes need the transaction configuration. A profile that
                     // is not an ApplicationConfig, or a missing config, makes this pattern fail.
                     CoreApplicationConfig systemProfile = this.systemProfileProvider.getSystemProfile(identifier.getSystemId());
                     if(systemProfile instanceof ApplicationConfig) {
                        TransactionConfigReference reference = ((ApplicationConfig)systemProfile).getTransactionConfigs().get(transactionName);
                        if(reference != null) {
                           TransactionConfigInterface transactionConfig = reference.getDataObjectReadOnly();
                           if(transactionConfig != null) {
                              // Group key ids are kept in configuration order: position i
                              // corresponds to the tag at splitting index i + 1.
                              List dataConfigs = transactionConfig.getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.group);
                              List groupKeyIds = New.ArrayList(dataConfigs.size());
                              Iterator dataConfigIterator = dataConfigs.iterator();

                              while(dataConfigIterator.hasNext()) {
                                 TransactionDataConfigInterface dataConfig = (TransactionDataConfigInterface)dataConfigIterator.next();
                                 groupKeyIds.add(dataConfig.getMeasureReference().getKeyId());
                              }

                              // In legacy mode, each split pattern must match at least one tag
                              // value, whatever its position. The first split pattern that matches
                              // no value makes the whole call return false, and later patterns are
                              // not tried.
                              if(pattern.isLegacyMode()) {
                                 dataConfigIterator = splitPatterns.iterator();

                                 TransactionSplitPattern splitPattern;
                                 while(dataConfigIterator.hasNext()) {
                                    splitPattern = (TransactionSplitPattern)dataConfigIterator.next();
                                    boolean matched = false;
                                    Iterator tagIterator = identifier.getTags().values().iterator();

                                    while(tagIterator.hasNext()) {
                                       Object tagValue = tagIterator.next();
                                       if(tagValue != null && splitPattern.matches(tagValue.toString())) {
                                          matched = true;
                                       }
                                    }

                                    if(!matched) {
                                       return false;
                                    }
                                 }

                                 return true;
                              }

                              // Holds the measure names not yet satisfied. Split patterns that
                              // share a measure name collapse into one entry, so once one of them
                              // matches, the others with that name are skipped.
                              Set remainingNames = New.HashSet(splitPatterns.size());
                              Iterator splitIterator = splitPatterns.iterator();

                              while(splitIterator.hasNext()) {
                                 TransactionSplitPattern splitPattern = (TransactionSplitPattern)splitIterator.next();
                                 remainingNames.add(splitPattern.getMeasureName());
                              }

                              splitIterator = splitPatterns.iterator();

                              while(splitIterator.hasNext()) {
                                 TransactionSplitPattern splitPattern = (TransactionSplitPattern)splitIterator.next();
                                 String measureName = splitPattern.getMeasureName();
                                 if(remainingNames.contains(measureName)) {
                                    // The measure name is looked up among the key ids. For
                                    // example, with key ids [k1, k2], a pattern for k2 is checked
                                    // against the tag at splitting index 2. A name that is not
                                    // found stays unsatisfied.
                                    int index = groupKeyIds.indexOf(measureName);
                                    if(index >= 0) {
                                       Object tag = identifier.getTag(TransactionConfigurationUtils.getTagNameForSplittingIndex(index + 1));
                                       if(tag != null && splitPattern.matches(tag.toString())) {
                                          remainingNames.remove(measureName);
                                       }
                                    }
                                 }
                              }

                              // Accepts only if every distinct measure name was matched. Otherwise
                              // the next pattern is tried.
                              if(remainingNames.isEmpty()) {
                                 return true;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached when the measure type is not filtered or when no pattern matched.
      return false;
   }

   /**
    * EnumSet.contains returns false for null, so a missing measure type is rejected.
    */
   private static boolean isMeasureTypeFiltered(MeasureType type) {
      return measureTypes.contains(type);
   }

   @Override
   boolean matchesIncident(IncidentRecord record, TransactionMetaInfoFilterCriterion criterion, InfrastructureComponentIdProvider provider) {
      return IncidentUtils.matchesTransactionFilter(record, criterion);
   }

   static {
      // These are the only measure types matchesDynamicMeasure can accept.
      measureTypes = EnumSet.of(MeasureType.TransactionMeasure, MeasureType.ErrorDetectionMeasure, MeasureType.ViolationMeasure);
   }
}
