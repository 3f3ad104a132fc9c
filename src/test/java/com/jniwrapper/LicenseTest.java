/*
 * Checks the tests' expectations of E: an eleven-field record that has not expired but whose
 * signature was made up must fail verify and make validate return 1, and toString must show four
 * of the fields; a past date and an unparseable date must both count as expired.
 */
package com.jniwrapper;

import junit.framework.TestCase;

/**
 * The licence record stays in force: a record with a made-up signature is refused (job C9).
 */
public class LicenseTest extends TestCase {
    public void testMadeUpSignatureIsRefused() {
        E record = new E();
        record.load(new String[]{"Standard", "Jane", "Acme", "NEVER", "Developer", "42", "linux/aarch64 linux/amd64",
            "12345", "67890", "Version: 2.x", "Sample"});
        assertFalse(record.isExpired());
        // The record has not expired, so the signature alone decides the refusal.
        assertFalse(record.verifySignature());
        assertEquals(1, record.validate());
        assertEquals("License[user: Jane; company: Acme; expires: NEVER; os/arch: linux/aarch64 linux/amd64]", record.toString());
    }

    public void testExpiry() {
        E record = new E();
        record.setExpires("01-01-2000");
        assertTrue(record.isExpired());
        // An unparseable date counts as expired, so bad input cannot keep a record in force.
        record.setExpires("not a date");
        assertTrue(record.isExpired());
    }
}
