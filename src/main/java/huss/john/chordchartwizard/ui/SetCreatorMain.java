/*
 * Main window for building a song set. The left side holds three song lists: the songs in the set,
 * the whole library, and search results. HTML browser panes on the right and in extra top-level
 * tabs show the chord chart, the lyrics, the set list and the song sheet. Menu actions come from
 * SetCreatorActions and call back into the *ActionPerformed methods, which pass set, library,
 * file, export and print work to a SetController. A selection in any list goes through a
 * *SelectionChanged handler that saves pending song info, clears the other lists and re-renders
 * the chosen song. The _modified flag drives the save prompt before new, open and close, and
 * _needRefresh marks the set list and song sheet pages as stale.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.ChordChart;
import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.Launcher2;
import huss.john.chordchartwizard.SetController;
import huss.john.chordchartwizard.ui.components.SongInfoEditorEx;
import huss.john.chordchartwizard.ui.components.SongInfoPanel;
import huss.john.util.PrintData;
import huss.john.util.PrintUtil;
import huss.john.util.Util;
import huss.john.util.swt.IMacMain;
import huss.john.util.swt.MozillaUtil;
import huss.john.util.swt.SWTUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Main GUI
 */
public class SetCreatorMain extends ApplicationWindow implements IMacMain
{
	public static final String fileSep = System.getProperty("file.separator");
	public static final String lineSep = System.getProperty("line.separator");
	/**
	 * Both directory strings end with the separator, so a file name can be appended directly. They
	 * are not final, so other code can reassign them.
	 */
	public static String rootAppDir = System.getProperty("user.dir") + fileSep;
	public static String home = System.getProperty("user.home") + fileSep;

	/**
	 * Default title tag
	 */
	public final static String titleTag = "h2";

	/**
	 * Root container built in createContents and returned to JFace as the window's contents.
	 */
	private Composite _composite;
	/**
	 * Created in createContents and null before it runs. initializeBounds reads the saved window
	 * geometry from it, which works because JFace builds the contents before it sizes the shell.
	 */
	SetController  _setController = null;

	// Song list panel

	private TabFolder _tabRoot = null;
	private TabItem _setListTab = null; // Tab to present/print the set list
	private TabItem _songBookTab = null; // Tab to present/print the song book
	private TabItem _songSheetTab = null; // Tab to present/print the song sheet
	private Browser _setListPane = null; // Pane to display set list
	private Browser _songSheetPane = null; // Pane to display song sheet
	private Browser _chordChartPane = null;
	private Browser _lyricsPane = null;
	/**
	 * Invisible browser used only for Linux printing of chord charts and lyrics, so the print HTML
	 * never replaces what the visible panes show.
	 */
	private Browser _hiddenBrowser = null;
	
	private TabFolder _tabInnerRoot = null;	// to swap between chords and lyrics
	private TabItem _tabChordChart = null;	// tab to show chord chart
	private TabItem _tabLyrics = null;		// tab to show lyrics

	private Composite rightPanel;
	private SongInfoEditorEx songInfoPanel; // edits the extra song info
											// stored with the chord chart

	// Flag to let okToContinue() know there are unsaved changes to the set
	private boolean _modified = false;
	/**
	 * Set by setModified and by the song editor path, and cleared only when refreshPages has
	 * rebuilt both HTML pages without error; tabSelected checks it to regenerate stale pages.
	 */
	boolean _needRefresh = false;

	// File dialogs for open/save operations
	private FileDialog _openDialog = null;
	/**
	 * Unlike the open dialog, this one allows several files to be picked at once.
	 */
	private FileDialog _importDialog = null;
	private FileDialog _saveDialog = null;

	private MenuManager editMenu = null;

	/**
	 * Every action below is an inner-class instance of this holder and receives this window. Field
	 * initializers run before the constructor body, so all actions exist by the time
	 * createMenuManager places them in menus.
	 */
	private SetCreatorActions actions = new SetCreatorActions();

	// File menu actions
	private Action _newAction = actions.new NewAction(  this );
	private Action _openAction = actions.new OpenAction( this);
	private Action _saveAction = actions.new SaveAction( this );
	private Action _saveAsAction = actions.new SaveAsAction( this );
	private Action _exportAction = actions.new ExportAction( this );
	private Action _importAction = actions.new ImportAction( this );
	private Action _exitAction = actions.new ExitAction( this );

	// Edit menu actions
	private Action _editSongAction = actions.new EditSongAction( this );
	private Action _newSongAction = actions.new NewSongAction( this );

	// Presentation and print actions
	private Action _presentationAction = actions.new PresentationAction( this );
	private Action _printAction = actions.new PrintAction( this );

	// Format menu actions
	private Action _formatChordChartAction = actions.new FormatChordChartAction( this );
	private Action _formatLyricsAction = actions.new FormatLyricsAction( this );
	private Action _formatSongSheetAction = actions.new FormatSongSheetAction( this );
	private Action _formatSetListAction = actions.new FormatSetListAction( this );
	private Action _formatPowerPointAction = actions.new FormatPowerPointAction( this );

	// Global action
	private Action _prefsAction = actions.new PrefsAction( this );
	private Action _helpAction = actions.new HelpAction( this );
	private Action _aboutAction = actions.new AboutAction( this );

	// Other actions
	private Action _addSongAction = actions.new AddSongAction( this );
	private Action _removeSongAction = actions.new RemoveSongAction( this );
	private Action _moveSongUpAction = actions.new MoveSongUpAction( this );
	private Action _moveSongDownAction = actions.new MoveSongDownAction( this );
	private Action _hideShowInfoAction = actions.new HideShowInfoAction( this );
	private Action _refreshSongListAction = actions.new RefreshSongListAction( this );
	private Action _songSearchAction = actions.new SongSearchAction( this );
	private Action _webAction = actions.new WebAction( this );
	private Action _exportChordsNoCapoAction = actions.new ExportChordsNoCapoAction( this );
	private Action _playSongAction = actions.new PlaySongAction( this );

	/**
	 * Single-chart editor window, rebuilt each time a song is edited or created and run modally.
	 */
	private Main _main;
	private List _setList;
	private List _songList;
	private List _searchList;
	private TabFolder tabAllSongsRoot;
	private TabItem songsInSetTab;
	private TabItem searchTab;
	private TabItem allSongsTab;
	/**
	 * Non-null only while a drag in the set list is in progress; set by songsInSetDragDetect and
	 * cleared on mouse up.
	 */
	private Object itemBeingDragged;
	/**
	 * Set-list row where the current drag began, used on drop to find the song to move.
	 */
	private int startIndex;
	/**
	 * Last song rendered, so listSelectionChanged can skip re-rendering when the new selection is
	 * the same chart.
	 */
	private ChordChart previousSong;
	/**
	 * Guards onShellShown so it runs on the first shell activation only, not on every refocus.
	 */
	protected boolean wasActivated = false;

	/**
	 * Create a new instance of the application.
	 */
	public SetCreatorMain()
	{
		// A null parent makes the window a top-level shell.
		this( null );
	}

	/**
	 * Create a new instance of the application.
	 * 
	 * @param parentShell
	 */
	public SetCreatorMain( Shell parentShell )
	{
		super( parentShell );
		// Only requests a menu bar; JFace calls createMenuManager later, when the shell is
		// created.
		addMenuBar();
	}

