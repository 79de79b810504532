/*
 * Acting as a close listener for one document, it stops that document from being closed. The same
 * document is used to find the window to hide and to detach the listener once the document is
 * disposed.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.awt.XWindow;
import com.sun.star.frame.XModel;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseListener;

// vetoes every close request; when ownership is offered the document's window is hidden instead
public class CloseListener implements XCloseListener
{
    private XComponent _doc;
    public CloseListener (XComponent doc)
    {
        _doc = doc;
    }

    public void queryClosing(EventObject source,
                             boolean getsOwnership)
        throws CloseVetoException
    {
        if (getsOwnership)
        {
            // The window is reached through the document's model, that model's current controller,
            // and the controller's frame.
            XModel xDestModel =
                UnoRuntime.queryInterface(XModel.class, _doc);
            XWindow xDestWin = xDestModel.
                getCurrentController().getFrame().getComponentWindow();

            xDestWin.setVisible(false);
        }

        // always refuse the close
        throw new CloseVetoException();
    }

    public void notifyClosing(EventObject source)
    {
    }

    public void disposing(EventObject source)
    {
        // On disposal the listener removes itself from the stored document, so the document no
        // longer refers to it.
        _doc.removeEventListener( this );
    }
}
