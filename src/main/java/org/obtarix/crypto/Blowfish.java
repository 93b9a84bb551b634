package org.obtarix.crypto;

/**
 * Implementation of CipherAbstract that uses Blowfish algorithm.
 */
public class Blowfish extends CipherAbstract {

  public Blowfish(KeyMaterialLocator keyMaterialLocator) {
    super(keyMaterialLocator);
  }

  @Override
  public String getAlgorithm() {
    return "Blowfish";
  }

}
