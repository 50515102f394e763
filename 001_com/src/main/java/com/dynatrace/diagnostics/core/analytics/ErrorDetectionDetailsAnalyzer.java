/*
 * Collects detail records for errors found in PurePaths. The base analyzer drives the root,
 * sub-path and node callbacks here, and each callback also feeds an ExecPathStack so that parent
 * nodes can be looked up later. For each node with a detected error, its error measure references
 * are filtered against the key ids and error types requested in the parameters. A per-type factory
 * then finds or creates a record in one of six maps keyed by the record's identifying values, and
 * the record's error, failing-action or failing-transaction counts are raised for the current
 * root. Per-root state is set when an errored root starts and is cleared at every root end, while
 * the six maps accumulate across roots and are read back through getRecords.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsBrowserErrorRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsExceptionRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsHttpRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsLoggingRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsMobileErrorRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsPhpErrorRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsRecord;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExecPathStack;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PathBasedMeasure;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ErrorDetectionExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachmentInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.HTTPCommunicationNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * No method in this class clears the six record maps, so the number of results grows with each
 * distinct key seen over the analyzer's lifetime.
 */
public class ErrorDetectionDetailsAnalyzer extends AbstractPurePathBasedAnalyzer {

  /**
   * Set only for roots whose PurePath has a detected error. analyzeExecPathNode dereferences it
   * whenever a record is produced, so a node with an error must arrive between an errored root's
   * start and its end.
   */
  private RootExecPathInterface currentRootPath = null;
  /**
   * Holds the records whose failing end-user action count was already raised for the current root.
   * Membership uses the record types' own equals and hashCode. The set is cleared at each errored
   * root's start and at every root's end, so each record counts at most once per root.
   */
  private final HashSet<ErrorDetectionDetailsRecord> uemCountedRecords = new HashSet<ErrorDetectionDetailsRecord>();

  /**
   * Measure key ids requested by detail entries that carry an error rule. A measure reference
   * passes the filter in analyzeExecPathNode if its key id is in this set or its error type is in
   * detailRequestErrorTypes.
   */
  private HashSet<String> detailRequestKeyIds = null;
  /**
   * Error types requested by detail entries without an error rule. Such an entry matches any
   * measure of that type, whatever its key id.
   */
  private HashSet<ErrorTransactionType> detailRequestErrorTypes = null;

  /**
   * Scratch key reused for every lookup in loggingRecords. A copy is stored on insert, so
   * refilling this instance never alters a key already in the map; the same pattern holds for each
   * key/map pair below.
   */
  private final LoggingRecordKey loggingRecordKey = new LoggingRecordKey();
  private final HashMap<LoggingRecordKey, ErrorDetectionDetailsLoggingRecord> loggingRecords = new HashMap<LoggingRecordKey, ErrorDetectionDetailsLoggingRecord>();

  private final ExceptionRecordKey exceptionRecordKey = new ExceptionRecordKey();
  private final HashMap<ExceptionRecordKey, ErrorDetectionDetailsExceptionRecord> exceptionRecords = new HashMap<ExceptionRecordKey, ErrorDetectionDetailsExceptionRecord>();

  private final HttpRecordKey httpRecordKey = new HttpRecordKey();
  private final HashMap<HttpRecordKey, ErrorDetectionDetailsHttpRecord> httpRecords = new HashMap<HttpRecordKey, ErrorDetectionDetailsHttpRecord>();

  private final BrowserErrorRecordKey browserErrorRecordKey = new BrowserErrorRecordKey();
  private final HashMap<BrowserErrorRecordKey, ErrorDetectionDetailsBrowserErrorRecord> browserErrorRecords = new HashMap<BrowserErrorRecordKey, ErrorDetectionDetailsBrowserErrorRecord>();

  private final MobileErrorRecordKey mobileErrorRecordKey = new MobileErrorRecordKey();
  private final HashMap<MobileErrorRecordKey, ErrorDetectionDetailsMobileErrorRecord> mobileErrorRecords = new HashMap<MobileErrorRecordKey, ErrorDetectionDetailsMobileErrorRecord>();

  private final PhpErrorRecordKey phpErrorRecordKey = new PhpErrorRecordKey();
  private final HashMap<PhpErrorRecordKey, ErrorDetectionDetailsPhpErrorRecord> phpErrorRecords = new HashMap<PhpErrorRecordKey, ErrorDetectionDetailsPhpErrorRecord>();

  /**
   * Mirrors the traversal. Roots, sub-paths and nodes are pushed by every callback before any
   * error check, so peekParentNode also sees parents that produce no record.
   */
  private final ExecPathStack<ExecPathNodeInterface, ExecPathInterface> execPathTracker = new ExecPathStack<ExecPathNodeInterface, ExecPathInterface>();
  /**
   * Database exception record found or created by the latest createExceptionRecord call, or null
   * if that call handled another exception type. A following exception child node without its own
   * error can overwrite this record's class and message.
   */
  private ErrorDetectionDetailsExceptionRecord lastDatabaseExceptionRecord = null;

  /**
   * Splits the parameters' detail entries into the two filter sets: an entry with an error rule
   * adds the rule's key id, and any other entry adds its error transaction type. The parameters
   * must be an ErrorDetectionAnalyzerParameters or the cast throws. A null entry list leaves both
   * sets empty, so the filter rejects every measure and no records are built.
   */
  public ErrorDetectionDetailsAnalyzer(final AnalyzerParameters parameters) {
    super(parameters);

    this.detailRequestKeyIds = new HashSet<String>();
    this.detailRequestErrorTypes = new HashSet<ErrorTransactionType>();

    List<ErrorDetectionAnalyzerParameters.DetailsEntry> detailRequestEntries = ((ErrorDetectionAnalyzerParameters) parameters).getDetailRequestEntries();

    if (detailRequestEntries != null) {
      for (ErrorDetectionAnalyzerParameters.DetailsEntry detailEntry : detailRequestEntries) {
        if (detailEntry.errorRule != null) {
          detailRequestKeyIds.add(detailEntry.errorRule.getKeyId());
        } else {
          detailRequestErrorTypes.add(detailEntry.errorTransactionType);
        }
      }
    }
  }

