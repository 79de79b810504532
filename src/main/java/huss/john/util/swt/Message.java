/*
 * Wraps an error text in a Runnable whose run shows it through Main.showMessage.
 */
package huss.john.util.swt;

import huss.john.chordchartwizard.ui.Main;

/**
 * Shows an error message to the user.  Background threads hand it to Display.syncExec.
 */
public class Message implements Runnable {
	private String _message;

	public Message(String message) {
		_message = message;
	}

	public void run() {
		Main.showMessage(_message);
	}
}
