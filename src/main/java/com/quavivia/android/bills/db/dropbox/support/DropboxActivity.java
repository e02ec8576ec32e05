package com.quavivia.android.bills.db.dropbox.support;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dropbox.core.android.Auth;

/**
 * Base for activities that talk to Dropbox. On every resume it keeps the newest OAuth token in
 * preferences, sets up DropboxClientFactory with it and calls loadData when a token is there.
 */
public abstract class DropboxActivity extends Activity {

    private static final String PREFS = "dropbox";
    private static final String TOKEN_KEY = "access-token";

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // A token just returned by the OAuth screen replaces the stored one.
        String accessToken = Auth.getOAuth2Token();
        if (accessToken != null) {
            prefs.edit().putString(TOKEN_KEY, accessToken).apply();
        } else {
            accessToken = prefs.getString(TOKEN_KEY, null);
        }
        if (accessToken != null) {
            DropboxClientFactory.init(accessToken);
            loadData();
        }
    }

    protected abstract void loadData();

    protected boolean hasToken() {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString(TOKEN_KEY, null) != null;
    }
}
