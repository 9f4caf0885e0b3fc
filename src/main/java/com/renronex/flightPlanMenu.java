/*
 * Shows the stored flight plans in a list and lets the user pick one, delete several, or refresh
 * from the server. Tapping a row copies that plan into flightPlanView.tPlan.currentFP, saves it
 * and closes the screen. setAdapter either builds a new flightPlanMenuAdapter at once or, when
 * Wi-Fi is connected or a sync is forced, runs syncTask behind a progress dialog; syncTask then
 * calls setAdapter again without syncing. A confirmed delete runs deleteTask, which sends each
 * selected plan to the server and then rewrites planList. The static adapter and btnDelete let
 * buttonSet run from the adapter's checkboxes.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class flightPlanMenu extends Activity {
    /**
     * Static so that the static buttonSet, called from the adapter's checkbox listener, can reach
     * the button and the adapter without an Activity reference.
     */
    private static Button btnDelete = null;
    private static flightPlanMenuAdapter adapter = null;
    /**
     * The delete or sync task now running. Both cancel buttons cancel it and then set it to null.
     */
    private AsyncTask<Void, Void, Void> my_task = null;
    private ProgressDialog progressDialog = null;
    private AlertDialog alertDlg = null;
    /**
     * Shared by deleteTask and the cancel buttons: a cancel sets its netCancel flag while
     * deleteTask may be inside Execute.
     */
    private netFuncs iNet = new netFuncs();
    private ListView listView = null;
    private Context ctx = null;

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that the dialogs and the adapter, built inside inner classes, get this Activity
        // as their Context.
        ctx = this;
        screenSet();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // setAdapter and deleteSelected set adapter to null while a task runs, so a resume during
        // a sync or delete starts nothing new. Otherwise the list is rebuilt, with a sync first
        // when Wi-Fi is connected.
        if (adapter != null)
            setAdapter(true);
    }

    /**
     * Screen set
     */
    private void screenSet() {
        setContentView(R.layout.flight_plan_list);
        listView = (ListView) findViewById(R.id.fpl_listview);
        btnDelete = (Button) findViewById(R.id.fpl_delete_btn);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dataFill copies every field but selected from the tapped plan into the current
                // plan, and that plan is saved before the screen closes.
                flightPlanView.tPlan.currentFP.dataFill( adapter.getItem(position));
                flightPlanView.tPlan.savePlan();
                finish();
            }
        });
        // Called with syncData true, so opening the screen syncs first when Wi-Fi is connected.
        setAdapter(true);
    }

    /**
     * setAdapter (with PROGRESS DIALOG to cancel)
     */
    private void setAdapter(boolean syncData) {
        setAdapter(syncData, false);
    }

    /**
     * Rebuilds the list. It either builds a new adapter right away or hands off to dataSync.
     * syncTask calls back here with syncData false, so one sync never chains into another.
     */
    private void setAdapter(boolean syncData, boolean forceSync) {
        // Wi-Fi verify
        final ConnectivityManager connManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The list is emptied and adapter set to null first. During a sync this makes buttonSet
        // disable delete and keeps onResume from starting a second run.
        listView.setAdapter(null);
        adapter = null;
        // && binds before ||, so the local path is taken when syncData is false, or when Wi-Fi is
        // off and the sync is not forced. For syncButton, forceSync is true: with Wi-Fi off the
        // test reads false || (true && false), which is false, so the sync still runs.
        if ((!syncData)||(!mWifi.isConnected())&&(!forceSync)) {
            adapter = new flightPlanMenuAdapter( ctx );
            listView.setAdapter(adapter);
            // The new adapter has just cleared every selected flag, so this leaves delete
            // disabled.
            buttonSet();
            System.gc();
        } else {
            // sync in background
            dataSync();
        }
    }

    /**
     * BackButton
     */
    public void backPressed(View view) {
        this.finish();
    }

    /**
     * SYNC BUTTON
     */
    public void syncButton(View v) {
        // Wi-Fi verify done internally
        this.setAdapter (true, true);
    }

    /**
     * MENU FPL_DELETE
     */
    public void fplDelete(View v) {
        // delete confirm
        alertDlg = new AlertDialog.Builder( ctx ).setMessage( getResources().getText(R.string.generic_delete) ).setPositiveButton(
                getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    } }).setNegativeButton( getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { } } ).create();
        // Not cancelable, so the dialog closes only through Yes, which runs deleteSelected, or
        // through No, which does nothing.
        alertDlg.setCancelable( false );
        alertDlg.show();
    }

    /**
     * Set delete button state
     */
    static public void buttonSet() {
        // Delete button
        boolean iDel = false;
        // With no adapter, as during a sync or delete, the button stays disabled whatever is
        // selected.
        if( adapter != null ) {
            if( selectedCount() > 0 )
                iDel = true;
            else
                iDel = false;
        }
        btnDelete.setEnabled(iDel);
        // The icon follows the enabled state that was just set.
        if (btnDelete.isEnabled())
            btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon);
        else
            btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
    }

    /**
     * Selected Count
     */
    static private int selectedCount() {
        // Counts the selected flags over the whole planList, not only the rows on screen.
        int iRet = 0;
        for (int i = 0; i < flightPlanView.tPlan.planList.size(); i++) {
            if (flightPlanView.tPlan.planList.get(i).selected)
                iRet++;
        }
        return iRet;
    }
    
    /**
     * DELETE selected
     */
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void deleteSelected() {
        // The list is detached before the task starts, because deleteTask replaces planList's
        // contents on its worker thread.
        listView.setAdapter(null);
        adapter = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage( getResources().getText(R.string.log_deleting) );
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText( R.string.alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if( progressDialog != null ) progressDialog.dismiss();
                // netCancel asks iNet to stop its request. A cancelled AsyncTask skips
                // onPostExecute, so onCancelled rebuilds the list instead.
                if( ! iNet.netCancel ) iNet.netCancel = true;
                // cancel(true) also interrupts the worker thread that runs doInBackground.
                my_task.cancel(true);
                progressDialog = null;
                my_task = null;
            }} );
        progressDialog.show();
        my_task = new deleteTask();
        // From Honeycomb on, the task runs on a new pool of its own instead of AsyncTask's default
        // executor. Only one task is submitted, so the pool starts one thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
            my_task.executeOnExecutor(pool, (Void[])null);
            // The submitted task still runs; the pool's thread ends once it is done.
            pool.shutdown();
        } else
            my_task.execute((Void[]) null);
    }
    
    private class deleteTask extends AsyncTask<Void, Void, Void> {
        /**
         * Once set, no further server calls are made, and every selected plan reached after this
         * is kept in the list.
         */
        boolean haveErrors = false;
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if( progressDialog != null ) progressDialog.dismiss();
            progressDialog = null;
            // The error alert does not stop the save and rebuild below. Plans kept because of the
            // error stay in the list.
            if( haveErrors ) {
                alertDlg = new AlertDialog.Builder( ctx ).setMessage( getResources().getText(R.string.net_fail) ).setPositiveButton(
                        getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { } }).create();
                alertDlg.setCancelable( false );
                alertDlg.show();
            }
            // Stores the list that doInBackground left in planList.
            flightPlanView.tPlan.saveOnList(true);
            // With Wi-Fi connected this starts a sync, so the list shown afterwards comes from
            // syncTask's run.
            setAdapter(true);
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Saves whatever planList holds now and rebuilds without a sync, so a cancel leads to
            // no network call from here.
            flightPlanView.tPlan.saveOnList(true);
            setAdapter(false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            flightPlanItem tData;
            ArrayList<flightPlanItem> iRet = new ArrayList<flightPlanItem>();
            // Builds the list of plans to keep: unselected ones always, and selected ones only
            // when haveErrors is true by the time they are reached. Example: with A (selected), B
            // and C (selected), a failed call for A keeps all three and C is never sent. If A
            // succeeds and C fails, only B and C remain.
            for (int i = 0; i < flightPlanView.tPlan.planList.size(); i++) {
                tData = flightPlanView.tPlan.planList.get(i);
                if (!tData.selected)
                    iRet.add(tData);
                else {
                    // server sync call (NOT in parellel)
                    if( renronexMain.skycare.flightPlanSync.length() > 0 ) {
                        if( ! haveErrors ) {
                            // Sends the plan's aircraft, origin and destination. A network error
                            // or an unexpected reply sets haveErrors.
                            iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.flightPlanSync, "", "3", "", tData.planAircraft, tData.planOrigin, tData.planDestination));
                            if( iNet.netError ) haveErrors = true;
                            else {
                                // Success means the reply starts with "RENRONEX00". A reply shorter
                                // than 10 characters fails the comparison.
                                if( iNet.netResultString.length() > 10 ) iNet.netResultString = iNet.netResultString.substring(0,10);
                                if( iNet.netResultString.compareTo("RENRONEX00") != 0 )
                                    haveErrors = true;
                            }
                            // SLEEP
                            try {
                                // Pause of 20 ms between requests. An interrupt here is caught and
                                // ignored.
                                Thread.sleep(20);
                            } catch (Exception e) {}
                        }
                    }
                    if( haveErrors ) {	// save data keep not transmitted yet
                        iRet.add(tData);
                    }
                }
            }
            // planList is replaced only after the loop, so the loop never iterates a list it is
            // changing.
            flightPlanView.tPlan.planList.clear();
            flightPlanView.tPlan.planList.addAll(iRet);
            return null;
        }
    }
    
    /**
     * SYNC data
     */
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void dataSync() {
        // Same dialog, cancel and executor steps as deleteSelected, but running syncTask.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage( getResources().getText(R.string.log_sync) );
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText( R.string.alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if( progressDialog != null ) progressDialog.dismiss();
                if( ! iNet.netCancel ) iNet.netCancel = true;
                my_task.cancel(true);
                progressDialog = null;
                my_task = null;
            }} );
        progressDialog.show();
        my_task = new syncTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
            my_task.executeOnExecutor(pool, (Void[])null);
            pool.shutdown();
        } else
            my_task.execute((Void[]) null);
    }

    private class syncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            // Builds the list without syncing, whether or not the sync succeeded.
            setAdapter(false);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled sync also rebuilds from whatever planList holds at that moment.
            setAdapter(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread. The progress dialog stays up until onPostExecute
            // dismisses it.
            flightPlanView.tPlan.Sync();
            // The synced list is kept on file as well
            flightPlanView.tPlan.saveOnList(true);
            return null;
        }

    }
}
