package org.obtarix.crypto.applet;

/**
 * Implementation of KeyMaterialLocator that uses DES algorithm.
 */
public class KeyMaterialLocatorForDES extends KeyMaterialLocatorAbstract {

	@Override
	public String getAlgorithm() {
		return "DES";
	}
	
}
