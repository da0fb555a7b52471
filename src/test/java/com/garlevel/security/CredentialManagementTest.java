/*
 * Tests for CredentialManagement, run against the openssl fixtures described in the class comment
 * and against keys made on the fly. Each failure case is checked through assertCode, which expects
 * an NGCRException with a given code. The store test writes files into a temporary directory. All
 * other tests work on classpath resources or in memory.
 */
package com.garlevel.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fixtures under src/test/resources were made once with openssl, valid for 100 years: an RSA
 * CA (ca.pem, `req -x509`) that issued, with `ca`, cert.pem (its key in cert.key.der), revoked.pem
 * (then `ca -revoke` and `ca -gencrl` for crl.pem) and expired.pem (`-startdate`/`-enddate` in
 * 2000); dsa.pem is a self-signed DSA certificate on `genpkey -genparam` parameters of 1024 bits
 * with a 160-bit q. The keys are PKCS#8 DER (`pkcs8 -topk8 -nocrypt -outform DER`).
 */
public class CredentialManagementTest {
	/**
	 * JUnit injects a fresh directory for each test and deletes it afterwards, so the saved key
	 * store files never outlive a test.
	 */
	@TempDir
	Path dir;

	/**
	 * Goes through a URI rather than URL.getPath so that escaped characters, such as %20 for a
	 * space, decode into a real file path.
	 */
	static String res(String name) throws Exception {
		return Paths.get(CredentialManagementTest.class.getResource("/" + name).toURI()).toString();
	}

	/**
	 * assertThrows fails the test if nothing is thrown or another type is thrown; only then is the
	 * carried code compared. CryptographyTest imports this helper statically.
	 */
	static void assertCode(int code, Executable call) {
		assertEquals(code, assertThrows(NGCRException.class, call).getException());
	}

	@Test
	public void generateKeyMakesKeysOfTheNamedAlgorithm() throws Exception {
		assertEquals("DES", CredentialManagement.generateKey("DES").getAlgorithm());
		assertEquals("AES", CredentialManagement.generateKey("AES").getAlgorithm());
		assertEquals("HmacSHA256", CredentialManagement.generateKey("HmacSHA256").getAlgorithm());
		byte[] tripleDes = CredentialManagement.generateKey("TripleDES").getEncoded();
		assertEquals(24, tripleDes.length);
		// a 168-bit key has three distinct DES keys; a 112-bit one repeats the first as the third
		assertFalse(Arrays.equals(Arrays.copyOfRange(tripleDes, 0, 8), Arrays.copyOfRange(tripleDes, 16, 24)));
		// An unknown algorithm name must come back as code -8001, not as a platform exception.
		assertCode(-8001, () -> CredentialManagement.generateKey("NoSuchAlgo"));
	}

	@Test
	public void exportedKeyImportsWithTheSameWrapperOnly() throws Exception {
		// The two wrappers hold different bytes, so a key wrapped under one must not unwrap under
		// the other.
		Key wrapper = new SecretKeySpec(new byte[16], "AES");
		Key other = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
		Key key = new SecretKeySpec("fedcba9876543210".getBytes(), "AES");
		byte[] wrapped = CredentialManagement.exportKey(wrapper, key);
		// SecretKeySpec equality compares the algorithm and the key bytes, so this proves the
		// unwrapped key is byte-identical.
		assertEquals(key, CredentialManagement.importKey(wrapper, wrapped, "AES", Cipher.SECRET_KEY));
		assertCode(-8002, () -> CredentialManagement.importKey(other, wrapped, "AES", Cipher.SECRET_KEY));
	}

	@Test
	public void keyStoreSavesAndLoadsThroughStreamFileAndPath() throws Exception {
		char[] password = "ks-pass".toCharArray();
		char[] keyPassword = "key-pass".toCharArray();
		Key key = CredentialManagement.generateKey("AES");
		X509Certificate cert = CredentialManagement.loadCertificate(res("cert.pem"));
		KeyStore store = CredentialManagement.createKeyStore();
		CredentialManagement.addKeyToStore(store, key, "key", keyPassword);
		CredentialManagement.addCertToStore(store, cert, "cert");
		// Checked on the in-memory store first, so a failure here points at adding rather than at
		// saving or loading.
		assertEquals(cert, CredentialManagement.getCertFromStore(store, "cert"));

		// The same store is saved through all three overloads: stream, File and path string.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CredentialManagement.saveKeyStore(store, out, password);
		File file = dir.resolve("store.ks").toFile();
		CredentialManagement.saveKeyStore(store, file, password);
		String path = dir.resolve("path.ks").toString();
		CredentialManagement.saveKeyStore(store, path, password);

		// Each reloaded copy must yield both entries with the same passwords that stored them.
		KeyStore[] loaded = {
			CredentialManagement.loadKeyStore(new ByteArrayInputStream(out.toByteArray()), password),
			CredentialManagement.loadKeyStore(file, password),
			CredentialManagement.loadKeyStore(path, password) };
		for (KeyStore ks : loaded) {
			assertEquals(key, CredentialManagement.getKeyFromStore(ks, "key", keyPassword));
			assertEquals(cert, CredentialManagement.getCertFromStore(ks, "cert"));
		}
		// A wrong store password is expected to surface as an IOException, not as an NGCRException
		// with a code.
		assertThrows(IOException.class, () -> CredentialManagement.loadKeyStore(file, "wrong".toCharArray()));
	}

