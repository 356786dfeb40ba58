package com.android.taflib.tools.rollingActions;

import android.os.Bundle;

import com.android.taflib.entities.ResultMessage;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.TaskFragment;
import com.android.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a list of {@link AbstractAction} instances one after another,
 * moving to the next one only while the previous one succeeded.
 */
public class ActionsRoller extends TaskFragment implements ActionListener {

    /**
     * Counts finished actions and also serves as the index of the next action to run.
     */
    private volatile int mRolledActionsCount = 0;
    /**
     * Progress per finished action: with 4 actions the step is 0.25, so after 3 actions progress
     * is 0.75.
     */
    private volatile float mProgressStep;
    private volatile float mProgress;
    private ArrayList<ResultMessage> mResultMessagesList;

    private List<AbstractAction> mActions;
    private WeakArrayList<ActionsRollerListener> mListeners;

    private volatile boolean mIsRolling;
    public static String TAG="ActionsRoller";

    /**
     * Default constructor
     */
    public ActionsRoller() {
        super();
        mListeners = new WeakArrayList<ActionsRollerListener>();
        mActions = new ArrayList<AbstractAction>();
        reset();
    }

    /**
     * Notify each listener by ActionsRollerListener.onRollerProgress.
     * 
     * @param progress
     *            - progress of rolling
     * @param action
     *            - action class which done
     */
    private void notifyOnProgressListener(float progress,
            AbstractAction action) {
        for (ActionsRollerListener l : mListeners) {
            l.onRollerProgress(progress, action);
        }
    }

    /**
     * Handle done current action in rolling queue, count statistics and roll to
     * a next action.
     */
    @Override
    synchronized public void actionDone(AbstractAction action) {
        mRolledActionsCount++;
        mProgress = mRolledActionsCount * mProgressStep;

        // Disabled actions advance progress but add no result message.
        if (action.isEnabled()) {
            String message = "";
            if (action.getState())
                message = action.getPositiveMessage();
            else
                message = action.getNegativeMessage();
            ResultMessage resultMsg = new ResultMessage(action.getState(),
                    message, action.getMoreInfo());
            mResultMessagesList.add(resultMsg);
        }
        notifyOnProgressListener(mProgress, action);
        try {
            // Pauses the reporting thread 200 ms between actions; an interrupt just skips the
            // pause.
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        // A failed action ends the whole roll, as does reaching the last action.
        if (action.getState() && (mRolledActionsCount < mActions.size())) {
            mActions.get(mRolledActionsCount).callRun();
        } else {
            stopRolling();
        }
    }

    /**
     * Add actions script
     * 
     * @param action
     *            - add action that will rolling
     */
    public void addAction(AbstractAction action) {
        // The roller becomes the action's listener, replacing any listener set before.
        action.setActionListener(this);
        mActions.add(action);

    }

    public void addListener(ActionsRollerListener listener) {
        mListeners.addUnique(listener);
    }

    /**
     * Add a result message.
     * 
     * @param message
     *            {@link ResultMessage} class instance
     */
    public void addResultMessage(ResultMessage message) {
        mResultMessagesList.add(message);
    }

    /**
     * Clear rolling queue actions
     */
    public void clearActions() {
        mActions.clear();
    }

    /**
     * Get current run progress.
     * 
     * @return current progress of actions as float number from 0 to 1
     */
    public float getProgress() {
        return mProgress;
    }

    public ResultMessage[] getResultMessagesArray() {
        return mResultMessagesList
                .toArray(new ResultMessage[mResultMessagesList.size()]);
    }

    /**
     * Get size of list of result messages.
     * 
     * @return - size of list of result messages
     */
    public int getResultMessagesCount() {
        return mResultMessagesList.size();
    }

    /**
     * Get list of result messages.
     * 
     * @return - list of result messages
     */
    public ArrayList<ResultMessage> getResultMessagesList() {
        return mResultMessagesList;
    }

    /**
     * Get current rolling state.
     * 
     * @return - return true if it's rolling now
     */
    public boolean isRolling() {
        return mIsRolling;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so rolling state and actions survive configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void removeListener(ActionsRollerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Reset all values and collections.
     */
    public void reset() {
        stopActions();
        mIsRolling = false;
        mRolledActionsCount = 0;
        mProgress = 0;
        mResultMessagesList = new ArrayList<ResultMessage>();
    }

    /**
     * Start run rolling actions.
     */
    public void startRolling() {
        try {
            // Throwing here lands in the catch below, which fails the current action rather than
            // starting a second roll.
            if (mIsRolling) {
                throw new Exception("Rolling was already started");
            }
            reset();
            mIsRolling = true;
            // With no actions this divides by zero and the step becomes Infinity; the size check
            // follows and throws before any action runs.
            mProgressStep = 1.0f / mActions.size();
            if (mActions.size() == 0)
                throw new Exception("No actions found");
            mActions.get(mRolledActionsCount).setEnabled(true);
            mActions.get(mRolledActionsCount).callRun();

        } catch (Exception e) {
            LogHelper.logx(e);
            // After an error, the action at the current index gets a failed result; since callRun
            // was not reached, mIsRunning is false and the listener is not told.
            if (mRolledActionsCount < mActions.size()) {
                mActions.get(mRolledActionsCount).sendResult(false);
            } else {
                stopRolling();
            }
        }
    }

    /**
     * Stop all actions in our rolling queue.
     */
    public void stopActions() {
        for (AbstractAction action : mActions) {
            if (action != null)
                action.stop();
        }
    }

    /**
     * Stop all actions rolling.
     */
    public void stopRolling() {
        mIsRolling = false;
        // Does not stop the action objects; stopActions does that.
        mRolledActionsCount = 0;
    }

}
