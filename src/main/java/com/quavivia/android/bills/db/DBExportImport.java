/*
 * Backs up and restores the app's SQLite database by copying the file byte for byte between the
 * app's database storage and a folder on external storage. exportDb copies the live database to
 * the backup file. restoreDb first checks that the backup opens as SQLite and has the events
 * table, then shows a confirmation dialog whose Yes button copies the backup over the live file.
 * Both give up with a toast when external storage is not mounted, and both use copyFile for the
 * transfer. Export and restore share one backup path, so the file exportDb writes is the one
 * restoreDb reads.
 */
package com.quavivia.android.bills.db;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.R;
import com.quavivia.android.bills.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBExportImport
{

    public static final String TAG = DBExportImport.class.getName();

    public static final String PACKAGE_NAME = "com.quavivia.android.bills";
    
    public static final String APP_NAME     = "Bills Monitor";
    public static final String DATABASE_NAME      = "smbills.db";
    public static final String DATABASE_TABLE     = "events";
    
    /**
     * Resolved once at class load, which puts backups in a folder named after APP_NAME at the root
     * of external storage.
     */
    public static final File DATABASE_DIRECTORY = new File(Environment
            .getExternalStorageDirectory(), APP_NAME);

    /**
     * The same path that exportDb writes, so backup and restore stay paired while both use
     * APP_NAME plus ".db".
     */
    public static final File IMPORT_FILE = new File(DATABASE_DIRECTORY, APP_NAME+".db");

    
    
   
    /**
     * Returns true only after the copy finishes without an IOException; showSucessMessage controls
     * only the success toast, and the failure toast always appears.
     */
    public static boolean exportDb(Context context, boolean showSucessMessage)
    {
            boolean isSuccess=false;
            if(!SdIsPresent()){
                    Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
                    return isSuccess;
            }

            File exportDir = DATABASE_DIRECTORY;
            File file = new File(exportDir, APP_NAME+".db");
            // The file behind the database named DATABASE_NAME in this app's private storage; it
            // is the copy source.
            File dbfile = context.getDatabasePath(DATABASE_NAME);
            
            if (!exportDir.exists())
            {
                    exportDir.mkdirs();
            }

            try 
            {
                    // createNewFile returns false without error when a backup already exists;
                    // copyFile still overwrites it, because FileOutputStream truncates its target.
                    file.createNewFile();
                    copyFile(dbfile, file);
                    if(showSucessMessage)
                            Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
                    isSuccess=true;
            } 
            catch (IOException e)
            {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
            }
            
            
            return isSuccess;

    }

    /**
     * Returns true as soon as the confirmation dialog is shown, not when the restore is done; the
     * copy runs later on Yes, and its outcome is reported only by toast. False means there is no
     * storage, no backup file, or a backup that failed checkDbIsValid, which shows its own toast.
     */
    public static boolean restoreDb(final Context context) 
    {
            boolean isSuccess=false;
            if(!SdIsPresent()){
                    Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
                    return isSuccess;
            }

            final File exportFile = context.getDatabasePath(DATABASE_NAME);
            final File importFile = IMPORT_FILE;

            if (!importFile.exists()) 
                    Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();

            else 
            {
                    // Validation runs before the dialog, so a damaged or foreign file is never
                    // offered for restore.
                    if(checkDbIsValid(importFile, context))
                    {
                    	final Dialog dialog=new Dialog(context, R.style.FullHeightDialog);
    			        dialog.setContentView(R.layout.dialog);
    			        dialog.setCancelable(true);    			        
    			        Resources resources=context.getResources();
    			        
    			        TextView tvDTitle = (TextView) dialog.findViewById(R.id.title);
    			        Utils.setTitleFont(tvDTitle, context);
    			        
    			        TextView tvDialogMessage = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
    			        Button bDialogYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
    			        Button bDialogNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);
    			        
    			        tvDTitle.setText(R.string.restore_title);
    			        tvDialogMessage.setText(resources.getString(R.string.restore_alert));
    			        bDialogYes.setText(resources.getString(R.string.yes));
    			        bDialogNo.setText(resources.getString(R.string.no));
    			       
    			        bDialogYes.setOnClickListener(new View.OnClickListener()
    		            {	                    
    		                    @Override
    		                    public void onClick(View v) 
    		                    {
    		                            // Dismissed before the copy, so the dialog closes whether
    		                            // the copy succeeds or throws.
    		                            dialog.dismiss();
    		                            try 
                                        {
                                            exportFile.createNewFile(); 
                                            copyFile(importFile, exportFile);
                                            Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
                                        } 
                                        
                                        catch (IOException exception) 
                                        {
                                            Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
                                            exception.printStackTrace();
                                        }
    		                            
    		                    }
    		            });
    			        
    			        bDialogNo.setOnClickListener(new View.OnClickListener()
    		            {	                    
    		                    @Override
    		                    public void onClick(View v) 
    		                    {
    		                            dialog.dismiss();
    		                    }
    		            });
    			        
    			        dialog.show();
                            
                            isSuccess=true;
                    }
            }
            
            return isSuccess;

    }

    
    /**
     * Opens the file read-only and runs a DISTINCT query over all columns of DATABASE_TABLE; if
     * both succeed the file counts as valid, and any exception returns false with a toast. For
     * example, a plain text file fails at open, and a SQLite file with no events table fails at
     * the query.
     */
    public static boolean checkDbIsValid(File db, Context context)
    {
    try
    {
            SQLiteDatabase   sqlDB =
                    SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // The inner finally closes the database even when the query throws, before the outer
            // catch blocks run.
            try
            {
                    Cursor cursor = sqlDB.query(true,DATABASE_TABLE,null,null,null,null,null,null,null);
                    cursor.close();
            }
            finally
            {
                    sqlDB.close();
            }
            return true;
    }
    catch (IllegalArgumentException ex)
    {
        // the file could not be opened as a read-only SQLite database of the expected kind
            Log.d(TAG, "Database valid but not the right type");
        Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
        ex.printStackTrace();
        return false;
    }
    catch (SQLiteException ex)
    {
        // the file could not be opened or queried, so it is not a valid backup
            Log.d(TAG, "Database file is invalid.");
        Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
        ex.printStackTrace();
        return false;
    }
    catch (Exception ex)
    {
        // any other failure also means the file is treated as invalid
            Log.d(TAG, "checkDbIsValid encountered an exception");
        Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
        ex.printStackTrace();
        return false;
    }

    }
    
    
    /**
     * Copies src to dst through file channels in one transferTo call, starting at position 0 and
     * covering the source's size; dst is created or truncated. The caught IOException is rethrown
     * unchanged, so the finally block closes both channels first.
     */
    public static void copyFile(File src, File dst) throws IOException 
    {
            // Opened before the try, so a missing src throws straight to the caller with nothing
            // open; if opening dst fails, finally still closes this channel.
            FileChannel inChannel = new FileInputStream(src).getChannel();
            FileChannel outChannel = null;
            try
            {
                    outChannel = new FileOutputStream(dst).getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
            } 
            catch (IOException e)
            {
                    throw e;
            }
            finally 
            {
                    if (inChannel != null)
                            inChannel.close();
                    if (outChannel != null)
                            outChannel.close();
            }

    }

    /**
     * True only when external storage is mounted with both read and write access; a read-only
     * mount counts as absent.
     */
    public static boolean SdIsPresent() 
    {
            return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
}
