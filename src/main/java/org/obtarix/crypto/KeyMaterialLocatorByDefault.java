/*
 * Supplies key bytes for one algorithm, first from a classpath resource, then from a file in a
 * .ferris directory under the system temp directory; both share one file name and decode through
 * one lazily created KeyMaterial. When the file is absent or won't decode, a new key is generated,
 * any old file is renamed aside, and the key is written then read back. Failures surface as
 * RuntimeException.
 */
package org.obtarix.crypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.log4j.Logger;

public class KeyMaterialLocatorByDefault implements KeyMaterialLocator {

  private static Logger log = Logger.getLogger(KeyMaterialLocatorByDefault.class);
  
  /**
   * Picks the KeyGenerator and forms the file name, so it must be a name KeyGenerator accepts when
   * a key has to be generated.
   */
  private String algorithm;
  private void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
  public String getAlgorithm() { return algorithm; }

  private KeyMaterial keyMaterial;
  private KeyMaterial getKeyMaterial() { if (keyMaterial == null) { log.debug("new KeyMaterial()"); keyMaterial = new KeyMaterial(); } return keyMaterial; } 

  public KeyMaterialLocatorByDefault(String algorithm) {
    setAlgorithm(algorithm);
  }
 
  protected File getFerrisDir()
  {
    log.info("ENTER: getFerrisDir()");

    log.debug("init ferrisDirPath");
    String ferrisDirPath = System.getProperty("java.io.tmpdir") + "/.ferris";
    log.debug("new File()");
    File ferrisDir = new File(ferrisDirPath);

    if ( ! ferrisDir.exists()) {
      log.info("Does not exist: " + ferrisDir);
      // Retry directory creation a bounded number of times
      int i = 0;
      // mkdirs can return false even when the directory now exists, e.g. if another process just
      // created it; the loop calls it at most 1001 times (i from 0 to 1000), and the exists check
      // below decides success.
      for (; ! ferrisDir.mkdirs(); i++) {
        if (i >= 1000) {
          break;
        }
        log.info("Attempt["+i+"] to create: "+ferrisDir);
      } 
      if ( ! ferrisDir.exists()) {
        throw new RuntimeException("Unable to create directory: \"" + ferrisDir+ "\"");
      }
    } 

    log.debug("Only the owner may open " + ferrisDir);
    try {
      // Owner-only access is reapplied on every call, but only where the file system has a POSIX
      // view; elsewhere the directory keeps its default permissions.
      if (ferrisDir.toPath().getFileSystem().supportedFileAttributeViews().contains("posix")) {
        Files.setPosixFilePermissions(ferrisDir.toPath(), PosixFilePermissions.fromString("rwx------"));
      }
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage(), e);
    }

    return ferrisDir;
  }

  protected File getKeyMaterialFile()
  {
    log.info("ENTER: getKeyMaterialFile()");
    log.debug("new File()");
    File file = new File(getFerrisDir(), getKeyMaterialFilename());
    return file;
  }

  protected String getKeyMaterialFilename()
  {
    // For algorithm AES this gives ferris-AES.xml.
    return "ferris-" + getAlgorithm()+".xml";
  }

  private byte[] locateInClasspath()
  {
    log.info("ENTER: locateInClasspath()");

    // The leading slash looks the name up from the classpath root, not relative to this class's
    // package.
    String file = "/" + getKeyMaterialFilename();
    InputStream is = getClass().getResourceAsStream(file);

    if (is == null) {
      log.info("Not found in classpath: " + file);
      return null;
    }
    
    log.info("Found in classpath: " + file);
    // A resource that is found but won't decode gives null, which sends locate() on to the file
    // system.
    return getKeyMaterial().xmlDecode(is);
  }

  private byte[] locateInFileSystem()
  {
    log.info("ENTER: locateInFileSystem()");

    byte[] bytes = null;

    File keyMaterialFile = getKeyMaterialFile();

    if (keyMaterialFile.exists()) {
      log.info("File exists and ready for decode: " + keyMaterialFile);
      bytes = getKeyMaterial().xmlDecode(keyMaterialFile);
    } 
 
    if (bytes == null) {
      log.info("Don't have encoded bytes yet");
      log.debug("KeyGenerator.getInstance()");
      KeyGenerator kgen;
      try {
        kgen = KeyGenerator.getInstance(getAlgorithm());
      } catch (NoSuchAlgorithmException e) {
        throw new RuntimeException(e.getMessage(), e);
      }
      log.debug("generateKey()");
      SecretKey skey = kgen.generateKey();

      // Keeps the undecodable file beside the new one, e.g. ferris-AES.xml.<millis>, rather than
      // overwriting it.
      File keptFile = new File(keyMaterialFile.getPath() + "." + System.currentTimeMillis());
      if (keyMaterialFile.exists() && ! keyMaterialFile.renameTo(keptFile)) {
        throw new RuntimeException("Unable to keep the key material that did not decode: " + keyMaterialFile);
      }
  
      log.info("Save encoded bytes to " + keyMaterialFile);
      getKeyMaterial().xmlEncode(skey.getEncoded(), keyMaterialFile);
  
      log.info("Retrieved encoded bytes from newly created " + keyMaterialFile);
      // Reading back what was just written returns the bytes in the form a later call will decode
      // from this file.
      bytes = getKeyMaterial().xmlDecode(keyMaterialFile);
    }
 
    if (bytes == null) {
      log.info("Still don't have encoded bytes yet! Throw exception");
      throw new RuntimeException("Unable to decode or store a key material.");
    }

    return bytes;
  }
  
  public byte[] locate()
  {
    log.info("ENTER: locate()");

    byte[] bytes = null;

    bytes = locateInClasspath();

    // Classpath bytes take precedence, so a bundled resource overrides any generated file.
    if (bytes != null) {
      log.info("Found encoded bytes in classpath!");
      return bytes;
    }

    bytes = locateInFileSystem();

    if (bytes != null) {
      log.info("Found encoded bytes in file system!");
      return bytes;
    }

    throw new RuntimeException("Key material encoded bytes not found anywhere.");
  }
 
}
