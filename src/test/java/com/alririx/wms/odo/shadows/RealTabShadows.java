/*
 * Robolectric shadows that keep the framework's own tab and activity-group code running. A child
 * activity reads its parent from the real mParent field, and finish() goes through that parent's
 * finishFromChild when there is one.
 */
package com.alririx.wms.odo.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Empty shadows that replace Robolectric's fakes of TabActivity, ActivityGroup, TabHost and TabSpec,
 * so that Principal's real tabs and their ActivityGroup children run; a child's getParent() is
 * the real one (the group that started it), and its finish() goes to that group, as on a device.
 */
public class RealTabShadows {

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads the private mParent field directly. An embedded child gets its group, and a
			// top-level activity gets null and falls back to super.finish below.
			return ReflectionHelpers.getField(real, "mParent");
		}

		@Implementation
		protected void finish() {
			if (getParent() != null) {
				getParent().finishFromChild(real);
			} else {
				super.finish();
			}
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealParentActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * This hidden class exists from SDK 34 and is outside the public SDK, hence isInAndroidSdk
	 * false. Answering false means no started intent is ever treated as a sandbox activity.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			return false;
		}
	}
}
