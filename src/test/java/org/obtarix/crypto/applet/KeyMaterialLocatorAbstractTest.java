/*
 * Tests how the applet's key locators parse a typed key list and when they keep their own
 * generated key.
 */
package org.obtarix.crypto.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class KeyMaterialLocatorAbstractTest {

	@Test
	public void setEncodedParsesTheByteList() {
		KeyMaterialLocatorAbstract locator = new KeyMaterialLocatorForDES();
		// Surrounding spaces are tolerated, and negative values are kept.
		locator.setEncoded( " [1, -2, 3] " );
		assertArrayEquals( new byte[] { 1, -2, 3 }, locator.locate() );
	}

	@Test( expected = NumberFormatException.class )
	public void setEncodedRefusesATokenThatIsNoByte() {
		new KeyMaterialLocatorForDES().setEncoded( "[1, two]" );
	}

	@Test
	public void theKeyIsMadeOnceAndKept() {
		KeyMaterialLocatorAbstract locator = new KeyMaterialLocatorForBlowfish();
		byte[] generated = locator.locate();
		// A Blowfish locator generates a 16-byte key and returns the same array on later calls.
		assertEquals( 16, generated.length );
		assertSame( generated, locator.locate() );
		locator.setEncoded( "[1, 2, 3, 4]" );
		locator.setEncoded( null );
		// After a typed key and then null, locate returns the array generated first, not a new
		// one.
		assertSame( generated, locator.locate() );
	}

}
