/*
 * Owns the UNO connection to a local office process on port 8100 and offers the export and print
 * entry points used by the rest of the program. The constructor connects at once. If that fails,
 * it launches the office at the configured path and polls until a component loader is obtained or
 * about 45 seconds pass. The loader, the desktop and the static service factory and dispatch
 * helper come from that one connection. Most export and print methods only hand the loader and a
 * controller to a background thread, so they return before the work is done. Document building for
 * sets is shared as static helpers.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XBridge;
import com.sun.star.bridge.XBridgeFactory;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.XConnection;
import com.sun.star.connection.XConnector;
import com.sun.star.container.XEnumeration;
import com.sun.star.drawing.FillStyle;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XFrame;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XEventListener;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.style.BreakType;
import com.sun.star.text.ControlCharacter;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.URL;
import com.sun.star.util.XURLTransformer;

import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.SetController;
import huss.john.util.ObjectEx;
import huss.john.util.Util;
import huss.john.util.swt.Message;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class OfficeController extends ObjectEx {

	/**
	 * The number of hundredths of a millimetre in one inch (25.4 mm × 100), used to turn inch
	 * values into UNO lengths.
	 */
	public static final int convert = 2540;
	
	/**
	 * The host and port must match the --accept argument passed in startOffice, or a freshly
	 * started office cannot be reached.
	 */
	private String _unoUrl = "uno:socket,host=localhost,port=8100;urp;StarOffice.ServiceManager";
	private XComponentLoader _officeComponentLoader = null;
	private XDesktop _xDesktop = null;
	/**
	 * These two fields are static, so the last connection made by any instance replaces them for
	 * all instances and for code that reads them directly.
	 */
	static XMultiComponentFactory _xOfficeMultiComponentFactory = null;
	private XComponentContext _xOfficeComponentContext = null;
	static XDispatchHelper _xDispatchHelper = null;
	
	/**
	 * The two arrays are parallel: index 0 pairs "Color" with SOLID and index 1 pairs "Image" with
	 * BITMAP.
	 */
	public static String[] fillTypeStrings = {"Color", "Image"};
	public static FillStyle[] fillTypeValues = {FillStyle.SOLID, FillStyle.BITMAP};

	private XComponentContext xRemoteContext = null;

	private ChordChartController _controller = null;
	
	private String _officePath;

	public static final String fileSep = System.getProperty("file.separator");
	public static final String lineSep = System.getProperty ( "line.separator" );

	/**
	 * The bridge to the office as a component. It carries the controller's office listener until
	 * cleanUp removes it.
	 */
	private XComponent xComponent;
	

	/**
	 * Throws if no loader exists after a direct attempt and, when that fails, after starting the
	 * office and retrying.
	 */
	public OfficeController(String officePath, ChordChartController controller) throws Exception {
		_officePath = officePath;
		
		_controller = controller;

		useConnection();
		if (_officeComponentLoader == null) {
			throw new Exception("Error connecting to office.");
		}

	}

    /**
     * Needs a visible current frame on the desktop. Every failure, including a missing frame, is
     * printed rather than thrown.
     */
    public void doPrintDialog(XComponent doc) {
        try {
            XFrame frm = _xDesktop.getCurrentFrame();
            if (frm ==null) {
                throw new Exception("Frame containing document must be visible.");
            }
            XDispatchProvider xDispProv = UnoRuntime.queryInterface(XDispatchProvider.class,frm);
            // This uses a second connection made through getRemoteServiceManager, not the bridge
            // built in getComponentLoader.
            XMultiComponentFactory serviceManager = getRemoteServiceManager( _unoUrl );
            XMultiServiceFactory mxDocFactory = UnoRuntime.queryInterface(
                    XMultiServiceFactory.class, serviceManager );
            Object transformerObject = mxDocFactory.createInstance("com.sun.star.util.URLTransformer");
            XURLTransformer xTransformer = UnoRuntime.queryInterface(XURLTransformer.class,transformerObject);
            URL[] url = new URL[1];
            url[0] = new URL("slot:5504","","","","","", (short)0,"","","","");
            url[0].Complete="slot:5504";
            // The fixed slot URL is parsed into its parts before a dispatch for it is requested
            // from the frame.
            xTransformer.parseStrict(url);
            XDispatch xDispatch = xDispProv.queryDispatch(url[0],"",0);
            xDispatch.dispatch(url[0], null);
            
          } catch ( Exception e ) {
            e.printStackTrace();
          }
    }
	
	/**
	 * The remote context is cached, so the URL is resolved only on the first call. Later calls
	 * ignore the unoUrl argument and reuse the first context.
	 */
	protected XMultiComponentFactory getRemoteServiceManager(String unoUrl) throws Exception
	  {
		    if ( xRemoteContext == null ) {
		      // First step: connect to an office that is running at port 8100
		      XComponentContext xLocalContext =
		        Bootstrap.createInitialComponentContext(null);
       
		      XMultiComponentFactory xLocalServiceManager =
		        xLocalContext.getServiceManager();
		      Object urlResolver  = xLocalServiceManager.createInstanceWithContext(
		          "com.sun.star.bridge.UnoUrlResolver", xLocalContext );
		      XUnoUrlResolver xUnoUrlResolver =
		        UnoRuntime.queryInterface(XUnoUrlResolver.class, urlResolver );
		      Object initialObject =
		        xUnoUrlResolver.resolve( unoUrl );
		      XPropertySet xPropertySet =
		        UnoRuntime.queryInterface( XPropertySet.class, initialObject );
		      Object context = xPropertySet.getPropertyValue("DefaultContext");
		      xRemoteContext = UnoRuntime.queryInterface(
		        XComponentContext.class, context );
		    }
		    return xRemoteContext.getServiceManager();
		  }

	
	/**
	 * Like the export and print methods below, this starts a background thread at one priority
	 * step below normal and returns at once. Errors surface in the thread, not to the caller.
	 */
	public void joinPresentations(String[] inFilenames, String outFilename) {
		Thread t = new JoinPresentationsThread(_officeComponentLoader, _xDispatchHelper, outFilename, true, _controller, inFilenames);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}
	
	/**
	 * When waitToFinish is false, this returns as soon as the thread starts. Otherwise the
	 * presentation is built and saved on the calling thread.
	 */
	public void exportPresentation(String filename, boolean waitToFinish) throws Exception {
		
		if (!waitToFinish) {
			Thread t = new ExportPresentationThread(_officeComponentLoader, filename, true, _controller);
			t.setPriority(Thread.NORM_PRIORITY - 1);
			t.start();
		} else {
			XComponent doc = OOPowerpoint.makePresentation( _officeComponentLoader, _controller );
			// The finally block closes the document even when storing fails. The store exception
			// still reaches the caller.
			try {
				OfficeHelper.storeDocComponent( doc, filename, "MS PowerPoint 97" );
			} finally {
				OfficeHelper.closeDocument(doc);
			}
		}
	}
	
	
	public void exportSetPresentation(SetController setController, String filename) {
		Thread t = new ExportSetPresentationThread(_officeComponentLoader, _xDispatchHelper, filename, true, setController);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	public void export(boolean isChordChart, String filename) throws Exception {
		Thread t = null;
		if (isChordChart)
			t = new ExportChordChartThread(_officeComponentLoader, filename, true, _controller);
		else
			t = new ExportLyricsThread(_officeComponentLoader, filename, true, _controller);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	public void print(boolean isChordChart, int numCopies, String pages, String printerName) throws Exception {
		Thread t = null;
		if (isChordChart)
			t = new PrintChordChartThread( _officeComponentLoader, numCopies, pages, printerName, _controller);
		else
			t = new PrintLyricsThread( _officeComponentLoader, numCopies, pages, printerName, _controller);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	public void exportChordChartsForSet(SetController setController, boolean isChordChart, String filename) throws Exception {
		Thread t = new ExportChordChartSetThread(_officeComponentLoader, filename, true, setController, isChordChart);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}


	public void printChordChartsForSet(SetController setController, boolean isChordChart, int numCopies, String pages, String printerName) {
		Thread t = new PrintChordChartSetThread( _officeComponentLoader, numCopies, pages, printerName, setController, isChordChart);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	/**
	 * Songs are opened one by one in the set's chord controller. Each builder call gets back the
	 * document returned by the previous call, starting from null. An empty set returns null.
	 */
	public static XComponent makeChordChartOrLyricsForSet(XComponentLoader _officeComponentLoader, SetController _setController, boolean isChordChart) 
		throws Exception {
		XTextDocument textDoc;
		XComponent doc = null;
		XText text;
		XTextCursor xModelCursor;
		XPropertySet xTextPropSet;
		for (int c=0; c<_setController.getSet().count(); c++) {
			_setController.getChordController().open(_setController.getSet().getSongAtIndex(c));
			
			if (isChordChart)
				doc = OOChordChart.makeChordChart(_officeComponentLoader, doc, _setController.getChordController());
			else
				doc = OOLyrics.makeLyrics(_officeComponentLoader, doc, _setController.getChordController());
			textDoc = UnoRuntime.queryInterface(XTextDocument.class, doc);
			text = textDoc.getText();
			xModelCursor = text.createTextCursorByRange(text.getEnd());
			xTextPropSet = UnoRuntime.queryInterface(
					XPropertySet.class, xModelCursor);
			// Every song except the last is followed by a new paragraph that breaks to a new page
			// before it, so the next song begins on a fresh page.
			if (c != _setController.getSet().count() - 1) {
				text.insertControlCharacter(xModelCursor, ControlCharacter.PARAGRAPH_BREAK, false); 
				xTextPropSet.setPropertyValue ("BreakType", BreakType.PAGE_BEFORE);
			}
		}
		return doc;
	}

	public void exportSongSheetAsDoc(String filename, SetController setController) {
		Thread t = new ExportSongSheetThread(_officeComponentLoader, filename, true, setController);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}


	public void printSongSheet(SetController setController, int numCopies, String pages, String printerName) {
		Thread t = new PrintSongSheetThread(_officeComponentLoader, numCopies, pages, printerName, setController);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	public void exportSetListAsDoc(String filename, SetController setController) {
		Thread t = new ExportSetListThread(_officeComponentLoader, filename, true, setController);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	public void printSetList(SetController setController, int numCopies, String pages, String printerName) {
		Thread t = new PrintSetListThread( _officeComponentLoader, numCopies, pages, printerName, setController);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	
	
	/**
	 * Any failure of the first connection attempt is taken to mean the office is not running. This
	 * leads to a launch and a retry, with a progress dialog when an active shell exists.
	 */
	protected void useConnection() throws Exception {
		try {
			_officeComponentLoader = getComponentLoader();
		} catch (Exception e) {
			if (ChordChartController.debug)
				System.out.println("Office not started. Starting office...");
			
			if (Display.getDefault().getActiveShell() != null) {
				startOfficeAndRetryConnectionGUI();
			} else {
				startOfficeAndRetryConnection(null);				
			}
		}
	}


	/**
	 * The operation runs in the calling thread and cannot be cancelled. Exceptions inside it are
	 * shown in a message instead of being propagated.
	 */
	private void startOfficeAndRetryConnectionGUI() throws InvocationTargetException,
	InterruptedException {
		ProgressMonitorDialog progress = new ProgressMonitorDialog(
				Display.getDefault().getActiveShell());
		progress.run(false, false, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask("Starting Office...", 10);
					startOfficeAndRetryConnection(monitor);
					monitor.worked(10);
					// The extra two-second pause happens after a connection succeeds or after the
					// retry loop gives up, before the dialog closes.
					Thread.sleep(2000);
					monitor.done();
				} catch (Exception e) {
					e.printStackTrace();
					Display.getDefault().syncExec(
							new Message("Error starting office. "
									+ e.getMessage()));
				}
			}
		});
	}




	/**
	 * Only starts the process and does not wait for it. Connecting is left to the retry loop.
	 */
	public void startOffice() throws Exception {
		// run office
		if (new File(_officePath).exists()) {
			
			String[] cmd = {
					_officePath,
					"--accept=socket,host=localhost,port=8100;urp;StarOffice.ServiceManager",
					"--nologo",
					"--nodefault",
					"--minimized"
			};
			// On Windows, or when the path contains "openoffice" in any case, every "--" becomes
			// "-". For example, "--nologo" becomes "-nologo".
			if (Util.isWindows() || _officePath.toLowerCase().contains("openoffice")) {
				for (int i=0; i<cmd.length; i++)
					cmd[i] = cmd[i].replace("--", "-");
			}
			if (ChordChartController.debug)
				System.out.println("Running command: " + Arrays.toString(cmd)); 
			Runtime.getRuntime().exec(cmd);
		} else {
			throw new Exception ("Could not locate OpenOffice.  Either it is not installed " +
			"or the path to the program is incorrect.");

		}
	}


	/**
	 * Does nothing if no bridge was ever created.
	 */
	public void cleanUp() throws Exception {
		if (xComponent != null) {
			xComponent.removeEventListener((XEventListener) _controller.getOfficeListener());
			xComponent.dispose();
		}
	}


	public void terminateOffice() throws Exception {

		if (_xDesktop != null) {
			XEnumeration components = _xDesktop.getComponents().createEnumeration();
			while (components.hasMoreElements()) {
				Object obj = components.nextElement();
				XComponent doc = UnoRuntime.queryInterface(XComponent.class, obj);
				// Each document is closed on its own. A failure on one is ignored so the rest are
				// still closed before terminate.
				try {
					OfficeHelper.closeDocument(doc);
				} catch (Exception e) {
				}
			}
			_xDesktop.terminate();
		}

	}


	/**
	 * When a loader already exists it is returned unchanged and none of the connection fields are
	 * touched. Otherwise a new bridge is built and the fields are filled in.
	 */
	protected XComponentLoader getComponentLoader() throws Exception {
		// get the remote office component context
		XComponentContext _ctx = Bootstrap.createInitialComponentContext( null );
		XComponentLoader officeComponentLoader = _officeComponentLoader;
		if (officeComponentLoader == null) {
			Object obj;
			obj=_ctx.getServiceManager().createInstanceWithContext(
					"com.sun.star.connection.Connector", _ctx);
			XConnector xConnector =
			UnoRuntime.queryInterface( XConnector.class, obj );

			// By their use below, the parts are the connection string, the bridge protocol and the
			// name of the initial object.
			String[] parts = OfficeHelper.parseUnoUrl(_unoUrl);
			if( parts == null ) {
				throw new com.sun.star.uno.Exception( "Couldn't parse uno-url " + _unoUrl);
			}
			XConnection connection = xConnector.connect( parts[0] );

			obj = _ctx.getServiceManager().createInstanceWithContext(
					"com.sun.star.bridge.BridgeFactory", _ctx);
			XBridgeFactory xBridgeFactory =
				UnoRuntime.queryInterface( XBridgeFactory.class, obj);

			XBridge bridge = xBridgeFactory.createBridge( "" , parts[1], connection, null );

			// Recorded so cleanUp can detach the office listener and dispose of the bridge.
			xComponent =
			UnoRuntime.queryInterface( XComponent.class, bridge );

			xComponent.addEventListener((XEventListener) _controller.getOfficeListener());

			obj = bridge.getInstance( parts[2] );
			if( obj == null ) {
				throw new com.sun.star.uno.Exception(
						"Server didn't provide an instance for" + parts[2], null );
			}

			// This static factory is set before the loader check below. A failure after this point
			// can leave it set while the loader is still null.
			_xOfficeMultiComponentFactory =
				UnoRuntime.queryInterface(
						XMultiComponentFactory.class, obj );

			// retrieve the component context (it's not yet exported from the office)
			// Query for the XPropertySet interface.
			XPropertySet xPropertySet = UnoRuntime.queryInterface(
					XPropertySet.class, _xOfficeMultiComponentFactory);
			// Get the default context from the office server.
			Object oDefaultContext =
				xPropertySet.getPropertyValue("DefaultContext");

			_xOfficeComponentContext =
				UnoRuntime.queryInterface(
						XComponentContext.class, oDefaultContext );

			// instantiate the desktop, which serves as the component loader
			Object oDesktop =
				_xOfficeMultiComponentFactory.createInstanceWithContext(
						"com.sun.star.frame.Desktop", _xOfficeComponentContext);
			_xDesktop = UnoRuntime.queryInterface(
					XDesktop.class, oDesktop );
			officeComponentLoader =
				UnoRuntime.queryInterface(
						XComponentLoader.class, oDesktop );
			if( officeComponentLoader == null ) {
				throw new com.sun.star.uno.Exception(
						"Couldn't instantiate com.sun.star.frame.Desktop", null );
			}
			// The dispatch helper is created only after a loader is confirmed and is handed to the
			// join and set presentation threads.
			Object dispatchHelper = _xOfficeMultiComponentFactory.createInstanceWithContext(
					"com.sun.star.frame.DispatchHelper", _xOfficeComponentContext);
			_xDispatchHelper = (
					UnoRuntime.queryInterface(
							XDispatchHelper.class, dispatchHelper ));

		}
		return officeComponentLoader;
	}

	/**
	 * Delegates using the live loader and the controller's chord charts folder.
	 */
	public String docToTxtFile(String filename) throws Exception {
		return OfficeHelper.docToTxtFile(_officeComponentLoader, filename, _controller.getChordChartsFolder());
	}


	/**
	 * Returns normally on give-up as well as on success. The caller then sees whether
	 * _officeComponentLoader is still null.
	 */
	private void startOfficeAndRetryConnection(IProgressMonitor monitor) throws Exception, InterruptedException {
		startOffice();
		int sleepTotal = 0;
		while (_officeComponentLoader == null) {
			try {
				_officeComponentLoader = getComponentLoader();
			} catch (Exception ex) {
				if (ChordChartController.debug) {
					System.out.println("Starting office: " + ex.getMessage());
					ex.printStackTrace();
				}
				if (monitor != null)				
					monitor.worked(1);
				// Each failed attempt adds 2000 ms. The loop stops when the total reaches 45000,
				// which is after 23 failures (46000). After 22 failures the total is only 44000.
				Thread.sleep(2000);
				sleepTotal += 2000;
				if (sleepTotal >= 45000)
					return;
			}
		}
	}


}
