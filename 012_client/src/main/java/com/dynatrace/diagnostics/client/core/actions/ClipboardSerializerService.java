package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.dnd.ClipboardEmitterInterface;
import com.dynatrace.diagnostics.client.dnd.ClipboardResolverInterface;
import com.dynatrace.diagnostics.client.dnd.ClipboardSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.cache.AgentGroupReferenceCache;
import com.dynatrace.diagnostics.core.serialization.cache.AgentInstanceReferenceCache;
import com.dynatrace.diagnostics.core.serialization.cache.AgentSettingsConfigCache;
import com.dynatrace.diagnostics.core.serialization.cache.ExtendedPathIdentifierCache;
import com.dynatrace.diagnostics.core.serialization.cache.MementoCache;
import com.dynatrace.diagnostics.core.serialization.cache.MetaMethodCache;
import com.dynatrace.diagnostics.core.serialization.cache.ScheduleReferenceCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.StringCache;
import com.dynatrace.diagnostics.core.serialization.cache.TaskReferenceCache;
import com.dynatrace.diagnostics.sdk.ui.actions.EmitterAccessor;
import com.dynatrace.diagnostics.sdk.ui.actions.ResolverAccessor;
import com.dynatrace.diagnostics.sdk.ui.actions.SerializerService;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.serialization.BaseRoleCache;
import com.dynatrace.diagnostics.server.serialization.ChartSeriesCache;
import com.dynatrace.diagnostics.server.serialization.MeasureReferenceCache;
import com.dynatrace.diagnostics.server.serialization.MetricCache;
import com.dynatrace.diagnostics.server.serialization.MetricGroupCache;
import com.dynatrace.diagnostics.server.serialization.RuleConfigReferenceCache;
import com.dynatrace.diagnostics.server.serialization.TransactionConfigReferenceCache;
import com.dynatrace.diagnostics.server.serialization.UserGroupCache;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is an implementation of the {@link SerializerService} interface. It offers some methods for (de)serializing objects from /
 * into data streams. The implementing classes will (de)serialize the objects and in conjunction with methods from the system clip board
 * it is possible to transfer objects.
 * 
 *
 */
public class ClipboardSerializerService implements SerializerService<ClipboardEmitterInterface, ClipboardResolverInterface>{

	private static final Logger log = Logger.getLogger(ClipboardSerializerService.class.getName());
	private ClipboardSerializationFactory factory = ClipboardSerializationFactory.getInstance();
	/**
	 * The handler is obtained for the current version only. Data written by a different version
	 * may fail to resolve, and deserialize then returns null.
	 */
	private AbstractCachedSerializers<ClipboardEmitterInterface, ClipboardResolverInterface> handler;
	/**
	 * Every cache registered with the handler. The same list is cleared after each serialize or
	 * deserialize, so cached references never carry over between clipboard operations.
	 */
	private Collection<SerializationCache<?, ?, ?>> caches = new ArrayList<SerializationCache<?,?,?>>();
	
	/**
	 * Serialization and deserialization both use this one cache set. Adding, removing or changing
	 * the reference type of a cache affects both directions.
	 */
	public ClipboardSerializerService() {
		caches.add(new StringCache(SerializationCache.ReferenceType.INT, 10240));
		caches.add(new MementoCache(SerializationCache.ReferenceType.INT));
		caches.add(new MetaMethodCache(SerializationCache.ReferenceType.SHORT));
		
		caches.add(new MetricCache(SerializationCache.ReferenceType.SHORT));
		caches.add(new MetricGroupCache(SerializationCache.ReferenceType.SHORT));
		caches.add(new ChartSeriesCache(SerializationCache.ReferenceType.SHORT));
		
		// Use a different reference manager, that will always use invalid ID. We don't want to match the clipboard's
		// 		 objects to views, as they might be inaccurate. Each manager makes its entries with a
		// spare cache of the same type.
		ScheduleReferenceCache scheduleReferenceCache = new ScheduleReferenceCache(SerializationCache.ReferenceType.SHORT,
				new ClipboardReferenceManager(new ScheduleReferenceCache(SerializationCache.ReferenceType.SHORT)));
		caches.add(scheduleReferenceCache);

		TaskReferenceCache taskReferenceCache = new TaskReferenceCache(SerializationCache.ReferenceType.SHORT,
				new ClipboardReferenceManager(new TaskReferenceCache(SerializationCache.ReferenceType.SHORT)));
		caches.add(taskReferenceCache);

		MeasureReferenceCache measureReferenceCache = new MeasureReferenceCache(SerializationCache.ReferenceType.SHORT,
				new ClipboardReferenceManager(new MeasureReferenceCache(SerializationCache.ReferenceType.SHORT)));
		caches.add(measureReferenceCache);
		
		RuleConfigReferenceCache ruleConfigReferenceCache = new RuleConfigReferenceCache(SerializationCache.ReferenceType.SHORT,
				new ClipboardReferenceManager(new RuleConfigReferenceCache(SerializationCache.ReferenceType.SHORT)));
		caches.add(ruleConfigReferenceCache);
		
		caches.add(new UserGroupCache(SerializationCache.ReferenceType.SHORT));
		caches.add(new BaseRoleCache(SerializationCache.ReferenceType.SHORT));
		
		caches.add(new AgentInstanceReferenceCache(SerializationCache.ReferenceType.SHORT));
		caches.add(new AgentSettingsConfigCache(SerializationCache.ReferenceType.SHORT));
		AgentGroupReferenceCache agentGroupReferenceCache = new AgentGroupReferenceCache(SerializationCache.ReferenceType.SHORT,
				new ClipboardReferenceManager(new AgentGroupReferenceCache(SerializationCache.ReferenceType.SHORT)));
		caches.add(agentGroupReferenceCache);
		
		TransactionConfigReferenceCache transactionConfigReferenceCache = new TransactionConfigReferenceCache(SerializationCache.ReferenceType.SHORT,
				new ClipboardReferenceManager(new TransactionConfigReferenceCache(SerializationCache.ReferenceType.SHORT)));
		caches.add(transactionConfigReferenceCache);
		
		caches.add(new ExtendedPathIdentifierCache(SerializationCache.ReferenceType.INT));
		
		// Caches are registered once with the handler. The handler keeps using these instances,
		// which is why they are cleared rather than replaced.
		handler = factory.getCachedSerializerHandler(Version.current);
		for (SerializationCache<?, ?, ?> cache : caches) {
			handler.registerCache(cache);
		}
	}
	
