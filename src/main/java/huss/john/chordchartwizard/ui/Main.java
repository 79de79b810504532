/*
 * The main window of a chord-chart editor, built on JFace. It holds a tab folder with a text
 * editor as tab 0 and, when an embedded browser can be created, chord-chart and lyrics previews as
 * tabs 1 and 2. Menu and toolbar actions built from MainActions call back into the
 * *ActionPerformed methods, which hand file, format, print and rendering work to
 * ChordChartController. Before the controller saves, exports, prints or renders, flushChanges
 * copies the editor text and annotations into it. Shared flags link the parts: _modified drives
 * the save prompt, and _needRefresh makes tabSelected re-render stale previews only when a preview
 * tab is shown.
 */
package huss.john.chordchartwizard.ui;

import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellCheckListener;

import huss.john.chordchartwizard.Chord;
import huss.john.chordchartwizard.ChordChart;
import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.ui.components.SongEditor;
import huss.john.util.PrintData;
import huss.john.util.PrintUtil;
import huss.john.util.Util;
import huss.john.util.swt.FindReplaceDialog;
import huss.john.util.swt.IAnnotationListener;
import huss.john.util.swt.IMacMain;
import huss.john.util.swt.MozillaUtil;
import huss.john.util.swt.SWTUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Implementing SpellCheckListener lets checkSpellingActionPerformed register the window itself, so
 * an interactive spelling pass sends each error to spellingError instead of to the underline
 * listener.
 */
public class Main extends ApplicationWindow implements IMacMain, SpellCheckListener {
	/**
	 * Used to join the lines of the presentation error message in makePresentationActionPerformed.
	 */
	public final static String lineSep = System.getProperty("line.separator");
	/**
	 * Static, so it is shared by every window; while it is true, closeDialog never closes
	 * anything.
	 */
	public static boolean usePersistentDialogs = true;
	
	// a reference to the parent composite
	private Composite _composite;
	
	// reference to our main "actions" class, which implements
	// the callback functionality for manu and toolbar clicks
	private MainActions mainActions = new MainActions();
	
	// menu items
	private Action _newAction = mainActions.new NewAction(this);
	/**
	 * Field initializers run after super(shell) and before the rest of the constructor body, so
	 * every action exists by the time addMenuBar builds the menus from them.
	 */
	private Action _openAction = mainActions.new OpenAction(this);
	private Action _saveAction = mainActions.new SaveAction(this);
	private Action _saveAsAction = mainActions.new SaveAsAction(this);
	private Action _exportAction = mainActions.new ExportAction(this);
	private Action _printAction = mainActions.new PrintAction(this);
	private Action _exitAction = mainActions.new ExitAction(this);
	private Action _closeAction = mainActions.new CloseAction(this);
	private Action _undoAction = mainActions.new UndoAction(this);
	private Action _redoAction = mainActions.new RedoAction(this);
	private Action _cutAction = mainActions.new CutAction(this);
	private Action _copyAction = mainActions.new CopyAction(this);
	private Action _pasteAction = mainActions.new PasteAction(this);
	private Action _selectAllAction = mainActions.new SelectAllAction(this);
	private Action _transposeAction = mainActions.new TransposeAction(this);
	private Action _unCapoAction = mainActions.new UnCapoAction(this);
	private Action _formatChordChartAction = mainActions.new FormatChordChartAction(this);
	private Action _formatLyricsAction = mainActions.new FormatLyricsAction(this);
	private Action _formatPowerPointAction = mainActions.new FormatPowerPointAction(this);
	private Action _webAction = mainActions.new WebAction(this);
	private Action _helpAction = mainActions.new HelpAction(this);
	private Action _aboutAction = mainActions.new AboutAction(this);
	private Action _makePresentationAction = mainActions.new MakePresentationAction(this);
	private Action _prefsAction = mainActions.new PrefsAction(this);
	private Action _songInfoAction = mainActions.new SongInfoAction(this);
	private Action _insertCopyrightAction = mainActions.new InsertCopyrightAction(this);
	private Action _findAction = mainActions.new FindAction(this);
	private Action _checkSpellingAction = mainActions.new CheckSpellingAction(this);
	private Action _playSongAction = mainActions.new PlaySongAction(this);
	
	// reference to the root (tabbed) pane
	private TabFolder _tabRoot = null;
	/**
	 * Tab order matters: the editor is selection index 0, the chord chart 1 and the lyrics 2, and
	 * tabSelected, isChordChart, updateActions and the clipboard handlers all test these indexes.
	 */
	private TabItem _txtTab = null;
	private TabItem _chordChartTab = null;
	private TabItem _lyricsTab = null;
	
	// references to the two browser wigets used to 
	// render the chord charts and lyrics
	private Browser _chordChartPane = null;
	/**
	 * Both stay null if the embedded browser cannot be created; refreshPages and createBrowsers
	 * test _chordChartPane for that case.
	 */
	private Browser _lyricsPane = null;
	
	// references to open and save dialogs
	private FileDialog _openDialog = null;
	/**
	 * Created once and reused, so each dialog keeps its filter path between uses; doOpen and
	 * prefsActionPerformed move those paths.
	 */
	private FileDialog _saveDialog = null;
	
	// a reference to our main application controller that
	// handles much of the behind the scenes logic
	public ChordChartController _controller = null;
	
	/**
	 * Unsaved-changes flag: modified() sets it, new, open and a successful save clear it, and
	 * okToContinue prompts only while it is set.
	 */
	private boolean _modified = false;
	/**
	 * Marks the preview pages as stale; tabSelected re-renders only when it is set, so typing in
	 * the editor never renders HTML.
	 */
	private boolean _needRefresh = false;
	/**
	 * Keeps Undo enabled after a transpose or un-capo even when the undo manager reports nothing
	 * undoable; new and open reset it.
	 */
	private boolean _allowUndo = false;

	// text editor
	private SongEditor _txtMain = null;
	/**
	 * Created in createSongEditor and disposed in maybeClose when the window closes.
	 */
	private Font _txtFont = null;
    private IUndoManager _undoManager = null;
    private MenuManager editMenu = null;
    
    // find / replace variables    
    private String findQuery = "";
    /**
     * Search and replacement strings read by replaceActionPerformed.
     */
    private String replaceText = "";
    
    // spelling variables
    private UnderlineSpellCheckListener _underlineSpellCheckListener = new UnderlineSpellCheckListener();
    /**
     * Screen location of the last spelling dialog, captured when its shell is disposed, so the
     * next dialog opens at the same place.
     */
    protected Point spellDlgLastPosition;
    /**
     * Offset correction for one interactive spelling pass. Event positions refer to the text as it
     * was before any replacement, so each replacement of a different length shifts every later
     * word. Replacing "wrld" (4) with "world" (5) adds 1, so the next error reported at 40 is
     * looked up at 41.
     */
    private int spellingErrorPosDelta = 0;
    
	/**
	 * True when a parent shell was given; the window is then application-modal and its File menu
	 * offers Close instead of Exit.
	 */
	private final boolean isChildWindow;

	/**
	 * Create the application window
	 */
	public Main() {
		// A null parent makes a top-level window.
		this(null);
	}
	
