/*
 * Holds the application name and the install flag, and routes the system application menu's About,
 * Preferences and Quit items to an IMacMain window's action methods. hookMenu takes over those
 * three items in place.
 */
package huss.john.chordchartwizard;

import huss.john.util.swt.IMacMain;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The set creator's name, and its ties to the macOS application menu.
 */
public class Launcher2 {
	public static String appName = "Chord Chart Wizard";

	/** True only on the first start after an install. */
	public static boolean wasJustInstalled = false;

	/**
	 * Joins the application menu's About, Preferences and Quit items to the window's actions.
	 * Does nothing where the display has no application menu.
	 */
	public static void hookMenu(final IMacMain main) {
		Menu systemMenu = Display.getDefault().getSystemMenu();
		if (systemMenu == null)
			return;
		MenuItem[] items = systemMenu.getItems();
		for (int i = 0; i < items.length; i++) {
			final int id = items[i].getID();
			if (id != SWT.ID_ABOUT && id != SWT.ID_PREFERENCES && id != SWT.ID_QUIT)
				continue;
			// The items' existing selection listeners are removed first, so a choice runs only the
			// window's action.
			Listener[] old = items[i].getListeners(SWT.Selection);
			for (int j = 0; j < old.length; j++)
				items[i].removeListener(SWT.Selection, old[j]);
			items[i].addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// Any item that is neither About nor Preferences is Quit, since the loop
					// skipped all the others.
					if (id == SWT.ID_ABOUT)
						main.aboutActionPerformed();
					else if (id == SWT.ID_PREFERENCES)
						main.prefsActionPerformed();
					else
						main.exitActionPerformed();
				}
			});
		}
	}
}