  /**
   * Every root is passed to the tracker, but only roots with a detected error become
   * currentRootPath and reset the per-root UEM set. Roots without an error return true and errored
   * roots return false; that value goes back to the base analyzer.
   */
  @Override
  public boolean analyzeExecPathStart(RootExecPathInterface rootPath, SessionBasedPurePathDataProvider sessionData) throws IOException {

    execPathTracker.onRootStart(rootPath);
    if (!rootPath.isPurePathErrorDetected()) {
      return true;
    }

    this.currentRootPath = rootPath;
    this.uemCountedRecords.clear();

    return false;
  }

  /**
   * Closes the root in the tracker and drops per-root state for every root, errored or not. The
   * record maps are kept.
   */
  @Override
  public void analyzeExecPathEnd(RootExecPathInterface rootPath, SessionBasedPurePathDataProvider sessionData, SessionBasedPurePathDataUpdater measureUpdater) {

    execPathTracker.onRootEnd(rootPath);
    this.currentRootPath = null;
    this.uemCountedRecords.clear();
  }

  /**
   * Pushes every sub-path before checking it, pairing with popPath in analyzeSubPathEnd. Returns
   * true for sub-paths without a detected error and false otherwise.
   */
  @Override
  protected boolean analyzeSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface parentNode, SessionBasedNodeDataProvider sessionData, boolean asynchronous) {

    execPathTracker.pushPath(execPath, parentNode);

    if (!execPath.isErrorDetected()) {
      return true;
    }

    return false;
  }

  @Override
  protected void analyzeSubPathEnd(ExecPathInterface execPath, ExecPathNodeInterface parentNode, SessionBasedNodeDataProvider sessionData) {

    execPathTracker.popPath(execPath, parentNode);
  }

  /**
   * Handles a node in one of three ways. A node with neither an error nor an exception is only
   * tracked. An exception node without its own error may patch the latest database exception
   * record. A node with an error turns each requested error measure reference into a
   * found-or-created record and updates that record's counts, so repeated errors with the same
   * identifying values land in one record.
   */
  @Override
  public void analyzeExecPathNode(ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider sessionData) throws IOException {

    execPathTracker.pushNode(execPathNode);

    if (!execPathNode.isErrorDetected() && !execPathNode.isExceptionNode()) {
      return;
    }

    // Handles an exception child whose parent is errored. When the parent's error measures include
    // a database_exception measure, the child's exception attachment supplies the class and
    // message for lastDatabaseExceptionRecord. The record stays in the map under the key built
    // from its original values.
    if (!execPathNode.isErrorDetected()) {
      assert execPathNode.isExceptionNode();

      // May be null, which skips the patch along with a null lastDatabaseExceptionRecord or a
      // parent without an error.
      final ExecPathNodeInterface parentNode = execPathTracker.peekParentNode();
      if (parentNode != null && parentNode.isErrorDetected() && this.lastDatabaseExceptionRecord != null) {

        Collection<MeasureReferenceInterface<?>> errorMeasureReferences = parentNode.getErrorMeasureReferences();
        if (errorMeasureReferences != null) {

          for (MeasureReferenceInterface<?> errorMeasureReference : errorMeasureReferences) {
            CoreMeasureInterface measureDataObject = (CoreMeasureInterface) errorMeasureReference.getDataObjectReadOnly();
            PathBasedMeasure pathBasedMeasure = (PathBasedMeasure) measureDataObject;

            if (ErrorTransactionType.exceptions == measureDataObject.getErrorType()) {
              ExceptionMeasure exceptionMeasure = (ExceptionMeasure) pathBasedMeasure;
              if (ExceptionMeasure.ExceptionType.database_exception == exceptionMeasure.getExceptionType()) {
                // Attachments are read through the session before the node is queried for one, as
                // on the error path before the record switch.
                sessionData.readNodeAttachments();
                final ExceptionNodeAttachmentInterface exceptionNodeAttachment = execPathNode.getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE);
                if (exceptionNodeAttachment != null) {
                  this.lastDatabaseExceptionRecord.setClassAndMessage(exceptionNodeAttachment.getThrowableClass(), exceptionNodeAttachment.getMessage());
                  // Stops at the first database measure whose child node carries an exception
                  // attachment, so each node causes at most one overwrite.
                  break;
                }
              }
            }
          }

        }
      }
      return;
    }

    // An errored node is expected to carry measure references. A null or empty collection only
    // trips the assertion in the else branch.
    Collection<MeasureReferenceInterface<?>> errorMeasureReferences = execPathNode.getErrorMeasureReferences();

    if (errorMeasureReferences != null && !errorMeasureReferences.isEmpty()) {

      for (MeasureReferenceInterface<?> errorMeasureReference : errorMeasureReferences) {

        CoreMeasureInterface measureDataObject = (CoreMeasureInterface) errorMeasureReference.getDataObjectReadOnly();
        // With assertions off, a missing or non-path-based measure ends the whole method, so this
        // node's remaining measure references are not processed.
        if (measureDataObject == null) {
          assert false : "Measure missing on Node with Error";
          return;
        }

        if (!(measureDataObject instanceof PathBasedMeasure)) {
          assert false : "Not a PathBasedMeasure while analyzing Node with Error";
          return;
        }
        PathBasedMeasure pathBasedMeasure = (PathBasedMeasure) measureDataObject;

        // Example: with detailRequestKeyIds {A} and detailRequestErrorTypes {logging}, a logging
        // measure with key B passes through its type, and an HTTP measure with key A passes
        // through its id. An HTTP measure with key B is skipped.
        if (!detailRequestKeyIds.contains(errorMeasureReference.getKeyId()) && !detailRequestErrorTypes.contains(pathBasedMeasure.getErrorType())) {
          continue;
        }

        final ErrorTransactionType errorType = measureDataObject.getErrorType();
        ErrorDetectionDetailsRecord record = null;

        // Comes before every attachment lookup made by the create methods and by the aggregate
        // branch below.
        sessionData.readNodeAttachments();

        // Each case delegates to a find-or-create method. Any of them may return null when its
        // attachment is missing or, for PHP, when the node's API differs; the node then adds
        // nothing for this measure.
        switch (errorType) {
          case exceptions:
            ExceptionMeasure exceptionMeasure = (ExceptionMeasure) pathBasedMeasure;
            record = createExceptionRecord(execPathNode, exceptionMeasure, errorMeasureReference);
            break;
          case logging:
            record = createLoggingRecord(execPathNode, errorMeasureReference);
            break;
          case http_response_code:
            record = createHttpRecord(execPathNode, errorMeasureReference);
            break;
          case browser_error:
            record = createBrowserErrorRecord(execPathNode, errorMeasureReference);
            break;
          case mobile_error:
            record = createMobileErrorRecord(execPathNode, errorMeasureReference);
            break;
          case php_error:
            record = createPhpErrorRecord(execPathNode, errorMeasureReference);
            break;
          default:
            // An unhandled error type leaves record null, so with assertions off this measure is
            // skipped.
            assert false : "Non-handled ErrorType: " + errorType;
            break;
        }

        if (record != null) {

          // Drill-down identity of the root under analysis. The steps below compare it with each
          // record's stored identifiers to tell a new transaction from a repeat.
          final ExtendedPathIdentifier extPathId = this.currentRootPath.getExtendedPathIdentifierWithApiStrings();
          final RootExecPathInterface rootPath = execPathNode.getExecPath().getRootPath();

          // Error counts rise only if the node's own root is custom tagged or is the root under
          // analysis. Otherwise the failing action/transaction and drill-down steps below still
          // run.
          if (rootPath.isCustomTagged() || this.currentRootPath.equals(execPathNode.getExecPath().getRootPath())) {

            // A plain node adds one error. An aggregate node adds the counts of each
            // exception-bearing attachment it carries: for example, 3 from a statement aggregate
            // plus 2 from a connection aggregate plus 1 from an exception attachment gives 6.
            if (!execPathNode.isAggregateNode()) {
              record.incErrorCount(1);
            } else {
              DBStatementAggregateNodeAttachment aggregateNodeAttachment = execPathNode.getFirstNodeAttachment(DBStatementAggregateNodeAttachment.TYPE);
              if (aggregateNodeAttachment != null && aggregateNodeAttachment.hasExceptions()) {
                record.incErrorCount(aggregateNodeAttachment.getExceptions());
              }

              DBConnectionAggregateNodeAttachment dbConnAggregateNodeAttachment = execPathNode.getFirstNodeAttachment(DBConnectionAggregateNodeAttachment.TYPE);
              if (dbConnAggregateNodeAttachment != null && dbConnAggregateNodeAttachment.hasExceptions()) {
                record.incErrorCount(dbConnAggregateNodeAttachment.getExceptions());
              }

              ExceptionNodeAttachmentInterface simpleExceptionNodeAttachment = execPathNode.getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE);
              if (simpleExceptionNodeAttachment != null) {
                record.incErrorCount(simpleExceptionNodeAttachment.getCount());
              }
            }
          }

          // On an end-user root, a record raises its failing UEM action count once per root,
          // tracked in uemCountedRecords. In all other cases, including a repeat hit on an
          // end-user root, the failing transaction count rises only if the record has no
          // identifier list or the list lacks this root's identifier.
          if (this.currentRootPath.isEndUserPath() && !uemCountedRecords.contains(record)) {
            record.incErrorFailingUEMActionCount(1);
            uemCountedRecords.add(record);
          } else if (record.getExtendedPathIdentifiers() == null || !record.getExtendedPathIdentifiers().contains(extPathId)) {
            record.incErrorFailingTransactionCount(1);
          }

          // Drill-down data is added under the same identifier test. This runs after the counting
          // step, so the check there uses the identifiers the record held before this call to
          // addDrilldownDataToRecord.
          if (record.getExtendedPathIdentifiers() == null || !record.getExtendedPathIdentifiers().contains(extPathId)) {
            addDrilldownDataToRecord(record, this.currentRootPath);
          }
        }
      }
    } else {
      // Reached when an errored node has no measure references. With assertions off, such a node
      // is ignored.
      assert false : "MeasureReference missing on Node with Error";
    }
  }

  /**
   * Builds the identifying values for an exception measure according to its exception type, then
   * finds or creates the record keyed by measure key id, class, message, pool source and SQL.
   * Every call resets lastDatabaseExceptionRecord and sets it again only for database exceptions.
   * Types outside the handled cases keep the initial class and message, with null pool and SQL, so
   * all such errors under one key id share one record.
   */
  private ErrorDetectionDetailsExceptionRecord createExceptionRecord(ExecPathNodeInterface execPathNode, ExceptionMeasure exceptionMeasure, MeasureReferenceInterface<?> measureRef) {

    String throwableClass = "";
    String message = "";
    String poolSource = null;
    String sqlStatement = null;
    boolean isDatabaseException = false;

    this.lastDatabaseExceptionRecord = null;

    ExceptionMeasure.ExceptionType type = exceptionMeasure.getExceptionType();

    switch (type) {
      // Captured exceptions take their class and message from the node's exception attachment;
      // without that attachment, the measure yields no record.
      case captured_exception:

        ExceptionNodeAttachmentInterface attachement = execPathNode.getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE);
        if (attachement == null) {
          assert false : "ExceptionAttachement not found on node with captured exception - measure";
          return null;
        }

        message = attachement.getMessage();
        throwableClass = attachement.getThrowableClass();
        break;

      // Inter-tier and entry exceptions carry the exception as the node's return value text, which
      // is split by parseExceptionReturnValue.
      case intertier_exception:
      case entry_exception:

        Tuple<String, String> throwableClassAndMessage = parseExceptionReturnValue(execPathNode.getReturnValue());

        throwableClass = throwableClassAndMessage.getValue1();
        message = throwableClassAndMessage.getValue2();
        break;

      case database_exception:
        isDatabaseException = true;

        Object returnValue = execPathNode.getReturnValue();

        // The measure's own class and message are used only for a non-aggregate node with no
        // return value, and only when both are set. Every other case parses the return value, and
        // a non-String return value gives the parser's fallback pair.
        if (returnValue == null && exceptionMeasure.getThrowableClass() != null && exceptionMeasure.getMessage() != null && !execPathNode.isAggregateNode()) {

          throwableClass = exceptionMeasure.getThrowableClass();
          message = exceptionMeasure.getMessage();

        } else {

          throwableClassAndMessage = parseExceptionReturnValue(returnValue);

          throwableClass = throwableClassAndMessage.getValue1();
          message = throwableClassAndMessage.getValue2();
        }

        // When the node has a connection pool attachment, the pool source is built from its type,
        // database name, host, pool name and URL, with null passed in the second slot.
        ConnectionPoolNodeAttachment connectionPoolNodeAttachment = execPathNode.getFirstNodeAttachment(ConnectionPoolNodeAttachment.TYPE);

        if (connectionPoolNodeAttachment != null) {
          poolSource = ConnectionPoolRecord.getSource(connectionPoolNodeAttachment.getType(), null, connectionPoolNodeAttachment.getDbName(),
              connectionPoolNodeAttachment.getDbHost(), connectionPoolNodeAttachment.getPoolName(), connectionPoolNodeAttachment.getUrl());
        }

        // On aggregate nodes, the SQL text comes from the statement aggregate attachment.
        // Otherwise it comes from the SQL-equivalent attachment rendered in database view with the
        // node's method name and the pool's database name, each of which is null when unavailable.
        if (execPathNode.isAggregateNode()) {

          DBStatementAggregateNodeAttachment aggregateNodeAttachment = execPathNode.getFirstNodeAttachment(DBStatementAggregateNodeAttachment.TYPE);
          if (aggregateNodeAttachment != null) {
            sqlStatement = aggregateNodeAttachment.getSql();
          }

        } else {

          SqlEquivalentNodeAttachmentInterface sqlEquivalentNodeAttachment = execPathNode.getFirstNodeAttachment(SqlEquivalentNodeAttachmentInterface.TYPE);
          if (sqlEquivalentNodeAttachment != null) {

            String databaseName = connectionPoolNodeAttachment != null ? connectionPoolNodeAttachment.getDbName() : null;
            String classNameMethodName = execPathNode.getMetaMethod() != null ? execPathNode.getMetaMethod().getName() : null;

            sqlStatement = sqlEquivalentNodeAttachment.getDatabaseStatement(SqlEquivalentNodeAttachmentInterface.StatementViewType.DatabaseView, classNameMethodName,
                databaseName);
          }
        }

        break;

      default:
        break;
    }

    // Refills the scratch key for the lookup. On a miss, the record is created and stored under a
    // copy, so the next call's setValues cannot change the stored key.
    exceptionRecordKey.setValues(measureRef.getKeyId(), throwableClass, message, poolSource, sqlStatement);

    ErrorDetectionDetailsExceptionRecord record = this.exceptionRecords.get(exceptionRecordKey);

    if (record == null) {
      record = new ErrorDetectionDetailsExceptionRecord(throwableClass, message, poolSource, sqlStatement);
      record.setMeasureReference(measureRef);

      this.exceptionRecords.put(new ExceptionRecordKey(exceptionRecordKey), record);
    }

    if (isDatabaseException) {
      this.lastDatabaseExceptionRecord = record;
    }

    return record;
  }

  /**
   * parse returnValue of an exceptionNode for class and message.
   * 
   * @param returnValue must be a string or null!
   * @return tuple of throwable class and message
   */
  public static Tuple<String, String> parseExceptionReturnValue(Object returnValue) {

    // Any non-String value returns the same fallback pair as null.
    if (returnValue == null || !(returnValue instanceof String)) {
      return new Tuple<String, String>("", "");
    }

    String stringReturnValue = (String) returnValue;

    // try to get length of the exceptionClassName to cut it out (allow square braces at beginning and end to split the class from the message)
    int indexOfColon = stringReturnValue.indexOf(':');
    // The end of the class part is found at the first "\nat " stack line, falling back to the
    // first tab and then to the first newline.
    int indexOfNewLine = stringReturnValue.indexOf("\nat ");
    if (indexOfNewLine == -1) {
      indexOfNewLine = stringReturnValue.indexOf("\t");
      if (indexOfNewLine == -1) {
        indexOfNewLine = stringReturnValue.indexOf("\n");
      }
    }

    // With neither a colon nor a line break, the whole text is the class; for example,
    // "java.lang.Error" gives class "java.lang.Error" and no message text.
    if (indexOfColon == -1 && indexOfNewLine == -1) {
      return new Tuple<String, String>(stringReturnValue, "");
    }

    // The class ends at whichever separator comes first. Example: in "java.io.IOException: disk
    // full\nat A.b(A.java:1)" the colon is at 19 and the stack line at 30, so the cut is at 19 and
    // the class is "java.io.IOException".
    int endOfExceptionClassName = (indexOfColon == -1 && indexOfNewLine != -1) ? indexOfNewLine : (indexOfNewLine == -1 && indexOfColon != -1) ? indexOfColon : Math.min(indexOfColon,
        indexOfNewLine);

    // after a ] we can also have the message -> splitting class from message
    int indexOfClosingBracket = stringReturnValue.indexOf(']');
    // A closing bracket after the cut moves the split. In "[a:b] msg" the colon is at 2 and "]" at
    // 4, so the cut moves to 4, and the leading-bracket strip below gives class "a:b".
    if (indexOfClosingBracket > endOfExceptionClassName) {
      endOfExceptionClassName = indexOfClosingBracket;
    }

    String throwableClass = stringReturnValue.substring(0, endOfExceptionClassName).trim();
    if (throwableClass.startsWith("[")) {
      throwableClass = StringUtils.removeEnd(throwableClass.substring(1), "]").trim();
    }

    // The separator character itself is skipped. When the cut was a "\nat " line, the message
    // starts with that "at" line, so "Foo\nat x" gives class "Foo" and the loop below stops at
    // once.
    String message = stringReturnValue.substring(endOfExceptionClassName + 1);

    // join the message lines up to the first stack trace line
    StringBuilder sb = new StringBuilder();
    // Lines are trimmed and joined without a separator until the first line starting with "at ".
    // So " disk full\nat A.b" yields "disk full", while "a\nb" yields "ab"; StringUtils.split
    // drops empty lines.
    String[] lines = StringUtils.split(message, '\n');

    for (int i = 0; i < lines.length; i++) {
      final String nextPart = lines[i].trim();
      if (nextPart.startsWith("at ")) {
        break;
      }

      sb.append(nextPart);
    }

    message = sb.toString();

    return new Tuple<String, String>(throwableClass, message);
  }

  /**
   * Same parse as parseExceptionReturnValue, wrapped as an ExceptionInfoInterface.
   */
  public static ExceptionInfoInterface parseExceptionReturnValueAsExceptionInfo(Object returnValue) {
    return toExceptionInfo(parseExceptionReturnValue(returnValue));
  }

  /**
   * Read-only adapter over the parsed pair. The class and message come from the tuple; there is no
   * stack trace, the count is 1, and it reports neither thresholding nor aggregation.
   */
  private static ExceptionInfoInterface toExceptionInfo(final Tuple<String, String> tuple) {
    return new ExceptionInfoInterface() {

      @Override
      public boolean isTotalThresholded() {
        return false;
      }

      @Override
      public String getThrowableClass() {
        return tuple.getValue1();
      }

      public StackTraceInfo[] getStackTrace() {
        return null;
      }

      @Override
      public boolean isMessageThresholded() {
        return false;
      }

      @Override
      public String getMessage() {
        return tuple.getValue2();
      }

      public boolean isAggregated() {
        return false;
      }

      public int getCount() {
        return 1;
      }
    };
  }

  /**
   * Keys logging errors by measure key id, logger name and the node's first argument, taken as the
   * message. The node must have a logging attachment, and its argument array must be non-empty
   * with a String or null first element, or the index or the cast throws.
   */
  private ErrorDetectionDetailsLoggingRecord createLoggingRecord(ExecPathNodeInterface execPathNode, MeasureReferenceInterface<?> measureRef) {

    LoggingNodeAttachment loggingAttachement = execPathNode.getFirstNodeAttachment(LoggingNodeAttachment.TYPE);
    if (loggingAttachement == null) {
      assert false : "no logging attachment found";
      return null;
    }

    String loggerName = loggingAttachement.getLoggerName();
    String message = (String) execPathNode.getArguments()[0];

    loggingRecordKey.setValues(measureRef.getKeyId(), loggerName, message);

    ErrorDetectionDetailsLoggingRecord record = this.loggingRecords.get(loggingRecordKey);
    if (record == null) {
      record = new ErrorDetectionDetailsLoggingRecord(loggerName, message);
      record.setMeasureReference(measureRef);

      this.loggingRecords.put(new LoggingRecordKey(loggingRecordKey), record);
    }

    return record;
  }

  /**
   * Only nodes that have an exception attachment and whose most significant API is "PHP Exception"
   * produce a record; others return null without an assertion. The key adds the throwing class and
   * method, read via ExceptionUtils from the attachment's stack trace, plus the PHP error type.
   */
  private ErrorDetectionDetailsRecord createPhpErrorRecord(ExecPathNodeInterface execPathNode, MeasureReferenceInterface<?> measureRef) {

    ExceptionNodeAttachmentInterface attachement = execPathNode.getFirstNodeAttachment(ExceptionNodeAttachmentInterface.TYPE);
    if (attachement == null) {
      return null;
    }

    if (!"PHP Exception".equals(execPathNode.getMostSignificantApi())) {
      return null;
    }

    String message = attachement.getMessage();
    String throwableClass = attachement.getThrowableClass();
    String throwingClass = ExceptionUtils.getThrowingClass(attachement.getStackTrace());
    String throwingMethod = ExceptionUtils.getThrowingMethod(attachement.getStackTrace());

    int phpErrorType = attachement.getPhpErrorType();

    this.phpErrorRecordKey.setValues(measureRef.getKeyId(), message, throwableClass, throwingClass, throwingMethod, phpErrorType);

    ErrorDetectionDetailsPhpErrorRecord record = this.phpErrorRecords.get(this.phpErrorRecordKey);

    if (record == null) {
      record = new ErrorDetectionDetailsPhpErrorRecord(message, throwableClass, throwingClass, throwingMethod, phpErrorType);
      record.setMeasureReference(measureRef);

      // clone gives a field-by-field copy, so the stored key is independent of later setValues
      // calls on the scratch key.
      this.phpErrorRecords.put(this.phpErrorRecordKey.clone(), record);
    }

    return record;
  }

  /**
   * Keys mobile errors by the node's first argument, used as the name, plus app version, build
   * version and OS from the end-user action attachment. The message slot gets the same constant
   * for every key, so it never separates two records. With null or zero-length arguments, the name
   * keeps its initial value.
   */
  private ErrorDetectionDetailsRecord createMobileErrorRecord(ExecPathNodeInterface execPathNode, MeasureReferenceInterface<?> measureRef) {

    EuActionNodeAttachment attachement = execPathNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
    if (attachement == null) {
      return null;
    }

    String message = StringUtils.EMPTY;
    String applicationVersion = attachement.getApplicationVersion();
    String applicationBuildVersion = attachement.getApplicationBuildVersion();
    String name = StringUtils.EMPTY;
    String os = attachement.getOs();
    final Object[] arguments = execPathNode.getArguments();
    if (arguments != null) {
      if (arguments.length > 0) {
        name = arguments[0].toString();
      }
    }

    this.mobileErrorRecordKey.setValues(measureRef.getKeyId(), name, message, applicationVersion, applicationBuildVersion, os);

    ErrorDetectionDetailsMobileErrorRecord record = this.mobileErrorRecords.get(mobileErrorRecordKey);
    if (record == null) {

      record = new ErrorDetectionDetailsMobileErrorRecord(name, applicationVersion, applicationBuildVersion, os);
      record.setMeasureReference(measureRef);

      this.mobileErrorRecords.put(this.mobileErrorRecordKey.clone(), record);
    }

    return record;
  }

  /**
   * Keys HTTP errors by response status, referrer and URI. The referrer is read only from a
   * WebRequestNodeAttachment; other HTTP attachments key with a null referrer, which matches only
   * other null referrers.
   */
  private ErrorDetectionDetailsHttpRecord createHttpRecord(ExecPathNodeInterface execPathNode, MeasureReferenceInterface<?> measureRef) {

    HTTPCommunicationNodeAttachment attachement = execPathNode.getFirstNodeAttachment(HTTPCommunicationNodeAttachment.TYPE);
    if (attachement == null) {
      assert false : "did not find SerlvetNodeAttachment nor DotNetAspNodeAttachment nor ClientSideWebrequestNodeAttachment";
      return null;
    }

    int responseStatus = attachement.getResponseStatus();
    String referer = null;
    if (attachement instanceof WebRequestNodeAttachment) {
      final WebRequestNodeAttachment csnAttachement = (WebRequestNodeAttachment) attachement;
      referer = csnAttachement.getReferrer();
    }
    String pageUri = attachement.getUri();

    this.httpRecordKey.setValues(measureRef.getKeyId(), responseStatus, referer, pageUri);

    ErrorDetectionDetailsHttpRecord record = this.httpRecords.get(this.httpRecordKey);
    if (record == null) {
      record = new ErrorDetectionDetailsHttpRecord(responseStatus, referer, pageUri);
      record.setMeasureReference(measureRef);

      this.httpRecords.put(new HttpRecordKey(this.httpRecordKey), record);
    }

    return record;
  }

  /**
   * Keys browser errors by the end-user info text, page URL and page title.
   */
  private ErrorDetectionDetailsRecord createBrowserErrorRecord(ExecPathNodeInterface execPathNode, MeasureReferenceInterface<?> measureRef) {

    EuInfoNodeAttachment attachement = execPathNode.getFirstNodeAttachment(EuInfoNodeAttachment.TYPE);
    if (attachement == null) {
      assert false : "did not find EuInfoNodeAttachment";
      return null;
    }

    String infoText = attachement.getInfo();
    String pageUri = attachement.getUrl();
    String pageTitle = attachement.getTitle();

    this.browserErrorRecordKey.setValues(measureRef.getKeyId(), infoText, pageUri, pageTitle);

    ErrorDetectionDetailsBrowserErrorRecord record = this.browserErrorRecords.get(this.browserErrorRecordKey);
    if (record == null) {
      record = new ErrorDetectionDetailsBrowserErrorRecord(infoText, pageUri, pageTitle);
      record.setMeasureReference(measureRef);

      this.browserErrorRecords.put(new BrowserErrorRecordKey(this.browserErrorRecordKey), record);
    }

    return record;
  }

  /**
   * Counts one entry per distinct key in each of the six maps.
   */
  @Override
  public int getCurrentNumberOfResultRecords() {

    return this.loggingRecords.size() + this.exceptionRecords.size() + this.httpRecords.size() + this.browserErrorRecords.size() + this.mobileErrorRecords.size()
        + this.phpErrorRecords.size();
  }

  /**
   * Builds a new list on each call, in the fixed order logging, exception, HTTP, browser, mobile,
   * PHP. The list holds the same record objects as the maps.
   */
  @Override
  public Collection<ErrorDetectionDetailsRecord> getRecords() {

    Collection<ErrorDetectionDetailsRecord> recordCollection = new ArrayList<ErrorDetectionDetailsRecord>();

    recordCollection.addAll(this.loggingRecords.values());
    recordCollection.addAll(this.exceptionRecords.values());
    recordCollection.addAll(this.httpRecords.values());
    recordCollection.addAll(this.browserErrorRecords.values());
    recordCollection.addAll(this.mobileErrorRecords.values());
    recordCollection.addAll(this.phpErrorRecords.values());

    return recordCollection;
  }

  /**
   * Lookup key for logging records. As a non-static inner class, it folds the owning analyzer into
   * hashCode and equals, so keys from two analyzers never match even when their values are the
   * same.
   */
  class LoggingRecordKey {

    private String keyId;
    private String loggerName;
    private String argument;

    public LoggingRecordKey() {

    }

    LoggingRecordKey(String keyId, String loggerName, String argument) {
      setValues(keyId, loggerName, argument);
    }

    /**
     * Copy used when storing a new map entry, detaching that entry from the scratch key.
     */
    LoggingRecordKey(LoggingRecordKey copyFrom) {
      setValues(copyFrom.keyId, copyFrom.loggerName, copyFrom.argument);
    }

    final void setValues(String keyId, String loggerName, String argument) {
      this.keyId = keyId;
      this.loggerName = loggerName;
      this.argument = argument;
    }

    /**
     * Uses the usual 31-based combination. Every field compared in equals also feeds the hash, so
     * equal keys always hash alike.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getAnalyzer().hashCode();
      result = prime * result + (argument == null ? 0 : argument.hashCode());
      result = prime * result + (loggerName == null ? 0 : loggerName.hashCode());
      result = prime * result + (keyId == null ? 0 : keyId.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {

      if (this == obj) {
        return true;
      }

      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }

      LoggingRecordKey other = (LoggingRecordKey) obj;

      if (!getAnalyzer().equals(other.getAnalyzer())) {
        return false;
      }

      if (argument == null) {
        if (other.argument != null) {
          return false;
        }
      } else if (!argument.equals(other.argument)) {
        return false;
      }

      if (loggerName == null) {
        if (other.loggerName != null) {
          return false;
        }
      } else if (!loggerName.equals(other.loggerName)) {
        return false;
      }

      if (keyId == null) {
        if (other.keyId != null) {
          return false;
        }
      } else if (!keyId.equals(other.keyId)) {
        return false;
      }

      return true;
    }

    private ErrorDetectionDetailsAnalyzer getAnalyzer() {
      return ErrorDetectionDetailsAnalyzer.this;
    }
  }

  /**
   * Same scratch-and-copy key as LoggingRecordKey, used for HTTP records. responseStatus is
   * compared by value and added directly to the hash.
   */
  class HttpRecordKey {

    private String keyId;
    private int responseStatus;
    private String referrer;
    private String uri;

    public HttpRecordKey() {

    }

    HttpRecordKey(String keyId, int responseStatus, String referer, String pageUri) {
      setValues(keyId, responseStatus, referer, pageUri);
    }

    HttpRecordKey(HttpRecordKey copyFrom) {
      setValues(copyFrom.keyId, copyFrom.responseStatus, copyFrom.referrer, copyFrom.uri);
    }

    final void setValues(String keyId, int responseStatus, String referer, String pageUri) {
      this.keyId = keyId;
      this.responseStatus = responseStatus;
      this.referrer = referer;
      this.uri = pageUri;
    }

    @Override
    public int hashCode() {

      final int prime = 31;
      int result = 1;
      result = prime * result + getAnalyzer().hashCode();
      result = prime * result + (keyId == null ? 0 : keyId.hashCode());
      result = prime * result + (referrer == null ? 0 : referrer.hashCode());
      result = prime * result + responseStatus;
      result = prime * result + (uri == null ? 0 : uri.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {

      if (this == obj) {
        return true;
      }

      if (obj == null) {
        return false;
      }

      if (getClass() != obj.getClass()) {
        return false;
      }

      HttpRecordKey other = (HttpRecordKey) obj;

      if (!getAnalyzer().equals(other.getAnalyzer())) {
        return false;
      }

      if (keyId == null) {
        if (other.keyId != null) {
          return false;
        }
      } else if (!keyId.equals(other.keyId)) {
        return false;
      }

      if (referrer == null) {
        if (other.referrer != null) {
          return false;
        }
      } else if (!referrer.equals(other.referrer)) {
        return false;
      }

      if (responseStatus != other.responseStatus) {
        return false;
      }

      if (uri == null) {
        if (other.uri != null) {
          return false;
        }
      } else if (!uri.equals(other.uri)) {
        return false;
      }

      return true;
    }

    private ErrorDetectionDetailsAnalyzer getAnalyzer() {
      return ErrorDetectionDetailsAnalyzer.this;
    }
  }

  /**
   * Key for exception records over key id, class, message, pool source and SQL, bound to the
   * owning analyzer. A null field matches only null.
   */
  class ExceptionRecordKey {

    private String keyId;
    private String throwableClass;
    private String message;
    private String poolSource;
    private String sqlStatement;

    public ExceptionRecordKey() {

    }

    ExceptionRecordKey(String keyId, String throwableClass, String message, String poolSource, String sqlStatement) {
      setValues(keyId, throwableClass, message, poolSource, sqlStatement);
    }

    ExceptionRecordKey(ExceptionRecordKey copyFrom) {
      setValues(copyFrom.keyId, copyFrom.throwableClass, copyFrom.message, copyFrom.poolSource, copyFrom.sqlStatement);
    }

    final void setValues(String keyId, String throwableClass, String message, String poolSource, String sqlStatement) {
      this.keyId = keyId;
      this.throwableClass = throwableClass;
      this.message = message;
      this.poolSource = poolSource;
      this.sqlStatement = sqlStatement;
    }

    @Override
    public int hashCode() {

      final int prime = 31;
      int result = 1;
      result = prime * result + getAnalyzer().hashCode();
      result = prime * result + (poolSource == null ? 0 : poolSource.hashCode());
      result = prime * result + (keyId == null ? 0 : keyId.hashCode());
      result = prime * result + (message == null ? 0 : message.hashCode());
      result = prime * result + (sqlStatement == null ? 0 : sqlStatement.hashCode());
      result = prime * result + (throwableClass == null ? 0 : throwableClass.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {

      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }

      ExceptionRecordKey other = (ExceptionRecordKey) obj;

      if (!getAnalyzer().equals(other.getAnalyzer())) {
        return false;
      }

      if (poolSource == null) {
        if (other.poolSource != null) {
          return false;
        }
      } else if (!poolSource.equals(other.poolSource)) {
        return false;
      }

      if (keyId == null) {
        if (other.keyId != null) {
          return false;
        }
      } else if (!keyId.equals(other.keyId)) {
        return false;
      }

      if (message == null) {
        if (other.message != null) {
          return false;
        }
      } else if (!message.equals(other.message)) {
        return false;
      }

      if (sqlStatement == null) {
        if (other.sqlStatement != null) {
          return false;
        }
      } else if (!sqlStatement.equals(other.sqlStatement)) {
        return false;
      }

      if (throwableClass == null) {
        if (other.throwableClass != null) {
          return false;
        }
      } else if (!throwableClass.equals(other.throwableClass)) {
        return false;
      }

      return true;
    }

    private ErrorDetectionDetailsAnalyzer getAnalyzer() {
      return ErrorDetectionDetailsAnalyzer.this;
    }
  }

  /**
   * Private inner key for browser errors. Its copy constructor assigns the fields directly rather
   * than through setValues, which has the same result.
   */
  private class BrowserErrorRecordKey {

    private String keyId;
    private String info;
    private String url;
    private String title;

    BrowserErrorRecordKey() {

    }

    BrowserErrorRecordKey(BrowserErrorRecordKey copyFrom) {
      this.keyId = copyFrom.keyId;
      this.info = copyFrom.info;
      this.url = copyFrom.url;
      this.title = copyFrom.title;
    }

    final void setValues(String keyId, String infoText, String pageUri, String pageTitle) {
      this.keyId = keyId;
      this.info = infoText;
      this.url = pageUri;
      this.title = pageTitle;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getAnalyzer().hashCode();
      result = prime * result + (keyId == null ? 0 : keyId.hashCode());
      result = prime * result + (info == null ? 0 : info.hashCode());
      result = prime * result + (url == null ? 0 : url.hashCode());
      result = prime * result + (title == null ? 0 : title.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {

      if (this == obj) {
        return true;
      }

      if (obj == null) {
        return false;
      }

      if (getClass() != obj.getClass()) {
        return false;
      }

      BrowserErrorRecordKey other = (BrowserErrorRecordKey) obj;

      if (!getAnalyzer().equals(other.getAnalyzer())) {
        return false;
      }

      if (info == null) {
        if (other.info != null) {
          return false;
        }
      } else if (!info.equals(other.info)) {
        return false;
      }

      if (keyId == null) {
        if (other.keyId != null) {
          return false;
        }
      } else if (!keyId.equals(other.keyId)) {
        return false;
      }

      if (title == null) {
        if (other.title != null) {
          return false;
        }
      } else if (!title.equals(other.title)) {
        return false;
      }

      if (url == null) {
        if (other.url != null) {
          return false;
        }
      } else if (!url.equals(other.url)) {
        return false;
      }

      return true;
    }

    private ErrorDetectionDetailsAnalyzer getAnalyzer() {
      return ErrorDetectionDetailsAnalyzer.this;
    }
  }

  /**
   * Static nested key, so unlike the inner-class keys its equality ignores the analyzer instance.
   * Implementing Cloneable lets the map store a shallow copy whose String references are
   * immutable.
   */
  private static class MobileErrorRecordKey implements Cloneable {

    String keyId;
    String argument;
    String emptyText;
    String applicationVersion;
    String applicationBuildVersion;
    String os;

    public MobileErrorRecordKey() {
    }

    public void setValues(String keyId2, String argument2, String emptyText2, String applicationVersion2, String applicationBuildVersion2, String os2) {
      this.keyId = keyId2;
      this.argument = argument2;
      this.emptyText = emptyText2;
      this.applicationVersion = applicationVersion2;
      this.applicationBuildVersion = applicationBuildVersion2;
      this.os = os2;
    }

    /**
     * Object.clone cannot throw here because the class implements Cloneable; the catch only
     * satisfies the checked exception.
     */
    @Override
    public MobileErrorRecordKey clone() {
      try {
        return (MobileErrorRecordKey) super.clone();
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (emptyText == null ? 0 : emptyText.hashCode());
      result = prime * result + (applicationBuildVersion == null ? 0 : applicationBuildVersion.hashCode());
      result = prime * result + (applicationVersion == null ? 0 : applicationVersion.hashCode());
      result = prime * result + (argument == null ? 0 : argument.hashCode());
      result = prime * result + (keyId == null ? 0 : keyId.hashCode());
      result = prime * result + (os == null ? 0 : os.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {

      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }

      MobileErrorRecordKey other = (MobileErrorRecordKey) obj;

      if (emptyText == null) {
        if (other.emptyText != null) {
          return false;
        }
      } else if (!emptyText.equals(other.emptyText)) {
        return false;
      }
      if (applicationBuildVersion == null) {
        if (other.applicationBuildVersion != null) {
          return false;
        }
      } else if (!applicationBuildVersion.equals(other.applicationBuildVersion)) {
        return false;
      }
      if (applicationVersion == null) {
        if (other.applicationVersion != null) {
          return false;
        }
      } else if (!applicationVersion.equals(other.applicationVersion)) {
        return false;
      }
      if (argument == null) {
        if (other.argument != null) {
          return false;
        }
      } else if (!argument.equals(other.argument)) {
        return false;
      }
      if (keyId == null) {
        if (other.keyId != null) {
          return false;
        }
      } else if (!keyId.equals(other.keyId)) {
        return false;
      }
      if (os == null) {
        if (other.os != null) {
          return false;
        }
      } else if (!os.equals(other.os)) {
        return false;
      }
      return true;
    }

  }

  /**
   * Static key for PHP errors, stored via clone like the mobile key. equals checks the int error
   * type first, then the strings.
   */
  private static class PhpErrorRecordKey implements Cloneable {

    String keyId;
    String message;
    String throwableClass;
    String throwingClass;
    String throwingMethod;
    int phpErrorType;

    public PhpErrorRecordKey() {
    }

    public void setValues(String keyId, String message, String throwableClass, String throwingClass, String throwingMethod, int phpErrorType) {
      this.keyId = keyId;
      this.message = message;
      this.throwableClass = throwableClass;
      this.throwingClass = throwingClass;
      this.throwingMethod = throwingMethod;
      this.phpErrorType = phpErrorType;
    }

    @Override
    public PhpErrorRecordKey clone() {
      try {
        return (PhpErrorRecordKey) super.clone();
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (message == null ? 0 : message.hashCode());
      result = prime * result + (throwableClass == null ? 0 : throwableClass.hashCode());
      result = prime * result + (throwingClass == null ? 0 : throwingClass.hashCode());
      result = prime * result + (throwingMethod == null ? 0 : throwingMethod.hashCode());
      result = prime * result + (keyId == null ? 0 : keyId.hashCode());
      result = prime * result + phpErrorType;
      return result;
    }

    @Override
    public boolean equals(Object obj) {

      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }

      PhpErrorRecordKey other = (PhpErrorRecordKey) obj;

      if (this.phpErrorType != other.phpErrorType) {
        return false;
      }

      if (throwableClass == null) {
        if (other.throwableClass != null) {
          return false;
        }
      } else if (!throwableClass.equals(other.throwableClass)) {
        return false;
      }
      if (throwingClass == null) {
        if (other.throwingClass != null) {
          return false;
        }
      } else if (!throwingClass.equals(other.throwingClass)) {
        return false;
      }
      if (throwingMethod == null) {
        if (other.throwingMethod != null) {
          return false;
        }
      } else if (!throwingMethod.equals(other.throwingMethod)) {
        return false;
      }
      if (message == null) {
        if (other.message != null) {
          return false;
        }
      } else if (!message.equals(other.message)) {
        return false;
      }
      if (keyId == null) {
        if (other.keyId != null) {
          return false;
        }
      } else if (!keyId.equals(other.keyId)) {
        return false;
      }
      return true;
    }

  }

  /**
   * Declares two filter criteria for this analyzer: an end-user path meta-info criterion and an
   * error-detection node meta-info criterion, built with the flags shown.
   */
  @Override
  public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
    return AbstractFilterCriterion.list(new EndUserPathMetaInfoFilterCriterion(true, true), new ErrorDetectionExecPathNodeMetaInfoFilterCriterion(true));
  }

}