	public Main(Shell shell) {
		super(shell);
		// Must be set before addMenuBar, because createFileMenu reads it while the menus are
		// built.
		isChildWindow = shell != null;
		if (shell != null) {
			// Modal, so the parent window cannot be used while this child window is open.
			setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL);
		}

		addMenuBar();
		addToolBar(SWT.FLAT | SWT.WRAP);
		
		// A status line is needed because new, open, save and modified() report the file name
		// through setStatus.
		addStatusLine();
	}

	/**
	 * Run the application
	 */
	public static void main(String[] args) {
		Window window = new Main();
		// Blocks until the window closes, then disposes the display and exits; an exception from
		// dispose is ignored so System.exit still runs.
		window.setBlockOnOpen(true);
		window.open();
		
		try {
			Display.getCurrent().dispose();
		} catch (Exception e) {}
		System.exit(0);
	}
	
	// safe function to determine if a dialog has been created
	public static boolean dialogCreated(Dialog dlg) {
    	// False for a null dialog, for one whose shell is not created yet and for one already
    	// disposed.
    	if (dlg == null || dlg.getShell() == null || dlg.getShell().isDisposed()) {
    		return false;
    	}
    	return true;
    }
	
	// safe function to close a dialog
	public static void closeDialog(Dialog dlg) {
		// With persistent dialogs, the default, this does nothing and the dialog is kept for
		// reuse.
		if (!usePersistentDialogs) {
			if (dlg != null && dlg.getShell() != null && !dlg.getShell().isDisposed()) {
				dlg.close();
			}
		}
    }
	
	/**
	 * Create the menu bar
	 */
	@Override
	protected MenuManager createMenuManager() {
		// The order of these calls fixes the order of the menus in the bar.
		MenuManager menuManager = new MenuManager();
		createFileMenu(menuManager);
		createEditMenu(menuManager);
		createFormatMenu(menuManager);
		createActionsMenu(menuManager);
		createHelpMenu(menuManager);
		
		return menuManager;
	}

	private void createHelpMenu(MenuManager menuManager) {
		MenuManager helpMenu = new MenuManager("&Help");
		helpMenu.add(_helpAction);
		// On macOS the About item is left out of the Help menu.
		if (!Util.isMacOS()){
			helpMenu.add(_aboutAction);
		}
		menuManager.add(helpMenu);
	}

	private void createActionsMenu(MenuManager menuManager) {
		MenuManager actionsMenu = new MenuManager("&Actions");
		actionsMenu.add(_songInfoAction);
		actionsMenu.add(_transposeAction);
		actionsMenu.add(_unCapoAction);
		actionsMenu.add(_playSongAction);
		actionsMenu.add(new Separator());
		actionsMenu.add(_makePresentationAction);
		actionsMenu.add(new Separator());
		actionsMenu.add(_webAction);
		
		menuManager.add(actionsMenu);
	}

	private void createFormatMenu(MenuManager menuManager) {
		MenuManager formatMenu = new MenuManager("For&mat");
		formatMenu.add(_formatChordChartAction);
		formatMenu.add(_formatLyricsAction);
		formatMenu.add(_formatPowerPointAction);
		
		menuManager.add(formatMenu);
	}

	private void createFileMenu(MenuManager menuManager) {
		MenuManager fileMenu = new MenuManager("&File");
		
		fileMenu.add(_newAction);
		fileMenu.add(_openAction);
		fileMenu.add(new Separator());
		fileMenu.add(_saveAction);
		fileMenu.add(_saveAsAction);
		fileMenu.add(new Separator());
		fileMenu.add(_exportAction);
		fileMenu.add(_printAction);
		
		// A child window gets Close; a top-level window gets Exit except on macOS, where it gets
		// neither.
		if (isChildWindow) {
			fileMenu.add(new Separator());
			fileMenu.add(_closeAction);
		} else if (!Util.isMacOS()){
			fileMenu.add(new Separator());
			fileMenu.add(_exitAction);
		}
		
		menuManager.add(fileMenu);
	}

	private void createEditMenu(MenuManager menuManager) {
		editMenu = new MenuManager("&Edit");
		
		editMenu.add(_undoAction);
		editMenu.add(_redoAction);
		editMenu.add(new Separator());
		editMenu.add(_cutAction);
		editMenu.add(_copyAction);
		editMenu.add(_pasteAction);
		editMenu.add(new Separator());
		editMenu.add(_selectAllAction);
		editMenu.add(new Separator());
		editMenu.add(_findAction);
		editMenu.add(_checkSpellingAction);
		editMenu.add(new Separator());
		editMenu.add(_insertCopyrightAction);
		if (!Util.isMacOS()){
			editMenu.add(new Separator());
			editMenu.add(_prefsAction);
		}
		
		menuManager.add(editMenu);
		
		// Both start disabled; updateActions enables them once the undo manager has history.
		_undoAction.setEnabled(false);
		_redoAction.setEnabled(false);
	}
	

	/**
	 * Create contents of the application window
	 * 
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		// JFace calls this when the window opens, after the constructor has built the menus.
		_composite = new Composite(parent, SWT.NONE);
		
		// The controller is created here rather than in the constructor, so it is null until the
		// window opens; initializeBounds returns early in that case.
		_controller = new ChordChartController();
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		_composite.setLayout(layout);
		
		// Create parent panel
		_tabRoot = new TabFolder(_composite, SWT.TOP);
		
		// create text tab
		_txtTab = new TabItem(_tabRoot, SWT.NONE);
		// The editor must exist before the undo manager, because connect needs its source viewer.
		Composite top = new Composite(_tabRoot, SWT.NONE);
		top.setLayout(new FillLayout());
		
		// create song editor widget
		createSongEditor(top);
		
		// initialize undo manager
		_undoManager = new TextViewerUndoManager(100);
		_undoManager.connect(_txtMain.getSourceViewer());
		_txtMain.setUndoManager(_undoManager);
		
		_txtTab.setControl(top);
		_txtTab.setText("Song Editor");
		
		// create browsers
		createBrowsers();
		
		// create file dialogs
		createFileDialogs();
		
		// Switching tabs re-renders stale previews and enables or disables the edit actions for
		// the new tab.
		_tabRoot.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tabSelected();
			}});
		
		// Runs last, when the editor, undo manager and tabs all exist; as _modified is still
		// false, okToContinue returns without prompting.
		newActionPerformed();
		
		// add listener to check for changes before display closes
	    final Listener closeListener = new Listener() {
	        public void handleEvent(Event event) {
	            if (ChordChartController.debug) System.out.println("Closing display...");
	            if (!maybeClose()) {
	            	event.doit = false;
	            }
	        }
	    };
	    Display.getCurrent().addListener(SWT.Close, closeListener);
	    // A window closed before the display goes takes its listener with it.
	    getShell().addDisposeListener(new DisposeListener() {
	        public void widgetDisposed(DisposeEvent event) {
	            event.display.removeListener(SWT.Close, closeListener);
	        }
	    });
	    	    
		return _composite;
	}
	
	//
	// create file open and file save dialogs
	//
	private void createFileDialogs() {
		// Both dialogs start in the charts folder from the preferences; doOpen later points the
		// save dialog at the folder of the opened file.
		_openDialog = new FileDialog(getShell(), SWT.OPEN);
		_saveDialog = new FileDialog(getShell(), SWT.SAVE);
		
		_openDialog.setText("Open");
		_openDialog.setFilterPath(_controller.getChordChartsFolder());
		_saveDialog.setFilterPath(_controller.getChordChartsFolder());
	}
	
	//
	// create embedded web browsers to preview the
	// chord chart and the lyrics
	//
	private void createBrowsers()
	{
		try {
			// Both browsers are children of the tab folder, so each can become the control of a
			// tab item.
			int style = SWT.BORDER | SWT.MULTI | SWT.WRAP;
			_chordChartPane = new Browser(_tabRoot, style);
			_lyricsPane = new Browser(_tabRoot, style);
            
			// An empty menu replaces the browser's own context menu.
			_chordChartPane.setMenu(new Menu(_chordChartPane));
			_lyricsPane.setMenu(new Menu(_lyricsPane));
			
			// disable mozilla browser "Cancel Navigation" warning page
			_chordChartPane.addLocationListener(new LocationAdapter(){
	             public void changing(LocationEvent event){
	               if(event.location.indexOf("navcancl.htm") != -1)       
	                 event.doit = false;
	             }
	           });
			_lyricsPane.addLocationListener(new LocationAdapter(){
	             public void changing(LocationEvent event){
	               if(event.location.indexOf("navcancl.htm") != -1)       
	                 event.doit = false;
	             }
	           });
		} catch (SWTError e) {
			e.printStackTrace();
			showMessage(
					"XULRunner not found. " + 
					"\nPlease install XULRunner into /usr/lib/xulrunner by running the command: " +
					"\nsudo aptitude install xulrunner");
		}
		
		// The preview tabs are added only when the browser exists, so tab indexes 1 and 2 do not
		// exist otherwise.
		if (_chordChartPane != null) {
			_chordChartTab = new TabItem(_tabRoot, SWT.NONE);
			_chordChartTab.setControl(_chordChartPane);
			_chordChartTab.setText("Chord Chart (preview)");
			
			_lyricsTab = new TabItem(_tabRoot, SWT.NONE);
			_lyricsTab.setControl(_lyricsPane);
			_lyricsTab.setText("Lyrics (preview)");
		}
	}
	
	//
	// create song editor widget
	//
	private void createSongEditor(Composite top)
	{		
		// initialize editor
		_txtMain = new SongEditor(top);
		
		// set text editor font
		if (Util.isMacOS()) {
			// A fixed-width font keeps chords aligned above the lyric characters they belong to.
			_txtFont = new Font(Display.getCurrent(), "Courier", 12, SWT.NORMAL);
		} else {
			_txtFont = new Font(Display.getCurrent(), "Courier New", 11, SWT.NORMAL);
		}
		_txtMain.getTextWidget().setFont(_txtFont);
		
		// change SWT keybindings
		_txtMain.getTextWidget().setKeyBinding(SWT.MOD1 | SWT.LEFT, ST.WORD_PREVIOUS);
		_txtMain.getTextWidget().setKeyBinding(SWT.MOD1 | SWT.RIGHT, ST.WORD_NEXT);
		_txtMain.getTextWidget().setKeyBinding(SWT.MOD1 | SWT.UP, ST.LINE_UP);
		_txtMain.getTextWidget().setKeyBinding(SWT.MOD1 | SWT.DOWN, ST.LINE_DOWN);
		
		// configure source viewer to select whole words when double clicking
		SourceViewerConfiguration conf = new SourceViewerConfiguration()
		{
		    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType)
		    {
		        return new DefaultTextDoubleClickStrategy() {
					@Override
					public void doubleClicked(ITextViewer viewer) {
						// Selects the run of non-whitespace around the caret, so a chord such as
						// "Am7" is selected whole. In "G  Am7 D" with the caret at 4, start walks
						// back from 4 to the space at 2 and becomes 3, and end walks forward to
						// the space at 6, giving the selection (3, 3), "Am7".
						int pos = viewer.getTextWidget().getCaretOffset();
						// With the caret after the last character, the search starts on that character.
						int start = Math.min(pos, viewer.getTextWidget().getText().length() - 1);
						while (start >= 0 && !Character.isWhitespace(viewer.getTextWidget().getText().charAt(start))) {
							--start;
						}
						++start;
				    
						int end = pos;
						while (end < viewer.getTextWidget().getText().length() && !Character.isWhitespace(viewer.getTextWidget().getText().charAt(end))) {
							++end;
						}

						// With the caret on a space, for example at 6 in "G  Am7 D", start ends at
						// 7 and end at 6, so nothing is selected.
						if (start <= end) {
							viewer.setSelectedRange(start, end - start);
						}
					}
		        };
		    }
		};
		_txtMain.getSourceViewer().configure(conf);

		// verify key to preserve chord positions when editing chord lines
		_txtMain.getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {
			// Runs before each key changes the text. On chord lines it makes deletion and typing
			// overwrite rather than shift, so chords stay in their columns. Returning without
			// changing the event lets the key act normally.
			public void verifyKey(VerifyEvent event) {
				try {
					// let control characters other than backspace and delete pass
					if (Character.isISOControl(event.character) && event.character != SWT.BS && event.character != SWT.DEL) {
						return;
					}
					
					// let whitespace characters pass
					if (Character.isWhitespace(event.character)) {
						return;
					}
					
					// nothing to preserve in an empty editor
					if (_txtMain.getTextWidget().getCharCount() == 0) {
						return;
					}
					
					// get offsets for current line we are on
					int lineNum = _txtMain.getTextWidget().getLineAtOffset(_txtMain.getTextWidget().getCaretOffset());
					int lineStart = _txtMain.getTextWidget().getOffsetAtLine(lineNum);
					// When the caret sits on an empty last line that starts at the end of the
					// text, lineStart is moved back one so the getText range stays inside the
					// text.
					if (lineStart == _txtMain.getTextWidget().getCharCount()) {
						lineStart = _txtMain.getTextWidget().getCharCount() - 1;
					}
					int lineEnd;
					if (lineNum < _txtMain.getTextWidget().getLineCount() - 1) {
						lineEnd = _txtMain.getTextWidget().getOffsetAtLine(lineNum+1) - _txtMain.getTextWidget().getLineDelimiter().length();
					} else {
						lineEnd = _txtMain.getTextWidget().getCharCount() - 1;
					}
					
					// check if not on a chord line, allow the key
					if (!_controller.getChart().isChordLineWithAbsoluteLineNum(_txtMain.getTextWidget().getText(lineStart, lineEnd), lineNum)) {
						return;
					}
	
					//
					// at this point we know we are on a chord line,
					// replace deleted characters with spaces
					//
					if (event.character == SWT.BS) {
						//
						// backspace pressed
						//
						
						// don't allow deleting beyond the line beginning and end
						if (_txtMain.getTextWidget().getCaretOffset() == lineStart || _txtMain.getTextWidget().getCaretOffset() == lineEnd) {
							return;
						}
						
						// only replace a non-space character, and only when
						// it is not in the middle of a longer word
						String prevChar = _txtMain.getTextWidget().getText(_txtMain.getTextWidget().getCaretOffset()-1, 
							                              _txtMain.getTextWidget().getCaretOffset()-1);
						if (Character.isWhitespace(prevChar.charAt(0))) {
							return;
						}
						// When the characters before and after the caret are both part of the
						// word, the backspace passes through and shortens the line. In "Am7" with
						// the caret between m and 7, the previous char is 'm', the one before it
						// is 'A' and the next is '7', so it deletes normally; with the caret after
						// '7' and a space next, the '7' becomes a space.
						if (_txtMain.getTextWidget().getCaretOffset()-2 >= lineStart) {
							String prevPrevChar = _txtMain.getTextWidget().getText(_txtMain.getTextWidget().getCaretOffset()-2, 
						                              _txtMain.getTextWidget().getCaretOffset()-2);
							if (!Character.isWhitespace(prevPrevChar.charAt(0))){
								if (_txtMain.getTextWidget().getCaretOffset()+1 <= lineEnd) {
									String nextChar = _txtMain.getTextWidget().getText(_txtMain.getTextWidget().getCaretOffset(), 
							                              _txtMain.getTextWidget().getCaretOffset());
									if (!Character.isWhitespace(nextChar.charAt(0))){
										return;
									}
								}
							}
						}
						
						// replace deleted character with a space
						_txtMain.getTextWidget().insert(" ");
						
						return;
						
					} else if (event.character == SWT.DEL) {
						//
						// delete pressed
						//
						
						// don't allow deleting beyond the end of line
						if (_txtMain.getTextWidget().getCaretOffset() == lineEnd) {
							return;
						}
						
						// only replace a non-space character
						String nextChar = _txtMain.getTextWidget().getText(_txtMain.getTextWidget().getCaretOffset(), 
						                              _txtMain.getTextWidget().getCaretOffset());
						// A space after the caret is deleted normally, which pulls the rest of the
						// line left by one.
						if (Character.isWhitespace(nextChar.charAt(0))) {
							return;
						}
						
						// replace deleted character with a space
						_txtMain.getTextWidget().insert(" ");
						// move the cursor past the inserted space so the
						// deletion removes the original character
						_txtMain.getTextWidget().setCaretOffset(_txtMain.getTextWidget().getCaretOffset()+1);
						return;
						
					} else {
						//
						// a character is being typed
						//
						
						// swallow a following space so the rest of the line keeps its position
						if (_txtMain.getTextWidget().getCaretOffset() < (_txtMain.getTextWidget().getCharCount()-1)) {
							String nextChar = _txtMain.getTextWidget().getText(_txtMain.getTextWidget().getCaretOffset(), 
							                              _txtMain.getTextWidget().getCaretOffset());
							String nextNextChar = _txtMain.getTextWidget().getText(_txtMain.getTextWidget().getCaretOffset()+1, 
							                              _txtMain.getTextWidget().getCaretOffset()+1);
							if (nextChar.equals(" ") && nextNextChar.equals(" ")) {
								_txtMain.getTextWidget().invokeAction(ST.DELETE_NEXT);
							}
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}});
		
		// add listener for detected changes in the text root
		_txtMain.getTextWidget().addModifyListener(new ModifyListener() {
			// Every text change, including the setText calls in new, open, transpose and un-capo,
			// marks the song modified; new and open clear _modified again afterwards.
			public void modifyText(ModifyEvent event) {
				modified();
			}});
		
		// add listener for detected selection changes in the text root
		_txtMain.getTextWidget().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateActions();
			}});
		
		// Annotation edits also mark the song modified and are copied into the chart info at once.
		_txtMain.setAnnotationListener(new IAnnotationListener() {
			public void annotationChanged() {
				modified();
				_controller.getChart().getInfo().setAnnotations(_txtMain.getAnnotations());
			}});
		
		// initialize spell checker
		_txtMain.setDictionary(ChordChartController.appDataDir + "dictionary", null);
		if (_controller.getUnderlineSpellingErrors()) {
			_txtMain.addSpellCheckListener(_underlineSpellCheckListener);
		}
	}
	
	//
	// create new underline annotation and underline incorrectly
	// spelled words
	//
	private void underlineSpellingError(int pos, int length) 
	{
		try {
			if (isValidSpellingError(pos)) {
				SongEditor.SpellingAnnotation spellingAnnotation = _txtMain.new SpellingAnnotation(new Position(pos, length));
				_txtMain.getSourceViewer().getAnnotationModel().addAnnotation(spellingAnnotation, new Position(pos, length));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//
	// check a spelling error to make sure it is not on the
	// author line, the copyright line or a chord line
	//
	private boolean isValidSpellingError(int pos) throws BadLocationException {
		int lineNum = _txtMain.getSourceViewer().getDocument().getLineOfOffset(pos);
		int lineLength = _txtMain.getSourceViewer().getDocument().getLineLength(lineNum);
		int lineStart = _txtMain.getSourceViewer().getDocument().getLineOffset(lineNum);
		String line = _txtMain.getTextWidget().getTextRange(lineStart, lineLength).trim();
				
		// ignore author lines
		boolean isAuthor = line.equals(_controller.getChart().getAuthor().trim());
		if (isAuthor) {
			return false;
		}
		
		// ignore copyright lines
		boolean isCopyright = line.equals(_controller.getChart().getCopyright().trim());
		if (isCopyright) {
			return false;
		}

		// ignore chord lines
		boolean isChordLine = _controller.getChart().isChordLineWithAbsoluteLineNum(line, lineNum);
		if (isChordLine) {
			return false;
		}

		return true;
	}
	
	/**
	 * Shows the specified message as a form of user feedback.
	 * 
	 * @param message
	 *            the message to show
	 */
	public static void showMessage(String message) {
		try {
			if (message != null && message.trim().length() > 0) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						"Error", message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the specified status message to the user.
	 * 
	 * @param message
	 *            the status message to show
	 */
	public void showStatus(String message) {
		setStatus(message);
	}
	
	/**
	 * Configure the shell
	 * 
	 * @param shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Chord Chart Wizard");
	}
	
	/**
	 * Set the initial size and location of the window
	 */
	protected void initializeBounds() {
		// Restores the saved window size; a saved x of -1 centres the window instead. On a
		// 1920-pixel-wide display with an 800-pixel window, x is (1920 - 800) / 2 = 560.
		super.initializeBounds();
		if (_controller == null) return;
		getShell().setSize(_controller.getAppWidth(), _controller.getAppHeight());
		
		if (_controller.getAppX() == -1) {
			getShell().setLocation(
					(Display.getCurrent().getBounds().width - getShell().getSize().x) / 2,
					(Display.getCurrent().getBounds().height - getShell().getSize().y) / 2);
		} else {
			getShell().setLocation(_controller.getAppX(), _controller.getAppY());
		}
		
		getShell().setMaximized(_controller.getMaximized());
	}
	
	/**
	 * Copies the editor text into the controller, then renders both previews from it. The
	 * _modified value is saved and restored so rendering leaves the dirty state as it was.
	 */
	public void refreshPages() {
		boolean state = _modified;
		_modified = true;   // do not trigger another refresh upon text localization
		
		if (_chordChartPane != null) {
			flushChanges();
			_chordChartPane.setText(_controller.getHTMLChordChart());
			_lyricsPane.setText(_controller.getHTMLLyrics());
			
			// force refresh
			Display.getCurrent().update();
		}
		
		_modified = state;        // restore the pre-refresh 'dirty state'
	}
	
	/**
	 * Marks the previews stale and updates the actions on every change; the status line gets its
	 * "[modified]" suffix only on the first change after a load or save.
	 */
	public void modified() {
		_needRefresh = true;
		updateActions();
		
		// if file has not been modified yet, mark it as modified in the status line
		if (_modified == false) {
			_modified = true;
			if (_controller.getChart().getFilename() != "") {
				setStatus(_controller.getChart().getFilename() + " [modified]");
			} else {
				setStatus("Untitled [modified]");
			}
		}
	}
	
	private void updateActions() {
        // _allowUndo keeps Undo available after a transpose or un-capo even when the undo manager
        // has nothing to undo.
        _undoAction.setEnabled(_undoManager.undoable() || _allowUndo);
        _redoAction.setEnabled(_undoManager.redoable());
        _cutAction.setEnabled(_txtMain.canDoOperation(ITextOperationTarget.CUT));
        _copyAction.setEnabled(_txtMain.canDoOperation(ITextOperationTarget.COPY));
        _pasteAction.setEnabled(_txtMain.canDoOperation(ITextOperationTarget.PASTE));
        _selectAllAction.setEnabled(_txtMain.canDoOperation(ITextOperationTarget.SELECT_ALL));
        // Find works only on the editor tab.
        _findAction.setEnabled(_tabRoot.getSelectionIndex() == 0);
	}
	
    /**
     * Returns true at once when nothing is modified or there is no shell. Yes saves and continues
     * only if the save succeeds, No reverts the controller and continues, and Cancel or closing
     * the box returns false.
     */
    private boolean okToContinue() {
        if (_modified && getShell() != null) {
            MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_WARNING
                            | SWT.YES | SWT.NO | SWT.CANCEL );
            messageBox.setMessage("Save changes?");
            messageBox.setText("Save changes?");
            int rc = messageBox.open();
            switch( rc ) {
            case SWT.YES: {
                    boolean result = false;
                    try{
                        result = saveActionPerformed();
                    } catch(Exception e){
                        showMessage(e.getMessage());
                    }
                    return result;
            }
            case SWT.NO: 
            		_controller.revert();
            		return true;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Stale previews are rendered only here, when a tab is chosen. The edit actions are enabled
     * only on tab 0, and the Export and Print labels name lyrics only on the lyrics tab, matching
     * isChordChart.
     */
    public void tabSelected() {
    	if (_needRefresh) {
    		refreshPages();
    		_needRefresh = false;
    	}
    	
        _undoAction.setEnabled(_tabRoot.getSelectionIndex() == 0 && 
        		_undoManager.undoable());
        _redoAction.setEnabled(_tabRoot.getSelectionIndex() == 0 && 
        		_undoManager.redoable());
        _cutAction.setEnabled(_tabRoot.getSelectionIndex() == 0 && 
        		_txtMain.getSelectedRange().y != 0);
        _copyAction.setEnabled(_tabRoot.getSelectionIndex() == 0 && 
        		_txtMain.getSelectedRange().y != 0);
        _pasteAction.setEnabled(_tabRoot.getSelectionIndex() == 0);
        _selectAllAction.setEnabled(_tabRoot.getSelectionIndex() == 0);
        
        switch (_tabRoot.getSelectionIndex()) {
        case 0:	// txt tab
        	_txtMain.getTextWidget().setFocus();
        	_exportAction.setText("&Export Chord Chart As Doc...");
        	_printAction.setText("&Print Chord Chart...");
        	break;
        case 1:	// Chord Chart tab
        	_exportAction.setText("&Export Chord Chart As Doc...");
        	_printAction.setText("&Print Chord Chart...");
        	_chordChartPane.setFocus();
        	break;
        case 2:	// Lyrics tab
        	_exportAction.setText("&Export Lyrics As Doc...");
        	_printAction.setText("&Print Lyrics...");
        	_lyricsPane.setFocus();
        	break;
        }
    }
    
	public void newActionPerformed() {
		if (!okToContinue()) return;
		
		// This setText fires the modify listener, so the flags are reset below it, after the
		// change.
		_txtMain.getTextWidget().setText("");
		getShell().setText("Chord Chart Wizard");
		setStatus("Untitled");
		
		_tabRoot.setSelection(0);
		_txtMain.getTextWidget().setFocus();
		
		_txtMain.resetSpellChecker();
		
		_modified = false;		// newly loaded documents are not modified
		_needRefresh = true;	// force a complete refresh
		_allowUndo = false;
		// Clears the history so Undo cannot bring back the previous song's text.
		_undoManager.reset();
		updateActions();
		_controller.newFile();
	}
	
	public void openActionPerformed() {
		if (!okToContinue()) return;
		// Filter names and extensions are matched by position, so both arrays must stay the same
		// length and order.
		_openDialog.setFilterNames(new String [] {"Plain Text (*.txt)", "MS Word / OO Writer (*.doc, *.odt)", "All Files (*.*)"});
		_openDialog.setFilterExtensions(new String [] {"*.txt", "*.doc;*.odt", "*"});
		
		_openDialog.setFileName("");
		String filename = _openDialog.open();
		
		// A cancelled dialog returns null, which doOpen ignores.
		doOpen(filename);
	}
	
	/**
	 * The controller loads the file and the chart it produced is then shown; any failure is
	 * printed and shown as an error.
	 */
	public void doOpen(String filename)
	{
		try{
			if (filename != null) {
				_controller.openFile(filename);
				doOpen(_controller.getChart());
			}
		} catch (Exception e) {
			e.printStackTrace();
			showMessage(e.getMessage());
		}
	}

	/**
	 * The controller takes the chart first, then the editor is filled from it; the modify events
	 * fired on the way are cancelled by resetting the flags after them.
	 */
	public void doOpen(ChordChart chart) {
		_controller.open(chart);
		
		_txtMain.getTextWidget().setText(_controller.getChart().getText());
		_txtMain.setAnnotations(_controller.getChart().getInfo().getAnnotations());
		
		_modified = false;		// newly loaded documents are not modified
		_needRefresh = true;	// force a complete refresh
		_allowUndo = false;
		
		setStatus(_controller.getChart().getFilename());
		getShell().setText("Chord Chart Wizard - " + new File(_controller.getChart().getFilename()).getName());
		
		_tabRoot.setSelection(0);
		_txtMain.getTextWidget().setFocus();
		_undoManager.reset();
		updateActions();
		// Puts the caret at the start of the song with nothing selected.
		_txtMain.setSelectedRange(0, 0);
		
    	_txtMain.resetSpellChecker();
    	_txtMain.checkSpelling(true);
		
		// Later saves and exports start in the folder of the opened file.
		_saveDialog.setFilterPath(new File(_controller.getChart().getFilename()).getParent());
	}
	
	/**
	 * An untitled chart goes through save-as first; when that dialog is cancelled it returns false
	 * and nothing is written. _modified is cleared only after the controller saves without an
	 * exception.
	 */
	public boolean saveActionPerformed() {
		boolean success = true;
		
		if (_controller.getChart().getFilename() == null || _controller.getChart().getFilename() == "") {
			success = saveAsActionPerformed();
		}
		
		if (success) {
			success = false;
			try {
				flushChanges();
				_controller.save();
				success = true;
				// Runs the spelling check again once the file is saved.
				_txtMain.checkSpelling(true);
			} catch (Exception e) {
				showMessage(e.getMessage());
			}
			if (success) {
				_modified = false;
				setStatus(_controller.getChart().getFilename());
			}
		}
		
		return success;
	}
	
	/**
	 * Flushes first so the controller holds the current text when it suggests a file name; a
	 * cancelled dialog returns false and leaves the file name as it was.
	 */
	public boolean saveAsActionPerformed() {
		flushChanges();
		String filename = SWTUtil.doSaveDialog(_saveDialog, 
				new String [] {"Plain Text (*.txt)", "All Files (*.*)"},
				new String [] {"*.txt", "*"},
				"Save As...",
				_controller.suggestedName(".txt", true));
		if (filename == null) {
			return false;
		}
		
		_controller.getChart().setFilename(filename);
		getShell().setText("Chord Chart Wizard - " + new File(_controller.getChart().getFilename()).getName());
		return saveActionPerformed();
	}
	
	/**
	 * The tab picks chord chart or lyrics. The extension is ".odt" when the open-format preference
	 * is set, or for a chord chart with chord diagrams that are not plain text; otherwise ".doc".
	 * A chord chart with diagrams on, plain-text diagrams off and the preference off gives ".odt".
	 */
	public void exportActionPerformed() {
		String title;
		if (isChordChart()) {
			title = "Export Chord Chart...";
		} else {
			title = "Export Lyrics...";
		}
		
		String extension = 
			(_controller.getUseOpenFileFormat() || 
			(isChordChart() && _controller.getShowChordDiagrams() && !_controller.getUsePlainTextDiagrams()) ? 
				".odt" : ".doc");
			
		String filename = SWTUtil.doSaveDialog(
				_saveDialog,
				new String [] {"MS Word / OO Writer (*.doc, *.odt)", "All Files (*.*)"},
				new String [] {"*.doc;*.odt", "*.*"},
				title,
				_controller.suggestedName(extension, isChordChart()));

		if (filename == null) {
			return;
		}
		
		filename = Util.addExt(filename, extension);
		
		try {
			flushChanges();
			_controller.export(isChordChart(), filename);
		} catch (Exception e) {
			showMessage(e.getMessage());
		}
	}
	
	/**
	 * Paths are tried in order: office printing by preference, then Windows, macOS and Linux. On
	 * any other system with office printing off, nothing is printed. A cancelled print dialog
	 * returns without printing.
	 */
	public void printActionPerformed() 
	{
		flushChanges();
		
		try {
			if (_controller.getUseOfficePrinting()) {
				PrintData printerData = SWTUtil.doPrintDialog(getShell(), "Print");
				if (printerData == null) {
					return;
				}		
				_controller.print(isChordChart(), printerData.copyCount, printerData.pages, printerData.name);
				
			} else if (Util.isWindows()) {
				_controller.winPrint(isChordChart());
						
			} else if (Util.isMacOS()) {
				if (isChordChart()) {
					PrintUtil.macPrint(_controller.printHTMLChordChart());
				} else {
					PrintUtil.macPrint(_controller.printHTMLLyrics());
				}
			
			} else if (Util.isLinux()) {
				// The browser prints what it shows, so the previews are rendered from the current
				// text before printing from them.
				refreshPages();
				PrintData printerData = SWTUtil.doPrintDialog(getShell(),"Print");
				if (printerData != null) {
					if (isChordChart()) {
						MozillaUtil.mozillaPrint(_chordChartPane, printerData, _controller.getChordMargins());
					} else {
						MozillaUtil.mozillaPrint(_lyricsPane, printerData, _controller.getLyricsMargins());
					}
				}
			}
		} catch (Exception ex) {
			showMessage("An error occurred while printing.  " + ex.getMessage());
		}
	}

	/**
	 * Any tab but the lyrics tab counts as the chord chart, the editor tab included.
	 */
	public boolean isChordChart() {
		if (_tabRoot.getSelectionIndex() != 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Size and position are stored only when the window is not maximized, so the saved bounds are
	 * its normal ones; the maximized flag is stored either way. Returns false, and changes
	 * nothing, when the user cancels the save prompt.
	 */
	private boolean maybeClose() {
		if (okToContinue()) {
			if (_controller != null) {
				if (getShell() != null) {
					if (!getShell().getMaximized()) {
						_controller.setAppWidth(getShell().getSize().x);
						_controller.setAppHeight(getShell().getSize().y);
						_controller.setAppX(getShell().getLocation().x);
						_controller.setAppY(getShell().getLocation().y);
					}
					_controller.setMaximized(getShell().getMaximized());
				}
				
				try {
					_controller.cleanUp();
				} catch (Exception e) {
					showMessage(e.getMessage());
				}
			}
			if (_txtFont != null) {
				_txtFont.dispose();
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Closes the window only when maybeClose returns true; Exit and the window's close button both
	 * come here.
	 */
	public void handleShellCloseEvent() {
		if (maybeClose()){
			setReturnCode(Window.CANCEL);
			close();
		}
	}
	
	public void exitActionPerformed() {
		handleShellCloseEvent();
	}
	
	/**
	 * The dialog starts on the chart's key when one is set. On OK the whole text is replaced
	 * inside one compound change, so one Undo reverts the transpose.
	 */
	public void transposeActionPerformed() {
		TransposeDialog _transposeDlg = new TransposeDialog(getShell());
		_transposeDlg.create();
		_transposeDlg.setBlockOnOpen(true);
		_transposeDlg.getShell().pack();
		_transposeDlg.initializeBounds();
		
		String key = _controller.getChart().getKey();
		if (!key.equals("")) {
			_transposeDlg.setKey(Chord.find(key, Chord.notes));
		}
		
		_transposeDlg.open();
		
		if (_transposeDlg.getReturnCode() == Window.OK) {
			flushChanges();
			
			// save annotations to restore after transposing
			Map savedAnnotations = _txtMain.getAnnotations();

			// perform the actual transpose
			_undoManager.beginCompoundChange();
			try {
				_controller.getChart().transpose(
						_transposeDlg.getOldKey(), 
						_transposeDlg.getNewKey());
				_txtMain.getTextWidget().setText(_controller.getChart().getText());
			} finally {
				_undoManager.endCompoundChange();
			}
			
			// restore annotations after transposing
			_txtMain.setAnnotations(savedAnnotations);
			
			// Keeps Undo enabled, and modified marks the song changed; setText alone would not
			// update the actions.
			_allowUndo = true;
			modified();
			refreshPages();
		}
	}
	
	public void unCapoActionPerformed() {
		// A capo of 0 means the chart has no capo, so there is nothing to remove.
		if (_controller.getChart().getCapo() == 0) {
			showMessage("No capo number found.");
			return;
		}
		
		flushChanges();
		
		_undoManager.beginCompoundChange();
		try {
			_controller.getChart().unCapo();
			_txtMain.getTextWidget().setText(_controller.getChart().getText());
		} finally {
			_undoManager.endCompoundChange();
		}
		// Annotations are taken from the chart after un-capo, not saved from the editor
		// beforehand.
		_txtMain.setAnnotations(_controller.getChart().getInfo().getAnnotations());
		
		_allowUndo = true;
		modified();
		refreshPages();
	}
	
	public void formatChordChartActionPerformed() {
		FormatChordChartDialog _formatChordChartDlg = new FormatChordChartDialog(getShell());
		_formatChordChartDlg.setController(_controller);
		_formatChordChartDlg.setRenderer(_controller.getChordMargins());
		_formatChordChartDlg.create();
		_formatChordChartDlg.setBlockOnOpen(true);
		_formatChordChartDlg.getShell().pack();
		_formatChordChartDlg.initializeBounds();
		_formatChordChartDlg.setStyleSheet(_controller.getChordChartStyleSheet(), _controller.getSpaceOutChords(), _controller.getSpaceMultiplier());
		
		_formatChordChartDlg.open();
		
		// Only OK saves the preferences and re-renders, so the previews show the new style.
		if (_formatChordChartDlg.getReturnCode() == Window.OK) {
			try{
				_controller.saveAllPrefs();
			} catch(Exception e){
				showMessage(e.getMessage());
			}
			refreshPages();
		}
	}
	
	public void formatLyricsActionPerformed() {
		FormatLyricsDialog _formatLyricsDlg = new FormatLyricsDialog(getShell());
		_formatLyricsDlg.setController(_controller);
		_formatLyricsDlg.setRenderer(_controller.getLyricsMargins());
		_formatLyricsDlg.create();
		_formatLyricsDlg.setBlockOnOpen(true);
		_formatLyricsDlg.getShell().pack();
		_formatLyricsDlg.initializeBounds();
		_formatLyricsDlg.setStyleSheet(_controller.getLyricsStyleSheet());
		
		_formatLyricsDlg.open();
		
		if (_formatLyricsDlg.getReturnCode() == Window.OK) {
			try{
				_controller.saveAllPrefs();
			} catch(Exception e){
				showMessage(e.getMessage());
			}
			refreshPages();
		}
	}
	
	public void formatPowerPointActionPerformed() {
		FormatPowerPointDialog _formatPowerPointDlg = new FormatPowerPointDialog(getShell());
		_formatPowerPointDlg.setController(_controller);
		_formatPowerPointDlg.create();
		_formatPowerPointDlg.setBlockOnOpen(true);
		_formatPowerPointDlg.getShell().setSize(700, 650);
		_formatPowerPointDlg.getShell().pack();
		_formatPowerPointDlg.initializeBounds();
		_formatPowerPointDlg.setStyleSheet(_controller.getPowerPointStyleSheet());
		
		_formatPowerPointDlg.open();
		
		// No PowerPoint preview exists, so saving the preferences is enough.
		if (_formatPowerPointDlg.getReturnCode() == Window.OK) {
			try{
				_controller.saveAllPrefs();
			} catch(Exception e){
				showMessage(e.getMessage());
			}
		}
	}
	
	/**
	 * Static, so it can be called without a window. Cancel or a null value does nothing; otherwise
	 * the search address is opened in the system's default program for it.
	 */
	public static void webActionPerformed(Shell parent) {
		InputDialog _webSearchDlg = new InputDialog(parent,
				"Search for chord charts on the Web",
				"Enter the song title or search text",
				null, null);
		_webSearchDlg.setBlockOnOpen(true);
		_webSearchDlg.create();
		if (_webSearchDlg.open() != Window.OK) return;
		
		String song = _webSearchDlg.getValue();
		if (song == null) return;
		song = song.trim();
		// Double quotes are dropped because the query is already wrapped in encoded quote marks
		// (%22). The rest is encoded as verseActionPerformed does: spaces become "+", and &, #, +,
		// % and apostrophes are percent-encoded.
		song = song.replaceAll("\"", "");
		song = URLEncoder.encode(song, StandardCharsets.UTF_8);
			
		String webAddress = "http://www.google.com/custom?cx=YOUR_SEARCH_ENGINE_ID&q=%22" + 
			song + 
			"%22&sa=Search&cof=GFNT%3A%23666666%3BLH%3A55%3BCX%3AWorship%2520Song%2520Search%3BDIV%3A%23cccccc%3BFORID%3A0%3BL%3Ahttp%3A%2F%2Fgoogle.com%2Fcoop%2Fimages%2Fgoogle_custom_search_sm.gif%3BLP%3A1%3BAH%3Aleft&adkw=YOUR_ADKW_TOKEN&hl=en&client=google-coop";
	
		Program.launch(webAddress);
	}
	
	public void playSongActionPerformed() {
		flushChanges();
		PlaySongDialog dlg = new PlaySongDialog(getShell(), _controller.getChart());
		dlg.create();
		dlg.getShell().pack();
		dlg.initializeBounds();
		dlg.setBlockOnOpen(true);
		dlg.getShell().pack();
		dlg.open();
	}
	
	/**
	 * The verse text is encoded into the address of a passage-lookup page opened with the system's
	 * default program; the UTF-8 exception cannot occur because every Java runtime supports UTF-8.
	 */
	public static void verseActionPerformed(String verse) {
		try{
			String webAddress = "http://www.biblegateway.com/passage/?search=" +
				URLEncoder.encode(verse, "UTF-8") + "&version=ESV";
			
			Program.launch(webAddress);
		} catch(UnsupportedEncodingException e){}
	}
	
	public void arrangementActionPerformed() {
	}
	
	public void makePresentationActionPerformed() {
		flushChanges();
		
		// ".odp" when the open-format preference is set, otherwise ".ppt".
		String extension = _controller.getUseOpenFileFormat() ? ".odp" : ".ppt";
				
		String filename = SWTUtil.doSaveDialog(_saveDialog, 
				new String [] {"MS PowerPoint / OO Impress (*.ppt, *.odp)", "All Files (*.*)"},
				new String [] {"*.ppt;*.odp", "*.*"},
				"Save As...",
				_controller.suggestedName(extension, true));

		if (filename == null) {
			return;
		}
		
		filename = Util.addExt(filename, extension);
		try {
			_controller.makePresentation(filename, false);
		} catch (Exception e) {
			showMessage("An error occured while creating the presentation." + lineSep + e.getMessage());
		}
	}

	public void helpActionPerformed() {
		Program.launch("https://help.example/ccwhelp");
	}
	
	/**
	 * Must run before the controller saves, exports, prints or renders, or it would work on stale
	 * text and annotations.
	 */
	public void flushChanges()
	{
		_controller.getChart().getInfo().setAnnotations(_txtMain.getAnnotations());
		_controller.setText(_txtMain.getTextWidget().getText());
	}
	
	public void aboutActionPerformed()
	{
		AboutDialog _aboutDlg = new AboutDialog(getShell(), "Chord Chart Wizard");
		_aboutDlg.create();
		_aboutDlg.getShell().pack();
		_aboutDlg.initializeBounds();
		_aboutDlg.setBlockOnOpen(true);
		_aboutDlg.getShell().pack();
		_aboutDlg.open();
	}
		
	/**
	 * For one interactive pass the underline listener is swapped for this window, so each error
	 * goes to spellingError; the finally block puts the underline listener back even if the pass
	 * throws. The delta starts at 0 because no word has been replaced yet.
	 */
	public void checkSpellingActionPerformed() 
	{
		if (!_txtMain.isDictionaryReady()) {
			showMessage("The spelling dictionary is being constructed and is not yet ready.  Please try again in a few minutes.");
			return;
		}
		
		_txtMain.checkSpelling(true);   // first, clear all spelling errors
		_txtMain.removeSpellCheckListener(_underlineSpellCheckListener);
		_txtMain.addSpellCheckListener(this);
		try {
			spellingErrorPosDelta = 0;
			_txtMain.checkSpelling(false);
		} finally {
			_txtMain.removeSpellCheckListener(this);
			_txtMain.addSpellCheckListener(_underlineSpellCheckListener);
		}
		_txtMain.checkSpelling(true);
	}
	
	public void spellingError(SpellCheckEvent event) 
	{
            // show popup and select word that we have an error in
			try {
				if (!isValidSpellingError(event.getWordContextPosition() + spellingErrorPosDelta)) {
					return;
				}

				_txtMain.setSelectedRange(
						event.getWordContextPosition() + spellingErrorPosDelta, 
						event.getInvalidWord().length());
				
				final SpellCheckDialog spellDlg = new SpellCheckDialog(getShell());
				spellDlg.create();
				spellDlg.initializeBounds();
				spellDlg.getShell().pack();
				spellDlg.setSpellCheckEvent(event);
				// The location is read as the dialog closes, while its shell still exists.
				spellDlg.getShell().addDisposeListener(new DisposeListener() {
	                public void widgetDisposed(DisposeEvent e) {
	                	spellDlgLastPosition = spellDlg.getLastLocation();
	                }
				});
				if (spellDlgLastPosition != null) {
					spellDlg.getShell().setLocation(spellDlgLastPosition);
				}
				spellDlg.setBlockOnOpen(true);
				spellDlg.open();
				
				if (event.getReplaceWord() != null) {
					spellingErrorPosDelta += event.getReplaceWord().length() - event.getInvalidWord().length();
					// The word is replaced in the document, which fires no modify event.
					if (!event.getReplaceWord().equals(event.getInvalidWord())) modified();
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * The folder and underline setting are read before the dialog so the code can tell which ones
	 * it changed. On OK only those changes are applied, the preferences are saved and the previews
	 * re-rendered.
	 */
	public void prefsActionPerformed()
	{
		String folder = _controller.getChordChartsFolder();
		boolean wasUnderliningSpellingErrors = _controller.getUnderlineSpellingErrors();
		PreferencesDialog _prefsDlg = new PreferencesDialog(getShell(), _controller);
		_prefsDlg.create();
		_prefsDlg.getShell().pack();
		_prefsDlg.initializeBounds();
		_prefsDlg.setBlockOnOpen(true);
		_prefsDlg.open();
		
		if (_prefsDlg.getReturnCode() == Window.OK) {
			if (!folder.equals(_controller.getChordChartsFolder())) {
				_openDialog.setFilterPath(_controller.getChordChartsFolder());
				_saveDialog.setFilterPath(_controller.getChordChartsFolder());
			}
			
			// Turning underlining on checks the text at once; turning it off removes the listener
			// and every spelling underline.
			if (!wasUnderliningSpellingErrors && _controller.getUnderlineSpellingErrors()) {
				_txtMain.addSpellCheckListener(_underlineSpellCheckListener);
				_txtMain.checkSpelling(true);
			} else if (wasUnderliningSpellingErrors && !_controller.getUnderlineSpellingErrors()) {
				_txtMain.removeSpellCheckListener(_underlineSpellCheckListener);
				_txtMain.removeSpellingAnnotations();
			}
			
			_controller.getChart().setAutoCapitalize(_controller.getAutoCapitalize());
			
			try{
				_controller.saveAllPrefs();
			} catch(Exception e){
				showMessage(e.getMessage());
			}
			refreshPages();
		}
	}
	
	/**
	 * Flushes first so the dialog edits the current chart; Cancel leaves the song unmarked.
	 */
	public void songInfoActionPerformed()
	{
		flushChanges();
		
		SongInfoDialog _songInfoDlg = new SongInfoDialog(getShell(), _controller.getChart());
		_songInfoDlg.create();
		_songInfoDlg.getShell().pack();
		_songInfoDlg.setLocation();
		_songInfoDlg.setBlockOnOpen(true);
		if (_songInfoDlg.open() != Window.OK) return;
		
		modified();
		refreshPages();
	}
	
	/**
	 * Undo changes the text through the viewer, so the song is marked modified afterwards.
	 */
	public void undoActionPerformed()
	{
			_txtMain.doOperation(ITextOperationTarget.UNDO);
			modified();
	}
	
	public void redoActionPerformed()
	{
			_txtMain.doOperation(ITextOperationTarget.REDO);
			modified();
	}
	
	public void cutActionPerformed()
	{
		// Cut and the other clipboard actions do anything only on the editor tab.
		switch (_tabRoot.getSelectionIndex()) {
		case 0:
			_txtMain.doOperation(ITextOperationTarget.CUT);
			modified();
			break;
		}
	}
	
	public void copyActionPerformed()
	{
		switch (_tabRoot.getSelectionIndex()) {
		case 0:
			_txtMain.doOperation(ITextOperationTarget.COPY);
			break;
		}
	}
	
	public void pasteActionPerformed()
	{
		switch (_tabRoot.getSelectionIndex()) {
		case 0:
			_txtMain.doOperation(ITextOperationTarget.PASTE);
			modified();
			break;
		}
	}
	
	public void selectAllActionPerformed()
	{
		switch (_tabRoot.getSelectionIndex()) {
		case 0:
			_txtMain.doOperation(ITextOperationTarget.SELECT_ALL);
			updateActions();
			break;
		}
	}
	
	public void findActionPerformed() {
		FindReplaceDialog dlg = new FindReplaceDialog(getShell(), _txtMain.getSourceViewer());
		dlg.open();
		// Only a dialog that changed the text marks the song modified.
		if (dlg.wasModified()) {
			modified();
		}
	}
	
	public void findNextActionPerformed()
	{
		updateActions();
	}
	
	public void replaceActionPerformed()
	{
		boolean all = true;
		
		if (!all) {
			_txtMain.getSourceViewer().getFindReplaceTarget().findAndSelect(0, findQuery, true, false, false);
			_txtMain.getSourceViewer().getFindReplaceTarget().replaceSelection(replaceText);
		} else {
			FindReplaceDocumentAdapter adapter = new FindReplaceDocumentAdapter(_txtMain.getSourceViewer().getDocument());
			
			try{
				// Searches forward, ignoring case, not as whole words or as a regular expression;
				// each later search starts at the caret offset.
				IRegion match = adapter.find(0, findQuery, true, false, false, false);
				while (match != null) {
					adapter.replace(replaceText, false);
					match = adapter.find(_txtMain.getTextWidget().getCaretOffset(), findQuery, true, false, false, false);
				}
			} catch (Exception e) {
				showMessage(e.getMessage());
			}
		}
		updateActions();
	}
	
	public void insertCopyrightActionPerformed() {
		// insert leaves the caret before the symbol, so it is moved one place past it.
		_txtMain.getTextWidget().insert(Character.toString('©'));
		_txtMain.getTextWidget().setCaretOffset(_txtMain.getTextWidget().getCaretOffset() + 1);
	}
	
	//
	// listener class used to underline invalid spelling words
	// in the text editor as the song is being loaded
	//
	class UnderlineSpellCheckListener implements SpellCheckListener {
		public void spellingError(SpellCheckEvent event) {
			int pos = event.getWordContextPosition();
			int length = event.getInvalidWord().length();
			underlineSpellingError(pos, length);
		}
	};
}
