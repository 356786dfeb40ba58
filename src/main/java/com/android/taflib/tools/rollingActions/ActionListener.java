package com.android.taflib.tools.rollingActions;

/**
 * The listener to action-class events, instance of action-class send action_done 
 * event to actionDone method of this class/interface. 
 * Instance should be set as action listener by actions class method
 * {@link AbstractAction#setActionListener(ActionListener)}.
 * 
 *
 */
public interface ActionListener {
    
    /**
     * Notify about action done.
     * 
     * @param action
     *            - action class that done
     */
    public void actionDone(AbstractAction action);
    
}