	/**
	 * Run the application.
	 * 
	 * @param args
	 */
	public static void main( String[] args )
	{
		Window window = new SetCreatorMain();
		// With blocking on, open returns only after the window has closed, so the display is
		// disposed and the process ends only after the user quits.
		window.setBlockOnOpen( true );
		window.open();
		Display.getCurrent().dispose();
		System.exit( 0 );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.ApplicationWindow#createMenuManager()
	 */
	protected MenuManager createMenuManager()
	{
		// Menus appear on the bar in the order they are added: File, Edit, Format, View, Actions,
		// Help.
		MenuManager menuManager = new MenuManager(); // bar

		this.createFileMenu( menuManager );
		this.createEditMenu( menuManager );
		this.createFormatMenu( menuManager );

		this.createViewMenu( menuManager );
		this.createActionsMenu( menuManager );
		this.createHelpMenu( menuManager );

		return menuManager;
	}

	/**
	 * Creates a menu called "Help"
	 * 
	 * @param menuManager
	 *            the menu bar manager
	 */
	protected void createHelpMenu( MenuManager menuManager )
	{
		MenuManager helpMenu = new MenuManager( "&Help" ); //$NON-NLS-1$
		helpMenu.add( this._helpAction );

		if ( !Util.isMacOS() )
		{
			helpMenu.add( this._aboutAction );
		}

		menuManager.add( helpMenu );
	}

	protected void createActionsMenu( MenuManager menuManager )
	{
		// Groups the set presentation export, the song search and web actions, and song playback,
		// split by separators.
		MenuManager setMenu = new MenuManager( "&Actions" ); //$NON-NLS-1$

		setMenu.add( this._presentationAction );
		setMenu.add( new Separator() );
		setMenu.add( this._songSearchAction );
		setMenu.add( this._webAction );
		setMenu.add( new Separator() );
		setMenu.add( this._playSongAction );

		menuManager.add( setMenu );
	}

	protected void createViewMenu( MenuManager menuManager )
	{
		MenuManager menu = new MenuManager( "&View" ); //$NON-NLS-1$

		menu.add( this._hideShowInfoAction );
		menu.add( this._refreshSongListAction );

		menuManager.add( menu );
	}

	/**
	 * Creates a menu called "Format"
	 * 
	 * @param menuManager
	 *            the menu bar manager
	 */
	protected void createFormatMenu( MenuManager menuManager )
	{
		MenuManager formatMenu = new MenuManager( "&Format" ); //$NON-NLS-1$
        formatMenu.add(this._formatChordChartAction);
        formatMenu.add( this._formatLyricsAction );
        formatMenu.add( this._formatSetListAction );
        formatMenu.add( this._formatSongSheetAction );
        formatMenu.add( this._formatPowerPointAction );

		menuManager.add( formatMenu );
	}

	protected void createEditMenu( MenuManager menuManager )
	{
		// Kept in a field so the Edit menu stays reachable after the bar has been built.
		editMenu = new MenuManager( "&Edit" ); //$NON-NLS-1$

		editMenu.add( this._editSongAction );
		editMenu.add( this._newSongAction );
		editMenu.add( new Separator() );

		editMenu.add( this._addSongAction );
		editMenu.add( this._removeSongAction );
		editMenu.add( this._moveSongUpAction );
		editMenu.add( this._moveSongDownAction );

		// Preferences and its separator are added to the Edit menu only on systems other than
		// macOS.
		if ( !Util.isMacOS() )
		{
			editMenu.add( new Separator() );
			editMenu.add( this._prefsAction );
		}

		menuManager.add( editMenu );
	}

	protected void createFileMenu( MenuManager menuManager )
	{
		MenuManager fileMenu = new MenuManager( "&File" ); //$NON-NLS-1$
        fileMenu.add(this._newAction);
        fileMenu.add(this._openAction);
        fileMenu.add(new Separator());
        fileMenu.add(this._saveAction);
        fileMenu.add( this._saveAsAction );
        fileMenu.add( new Separator() );

        fileMenu.add( this._importAction );
        fileMenu.add( new Separator() );
        fileMenu.add( this._exportAction );
        fileMenu.add( this._exportChordsNoCapoAction );
        fileMenu.add( this._printAction );
        
        // Exit and its separator are added only on systems other than macOS.
        if (!Util.isMacOS())
        {
            fileMenu.add(new Separator());
			fileMenu.add( this._exitAction );
		}

		menuManager.add( fileMenu );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell( shell );
		// The title starts as the bare application name; doOpen and saveAsActionPerformed later
		// append " - " and the set's file name.
		shell.setText( Launcher2.appName );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */
	protected void initializeBounds()
	{
		super.initializeBounds();
		// Width and height come from values the controller stored when the window last closed;
		// maybeClose writes them back.
		getShell().setSize( this._setController.getAppWidth(), this._setController.getAppHeight() );
		
		// An X of -1 means there is no saved position, so the shell is centred on the display; for
		// example, a 1920-pixel-wide display and a 1000-pixel-wide shell give x = (1920 - 1000) /
		// 2 = 460.
		if ( _setController.getAppX() == -1 )
		{
			this.getShell().setLocation( ( ( Display.getCurrent().getBounds().width - this.getShell().getSize().x ) / 2 ),
			                             ( ( Display.getCurrent().getBounds().height - this.getShell().getSize().y ) / 2 ) );
		}
		else
		{
			this.getShell().setLocation( this._setController.getAppX(), this._setController.getAppY() );
		}

		// Maximized state is applied after size and location, so the stored normal bounds are
		// still what the shell returns to when it is restored.
		this.getShell().setMaximized( this._setController.getMaximized() );
	}

	protected Control createContents( Composite parent )
	{
		// On macOS the parent gets a vertical FillLayout so the root composite fills the whole
		// shell.
		if ( Util.isMacOS() ) { parent.setLayout( new FillLayout( SWT.VERTICAL ) ); }
		this._composite = new Composite( parent, SWT.NONE );

		FillLayout layout = new FillLayout( SWT.VERTICAL );

		layout.marginHeight = 0;
		layout.marginWidth = 0;

		this._composite.setLayout( layout );

		// The controller must exist before the panels are built, because createRightPanel,
		// createFileDialogs and initialize all read settings from it.
		this._setController = new SetController();

		// Create TabFolder
		this._tabRoot = new TabFolder( this._composite, SWT.TOP );

		//This is the main tab
		SashForm songBookPanel = new SashForm( this._tabRoot, SWT.NONE );
		songBookPanel.setSashWidth( 5 );
		GridData songBookPanelData = new GridData( GridData.FILL_BOTH );
		songBookPanel.setLayoutData( songBookPanelData );

		// The left panel is created first so the sash's children are lists then browsers, matching
		// the 25/75 weights set in createBrowsers.
		this.createLeftPanel( songBookPanel );
		this.createRightPanel( songBookPanel );

		this.createFileDialogs();
		// The search tab has to follow createLeftPanel because it adds a tab to tabAllSongsRoot,
		// which is created there; it becomes index 1 of that folder.
		createSearchTab();
		// Runs last because it fills the lists, renders into the browsers and sets action labels,
		// so every widget has to exist first.
		this.initialize();

		// Shell activation fires each time the window regains focus; the wasActivated flag limits
		// the install notice to the first time.
		getShell().addShellListener(new ShellAdapter()
		{
			public void shellActivated(ShellEvent event)
			{
				if (!wasActivated)
				{
					wasActivated = true;
					onShellShown();
				}
				super.shellActivated(event);
			}
		});

		// Display-wide close hook: if maybeClose returns false, for example because the user
		// cancelled the save prompt, setting doit to false vetoes the close.
		Display.getCurrent().addListener( SWT.Close, new Listener()
		{
			public void handleEvent( Event event )
			{
				if (ChordChartController.debug)
				{
					System.out.println("Closing display...");
				}
				if (!maybeClose())
				{
					event.doit = false;
				}
			}
		} );
		return this._composite;
	}
	
	protected void onShellShown()
	{
		// Shows an information dialog once, after the window first appears, when the launcher
		// reports a fresh install.
		if (Launcher2.wasJustInstalled)
		{
			showInfoMessage("Success", "Chord Chart Wizard was installed successfully");
		}
	}

	protected void initialize()
	{
		// Starts with an empty set. No save prompt appears here because _modified is still false.
		this.newActionPerformed();
		this._songList.setItems( this._setController.allTitles() );
		if ( this._songList.getItemCount() > 0 )
		{
			this._songList.select( 0 );
			this._songList.forceFocus();

			displaySelectedSong();
			// Recording the displayed song stops the first selection event on this same row from
			// rendering it again.
			previousSong = selectedSong();
		}

		this.allSongsTab.setText( "All Songs (" + this._setController.allTitles().length + ")" );

		// Sets the export and print labels for the starting tab and enables the actions that fit
		// the current selection.
		this.tabSelected();
	}

	protected void createRightPanel( SashForm songBookPanel )
	{
		rightPanel = new Composite( songBookPanel, SWT.NONE );
		// One-column grid: the chord/lyrics tab folder fills the space and the song info editor
		// sits below it.
		GridLayout rightPanelLayout = new GridLayout( 1, false );
		rightPanelLayout.marginHeight = 5;
		rightPanelLayout.marginWidth = 0;
		rightPanelLayout.marginRight = 5;
		rightPanelLayout.marginLeft = 2;
		rightPanel.setLayout( rightPanelLayout );

		this._tabInnerRoot = new TabFolder( this.rightPanel, SWT.TOP );
		GridData tabInnerData = new GridData( GridData.FILL_BOTH );
		this._tabInnerRoot.setLayoutData( tabInnerData );

		// Song info panel - extra info stored with the chord chart
		songInfoPanel = new SongInfoEditorEx( rightPanel, SWT.NONE );
		songInfoPanel.addSetArrangementListener(new BtnArrangementPressedAction());
		songInfoPanel.addEditFilePressedListener(new EditFilePressedAction());
		// Edits in the info panel re-render the chart only when the chord controller is set to
		// show song info inside the chart; refreshChart saves first, so the rendered chart
		// includes the edit.
		songInfoPanel.addModifyListener(new SongInfoPanel.SongInfoModifyListener() {
			public void modified()
			{
				if (_setController.getChordController().getChordsShowSongInfo())
				{
					refreshChart();
				}
			}
		});

		this.createBrowsers( songBookPanel );
		
		// The panel is built visible, so when the stored preference says hidden, one toggle hides
		// it and updates the View menu label.
		if ( !this._setController.getShowSongInfo() )
		{
			this.hideShowInfoAction();
		}
	}
	
	private void refreshChart()
	{
		// Default path saves pending song info before rendering.
		refreshChart(true);
	}
	
	/**
	 * Loads the selected chart into the chord controller and renders its HTML into the chord pane.
	 * With no selection it returns early and leaves the panes unchanged. The pane is null when
	 * browser creation failed.
	 */
	private void refreshChart(boolean saveFirst)
	{
		if (saveFirst)
		{
			saveChart();
		}
		ChordChart chart = selectedSong();
		if (chart == null) return;
		// A chart marked stale is reloaded before being handed to the controller, so the rendering
		// reflects changes on disk.
		if (chart.needRefresh())
		{
			chart.refresh();
		}
		this._setController.getChordController().open(chart);
		if (_chordChartPane != null)
		{
			this._chordChartPane.setText( this._setController.getChordController().getHTMLChordChart() );
		}
		
	}

	protected void createLeftPanel( SashForm songBookPanel )
	{
		// Vertical sash with the set list above the library list; the user can drag the 5-pixel
		// divider.
		SashForm leftPanel = new SashForm( songBookPanel, SWT.NONE );
		leftPanel.setSashWidth( 5 );
		leftPanel.setOrientation( SWT.VERTICAL );
		GridData leftPanelData = new GridData( GridData.FILL_VERTICAL );
		songBookPanel.setLayoutData( leftPanelData );
		GridLayout leftPanelLayout = new GridLayout( 1, false );
		leftPanelLayout.marginHeight = 5;
		leftPanelLayout.marginWidth = 0;
		leftPanelLayout.marginLeft = 5;
		leftPanelLayout.marginRight = 2;
		leftPanel.setLayout( leftPanelLayout );

		this.createSongsInSetList( leftPanel );
		this.createAllSongsList( leftPanel );

		// Weights 1:2 give the set list one third of the height and the library/search folder two
		// thirds.
		leftPanel.setWeights( new int[] { 1, 2 } );
	}

	protected void createSongsInSetList( Composite leftPanel )
	{
		TabFolder tabSongsInSetRoot = new TabFolder( leftPanel, SWT.TOP );
		GridData tabRootData = new GridData( GridData.FILL_HORIZONTAL );
		tabSongsInSetRoot.setLayoutData( tabRootData );
		
		Composite songsInSetPanel = new Composite( tabSongsInSetRoot, SWT.NONE );
		GridData songsInSetPanelData = new GridData( GridData.FILL_BOTH );
		// Height hints ask for a roughly 150–175 pixel set list before the sash weights take over.
		songsInSetPanelData.heightHint = 175;
		songsInSetPanel.setLayoutData( songsInSetPanelData );
		GridLayout songsInSetPanelLayout = new GridLayout( 1, false );
		songsInSetPanelLayout.marginWidth = 0;
		songsInSetPanelLayout.marginHeight = 0;
		songsInSetPanel.setLayout( songsInSetPanelLayout );
		
		songsInSetTab = new TabItem(tabSongsInSetRoot, SWT.NONE);
		songsInSetTab.setControl(songsInSetPanel);
		songsInSetTab.setText("Songs In Set");
		
		// current set lineup
		this._setList = new List( songsInSetPanel, SWT.V_SCROLL | SWT.BORDER );
		GridData setListData = new GridData( GridData.FILL_BOTH );
		setListData.heightHint = 150;
		this._setList.setToolTipText( "Drag to re-order songs\nDouble-click to remove songs" );
		this._setList.setLayoutData( setListData );
		this._setList.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				songsInSetSelectionChanged();
			}
		} );

