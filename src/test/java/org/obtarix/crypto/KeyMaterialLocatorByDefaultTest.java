/*
 * Tests where KeyMaterialLocatorByDefault gets its key. A key found on the classpath comes first.
 * Otherwise it reads, or creates, an XML key file under .ferris in java.io.tmpdir. Each test
 * points java.io.tmpdir at a fresh temporary folder and restores it afterwards.
 */
package org.obtarix.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyMaterialLocatorByDefaultTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private String tmpdir;

  @Before
  public void pointTmpdirAtFolder() {
    // The old value is saved before it is overridden, so the @After method can restore this
    // JVM-wide property for later tests.
    tmpdir = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
  }

  @After
  public void restoreTmpdir() {
    System.setProperty("java.io.tmpdir", tmpdir);
  }

  private File ferrisFile(String algorithm) {
    return new File(folder.getRoot(), ".ferris/ferris-" + algorithm + ".xml");
  }

  @Test
  public void makesTheTmpdirFileOnceAndKeepsItsKey() throws Exception {
    // The first locator creates the file. A second, fresh locator must read the same key back from
    // it, so decryption works across instances.
    byte[] bytes = new DES(new KeyMaterialLocatorByDefault("DES")).encrypt("clear text");
    byte[] key = new KeyMaterial().xmlDecode(ferrisFile("DES"));
    assertEquals(8, key.length);
    assertEquals("clear text", new DES(new KeyMaterialLocatorByDefault("DES")).decrypt(bytes));
    assertArrayEquals(key, new KeyMaterialLocatorByDefault("DES").locate());
    // The .ferris directory must be accessible to its owner only. This check needs a POSIX file
    // system.
    assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(ferrisFile("DES").getParentFile().toPath())));
  }

  @Test
  public void takesTheClasspathFileFirst() {
    // The Blowfish key is read from the classpath, so no tmpdir file may be written for it.
    assertArrayEquals(new byte[] { 10, -20, 30, -40 }, new KeyMaterialLocatorByDefault("Blowfish").locate());
    assertFalse(ferrisFile("Blowfish").exists());
  }

  @Test
  public void replacesAFileThatDoesNotDecode() throws Exception {
    File file = ferrisFile("DES");
    file.getParentFile().mkdirs();
    try (FileWriter writer = new FileWriter(file)) {
      writer.write("not a key");
    }
    byte[] key = new KeyMaterialLocatorByDefault("DES").locate();
    assertEquals(8, key.length);
    assertArrayEquals(key, new KeyMaterial().xmlDecode(file));
    // The file that did not decode is expected to be moved aside, under a name starting with
    // ferris-DES.xml., rather than deleted.
    File[] kept = file.getParentFile().listFiles((dir, name) -> name.startsWith("ferris-DES.xml."));
    assertEquals("not a key", new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8));
  }

}
