package com.android.taflib.tools.rollingActions;

/**
 * Receives a progress update from ActionsRoller after each action finishes.
 */
public interface ActionsRollerListener {
    /**
     * 
     * @param progress
     *            - current progress from 0 to 1
     * @param actionDone
     *            - the action that has just finished
     */
    public void onRollerProgress(float progress, AbstractAction actionDone);
}
