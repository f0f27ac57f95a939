/*
 * Checks the frame codec. toMessage wraps the head and body in 0x7E flags, escapes 0x7E and 0x7D
 * inside, and appends an XOR check byte. FromESC undoes the escaping, and CheckSum verifies the
 * check byte.
 */
package com.garnovik.client.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GarnoVikDataTest {

	@Test
	public void frameIsEscapedUnescapedAndChecked() {
		MessageStruct ms = new MessageStruct();
		ms.setHead(new byte[] { 1, 0x7E });
		ms.setBody(new byte[] { 0x7D, 5 });
		// flags, 7E and 7D escaped inside, check byte 1^7E^7D^5 = 7
		byte[] escaped = ms.toMessage();
		// Inside the frame, 0x7E becomes 7D 02 and 0x7D becomes 7D 01; the outer flags stay bare.
		assertArrayEquals(new byte[] { 0x7E, 1, 0x7D, 2, 0x7D, 1, 5, 7, 0x7E }, escaped);

		byte[] frame = GarnoVikData.FromESC(escaped);
		// Unescaping restores the original bytes and leaves the check byte 7 in place.
		assertArrayEquals(new byte[] { 0x7E, 1, 0x7E, 0x7D, 5, 7, 0x7E }, frame);
		assertTrue(GarnoVikData.CheckSum(frame));
		// Changing body byte 5 to 4 alters the XOR, so the stored 7 no longer matches.
		frame[4] = 4;
		assertFalse(GarnoVikData.CheckSum(frame));
	}
}
