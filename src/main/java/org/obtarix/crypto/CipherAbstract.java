/*
 * Converts text to cipher bytes and back. encrypt encodes the text as UTF-8 and decrypt decodes
 * its result as UTF-8, and both go through doFinal. doFinal builds a new Cipher for the subclass's
 * getAlgorithm name and keys it with whatever bytes the locator returns on that call.
 */
package org.obtarix.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Encrypts and decrypts text with the algorithm of the subclass,
 * keyed with the bytes that the KeyMaterialLocator returns.
 */
public abstract class CipherAbstract {

  private Logger log = Logger.getLogger(getClass());
  private KeyMaterialLocator keyMaterialLocator;

  public CipherAbstract(KeyMaterialLocator keyMaterialLocator) {
    this.keyMaterialLocator = keyMaterialLocator;
  }

  public byte[] encrypt(String clearText)
  {
    log.info("ENTER: encrypt()");
    return doFinal(Cipher.ENCRYPT_MODE, clearText.getBytes(StandardCharsets.UTF_8));
  }

  public String decrypt(byte[] cipherBytes)
  {
    log.info("ENTER: decrypt()");
    return new String(doFinal(Cipher.DECRYPT_MODE, cipherBytes), StandardCharsets.UTF_8);
  }

  private byte[] doFinal(int mode, byte[] bytes)
  {
    try {
      log.debug("Cipher.getInstance(" + getAlgorithm() + ")");
      // The bare algorithm name leaves mode and padding to the provider's defaults.
      Cipher cipher = Cipher.getInstance(getAlgorithm());
      cipher.init(mode, new SecretKeySpec(keyMaterialLocator.locate(), getAlgorithm()));
      return cipher.doFinal(bytes);
    } catch (GeneralSecurityException e) {
      // Checked failures such as a wrong key length or bad padding reach the caller unchecked,
      // keeping the cause's message.
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public abstract String getAlgorithm();

}
