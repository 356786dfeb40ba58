package com.android.taflib.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.taflib.Gtaf;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.ViewHelper;
import com.android.taflib.interfaces.ICustomActivity;

import java.lang.reflect.Field;
import java.util.List;

public abstract class CustomFragment extends Fragment {

    // DECLARATIONS =============================================

    public static String TAG = "CustomFragment";
    String mCustomTag;
    private volatile boolean mIsPaused;
    private volatile boolean mIsUiReady;
    /**
     * Flag set by setUserVisibleHint.
     */
    private volatile boolean mIsVisible = false;
    // OVERRIDES ================================================

    public CustomFragment() {
        mIsPaused = true;
    }

    // METHODS ================================================

    /**
     * Whether lifecycle calls are logged in debug builds
     * @return Whether to log lifecycle calls
     */
    protected boolean allowTracingCycles(){
        return false;
    }

    /**
     * Used to perform special methods with a tag string.
     * Only to be used with debug purposes
     */
    public abstract String getClassTag();

    /**
     * Use to debug fragments.
     * Override to edit what you want to use as tag
     */
    protected String getCustomTag(){
        return mCustomTag;
    }

    /**
     * Returns if the activity can be used without getting NullPointers
     *
     * @return If the activity can be used
     */
    public boolean isActivityReady() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Check the activity and that the fragment has been attached.
     *
     * @return If the fragment can be used
     */
    public boolean isReady() {
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }


    /**
     * Returns a flag to indicate if transactions are ready to be performed.
     * No transactions should occur once the activity state has been saved
     * because it may cause an IllegalStateException.
     */
    public boolean isTransactReady(){
        // The activity must implement ICustomActivity, or this cast throws ClassCastException.
        ICustomActivity myActivity = (ICustomActivity)getActivity();
        if(myActivity != null){
            return !myActivity.isStateSaved();
        }
        // A detached fragment reports false, so no transaction is attempted.
        return false;
    }

    /**
     * Identifies if the Fragment UI is ready to be updated,
     * from onStart until onStop.
     */
    public boolean isUiReady(){
        return mIsUiReady;
    }

    /**
     * Whether the fragment is currently visible to the user, as set by setUserVisibleHint.
     */
    public boolean myIsVisible(){
        return mIsVisible;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onActivityCreated");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onActivityResult");
        // Forward the result to the child fragments
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if(childFragments != null){
            for(Fragment childFragment : childFragments){
                if(childFragment != null){
                    childFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onAttach");
    }

    public void onChildViewReady(){
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onChildViewReady");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null at this point; Gtaf is initialised with the application
        // context so it does not hold on to the activity.
        Gtaf.init(getActivity().getApplicationContext());
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onCreate");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onCreateOptionsMenu");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onDestroy");
        // This only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // The view hierarchy is unbound here, while getView() still returns it; by onDestroy it is
        // gone.
        ViewHelper.unbindDrawables(getView());
        super.onDestroyView();
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onDetach");
    }

    /**
     * Called when the fragment stops being visible to the user.
     */
    public void onFragmentInvisible(){
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onFragmentInvisible");
    }

    /**
     * Called when the fragment becomes visible to the user.
     */
    public void onFragmentVisible(){
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onFragmentVisible");
    }

    @Override
    public void onPause() {
        super.onPause();
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onPause");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onPrepareOptionsMenu");
    }

    /**
     * Called when the fragment is registered in a pager adapter.
     */
    public void onRegisterInPagerAdapter(){
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onRegisterInPagerAdapter");
    }

    @Override
    public void onResume() {
        super.onResume();
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onStart");
        // The flag is set after super.onStart and cleared before super.onStop, so it is true only
        // between the two.
        mIsUiReady = true;
    }

    @Override
    public void onStop() {
        mIsUiReady = false;
        super.onStop();
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onStop");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(allowTracingCycles() && Gtaf.isDebug())LogHelper.log("Frag " + getClassTag() + " : onViewStateRestored");
    }

    /**
     * Replaces the fragment's activity through reflection.
     */
    public void setActivity(AppCompatActivity activity){
        try {
            // Reflection on the private field mActivity of the support Fragment class; a library
            // with no such field gets a RuntimeException.
            Field mActivityField = Fragment.class.getDeclaredField("mActivity");
            mActivityField.setAccessible(true);
            mActivityField.set(this, activity);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Use this method to set a tag name that describes this fragment
     * @param tag
     */
    protected void setCustomTag(String tag){
        mCustomTag = tag;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // If the fragment is visible
            mIsVisible = true;
            onFragmentVisible();
        } else {
            // Else if it was visible, then it is now not.
            if(mIsVisible){
                onFragmentInvisible();
                mIsVisible = false;
            }
        }
    }
}