		this._setList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				// Double-clicking a set row removes that song, mirroring double-click-to-add in
				// the library lists.
				removeSong();
			}
		});
		
		// DragDetect, MouseMove and MouseUp together reorder songs by dragging: record the start
		// row, preview the target row, then move the song on release.
		this._setList.addListener( SWT.DragDetect, new Listener()
		{
			public void handleEvent(Event event)
			{
				songsInSetDragDetect();
			}
		} );

		this._setList.addListener( SWT.MouseMove, new Listener()
		{
			public void handleEvent(final Event event)
			{
				songsInSetMouseMove(event);
			}
		} );

		this._setList.addListener( SWT.MouseUp, new Listener()
		{
			public void handleEvent(Event event)
			{
				songsInSetMouseUp();
			}
		} );
		
		// Left/right step through songs; up/down scroll the visible browser pane instead of moving
		// the list selection.
		this._setList.addKeyListener(new NextSongKeyListener());
		this._setList.addKeyListener(new UpDownKeyListener());
	}

	protected void createAllSongsList( Composite leftPanel )
	{
		// Folder holding All Songs (index 0) and Search (index 1); addSong uses its selected index
		// to decide which list to read.
		tabAllSongsRoot = new TabFolder( leftPanel, SWT.TOP );
		GridData tabRootData = new GridData( GridData.FILL_BOTH );
		tabAllSongsRoot.setLayoutData( tabRootData );

		Composite allSongsPanel = new Composite( tabAllSongsRoot, SWT.NONE );
		GridData allSongsPanelData = new GridData( GridData.FILL_BOTH );
		allSongsPanel.setLayoutData( allSongsPanelData );
		GridLayout allSongsPanelLayout = new GridLayout( 1, false );
		allSongsPanelLayout.marginWidth = 0;
		allSongsPanelLayout.marginHeight = 0;
		allSongsPanel.setLayout( allSongsPanelLayout );

		allSongsTab = new TabItem(tabAllSongsRoot, SWT.NONE);
		allSongsTab.setControl(allSongsPanel);
		allSongsTab.setText("All Songs");

		// Rows match the order of SetController.allSongs, so a selected row index is used directly
		// as an array index.
		this._songList = new List( allSongsPanel, SWT.V_SCROLL | SWT.BORDER );
		GridData songListData = new GridData( GridData.FILL_BOTH );
		this._songList.setLayoutData( songListData );
		this._songList.setToolTipText( "Double-click to add song to set" );
		this._songList.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				songListSelectionChanged();
			}
		} );

		this._songList.addMouseListener( new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				addSong();
			}
		} );

		this._songList.addKeyListener(new NextSongKeyListener());
		this._songList.addKeyListener(new UpDownKeyListener());
	}

	private void createSearchTab()
	{
		Composite searchPanel = new Composite( tabAllSongsRoot, SWT.NONE );
		GridData searchPanelData = new GridData( GridData.FILL_BOTH );
		searchPanel.setLayoutData( searchPanelData );
		GridLayout searchPanelLayout = new GridLayout( 1, false );
		searchPanelLayout.marginWidth = 0;
		searchPanelLayout.marginHeight = 0;
		searchPanel.setLayout( searchPanelLayout );

		searchTab = new TabItem(tabAllSongsRoot, SWT.NONE);
		searchTab.setControl(searchPanel);
		// The padded label is replaced with a result count after the first search.
		searchTab.setText("     Search     ");

		// Rows match the order of getFilteredSongs, which addSong and selectedSong index directly.
		this._searchList = new List( searchPanel, SWT.V_SCROLL | SWT.BORDER );
		GridData searchListData = new GridData( GridData.FILL_BOTH );
		this._searchList.setLayoutData( searchListData );
		this._searchList.setToolTipText( "Double-click to add song to set" );
		this._searchList.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				searchListSelectionChanged();
			}
		} );

		this._searchList.addMouseListener( new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent event)
			{
				addSong();
			}
		} );

		this._searchList.addKeyListener(new NextSongKeyListener());
		this._searchList.addKeyListener(new UpDownKeyListener());
	}

	/**
	 * Setup the open/save dialogs
	 */
	protected void createFileDialogs()
	{
		// All three dialogs start in the chord charts folder. Changing that folder in Preferences
		// moves the open and save dialogs, and opening a set moves the save dialog to that set's
		// folder.
		this._openDialog = new FileDialog( getShell(), SWT.OPEN );
		this._openDialog.setText("Open");
		this._openDialog.setFilterPath( this._setController.getChordController().getChordChartsFolder() );
		
		this._importDialog = new FileDialog( getShell(), SWT.OPEN | SWT.MULTI );
		this._importDialog.setText("Import Songs...");
		this._importDialog.setFilterPath( this._setController.getChordController().getChordChartsFolder() );
	
		this._saveDialog = new FileDialog(getShell(), SWT.SAVE);
		this._saveDialog.setText("Save As...");
		this._saveDialog.setFilterPath( this._setController.getChordController().getChordChartsFolder() );
	
	}

	/**
	 * Create the browser panes that are used to show chord charts, lyrics, or
	 * items to be printed
	 * 
	 * @param songBookPanel
	 */
	protected void createBrowsers( SashForm songBookPanel )
	{
		try
		{
			// If the native browser cannot be created, SWTError is caught below, a message
			// explains what to install, and any pane not yet built stays null; later code checks
			// the panes for null before using them.
			int style = SWT.MULTI | SWT.WRAP | SWT.BORDER;
			this._chordChartPane = new Browser( this._tabInnerRoot, style );
			this._lyricsPane = new Browser( this._tabInnerRoot, style );
			this._setListPane = new Browser( _tabRoot, style );
			this._songSheetPane = new Browser( _tabRoot, style );
			this._hiddenBrowser = new Browser( _tabRoot, style );
			
			// Made invisible so this print-only browser never shows among the top-level tab
			// contents.
			_hiddenBrowser.setVisible(false);

			//Setting a blank menu gets rid of Back, Forward, etc
			_chordChartPane.setMenu( new Menu( _chordChartPane ) );
			_lyricsPane.setMenu( new Menu( _lyricsPane ) );
			_setListPane.setMenu( new Menu( _setListPane ) );
			_songSheetPane.setMenu( new Menu( _songSheetPane ) );
			_hiddenBrowser.setMenu( new Menu( _hiddenBrowser ) );

			GridData songBookPaneData = new GridData( GridData.FILL_BOTH );
			_chordChartPane.setLayoutData( songBookPaneData );
		}
		catch (SWTError e)
		{
			e.printStackTrace();
			showMessage("XULRunner not found. \nPlease install XULRunner into /usr/lib/xulrunner by running the command: \nsudo aptitude install xulrunner");	
		}

		// Tab to view/print the Song Book
		this._songBookTab = new TabItem( this._tabRoot, SWT.NONE );
		this._songBookTab.setControl( songBookPanel );
		this._songBookTab.setText( "Song Book" );
		// The lists take a quarter of the width and the right-hand panes three quarters.
		songBookPanel.setWeights( new int[] { 25, 75 } );

		// Add Song Sheet panes if they have been created:
		if ( this._setListPane != null )
		{
			// Display the chord chart in the first inner tab:
			this._tabChordChart = new TabItem(this._tabInnerRoot, SWT.NONE);
			this._tabChordChart.setControl(this._chordChartPane);
			this._tabChordChart.setText( "Chord Chart" );
			
			_chordChartPane.addKeyListener(new NextSongKeyListener());

			//Display the lyrics in the second inner tab
			this._tabLyrics = new TabItem(this._tabInnerRoot, SWT.NONE);
			this._tabLyrics.setControl(this._lyricsPane);
			this._tabLyrics.setText("Lyrics");
			_lyricsPane.addKeyListener(new NextSongKeyListener());


			// Display the set list in the second tab:
			this._setListTab = new TabItem( this._tabRoot, SWT.NONE );
			this._setListTab.setControl( this._setListPane );
			this._setListTab.setText( " Set List " );

			// Display the song sheet in the third tab:
			this._songSheetTab = new TabItem( this._tabRoot, SWT.NONE );
			this._songSheetTab.setControl( this._songSheetPane );
			this._songSheetTab.setText( "Song Sheet" );
		}

		// Both folders call tabSelected, so export/print labels and focus follow whichever
		// document is now visible.
		this._tabRoot.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tabSelected();
			}
		} );

		this._tabInnerRoot.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				tabSelected();
			}
		} );

	}

	protected void updateActions()
	{
		// Set editing is offered only on the Song Book tab, where the lists are visible.
		boolean songBookTab = this._tabRoot.getSelectionIndex() == 0;

		this._editSongAction.setEnabled( songBookTab );
		this._addSongAction.setEnabled( songBookTab && this._songList.getSelectionIndex() >= 0 );
		this._removeSongAction.setEnabled( songBookTab && this._setList.getSelectionIndex() >= 0 );
		this._moveSongUpAction.setEnabled( songBookTab && this._setList.getSelectionIndex() > 0 );
		// Move down needs a row that is not the last. With 4 songs and row 3 selected, 3 < 4 - 1
		// fails, so the action is disabled; row 2 passes.
		this._moveSongDownAction.setEnabled( songBookTab && this._setList.getSelectionIndex() >= 0 &&
		                                     this._setList.getSelectionIndex() < this._setController.getSet().count() - 1 );
	}

	/**
	 * Adds a song to the end of the lineup
	 */
	protected void addSong()
	{
		int idx = 0;
		ChordChart chart = null;

		// The source list is chosen by which lower tab is showing: All Songs (index 0) or Search.
		if ( this.tabAllSongsRoot.getSelectionIndex() == 0 )
		{
			idx = this._songList.getSelectionIndex();

			if ( idx == -1 ) { return; }

			// Works because library rows and the allSongs array share the same order.
			chart = SetController.allSongs[idx];
		}
		else
		{
			idx = this._searchList.getSelectionIndex();

			if ( idx == -1 ) { return; }

			chart = this._setController.getFilteredSongs()[idx];
		}

		// Appends to the end of the set, then rebuilds the titles and scrolls the set list to its
		// last row so the new song is visible.
		this._setController.getSet().add(chart);
		this.updateDisplayedList();
		this._setList.setTopIndex( this._setList.getItemCount() - 1 );
		// The first song added turns export, print and presentation back on.
		this.enableActions();
		this.setModified( true );
	}

	/**
	 * Moves the current selected item in the lineup up or down
	 * 
	 * @param up
	 */
	protected void moveSong( boolean up )
	{
		// Returns when no set row is selected.
		Object item = this._setList.getSelectionCount() > 0 ? this._setList.getSelection()[0] : null;

		if ( item == null ) { return; }

		int startIndex = this._setList.getSelectionIndex();
		int newPosition = up ? startIndex - 1 : startIndex + 1;

		// Blocks moving the first song up or the last song down. For example, in a set of 5,
		// moving row 4 down gives 5, which is above 4 and is rejected.
		if ( newPosition < 0 || newPosition > this._setController.getSet().count() - 1 ) { return; }

		ChordChart chart = this._setController.getSet().getSongAtIndex( startIndex );
		// Done as remove-then-insert: moving row 2 up removes it and reinserts it at index 1,
		// shifting the old row 1 down to 2.
		this._setController.getSet().remove( chart );
		this._setController.getSet().insert( chart, newPosition );

		// Rebuilding the titles drops the selection, so the moved row is reselected and the move
		// buttons re-evaluated.
		this.updateDisplayedList();
		this._setList.select( newPosition );
		this.updateActions();
		this.setModified( true );
	}

	/**
	 * Removes the current selected item from the lineup
	 */
	protected void removeSong()
	{
		int idx = this._setList.getSelectionIndex();

		if ( idx == -1 ) { return; }

		// The song is looked up by row, since set rows and set positions share one order.
		ChordChart chart = this._setController.getSet().getSongAtIndex( idx );
		this._setController.getSet().remove( chart );
		updateDisplayedList();
		enableActions();
		// Selection moves to the row above: removing row 3 selects row 2, while removing row 0
		// leaves row 0 selected, which now holds the next song.
		this._setList.select( idx > 0 ? idx - 1 : idx );
		// Re-renders the panes for the newly selected row, or the fallback below handles the case
		// where nothing remains.
		this.songsInSetSelectionChanged();

		// When the set becomes empty, the first library song is shown instead so the panes never
		// keep showing the removed song.
		if ( this._setList.getItemCount() == 0 && this._songList.getItemCount() > 0 )
		{
			this._songList.select( 0 );
			this.songListSelectionChanged();
		}

		this.setModified( true );
	}

	/**
	 * Redraw/initialize the lineup to include all items
	 */
	protected void updateDisplayedList()
	{
		// Replaces every row, which clears the selection; callers reselect afterwards. The tab
		// label also gets the current count, such as "Songs In Set (3)".
		this._setList.setItems( this._setController.getSet().titles() );
		this.songsInSetTab.setText( "Songs In Set (" + this._setController.getSet().titles().length + ")" );
	}

	/**
	 * Gets the currently selected ChordChart
	 * 
	 * @return the currently selected ChordChart
	 */
	protected ChordChart selectedSong()
	{
		ChordChart chart = null;

		// Lists are checked in a fixed order: All Songs, then Search, then the set. The selection
		// handlers normally leave only one list selected. Returns null when none has a selection.
		if ( this._songList.getSelectionIndex() != -1 )
		{
			chart = SetController.allSongs[this._songList.getSelectionIndex()];
		}
		else if ( this._searchList != null && this._searchList.getSelectionIndex() != -1 )
		{
			chart = this._setController.getFilteredSongs()[this._searchList.getSelectionIndex()];
		}
		else if ( this._setList.getSelectionIndex() != -1 )
		{
			chart = this._setController.getSet().getSongAtIndex( this._setList.getSelectionIndex() );
		}

		return chart;
	}

	/**
	 * Display the selected song in the HTML pane
	 */
	protected void displaySelectedSong()
	{
		// Default path saves pending song info before rendering.
		displaySelectedSong(true);
	}
	
	protected void displaySelectedSong(boolean saveFirst)
	{
		// Must run first: it loads the chart into the chord controller that getHTMLLyrics then
		// reads from.
		refreshChart(saveFirst);
		if (_lyricsPane != null)
		{
			this._lyricsPane.setText(this._setController.getChordController().getHTMLLyrics());
		}

		this.songInfoPanel.displaySongInfo( selectedSong() );
	}

	/**
	 * Prompts the user about saving the current list if it has been modified
	 * @return returns true if the list doesn't need to be saved (i.e. not 
	 * modified, not saved) 
	 */
	protected boolean okToContinue()
	{
		// Prompts only when there are unsaved set changes and a shell exists to own the dialog;
		// otherwise it returns true at once.
		if ( this._modified && getShell() != null )
		{
			MessageBox messageBox = new MessageBox( getShell(), SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING );
			messageBox.setMessage( "Save changes to set?" );
			messageBox.setText( "Save changes to set?" );

			switch ( messageBox.open() )
			{
				case SWT.YES:
					boolean result = false;
					try
					{
						// Yes saves the set and may open Save As for a set without a name;
						// cancelling that or a failed save returns false, so the caller's
						// operation is aborted.
						result = this.saveActionPerformed();
					}
					catch (Exception e)
					{
						this.showMessage(e.getMessage());
					}
					
					return result;
					
				case SWT.NO:
					return true;
			
				case SWT.CANCEL:
				default:
					// Cancel, or closing the box, stops the caller's operation.
					return false;
			}
		}

		return true;
	}

	/**
	 * Refresh the set list and song sheet pages
	 */
	protected void refreshPages()
	{
		// Nothing to render into when browser creation failed.
		if ( this._setListPane == null ) { return; }

		try
		{
			String html = this._setController.htmlSetList();
			this._setListPane.setText( html );

			html = this._setController.htmlSongSheet();
			this._songSheetPane.setText( html );

			// Cleared only when both pages rendered, so an error leaves the pages flagged and the
			// next tab switch tries again.
			this._needRefresh = false;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			showMessage("An error occured while generating the html." + lineSep + e.getMessage());
		}
	}

	/**
	 * Export the set as a single presentation
	 */
	protected void presentationActionPerformed()
	{
		// The open-format preference chooses which presentation extension is suggested and
		// appended to the name the user picks.
		String extension = this._setController.getChordController().getUseOpenFileFormat() ? ".odp" : ".ppt";
		String[] filterNames = new String[] { "MS PowerPoint / OO Impress (*.ppt, *.odp)", "All Files (*.*)" };
		String[] filterExtensions = new String[] { "*.ppt;*.odp", "*.*" };
		String filename = SWTUtil.doSaveDialog( this._saveDialog,
		                                        filterNames,
		                                        filterExtensions,
		                                        "Save As...",
		                                        this._setController.getSet().suggestedName( extension ) );

		// A null name means the save dialog was cancelled, and nothing is exported.
		if ( filename == null ) { return; }

		filename = Util.addExt( filename, extension );

		try
		{
			this._setController.exportSetPresentation( filename );
		}
		catch (Exception e)
		{
			this.showMessage( "An error occured while joining the presentations." + lineSep + e.getMessage() );
			e.printStackTrace();
		}
	}

	protected void formatSetListActionPerformed()
	{
		// Each format dialog is created, packed and sized before its style sheet is loaded, then
		// opened modally.
		FormatSetListDialog _formatSetListDlg = new FormatSetListDialog(getShell(), _setController);
		_formatSetListDlg.create();
		_formatSetListDlg.setBlockOnOpen( true );
		_formatSetListDlg.getShell().pack();
		_formatSetListDlg.initializeBounds();
		_formatSetListDlg.setStyleSheet(_setController.getSetListCSS());
		_formatSetListDlg.open();
		
		// OK persists all preferences and regenerates the set list and song sheet pages. A failed
		// save is reported, but the pages are still refreshed.
		if (_formatSetListDlg.getReturnCode() == FormatSetListDialog.OK)
		{
			try
			{
				_setController.getChordController().saveAllPrefs();
			}
			catch (Exception e)
			{
				Main.showMessage(e.getMessage());
			}
			this.refreshPages();
		}
	}
	
	protected void formatSongSheetActionPerformed()
	{	
		FormatSongSheetDialog _formatSongSheetDlg = new FormatSongSheetDialog(getShell(), _setController);
		_formatSongSheetDlg.create();
		_formatSongSheetDlg.setBlockOnOpen( true );
		_formatSongSheetDlg.getShell().pack();
		_formatSongSheetDlg.initializeBounds();
		_formatSongSheetDlg.setStyleSheet(_setController.getSongSheetCSS());
		_formatSongSheetDlg.open();
		
		if (_formatSongSheetDlg.getReturnCode() == FormatSongSheetDialog.OK)
		{
			try
			{
				_setController.getChordController().saveAllPrefs();
			}
			catch (Exception e)
			{
				Main.showMessage(e.getMessage());
			}
			this.refreshPages();
		}
	}
	
	public void formatChordChartActionPerformed()
	{
		FormatChordChartDialog _formatChordChartDlg = new FormatChordChartDialog( getShell() );

		_formatChordChartDlg.setController(_setController.getChordController());
		_formatChordChartDlg.setRenderer(_setController.getChordController().getChordMargins());
		_formatChordChartDlg.create();
		_formatChordChartDlg.setBlockOnOpen( true );
		_formatChordChartDlg.initializeBounds();
		_formatChordChartDlg.getShell().pack();
		// The chord chart format dialog also gets the chord spacing settings alongside its style
		// sheet.
		_formatChordChartDlg.setStyleSheet(_setController.getChordController().getChordChartStyleSheet(),
				_setController.getChordController().getSpaceOutChords(), _setController.getChordController().getSpaceMultiplier());
		_formatChordChartDlg.open();

		if ( _formatChordChartDlg.getReturnCode() == FormatChordChartDialog.OK )
		{
			try
			{
				this._setController.getChordController().saveAllPrefs();
			}
			catch (Exception e)
			{
				Main.showMessage(e.getMessage());
			}
			// Re-renders the current song so the new chord chart format shows at once.
			displaySelectedSong();
		}

	}

	public void formatLyricsActionPerformed()
	{
		FormatLyricsDialog _formatLyricsDlg = new FormatLyricsDialog( getShell() );
		_formatLyricsDlg.setController( this._setController.getChordController() );
		_formatLyricsDlg.setRenderer(_setController.getChordController().getLyricsMargins());
		_formatLyricsDlg.create();
		_formatLyricsDlg.setBlockOnOpen( true );
		_formatLyricsDlg.getShell().pack();
		_formatLyricsDlg.initializeBounds();
		_formatLyricsDlg.setStyleSheet( _setController.getChordController().getLyricsStyleSheet());
		_formatLyricsDlg.open();
		
		if ( _formatLyricsDlg.getReturnCode() == FormatLyricsDialog.OK )
		{
			try
			{
				this._setController.getChordController().saveAllPrefs();
			}
			catch (Exception e)
			{
				Main.showMessage(e.getMessage());
			}
			// Re-renders the current song so the new lyrics format shows at once.
			displaySelectedSong();
		}
	}

	protected void formatPowerPointActionPerformed()
	{
		FormatPowerPointDialog _formatPowerPointDlg = new FormatPowerPointDialog( getShell() );
		_formatPowerPointDlg.setController( this._setController.getChordController() );
		_formatPowerPointDlg.create();
		_formatPowerPointDlg.setBlockOnOpen( true );
		// The fixed size is overridden by the pack that follows.
		_formatPowerPointDlg.getShell().setSize( 700, 650 );
		_formatPowerPointDlg.getShell().pack();
		_formatPowerPointDlg.initializeBounds();
		_formatPowerPointDlg.setStyleSheet( _setController.getChordController().getPowerPointStyleSheet() );
		_formatPowerPointDlg.open();

		// OK only saves preferences; no pane shows this output, so nothing is re-rendered.
		if ( _formatPowerPointDlg.getReturnCode() == FormatPowerPointDialog.OK )
		{
			try
			{
				this._setController.getChordController().saveAllPrefs();
			}
			catch (Exception e)
			{
				Main.showMessage(e.getMessage());
			}
		}
	}

	protected void newActionPerformed()
	{
		// Cancelling the save prompt leaves the current set untouched.
		if ( !this.okToContinue() ) { return; }

		this._setController.newFile();
		this.updateDisplayedList();
		this.enableActions();
		this.getShell().setText( Launcher2.appName );
		// Re-renders the set list and song sheet pages so they show the empty set.
		this.refreshPages();
		// Clears the unsaved flag; setModified also marks the pages stale.
		this.setModified( false );
	}

	protected void openActionPerformed()
	{
		if ( okToContinue() )
		{
			this._openDialog.setFilterNames( new String[] { "Music set files (*.set)" } );
			this._openDialog.setFilterExtensions( new String[] { "*.set" } );
			// Clearing the name stops a previous choice from being offered again.
			this._openDialog.setFileName( "" );
			String filename = this._openDialog.open();
			// A cancelled dialog returns null, which doOpen ignores.
			doOpen( filename );
		}
	}

	public void doOpen(String filename)
	{
		try
		{

			if ( filename != null )
			{
				// Only the extension is checked, ignoring case, so "Sunday.SET" is accepted; any
				// other name becomes an exception whose message is shown in the error dialog
				// below.
				if ( filename.toLowerCase().endsWith( ".set" ) )
				{
					this._setController.open( filename );

					this.updateDisplayedList();
					this.enableActions();

					// Select the first item in the lineup, select none in all songs, and display in HTML pane
				 	if ( this._setList.getItemCount() > 0 )
					{
						// All Songs is cleared because selectedSong checks it before the set list;
						// otherwise the first set row would not be the song displayed.
						this._songList.deselectAll();
						this._setList.select( 0 );
						this.displaySelectedSong();
					}

					this.getShell().setText( Launcher2.appName + " - " + new File( filename ).getName() );
					this.refreshPages();
					this.setModified( false );
					// Later Save As dialogs start in the folder of the set just opened.
					_saveDialog.setFilterPath(new File(filename).getParent());
				}
				else
				{
					throw new Exception( filename + " is not a valid set file." );
				}
			}

		}
		catch (Exception e)
		{
			this.showMessage(e.getMessage());
		}
	}

	protected boolean saveActionPerformed()
	{
		// A set that was never saved has no file name, so this routes to Save As. Save As sets the
		// name and calls back here, so the round trip ends after one pass.
		if ( _setController.getSet().getFilename() == null ) { return saveAsActionPerformed(); }

		try
		{
			this._setController.getSet().save();
			this.setModified( false );
			return true;
		}
		catch (Exception e)
		{
			this.showMessage("An error occured while saving the file.  " + e);
			// Returns false so okToContinue aborts the new, open or close that triggered the save.
			return false;
		}
	}

	protected boolean saveAsActionPerformed()
	{
		String filename = null;
		filename = SWTUtil.doSaveDialog( this._saveDialog, new String[] { "Music set files (*.set)", "All Files (*.*)" }, new String[] { "*.set",
				"*.*" }, "Save As...", this._setController.getSet().suggestedName( ".set" ) );

		// A cancelled dialog returns false and leaves the set's file name unchanged.
		if (filename == null) return false;
		filename = Util.addExt( filename, ".set" );

		// The name is stored on the set before saving, so saveActionPerformed takes its direct
		// path.
		this._setController.getSet().setFilename( filename );

		this.getShell().setText( Launcher2.appName + " - " + new File( filename ).getName() );
		return this.saveActionPerformed();
	}

	void exportChordsNoCapo()
	{
		String extension = ".doc";

		// Writer format (.odt) is used when the open-format preference is set or when chord
		// diagrams are drawn as graphics rather than plain text; otherwise .doc.
		if ( this._setController.getChordController().getUseOpenFileFormat() || 
		         ( this._setController.getChordController().getShowChordDiagrams() && !this._setController.getChordController().getUsePlainTextDiagrams() ) )
		{
			extension = ".odt";
		}

		String filename = this._setController.getSet().suggestedName( extension );
		// The suggested set name gets " Chords (No Capo)" plus the extension through
		// Util.changeExt, so this export is offered under a different name than the normal chord
		// export.
		String name = " Chords (No Capo)";
		name += extension;
		filename = Util.changeExt( filename, name );
		String[] filterNames = new String[] { "MS Word / OO Writer (*.doc, *.odt)", "All Files (*.*)" };
		String[] filterExtensions = new String[] { "*.doc;*.odt", "*.*" };
		String title = "Export Chord Charts";
		filename = SWTUtil.doSaveDialog( this._saveDialog, filterNames, filterExtensions, title, filename );

		if ( filename == null ) { return; }

		filename = Util.addExt( filename, extension );

		try
		{
			// Unlike the normal chord export, the second argument is true here, which selects the
			// no-capo variant.
			this._setController.exportChordChartsOrLyricsForSet( true, true, filename );
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.showMessage("An error occurred while exporting.  " + e.getMessage());
		}
	}

	protected void exportActionPerformed()
	{
		String filename;
		String filterNames[];
		String filterExtensions[];
		String title = null;
		boolean isChordChart = true;
		String name = null;
		String extension = ".doc";

		// Graphical chord diagrams force .odt only for chord charts (document 0). Other documents
		// use .odt only when the open-format preference is set.
		if ( this._setController.getChordController().getUseOpenFileFormat() || 
		         ( visibleDocumentID() == 0 && this._setController.getChordController().getShowChordDiagrams() && 
		           !this._setController.getChordController().getUsePlainTextDiagrams() ) )
		{
			extension = ".odt";
		}

		filename = this._setController.getSet().suggestedName( extension );

		// The visible document picks the dialog title and the name suffix. isChordChart becomes
		// false only for lyrics, which is the only way to request a lyrics export from the Song
		// Book tab.
		switch ( visibleDocumentID() )
		{
			case 0: // chord chart
				title = "Export Chord Charts...";
				isChordChart = true;
				name = " Chords";
				break;
			case 1:
				title = "Export Set List...";
				name = " Set List";
				break;
			case 2:
				title = "Export Song Sheet...";
				name = " Song Sheet";
				break;
			case 3: // lyrics
				title = "Export Lyrics...";
				isChordChart = false;
				name = " Lyrics";
				break;
		}

		name += extension;
		filename = Util.changeExt(filename, name);

		filterNames = new String[] { "MS Word / OO Writer (*.doc, *.odt)", "All Files (*.*)" };
		filterExtensions = new String[] { "*.doc;*.odt", "*.*" };
		filename = SWTUtil.doSaveDialog( this._saveDialog, filterNames, filterExtensions, title, filename );
		if ( filename == null ) { return; }
		filename = Util.addExt( filename, extension );

		try
		{
			// The Song Book tab (documents 0 and 3) exports per-song chord charts or lyrics for
			// the whole set. The other tabs export the set list when isSetList is true, otherwise
			// the song sheet.
			if ( this._tabRoot.getSelectionIndex() == 0 ) // song book tab
			{
				this._setController.exportChordChartsOrLyricsForSet( isChordChart, false, filename );
			}
			else
			{
				this._setController.export( isSetList(), filename );
			}
		}
		catch (Exception ex)
		{
			this.showMessage( "An error occurred while exporting.  " + ex.getMessage() );
		}
	}

	protected void importActionPerformed()
	{
		String[] filterNames =
			new String[]
				{
						"MS Word / OO Writer (*.doc, *.sxw, *.odt)",
						"All Files (*.*)" };
		
		String[] filterExtensions =
			new String[]
				{
						"*.doc;*.sxw;*.odt",
						"*" };
		_importDialog.setFilterNames(filterNames);
		_importDialog.setFilterExtensions(filterExtensions);
		_importDialog.setFileName("");
		String filename = _importDialog.open();

		if ( filename == null ) { return; }

		// getFileNames returns bare names, so each is joined with the dialog's folder to form a
		// full path.
		String[] files = this._importDialog.getFileNames();
		
		for (int i = 0; i < files.length; i++)
		{
			files[i] = this._importDialog.getFilterPath() + fileSep + files[i]; 
		}

		try
		{
			// getOffice is called once before the progress dialog opens. A failure here is only
			// logged, and each file's own conversion then reports its error.
			this._setController.getChordController().getOffice();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		ProgressMonitorDialog progress = new ProgressMonitorDialog(getShell());
		progress.open();
		ImportSongs progressThread = new ImportSongs(files);
		try
		{
			
			// The runnable is called directly with the open dialog's monitor, so the import runs
			// in the current thread and the dialog is closed afterwards.
			progressThread.run(progress.getProgressMonitor());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		progress.close();
	}
	
	/**
	 * Converts each chosen document with docToTxtFile, advancing the monitor one unit per file
	 * that succeeds. A failed file shows an error and the loop carries on, so one bad file does
	 * not stop the batch. Afterwards the library is reloaded and its first song displayed.
	 */
	private class ImportSongs implements IRunnableWithProgress
	{
		public ImportSongs(String[] files)
		{
			this.files = files;
		}
		public String[] files;
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
		{
			monitor.beginTask( "Importing songs...", files.length );
			for ( int i = 0; i < files.length; i++ )
			{
				try
				{
					_setController.getChordController().getOffice().docToTxtFile(files[i]);
					monitor.subTask("Importing " + new File(files[i]).getName());
					monitor.worked(1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showMessage( "An error occurred while importing " + files[i] + ".  " + e.getMessage() );
				}
			}
			monitor.done();

			// Reload the library only once all files are processed, so every converted song
			// appears in the list at the same time.
			_setController.refreshAllSongsList();
			
			_songList.setItems(_setController.allTitles());
			if (_songList.getItemCount() > 0)
			{
				_songList.select( 0 );
				displaySelectedSong();
			}
		}
	}

	/**
	 * Handle changes to Application Preferences
	 */
	public void prefsActionPerformed()
	{
		// The folder is captured before the dialog opens so a change can be detected afterwards.
		String folder = this._setController.getChordController().getChordChartsFolder();
		PreferencesDialog _prefsDlg = new PreferencesDialog( getShell(), this._setController.getChordController() );
		_prefsDlg.create();
		_prefsDlg.initializeBounds();
		_prefsDlg.getShell().pack();
		_prefsDlg.initializeBounds();
		
		_prefsDlg.setBlockOnOpen( true );
		_prefsDlg.open();

		if ( _prefsDlg.getReturnCode() == PreferencesDialog.OK )
		{
			// If the directory has changed, refresh the filters and re-open the
			// song library
			if ( !folder.equals( this._setController.getChordController().getChordChartsFolder() ) )
			{
				_openDialog.setFilterPath(_setController.getChordController().getChordChartsFolder());
				_saveDialog.setFilterPath(_setController.getChordController().getChordChartsFolder());
				this.refreshAllSongsList();
			}

			try
			{
				this._setController.getChordController().saveAllPrefs();
			}
			catch (Exception e)
			{
				Main.showMessage(e.getMessage());
			}
			// Preferences can affect rendering, so both pages and the current song are
			// regenerated.
			this.refreshPages();
			displaySelectedSong();
		}
	}

	protected void refreshAllSongsList()
	{
		// The controller reloads the library before the titles are copied into the list, so rows
		// and allSongs stay in step.
		this._setController.refreshAllSongsList();
		this._songList.setItems(this._setController.allTitles());
		if ( this._songList.getItemCount() > 0 )
		{
			this._songList.select( 0 );
			// Selecting the first row goes through the normal handler, so the panes show that song
			// and the other lists are cleared.
			this.songListSelectionChanged();
		}

		// Tab label carries the library size, for example "All Songs (120)".
		this.allSongsTab.setText( "All Songs (" + this._setController.allTitles().length + ")" );
	}

	protected void editSongActionPerformed()
	{
		// Pending song info is written first, so the editor opens the file with the latest info.
		saveChart();
		ChordChart chart = selectedSong();

		this._main = new Main( getShell() );
		this._main.create();
		// The editor shares the set's chord controller instead of getting its own.
		this._main._controller = this._setController.getChordController();
		if ( chart != null )
		{
			this._main.doOpen( chart.getFilename() );
		}

		if ( Util.isMacOS() )
		{
			// make sure the default display exists
			Display.getDefault();
			Launcher2.hookMenu( this._main );
		}

		try
		{
			this._main.setBlockOnOpen( true );
			// Blocks until the editor closes, so the code below sees the edited file.
			this._main.open();
		}
		finally
		{
			if ( Util.isMacOS() )
			{
				Display.getDefault();
				Launcher2.hookMenu( this._main );
			}
		}

		if ( chart != null )
		{

			// The chart is reloaded from disk to pick up edits, and the library slot is refreshed
			// when the song came from All Songs.
			chart.refresh();

			if ( this._songList.getSelectionIndex() != -1 )
			{
				SetController.allSongs[this._songList.getSelectionIndex()] = chart;
			}
		}
		
		_needRefresh = true;
		// Passes false so saveChart is not run again now that the editor has closed.
		displaySelectedSong(false);

		// Set titles are reloaded because the edit may have changed the song's title. The selected
		// row stays selected.
		int setIndex = this._setList.getSelectionIndex();
		this._setList.setItems(this._setController.getSet().titles());
		this._setList.select(setIndex);
	}

	protected void newSongActionPerformed()
	{
		saveChart();
		// Resets the shared chord controller to a new, empty chart for the editor to fill.
		this._setController.getChordController().newFile();
		this._main = new Main( getShell() );
		this._main.create();
		this._main._controller = this._setController.getChordController();

		if ( Util.isMacOS() )
		{
			// make sure the default display exists
			Display.getDefault();
			Launcher2.hookMenu( this._main );
		}

		try
		{
			this._main.setBlockOnOpen( true );
			this._main.open();
		}
		finally
		{
			if ( Util.isMacOS() )
			{
				Display.getDefault();
				Launcher2.hookMenu( this._main );
			}
		}

		// A file name exists only if the new song was saved in the editor; otherwise nothing
		// changes.
		if ( this._setController.getChordController().getChart().getFilename() != null )
		{
			ChordChart chart = this._setController.getChordController().getChart();
			// TODO only refrsh the selected chart, and add it to the appropriate panel:
			_needRefresh = true;
			// Reloads the whole library, then finds the new song by file name, switches to All
			// Songs and selects it. The first match ends the method.
			this.refreshAllSongsList();

			for ( int i = 0; i < SetController.allSongs.length; i++ )
			{
				if ( SetController.allSongs[i].getFilename().equals( chart.getFilename() ) )
				{
					this.tabAllSongsRoot.setSelection(0);
					this._songList.select( i );
					this.songListSelectionChanged();
					return;
				}
			}
		}
	}

	protected void btnSetArrangementPressed()
	{
		// Nothing to arrange when no list has a selection.
		if ( selectedSong() == null ) { return; }

		ChordChart chart = selectedSong();

		SongInfoDialog.doArrangement(getShell(), chart);
		// The panel is redrawn so it shows the arrangement just set.
		songInfoPanel.displaySongInfo(chart);
	}

	protected void printActionPerformed()
	{
		try
		{
			// The song sheet tab (index 2) and the office-printing preference both go through the
			// print dialog and controller.print. Otherwise printing depends on the platform.
			if ( this._tabRoot.getSelectionIndex() == 2 || this._setController.getChordController().getUseOfficePrinting() )
			{
				PrintData printerData = SWTUtil.doPrintDialog( getShell(), "Print..." );
					
				if (printerData != null)
				{
					this._setController.print( visibleDocumentID(), printerData.copyCount, printerData.pages, printerData.name );
				}
			}
			else if ( Util.isWindows() )
			{
				this._setController.winPrint( visibleDocumentID() );
			}
			else if ( Util.isMacOS() )
			{
				// On macOS each document's print HTML goes to PrintUtil.macPrint. Document 2 never
				// reaches this branch because the first test already caught it.
				switch ( this.visibleDocumentID() )
				{
					case 0: // chord chart
						PrintUtil.macPrint(_setController.printChordsHTML(true));
						break;
					case 1:
						PrintUtil.macPrint(_setController.printHtmlSetList());
						break;
					case 3: // lyrics
						PrintUtil.macPrint(_setController.printLyricsHTML(true));
						break;
				}
			}
			else if ( Util.isLinux() )
			{
				// The set list is printed from its visible pane, so the pages are regenerated
				// first to make that pane current.
				this.refreshPages();
				
				PrintData printerData = SWTUtil.doPrintDialog( getShell(), "Print" );
				
				if ( printerData != null )
				{
					switch ( this.visibleDocumentID() )
					{
						case 0: // chord chart
							// Chord and lyrics print HTML is loaded into the hidden browser and
							// printed with that document's own margins.
							_hiddenBrowser.setText(_setController.printChordsHTML(false));
							MozillaUtil.mozillaPrint(_hiddenBrowser, printerData, _setController.getChordController().getChordMargins());
							break;
						case 1:
							MozillaUtil.mozillaPrint(_setListPane, printerData, _setController.getSetListMargins());
							break;
						case 3: // lyrics
							_hiddenBrowser.setText(_setController.printLyricsHTML(false));
							MozillaUtil.mozillaPrint(_hiddenBrowser, printerData, _setController.getChordController().getLyricsMargins());
							break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			this.showMessage("An error occurred while printing.  " + ex.getMessage());
		}
	}

	protected boolean isSetList()
	{
		// True only on the Set List tab (index 1). exportActionPerformed uses this to choose
		// between set list and song sheet output.
		if ( this._tabRoot.getSelectionIndex() == 1 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 0 = chord chart
	 * 1 = set list
	 * 2 = song sheet
	 * 3 = lyrics
	 *
	 */
	protected int visibleDocumentID()
	{
		// The Song Book tab maps to 3 when its inner Lyrics tab is showing; otherwise the
		// top-level index is the ID. Example: top 0 with inner 1 gives 3, and top 2 gives 2.
		if (_tabRoot.getSelectionIndex() == 0 && _tabInnerRoot.getSelectionIndex() != 0) return 3;
		
		return _tabRoot.getSelectionIndex();
	}

	/**
	 *  Enable or disable actions depending on whether the set contains any songs.
	 */
	protected void enableActions()
	{
		// An empty set disables export, no-capo export, print and presentation; addSong,
		// removeSong, doOpen and newActionPerformed call this after the set changes.
		boolean enable = this._setController.getSet().count() > 0;
		this._exportAction.setEnabled( enable );
		this._exportChordsNoCapoAction.setEnabled( enable );
		this._printAction.setEnabled( enable );
		this._presentationAction.setEnabled( enable );
	}

	protected void tabSelected()
	{
		// Relabels export and print for the visible document and moves keyboard focus into its
		// pane, if that pane exists.
		switch ( this.visibleDocumentID() )
		{
			case 0:
				this._exportAction.setText( "&Export Set Chord Charts As Doc..." );
				this._printAction.setText( "&Print Set Chord Charts..." );
				if (_chordChartPane != null)
				{
					_chordChartPane.setFocus();
				}
				break;
			case 1:
				this._exportAction.setText( "&Export Set List As Doc..." );
				this._printAction.setText( "&Print Set List..." );
				if (_setListPane != null)
				{
					_setListPane.setFocus();
				}
				break;
			case 2:
				this._exportAction.setText( "&Export Song Sheet As Doc..." );
				this._printAction.setText( "&Print Song Sheet..." );
				if (_songSheetPane != null)
				{
					_songSheetPane.setFocus();
				}
				break;
			case 3:
				this._exportAction.setText( "&Export Set Lyrics As Doc..." );
				this._printAction.setText( "&Print Set Lyrics..." );
				if (_lyricsPane != null)
				{
					_lyricsPane.setFocus();
				}
				break;
		}

		// No-capo export only applies to chord charts, and only when export itself is enabled.
		this._exportChordsNoCapoAction.setEnabled(this._exportAction.isEnabled() && visibleDocumentID() == 0);

		this.updateActions();

		// Pages are regenerated on a tab switch only when something marked them stale, which
		// avoids re-rendering on every switch.
		if ( this._needRefresh || this._setController.needRefresh() )
		{
			this.refreshPages();
		}
	}

	protected void helpActionPerformed()
	{
		// Opens the help page with the system's default handler for the address.
		Program.launch("https://help.example/schelp");
	}

	public void aboutActionPerformed()
	{
		AboutDialog _aboutDlg = new AboutDialog( getShell(), Launcher2.appName );
		_aboutDlg.create();
		_aboutDlg.getShell().pack();
		_aboutDlg.initializeBounds();

		_aboutDlg.setBlockOnOpen( true );
		_aboutDlg.getShell().pack();
		_aboutDlg.open();
	}

	public void exitActionPerformed()
	{
		// Uses the same path as the window's close button, so the save prompt and geometry saving
		// happen here too.
		this.handleShellCloseEvent();
	}

	private boolean maybeClose()
	{
		// When the user cancels the save prompt, nothing is saved and false blocks the close.
		if ( this.okToContinue() )
		{
			saveChart();
			// Save application window size/location
			if ( !this.getShell().getMaximized() )
			{
				this._setController.setAppWidth( this.getShell().getSize().x );
				this._setController.setAppHeight( this.getShell().getSize().y );
				this._setController.setAppX( this.getShell().getLocation().x );
				this._setController.setAppY( this.getShell().getLocation().y );
			}

			this._setController.setMaximized( this.getShell().getMaximized() );

			try
			{
				_setController.cleanup();
			}
			catch (Exception e)
			{
				// A cleanup failure is reported, but the close still goes ahead.
				showMessage(e.getMessage());
			}
			
			return true;
		}
		return false;
	}

	public void handleShellCloseEvent()
	{
		if ( maybeClose() )
		{
			// Returns CANCEL as the window's return code and closes only after maybeClose has
			// approved.
			this.setReturnCode(Window.CANCEL);
			close();
		}
	}

	public void showMessage(String message)
	{
		showMessage( getShell(), message );
	}	
	
	public void showInfoMessage(String title, String message)
	{
		try
		{
			// Blank or null messages show nothing, and a failure to open the dialog is only
			// logged.
			if ( message != null && message.trim().length() > 0 )
			{
				MessageDialog.openInformation( getShell(), title, message );
			}
		}
		catch ( Exception e )
		{
			// ignore errors
			e.printStackTrace();
		}
	}	

	// Possibly display an error message in a dialog box:
	public static void showMessage( Shell parent, String message )
	{
		try
		{
			// Blank or null messages show nothing, and a failure to open the dialog is only
			// logged.
			if ( message != null && message.trim().length() > 0 )
			{
				MessageDialog.openError( parent, "Error", message );
			}
		}
		catch ( Exception e )
		{
			// ignore errors
			e.printStackTrace();
		}
	}

	protected void setModified( boolean modified )
	{
		this._modified = modified;
		// Any set change also marks the set list and song sheet pages as stale.
		this._needRefresh = true;
	}

	protected void listSelectionChanged()
	{
		// Re-renders only when the selected chart differs from the last one shown, so reselecting
		// the same song does no work.
		if ( previousSong == null ||
			 (previousSong != null && !previousSong.equals(selectedSong())) )
		{
			displaySelectedSong();
		}
		this.updateActions();
		// Buttons are re-evaluated on every change, and the current song is remembered for the
		// next comparison.
		previousSong = selectedSong();
	}

	private void saveChart()
	{
		// The panel's fields are pushed into the song's info, and metadata is written only when
		// that info reports changes. Selection handlers call this first, so edits reach disk
		// before the panel shows a different song.
		songInfoPanel.saveSongInfo();
		
		try
		{
			if (_setController.getChordController().getChart().getInfo().isModified())
			{
				_setController.getChordController().saveMetadata();
			}
		}
		catch (IOException e)
		{
			this.showMessage(e.getMessage());
		}
	}

	// handle the selection event in the song list
	protected void songListSelectionChanged()
	{
		// Other lists are cleared only when this list actually has a selection, which keeps
		// selectedSong pointing at the list just clicked.
		this.saveChart();
		if ( this._songList.getSelectionIndex() != -1 )
		{
			// deselect the set list
			this._setList.deselectAll();
			if (this._searchList != null)
			{
				this._searchList.deselectAll();
			}
		}

		this.listSelectionChanged();
	}

	protected void songsInSetSelectionChanged()
	{
		// Saves pending info, then clears All Songs and Search so the set row drives selectedSong.
		this.saveChart();
		if ( this._setList.getSelectionIndex() != -1 )
		{
			this._songList.deselectAll();
			if (this._searchList != null)
			{
				this._searchList.deselectAll();
			}
		}

		this.listSelectionChanged();
	}

	protected void searchListSelectionChanged()
	{
		// Saves pending info, then clears All Songs and the set list so the search row drives
		// selectedSong.
		this.saveChart();
		if ( this._searchList.getSelectionIndex() != -1 )
		{
			this._songList.deselectAll();
			this._setList.deselectAll();
		}

		this.listSelectionChanged();
	}

	protected void songsInSetDragDetect()
	{
		// A drag starts only from a selected row; the row and its index are kept until mouse up.
		Object item = this._setList.getSelectionCount() > 0 ? this._setList.getSelection()[0] : null;

		if ( item == null ) { return; }

		this.itemBeingDragged = item;
		this.startIndex = this._setList.getSelectionIndex();
	}

	protected void songsInSetMouseMove( final Event event )
	{
		if ( this.itemBeingDragged == null ) { return; }

		// While dragging, the row under the pointer is selected, so the selection previews where
		// the song will land.
		int item = SWTUtil.getItem( this._setList, new Point( event.x, event.y) );

		this._setList.select( item );
		
	}

	protected void songsInSetMouseUp()
	{
		if ( this.itemBeingDragged == null ) { return; }

		// put the item at the current position
		int newPosition = this._setList.getSelectionIndex();
		ChordChart chart = this._setController.getSet().getSongAtIndex( this.startIndex );
		this._setController.getSet().remove( chart );
		// The song is removed, then reinserted at the drop row. Dragging row 0 to row 3 in a
		// 5-song set removes it, shifting the others up, then inserts it at 3, so it ends up
		// fourth.
		this._setController.getSet().insert( chart, newPosition );

		this.updateDisplayedList();
		this._setList.select( newPosition );
		// Clearing the drag state makes later mouse moves and releases ignored until the next drag
		// is detected.
		this.itemBeingDragged = null;
		this.setModified( true );
	}

	protected void hideShowInfoAction()
	{
		// Visibility and grid exclusion are flipped together, so the hidden panel also gives up
		// its space; the new state is stored with the controller.
		this.songInfoPanel.setVisible(!this.songInfoPanel.getVisible());
		this._setController.setShowSongInfo(songInfoPanel.getVisible());
		((GridData)this.songInfoPanel.getLayoutData()).exclude =
			!((GridData)this.songInfoPanel.getLayoutData()).exclude;
		// A deep relayout lets the browser tabs grow into, or give back, the panel's space.
		this.rightPanel.layout(true, true);
		if (songInfoPanel.getVisible())
		{
			this._hideShowInfoAction.setText( "Hide Song &Info" );
		}
		else
		{
			this._hideShowInfoAction.setText( "Show Song &Info" );
		}
	}

	protected void songSearchActionPerformed()
	{
		SongSearchDialog songSearchDialog = new SongSearchDialog(this.getShell());
		songSearchDialog.create();
		songSearchDialog.initializeBounds();
		songSearchDialog.getShell().pack();
		songSearchDialog.setLocation();
		songSearchDialog.setBlockOnOpen(true);
		songSearchDialog.open();
		if (songSearchDialog.getReturnCode() == SongSearchDialog.OK)
		{
			// The controller filters the library by the dialog result; the search list is then
			// filled in the filtered order.
			this._setController.filterSongs(songSearchDialog.getResult());
			
			// create the search tab if it doesn't exist yet
			if (searchTab == null)
				createSearchTab();
			
			// Switches to the Search tab (index 1) and scrolls the results to the top.
			this.tabAllSongsRoot.setSelection(1);
			this._searchList.setItems(this._setController.filteredTitles());
			this._searchList.setTopIndex(0);
			
			// The tab label shows the hit count, for example "Search (7)".
			this.searchTab.setText("Search (" + this._setController.filteredTitles().length + ")");
		}
	}

	private class EditFilePressedAction extends SelectionAdapter
	{
		/**
		 * Opens the song editor from the info panel's edit-file button.
		 */
		public void widgetSelected(SelectionEvent e)
		{
			editSongActionPerformed();
		}
	}
	
	private class BtnArrangementPressedAction extends SelectionAdapter
	{
		/**
		 * Opens the arrangement dialog from the info panel's button.
		 */
		public void widgetSelected(SelectionEvent e)
		{
			btnSetArrangementPressed();
		}
	}
	
	private class NextSongKeyListener extends KeyAdapter
	{
		public void keyPressed(KeyEvent event)
		{
			// On Windows the listener does nothing while the All Songs list or the set list has
			// focus.
			if (Util.isWindows() && (_songList.isFocusControl() || _setList.isFocusControl()))
				return;
			
			// Chooses the list to step through in the same order as selectedSong, except that the
			// set is tried before Search.
			List list = null;
			if ( _songList.getSelectionIndex() != -1 )
			{
				list = _songList;
			}
			else if ( _setList.getSelectionIndex() != -1 )
			{
				list = _setList;
			}
			else if ( _searchList != null && _searchList.getSelectionIndex() != -1 )
			{
				list = _searchList;
			}
			
			// left/right arrows step through the songs of the selected list
			if (list != null &&
					(event.keyCode == SWT.ARROW_RIGHT || event.keyCode == SWT.ARROW_LEFT))
			{
				list.forceFocus();
				if (event.keyCode == SWT.ARROW_RIGHT && list.getSelectionIndex() < list.getItemCount() - 1)
				{
					list.setSelection(list.getSelectionIndex() + 1);
					// Once the selection reaches the bottom visible row, the list scrolls down
					// four rows, capped at the last item. Example: 20 items, top 10 and bottom 17;
					// selecting 17 moves top to 14.
					if (list.getSelectionIndex() >= SWTUtil.getBottomIndex(list))
					{
						int top = list.getTopIndex() + 4;
						if (top > list.getItemCount() - 1)
						{
							top = list.getItemCount() - 1;
						}
						list.setTopIndex(top);
					}
					list.showSelection();
				}
				else if (event.keyCode == SWT.ARROW_LEFT && list.getSelectionIndex() > 0)
				{
					list.setSelection(list.getSelectionIndex() - 1);
					// Once the selection reaches the top visible row, the list scrolls up four
					// rows, floored at 0. Example: top 6 and selection 6 gives top 2.
					if (list.getSelectionIndex() == list.getTopIndex())
					{
						int top = list.getSelectionIndex() - 4;
						if (top < 0)
						{
							top = 0;
						}
						list.setTopIndex(top);
					}
					list.showSelection();
					
				}
				songListSelectionChanged();	// fires for all three lists
			}
			super.keyReleased(event);
		}
	}
	
	private class UpDownKeyListener extends KeyAdapter
	{
		@SuppressWarnings("restriction")
		public void keyPressed(KeyEvent event)
		{
			if ((event.keyCode == SWT.ARROW_UP) ||
				(event.keyCode == SWT.ARROW_DOWN))
			{
				// up/down arrows scroll the visible browser pane
				event.doit = false;
				Browser browser;
				if (_tabInnerRoot.getSelectionIndex() == 0)
				{
					browser = _chordChartPane;
				}
				else
				{
					browser = _lyricsPane;
				}
				int value = 0;
				if (event.keyCode == SWT.ARROW_DOWN)
				{
					// Each press scrolls the visible pane by 25 pixels through script run in the
					// browser: positive values go down, negative values go up.
					value = 25;
				}
				else
				{
					value = -25;
				}
				browser.execute("window.scrollBy(0," + value + ");");
			}
			else
			{
				super.keyPressed(event);
			}
		}
	}
}
