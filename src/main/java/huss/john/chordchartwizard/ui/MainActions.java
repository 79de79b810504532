/*
 * Defines one JFace Action per menu command of the main window, each holding a Main reference and
 * forwarding run() to one Main handler. The actions hold no logic of their own; menu text,
 * mnemonic, accelerator and tooltip are set in each constructor. They are non-static inner
 * classes, so creating one needs an enclosing MainActions instance.
 */
package huss.john.chordchartwizard.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;

public class MainActions
{

	/**
	 * In "&New@Ctrl+N", '&' marks the mnemonic letter and, by JFace convention, the part after '@'
	 * is accelerator text; setAccelerator sets the key itself.
	 */
	public class NewAction extends Action
	{
		Main _window;

		public NewAction (Main window)
		{
			_window = window;
			setText ("&New@Ctrl+N");
			// SWT.MOD1 is Ctrl on most platforms and Command on macOS, so one binding covers both.
			setAccelerator (SWT.MOD1 | 'N');
			setToolTipText ("Create a new file");
		}

		public void run ()
		{
			_window.newActionPerformed ();
		}
	}

	/**
	 * Opens an existing file through Main; the "..." marks that a dialog follows.
	 */
	public class OpenAction extends Action
	{
		Main _window;

		public OpenAction (Main window)
		{
			_window = window;
			setText ("&Open...");
			setAccelerator (SWT.MOD1 | 'O');
			setToolTipText ("Open an existing file");
		}

		public void run ()
		{
			_window.openActionPerformed ();
		}
	}

	/**
	 * Saves the current file through Main under Ctrl/Command+S.
	 */
	public class SaveAction extends Action
	{
		Main _window;

		public SaveAction (Main window)
		{
			_window = window;
			setText ("&Save@Ctrl+S");
			setAccelerator (SWT.MOD1 | 'S');
			setToolTipText ("Save the current file");
		}

		public void run ()
		{
			_window.saveActionPerformed ();
		}
	}

	/**
	 * Has no accelerator, so it is reached only from the menu.
	 */
	public class SaveAsAction extends Action
	{
		Main _window;

		public SaveAsAction (Main window)
		{
			_window = window;
			setText ("Save &As...");
			setToolTipText ("Save the current file under a different name");
		}

		public void run ()
		{
			_window.saveAsActionPerformed ();
		}
	}

	/**
	 * Exports the generated chord chart as a document for editing, bound to MOD1+E.
	 */
	public class ExportAction extends Action
	{
		Main _window;

		public ExportAction (Main window)
		{
			_window = window;
			setText ("&Export Chord Chart As Doc...");
			setAccelerator (SWT.MOD1 | 'E');
			setToolTipText ("Export the generated file for editing...");
		}

		public void run ()
		{
			_window.exportActionPerformed ();
		}
	}

	/**
	 * Prints the chord chart through Main's print handler.
	 */
	public class PrintAction extends Action
	{
		Main _window;

		public PrintAction (Main window)
		{
			_window = window;
			setText ("&Print Chord Chart...");
			setAccelerator (SWT.MOD1 | 'P');
			setToolTipText ("Print the current file");
		}

		public void run ()
		{
			_window.printActionPerformed ();
		}
	}

	/**
	 * Generates a presentation file; no key binding is set.
	 */
	public class MakePresentationAction extends Action
	{
		Main _window;

		public MakePresentationAction (Main window)
		{
			_window = window;
			setText ("Generate &PowerPoint...");
			setToolTipText ("Generate a power point file");
		}

		public void run ()
		{
			_window.makePresentationActionPerformed ();
		}
	}

	/**
	 * Exit and Close below both call exitActionPerformed, so Close (MOD1+W) does the same as Exit.
	 */
	public class ExitAction extends Action
	{
		Main _window;

		public ExitAction (Main window)
		{
			_window = window;
			setText ("E&xit");
			setToolTipText ("Exit Application");
		}

		public void run ()
		{
			_window.exitActionPerformed ();
		}
	}

	public class CloseAction extends Action
	{
		Main _window;

		public CloseAction (Main window)
		{
			_window = window;
			setText ("Close");
			setAccelerator (SWT.MOD1 | 'W');
			setToolTipText ("Close Window");
		}

