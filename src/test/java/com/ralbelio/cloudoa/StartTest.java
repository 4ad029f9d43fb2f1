package com.ralbelio.cloudoa;

import static org.junit.Assert.assertTrue;

import com.ralbelio.cloudoa.fragments.GuideFragment;
import com.ralbelio.cloudoa.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() {
        AppDriver app = AppDriver.start(true);
        app.page(GuideFragment.class);
        app.run(6000);
        assertTrue(app.page() instanceof LoginFragment);
    }
}
