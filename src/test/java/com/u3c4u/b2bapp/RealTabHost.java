package com.u3c4u.b2bapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost shadow puts the tab indicators on the TabHost instead of its TabWidget;
 * these empty shadows replace it, so the real TabHost (and TabActivity's tab bar) runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
