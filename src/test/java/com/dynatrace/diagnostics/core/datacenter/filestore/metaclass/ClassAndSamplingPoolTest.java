/*
 * Writes class metadata and sampled slices through pool writers joined by a proxy emitter, then
 * reopens the same files with readers joined by a resolver adapter and compares what comes back.
 * An entry that refers to another pool gets its reference from the emitter when written and turns
 * it back into the entry through the resolver when read. Each test runs openWriters first, emits
 * everything, then calls reopenForReading, which closes the writers before opening readers; the
 * AfterEach method closes those readers.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaclass;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverAdapter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.sampling.MethodRecordPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.sampling.SamplingPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolEntryFactory;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.metadata.MetaAnnotation;
import com.dynatrace.diagnostics.metadata.MetaArgument;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaType;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The class pool and the sampling pool of a session: what is written is read back, with the names
 * in the node string pool and the stack frames in the method record pool.
 */
class ClassAndSamplingPoolTest {

	private static final EnumSet<PoolFileWriter.WriterFlags> FLAGS = EnumSet.of(PoolFileWriter.WriterFlags.FLUSH_ON_OVERFLOW);

	@TempDir
	File sessionDir;

	/**
	 * The emitter proxy reads these fields when called, so it can be built before they are
	 * assigned.
	 */
	private PoolFileWriter<String, Long> nodeStrings;
	private PoolFileWriter<MethodRecord, Integer> methodRecords;
	private PoolFileWriter<MetaClass, Long> classes;
	private PrimitiveEmitterInterface emitter;

	/**
	 * Set by reopenForReading; they stay null if a test fails before reopening.
	 */
	private PoolFileReader<String, Long> nodeStringReader;
	private PoolFileReader<MethodRecord, Integer> methodRecordReader;
	private PoolFileReader<MetaClass, Long> classReader;

