package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource step: the package aapt made is the one the app runs on, with the side bar's fixed ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackageTest {
    @Test
    public void fixedIdsOfTheSideBarResolveInTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name),
                context.getString(me.zhouzhuo.zzletterssidebar.R.string.app_name));
        assertEquals(R.drawable.side_bar_bg, me.zhouzhuo.zzletterssidebar.R.drawable.side_bar_bg);
        assertEquals(context.getResources().getColor(R.color.colorSideBarBg),
                context.getResources().getColor(me.zhouzhuo.zzletterssidebar.R.color.colorSideBarBg));
    }
}
