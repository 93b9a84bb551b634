/*
 * Checks that KeyMaterial writes bytes, negative ones included, to an XML file and reads them back
 * from either a File or a stream.
 */
package org.obtarix.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyMaterialTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void bytesGoToAnXmlFileAndComeBack() throws Exception {
    byte[] bytes = { 1, -2, 127, -128 };
    File file = new File(folder.getRoot(), "key.xml");
    new KeyMaterial().xmlEncode(bytes, file);
    assertArrayEquals(bytes, new KeyMaterial().xmlDecode(file));
    assertArrayEquals(bytes, new KeyMaterial().xmlDecode(new FileInputStream(file)));
    // A missing file and an encoded empty array both decode to null, not to an empty array.
    assertNull(new KeyMaterial().xmlDecode(new File(folder.getRoot(), "missing.xml")));
    new KeyMaterial().xmlEncode(new byte[0], file);
    assertNull(new KeyMaterial().xmlDecode(file));
  }

}
