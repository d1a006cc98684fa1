/*
 * Checks Crypt both as a command, by capturing what Crypt.main prints, and directly through
 * toEncrypt and toDecrypt.
 */
package com.ixbevan.fingercms.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The Crypt command. */
public class CryptTest {

	/**
	 * Swaps System.out for an in-memory stream for one main call and restores it in finally, so a
	 * throwing main does not leave later output captured.
	 */
	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Crypt.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void commandPrintsTheEncryptedPassword() throws Exception {
		String out = run("admin1234");
		assertTrue(out.contains("    Input : [admin1234]"));
		Matcher m = Pattern.compile("Output : \\[(.+)\\]").matcher(out);
		assertTrue(m.find(), out);
		assertEquals("admin1234", Crypt.toDecrypt(m.group(1)));
	}

	@Test
	public void selfTestLinesGiveBackEachInput() {
		// With no arguments, main prints self-test lines. There must be three, each with a
		// ciphertext unlike its input and a decrypted value equal to it.
		Matcher m = Pattern.compile("(passwd|Base64):\\[(.*)\\] ====> enc:\\[(.*)\\] / dec:\\[(.*)\\]").matcher(run());
		int lines = 0;
		for (; m.find(); lines++) {
			assertEquals(m.group(2), m.group(4));
			assertNotEquals(m.group(2), m.group(3));
		}
		assertEquals(3, lines);
	}

	@Test
	public void roundTripsShortAndSixteenCharactersAndRefusesLonger() throws Exception {
		assertEquals("a", Crypt.toDecrypt(Crypt.toEncrypt("a")));
		assertEquals("abcdefghijklmnop", Crypt.toDecrypt(Crypt.toEncrypt("abcdefghijklmnop")));
		// 24 is the Base64 length of 16 bytes: six groups of four characters.
		assertEquals(24, Crypt.toEncrypt("abcdefghijklmnop").length());
		// Seventeen characters give an empty result rather than an exception.
		assertEquals("", Crypt.toEncrypt("abcdefghijklmnopq"));
		assertThrows(IllegalArgumentException.class, () -> Crypt.toDecrypt("!!!"));
	}
}
