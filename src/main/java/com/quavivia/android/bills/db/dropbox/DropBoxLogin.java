/*
 * Runs a backup or restore of the app database through Dropbox, choosing which from an intent
 * extra read in onCreate. Each resume with a token starts the chosen operation; without a token,
 * it starts OAuth. UploadFile and DownloadFile call back into authorize, finishActivity and
 * OnDownloadedBackupFinish. A restore is copied over the live database only after the SD card, the
 * downloaded file and its validity are checked and the user confirms in a dialog.
 * authorizationStarted limits OAuth to one attempt per activity instance.
 */
package com.quavivia.android.bills.db.dropbox;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;
import com.quavivia.android.bills.R;
import com.quavivia.android.bills.db.DBExportImport;
import com.quavivia.android.bills.db.dropbox.support.DropboxActivity;
import com.quavivia.android.bills.db.dropbox.support.DropboxClientFactory;
import com.quavivia.android.bills.db.dropbox.support.GetCurrentAccountTask;

import java.io.File;
import java.io.IOException;

public class DropBoxLogin extends DropboxActivity {

    // {{ FINAL DATA MEMBERS
    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private final String DROPBOX_DIR = "/BillsMonitorApp/";
    private static final String TAG = "DBRoulette";

    // }}

    // {{ VARIABLE DATA MEMBERS
    public static String OPERATION="operation";
    /**
     * Operation codes. The extra is read as a String, so callers must pass "1" or "2" as text.
     */
    public static int BACKUP=1;
    public static int RESTORE=2;
    Dialog dialog;
    // }}

    int operation=BACKUP;
    /**
     * Becomes true on the first authorize() call, so a second call finishes the activity instead
     * of reopening OAuth.
     */
    boolean authorizationStarted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // A missing or non-numeric extra makes parseInt throw, which is swallowed, so
            // operation stays BACKUP.
            operation=Integer.parseInt(getIntent().getStringExtra(OPERATION));
        }catch (Exception ex){}
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from the OAuth screen with a token starts
        // the chosen operation.
        if (hasToken()) {
            if( operation==BACKUP){
                backup();
            }else  if( operation==RESTORE){
                restore();
            }else{
                // Any other operation code closes the activity without doing anything.
                finish();
            }


        } else {
            Log.i("TAG", "No Acess Tokens");

            authorize();

        }

    }

    @Override
    protected void loadData() {
        // The account result is ignored, and errors are only logged.
        new GetCurrentAccountTask(DropboxClientFactory.getClient(),
                new GetCurrentAccountTask.Callback() {
                    @Override
                    public void onComplete(FullAccount result) {
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(getClass().getName(), "Failed to get account details.", e);
                    }
                }).execute();
    }

    public void authorize() {
        Log.i("TAG", "____________Authorize_______");
        // Trace: OAuth is started once; the user returns without granting access; onResume finds
        // no token and calls this again, which finishes the activity.
        if(authorizationStarted){
            finish();
        }else{
            authorizationStarted = true;
            Auth.startOAuth2Authentication(this, APP_KEY);
        }

    }

    private void showToast(String msg) {
        Log.i("DropboxLogin....", "_________DropboxLogin Toast_____");
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    void backup() {
        DBExportImport.exportDb(getBaseContext(), false);
        Log.i("Tag", "Backup created");
        // The local file is DATABASE_DIRECTORY/Bills Monitor.db. UploadFile stores it as "/Bills
        // Monitor.bak", the path restore() downloads.
        File backupFile = new File(DBExportImport.DATABASE_DIRECTORY, "Bills Monitor.db");

        UploadFile upload = new UploadFile(DropBoxLogin.this, DropboxClientFactory.getClient(), "Bills Monitor", backupFile);

        upload.execute();

    }

    void restore() {
        Log.i("Tag", "Restore started");
        // DROPBOX_DIR is passed in, but DownloadFile builds its remote path from the file name
        // alone.
        DownloadFile download = new DownloadFile(DropBoxLogin.this, DropboxClientFactory.getClient(), DROPBOX_DIR, "Bills Monitor");
        download.execute();
    }

    public void finishActivity(){
        finish();
    }

    /**
     * Called from DownloadFile.onPostExecute. A false result only closes the activity.
     */
    public void OnDownloadedBackupFinish(boolean isDownloaded) {
        Log.i(TAG,"Downloaded "+isDownloaded);
        if (isDownloaded)
        {
            // Checks run in order: SD card present, downloaded file exists, file valid. The first
            // failure finishes the activity before any dialog is shown.
            if (!DBExportImport.SdIsPresent ())
            {
                Toast.makeText(this,R.string.no_sd_card, Toast.LENGTH_LONG).show();
                finishActivity();
                return;
            }
            // The live database path, which the confirmed restore overwrites.
            final File exportFile= getDatabasePath(DBExportImport.DATABASE_NAME);
            final File importFile = DBExportImport.IMPORT_FILE;
            if (!importFile.exists())
            {
                Toast.makeText(this, R.string.no_restore_file,
                        Toast.LENGTH_LONG).show();
                finishActivity();
                return;
            }
            if (!DBExportImport.checkDbIsValid (importFile,this)){
                finishActivity();
                return;
            }
            //dialog start
            dialog = new Dialog (this, R.style.FullHeightDialog);
            dialog.setContentView(R.layout.dialog);
            dialog.setCancelable(true);
            // Back or a touch outside declines as No does.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface d)
                {
                    dialog = null;
                    finishActivity();
                }
            });
            // Captures the activity, because inside the anonymous listeners "this" is the
            // listener.
            final DropBoxLogin context=this;
            Resources resources= getResources ();
            TextView title = (TextView) dialog.findViewById(R.id.title);
            TextView message = (TextView) dialog
                    .findViewById(R.id.tvmessagedialogtext);
            Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
            Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);
            title.setText(R.string.restore_title);
            message.setText(resources
                    .getString(R.string.restore_alert));
            yes.setText(resources.getString(R.string.yes));
            no.setText(resources.getString(R.string.no));
            yes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // dismiss() doesn't fire the OnCancelListener, so finishActivity runs only
                    // once on this path.
                    dialog.dismiss();
                    dialog = null;
                    // Restores the file
                    try
                    {
                        // Replaces the app's database with the downloaded copy. If that
                        // fails, an error toast is shown and the activity still finishes.
                        exportFile.createNewFile();
                        // Copies from the downloaded IMPORT_FILE onto the live database file.
                        DBExportImport.copyFile(importFile, exportFile);
                        Toast.makeText(context,
                                R.string.restore_success,
                                Toast.LENGTH_LONG).show();
                        finishActivity();
                    }
                    catch (IOException e)
                    {
                        Toast.makeText(context,
                                R.string.restore_error,
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        finishActivity();
                    }
                }

            });
            no.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // As with Yes, dismissing doesn't trigger the cancel listener, so the activity
                    // finishes only here.
                    dialog.dismiss();
                    dialog = null;
                    finishActivity();
                }

            });
            dialog.show();
            //dialog end
        }
        else {
            finishActivity();
        }
    }




}
