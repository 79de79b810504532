/*
 * Defines the menu and toolbar commands of the set-creator window as JFace Action subclasses. Each
 * class keeps the SetCreatorMain passed to its constructor, sets its menu label, tooltip and
 * sometimes a keyboard accelerator, and forwards run() to one method of that window. Most actions
 * contain no logic of their own. WebAction calls a static Main method with the window's shell, and
 * PlaySongAction checks for a selected song and opens a dialog. The classes are non-static inner
 * classes, so code creating one needs an enclosing SetCreatorActions instance, e.g. actions.new
 * SaveAction(window).
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.Launcher2;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;

/**
 * Holds no state of its own; it serves only as the enclosing instance for the action classes
 * below.
 */
public class SetCreatorActions {

	/**
	 * The '&' in each label marks the mnemonic letter, and SWT.MOD1 is the platform's primary
	 * modifier (Ctrl on Windows and Linux, Command on macOS), so this action fires on MOD1+G.
	 */
	public class PresentationAction extends Action {
		/**
		 * Package-private and set once in the constructor; run() assumes it is non-null.
		 */
		SetCreatorMain _window;
		public PresentationAction(SetCreatorMain window) {
			_window = window;
			setText("&Generate PowerPoint...");
			setAccelerator(SWT.MOD1 | 'G');
			setToolTipText("Generate PowerPoint for your set.");
		}
		@Override
		public void run() { _window.presentationActionPerformed(); }
	}

	/**
	 * Has no accelerator, so it is reachable only through its menu or toolbar entry; the same
	 * holds for every action here that never calls setAccelerator.
	 */
	public class FormatSetListAction extends Action {
		SetCreatorMain _window;
		public FormatSetListAction(SetCreatorMain window) {
			_window = window;
			setText("Format Set &List...");
			setToolTipText("Configure the formating for your set lists.");
		}
		@Override
		public void run() { _window.formatSetListActionPerformed(); }
	}

	public class FormatSongSheetAction extends Action {
		SetCreatorMain _window;
		public FormatSongSheetAction(SetCreatorMain window) {
			_window = window;
			setText("Format &Song Sheet...");
			setToolTipText("Configure the formating for your song sheets.");
		}
		@Override
		public void run() { _window.formatSongSheetActionPerformed(); }
	}

	public class FormatPowerPointAction extends Action {
		SetCreatorMain _window;
		public FormatPowerPointAction(SetCreatorMain window) {
			_window = window;
			setText("Format &PowerPoint...");
			setToolTipText("Configure the formating for power point presentations");
		}
		@Override
		public void run() { _window.formatPowerPointActionPerformed(); }
	}

	/**
	 * Bound to MOD1+K, leaving MOD1+C free.
	 */
	public class FormatChordChartAction extends Action {
		SetCreatorMain _window;
		public FormatChordChartAction(SetCreatorMain window) {
			_window = window;
			setText("Format &Chord Chart...");
			setAccelerator(SWT.MOD1 | 'K');
			setToolTipText("Configure the formatting for chord charts");
		}
		@Override
		public void run() { _window.formatChordChartActionPerformed(); }
	}

	public class FormatLyricsAction extends Action {
		SetCreatorMain _window;
		public FormatLyricsAction(SetCreatorMain window) {
			_window = window;
			setText("Format &Lyrics...");
			setAccelerator(SWT.MOD1 | 'L');
			setToolTipText("Configure the formatting for lyrics sheets");
		}
		@Override
		public void run() { _window.formatLyricsActionPerformed(); }
	}

	/**
	 * Only this action binds MOD1+N; NewSongAction further down shares the N mnemonic but has no
	 * accelerator.
	 */
	public class NewAction extends Action {
		SetCreatorMain _window;
		public NewAction(SetCreatorMain window) {
			_window = window;
			setText("&New Set");
			setAccelerator(SWT.MOD1 | 'N');
			setToolTipText("Create a new music set");
		}
		@Override
		public void run() { _window.newActionPerformed(); }
	}

	public class OpenAction extends Action {
		SetCreatorMain _window;
		public OpenAction(SetCreatorMain window) {
			_window = window;
			setText("&Open Set...");
			setAccelerator(SWT.MOD1 | 'O');
			setToolTipText("Open an existing music set");
		}
		@Override
		public void run() { _window.openActionPerformed(); }
	}

