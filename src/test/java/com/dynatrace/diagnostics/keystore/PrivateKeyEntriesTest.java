/*
 * Tests private keys with their certificate chains in the server and client stores, and the chain
 * check built on a key. Setup creates the password keystore first and makes one RSA key with a
 * self-signed certificate through the JDK's keytool. The server test stores that key under the
 * user-selected alias and reads it back through a new object. It then checks the chain's key
 * strength and expiry dates against the 1024-bit size and two-day validity chosen at creation. The
 * client test stores the key under a host and port.
 */
package com.dynatrace.diagnostics.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.util.ssl.RSAKeyUtils;
import com.dynatrace.diagnostics.keystore.util.ssl.X509CertificateChain;
import com.dynatrace.diagnostics.keystore.util.ssl.X509CertificateChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Private keys with their certificate chains in the server and client keystores, and the
 * certificate check of the server's key.
 */
class PrivateKeyEntriesTest {

	/**
	 * The field is static, so all tests share one folder, and each store uses its own subfolder
	 * below it.
	 */
	@TempDir
	static Path root;

	/**
	 * The key and chain are made once in setUp; every test reads from this one entry.
	 */
	private static DynaTracePrivateKeyEntry serverKey;

	@BeforeAll
	static void setUp() throws Exception {
		// All three stores are torn down before the password store is created over this class's
		// folder, so none is left over from another test class.
		ServerKeyStore.destroyInstance();
		ClientKeyStore.destroyInstance();
		PasswordKeyStore.destroyInstance();
		PasswordKeyStore.createInstance(confRoot("passwords"));
		serverKey = createKeyEntry(root);
	}

	@AfterAll
	static void tearDown() {
		ServerKeyStore.destroyInstance();
		ClientKeyStore.destroyInstance();
		PasswordKeyStore.destroyInstance();
	}

	/**
	 * Creates the "conf" folder below the named subfolder and returns the subfolder, the form that
	 * createInstance is called with here.
	 */
	private static String confRoot(String name) throws Exception {
		Path dir = root.resolve(name);
		Files.createDirectories(dir.resolve("conf"));
		return dir.toString();
	}

	/**
	 * An RSA key with a self-signed certificate made by the JDK's keytool, valid for two days.
	 */
	private static DynaTracePrivateKeyEntry createKeyEntry(Path dir) throws Exception {
		File store = dir.resolve("key.p12").toFile();
		// The 1024-bit size and two-day validity chosen here are the values the strength and
		// expiry assertions expect.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "1024", "-validity", "2", "-dname", "CN=server",
				"-storetype", "PKCS12", "-keystore", store.getAbsolutePath(), "-storepass", "changeit").redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so keytool cannot block on a full pipe.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor(), "keytool failed");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		Certificate[] chain = keyStore.getCertificateChain("server");
		// Arrays.copyOf with X509Certificate[].class turns the Certificate[] chain into the typed
		// array the entry takes; a non-X.509 element would raise ArrayStoreException.
		return new DynaTracePrivateKeyEntry("server", (PrivateKey) keyStore.getKey("server", "changeit".toCharArray()),
				Arrays.copyOf(chain, chain.length, X509Certificate[].class));
	}

	@Test
	void userSelectedKeyIsCheckedForStrengthAndExpiry() throws Exception {
		ServerKeyStore store = ServerKeyStore.createTestInstance(root.resolve("server").toString());
		// A fresh store over an empty folder has no user-selected key and nothing to deploy.
		assertNull(store.getUserSelectedPrivateKey());
		assertTrue(!store.containsPrivateKeyEntryToDeployToOOPAnalyzer());

		// The key is stored again under the user-selected alias, because the getter reads only
		// that alias.
		store.addPrivateKeyEntry(new DynaTracePrivateKeyEntry(ServerKeyStore.USER_SELECTED_PRIVATE_KEY_ALIAS, serverKey.getKey(), serverKey.getCertChain()));

		// a new keystore object reads the key and its chain from the files
		DynaTracePrivateKeyEntry selected = ServerKeyStore.createTestInstance(root.resolve("server").toString()).getUserSelectedPrivateKey();
		assertEquals(serverKey.getKey(), selected.getKey());
		assertArrayEquals(serverKey.getCertChain(), selected.getCertChain());

		// The checker gets the public key taken from the private key, plus the stored chain, and
		// picks the chain it trusts most.
		X509CertificateChain chain = new X509CertificateChecker(RSAKeyUtils.extractPublicKey(selected.getKey()), selected.getCertChain())
				.getMostTrustedChain();
		assertEquals(1024, chain.getLowestKeyStrength());
		// The certificate is valid for two days, so a date three days ahead (259,200,000 ms,
		// computed in long) lies past its end, and the leaf comes back as the first to expire.
		assertEquals(selected.getCertChain()[0], chain.getFirstExpireWithin(new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000)));
		// Taking the current time as the limit, no certificate has expired yet, so null is
		// expected.
		assertNull(chain.getFirstExpireWithin(new Date()));
		assertEquals(0, chain.countCertificateExpired() + chain.countCertificateNotValidYet());
	}

	@Test
	void chainCheckNeedsACertificateOfTheKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// A new key pair matches no certificate in the stored chain, so building the most trusted
		// chain must fail.
		PrivateKey otherKey = generator.generateKeyPair().getPrivate();
		X509CertificateChecker checker = new X509CertificateChecker(RSAKeyUtils.extractPublicKey(otherKey), serverKey.getCertChain());
		assertThrows(DynaTraceCryptoException.class, checker::getMostTrustedChain);
	}

	@Test
	void keyDeployedByAServerIsKeptUnderItsAddress() throws Exception {
		ClientKeyStore store = ClientKeyStore.createInstance(confRoot("client"));
		// The address is given as host and port, and the entry is looked up under "host:port", as
		// in "localhost:2021".
		store.clientPrivateKeyReceived(serverKey, "localhost", 2021);

		DynaTracePrivateKeyEntry received = store.getPrivateKeyEntry("localhost:2021");
		assertEquals(serverKey.getKey(), received.getKey());
		assertArrayEquals(serverKey.getCertChain(), received.getCertChain());
		// The same host on another port finds no entry, so the port is part of the key.
		assertNull(store.getPrivateKeyEntry("localhost:2022"));
	}
}
