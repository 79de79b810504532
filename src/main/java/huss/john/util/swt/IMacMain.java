package huss.john.util.swt;

/**
 * callbacks for the application's preferences, about and exit actions
 * and for the main shell being closed
 */
public interface IMacMain {
    public void prefsActionPerformed();
    
    public void aboutActionPerformed();

    public void exitActionPerformed();
    
    /**
     * Called when the main shell closes, separately from the exit action.
     */
    public void handleShellCloseEvent();

}