	/**
	 * Bound to MOD1+S; SaveAsAction below has no shortcut and forwards to a separate window
	 * method.
	 */
	public class SaveAction extends Action {
		SetCreatorMain _window;
		public SaveAction(SetCreatorMain window) {
			_window = window;
			setText("&Save Set");
			setAccelerator(SWT.MOD1 | 'S');
			setToolTipText("Save the current set");
		}
		@Override
		public void run() { _window.saveActionPerformed(); }
	}

	public class SaveAsAction extends Action {
		SetCreatorMain _window;
		public SaveAsAction(SetCreatorMain window) {
			_window = window;
			setText("Save Set &As...");
			setToolTipText("Save the current set under a different name");
		}
		@Override
		public void run() { _window.saveAsActionPerformed(); }
	}

	public class ExportAction extends Action {
		SetCreatorMain _window;
		public ExportAction(SetCreatorMain window) {
			_window = window;
			setText("&Export As Doc...");
			setToolTipText("Export the generated file for editing...");
		}
		@Override
		public void run() { _window.exportActionPerformed(); }
	}

	/**
	 * Bound to MOD1+P and forwards to the window's print handler.
	 */
	public class PrintAction extends Action {
		SetCreatorMain _window;
		public PrintAction(SetCreatorMain window) {
			_window = window;
			setText("&Print Set List...");
			setAccelerator(SWT.MOD1 | 'P');
			setToolTipText("Print document");
		}

		@Override
		public void run() { _window.printActionPerformed(); }
	}

	public class ExitAction extends Action {
		SetCreatorMain _window;
		public ExitAction(SetCreatorMain window) {
			_window = window;
			setText("E&xit");
			setToolTipText("Exit Application");
		}
		@Override
		public void run() { _window.exitActionPerformed(); }
	}

	public class EditSongAction extends Action {
		SetCreatorMain _window;
		public EditSongAction(SetCreatorMain window) {
			_window = window;
			setText("&Edit Song...");
			setAccelerator(SWT.MOD1 | 'E');
			setToolTipText("Edit a song...");
		}
		@Override
		public void run() { _window.editSongActionPerformed(); }
	}

	public class NewSongAction extends Action {
		SetCreatorMain _window;
		public NewSongAction(SetCreatorMain window) {
			_window = window;
			setText("&New Song...");
			setToolTipText("Create a new song...");
		}
		@Override
		public void run() { _window.newSongActionPerformed(); }
	}

	/**
	 * Bound to MOD1+comma and forwards to the window's preferences handler.
	 */
	public class PrefsAction extends Action {
		SetCreatorMain _window;
		public PrefsAction(SetCreatorMain window) {
			_window = window;
			setText("&Preferences...");
			setAccelerator(SWT.MOD1 | ',');
			setToolTipText("Configure application preferences");
		}
		@Override
		public void run() { _window.prefsActionPerformed(); }
	}

	public class ImportAction extends Action {
		SetCreatorMain _window;
		public ImportAction(SetCreatorMain window) {
			_window = window;
			setText("&Import Songs...");
			setToolTipText("Import songs in MS Word files...");
		}
		@Override
		public void run() { _window.importActionPerformed(); }
	}

	public class HelpAction extends Action {
		SetCreatorMain _window;
		public HelpAction(SetCreatorMain window) {
			_window = window;
			// The text after '@' is read by JFace as the accelerator label shown beside the menu
			// item, while setAccelerator below sets the key actually bound.
			setText("&Help...@Ctrl+?");
			setAccelerator(SWT.MOD1 | '?');
			// The tooltip is built from Launcher2.appName when the action is constructed, so it
			// reflects the name at that time.
			setToolTipText("Read the documentation for " + Launcher2.appName);
		}
		@Override
		public void run() { _window.helpActionPerformed(); }
	}

	public class AboutAction extends Action {
		SetCreatorMain _window;
		public AboutAction(SetCreatorMain window) {
			_window = window;
			setText("&About...");
			setToolTipText("About " + Launcher2.appName);
		}
		@Override
		public void run() { _window.aboutActionPerformed(); }
	}

