/*
 * Swing applet that encrypts or decrypts the typed text with DES or Blowfish, shows the result
 * (Base64 after encryption) and shows the key bytes used. Each component is created once by its
 * getter and cached in a field, and init builds the whole tree through getJContentPane and
 * getContentPanel. Both buttons route to actionPerformed, which reads the input and the optional
 * key text, hands the key text to the locator for the chosen algorithm, runs the cipher and fills
 * the results and key fields. One locator per algorithm lives as long as the applet, so a key
 * generated on one click is reused on the next.
 */
package org.obtarix.crypto.applet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.obtarix.crypto.Blowfish;
import org.obtarix.crypto.DES;

/**
 * The applet is its own listener for both buttons and tells them apart by action command.
 */
public class Applet extends JApplet implements ActionListener {
	
	private Logger log = Logger.getLogger( getClass() );

	private static final long serialVersionUID = 2378423767489L;
	private JPanel jContentPane = null;
	private JPanel contentPanel = null;
	private JLabel inputLabel = null;
	private JTextField inputText = null;
	private JLabel algorithmLabel = null;
	private JRadioButton desRadioButton = null;
	private JRadioButton blowfishRadioButton = null;
	private JLabel operationLabel = null;
	private JPanel buttonPanel = null;
	private JButton encryptButton = null;
	private JButton decryptButton = null;
	private JLabel resultsLabel = null;
	private JTextField resultsText = null;
	/**
	 * Groups the two algorithm radios so at most one is selected; none is selected at start, which
	 * actionPerformed handles with a prompt.
	 */
	private ButtonGroup radioButtonGroup;
	private JLabel tempKeyMaterialLabel = null;
	private JTextField tempKeyMaterialText = null;
	/**
	 * Created lazily and kept for the applet's lifetime so a generated key survives between
	 * encrypt and decrypt clicks.
	 */
	private KeyMaterialLocatorAbstract keyMaterialLocatorForBlowfish;
	private KeyMaterialLocatorAbstract keyMaterialLocatorForDES;
	
	/**
	 * Both radio getters add their button to this shared group, so it must be the same instance
	 * each time.
	 */
	private ButtonGroup getRadioButtonGroup() {
		if ( radioButtonGroup == null ) {
			radioButtonGroup = new ButtonGroup();
		}
		return radioButtonGroup;		
	}

