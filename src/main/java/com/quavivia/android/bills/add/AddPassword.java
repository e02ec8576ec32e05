/*
 * Lets the user set, change or remove the app password kept in Preferences. onCreate picks a mode
 * from whether a password is stored. With none, the old-password row is hidden and the two buttons
 * set a password or cancel. With one, the buttons change or remove it. Both changing and removing
 * first require the typed old password to equal the stored one, and changing then goes through the
 * same checks as setting a new password. Any stored hint is prefilled into the hint field.
 */
package com.quavivia.android.bills.add;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.Preferences;
import com.quavivia.android.bills.R;
import com.quavivia.android.bills.Utils;

public class AddPassword extends Activity {
	
	TableRow oldPasswordRow;
	EditText oldPassword;
	EditText newPassword;
	EditText newPasswordAgain;
	EditText hint;
	Button save;
	Button cancel;
	private Resources resources;
	/**
	 * Fixed in onCreate from whether Preferences returns a password; it decides what both buttons
	 * do for the life of the screen.
	 */
	boolean isPasswordProtected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_password);
        
        resources = getResources();
        
        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, this);
		title.setText(R.string.password);
		
		Button recursiveButton = (Button)findViewById(R.id.recursive_icon);
		Button add = (Button)findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);
		
		Button back = (Button)findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(getBaseContext())){
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}
		
        oldPasswordRow = (TableRow) findViewById(R.id.old_password_row);
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        newPasswordAgain = (EditText) findViewById(R.id.new_password_again);
        hint = (EditText) findViewById(R.id.hint);
        
        save = (Button)findViewById(R.id.save);
        cancel = (Button)findViewById(R.id.cancel);
        
        if(Preferences.getPassword(getBaseContext()) == null) {
        	isPasswordProtected = false;
        } else {
        	isPasswordProtected = true;
        }
        
        if(isPasswordProtected) {
        	save.setText(R.string.change_password);
        	cancel.setText(R.string.remove_password);
        } else {
        	oldPasswordRow.setVisibility(View.GONE);
        	save.setText(R.string.set_password);
        	cancel.setText(R.string.cancel);
        }
        
        save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPasswordProtected) {
					updatePassword();
				} else {
					savePassword();
				}
				
			}
		});

        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPasswordProtected) {
					removePassword();
				} else {
					finish();
				}
			}
		});
        
        // A null hint leaves the field as the layout defines it.
        String passwordHint = Preferences.getPasswordHint(getBaseContext());
        if(passwordHint != null) {
        	hint.setText(passwordHint);
        }
        
    }
    
    /**
     * Checks run in this order, and the first failure shows a toast and keeps the screen open: the
     * new password is empty, it has fewer than 5 characters, or the confirmation differs. For
     * example, "abcd" fails the length check, and "abcde" confirmed as "abcdf" fails the match
     * check. On success, the password and the hint (which may be empty) are saved and the activity
     * finishes.
     */
    protected void savePassword() {
		
		String enteredNewPassword = newPassword.getText().toString();
		String enteredNewPasswordAgain = newPasswordAgain.getText().toString();
		
		if(enteredNewPassword.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_newpassword), Toast.LENGTH_LONG).show();
		} else if( enteredNewPassword.length() < 5) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_length), Toast.LENGTH_LONG).show();
		} else if( ! enteredNewPassword.equals( enteredNewPasswordAgain )) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_match), Toast.LENGTH_LONG).show();
		} else {
			
			String enteredNewPasswordHint = hint.getText().toString();
			
			Preferences.savePassword(getBaseContext(), enteredNewPassword);
			Preferences.savePasswordHint(getBaseContext(), enteredNewPasswordHint);
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_updated), Toast.LENGTH_LONG).show();
			
			finish();
		}
		
	}
	
	/**
	 * An empty old password only shows a toast. A match with the stored password hands off to
	 * savePassword, so the new password must still pass its checks.
	 */
	protected void updatePassword() {
		
		String enteredOldPassword = oldPassword.getText().toString();
		
		if(enteredOldPassword.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
		} else {
			
			String currentPassword = Preferences.getPassword(getBaseContext());
			
			if(!currentPassword.equals(enteredOldPassword)) {
				Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
			} else {
				savePassword();
			}
		}
	}
	
	/**
	 * Uses the same old-password check as updatePassword. It then stores null for both the
	 * password and the hint, so the next onCreate of this screen finds no password and opens in
	 * set mode.
	 */
	protected void removePassword() {
		String enteredOldPassword = oldPassword.getText().toString();
		
		if(enteredOldPassword.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
		} else {
			
			String currentPassword = Preferences.getPassword(getBaseContext());
			
			if(!currentPassword.equals(enteredOldPassword)) {
				Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
			} else {
				Preferences.savePassword(getBaseContext(), null);
				Preferences.savePasswordHint(getBaseContext(), null);
				Toast.makeText(getBaseContext(), resources.getString(R.string.password_removed), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