	/**
	 * Clears all caches.
	 */
	private void clearCaches() {
		for (SerializationCache<?, ?, ?> cache : caches) {
			cache.clear();
		}
	}
	
	/**
	 * This is a generic method to derserialize a data object from a binary stream. It may be used to create objects which were emitted
	 * by the {@link #serialize(Collection, EmitterAccessor, DataOutputStream)} method.
	 * 
	 * In order to ensure a successful deserialization the same version of this class has to be used which was used at serialization
	 * 
	 * @param <T> The type of the object which should be resolved.
	 * @param aware A {@link ResolverAccessor} instance which reads the objects from the stream.
	 * @param dis The {@link DataInputStream} from which the objects are read.
	 * @return The objects which were read from (and created by) the stream, or <code>null</code> if the stream is
	 * 			<code>null</code> or an error occurs.
	 */
	public <T> Collection<? extends T> deserialize(ResolverAccessor<ClipboardResolverInterface, T> aware, DataInputStream dis) {
		// Returns before the try, so a null stream leaves the caches untouched.
		if (dis == null)
			return null;
		ClipboardResolverInterface resolver = handler.getResolver();
		// The context class loader is saved here and restored in finally, so a resolver that
		// changes it does not leave it altered for this thread.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			// The leading count is the one written by serialize. A negative value makes the
			// ArrayList constructor throw, and that exception is caught, giving null.
			int size = dis.readInt();
			Collection<T> objects = new ArrayList<T>(size);
			DataInputStreamWrapper disw = new DataInputStreamWrapper(dis);
			for (int i = 0; i < size; i++) {
				// Each resolve must consume exactly what the matching emit wrote. Otherwise every
				// later entry reads misaligned data.
				objects.add(aware.resolve(resolver, disw));
			}
			return objects;
		} catch (Throwable t) {
			// since deserialization may fail caused by outdated objects
			// we must ignore any exception here.
			if(log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Unable to deserialize clipboard contents.", t);
			}
			// Any failure, including Errors, yields null rather than a partially filled
			// collection.
			return null;
		} finally {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			// Runs on every path, so a failed read leaves no cached references for the next
			// operation.
			clearCaches();
		}		
	}

	/**
	 * This is a generic method which will serialize a collection of data data objects of the same type into a binary stream.
	 * It may be used to serialize objects which shall be transfered by the systems copy & paste mechanism optionally.
	 * The objects may be deserialized in a later point of time by the corresponding {@link #deserialize(ResolverAccessor, DataInputStream)}.
	 * 
	 * @param <T> The type of the object which should be serialized.
	 * @param objects The objects which should be serialized. If this is <code>null</code> or empty nothing is serialized.
	 * @param aware An {@link EmitterAccessor} instance which uses the provided emitter to completely write the data
	 * 			into the {@link DataOutputStream}.
	 * @param dos The {@link DataOutputStream} in which the objects shall be written.
	 * @return A code indicating whether the serialization was performed successfully or not.
	 */
	public <T> boolean serialize(Collection<? extends T> objects, EmitterAccessor<ClipboardEmitterInterface, T> aware, DataOutputStream dos) {
		// Null and empty input both return false and write nothing to dos, not even a count.
		if (objects == null)
			return false;
		if (objects.isEmpty())
			return false;
		ClipboardEmitterInterface emitter = handler.getEmitter();
		
		// The first element is kept only to name its class in the failure log.
		T firstEntry = objects.iterator().next();
		
		try {
			// The count goes first, because deserialize reads it to know how many entries follow.
			dos.writeInt(objects.size());
			DataOutputStreamWrapper dosw = new DataOutputStreamWrapper(dos);
			for (T entry : objects) {
				aware.emit(emitter, dosw, entry);
			}
			// Flushes the wrapper so all emitted bytes reach dos before success is reported.
			dosw.flush();
			return true;
		} catch (Throwable t) {
			// since serialization may fail caused by outdated objects
			// we must ignore any exception here.
			if(log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, TextUtils.merge(
						"Unable to serialize class {0}. Nothing will be stored into clipboard.",
						firstEntry.getClass().getSimpleName()), t);
			}
			t.printStackTrace();
			// The stream may already hold a count and partial entries. A false result tells the
			// caller not to use it.
			return false;
		} finally {
			// Runs on every path, including a successful return, so the next serialize starts with
			// empty caches.
			clearCaches();
		}
	}
}
