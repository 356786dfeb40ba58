/*
 * Runs a caller-supplied Task on an AsyncTask inside a retained, tagged fragment, shows an
 * indeterminate progress dialog, and forwards progress and result to a Callback. The caller sets
 * the task and optional title, callback and enableProgressUi, then calls start, which stops any
 * fragment under the same tag and commits an add of this one. The framework then calls onAttach,
 * which captures the FragmentManager, and onCreate, which shows the dialog and executes the
 * Worker. The Worker runs the task off the main thread and routes progress and result back onto
 * it, and stop removes the fragment, dismisses the dialog and cancels the worker.
 */
package com.android.taflib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.DisplayHelper;
import com.android.taflib.helpers.LogHelper;

@SuppressLint("NewApi")
public class WorkerFragment extends Fragment {
	
	public interface Callback {
		void onProgress(int percent);
		void onTaskFinished(Bundle result);
	}
	
	public interface Task {
		Bundle run( Worker worker, Bundle params);
	}

	/**
	 * Reads the owning fragment's mTitle in onCreateView, so setFragment must be called before the
	 * view is created.
	 */
	public static class MyProgressDialog extends DialogFragment {

		Context mContext;
		WorkerFragment mFragment;
		TextView mLabelView;
		ProgressBar mProgressView;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The application context outlives activity recreation, which matters because
			// setRetainInstance keeps this object across it.
			mContext = getActivity().getApplicationContext();
			setRetainInstance(true);
		}
		
		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// 7dp of padding around the row and 10dp between spinner and label, converted to
			// pixels for this display.
			int padding = DisplayHelper.dpToPx(mContext, 7);
			int spacing = DisplayHelper.dpToPx(mContext, 10);
			// The title feature must be requested before the dialog content is set, which happens
			// after onCreateView returns.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LinearLayout topLayout = new LinearLayout(mContext);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			topLayout.setGravity(Gravity.CENTER);
			topLayout.setPadding(padding, padding, padding, padding);
			mProgressView = new ProgressBar(mContext);
			// Indeterminate, so the spinner shows no percentage; progress values reach only the
			// Callback.
			mProgressView.setIndeterminate(true);
			mLabelView = new TextView(mContext);
			mLabelView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
			mLabelView.setText(mFragment.mTitle);			
			topLayout.addView(mProgressView, lp);
			// The progress view keeps the params it was added with, so the label gets its own.
			lp = new LinearLayout.LayoutParams(lp);
			lp.setMargins(spacing, 0, 0, 0);
			topLayout.addView(mLabelView, lp);
			getDialog().setCanceledOnTouchOutside(false);
			return topLayout;
		}
		
	    @Override
	    public void onDestroyView() {
	        // For a retained dialog, clearing the dismiss message keeps the view teardown during a
	        // configuration change from dismissing the dialog.
	        if (getDialog() != null && getRetainInstance()) {
	            getDialog().setDismissMessage(null);
	        }
	        super.onDestroyView();
	    }

	    @Override
        public void onDismiss(DialogInterface dialog) {
        	super.onDismiss(dialog);
        }
	   
	    void setFragment(WorkerFragment fragment) {
			mFragment = fragment;
		}
	
	}
	
	public static class Worker extends AsyncTask<Bundle, Integer, Bundle> {

		WorkerFragment mFragment;
		
		@Override
		protected Bundle doInBackground(Bundle... args) {
			Bundle result = null;
			try{
				if (mFragment==null) {
					return null;
				}
				// Only the first argument is used: the params that onCreate passes to execute,
				// which may be null. Any exception from the task, including one from an unset
				// mTask, is caught and logged and leaves result null, so onTaskFinished then
				// receives null.
				result = mFragment.mTask.run(this, args[0]);
			}
			catch (Exception e) {
				LogHelper.logx(e);
			}			
			return result;
		}
		
		@Override
		protected void onPostExecute(Bundle result) {
			if (mFragment==null) {
				return;
			}
			mFragment.onTaskFinished(result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mFragment==null) {
				return;
			}
			// Only the first value is forwarded. Example: the task calls
			// worker.updateProgress(40); this runs on the main thread and passes 40 to onProgress
			// and then to Callback.onProgress.
			mFragment.onProgress(values[0]);
		}

		void setFragment(WorkerFragment fragment) {
			mFragment = fragment;
		}
		
		/**
		 * Public wrapper, because publishProgress is protected and the task holds only the Worker.
		 */
		public void updateProgress(Integer... values) {
			super.publishProgress(values);
		}
		
	}
	
	private static String TAG_PROGRESS_DIALOG = "progressDialog";

	public static String TAG = "WorkerFragment";
	
	private Callback mCallback;
	
	private Context mContext;
	private FragmentManager mFragmentManager;
	/**
	 * Read in onCreate and stop, so it must be set before start to change whether the dialog
	 * shows.
	 */
	private boolean mEnableProgressUi = true;
	
	/**
	 * Set as soon as start commits the add, before the worker begins; only stop clears it.
	 */
	private boolean mIsRunning = false;
	private Bundle mParams;
	
	private MyProgressDialog mProgressDialog;
	
	private String mTag;
	private Task mTask;
	private String mTitle;
	
	private Worker mWorker;
	
	public void enableProgressUi(boolean enable) {
		mEnableProgressUi = enable;
	}
	
	public boolean isProgressDialogShowing() {
		// The dialog's tag is the worker tag plus the suffix, so tag "upload" gives
		// "uploadprogressDialog". Uses the manager captured in onAttach, which is null after
		// onDetach.
		return mFragmentManager.findFragmentByTag(mTag + TAG_PROGRESS_DIALOG)  != null;
	}
	
	public synchronized boolean isRunning() {
		return mIsRunning;
	}
    
    @Override  
    public void onAttach(Context context) { 
    	super.onAttach( context);
    	if (Gtaf.isDebug()) {
    		LogHelper.log(TAG + " onAttach");
    	}
    	// Captured for onCreate and stop, which run after start's add is committed.
    	mFragmentManager = getFragmentManager();
    } 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // As a retained fragment, onCreate is not called again when the activity is recreated, so
        // the dialog is shown and the worker executed only once per instance.
        setRetainInstance(true);
        mProgressDialog = new MyProgressDialog();
        mProgressDialog.setFragment(this);
        if (mEnableProgressUi) {
        	mProgressDialog.show(mFragmentManager, mTag + TAG_PROGRESS_DIALOG);
        }
        mWorker = new Worker();
        mWorker.setFragment(this);
        mWorker.execute(mParams);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// A task that finished while the host was not resumed is stopped now.
    	if (mWorker != null && mWorker.getStatus() == AsyncTask.Status.FINISHED) {
    		stop();
    	}
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (Gtaf.isDebug()) {
    		LogHelper.log(TAG + " onDestroy");
    	}
    }
    
    @Override  
    public void onDetach() { 
    	super.onDetach(); 
    	if (Gtaf.isDebug()) {
    		LogHelper.log(TAG + " onDetach");
    	}
    	// After this, stop hits the null manager and its catch logs the failure.
    	mFragmentManager = null;
    } 
    
    public void onProgress(int value) {
    	if (mCallback != null) {
    		mCallback.onProgress( value);
    	}
    }
    
    /**
     * stop runs only while the fragment is resumed, because committing a transaction after state
     * is saved throws; otherwise onResume runs it. The callback is called either way.
     */
    public void onTaskFinished(Bundle result) {
    	if (isResumed()) {
    		stop();
    	}
    	if (mCallback != null) {
    		mCallback.onTaskFinished(result);
    	}
    }
    
    public void setCallback(Callback callback) {
    	mCallback = callback;
    }
	
	public void setTask( Task task) {
		mTask = task;
	}
	
	public void setTitle( String title) {
		mTitle = title;
	}
	
	public synchronized boolean start( FragmentManager fragmentManager, String tag, Bundle params) {
		if (Gtaf.isDebug()) {
			LogHelper.log(TAG + " start");
		}
		boolean result = true;
		try {
			// A second start on the same instance before stop ends in the catch below and returns
			// false.
			if (mIsRunning) {
				throw new Exception("Worker is already running");
			}
			mTag = tag;
			mParams = params;
			
			//check for previous
			WorkerFragment oldFragment = (WorkerFragment) fragmentManager.findFragmentByTag(tag);
			if (oldFragment != null) {
				if (Gtaf.isDebug()) {
					LogHelper.log("old instance found");
				}
				oldFragment.stop();
			}
			//init new
			fragmentManager.beginTransaction().add(this, tag).commit();
			mIsRunning = true;
		}
		catch (Exception e) {
			result = false;
			LogHelper.logx(e);
		}			
		return result;
	}
	
	public synchronized boolean stop() {
		if (Gtaf.isDebug()) {
			LogHelper.log(TAG + " stop");
		}
		boolean result = true;
		try {
			// If this commit throws, the statements below are skipped, leaving the dialog, the
			// worker and mIsRunning as they were.
			mFragmentManager.beginTransaction().remove(this).commit();
			//hide progressDialog 
			if (mEnableProgressUi && isProgressDialogShowing()) {
				mProgressDialog.dismiss();
			}
			 //destroy worker
			if (mWorker != null) {
				// cancel(true) may interrupt the thread running the task; a cancelled AsyncTask
				// skips onPostExecute, so onTaskFinished is not called after stop.
				mWorker.cancel(true);
			}
			// Clearing mWorker keeps onResume from calling stop again.
			mWorker = null;
			mIsRunning = false;
		}
		catch (Exception e) {
			LogHelper.logx(e);
		}			
		// result is never set to false, so stop always returns true; a caught failure shows only
		// in the log.
		return result;
	}
}
