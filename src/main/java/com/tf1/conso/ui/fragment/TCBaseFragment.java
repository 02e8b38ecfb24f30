/*
 * Gives fragments helpers that forward dialogs, snackbars and the progress indicator to the host
 * activity, plus shared services taken from the application singleton. Every UI helper checks the
 * same guard first: the activity must exist, must not be finishing and must be a TCBaseActivity.
 * If the guard fails, the call does nothing. Callers can therefore invoke these helpers at any
 * point in the lifecycle, network callbacks included, without checking the host themselves.
 * Tracking helpers normalize their labels before handing them to the shared tracker.
 */
package com.tf1.conso.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.atinternet.tracker.Tracker;
import com.squareup.picasso.Picasso;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.database.TCDatabaseManager;
import com.tf1.conso.global.TCFont;
import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.retrofit.TCAPIClient;
import com.tf1.conso.ui.activity.TCBaseActivity;

import java.util.concurrent.Callable;

public class TCBaseFragment extends Fragment {

    /**
     * Stays empty until onCreate runs, so a log call made before that gets an empty tag.
     */
    protected String TAG = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getClass() returns the runtime subclass, so a TCRefundFragment logs under its own fully
        // qualified name rather than this base class's name.
        TAG = getClass().getName();
        super.onCreate(savedInstanceState);
    }


    public void showConfirmationDialog(@StringRes int stringRes, Callable<Void> action) {
        // When the host is detached, finishing or another activity type, the request is dropped
        // silently and the action never runs.
        if(getActivity() != null && !getActivity().isFinishing()
                && getActivity() instanceof TCBaseActivity){
            ((TCBaseActivity) getActivity()).showSimpleDialog(stringRes,action);
        }
    }

    public void showNetworkUnavailableDialog() {
        if(getActivity() != null && !getActivity().isFinishing()
                && getActivity() instanceof TCBaseActivity){
            ((TCBaseActivity) getActivity()).showNetworkUnavailableDialog();
        }
    }

    public void showNetworkErrorDialog() {
        if(getActivity() != null && !getActivity().isFinishing()
                && getActivity() instanceof TCBaseActivity){
            ((TCBaseActivity) getActivity()).showNetworkErrorDialog();
        }
    }

    public void showProgressDialog() {
        if(getActivity() != null && !getActivity().isFinishing()
                && getActivity() instanceof TCBaseActivity){
            ((TCBaseActivity) getActivity()).showProgressDialog();
        }

    }

    public void hideProgressDialog(){
        if(getActivity() != null && !getActivity().isFinishing()
                && getActivity() instanceof TCBaseActivity){
            ((TCBaseActivity) getActivity()).hideProgressDialog();
        }
    }

    public void showSimpleOkDialog(@StringRes int stringRes){
        if(getActivity() != null && !getActivity().isFinishing()
                && getActivity() instanceof TCBaseActivity){
            ((TCBaseActivity) getActivity()).showSimpleOkDialog(stringRes);
        }
    }


    /**
     * Both band methods show the same string and go through showSnackbar, so they share its host
     * guard.
     */
    public void showNetworkUnavailableBand() {
        showSnackbar(R.string.impossible_charging);
    }

    public void showNetworkErrorBand(){
        showSnackbar(R.string.impossible_charging);
    }

    /**
     * Every fragment gets the one tracker held by the application instance, not a tracker of its
     * own.
     */
    public Tracker getTracker(){
        return TCApplication.getInstance().getTracker();
    }

    /**
     * send navigation tracking
     * @param pagename
     * @param pageLevel2
     */
    public void sendXitiNavigation(String pagename,int pageLevel2){

        // sendNavigation records a screen view, whereas sendXitiAction uses sendTouch to record a
        // click on the same kind of gesture.
        getTracker().Gestures()
                .add(TCUtils.normalizeString(pagename))
                .setLevel2(pageLevel2)
                .sendNavigation();
    }

    /**
     * The page name comes first in add, followed by the three chapters, and each one is normalized
     * separately.
     */
    public void sendXitiAction(String pageChapter1,String pageChapter2,String pageChapter3,String pageName,int pageLevel2){
        getTracker().Gestures()
                .add(TCUtils.normalizeString(pageName),
                        TCUtils.normalizeString(pageChapter1),
                        TCUtils.normalizeString(pageChapter2),
                        TCUtils.normalizeString(pageChapter3))
                .setLevel2(pageLevel2).sendTouch();
    }

    public void showSnackbar(@StringRes int stringRes){
        if(getActivity() != null && !getActivity().isFinishing()
                && getActivity() instanceof TCBaseActivity){
            ((TCBaseActivity) getActivity()).showSnackbar(stringRes);}
    }

    public void hideSnackbar(){
        if(getActivity() != null && !getActivity().isFinishing()
                && getActivity() instanceof TCBaseActivity){
            ((TCBaseActivity) getActivity()).hideSnackbar();
        }
    }

    /**
     * Like the getters below, this returns the object held by the application instance, so all
     * fragments share it.
     */
    protected Picasso getPicasso() {
        return TCApplication.getInstance().getPicasso();
    }

    protected TCAPIClient getAPIClient() {
        return TCApplication.getInstance().getAPIClient();
    }

    protected TCSharedPreferences getPreferences() {
        return TCApplication.getInstance().getPreferences();
    }

    protected TCFont getFont() {
        return TCApplication.getInstance().getFont();
    }


    public TCDatabaseManager getDatabase(){return TCApplication.getInstance().getDatabase();}


    /**
     * getActivity() is null before attach and after detach, and that null goes straight to
     * TCUtils.
     */
    public boolean isNetworkAvailable() {
        return TCUtils.isNetworkAvailable(getActivity());
    }


}
