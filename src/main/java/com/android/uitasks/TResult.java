package com.android.uitasks;

/**
 * What a TaskAction's onExecute tells the UiTaskManager to do next.
 */
public enum TResult {
    KEEP_STAGE, SUCCESS, FAIL, FINISH_TASK;

    /**
     * The target is not on screen yet: stay on this stage and action, and try again with the next
     * window.
     */
    public static TResult keepStage() {
        return KEEP_STAGE;
    }

    /**
     * This action is done: go on with the next action, stage or task.
     */
    public static TResult success() {
        return SUCCESS;
    }

    /**
     * The task can't be done: end it with an error.
     */
    public static TResult fail() {
        return FAIL;
    }

    /**
     * The task turns out to be done already: end it as a success and skip what is left of it.
     */
    public static TResult finishTask() {
        return FINISH_TASK;
    }
}
