/*
 * Source of raw key bytes; implementations choose where from.
 */
package org.obtarix.crypto;

public interface KeyMaterialLocator {
  public byte[] locate();
}
