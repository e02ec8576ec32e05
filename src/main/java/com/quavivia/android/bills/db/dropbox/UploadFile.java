/*
 * Uploads a local file to the Dropbox root as "/<dropboxPath>.bak" on a background thread while a
 * spinner that can't be cancelled is shown. The constructor records the file length and shows the
 * dialog, so it must run on the UI thread. doInBackground streams the file and records a rejected
 * token in reAuthorize and other failures in mErrorMsg. onPostExecute dismisses the dialog, shows
 * a toast, and then either restarts authorization or finishes DropBoxLogin.
 */
package com.quavivia.android.bills.db.dropbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class UploadFile extends AsyncTask<Void, Long, Boolean> {

    private DropBoxLogin mContext;
    private ProgressDialog mDialog;
    private String mPath;
    private File mFile;

    private long mFileLen;
    private String mErrorMsg;
    private final DbxClientV2 mDbxClient;
    boolean reAuthorize = false;

    public UploadFile(DropBoxLogin context, DbxClientV2 dbxClient, String dropboxPath, File file) {
        mContext = context;

        // File.length() returns 0 for a missing file. The value is only used for the percentage in
        // onProgressUpdate.
        mFileLen = file.length();
        mDbxClient = dbxClient;
        mPath = dropboxPath;
        mFile = file;

        mDialog = new ProgressDialog(context);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.setMessage("Uploading backup to DropBox");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.show();


    }

    @Override
    protected Boolean doInBackground(Void... params) {
        FileInputStream fis = null;
        try {
            // A missing file throws FileNotFoundException here, which the IOException catch turns
            // into an error toast.
            fis = new FileInputStream(mFile);
            String path = mPath + ".bak";
            UploadBuilder request;
            // OVERWRITE replaces an earlier backup at the same path rather than failing or
            // renaming. For example, "Bills Monitor" is written to "/Bills Monitor.bak".
            request = mDbxClient.files().uploadBuilder("/" + path).withMode(WriteMode.OVERWRITE);

            if(request != null) {


                // Sends the whole stream in one request and commits the file.
                request.uploadAndFinish(fis);


                return true;

            }
        } catch (InvalidAccessTokenException ex) {
            // No message is needed, because onPostExecute sends this case to authorize() instead
            // of showing a toast.
            reAuthorize = true;
            return false;

        }



        catch (DbxException e) {

            // The text set here becomes the toast shown by onPostExecute.
            mErrorMsg = "Couldn't complete uploading. " + e.getMessage();
        } catch (IOException e) {

            mErrorMsg = "Couldn't complete uploading. " + e.getMessage();
        }catch (Exception e) {

            mErrorMsg = "Couldn't complete uploading. " + e.getMessage();
        } finally {
            // Runs on every path, including the successful return, so the input stream is always
            // released.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return false;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // Worked example: 300 of 1200 bytes gives 25.0 + 0.5, which the cast truncates to 25.
        int percent = (int) (100.0 * progress[0] / mFileLen + 0.5);
        mDialog.setProgress(percent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try{
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }catch(Exception ex){

        }


        // On success, a toast is shown and the activity finishes below.
        if (result == true ) {
            showToast("Backup successfully uploaded");
        } else {
            if(reAuthorize) {
                // The activity stays for the OAuth screen, so its next resume keeps the new token
                // and uploads again.
                mContext.authorize();
                return;
            } else
                showToast(mErrorMsg);
        }
        // This runs on every other result.
        mContext.finishActivity();
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();

    }

}
