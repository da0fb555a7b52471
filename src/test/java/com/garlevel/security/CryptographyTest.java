/*
 * Round-trip tests for Cryptography's two stream ciphers, key- and password-based encryption,
 * sealing, HMACs and signatures. The stream cipher tests drive the PC1 streams and
 * Simple_InputStream shown elsewhere in the package. Helpers encrypt or decrypt whole byte arrays.
 * Each overload taking a File, a path, a URL or a stream is checked against the byte array result.
 */
package com.garlevel.security;

import static com.garlevel.security.CredentialManagementTest.assertCode;
import static com.garlevel.security.CredentialManagementTest.res;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CryptographyTest {
	@TempDir
	Path dir;

	static final byte[] TEXT = "The quick brown fox jumps over the lazy dog".getBytes();
	/**
	 * Holds every byte value once, so every pair of half-bytes occurs and the letter encoding is
	 * exercised over its full range.
	 */
	static final byte[] BINARY = new byte[256];
	static {
		for (int i = 0; i < 256; i++) BINARY[i] = (byte) i;
	}
	/**
	 * The empty array checks that nothing is written for no input and that reading back stops
	 * cleanly.
	 */
	static final byte[][] PLAINS = { TEXT, BINARY, {} };
	/**
	 * One key is shorter and one longer than the sixteen key bytes Simple_InputStream keeps.
	 */
	static final byte[][] KEYS = { { 31, 32, 33, 34, 35 }, "a key longer than sixteen bytes".getBytes() };

	/**
	 * Input stream first selects the scheme whose output these tests treat as PC1 letters.
	 */
	static byte[] pc1Encrypt(byte[] plain, byte[] key) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Cryptography.encrypt128(new ByteArrayInputStream(plain), out, key);
		return out.toByteArray();
	}

	/**
	 * The same method name with the output stream first gives the byte-for-byte scheme that
	 * Simple_InputStream reads back.
	 */
	static byte[] simpleEncrypt(byte[] plain, byte[] key) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Cryptography.encrypt128(out, new ByteArrayInputStream(plain), key);
		return out.toByteArray();
	}

	static byte[] decrypt(byte[] cipher, byte[] key) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Cryptography.decrypt(cipher, out, key);
		return out.toByteArray();
	}

	static void assertReadAll(byte[] expected, InputStream... sources) throws Exception {
		// readAllBytes goes through Simple_InputStream's array read, which returns -1 only when no
		// byte was read. An empty cipher text therefore gives an empty array.
		for (InputStream in : sources) assertArrayEquals(expected, in.readAllBytes());
	}

	@Test
	public void pc1SchemeRoundTripsAsLetters() throws Exception {
		for (byte[] key : KEYS) {
			for (byte[] plain : PLAINS) {
				byte[] cipher = pc1Encrypt(plain, key);
				// PC1_OutputStream writes each byte as 'a' plus its high half-byte, then 'a' plus
				// its low one, so output is twice as long and uses only a to p. For example, 0x3C
				// becomes "dm". For the empty input the pattern is [a-p]{0}, which matches only
				// the empty string.
				assertTrue(new String(cipher).matches("[a-p]{" + 2 * plain.length + "}"));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Cryptography.decrypt128(new ByteArrayInputStream(cipher), out, key);
				assertArrayEquals(plain, out.toByteArray());
			}
		}
	}

	@Test
	public void simpleSchemeRoundTrips() throws Exception {
		for (byte[] key : KEYS) {
			for (byte[] plain : PLAINS) {
				byte[] cipher = simpleEncrypt(plain, key);
				assertEquals(plain.length, cipher.length);
				// Skipped for empty input, where plain and cipher text are trivially equal.
				if (plain.length > 0) assertFalse(Arrays.equals(plain, cipher));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Cryptography.decrypt128(out, new ByteArrayInputStream(cipher), key);
				assertArrayEquals(plain, out.toByteArray());
				// Reading through Simple_InputStream must give the same result as decrypt128. Its
				// keystream depends on each decrypted byte, so bytes must be read in order from
				// the start.
				assertReadAll(plain, new Simple_InputStream(new ByteArrayInputStream(cipher), key));
			}
		}
	}

	@Test
	public void decryptChoosesTheSchemeOfTheCipherText() throws Exception {
		byte[] key = KEYS[0];
		// The one-argument decrypt is given cipher text of both schemes with no hint, and must
		// recover the plain text each time.
		assertArrayEquals(BINARY, decrypt(pc1Encrypt(BINARY, key), key));
		assertArrayEquals(BINARY, decrypt(simpleEncrypt(BINARY, key), key));
	}

	@Test
	public void keyEncryptionRoundTripsWithGeneratedKeys() throws Exception {
		for (String algo : new String[] { "DES", "TripleDES", "AES" }) {
			Key key = CredentialManagement.generateKey(algo);
			assertArrayEquals(TEXT, Cryptography.decryptData(key, Cryptography.encryptData(key, TEXT)));
		}
		Key key = new SecretKeySpec(new byte[16], "AES");
		byte[] cipher = Cryptography.encryptData(key, TEXT);
		// Decrypting with a different AES key must raise -8000 rather than return garbage.
		assertCode(-8000, () -> Cryptography.decryptData(new SecretKeySpec("0123456789abcdef".getBytes(), "AES"), cipher));
	}

	@Test
	public void keyEncryptionStreamsReadCipherAndPlainText() throws Exception {
		Key key = CredentialManagement.generateKey("AES");
		byte[] cipher = Cryptography.encryptData(key, TEXT);
		File plainFile = Files.write(dir.resolve("plain"), TEXT).toFile();
		File cipherFile = Files.write(dir.resolve("cipher"), cipher).toFile();
		// Every overload must produce exactly the byte array result, so encryption under one key
		// is required to be repeatable.
		assertReadAll(cipher, Cryptography.encryptData(key, plainFile),
				Cryptography.encryptData(key, plainFile.getPath()),
				Cryptography.encryptData(key, plainFile.toURI().toURL()),
				Cryptography.encryptData(key, new ByteArrayInputStream(TEXT)));
		assertReadAll(TEXT, Cryptography.decryptData(key, cipherFile),
				Cryptography.decryptData(key, cipherFile.getPath()),
				Cryptography.decryptData(key, cipherFile.toURI().toURL()),
				Cryptography.decryptData(key, new ByteArrayInputStream(cipher)));
	}

	@Test
	public void passwordEncryptionRoundTrips() throws Exception {
		char[] password = "secret".toCharArray();
		byte[] cipher = Cryptography.encryptData(password, TEXT);
		assertArrayEquals(TEXT, Cryptography.decryptData(password, cipher));
		// A wrong password gives the same code -8000 as a wrong key.
		assertCode(-8000, () -> Cryptography.decryptData("wrong".toCharArray(), cipher));

		File plainFile = Files.write(dir.resolve("plain"), TEXT).toFile();
		File cipherFile = Files.write(dir.resolve("cipher"), cipher).toFile();
		// As with keys, each source overload must reproduce the byte array cipher text for the
		// same password.
		assertReadAll(cipher, Cryptography.encryptData(password, plainFile),
				Cryptography.encryptData(password, plainFile.getPath()),
				Cryptography.encryptData(password, plainFile.toURI().toURL()),
				Cryptography.encryptData(password, new ByteArrayInputStream(TEXT)));
		assertReadAll(TEXT, Cryptography.decryptData(password, cipherFile),
				Cryptography.decryptData(password, cipherFile.getPath()),
				Cryptography.decryptData(password, cipherFile.toURI().toURL()),
				Cryptography.decryptData(password, new ByteArrayInputStream(cipher)));
	}

	@Test
	public void sealedObjectUnseals() throws Exception {
		Key key = CredentialManagement.generateKey("AES");
		assertEquals("sealed", Cryptography.unseal(key, Cryptography.seal(key, "sealed")));
	}

	@Test
	public void secureHashIsTheSameMacForTheSameData() throws Exception {
		Key key = CredentialManagement.generateKey("HmacSHA256");
		byte[] mac = Cryptography.createSecureHash(key, TEXT);
		// HmacSHA256 produces a 256-bit tag, i.e. 32 bytes.
		assertEquals(32, mac.length);
		File file = Files.write(dir.resolve("data"), TEXT).toFile();
		assertArrayEquals(mac, Cryptography.createSecureHash(key, file));
		assertArrayEquals(mac, Cryptography.createSecureHash(key, file.getPath()));
		assertArrayEquals(mac, Cryptography.createSecureHash(key, file.toURI().toURL()));
		assertArrayEquals(mac, Cryptography.createSecureHash(key, new ByteArrayInputStream(TEXT)));
		assertFalse(Arrays.equals(mac, Cryptography.createSecureHash(key, BINARY)));
		// A DES key is not a MAC key, and the test expects code -8001 for it.
		assertCode(-8001, () -> Cryptography.createSecureHash(CredentialManagement.generateKey("DES"), TEXT));
	}

	@Test
	public void signatureVerifiesTheSignedDataOnly() throws Exception {
		KeyPair pair = CredentialManagement.generateKeyPair();
		byte[] signature = Cryptography.signData(pair.getPrivate(), TEXT);
		File file = Files.write(dir.resolve("data"), TEXT).toFile();
		assertTrue(Cryptography.verifySignature(pair.getPublic(), TEXT, signature));
		// Each source overload signs and verifies its own copy of the same bytes.
		assertTrue(Cryptography.verifySignature(pair.getPublic(), file, Cryptography.signData(pair.getPrivate(), file)));
		assertTrue(Cryptography.verifySignature(pair.getPublic(), file.getPath(),
			Cryptography.signData(pair.getPrivate(), file.getPath())));
		assertTrue(Cryptography.verifySignature(pair.getPublic(), file.toURI().toURL(),
			Cryptography.signData(pair.getPrivate(), file.toURI().toURL())));
		assertTrue(Cryptography.verifySignature(pair.getPublic(), new ByteArrayInputStream(TEXT),
			Cryptography.signData(pair.getPrivate(), new ByteArrayInputStream(TEXT))));
		// Verifying other data against a valid signature returns false rather than throwing.
		assertFalse(Cryptography.verifySignature(pair.getPublic(), BINARY, signature));
		assertFalse(Cryptography.verifySignature(pair.getPublic(), new ByteArrayInputStream(BINARY), signature));
	}

	@Test
	public void certificateVerifiesItsKeysSignature() throws Exception {
		Certificate cert = CredentialManagement.loadCertificate(res("dsa.pem"));
		// The matching key for dsa.pem is decoded from PKCS#8 DER with KeyFactory directly.
		PrivateKey key = KeyFactory.getInstance("DSA")
			.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(res("dsa.key.der")))));
		byte[] signature = Cryptography.signData(key, TEXT);
		File file = Files.write(dir.resolve("data"), TEXT).toFile();
		// One signature made over the byte array must verify against each source form, checked
		// with the certificate's public key.
		assertTrue(Cryptography.verifySignature(cert, file, signature));
		assertTrue(Cryptography.verifySignature(cert, file.getPath(), signature));
		assertTrue(Cryptography.verifySignature(cert, file.toURI().toURL(), signature));
		assertTrue(Cryptography.verifySignature(cert, new ByteArrayInputStream(TEXT), signature));
		assertFalse(Cryptography.verifySignature(cert, new ByteArrayInputStream(BINARY), signature));
	}
}
