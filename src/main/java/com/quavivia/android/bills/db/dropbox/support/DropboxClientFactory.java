package com.quavivia.android.bills.db.dropbox.support;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the one Dropbox client that DropboxActivity builds from the stored token.
 */
public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        sDbxClient = new DbxClientV2(new DbxRequestConfig("bills-app"), accessToken);
    }

    public static DbxClientV2 getClient() {
        return sDbxClient;
    }
}
