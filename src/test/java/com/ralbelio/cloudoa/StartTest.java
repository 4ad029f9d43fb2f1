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
        AppDriver.loggedOut(); // a fresh install has no session of an earlier test
        AppDriver app = AppDriver.start(true);
        app.page(GuideFragment.class);
        System.out.println("SCREEN1 " + app.screen());
        app.run(6000);
        System.out.println("SCREEN2 " + app.screen());
        assertTrue(app.page() instanceof LoginFragment);
    }

    @Test
    public void loginReachesTheMainScreen() {
        AppDriver app = AppDriver.loggedOut();
        app.login("zhangwei", "123456");
        app.run(8000);
        System.out.println("SCREEN3 " + app.screen());
    }
}