		public void run ()
		{
			_window.exitActionPerformed ();
		}
	}

	/**
	 * Text and accelerator both name Ctrl+T, the same pattern as New and Save.
	 */
	public class TransposeAction extends Action
	{
		Main _window;

		public TransposeAction (Main window)
		{
			_window = window;
			setText ("&Transpose...@Ctrl+T");
			setAccelerator (SWT.MOD1 | 'T');
			setToolTipText ("Transpose the file to a different key");
		}

		public void run ()
		{
			_window.transposeActionPerformed ();
		}
	}

	/**
	 * Transposes the song to the key it sounds in without a capo, bound to MOD1+U.
	 */
	public class UnCapoAction extends Action
	{
		Main _window;

		public UnCapoAction (Main window)
		{
			_window = window;
			setText ("&Un-Capo...@Ctrl+U");
			setAccelerator (SWT.MOD1 | 'U');
			setToolTipText ("Transpose the song to the actual key it sounds in without a capo");
		}

		public void run ()
		{
			_window.unCapoActionPerformed ();
		}
	}

	/**
	 * Opens chord chart formatting settings, bound to MOD1+K.
	 */
	public class FormatChordChartAction extends Action
	{
		Main _window;

		public FormatChordChartAction (Main window)
		{
			_window = window;
			setText ("Format &Chord Chart...");
			setAccelerator (SWT.MOD1 | 'K');
			setToolTipText ("Configure the formatting for chord charts");
		}

		public void run ()
		{
			_window.formatChordChartActionPerformed ();
		}
	}

	/**
	 * Edits song info such as tempo and time signature, bound to MOD1+I.
	 */
	public class SongInfoAction extends Action
	{
		Main _window;

		public SongInfoAction (Main window)
		{
			_window = window;
			setText ("Song &Info...");
			setAccelerator (SWT.MOD1 | 'I');
			setToolTipText ("Set song info (such as tempo, time signature, musical style)");
		}

		public void run ()
		{
			_window.songInfoActionPerformed ();
		}
	}

	public class WebAction extends Action
	{
		Main _window;

		public WebAction (Main window)
		{
			_window = window;
			setText ("&Web Song Search...");
			setToolTipText ("Search for chord charts on the internet.");
		}

		public void run ()
		{
			// Unlike the others, this calls a static Main method and passes only the window's
			// shell.
			Main.webActionPerformed (_window.getShell ());
		}
	}

	/**
	 * Opens find and replace, bound to MOD1+F.
	 */
	public class FindAction extends Action
	{
		Main _window;

		public FindAction (Main window)
		{
			_window = window;
			setText ("&Find / Replace...");
			setAccelerator (SWT.MOD1 | 'F');
			setToolTipText ("Find or replace text.");
		}

		public void run ()
		{
			_window.findActionPerformed ();
		}
	}

	/**
	 * Lyrics formatting uses MOD1+L and presentation formatting below uses MOD1+J.
	 */
	public class FormatLyricsAction extends Action
	{
		Main _window;

		public FormatLyricsAction (Main window)
		{
			_window = window;
			setText ("Format &Lyrics...");
			setAccelerator (SWT.MOD1 | 'L');
			setToolTipText ("Configure the formatting for lyrics sheets");
		}

		public void run ()
		{
			_window.formatLyricsActionPerformed ();
		}
	}

	public class FormatPowerPointAction extends Action
	{
		Main _window;

		public FormatPowerPointAction (Main window)
		{
			_window = window;
			setText ("Format &PowerPoint...");
			setAccelerator (SWT.MOD1 | 'J');
			setToolTipText ("Configure the formatting for power point presentations");
		}

		public void run ()
		{
			_window.formatPowerPointActionPerformed ();
		}
	}

	/**
	 * The accelerator combines MOD1 with the '?' character itself.
	 */
	public class HelpAction extends Action
	{
		Main _window;

		public HelpAction (Main window)
		{
			_window = window;
			setText ("&Help...@Ctrl+?");
			setAccelerator (SWT.MOD1 | '?');
			setToolTipText ("Read the documentation for Chord Chart Wizard");
		}

		public void run ()
		{
			_window.helpActionPerformed ();
		}
	}