	/**
	 * Unlike most actions here, this forwards to a window method whose name has no ActionPerformed
	 * suffix.
	 */
	public class ExportChordsNoCapoAction extends Action {
		SetCreatorMain _window;
		public ExportChordsNoCapoAction(SetCreatorMain window) {
			_window = window;
			setText("&Export Set Chord Charts Without Capo...");
			setToolTipText("Export chord charts for the set after transposing them to remove the capo if present");
		}
		@Override
		public void run() { _window.exportChordsNoCapo(); }
	}

	/**
	 * Bound to MOD1+A, which in a focused text field may collide with select-all depending on the
	 * platform's key handling.
	 */
	public class AddSongAction extends Action {
		SetCreatorMain _window;
		public AddSongAction(SetCreatorMain window) {
			_window = window;
			setText("&Add Song");
			setAccelerator(SWT.MOD1 | 'A');
			setToolTipText("Add selected song to set");
		}
		@Override
		public void run() { _window.addSong(); }
	}

	public class RemoveSongAction extends Action {
		SetCreatorMain _window;
		public RemoveSongAction(SetCreatorMain window) {
			_window = window;
			setText("&Remove Song");
			setAccelerator(SWT.MOD1 | 'R');
			setToolTipText("Remove selected song from set");
		}
		@Override
		public void run() { _window.removeSong(); }
	}

	/**
	 * Up and down share one window method; the boolean picks the direction, true meaning up.
	 */
	public class MoveSongUpAction extends Action {
		SetCreatorMain _window;
		public MoveSongUpAction(SetCreatorMain window) {
			_window = window;
			setText("Move Song Up");
			// Combines the modifier with an arrow key code instead of a character.
			setAccelerator(SWT.MOD1 | SWT.ARROW_UP);
			setToolTipText("Move selected song up in the set");
		}
		@Override
		public void run() { _window.moveSong(true); }
	}

	public class MoveSongDownAction extends Action {
		SetCreatorMain _window;
		public MoveSongDownAction(SetCreatorMain window) {
			_window = window;
			setText("Move Song Down");
			setAccelerator(SWT.MOD1 | SWT.ARROW_DOWN);
			setToolTipText("Move selected song down in the set");
		}
		@Override
		public void run() { _window.moveSong(false); }
	}

	/**
	 * The label is fixed here as "Hide Song Info"; this class never changes it after construction.
	 */
	public class HideShowInfoAction extends Action {
		SetCreatorMain _window;
		public HideShowInfoAction(SetCreatorMain window) {
			_window = window;
			setText("Hide Song &Info");
			setAccelerator(SWT.MOD1 | 'I');
			setToolTipText("Hide or show the song info panel");
		}
		@Override
		public void run() { _window.hideShowInfoAction(); }
	}

	/**
	 * Uses the stored window only for its shell, which is passed to a static Main method instead
	 * of calling a window method.
	 */
	public class WebAction extends Action {
		SetCreatorMain _window;
		public WebAction(SetCreatorMain window) {
			_window = window;
			setText("&Web Song Search...");
			setToolTipText("Search for chord charts on the internet.");
		}
		@Override
		public void run() { Main.webActionPerformed(_window.getShell()); }
	}

	public class PlaySongAction extends Action {
		SetCreatorMain _window;
		public PlaySongAction(SetCreatorMain window) {
			_window = window;
			setText("Play Song...");
			setToolTipText("Play through the song one chord at a time.");
		}
		@Override
		public void run() {
			// Does nothing when the window reports no selected song, so the dialog is never opened
			// with a null song.
			if ( _window.selectedSong() == null ) { return; }
			// Asks the window for the selected song a second time instead of reusing the value
			// just checked.
			new PlaySongDialog(_window.getShell(), _window.selectedSong()).open();
		}
	}

	public class RefreshSongListAction extends Action {
		SetCreatorMain _window;
		public RefreshSongListAction(SetCreatorMain window) {
			_window = window;
			setText("&Refresh All Songs List");
			setToolTipText("Refresh the 'all songs' list");
		}
		@Override
		public void run() { _window.refreshAllSongsList(); }
	}

	/**
	 * Bound to MOD1+F and forwards to the window's song search handler.
	 */
	public class SongSearchAction extends Action {
		SetCreatorMain _window;
		public SongSearchAction(SetCreatorMain window) {
			_window = window;
			setText("&Search Songs...");
			setAccelerator(SWT.MOD1 | 'F');
			setToolTipText("Search songs");
		}
		@Override
		public void run() { _window.songSearchActionPerformed(); }
	}

}
