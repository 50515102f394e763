package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.CoreMeasureReferenceInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.IdGeneratorUtil;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A container for ChartSourceConfigurations. Create, delete and sort positions
 * in here, don't work directly on the ChartSourceConfiguration.
 * 
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"
							 , "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class ChartSourceConfigurationContainer extends AbstractEditableConfig implements Iterable<ChartSourceConfiguration> {

	private static final long serialVersionUID = 1L;

	private Map<UUID, ChartSourceConfiguration> configurations = new HashMap<>();

	public synchronized void add(final ChartSourceConfiguration config) {
		// A config whose UUID already exists replaces the stored one. In that case the method
		// returns false and no renumbering happens.
		if (putConfiguration(config)) {
			this.renumberPositions();
		}
	}

	public synchronized ChartSourceConfiguration getById(final UUID id) {
		return this.configurations.get(id);
	}

	/**
	 * @param config
	 *            The config to be added.
	 * @return {@code TRUE} if no config with the same id was stored before,
	 *         {@code FALSE} otherwise.
	 */
	private boolean putConfiguration(final ChartSourceConfiguration config) {
		// The map is keyed by the config's UUID, so at most one config per UUID is kept.
		return this.configurations.put(config.getUuid(), config) == null;
	}

	public synchronized int size() {
		return this.configurations.size();
	}

	public synchronized boolean isEmpty() {
		return this.configurations.isEmpty();
	}

	public synchronized List<ChartSource> getChartSources() {
		// Dynamic configurations are left out, and the order follows the map rather than
		// positions.
		List<ChartSource> result = New.ArrayList(this.configurations.size());

		for (ChartSourceConfiguration con : this.configurations.values()) {
			if (!con.isDynamic()) {
				result.add(con.getChartSource());
			}
		}
		return result;
	}

	/** The configuration at the given index in the order of their positions. */
	public synchronized ChartSourceConfiguration get(final int index) {
		return getOrderedByPosition().get(index);
	}

	/**
	 * Returns first element or null if the container is empty.
	 * 
	 * @return First element.
	 */
	public synchronized ChartSourceConfiguration getFirst() {
		if (!this.isEmpty()) {
			// HashMap iteration order is not ordered by position, so this is not necessarily the
			// config at position 1.
			return this.configurations.values().iterator().next();
		}

		return null;
	}

	public synchronized void addAll(final Collection<? extends ChartSourceConfiguration> configs) {
		boolean result = false;

		for (ChartSourceConfiguration config : configs) {
			result |= this.putConfiguration(config);
		}
		if (result) {
			this.renumberPositions();
		}
	}

	// No renumbering is needed because the container is empty afterwards.
	public synchronized void clear() {
		this.configurations.clear();
	}

	public synchronized void remove(final ChartSourceConfiguration config) {
		if (this.removeConfiguration(config)) {
			this.renumberPositions();
		}
	}

	/**
	 * @param config
	 *            The config to be removed.
	 * @return {@code TRUE} if an element was actually removed, {@code FALSE}
	 *         otherwise.
	 */
	private boolean removeConfiguration(final ChartSourceConfiguration config) {
		return this.configurations.remove(config.getUuid()) != null;
	}

	public synchronized void removeAll(final Collection<ChartSourceConfiguration> configs) {
		boolean result = false;

		for (ChartSourceConfiguration config : configs) {
			result |= this.removeConfiguration(config);
		}
		if (result) {
			this.renumberPositions();
		}
	}

	/**
	 * Remove this config and all its child configurations.
	 * 
	 * @param config
	 *            The config to remove
	 * @return {@code TRUE} if any element was actually removed, {@code FALSE}
	 *         otherwise.
	 */
	private boolean removeConfigurationAndChildren(final ChartSourceConfiguration config) {
		// Only a removed, non-dynamic measure source cascades. Its dynamic children are then
		// removed as well, but they do not change the returned flag.
		boolean result = this.removeConfiguration(config);

		if (result && !config.isDynamic() && config.getChartSource() instanceof MeasureChartSource) {
			// Removal goes through the entry iterator because removing from the map directly while
			// looping would throw ConcurrentModificationException.
			Iterator<Map.Entry<UUID, ChartSourceConfiguration>> it = this.configurations.entrySet().iterator();

			while (it.hasNext()) {
				ChartSourceConfiguration con = it.next().getValue();

				if (con.isDynamic() && con.isChildOf(config)) {
					it.remove();
				}
			}
		}
		return result;
	}

	/**
	 * Remove this config and all its child configurations.
	 * 
	 * @param config
	 *            The config to remove
	 */
	public synchronized void removeCascade(final ChartSourceConfiguration config) {
		if (this.removeConfigurationAndChildren(config)) {
			this.renumberPositions();
		}
	}

	/**
	 * Remove all configurations and their child configurations
	 * 
	 * @param configs
	 *            The list of configs to remove.
	 */
	public synchronized void removeAllCascade(final Collection<ChartSourceConfiguration> configs) {
		boolean result = false;
		for (ChartSourceConfiguration config : configs) {
			result |= this.removeConfigurationAndChildren(config);
		}
		if (result) {
			this.renumberPositions();
		}
	}

	public synchronized List<ChartSourceConfiguration> getReadonlyList() {
		// This is a new list, so changing it does not affect the container. The configs themselves
		// are shared.
		return new ArrayList<>(this.configurations.values());
	}

	public static final String MEMENTO_TYPE_ID = "chartsourceconfigurations";

	@Override
	public String getMementoTypeId() {
		return ChartSourceConfigurationContainer.MEMENTO_TYPE_ID;
	}

	// Gives the non-dynamic entries, in their current order, consecutive positions starting at 1.
	// Dynamic entries keep whatever position they have. For example, non-dynamic positions 3, 7
	// and -1 become 1, 2 and 3, because the -1 entry sorts last. Every caller already holds this
	// object's lock.
	private void renumberPositions() {

		List<ChartSourceConfiguration> list = this.getOrderedByPosition();
		int pos = 1;
		for (ChartSourceConfiguration conf : list) {
			if (!conf.isDynamic()) {
				conf.setPosition(pos++);
			}
		}
	}

	/**
	 * Returns the configurations ordered by position. Dynamic configurations
	 * and those without a position (-1) come last.
	 * 
	 * @return ordered list of configurations
	 */
	public synchronized List<ChartSourceConfiguration> getOrderedByPosition() {
		// Entries with position -1 and dynamic entries are appended after the sorted ones in map
		// iteration order, so their relative order is not fixed.
		List<ChartSourceConfiguration> result = new ArrayList<>();

		List<ChartSourceConfiguration> sourcesWithPosition = new ArrayList<>();

		for (ChartSourceConfiguration source : this.configurations.values()) {
			if (source.isDynamic() || source.getPosition() == -1) {
				result.add(source);
			} else {
				sourcesWithPosition.add(source);
			}
		}

		// Sorted ascending by position. Collections.sort is stable, so entries with equal
		// positions keep the map iteration order.
		Collections.sort(sourcesWithPosition, PositionComparator.INSTANCE);

		sourcesWithPosition.addAll(result);

		return sourcesWithPosition;
	}

	/**
	 * Moves the chart source one position up by swapping its position with
	 * the preceding chart source. Dynamic chart sources are ignored.
	 * 
	 * @param sourceConfig
	 *            Config that will be moved.
	 */
	public synchronized void movePositionUp(final ChartSourceConfiguration sourceConfig) {

		if (sourceConfig == null) {
			throw new IllegalArgumentException("'sourceConfig' is null.");
		}

		if (sourceConfig.isDynamic()) {
			// dynamic ignoring
			return;
		}

		// get ordered config list
		List<ChartSourceConfiguration> list = this.getOrderedByPosition();

		// counts the non-dynamic chart sources with a position other than -1
		int sourcesCount = 0;

		// Counts only the leading run of positioned, non-dynamic entries. The scan stops at the
		// first dynamic or unpositioned entry.
		for (ChartSourceConfiguration source : list) {
			if (!source.isDynamic() && source.getPosition() != -1) {
				sourcesCount++;
				continue;
			}
			break;
		}

		// gets index of this configuration in list
		int configurationIndex = indexOfConfiguration(list, sourceConfig);

		// first entry, not found or beyond the positioned chart sources -
		// nothing to swap
		if (configurationIndex <= 0 || configurationIndex > sourcesCount) {
			// ignore
			return;
		}

		ChartSourceConfiguration curentConfig = list.get(configurationIndex);
		ChartSourceConfiguration movedAboveConfig = list.get(configurationIndex - 1);
		// swap by change config values and not whole list.
		int oldCurentConfSourcePosition = curentConfig.getPosition();

		// position of c. source = position of above chart source
		curentConfig.setPosition(list.get(configurationIndex - 1).getPosition());

		// position of above source = position of current chart source before
		// move
		movedAboveConfig.setPosition(oldCurentConfSourcePosition);

		// renumber list - fix indexes
		renumberPositions();
	}

	/**
	 * Moves the chart source one position down by swapping its position with
	 * the following chart source. Dynamic chart sources are ignored.
	 * 
	 * @param sourceConfig
	 *            Config that will be moved.
	 */
	public synchronized void movePositionDown(final ChartSourceConfiguration sourceConfig) {

		if (sourceConfig == null) {
			throw new IllegalArgumentException("'sourceConfig' is null.");
		}

		if (sourceConfig.isDynamic()) {
			// dynamic ignoring
			return;
		}

		// get ordered config list
		List<ChartSourceConfiguration> list = this.getOrderedByPosition();

		// counts the non-dynamic chart sources with a position other than -1
		int sourcesCount = 0;

		for (ChartSourceConfiguration source : list) {
			if (!source.isDynamic() && source.getPosition() != -1) {
				sourcesCount++;
				continue;
			}
			break;
		}

		// gets index of this configuration in list
		int configurationIndex = indexOfConfiguration(list, sourceConfig);

		// not found, beyond the positioned chart sources or no following
		// entry - nothing to swap
		if (configurationIndex < 0 || configurationIndex > sourcesCount - 1 || configurationIndex + 1 >= list.size()) {
			// ignore
			return;
		}

		ChartSourceConfiguration curentConfig = list.get(configurationIndex);
		ChartSourceConfiguration movedBelowConfig = list.get(configurationIndex + 1);
		// swap by change config values and not whole list.
		int oldCurentConfSourcePosition = curentConfig.getPosition();

		// position of c. source = position of below chart source
		curentConfig.setPosition(list.get(configurationIndex + 1).getPosition());

		// position of below source = position of current chart source before
		// move
		movedBelowConfig.setPosition(oldCurentConfSourcePosition);

		// renumber list - fix indexes
		renumberPositions();
	}

	// Matches by UUID, not by identity, so another instance carrying the same UUID is found.
	// Returns -1 if nothing matches.
	private int indexOfConfiguration(final List<ChartSourceConfiguration> list, final ChartSourceConfiguration configuration) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUuid().equals(configuration.getUuid())) {
				return i;
			}
		}
		return -1;
	}

	private static final class PositionComparator implements Comparator<ChartSourceConfiguration> {

		static final PositionComparator INSTANCE = new PositionComparator();

		@Override
		public int compare(final ChartSourceConfiguration conf1, final ChartSourceConfiguration conf2) {
			// Orders by position in ascending order; -1 entries never reach this comparator.
			return CompareUtils.compareInt(conf1.getPosition(), conf2.getPosition());
		}
	}

	@Override
	public ChartSourceConfigurationContainer clone() {
		ChartSourceConfigurationContainer result = (ChartSourceConfigurationContainer) super.clone();
		// The new map holds the same configuration instances, so changes to a config show in both
		// containers. Adding or removing entries does not.
		result.configurations = new HashMap<UUID, ChartSourceConfiguration>(this.configurations);
		return result;
	}

	// Entries are put directly, so positions stay as stored and no renumbering takes place. A
	// later child with a duplicate UUID overwrites the earlier one.
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface statCache) {
		for (MementoInterface child : memento.getChildren()) {
			ChartSourceConfiguration cscon = new ChartSourceConfiguration();
			cscon.restoreState(child, statCache);
			this.configurations.put(cscon.getUuid(), cscon);
		}
	}

	@Override
	public void saveState(final MementoInterface mementoToStoreStateIn, final MementoCacheInterface mementoCache) {
		// TreeMap stores in increasing order

		Collection<ChartSourceConfiguration> entries = new TreeMap<>(this.configurations).values();

		for (ChartSourceConfiguration cscc : entries) {
			mementoCache.addMementoChild(mementoToStoreStateIn, cscc);
		}
	}

	@Override
	public synchronized Iterator<ChartSourceConfiguration> iterator() {
		// Iterates over a list built from the values, not over the map itself.
		return New.ArrayList(this.configurations.values()).iterator();
	}

	/**
	 * Rename all custom metrics, where SessionId field is equal to one
	 * specified.
	 * 
	 * @param oldSessionId
	 *            - original session id
	 * @param newSessionId
	 *            - new session id
	 * @return if rename was performed, false if nothing was done
	 */
	public boolean renameSystemProfile(final String oldSessionId, final String newSessionId) {
		if (null == oldSessionId || null == newSessionId) {
			return false;
		}
		boolean result = false;

		for (ChartSourceConfiguration conf : this.configurations.values()) {
			if (conf != null) {
				// The non-short-circuit | makes sure every configuration is visited even after a
				// match.
				result = result | renameSystemProfileIn(oldSessionId, newSessionId, conf);
			}
		}
		return result;
	}

	// Only LiveSessionReference instances that match the old session id are changed. For a
	// business transaction, only the UMI sources among its direct child configs get the new system
	// id.
	private boolean renameSystemProfileIn(final String oldSessionId, final String newSessionId, final ChartSourceConfiguration conf) {
		// checks top level
		ChartSource source = conf.getChartSource();
		SessionReference sessionReference = source.getSessionReference();

		boolean result = false;
		// only live sessions of the renamed system profile are updated
		if (sessionReference instanceof LiveSessionReference && sessionReference.matchUniqueSessionId(oldSessionId)) {
			// session is the same, rename reference
			((LiveSessionReference) sessionReference).setSystemId(newSessionId);

			if (source instanceof UmiChartSource) {
				setMeasureSystemId((UmiChartSource) source, newSessionId);
			} else if (source instanceof BusinessTransactionChartSource) {
				// update the measures of the direct child configurations
				Collection<ChartSourceConfiguration> children = ((BusinessTransactionChartSource) source).getChildSourceConfigs();
				for (ChartSourceConfiguration child : children) {
					if (child.getChartSource() instanceof UmiChartSource) {
						setMeasureSystemId((UmiChartSource) child.getChartSource(), newSessionId);
					}
				}
			}
			result = true;
		}
		return result;
	}

	// LightweightUniqueMeasureIdentifier is rebuilt rather than edited. All fields are copied
	// except the system id.
	private void setMeasureSystemId(final UmiChartSource source, final String newSessionId) {
		if (null == source) {
			return;
		}
		LightweightUniqueMeasureIdentifier id = source.getLightweightUniqueMeasureIdentifier();

		LightweightUniqueMeasureIdentifier newUmi = new LightweightUniqueMeasureIdentifier(newSessionId, id.getKeyId(), id.getAgentName(),
		    id.getAgentHost(), id.getMetricKeyId(), id.getMetricSimpleDisplayName(), id.getMetricGroupKeyId(), id.getParentKeyId(), 
		    id.getCollectorId(), id.getApplication(), id.getMeasureType(), id.getTags());
		source.setLightweightUniqueMeasureIdentifier(newUmi);
	}

	/**
	 * Rename all metric usages, where short name of existing measure was
	 * changed. Where key id and parent key id are equal, the parent key id is
	 * renamed as well.
	 * 
	 * @param sessionReference
	 *            - session reference
	 * @param measureReference
	 *            - the renamed measure
	 * @param newName
	 *            - what should be set
	 * @param oldName
	 *            - what should be changed
	 * @return if rename was performed, false if nothing was done
	 */
	@SuppressWarnings("unchecked")
	public boolean renameMeasure(final AbstractSourceReference abstractSourceReference, final SessionReference sessionReference,
	    final CoreMeasureReferenceInterface<?> measureReference,
	    final String newName, final String oldName) {
		if (null == newName || null == oldName || null == measureReference) {
			return false;
		}
		boolean result = false;
		LightweightUniqueMeasureIdentifier oldMeasure = buildRenamedIdentifier(measureReference, sessionReference, oldName);
		LightweightUniqueMeasureIdentifier newMeasure = buildRenamedIdentifier(measureReference, sessionReference, newName);

		List<ChartSourceConfiguration> updatedDynamicConfigurationList = New.ArrayList();

		for (ChartSourceConfiguration rootConf : this.configurations.values()) {
			boolean renamed = renameMeasureIn(oldName, newName, oldMeasure, newMeasure, rootConf, sessionReference);
			if (renamed) {
				if(rootConf.isDynamic()) {
					updatedDynamicConfigurationList.add(rootConf);
				}
				result = true;			
			}
		}

		// Dynamic configs are reregistered only after the loop has finished. Removing and adding
		// them while iterating over configurations.values() would throw
		// ConcurrentModificationException.
		reregisterDynamicConfigurations(updatedDynamicConfigurationList);
		return result;
	}

	// Builds an identifier that differs from the referenced measure only in keyId. The parentKeyId
	// changes too when it equals the keyId. For example, keyId "a" with parentKeyId "a" renamed to
	// "b" gives "b" for both.
	private LightweightUniqueMeasureIdentifier buildRenamedIdentifier(final CoreMeasureReferenceInterface<?> measureReference,
	    final SessionReference sessionReference, final String newName) {
		LightweightUniqueMeasureIdentifier newMeasure = createIdentifier(sessionReference, measureReference);
		if (newMeasure.getKeyId().equals(newMeasure.getParentKeyId())) {
			newMeasure.setParentKeyId(newName);
		}
		newMeasure.setKeyId(newName);
		return newMeasure;
	}

	/**
	 * @return true if renamed
	 */
	private boolean renameMeasureIn(final String oldMethod, final String newMethod,
	    final LightweightUniqueMeasureIdentifier oldMeasure, final LightweightUniqueMeasureIdentifier newMeasure,
	    final ChartSourceConfiguration conf, final SessionReference sessionReference) {
		boolean result = false;
	
		if (conf != null) {
			ChartSource source = conf.getChartSource();
			// if top source is our measure, rename it
			if (source != null && ChartSourceType.MEASURE == source.getChartSourceType()) {
				UmiChartSource umiChartSource = (UmiChartSource) source;
				if (oldMeasure.equals(umiChartSource.getLightweightUniqueMeasureIdentifier())) {
					// rename UMI measure
					umiChartSource.setLightweightUniqueMeasureIdentifier(newMeasure);
					umiChartSource.setName(TransactionConfigurationUtils.extractDisplayName(newMethod));
					result = true;
				}
			} else if (source != null && ChartSourceType.BUSINESS_TRANSACTION == source.getChartSourceType()
			    && source.getSessionReference().equals(sessionReference)) {
				BusinessTransactionChartSource btSource = (BusinessTransactionChartSource) source;
				TransactionConfigurationUtils.renameMeasureInBusinessTransaction(newMethod, oldMethod, btSource.getConfig());
				// look into children
				List<ChartSourceConfiguration> childSourceConfigs = btSource.getChildSourceConfigs();
				if (childSourceConfigs != null && !childSourceConfigs.isEmpty()) {
					for (ChartSourceConfiguration child : childSourceConfigs) {
						result |= renameMeasureIn(oldMethod, newMethod, oldMeasure, newMeasure, child, sessionReference);
					}
				}
			} 

			// look into children
			if (conf.getChildren() != null && !conf.getChildren().isEmpty()) {
				for (ChartSourceConfiguration child : conf.getChildren()) {
					result |= renameMeasureIn(oldMethod, newMethod, oldMeasure, newMeasure, child, sessionReference);
				}
			}
		}
		return result;
	}

	/**
	 * Rename all business transaction usages, where old business transaction id
	 * was present
	 * 
	 * @param newTransactionId
	 *            - key id of transaction to replace old one
	 * @param oldTransactionId
	 *            - key id of transaction originally set
	 * @return if rename was performed, false if nothing was done
	 */
	public boolean renameBusinessTransaction(final AbstractSourceReference abstractSourceReference, SessionReference sessionReference, final String newTransactionId,
	    final String oldTransactionId) {
		if (null == oldTransactionId || newTransactionId == null | abstractSourceReference == null) {
			return false;
		}

		boolean result = false;
		List<ChartSourceConfiguration> updatedDynamicConfigurationList = New.ArrayList();

		for (ChartSourceConfiguration rootConf : this.configurations.values()) {
			result |= renameBusinessTransactionIn(newTransactionId, result, oldTransactionId, rootConf);

			if (result) {
				if(rootConf.isDynamic()) {
					updatedDynamicConfigurationList.add(rootConf);
				}
			}
		}

		reregisterDynamicConfigurations(updatedDynamicConfigurationList);

		return result;
	}

	// Recurses only through conf.getChildren(), not through a business transaction's child source
	// configs. The result flag passed in is carried into the returned value.
	private boolean renameBusinessTransactionIn(final String newTransactionId, boolean result, final String oldTransactionId, final ChartSourceConfiguration conf) {
		ChartSource source = conf.getChartSource();
		if (source != null && source.getChartSourceType() == ChartSourceType.BUSINESS_TRANSACTION) {
			BusinessTransactionChartSource btSource = (BusinessTransactionChartSource) source;
			if (oldTransactionId.equals(btSource.getTransactionConfigKeyId())) {
				// rename business transaction id
				btSource.setTransactionConfigKeyId(newTransactionId);
				result = true;
			}
		}
		// look into children
		if (conf.getChildren() != null && !conf.getChildren().isEmpty()) {
			for (ChartSourceConfiguration child : conf.getChildren()) {
				result |= renameBusinessTransactionIn(newTransactionId, result, oldTransactionId, child);
			}
		}
		return result;
	}

	// This is applicable only for monitor measures (measures of monitor agent) while this agent has not keyId but only a name.
	// Therefore instead of keyId agentName must be used
	public boolean renameMasterMonitor(final AbstractSourceReference abstractSourceReference, SessionReference sessionReference, 
	    final String newAgentName, final String oldAgentName) {
		if (null == newAgentName || null == oldAgentName) {
			return false;
		}
				
		boolean result = false;
		List<ChartSourceConfiguration> updatedDynamicConfigurationList = New.ArrayList();

		for (ChartSourceConfiguration rootConf : this.configurations.values()) {
			if(rootConf == null) {
				continue;
			}
			// if top source is our measure, rename it
			ChartSource source = rootConf.getChartSource();
			if (source == null || ChartSourceType.MEASURE != source.getChartSourceType()) {
				continue;
			}			
			UmiChartSource umiChartSource = (UmiChartSource) source;
			// Only MEASURE sources at the root level are checked. Children of a configuration are
			// not searched here.
			boolean isSameSession = sessionReference.getUniqueSessionId().equals(umiChartSource.getSystemId());
			boolean isProperMeasureType = MeasureType.MonitorMeasure.equals(umiChartSource.getMeasureType());	
			if(!isSameSession || !isProperMeasureType) {
				continue;
			}			
			
			LightweightUniqueMeasureIdentifier oldMeasure = umiChartSource.getLightweightUniqueMeasureIdentifier();
			if (oldMeasure.getAgentName().equals(oldAgentName)) {
				// rename UMI measure
				LightweightUniqueMeasureIdentifier newMeasure = new LightweightUniqueMeasureIdentifier(oldMeasure.getSystemId(),
				    oldMeasure.getKeyId(), newAgentName, oldMeasure.getAgentHost(), oldMeasure.getMetricKeyId(),
				    oldMeasure.getMetricSimpleDisplayName(), oldMeasure.getMetricGroupKeyId(), oldMeasure.getParentKeyId(), 
				    oldMeasure.getCollectorId(), oldMeasure.getApplication(), oldMeasure.getMeasureType(), oldMeasure.getTags());
				umiChartSource.setLightweightUniqueMeasureIdentifier(newMeasure);
				// Both the details entry and the schedule id entry in the display info are set to
				// the new agent name.
				umiChartSource.getDisplayAgentInfo().putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails, newAgentName);
				umiChartSource.getDisplayAgentInfo().putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorScheduleId, newAgentName);				
				
				if(rootConf.isDynamic()) {
					updatedDynamicConfigurationList.add(rootConf);
				}
				result = true;			
			}					
		}

		reregisterDynamicConfigurations(updatedDynamicConfigurationList);

		return result;
	}	
	
	// The UUID of a dynamic config is derived from its parent's chart source and its own chart
	// source, so a rename changes it. The order matters: remove the config under its old key, then
	// set the new UUID, then add it back. Setting the UUID first would leave the map entry under
	// the stale key. The add and remove calls renumber positions, but dynamic entries are skipped
	// there.
	private void reregisterDynamicConfigurations(List<ChartSourceConfiguration> configurations) {
		for (ChartSourceConfiguration updatedDynamicConfiguration : configurations) {
			// now we need to fix the map...

			ChartSourceConfiguration parent = getById(updatedDynamicConfiguration.getParentID());

			// A dynamic config whose parent is not in this container keeps its old UUID.
			if (parent != null) {
				this.remove(updatedDynamicConfiguration);

				UUID dynamicParentId = IdGeneratorUtil.createParentConfigurationIdForDynamicMeasure((MeasureChartSource) parent.getChartSource(),
				    (MeasureChartSource) updatedDynamicConfiguration.getChartSource());

				updatedDynamicConfiguration.setUuid(dynamicParentId);
				((UmiChartSource) updatedDynamicConfiguration.getChartSource()).setParentConfigurationId(dynamicParentId);

				this.add(updatedDynamicConfiguration);
			}
		}
	}	

	// This is applicable only for task schedules related to a monitor measures (measures of monitor agent)
	// Therefore we need ensure that this schedule is one such 
	@SuppressWarnings("unchecked")
	public boolean renameTaskSchedule(AbstractSourceReference abstractSourceReference, SessionReference sessionReference, TaskScheduleReference<?, ?> ref, 
    final String newScheduleName, final String oldScheduleName) {
		if (null == newScheduleName || null == oldScheduleName || null == ref || null == ref.getDataObjectReadOnly()) {
			return false;
		}
 
		// we shall update only our monitor measures 
		if(!"MonitorPluginExecutor".equals(((TaskSchedule) ref.getDataObjectReadOnly()).getExecutorId())) {
			return false;
		}
		
		boolean result = false;
		List<ChartSourceConfiguration> updatedDynamicConfigurationList = New.ArrayList();

		for (ChartSourceConfiguration rootConf : this.configurations.values()) {
			if(rootConf == null) {
				continue;
			}
			// if top source is our measure, rename it
			ChartSource source = rootConf.getChartSource();
			if (source == null || ChartSourceType.MEASURE != source.getChartSourceType()) {
				continue;
			}			
			UmiChartSource umiChartSource = (UmiChartSource) source;
			boolean isSameSession = sessionReference.getUniqueSessionId().equals(umiChartSource.getSystemId());
			boolean isProperMeasureType = MeasureType.MonitorMeasure.equals(umiChartSource.getMeasureType());	
			if(!isSameSession || !isProperMeasureType) {
				continue;
			}			
			
			LightweightUniqueMeasureIdentifier oldMeasure = umiChartSource.getLightweightUniqueMeasureIdentifier();
			if (oldMeasure.getAgentName().equals(oldScheduleName)) {
				// rename UMI measure
				LightweightUniqueMeasureIdentifier newMeasure = new LightweightUniqueMeasureIdentifier(oldMeasure.getSystemId(),
				    oldMeasure.getKeyId(), newScheduleName, oldMeasure.getAgentHost(), oldMeasure.getMetricKeyId(),
				    oldMeasure.getMetricSimpleDisplayName(), oldMeasure.getMetricGroupKeyId(), oldMeasure.getParentKeyId(), 
				    oldMeasure.getCollectorId(), oldMeasure.getApplication(), oldMeasure.getMeasureType(), oldMeasure.getTags());
				umiChartSource.setLightweightUniqueMeasureIdentifier(newMeasure);
				umiChartSource.getDisplayAgentInfo().putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails, newScheduleName);
				umiChartSource.getDisplayAgentInfo().putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorScheduleId, newScheduleName);				
				
				if(rootConf.isDynamic()) {
					updatedDynamicConfigurationList.add(rootConf);
				}
				result = true;			
			}					
		}

		reregisterDynamicConfigurations(updatedDynamicConfigurationList);
		
		return result;
	}	
	
 
	private static LightweightUniqueMeasureIdentifier createIdentifier(final SessionReference sessionReference, final CoreMeasureReferenceInterface<?> measureReference) {
		return new LightweightUniqueMeasureIdentifier(sessionReference.getUniqueSessionId(), measureReference.getKeyId(),
		    measureReference.getAgentName(), measureReference.getAgentHost(), measureReference.getMetricKeyId(),
		    measureReference.getMetricSimpleDisplayName(), measureReference.getMetricGroupKeyId(), measureReference.getParentKeyId(), 
		    measureReference.getCollectorId(), measureReference.getApplication(), measureReference.getDataObjectReadOnly() == null ? null
		        : ((CoreMeasureInterface) measureReference.getDataObjectReadOnly()).getMeasureType(), measureReference.getTags());
	}
}
