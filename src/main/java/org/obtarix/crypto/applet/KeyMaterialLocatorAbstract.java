/*
 * Supplies key bytes to a cipher: setEncoded stores bytes the user typed, and locate returns them,
 * or else generates a key for the subclass's getAlgorithm once and caches it on this instance.
 */
package org.obtarix.crypto.applet;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.log4j.Logger;
import org.obtarix.crypto.KeyMaterialLocator;

/**
 * Returns the key material entered by the user, or generates
 * key material at runtime when none was entered.
 */
public abstract class KeyMaterialLocatorAbstract implements KeyMaterialLocator {
	
	private Logger log = Logger.getLogger( getClass() );
	private byte[] userEncoded = null;

	public KeyMaterialLocatorAbstract() {
		super();
	}
	
	/**
	 * Parses text such as "[12, -3, 7]" by stripping brackets, splitting on commas and passing
	 * each trimmed token to Byte.valueOf, so non-numbers or values outside -128..127 throw
	 * NumberFormatException; null clears the user bytes.
	 */
	public void setEncoded( String array ) {
		if ( array == null ) {
			userEncoded = null;
		} else {
			array = array.trim();
			if ( array.startsWith("[") ) {
				array = array.substring(1).trim();
			}
			if ( array.endsWith("]") ) {
				// Cuts at the first ']', dropping anything after it.
				array = array.substring( 0, array.indexOf(']') ).trim();
			}
			String[] tokens = array.split(",");
			if ( tokens != null && tokens.length > 0 ) {
				userEncoded = new byte[ tokens.length ];
				for ( int i=0; i < tokens.length; i++ ) {
					userEncoded[i] = Byte.valueOf( tokens[i].trim() );
				}
			}
		}
	}

	private byte[] generatedEncoded = null;
	
	/**
	 * User bytes take precedence; after they are cleared, the earlier generated key is returned
	 * rather than a new one.
	 */
	public byte[] locate() {
		if ( userEncoded != null ) {
			return userEncoded;
		} else if ( generatedEncoded == null ) {
			
	    	// Get the KeyGenerator
	    	log.info( "KeyGenerator.getInstance()" );
	    	KeyGenerator kgen;
			try {
				kgen = KeyGenerator.getInstance( getAlgorithm() );
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
	
			// Generate the secret key
			log.info( "generateKey()" );
			SecretKey skey = kgen.generateKey();
			log.info( "getEncoded()" );
			generatedEncoded = skey.getEncoded();
			log.info( "cleanup" );
			kgen = null;
			skey = null;
			
	    }
		return generatedEncoded;
	}
	
	public abstract String getAlgorithm();


}