	/**
	 * This method initializes this applet
	 */
	@Override
	public void init() {
		// Building the content pane creates every component through the lazy getters, so nothing
		// exists before init runs.
		this.setContentPane(getJContentPane());
		this.setSize(525, 375);
		this.setPreferredSize( new Dimension(525, 375) );
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(400, 164));
			jContentPane.add(getContentPanel(), BorderLayout.NORTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes contentPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			
			
			// Grid rows are 0 DES radio, 1 Blowfish radio, 2 input, 3 key entry, 4 buttons, 5
			// results, 6 key display, 7 description; column 0 holds labels and column 1 holds
			// fields.
			GridBagConstraints  enterKeyMaterialTextConstraints 		= new GridBagConstraints();
			GridBagConstraints  enterKeyMaterialLabelConstraints 		= new GridBagConstraints();
			// The label field is declared further down the class; Java allows fields to be used
			// before their declaration inside methods.
			enterKeyMaterialLabel = new JLabel();
			enterKeyMaterialLabel.setText("<html>Step #3 (optional)<br>Enter your Key Material byte[] :</html>");
			
			GridBagConstraints  tempKeyMaterialDescriptionConstraints 	= new GridBagConstraints();
			
			GridBagConstraints  tempKeyMaterialTextConstraints 		= new GridBagConstraints();
			GridBagConstraints  tempKeyMaterialLabelConstraints 		= new GridBagConstraints();
			tempKeyMaterialLabel = new JLabel();
			tempKeyMaterialLabel.setText("Temp Key Material:");
			GridBagConstraints  resultsTextConstraints 				= new GridBagConstraints();
			GridBagConstraints  resultsLabelConstraints 				= new GridBagConstraints();
			resultsLabel = new JLabel();
			resultsLabel.setText("Results :");
			GridBagConstraints  buttonPanelConstraints 				= new GridBagConstraints();
			GridBagConstraints  operationLabelConstraints 				= new GridBagConstraints();
			operationLabel = new JLabel();
			operationLabel.setText("<html>Step #4<br>Choose Operation :</html>");
			GridBagConstraints blowfishRadioConstraints 				= new GridBagConstraints();
			GridBagConstraints desRadioConstraints 						= new GridBagConstraints();
			
			GridBagConstraints algorithmLabelConstraints 				= new GridBagConstraints();
			algorithmLabel = new JLabel();
			
			algorithmLabel.setText("<html>Step #1<br>Select Algorithm :</html>");
			GridBagConstraints inputTextConstraints 					= new GridBagConstraints();
			GridBagConstraints inputLabelConstraints 					= new GridBagConstraints();
			inputLabel = new JLabel();
			inputLabel.setText("<html>Step #2<br>Enter clear-text or<br>Base64 encoded string :</html>");
			contentPanel = new JPanel();
			contentPanel.setLayout(new GridBagLayout());
			
			
			enterKeyMaterialTextConstraints.fill 					= GridBagConstraints.HORIZONTAL;
			enterKeyMaterialTextConstraints.gridy 					= 3;
			enterKeyMaterialTextConstraints.weightx 				= 1.0;
			enterKeyMaterialTextConstraints.anchor 					= java.awt.GridBagConstraints.SOUTH;
			enterKeyMaterialTextConstraints.insets 					= new Insets(0, 5, 0, 5);
			enterKeyMaterialTextConstraints.gridx 					= 1;
			
			enterKeyMaterialLabelConstraints.gridx 					= 0;
			enterKeyMaterialLabelConstraints.insets 				= new Insets(22, 5, 0, 5);
			enterKeyMaterialLabelConstraints.gridy 					= 3;
						
			
			// REMAINDER width and height let the description fill the rest of row 7 and everything
			// below it.
			tempKeyMaterialDescriptionConstraints.fill 				= GridBagConstraints.BOTH;
			tempKeyMaterialDescriptionConstraints.gridy 			= 7;
			tempKeyMaterialDescriptionConstraints.weightx 			= 0.0D;
			tempKeyMaterialDescriptionConstraints.weighty 			= 0.0D;
			tempKeyMaterialDescriptionConstraints.insets 			= new Insets(5, 5, 0, 5);
			tempKeyMaterialDescriptionConstraints.gridwidth 		= GridBagConstraints.REMAINDER;
			tempKeyMaterialDescriptionConstraints.gridheight 		= GridBagConstraints.REMAINDER;
			tempKeyMaterialDescriptionConstraints.anchor 			= GridBagConstraints.CENTER;
			tempKeyMaterialDescriptionConstraints.gridx 			= 1;
			
			tempKeyMaterialTextConstraints.fill 					= GridBagConstraints.HORIZONTAL;
			tempKeyMaterialTextConstraints.gridy 					= 6;
			tempKeyMaterialTextConstraints.weightx 					= 1.0;
			tempKeyMaterialTextConstraints.insets 					= new Insets(5, 5, 0, 5);
			tempKeyMaterialTextConstraints.anchor 					= java.awt.GridBagConstraints.SOUTH;
			tempKeyMaterialTextConstraints.gridx 					= 1;
			tempKeyMaterialLabelConstraints.gridx 					= 0;
			tempKeyMaterialLabelConstraints.insets 					= new Insets(5, 5, 0, 5);
			tempKeyMaterialLabelConstraints.anchor 					= java.awt.GridBagConstraints.WEST;
			tempKeyMaterialLabelConstraints.gridy 					= 6;
			
			resultsTextConstraints.fill 							= GridBagConstraints.HORIZONTAL;
			resultsTextConstraints.gridy 							= 5;
			resultsTextConstraints.weightx 							= 1.0;
			resultsTextConstraints.insets 							= new Insets(0, 5, 0, 5);
			resultsTextConstraints.anchor 							= java.awt.GridBagConstraints.SOUTH;
			resultsTextConstraints.gridx 							= 1;
			resultsLabelConstraints.gridx 							= 0;
			resultsLabelConstraints.anchor 							= java.awt.GridBagConstraints.WEST;
			resultsLabelConstraints.insets 							= new Insets(25, 5, 0, 5);
			resultsLabelConstraints.gridy 							= 5;
			buttonPanelConstraints.gridx	 						= 1;
			buttonPanelConstraints.fill 							= GridBagConstraints.HORIZONTAL;
			buttonPanelConstraints.insets 							= new Insets(0, 0, 0, 0);
			buttonPanelConstraints.anchor 							= java.awt.GridBagConstraints.SOUTH;
			buttonPanelConstraints.gridy 							= 4;
			operationLabelConstraints.gridx 						= 0;
			operationLabelConstraints.anchor 						= java.awt.GridBagConstraints.WEST;
			operationLabelConstraints.insets 						= new Insets(22, 5, 0, 5);
			operationLabelConstraints.gridy 						= 4;
			blowfishRadioConstraints.gridx 							= 1;
			blowfishRadioConstraints.anchor 						= java.awt.GridBagConstraints.WEST;
			blowfishRadioConstraints.gridy 							= 1;
			desRadioConstraints.gridx 								= 1;
			desRadioConstraints.anchor 								= java.awt.GridBagConstraints.WEST;
			desRadioConstraints.insets 								= new Insets(10, 0, 0, 0);
			desRadioConstraints.gridy 								= 0;
			algorithmLabelConstraints.gridx 						= 0;
			algorithmLabelConstraints.anchor 						= java.awt.GridBagConstraints.WEST;
			algorithmLabelConstraints.insets 						= new Insets(10, 5, 0, 5);
			algorithmLabelConstraints.gridy 						= 0;
			inputTextConstraints.fill 								= GridBagConstraints.HORIZONTAL;
			inputTextConstraints.gridy 								= 2;
			inputTextConstraints.weightx 							= 1.0;
			inputTextConstraints.insets 							= new Insets(0, 5, 0, 5);
			inputTextConstraints.anchor 							= java.awt.GridBagConstraints.SOUTH;
			inputTextConstraints.gridx 								= 1;
			inputLabelConstraints.insets 							= new Insets(0, 5, 0, 5);
			inputLabelConstraints.anchor 							= java.awt.GridBagConstraints.WEST;
			inputLabelConstraints.gridy 							= 2;
			inputLabelConstraints.gridx 							= 0;
			inputLabelConstraints.fill 								= GridBagConstraints.BOTH;
			
			
			
			
			// Placement comes from each component's gridx and gridy, so the order of these add
			// calls does not move anything on screen.
			contentPanel.add(inputLabel, inputLabelConstraints);
			contentPanel.add(getInputText(), inputTextConstraints);
			contentPanel.add(algorithmLabel, algorithmLabelConstraints);
			contentPanel.add(getDesRadioButton(), desRadioConstraints);
			contentPanel.add(getBlowfishRadioButton(), blowfishRadioConstraints);
			contentPanel.add(operationLabel, operationLabelConstraints);
			contentPanel.add(getButtonPanel(), buttonPanelConstraints);
			contentPanel.add(resultsLabel, resultsLabelConstraints);
			contentPanel.add(getResultsText(), resultsTextConstraints);
			
			contentPanel.add(tempKeyMaterialLabel, tempKeyMaterialLabelConstraints);
			contentPanel.add(getTempKeyMaterialText(), tempKeyMaterialTextConstraints);
			contentPanel.add(getTempKeyMaterialDescriptionTextPane(), tempKeyMaterialDescriptionConstraints);
			contentPanel.add(enterKeyMaterialLabel, enterKeyMaterialLabelConstraints);
			contentPanel.add(getEnterKeyMaterialText(), enterKeyMaterialTextConstraints);
			
		}
		return contentPanel;
	}

	/**
	 * This method initializes inputText	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getInputText() {
		if (inputText == null) {
			inputText = new JTextField();
		}
		return inputText;
	}

	/**
	 * This method initializes desRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getDesRadioButton() {
		if (desRadioButton == null) {
			desRadioButton = new JRadioButton();
			desRadioButton.setText("DES and Base64");
			// Joining the shared group makes selecting DES deselect Blowfish and the other way
			// round.
			getRadioButtonGroup().add( desRadioButton );			
		}
		return desRadioButton;
	}

	/**
	 * This method initializes blowfishRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getBlowfishRadioButton() {
		if (blowfishRadioButton == null) {
			blowfishRadioButton = new JRadioButton();
			blowfishRadioButton.setText("Blowfish and Base64");
			getRadioButtonGroup().add( blowfishRadioButton );			
		}
		return blowfishRadioButton;
	}

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			// Left alignment with no vertical gap keeps the buttons lined up with the text fields
			// in column 1.
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setVgap(0);
			buttonPanel = new JPanel();
            buttonPanel.setLayout(flowLayout);
            buttonPanel.add(getEncryptButton(), null);
            buttonPanel.add(getDecryptButton(), null);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes encryptButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getEncryptButton() {
		if (encryptButton == null) {
			encryptButton = new JButton();
			encryptButton.setText("Encrypt");
			// This string must match the "encrypt" literal tested in actionPerformed, or clicks do
			// nothing.
			encryptButton.setActionCommand("encrypt");
			encryptButton.addActionListener( this );
		}
		return encryptButton;
	}

	/**
	 * This method initializes decryptButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDecryptButton() {
		if (decryptButton == null) {
			decryptButton = new JButton();
			decryptButton.setText("Decrypt");
			// Must match the "decrypt" literal tested in actionPerformed.
			decryptButton.setActionCommand("decrypt");
			decryptButton.addActionListener(this);
		}
		return decryptButton;
	}

	/**
	 * This method initializes resultsText	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getResultsText() {
		if (resultsText == null) {
			resultsText = new JTextField();
		}
		return resultsText;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		
		// The input is read once before any branch, so edits made while a dialog is open do not
		// affect this click.
		String input = getInputText().getText();
		// Cleared first so that after an exception or a missing algorithm the field stays empty
		// and no stale result is shown.
		getResultsText().setText("");
		
		try {
			
			// Blank or whitespace-only key text becomes null, which makes the locator fall back to
			// its generated key.
			String keyMaterialByteArray = getEnterKeyMaterialText().getText().trim();
			if ( keyMaterialByteArray.length() == 0 ) {
				keyMaterialByteArray = null;
			}
			// Logs only whether a key was typed, never the key bytes themselves.
			log.info( "User Key Material: " + (keyMaterialByteArray == null ? "none" : "provided") );
			
			if ( "encrypt".equals(e.getActionCommand())  ) {
				
				log.info( "encrypt" );
			
				if ( getDesRadioButton().isSelected() ) {
					
					// DES
					getKeyMaterialLocatorForDES().setEncoded( keyMaterialByteArray );
					// The locator is updated before the cipher is built from it, so the cipher
					// sees this click's key choice.
					DES des = new DES( getKeyMaterialLocatorForDES() );
					byte[] bytes = des.encrypt(input);
					// Base64 output is ASCII, so turning it into a String with the default charset
					// keeps every character intact.
					String b64 = new String( new Base64().encode(bytes) );
					getResultsText().setText(b64);
					// Arrays.toString gives text such as "[12, -3, 7]", the same form setEncoded
					// parses, so it can be pasted back into the key field to decrypt later.
					getTempKeyMaterialText().setText( Arrays.toString(getKeyMaterialLocatorForDES().locate()) );
										
				} else if ( getBlowfishRadioButton().isSelected() ) {
					
					// Blowfish
					getKeyMaterialLocatorForBlowfish().setEncoded( keyMaterialByteArray );
					Blowfish blowfish = new Blowfish( getKeyMaterialLocatorForBlowfish() );
					byte[] bytes = blowfish.encrypt(input);
					String b64 = new String( new Base64().encode(bytes) );
					getResultsText().setText(b64);
					getTempKeyMaterialText().setText( Arrays.toString(getKeyMaterialLocatorForBlowfish().locate()) );
					
				} else {
					// Reached when neither radio is selected, so no cipher runs and the results
					// field stays empty.
					JOptionPane.showMessageDialog(this, "Select an algorithm");
				}
			
			} else  if ( "decrypt".equals(e.getActionCommand()) ) {
				
				log.info( "decrypt" );

				if ( getDesRadioButton().isSelected() ) {
					
					// DES
					getKeyMaterialLocatorForDES().setEncoded( keyMaterialByteArray );
					// The input is Base64-decoded before the cipher is built; text that is not
					// Base64 yields bytes the cipher cannot decrypt, and the failure lands in the
					// catch below.
					byte[] bytes = new Base64().decode(input.getBytes());
					DES des = new DES( getKeyMaterialLocatorForDES() );
					String results = des.decrypt( bytes );
					getResultsText().setText(results);
					// Shows the key actually used, which is the generated one from an earlier
					// encrypt when no key was typed.
					getTempKeyMaterialText().setText( Arrays.toString(getKeyMaterialLocatorForDES().locate()) );
					
				} else if ( getBlowfishRadioButton().isSelected() ) {
					
					// Blowfish
					getKeyMaterialLocatorForBlowfish().setEncoded( keyMaterialByteArray );
					byte[] bytes = new Base64().decode(input.getBytes());
					Blowfish blowfish = new Blowfish( getKeyMaterialLocatorForBlowfish() );
					String results = blowfish.decrypt( bytes );
					getResultsText().setText(results);
					getTempKeyMaterialText().setText( Arrays.toString(getKeyMaterialLocatorForBlowfish().locate()) );
					
				} else {
					JOptionPane.showMessageDialog(this, "Select an algorithm");
				}
			
			}
			
		} catch (Throwable t) {
			// Any Throwable, for example a NumberFormatException from bad key text or a cipher
			// failure after decrypting with the wrong key, is turned into its full stack trace
			// text and shown in an error dialog instead of escaping the event thread.
			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter( writer );
			t.printStackTrace( pw );
			pw.flush();
			JOptionPane.showMessageDialog( this, writer.toString(), "Opps", JOptionPane.ERROR_MESSAGE );
		}
		
	}

	/**
	 * Read-only because it only displays the key bytes the locator returned; typed keys go in the
	 * separate entry field.
	 */
	private JTextField getTempKeyMaterialText() {
		if (tempKeyMaterialText == null) {
			tempKeyMaterialText = new JTextField();
			tempKeyMaterialText.setEditable(false);
		}
		return tempKeyMaterialText;
	}

	/**
	 * One Blowfish locator per applet, so its cached generated key persists across clicks.
	 */
	private KeyMaterialLocatorAbstract getKeyMaterialLocatorForBlowfish() {
		if ( keyMaterialLocatorForBlowfish == null ) {
			keyMaterialLocatorForBlowfish = new KeyMaterialLocatorForBlowfish();
		}
		return keyMaterialLocatorForBlowfish;
	}
	/**
	 * Declared here but built and laid out by getContentPanel.
	 */
	private JTextPane tempKeyMaterialDescriptionTextPane = null;
	private JLabel enterKeyMaterialLabel = null;
	private JTextField enterKeyMaterialText = null;
	
	/**
	 * One DES locator per applet, kept apart from the Blowfish one because each algorithm needs
	 * its own kind of key.
	 */
	private KeyMaterialLocatorAbstract getKeyMaterialLocatorForDES() {
		if ( keyMaterialLocatorForDES == null ) {
			keyMaterialLocatorForDES = new KeyMaterialLocatorForDES();
		}
		return keyMaterialLocatorForDES;
	}

	private JTextPane getTempKeyMaterialDescriptionTextPane() {
		if ( tempKeyMaterialDescriptionTextPane == null ) {
			tempKeyMaterialDescriptionTextPane = new JTextPane();
			// Explains why the displayed key bytes must be kept in order to decrypt later.
			tempKeyMaterialDescriptionTextPane.setText(getTempKeyMaterialDescription());
			tempKeyMaterialDescriptionTextPane.setEnabled(true);
			tempKeyMaterialDescriptionTextPane.setFont( new Font("Arial", Font.PLAIN, 10) );
			// A fixed preferred height of 80 keeps the pane from growing to the full length of its
			// text inside the grid.
			tempKeyMaterialDescriptionTextPane.setPreferredSize(new Dimension(50, 80));
			tempKeyMaterialDescriptionTextPane.setEditable(false);
		}
		return tempKeyMaterialDescriptionTextPane;
	}

	/**
	 * Builds the description as one paragraph by chaining appends.
	 */
	private String getTempKeyMaterialDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append( "The Temp Key Material is a secret byte[] which" ).append( " you" )
		.append( " should keep safe. It is used by the algorithm" )
		.append( " to perform the encryption and decryption.  The same" )
		.append( " Temp Key Material byte[] used for encryption MUST" )
		.append( " also be used for decryption. If you try to decrypt" )
		.append( " with a different key, the decryption will fail." )
		.append( "You should save this Temp Key Material value and" )
		.append( " implement a org.ferrs.crypto.KeyMaterialLocator " )
		.append( " to return it." );
		return sb.toString();
	}

	/**
	 * Editable field for key bytes in the form "[12, -3, 7]"; an empty field means the generated
	 * key is used.
	 */
	private JTextField getEnterKeyMaterialText() {
		if (enterKeyMaterialText == null) {
			enterKeyMaterialText = new JTextField();
			
		}
		return enterKeyMaterialText;
	}

}