	public class AboutAction extends Action
	{
		Main _window;

		public AboutAction (Main window)
		{
			_window = window;
			setText ("&About...");
			setToolTipText ("About Chord Chart Wizard");
		}

		public void run ()
		{
			_window.aboutActionPerformed ();
		}
	}

	public class InsertCopyrightAction extends Action
	{
		Main _window;

		public InsertCopyrightAction (Main window)
		{
			_window = window;
			// Forwards to Main, which inserts the symbol.
			setText ("&Insert \u00A9 Symbol"); // copyright symbol
			setToolTipText ("Insert Copyright Symbol");
		}

		public void run ()
		{
			_window.insertCopyrightActionPerformed ();
		}
	}

	/**
	 * Preferences use MOD1 with the comma key.
	 */
	public class PrefsAction extends Action
	{
		Main _window;

		public PrefsAction (Main window)
		{
			_window = window;
			setText ("Pre&ferences...");
			setAccelerator (SWT.MOD1 | ',');
			setToolTipText ("Configure application preferences");
		}

		public void run ()
		{
			_window.prefsActionPerformed ();
		}
	}

	/**
	 * Undo is MOD1+Z and Redo adds Shift to the same key.
	 */
	public class UndoAction extends Action
	{
		Main _window;

		public UndoAction (Main window)
		{
			_window = window;
			setText ("&Undo");
			setAccelerator (SWT.MOD1 | 'Z');
			setToolTipText ("Undo the last edit");
		}

		public void run ()
		{
			_window.undoActionPerformed ();
		}
	}

	public class RedoAction extends Action
	{
		Main _window;

		public RedoAction (Main window)
		{
			_window = window;
			setText ("&Redo");
			setAccelerator (SWT.MOD1 | SWT.SHIFT | 'Z');
			setToolTipText ("Redo the last edit");
		}

		public void run ()
		{
			_window.redoActionPerformed ();
		}
	}

	/**
	 * Cut, Copy, Paste and Select All use the usual MOD1+X, C, V and A keys and forward to Main's
	 * clipboard handlers.
	 */
	public class CutAction extends Action
	{
		Main _window;

		public CutAction (Main window)
		{
			_window = window;
			setText ("Cu&t");
			setAccelerator (SWT.MOD1 | 'X');
			setToolTipText ("Cut text to clipboard");
		}

		public void run ()
		{
			_window.cutActionPerformed ();
		}
	}

	public class CopyAction extends Action
	{
		Main _window;

		public CopyAction (Main window)
		{
			_window = window;
			setText ("&Copy");
			setAccelerator (SWT.MOD1 | 'C');
			setToolTipText ("Copy text to clipboard");
		}

		public void run ()
		{
			_window.copyActionPerformed ();
		}
	}

	public class PasteAction extends Action
	{
		Main _window;

		public PasteAction (Main window)
		{
			_window = window;
			setText ("&Paste");
			setAccelerator (SWT.MOD1 | 'V');
			setToolTipText ("Paste text from clipboard");
		}

		public void run ()
		{
			_window.pasteActionPerformed ();
		}
	}

	public class SelectAllAction extends Action
	{
		Main _window;

		public SelectAllAction (Main window)
		{
			_window = window;
			setText ("Select &All");
			setAccelerator (SWT.MOD1 | 'A');
			setToolTipText ("Select all text in the window");
		}

		public void run ()
		{
			_window.selectAllActionPerformed ();
		}
	}
	
	/**
	 * Spell checking has no key binding.
	 */
	public class CheckSpellingAction extends Action
	{
		Main _window;

		public CheckSpellingAction (Main window)
		{
			_window = window;
			setText ("Check Spelling...");
			setToolTipText ("Check for spelling errors and correct mistakes");
		}

		public void run ()
		{
			_window.checkSpellingActionPerformed ();
		}
	}
	
	/**
	 * Play Song has no accelerator and forwards to Main, which shows the playback dialog.
	 */
	public class PlaySongAction extends Action
	{
		Main _window;

		public PlaySongAction (Main window)
		{
			_window = window;
			setText ("Play Song");
			setToolTipText ("Play through the chords of the song");
		}

		public void run ()
		{
			_window.playSongActionPerformed ();
		}
	}

}
