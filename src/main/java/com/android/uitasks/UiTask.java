package com.android.uitasks;

import java.util.ArrayList;
import java.util.List;

/**
 * One job for UiTaskManager, run as its stages in order. The id is the package of the app the
 * task works on.
 */
public class UiTask {

    private String mId;

    private List<TaskStage> mStages = new ArrayList<>();

    public UiTask(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    protected void addStage(TaskStage stage) {
        mStages.add(stage);
    }

    List<TaskStage> getStages() {
        return mStages;
    }
}
