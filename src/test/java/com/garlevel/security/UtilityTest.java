/*
 * Runs Utility.main with standard output captured, checks what it prints and the file it writes,
 * and checks its provider service listings.
 */
package com.garlevel.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

public class UtilityTest {

	@Test
	public void mainRoundTripsThePc1Demo() throws Exception {
		// Removing the file first ensures the later read sees only this run's output.
		Files.deleteIfExists(Paths.get("c:\\encrypted.txt"));
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Utility.main(new String[0]);
		} finally {
			// Restored in finally so a failing main does not leave System.out redirected for other
			// tests.
			System.setOut(stdout);
		}
		String printed = out.toString();
		assertTrue(printed.contains("Provider name is SunJCE"));
		assertTrue(printed.contains("Provider name is SUN"));
		assertTrue(printed.contains("String rep = 1234567890"));
		// Twenty letters mean ten encrypted bytes, two letters per byte.
		assertTrue(new String(Files.readAllBytes(Paths.get("c:\\encrypted.txt"))).matches("[a-p]{20}"));
	}

	@Test
	public void providersServicesAreListed() {
		assertTrue(Arrays.asList(Utility.getServiceTypes()).containsAll(List.of("Cipher", "Signature", "KeyStore", "Mac")));
		assertTrue(Arrays.asList(Utility.getCryptoImpls("Cipher")).containsAll(List.of("AES", "DES", "PBEWithMD5AndDES")));
		// An unknown service type gives an empty array, not null or an error.
		assertEquals(0, Utility.getCryptoImpls("NoSuchType").length);
	}
}
