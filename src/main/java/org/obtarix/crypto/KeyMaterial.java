/*
 * Writes one byte array to a file with java.beans XML encoding, and reads it back from a file or a
 * stream. Writing is strict: encoder and I/O errors become RuntimeException. Reading is lenient:
 * any error, null or empty array is logged as a warning and returned as null.
 */
package org.obtarix.crypto;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class KeyMaterial {

  private static Logger log = Logger.getLogger(KeyMaterial.class);

  public void xmlEncode(byte[] encoded, File file)
  {
    log.info("ENTER: xmlEncode()");
 
    OutputStream os = null;
    XMLEncoder encoder = null;
   
    try {
      log.debug("new FileOutputStream(" + file + ")");
      os = new FileOutputStream(file); 
      log.debug("new XMLEncoder()");
      encoder = new XMLEncoder(os);
      // Errors the encoder would only report to its listener are rethrown, so a failed write
      // reaches the caller.
      encoder.setExceptionListener(new ExceptionListener() {
        public void exceptionThrown(Exception e) {
          throw new RuntimeException(e.getMessage(), e);
        }
      });
    
      log.info("Write byte[] to " + file);
      encoder.writeObject(encoded);
    
      log.debug("Flush and close XMLEncoder/OutputStream");
      encoder.flush();
      encoder.close(); 
      // Nulling each reference after a good close keeps the finally block from closing it again;
      // finally only acts when an exception cut this sequence short.
      encoder = null;
      os.close();
      os = null;
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e.getMessage(), e);
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage(), e);
    } finally {
      // Close errors are swallowed here so they don't mask the exception already propagating.
      if (encoder != null) try {  encoder.close(); encoder = null; } catch (Throwable ignore) {}
      if (os != null) try { os.close(); os = null; } catch (Throwable ignore) {}
    }
  }

  public byte[] xmlDecode(File file)
  {
    log.info("ENTER: xmlDecode(File)");

    byte[] bytes = null;

    try {
      // A missing file is logged and gives null, the same result as an undecodable one.
      bytes = xmlDecode(new FileInputStream(file));
    } catch (FileNotFoundException e) {
      log.warn(e.getMessage(), e);
    }

    return bytes;
  }

  public byte[] xmlDecode(InputStream inputStream)
  {
    log.info("ENTER: xmlDecode(InputStream)");

    byte[] bytes = null;

    XMLDecoder decoder = null;
    InputStream is = inputStream;

    try {
      log.debug("new XMLDecoder()");
      decoder = new XMLDecoder(is);
      decoder.setExceptionListener(new ExceptionListener() {
        public void exceptionThrown(Exception e) {
          throw new RuntimeException(e.getMessage(), e);
        }
      });
   
      log.info("Read byte[] ");
      // A top-level object that is not a byte array fails this cast, which the catch below also
      // turns into null.
      bytes = (byte[]) decoder.readObject();
   
      log.info("Error check byte[] ");
      if (bytes == null) {
        throw new RuntimeException("Byte [] decoded is NULL");
      } else if (bytes.length == 0) {
        throw new RuntimeException("Byte [] decoded is zero length");
      }
   
      log.debug("Close XMLDecoder/OutputStream"); 
      decoder.close();
      decoder = null;
      is.close();
      is = null;

      log.info("Return byte[] length=" + bytes.length);

    } catch (Throwable t) { 
      log.warn(t.getMessage(), t); 
      bytes = null;
    } finally {
      if (decoder != null) try { decoder.close(); decoder = null; } catch (Throwable ignore) {}
      if (is != null) try { is.close(); is = null; } catch (Throwable ignore) {}
    }

    return bytes;
  }
  
}
