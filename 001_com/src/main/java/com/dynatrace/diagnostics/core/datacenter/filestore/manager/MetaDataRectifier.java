/*
 * Repairs a session reference whose in-memory metadata carries a key id other than the reference's
 * unique session id, by re-reading the metadata from the session's folder under the storage
 * directory. The session type is read from disk first, then the matching management handler loads
 * the metadata. The reference is updated only when the loaded key id matches. A debug flag that
 * defaults to true can switch the whole check off, and read failures are logged and never thrown
 * to the caller.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

class MetaDataRectifier {

	/**
	 * Defaults to true; when it reads false, rectify returns at once and references keep whatever
	 * metadata they hold.
	 */
	private static final DebugFlag debugFlag =
			DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.core.datacenter.filestore.manager.useMetaDataRectifier", true);
	private static final Logger logger = Logger.getLogger(MetaDataRectifier.class.getName());

	private final SessionTypeDependentManagementHandlerProvider managementHandlerProvider;
	private final File storageDirectory;

	MetaDataRectifier(SessionTypeDependentManagementHandlerProvider managementHandlerProvider, File storageDirectory) {
		this.managementHandlerProvider = Objects.requireNonNull(managementHandlerProvider);
		this.storageDirectory = Objects.requireNonNull(storageDirectory);
	}

	void rectify(StoredSessionReference reference) {
		if (!debugFlag.getValue()) {
			return;
		}

		if (hasMismatchedKeyId(reference)) {
			rectifyMetaData(reference);
		}
	}

	private void rectifyMetaData(StoredSessionReference reference) {
		String uniqueSessionId = reference.getUniqueSessionId();

		// The folder is the storage directory joined with the unique session id; for example, a
		// storage directory /data and id s1 give /data/s1.
		File sessionFolder = Paths.get(storageDirectory.getAbsolutePath(), uniqueSessionId).toFile();
		SessionMetaDataInterface.StoredSessionType sessionType = readTypeFromDisk(sessionFolder);
		if (sessionType == null) {
			logger.log(Level.WARNING, "Can't read meta data from disk because the stored session type couldn't be read from disk.");
			return;
		}
		// If no handler can take the type, nothing is logged and the reference keeps its
		// mismatched metadata.
		if (managementHandlerProvider.canHandleType(sessionType)) {
			SessionTypeDependentManagementHandler managementHandler = managementHandlerProvider.getManagementHandler(sessionType);
			try {
				StoredSessionMetaData storedSessionMetaData = readMetaDataFromDisk(sessionFolder, managementHandler);

				String keyId = storedSessionMetaData.getKeyId();
				// Installing metadata whose key id still differs would leave the mismatch in
				// place, so that case is only logged, and with assertions enabled it also fails
				// the assert.
				if (uniqueSessionId.equals(keyId)) {
					reference.setSessionMetaData(storedSessionMetaData);
				} else {
					String message = String.format("Key id (%s) from loaded metadata doesn't match reference's id (%s)", keyId, uniqueSessionId);
					logger.log(Level.WARNING, message);
					assert false : message;
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "Exception while trying to read meta data from disk due to non-cohesive reference and meta data", e);
			}
		}
	}

	/**
	 * Protected so a subclass can change how the type is obtained; with assertions enabled, a null
	 * result also trips the assert.
	 */
	@Nullable // returns null if the session type could not be read, e.g. for corrupt stored session files
	protected SessionMetaDataInterface.StoredSessionType readTypeFromDisk(File sessionFolder) {
		SessionMetaDataInterface.StoredSessionType sessionType = SessionUtils.checkSessionType(sessionFolder);

		if (sessionType == null) {
			String message = String.format("Couldn't read meta data from sesion (%s) - corrupt?", sessionFolder);
			logger.log(Level.WARNING, message);
			assert false : message;
		}
		return sessionType;
	}

	protected StoredSessionMetaData readMetaDataFromDisk(File sessionFolder, SessionTypeDependentManagementHandler managementHandler) throws IOException {
		return managementHandler.loadSessionMetaData(sessionFolder);
	}

	private boolean hasMismatchedKeyId(StoredSessionReference reference) {
		return !keyIdMatches(reference, reference.getSessionMetaData());
	}

	/**
	 * Compares in this direction, so a null key id in the metadata counts as a mismatch instead of
	 * throwing.
	 */
	private static boolean keyIdMatches(StoredSessionReference reference, StoredSessionMetaData info) {
		return reference.getUniqueSessionId().equals(info.getKeyId());
	}

}
