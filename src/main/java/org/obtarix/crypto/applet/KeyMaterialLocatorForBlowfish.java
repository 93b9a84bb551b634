package org.obtarix.crypto.applet;

/**
 * Implementation of KeyMaterialLocator that uses Blowfish algorithm.
 */
public class KeyMaterialLocatorForBlowfish extends KeyMaterialLocatorAbstract {

	@Override
	public String getAlgorithm() {
		return "Blowfish";
	}
	
}
