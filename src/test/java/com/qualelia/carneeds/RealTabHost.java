package com.qualelia.carneeds;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host emulation only: replaces Robolectric's TabHost shadow, which starts no tab activity, so the
 * platform's own TabHost code runs and HomeActivity's tab activities really start.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