	@BeforeEach
	void openWriters() throws IOException {
		// the emitter of a session writer, reduced to the pools these entries write to
		emitter = (PrimitiveEmitterInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PrimitiveEmitterInterface.class }, (proxy, method, args) -> {
					// Routes each emit call to the writer of its pool by method name; any other
					// call throws, so an entry that needs a pool this test does not set up fails
					// the test.
					switch (method.getName()) {
					case "emitNodeString":
						return nodeStrings.emit((String) args[0]);
					case "emitMethodRecord":
						return methodRecords.emit((MethodRecord) args[0]);
					case "emitClass":
						return classes.emit((MetaClass) args[0]);
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		// The node string writer gets no emitter; the method record and class writers get the
		// proxy so their entries can emit into the other pools.
		nodeStrings = new PoolFileWriter<String, Long>(StringPoolEntryFactory.getInstance(), new File(sessionDir, "nodeStrings.dtsf"), null, FLAGS, 64,
				false);
		methodRecords = new PoolFileWriter<MethodRecord, Integer>(MethodRecordPoolEntryFactory.getInstance(),
				new File(sessionDir, MethodRecordPoolEntryFactory.getInstance().defaultFileName()), emitter, FLAGS, 64, false);
		classes = new PoolFileWriter<MetaClass, Long>(MetaClassSessionStorageEntryFactory.getInstance(),
				new File(sessionDir, MetaClassSessionStorageEntryFactory.getInstance().defaultFileName()), emitter, FLAGS, 64, false);
	}

	@AfterEach
	void close() throws IOException {
		// Closing here covers tests that fail between reopening and their end.
		for (PoolFileReader<?, ?> reader : Arrays.asList(nodeStringReader, methodRecordReader, classReader)) {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/** Closes the writers and opens readers on their files. */
	private PrimitiveResolverAdapter reopenForReading() throws IOException {
		// All writers are closed before any reader opens, so every emitted entry is in the files;
		// no emit may follow this call.
		classes.close();
		methodRecords.close();
		nodeStrings.close();
		// The adapter reads the reader fields only when called, so it can exist before the readers
		// are assigned below.
		PrimitiveResolverAdapter resolver = new PrimitiveResolverAdapter() {
			@Override
			public String resolveNodeString(Long position) throws IOException {
				return nodeStringReader.resolve(position);
			}

			@Override
			public MethodRecord resolveMethodRecord(Integer position) throws IOException {
				return methodRecordReader.resolve(position);
			}

			@Override
			@SuppressWarnings("unchecked")
			public <T> T resolveClass(Class<T> clazz, Long position) throws IOException {
				// Every class reference is resolved from the one class pool, whatever type is
				// asked for.
				return (T) classReader.resolve(position);
			}
		};
		// The node string reader needs no resolver, just as its writer needs no emitter.
		nodeStringReader = new PoolFileReader<String, Long>(StringPoolEntryFactory.getInstance(), new File(sessionDir, "nodeStrings.dtsf"), null,
				Long.class, false, null, PoolFileReader.Direction.FORWARD, new SessionReadingStats());
		methodRecordReader = new PoolFileReader<MethodRecord, Integer>(MethodRecordPoolEntryFactory.getInstance(), methodRecords.getFile(), resolver,
				Integer.class, false, null, PoolFileReader.Direction.FORWARD, new SessionReadingStats());
		classReader = new PoolFileReader<MetaClass, Long>(MetaClassSessionStorageEntryFactory.getInstance(), classes.getFile(), resolver, Long.class,
				false, null, PoolFileReader.Direction.FORWARD, new SessionReadingStats());
		// Returned for resolvers the test builds on top, such as MetaMethodResolver.
		return resolver;
	}

	@Test
	void aClassIsStoredOnceWithItsMethodsAndMethodsAreFoundAgainByTheirReference() throws IOException {
		// A Java class with a 4-byte hash, a source file and two methods; below, a .NET class with
		// no hash and no methods set.
		MetaClass shop = new MetaClass("com.example.shop.Cart", new byte[] { 1, 2, 3, 4 }, MetaClass.TYPE_JAVA);
		shop.setSourceFileName("Cart.java");
		MetaMethod checkout = new MetaMethod(shop, "checkout", java.lang.reflect.Modifier.PUBLIC, MetaType.booleanType,
				new MetaArgument[] { new MetaArgument(MetaType.stringMetaType, "user"), new MetaArgument(MetaType.intType, "count") });
		checkout.setSourceLineNumber(42);
		checkout.setMethodType(MetaMethod.MethodType.NORMAL_METHOD);
		checkout.setAnnotations(new MetaAnnotation[] { new MetaAnnotation("javax.ejb.TransactionAttribute") });
		MetaMethod constructor = new MetaMethod(shop, "<init>", java.lang.reflect.Modifier.PRIVATE, new MetaArgument[0]);
		// Method order is kept: index 0 is the constructor, index 1 checkout, as the read side
		// checks.
		shop.setMethods(new MetaMethod[] { constructor, checkout });
		MetaClass plain = new MetaClass("Main", null, MetaClass.TYPE_DOTNET);

		Long shopOffset = classes.emit(shop);
		Long plainOffset = classes.emit(plain);
		// A new class with the same name, hash and type gets the first offset, so it is stored
		// once.
		assertEquals(shopOffset, classes.emit(new MetaClass("com.example.shop.Cart", new byte[] { 1, 2, 3, 4 }, MetaClass.TYPE_JAVA)));
		// The method reference carries the offset of its class.
		MethodRef checkoutRef = new MetaMethodEmitter(emitter).emit(checkout);
		assertEquals(shopOffset.longValue(), checkoutRef.getClassReference());

		PrimitiveResolverAdapter resolver = reopenForReading();
		MetaClass readShop = classReader.resolve(shopOffset);
		assertEquals(shop, readShop);
		assertEquals("Cart.java", readShop.getSourceFileName());
		assertEquals(2, readShop.getMethods().length);
		// The resolved method matches entry 1 of the read class and points back to a class equal
		// to it.
		MetaMethod readCheckout = new MetaMethodResolver(resolver).resolve(checkoutRef);
		assertEquals(readShop.getMethods()[1].getName(), readCheckout.getName());
		// toString shows argument types and names, so both survived.
		assertEquals("checkout(java.lang.String user, int count)", readCheckout.toString());
		assertEquals(MetaType.booleanType, readCheckout.getReturnType());
		assertEquals(42, readCheckout.getSourceLineNumber());
		assertTrue(readCheckout.isPublic());
		assertEquals(MetaMethod.MethodType.NORMAL_METHOD, readCheckout.getMethodType());
		assertEquals("javax.ejb.TransactionAttribute", readCheckout.getAnnotations()[0].getTypeName());
		assertEquals(readShop, readCheckout.getMetaClass());
		MetaMethod readConstructor = readShop.getMethods()[0];
		assertEquals("<init>", readConstructor.getName());
		assertTrue(readConstructor.isPrivate());
		assertEquals(0, readConstructor.getArgumentCount());
		// Annotations never set stay null after reading.
		assertNull(readConstructor.getAnnotations());

		MetaClass readPlain = classReader.resolve(plainOffset);
		assertEquals("Main", readPlain.getName());
		// A null hash reads back as null.
		assertNull(readPlain.getMd5ByteCodeHash());
		assertTrue(readPlain.isDotNetType());
		// A class written without methods set reads back with zero methods.
		assertEquals(0, readPlain.getMethods().length);
	}

	@Test
	void sampledSlicesKeepTheirFramesAndWhichOfThemAreInstrumented() throws IOException {
		// Local writer, so this test closes it itself; its frames go through the emitter to the
		// method record pool.
		PoolFileWriter<List<ResolvedSlice>, Long> sampling = new PoolFileWriter<List<ResolvedSlice>, Long>(SamplingPoolEntryFactory.getInstance(),
				new File(sessionDir, SamplingPoolEntryFactory.getInstance().defaultFileName()), emitter, FLAGS, 64, false);
		MethodRecord run = new MethodRecord("run", "()V", "java.lang.Thread");
		MethodRecord handle = new MethodRecord("handle", "(Ljava/lang/String;)V", "com.example.Handler");
		// Bit 1 marks the second frame, handle, as instrumented.
		OpenBitSet instrumented = new OpenBitSet(2);
		instrumented.set(1);
		// Arguments as the asserts read them: thread state, tick count, difference to the previous
		// slice, the frames and the instrumented bits.
		ResolvedSlice first = new ResolvedSlice((byte) 1, 1000L, (short) 0, new MethodRecord[] { run, handle }, instrumented);
		// With no bits given, every frame of this slice reads back as not instrumented.
		ResolvedSlice second = new ResolvedSlice((byte) 2, 1010L, (short) 1, new MethodRecord[] { run }, null);
		Long slices = sampling.emit(Arrays.asList(first, second));
		// Closed before reopenForReading, which closes only the three writers held in fields.
		sampling.close();

		PrimitiveResolverAdapter resolver = reopenForReading();
		// Uses the shared resolver, so stack frames resolve through the method record reader; it
		// is not in the AfterEach list, hence the finally.
		PoolFileReader<List<ResolvedSlice>, Long> samplingReader = new PoolFileReader<List<ResolvedSlice>, Long>(SamplingPoolEntryFactory.getInstance(),
				sampling.getFile(), resolver, Long.class, false, null, PoolFileReader.Direction.FORWARD, new SessionReadingStats());
		try {
			List<ResolvedSlice> read = samplingReader.resolve(slices);
			assertEquals(2, read.size());
			ResolvedSlice readFirst = read.get(0);
			assertEquals(1, readFirst.threadState);
			assertEquals(1000L, readFirst.getTickCount());
			assertEquals(2, readFirst.getStackElementCount());
			// Frame order is kept: index 0 is run, index 1 handle.
			assertEquals("com.example.Handler", readFirst.stack[1].getClassName());
			assertEquals("run", readFirst.stack[0].getMethodName());
			assertFalse(readFirst.isInstrumented(0));
			assertTrue(readFirst.isInstrumented(1));
			ResolvedSlice readSecond = read.get(1);
			assertEquals(1, readSecond.previousSliceDiff);
			assertArrayEquals(new String[] { "()V" }, new String[] { readSecond.stack[0].getSignature() });
			assertFalse(readSecond.isInstrumented(0));
		} finally {
			samplingReader.close();
		}
	}
}
