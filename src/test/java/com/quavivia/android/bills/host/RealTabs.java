package com.quavivia.android.bills.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tab screens under Robolectric. Robolectric's own shadows of TabHost, TabActivity and
 * ActivityGroup keep a list of tabs and start none of their activities; the empty shadows here
 * take their place, so that the framework's real tab code runs. Only the start of a tab's
 * activity is replaced (Manager), since the framework does it through parts of ActivityThread
 * that Robolectric doesn't have: it is built the way Robolectric builds any activity, with the
 * tab screen as its parent, and paused and resumed as the tabs change.
 */
public class RealTabs
{
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity
	{
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity
	{
	}

	@Implements(LocalActivityManager.class)
	public static class Manager
	{
		@RealObject
		LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException
		{
			ActivityController<? extends Activity> c = started.get(id);
			if (current != null && current != c)
				current.pause();
			if (c == null)
			{
				c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
				((ShadowActivity) Shadow.extract(c.get())).setParent(parent);
				c.get().getWindow().setContainer(parent.getWindow());
				c.create().start().postCreate(null).resume();
				started.put(id, c);
			}
			else if (current != c)
				c.resume();
			current = c;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity()
		{
			return current == null ? null : current.get();
		}

		@Implementation
		protected Activity getActivity(String id)
		{
			return started.containsKey(id) ? started.get(id).get() : null;
		}
	}
}
