/*
 * Runs one cache-cleaning pass as an Action. onExecute calls start(), which resets the UI task
 * manager and the wait overlay, then runs the read task. onReadCacheCompleted takes the package
 * names of cached apps, drops those in the exception table and shows the overlay. Once the overlay
 * is shown, startTasks queues one ClearCacheTask per package and a final ForceStopTask for the
 * settings package, reporting progress to the overlay. Completion or a close click goes through
 * onCloseOverlay, which may show a result before hiding the overlay and completing the action;
 * onStopped detaches callbacks and releases the task manager.
 */
package com.android.cleaner.clean;

import android.content.Context;
import android.os.Handler;

import com.android.cleaner.App;
import com.android.cleaner.R;
import com.android.cleaner.db.AppEntity;
import com.android.cleaner.logic.AppService;
import com.android.cleaner.logic.SystemUtil;
import com.android.cleaner.logic.actions.Action;
import com.android.cleaner.logic.actions.ActionManager;
import com.android.taflib.helpers.LangHelper;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.MsgHelper;
import com.android.uitasks.UiTask;
import com.android.uitasks.UiTaskManager;
import com.android.uitasks.UiTaskOverlay;
import com.android.uitasks.clearCache.ClearCacheTask;
import com.android.uitasks.forcestop.ForceStopTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CleanAction extends Action implements ReadCacheTask.Listener
{
	public static String TAG = "CleanAction";
	boolean mShowResult       = false;
	Handler mHandler;

	List<String> mApps;

	ReadCacheTask        mReadCacheTask;
	CleanOverlayWaitScreen mOverlayWaitScreen;

	String SETTINGS_PACKAGE     = "com.android.settings";

	public CleanAction(Context appContext, Context overlayViewContext, ActionManager mgr)
	{
		super(mgr);
		this.mContext = appContext;
		// A copy-on-write list, so iterating over it cannot throw ConcurrentModificationException
		// while entries are removed or the list is cleared.
		mApps = new CopyOnWriteArrayList<String>();
		mTimeout = 3500010;
		mShowResult = false;
		mHandler = new Handler();

		mReadCacheTask = new ReadCacheTask(mHandler);
		// This action receives the read task's progress and completion callbacks; onStopped
		// detaches it again.
		mReadCacheTask.setListener(this);
		mOverlayWaitScreen = new CleanOverlayWaitScreen(appContext, overlayViewContext);
	}

	private boolean start()
	{
		LogHelper.log(TAG, "start ");
		try 
		{
			mUiTaskManager = new UiTaskManager();

			if(mUiTaskManager.isRunning())
				mUiTaskManager.stop();

			// Listeners from an earlier run are removed because startClearingCache adds a new one
			// on every run; otherwise an old listener would also react to this run's overlay
			// events.
			mOverlayWaitScreen.removeAllListeners();

			if(mOverlayWaitScreen.isShown())
				mOverlayWaitScreen.hide();

			mReadCacheTask.execute();
			return true;
		}
		catch(Exception e) 
		{
			LogHelper.logx(e);
		}
		return false;
	}

	/**
	 * The flag is stored before the base execute so that onCloseOverlay, which runs later, knows
	 * whether to show the result.
	 */
	public synchronized boolean execute(boolean showResult)
	{
		mShowResult = showResult;
		return super.execute();
	}

	@Override
	public void onReadCachePreStart(int appsCount) {}

	@Override
	public void onReadCacheProgress(float progress, CacheReader.CacheInfo cacheInfo, CacheReader cacheReader)
	{
	}

	@Override
	public void onReadCacheCompleted(CacheReader cacheReader)
	{
		LogHelper.log(TAG, "onReadCacheCompleted ");
		try
		{
			// The list is rebuilt from the reader on each completion, so names from a previous run
			// are not kept.
			mApps.clear();
			LogHelper.log(TAG, "getCachedApps count " + cacheReader.getCachedApps().size());
			for(CacheReader.CacheInfo app : cacheReader.getCachedApps())
			{
				mApps.add(app.packagename);
			}

			if(mApps.isEmpty() && cacheReader.getTotalCache() < 0)
			{
				if (App.getCleanSettings().getCleanUserApps())
				{
					List<String> userApps = SystemUtil.getUserApps(mContext, true);
					mApps.addAll(userApps);
				}
				if (App.getCleanSettings().getCleanSystemApps())
				{
					List<String> systemapps = SystemUtil.getSystemAppsForCache(mContext, true);
					mApps.addAll(systemapps);
				}
			}
			startClearingCache();
		}
		catch (Exception e)
		{
			LogHelper.logx(e);
		}
	}

	//region STOP ACTION

	@Override
	protected void onStopped()
	{
		LogHelper.log(TAG, "onStopped");
		mReadCacheTask.setListener(null);
		if(mOverlayWaitScreen.isShown())
		{
			stopTasks();
			mOverlayWaitScreen.hide();
		}
		
		AppService.disableUiTasking();
		
		// The manager is dropped after release; start() builds a new one for the next run.
		mUiTaskManager.release();
		mUiTaskManager = null;
	}

	void onCloseOverlay(final boolean userClose)
	{
		LogHelper.log(TAG, "onCloseOverlay ");
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted work may run after the action has stopped; in that case it does nothing.
				if(!isRunning())
					return;
				
				try
				{
					// Listeners are removed before the hide so that onPreHide cannot complete the
					// action; completion is called once, after the delay below.
					stopTasks();
					System.gc();
					int delay = 500;
					// Without a result screen the overlay closes after 500 ms; with one, it closes
					// after 1000 ms.
					if(mShowResult)
					{
						mActionManager.showResult();
						delay = 1000;
					}
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if(isRunning() && mOverlayWaitScreen.isShown())
								mOverlayWaitScreen.hide();
							onActionCompleted();
						}
					}, delay);
				} catch (Exception e)
				{
					LogHelper.logx(e);
					// On any failure the action still completes, but without hiding the overlay.
					onActionCompleted();
				}
			}
		});
	}

	@Override
	protected boolean onExecute()
	{
		return start();
	}

	//endregion

	UiTaskManager    mUiTaskManager;
	void startClearingCache()
	{
		//Remove whitelisted apps from the clear cache list
		List<AppEntity> exceptionApps = CleanExceptionAppDB.getAll();
		for(AppEntity app : exceptionApps)
		{
			// Exception entries are removed by package name; names that are not in the list are
			// ignored.
			mApps.remove(app.getPackage());
		}

		// With nothing left to clean, the user gets a toast and the action ends without showing
		// the overlay.
		if(mApps.isEmpty())
		{
			MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.msg_cacheEmpty));
			onActionCompleted();
			return;
		}
		/**
		 * Add listener of overlay wait screen
		 */
		mOverlayWaitScreen.addListener(new UiTaskOverlay.Listener()
		{
			@Override
			public void onShowFailed()
			{
				LogHelper.log(TAG, "onShowFailed ");
				if(!isRunning())
					return;
				
				onActionCompleted();
			}

			@Override
			public void onPreShow()
			{
			}

			@Override
			public void onShown()
			{
				LogHelper.log(TAG, "onShown ");
				if(!isRunning())
					return;
				
				// Tasks start only after the overlay is on screen, so their progress has somewhere
				// to be shown.
				startTasks();
			}

			@Override
			public void onPreHide()
			{
				LogHelper.log(TAG, "onPreHide ");
				if(!isRunning())
					return;
				
				onActionCompleted();
			}

			@Override
			public void onHidden()
			{
			}

			@Override
			public void onCloseClicked()
			{
				LogHelper.log(TAG, "onCloseClicked ");
				onCloseOverlay(true);
			}
		});
		
		/**
		 * Show Overlay (UI)
		 */
		mOverlayWaitScreen.show();
	}

	void startTasks()
	{
		AppService.enableUiTasking(mUiTaskManager);
		LogHelper.log(TAG, "startTasks  " + mApps.size());
		/**
		 * Start clearing cache tasks
		 */
		List<UiTask> uitasks = new ArrayList<UiTask>();
		// The settings package is taken out of the per-app list and is instead force-stopped once,
		// as the last task.
		mApps.remove(SETTINGS_PACKAGE);
		for (String app : mApps)
		{
			LogHelper.log(TAG, "mApps app " + app);
			uitasks.add(new ClearCacheTask(app));
		}
		uitasks.add(new ForceStopTask(SETTINGS_PACKAGE));
		// A failing task does not stop the rest of the chain.
		mUiTaskManager.setContinueTaskChainOnError(true);
		mUiTaskManager.addIgnoredApp(mContext.getPackageName());
		mUiTaskManager.execute(uitasks, new UiTaskManager.TaskListener()
		{
			@Override
			public void onTaskCompleted(String currentProcess, float progress, boolean status)
			{
				// Progress for the final settings step is reported without a process name.
				if(currentProcess != null && currentProcess.equals(SETTINGS_PACKAGE))
					currentProcess = null;
				
				mOverlayWaitScreen.updateProgress(progress, currentProcess);
			}

			@Override
			public void onTasksCompleted(boolean status, List<UiTask> tasks)
			{
				// Blocks the calling thread for 300 ms before closing; onCloseOverlay itself posts
				// its work to the handler.
				LangHelper.sleep(300);
				onCloseOverlay(false);
			}

			@Override
			public void onAppLockDetected(String packagename)
			{
			}
		});
	}

	void stopTasks()
	{
		LogHelper.log(TAG, "stopTasks ");
		mOverlayWaitScreen.removeAllListeners();
	}
}
