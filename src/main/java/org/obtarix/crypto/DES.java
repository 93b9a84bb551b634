package org.obtarix.crypto;

/**
 * Implementation of CipherAbstract that uses DES algorithm.
 */
public class DES extends CipherAbstract {

  public DES(KeyMaterialLocator keyMaterialLocator) {
    super(keyMaterialLocator);
  }

  @Override
  public String getAlgorithm() {
    return "DES";
  }

}
