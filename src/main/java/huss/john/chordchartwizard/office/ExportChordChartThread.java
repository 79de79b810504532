/*
 * Exports one chord chart on a worker thread, building it from a cloned controller and passing
 * null as the builder's second argument.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.ChordChartController;

class ExportChordChartThread extends ExportThread
{
    private ChordChartController _controller;

    public ExportChordChartThread(XComponentLoader componentLoader, String filename, boolean openDocWhenFinished, ChordChartController controller)
    {
        super(componentLoader, filename, openDocWhenFinished);
        _controller = (ChordChartController) controller.clone();
    }

    public XComponent makeDoc() throws Exception
    {
        return OOChordChart.makeChordChart(_officeComponentLoader, null, _controller);
    }
    
    /**
     * Returns null for the open format, or when diagrams are shown but not as plain text. For
     * instance, diagrams on with plain text off gives null even in Word format.
     */
    public String fileTypeString()
    {
        if (_controller.getUseOpenFileFormat() ||
                (_controller.getShowChordDiagrams() && !_controller.getUsePlainTextDiagrams()))
            return null;
        else
        	return super.fileTypeString();
    }
}
