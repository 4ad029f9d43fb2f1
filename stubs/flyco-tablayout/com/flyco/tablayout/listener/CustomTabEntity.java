package com.flyco.tablayout.listener;

/**
 * Stand-in for the FlycoTabLayout library, which no registry here serves: one tab of a
 * CommonTabLayout, its title and its icons (0 for none).
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
