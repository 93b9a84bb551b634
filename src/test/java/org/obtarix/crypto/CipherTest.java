/*
 * Checks that DES and Blowfish both round-trip non-ASCII text under one fixed 8-byte key, and that
 * each kind of failure surfaces as a RuntimeException wrapping a GeneralSecurityException.
 */
package org.obtarix.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;

public class CipherTest {

  private static final byte[] KEY = { 1, 2, 3, 4, 5, 6, 7, 8 };
  private static final String TEXT = "Grüße, ça va?";

  @Test
  public void desAndBlowfishDecryptWhatTheyEncryptWithTheCallersKey() {
    for (CipherAbstract cipher : new CipherAbstract[] { new DES(() -> KEY), new Blowfish(() -> KEY) }) {
      byte[] bytes = cipher.encrypt(TEXT);
      assertFalse(Arrays.equals(TEXT.getBytes(StandardCharsets.UTF_8), bytes));
      assertEquals(TEXT, cipher.decrypt(bytes));
    }
    // With the same key and text the two ciphers give different bytes, so the subclass's algorithm
    // name really selects the cipher.
    assertFalse(Arrays.equals(new DES(() -> KEY).encrypt(TEXT), new Blowfish(() -> KEY).encrypt(TEXT)));
  }

  @Test
  public void failuresReachTheCallerAsRuntimeException() {
    byte[] bytes = new DES(() -> KEY).encrypt(TEXT);
    // Three failures are covered: decrypting with a different key, a 3-byte key that DES rejects,
    // and 3 cipher bytes that are not a whole 8-byte block.
    assertFails(() -> new DES(() -> new byte[] { 9, 9, 9, 9, 9, 9, 9, 9 }).decrypt(bytes));
    assertFails(() -> new DES(() -> new byte[] { 1, 2, 3 }).encrypt(TEXT));
    assertFails(() -> new Blowfish(() -> KEY).decrypt(new byte[] { 1, 2, 3 }));
  }

  private static void assertFails(Runnable job) {
    try {
      job.run();
      fail("no exception");
    } catch (RuntimeException e) {
      assertTrue(e.getCause() instanceof GeneralSecurityException);
      // doFinal passes the cause's message into the wrapper, so the two must match.
      assertEquals(e.getCause().getMessage(), e.getMessage());
    }
  }

}
