/*
 * Empty progress and completion hooks; subclasses override the ones needed.
 */
package com.android.taflib.interfaces;

public class IAsyncTask {
    public void onProgress(int max, Object item){
    }

    public void onTaskCompleted(){
    }
}
