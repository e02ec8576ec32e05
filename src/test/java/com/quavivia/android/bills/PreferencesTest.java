package com.quavivia.android.bills;

import android.os.Environment;
import androidx.test.core.app.ApplicationProvider;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	@Test public void probe() {
		Context c = ApplicationProvider.getApplicationContext();
		System.out.println("PROBE data=" + Environment.getDataDirectory() + " ext=" + Environment.getExternalStorageDirectory()
			+ " state=" + Environment.getExternalStorageState() + " db=" + c.getDatabasePath("smbills.db") + " files=" + c.getFilesDir());
	}
}
