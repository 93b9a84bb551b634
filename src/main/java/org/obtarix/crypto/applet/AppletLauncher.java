package org.obtarix.crypto.applet;

import javax.swing.JFrame;

/**
 * Stands in for the applet host (a browser's applet viewer): creates the
 * Applet, calls init() and start(), and shows it in a window of its size.
 */
public class AppletLauncher {

	public static void main( String[] args ) {
		Applet applet = new Applet();
		applet.init();
		applet.start();
		JFrame frame = new JFrame( "Security" );
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		frame.setContentPane( applet );
		frame.pack();
		frame.setVisible( true );
	}

}
