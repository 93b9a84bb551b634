/*
 * Drives the applet's Swing controls through reflection on its private fields. A test picks an
 * algorithm, types text, clicks Encrypt or Decrypt, and reads either the Base64 result or the
 * dialog the click opens. Each test gets a fresh, initialised Applet. The round trips check that a
 * key appears in Temp Key Material and that a key typed in Step #3 is the one used. They also
 * check that errors show a dialog without breaking later clicks.
 */
package org.obtarix.crypto.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.Test;
import org.obtarix.crypto.DES;

/**
 * Drives a real Applet: needs a display (the README runs the tests under xvfb-run).
 */
public class AppletTest {

	private static final String KEY = "[1, 2, 3, 4, 5, 6, 7, 8]";
	/**
	 * Matches a bracketed list such as [1, -2, 3]: one or more signed integers separated by a
	 * comma and a space.
	 */
	private static final String BYTE_LIST = "\\[-?\\d+(, -?\\d+)*\\]";

	private Applet applet;

	@Before
	public void init() {
		applet = new Applet();
		applet.init();
	}

	@SuppressWarnings("unchecked")
	private <T> T field( String name ) throws Exception {
		// getDeclaredField finds only fields declared in Applet itself, so the name must match
		// such a field exactly.
		Field field = Applet.class.getDeclaredField( name );
		field.setAccessible( true );
		return (T) field.get( applet );
	}

	private void type( String name, String text ) throws Exception {
		this.<JTextComponent>field( name ).setText( text );
	}

	private String text( String name ) throws Exception {
		return this.<JTextComponent>field( name ).getText();
	}

	/** Clicks the button on the event thread; returns the title and message of the dialog it shows, or null. */
	private String click( String name ) throws Exception {
		AbstractButton button = field( name );
		// The click is queued, not waited on. A modal dialog it opens runs its own event loop, so
		// the task queued next runs while the dialog is showing and can read and close it.
		SwingUtilities.invokeLater( button::doClick );
		String[] dialog = { null };
		SwingUtilities.invokeAndWait( () -> {
			for ( Window window : Window.getWindows() ) {
				if ( window instanceof JDialog && window.isShowing() ) {
					// A JOptionPane dialog holds its option pane as the first component of its
					// content pane.
					JOptionPane pane = (JOptionPane) ( (JDialog) window ).getContentPane().getComponent( 0 );
					// For example, a missing algorithm gives "Message: Select an algorithm".
					dialog[0] = ( (JDialog) window ).getTitle() + ": " + pane.getMessage();
					window.dispose();
				}
			}
		} );
		// This empty task, queued after the dialog closes, lets the click handler finish before
		// the result fields are read.
		SwingUtilities.invokeAndWait( () -> { } );
		return dialog[0];
	}

	private String encryptThenDecrypt( String radioButton, String clearText ) throws Exception {
		this.<JRadioButton>field( radioButton ).setSelected( true );
		type( "inputText", clearText );
		assertNull( click( "encryptButton" ) );
		String base64 = text( "resultsText" );
		// Encrypt must produce non-empty Base64, which is then fed back in as Decrypt's input.
		assertTrue( base64.length() > 0 && Base64.isBase64( base64 ) );
		type( "inputText", base64 );
		assertNull( click( "decryptButton" ) );
		assertEquals( clearText, text( "resultsText" ) );
		return base64;
	}

	/**
	 * Recurses only into containers that are not labels, buttons or text components, appending
	 * their texts in component order.
	 */
	private static void collectTexts( Container container, StringBuilder texts ) {
		for ( Component component : container.getComponents() ) {
			if ( component instanceof JLabel ) {
				texts.append( ( (JLabel) component ).getText() );
			} else if ( component instanceof AbstractButton ) {
				texts.append( ( (AbstractButton) component ).getText() );
			} else if ( component instanceof JTextComponent ) {
				texts.append( ( (JTextComponent) component ).getText() );
			} else if ( component instanceof Container ) {
				collectTexts( (Container) component, texts );
			}
		}
	}

	@Test
	public void initShowsEveryStep() {
		StringBuilder texts = new StringBuilder();
		collectTexts( applet.getContentPane(), texts );
		for ( String text : new String[] { "Step #1", "DES and Base64", "Blowfish and Base64", "Step #2",
				"Step #3 (optional)", "Step #4", "Encrypt", "Decrypt", "Results :", "Temp Key Material:",
				"The Temp Key Material is a secret byte[]" } ) {
			assertTrue( text, texts.toString().contains( text ) );
		}
	}

	@Test
	public void desEncryptsWithARunTimeKeyAndDecryptsBack() throws Exception {
		encryptThenDecrypt( "desRadioButton", "Héllo wörld" );
		assertTrue( text( "tempKeyMaterialText" ).matches( BYTE_LIST ) );
	}

	@Test
	public void blowfishEncryptsWithARunTimeKeyAndDecryptsBack() throws Exception {
		encryptThenDecrypt( "blowfishRadioButton", "blowfish text" );
		assertTrue( text( "tempKeyMaterialText" ).matches( BYTE_LIST ) );
	}

	@Test
	public void keyMaterialTypedInStep3IsTheKey() throws Exception {
		type( "enterKeyMaterialText", KEY );
		String base64 = encryptThenDecrypt( "desRadioButton", "keyed text" );
		// The typed list is echoed into Temp Key Material, and a plain DES built on the same bytes
		// decrypts the result, which proves the typed key was used.
		assertEquals( KEY, text( "tempKeyMaterialText" ) );
		byte[] key = { 1, 2, 3, 4, 5, 6, 7, 8 };
		assertEquals( "keyed text", new DES( () -> key ).decrypt( Base64.decodeBase64( base64 ) ) );
	}

	@Test
	public void noAlgorithmAsksForOne() throws Exception {
		type( "inputText", "text" );
		assertEquals( "Message: Select an algorithm", click( "encryptButton" ) );
		assertEquals( "Message: Select an algorithm", click( "decryptButton" ) );
	}

	@Test
	public void failuresShowOppsAndTheWindowGoesOn() throws Exception {
		this.<JRadioButton>field( "desRadioButton" ).setSelected( true );
		type( "inputText", "text" );
		type( "enterKeyMaterialText", "[1, two]" );
		// A key list that does not parse fails before any cipher runs, in a dialog titled Opps.
		assertTrue( click( "encryptButton" ).startsWith( "Opps: java.lang.NumberFormatException" ) );

		type( "enterKeyMaterialText", KEY );
		assertNull( click( "encryptButton" ) );
		type( "inputText", text( "resultsText" ) );
		type( "enterKeyMaterialText", "[9, 9, 9, 9, 9, 9, 9, 9]" );
		// Decrypting with a different 8-byte key is expected to fail the padding check.
		assertTrue( click( "decryptButton" ).contains( "javax.crypto.BadPaddingException" ) );

		type( "enterKeyMaterialText", KEY );
		type( "inputText", "not ciphertext" );
		// This text is expected to decode from Base64 to bytes that are not a whole number of
		// blocks.
		assertTrue( click( "decryptButton" ).contains( "javax.crypto.IllegalBlockSizeException" ) );

		// A full round trip after the three failures shows the applet still works.
		encryptThenDecrypt( "desRadioButton", "still working" );
	}

}
