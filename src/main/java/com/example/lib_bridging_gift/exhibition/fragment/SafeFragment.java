/*
 * Base fragment that sends delayed work through a per-view SafeHandler and triggers a one-time
 * lazy data load. The handler is created in onCreate, or again in onCreateView if it was dropped.
 * It is resumed each time a view is created, then released and set to null in onDestroyView, so
 * post and removeCallbacks do nothing between view destruction and the next onCreateView. Lazy
 * loading needs two flags set by separate callbacks: onActivityCreated marks the view ready and
 * setUserVisibleHint records visibility. prepareFetchData calls the fetchData hook once both are
 * true and no data has been loaded yet.
 */
package com.example.lib_bridging_gift.exhibition.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.lib_bridging_gift.utils.thread.SafeHandler;

public class SafeFragment extends Fragment {
    /**
     * Null after onDestroyView until the next onCreateView creates a new one, so every use below
     * checks for null first.
     */
    private SafeHandler mSafeHandler;
    /**
     * Only setCreateView sets this, from outside the class; onDestroyView clears it.
     */
    private boolean mIsCreateView = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Created once per fragment instance; because onDestroyView sets it to null, onCreateView
        // has to be able to create it again.
        mSafeHandler = new SafeHandler();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view created again after onDestroyView finds the handler released and null, so a new
        // one is built here.
        if(mSafeHandler == null){
            mSafeHandler = new SafeHandler();
        }
        // Runs on every view creation and pairs with the release in onDestroyView.
        mSafeHandler.resume();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Shorthand for a zero delay.
     */
    protected void post(Runnable runnable){
        post(runnable,0);
    }

    protected void post(Runnable runnable,long delayTime){
        // With no handler (view destroyed, or before onCreate) the runnable is dropped without
        // being queued or reported.
        if (mSafeHandler != null) {
            mSafeHandler.postDelaySafely(runnable, delayTime);
        }
    }


    protected void removeCallbacks(Runnable r) {
        if(mSafeHandler != null) {
            mSafeHandler.removeCallbacks(r);
        }
    }

    /**
     * Hands out the handler itself, which is null after onDestroyView.
     */
    @Deprecated
    protected SafeHandler getSafeHandler() {
        return mSafeHandler;
    }

    protected void showKeyBoard(View focusView) {
        try {
            // Any exception, including one from a null focusView or a null service, is caught and
            // printed, so the caller never sees a failure.
            InputMethodManager inputMethodManager = (InputMethodManager)focusView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // toggleSoftInput toggles the keyboard rather than only showing it, so calling this
            // while the keyboard is up flips its state.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    protected void hideKeyBoard(View focusView){
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)focusView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setCreateView(boolean isCreate){
        mIsCreateView = isCreate;
    }

    public boolean isCreateView() {
        return mIsCreateView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so isCreateView reports false once the view is gone, whatever setCreateView last
        // set.
        mIsCreateView = false;
        if(mSafeHandler != null){
            // Released before the reference is dropped; after this the null checks make post and
            // removeCallbacks no-ops.
            mSafeHandler.release();
            mSafeHandler = null;
        }
    }

    /**
     * Lazy-load flags: visibility comes from setUserVisibleHint, view readiness from
     * onActivityCreated, and the last records whether fetchData has run.
     */
    protected boolean isVisibleToUser;
    protected boolean isViewInitiated;
    /**
     * Nothing in this class resets this flag, so without forceUpdate fetchData runs at most once
     * per instance.
     */
    protected boolean isDataInitiated;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks readiness and then tries a load, in case the visibility hint arrived before this
        // callback.
        isViewInitiated = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can arrive before or after onActivityCreated; because both callbacks call
        // prepareFetchData, whichever comes last triggers the load.
        this.isVisibleToUser = isVisibleToUser;
        prepareFetchData();
    }

    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    /**
     * Returns whether fetchData was called. Example: visible, view ready and data already loaded
     * gives false with forceUpdate false, but true with forceUpdate true, which calls fetchData
     * again.
     */
    public boolean prepareFetchData(boolean forceUpdate) {
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            fetchData();
            // Set only after fetchData returns, so if fetchData throws the flag stays false and a
            // later call tries again.
            isDataInitiated = true;
            return true;
        }
        return false;
    }

    /**
     * Empty hook for subclasses; it runs in whichever callback first satisfies prepareFetchData.
     */
    protected void fetchData() {
    }
}