	@Test
	public void keyEntriesAreFoundGuardedAndDeleted() throws Exception {
		char[] keyPassword = "key-pass".toCharArray();
		KeyStore store = CredentialManagement.createKeyStore();
		CredentialManagement.addKeyToStore(store, CredentialManagement.generateKey("DES"), "key", keyPassword);
		// A missing alias gives null rather than an error, which is also what proves the deletion
		// below.
		assertNull(CredentialManagement.getKeyFromStore(store, "absent", keyPassword));
		// A wrong key password on an existing alias must raise code -8003.
		assertCode(-8003, () -> CredentialManagement.getKeyFromStore(store, "key", "wrong".toCharArray()));
		CredentialManagement.deleteKeyFromStore(store, "key");
		assertNull(CredentialManagement.getKeyFromStore(store, "key", keyPassword));
	}

	@Test
	public void certificatesLoadAndCheckTheirValidity() throws Exception {
		X509Certificate cert = CredentialManagement.loadCertificate(res("cert.pem"));
		assertEquals(cert.getPublicKey(), CredentialManagement.getCertPublicKey(cert));
		assertTrue(CredentialManagement.isCertValid(cert));
		// expired.pem loads normally and only fails the validity check.
		assertFalse(CredentialManagement.isCertValid(CredentialManagement.loadCertificate(res("expired.pem"))));
		// A DER private key file is not a certificate, so loading it must raise -8007.
		assertCode(-8007, () -> CredentialManagement.loadCertificate(res("cert.key.der")));
	}

	@Test
	public void verifyCertificateChecksTheIssuersKeyAndProvider() throws Exception {
		X509Certificate ca = CredentialManagement.loadCertificate(res("ca.pem"));
		X509Certificate cert = CredentialManagement.loadCertificate(res("cert.pem"));
		assertTrue(CredentialManagement.verifyCertificate(cert, ca.getPublicKey()));
		// cert.pem was issued by the CA, so its own public key cannot verify its signature; the
		// test expects code -8005 rather than false.
		assertCode(-8005, () -> CredentialManagement.verifyCertificate(cert, cert.getPublicKey()));
		// SunRsaSign is the JDK provider for RSA signatures, so naming it explicitly must still
		// verify.
		assertTrue(CredentialManagement.verifyCertificate(cert, ca.getPublicKey(), "SunRsaSign"));
		assertCode(-8006, () -> CredentialManagement.verifyCertificate(cert, ca.getPublicKey(), "NoSuchProvider"));
	}

	@Test
	public void crlTellsRevokedCertificates() throws Exception {
		CRL crl = CredentialManagement.getCRL(new FileInputStream(res("crl.pem")));
		// True here means the certificate is listed in the CRL, i.e. revoked.
		assertTrue(CredentialManagement.verifyCertificate(crl, CredentialManagement.loadCertificate(res("revoked.pem"))));
		assertFalse(CredentialManagement.verifyCertificate(crl, CredentialManagement.loadCertificate(res("cert.pem"))));
		// Bytes that are not a CRL must raise -8008.
		assertCode(-8008, () -> CredentialManagement.getCRL(new ByteArrayInputStream("no crl".getBytes())));
	}

	@Test
	public void loadKeyReadsThePrivateKeyInTheFile() throws Exception {
		PrivateKey key = CredentialManagement.loadKey(res("cert.key.der"));
		RSAPublicKey pub = (RSAPublicKey) CredentialManagement.loadCertificate(res("cert.pem")).getPublicKey();
		// A private and a public RSA key belong together when their moduli are equal.
		assertEquals(pub.getModulus(), ((RSAPrivateKey) key).getModulus());
		// A PEM certificate is not a PKCS#8 key, and the test expects the same code -8002 as a
		// wrong unwrapping key.
		assertCode(-8002, () -> CredentialManagement.loadKey(res("cert.pem")));
	}

	@Test
	public void generateKeyPairMakesADsaPair() throws Exception {
		KeyPair pair = CredentialManagement.generateKeyPair();
		assertEquals("DSA", pair.getPrivate().getAlgorithm());
		assertEquals(1024, ((DSAPublicKey) pair.getPublic()).getParams().getP().bitLength());
	}
}
