/*
 * Downloads the Dropbox file "/<name>.bak" into DBExportImport.IMPORT_FILE on a background thread
 * and reports the result to the DropBoxLogin activity that started it. The constructor shows a
 * spinner that can't be cancelled, so the task must be built on the UI thread before execute() is
 * called. doInBackground records failures in mErrorMsg and reAuthorize, and onPostExecute reads
 * them once the task is back on the UI thread. A rejected token restarts authorization. Success or
 * any other failure goes to OnDownloadedBackupFinish.
 */
package com.quavivia.android.bills.db.dropbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.quavivia.android.bills.db.DBExportImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFile extends AsyncTask<Void, Long, Boolean> {

	private String mPath;
	private String mFileName;
	private DropBoxLogin mContext;
	private ProgressDialog mDialog;
	private Long mFileLen;
	private boolean mCanceled;
	private String mErrorMsg;
	private final DbxClientV2 mDbxClient;
	private FileOutputStream mFos;
	/**
	 * Set only when Dropbox rejects the access token. In onPostExecute it takes precedence over
	 * mErrorMsg.
	 */
	private boolean reAuthorize = false;

	public DownloadFile(DropBoxLogin context, DbxClientV2 dbxClient,
			String dropboxPath, String filename) {
		mContext = context;
		mDbxClient = dbxClient;
		mPath = dropboxPath;
		mFileName = filename;
		mDialog = new ProgressDialog(context);
		mDialog.setCancelable(false);
		mDialog.setIndeterminate(true);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage("Downloading backup from dropbox");
		mDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean returnValue = true;
		try {
			if (mCanceled) {
				return false;
			}
			Log.i("Tag", "Download file Background started");
			File importDir = DBExportImport.DATABASE_DIRECTORY;
			File importFile = DBExportImport.IMPORT_FILE;
			try {
				Log.i("Tag", mFileName);
				// The directory is created first because createNewFile needs its parent to exist.
				if (!importDir.exists())
					importDir.mkdirs();
				if (!importFile.exists())
					importFile.createNewFile();
				mFos = new FileOutputStream(importFile);
				// The remote path ignores mPath. For example, "Bills Monitor" becomes "/Bills
				// Monitor.bak", the same path UploadFile writes.
				mDbxClient.files().download("/" + mFileName + ".bak")
						.download(mFos);
			} catch (FileNotFoundException ex) {

				mErrorMsg = " " + ex.getMessage();
				ex.printStackTrace();
				returnValue = false;
			} catch (IOException e) {

				mErrorMsg = "" + e.getMessage();
				e.printStackTrace();
				returnValue = false;
			} catch (InvalidAccessTokenException ex) {
				// No message is set here, because onPostExecute sends this case to authorize()
				// rather than to a toast.
				reAuthorize = true;
				returnValue = false;
			} catch (DownloadErrorException e) {

				mErrorMsg = "Couldn't download file. " + e.getMessage();
				e.printStackTrace();
				returnValue = false;
			} catch (DbxException e) {

				mErrorMsg = "" + e.getMessage();
				e.printStackTrace();
				returnValue = false;
			} catch (IllegalArgumentException ex) {
				mErrorMsg = " " + ex.getMessage();
				ex.printStackTrace();
				returnValue = false;
			} catch (Exception e) {
				mErrorMsg = " " + e.getMessage();
				e.printStackTrace();
				returnValue = false;
			} finally {
				// Closing flushes the file before the import reads it, and frees it on a failure.
				if (mFos != null)
					mFos.close();
			}

		} catch (Exception ex) {
			// Reached when close() in the finally block throws. It turns an otherwise successful
			// download into false.
			mErrorMsg = "" + ex.getMessage();
			ex.printStackTrace();
			returnValue = false;
		}
		return returnValue;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Worked example: 512 of 1024 bytes gives 50.0 + 0.5, which the cast truncates to 50. The
		// 0.5 rounds to the nearest percent.
		int percent = (int) (100.0 * progress[0] / mFileLen + 0.5);
		mDialog.setProgress(percent);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
		} catch (Exception ex) {

		}

		if (result == true) {
			mContext.OnDownloadedBackupFinish(true);
		} else {
			// authorize() either opens the OAuth screen or, if authorization was already tried,
			// finishes the activity.
			if (reAuthorize) {
				mContext.authorize();
			} else {
				showToast(mErrorMsg);
				mContext.OnDownloadedBackupFinish(false);
			}
		}
	}

	private void showToast(String msg) {
		Log.i("Download....", "_________Download Toast_____");
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
}
