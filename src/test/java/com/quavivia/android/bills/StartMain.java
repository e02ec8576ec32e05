/*
 * Launches Main fully, gathers the text of every visible TextView on its window depth first,
 * prints it and draws the decor view into a PNG saved as target/main.png; the test fails only when
 * no text was found.
 */
package com.quavivia.android.bills;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command: launches Main as Android would, prints the texts that its first
 * screen shows and saves a picture of it as target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain
{
	@Test
	public void start() throws Exception
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View root = main.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Main shows:" + texts);
		// createBitmap rejects a zero width or height, so each side is at least 1 pixel.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The output folder is made if absent.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/main.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(texts.length() > 0);
	}

	/**
	 * An invisible or gone view is skipped together with all its children; text is appended in
	 * tree order, one indented line each.
	 */
	private static void collect(View v, StringBuilder texts)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append("\n  ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
