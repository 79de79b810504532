/*
 * Exports one chart as a presentation on a worker thread. makeDoc builds it from a cloned
 * controller, and the base run stores it with the filter chosen here.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.ChordChartController;

public class ExportPresentationThread extends ExportThread
{
    private ChordChartController _controller;

    public ExportPresentationThread(XComponentLoader componentLoader, String filename, boolean openDocWhenFinished, ChordChartController controller)
    {
        super(componentLoader, filename, openDocWhenFinished);
        _controller = (ChordChartController) controller.clone();
    }

    /**
     * Replaces the base Word filter instead of deferring to it: "MS PowerPoint 97", or null when
     * the open file format is chosen.
     */
    public String fileTypeString()
    {
        if (_controller.getUseOpenFileFormat())
            return null;
        else
		    return "MS PowerPoint 97";
    }
    public XComponent makeDoc() throws Exception
    {
        return OOPowerpoint.makePresentation(_officeComponentLoader, _controller);
    }
}
