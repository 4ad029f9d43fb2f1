package com.ralbelio.base.ui.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Makes pages from their class (through the public no-argument constructor).
 */
public class FragmentFactory {

    private static final String TAG = FragmentFactory.class.getSimpleName();
    private static final FragmentFactory INSTANCE = new FragmentFactory();

    private FragmentFactory() {
    }

    public static FragmentFactory getInstance() {
        return INSTANCE;
    }

    /** @return a new page of the class, or null when it cannot be made */
    public Fragment createFragment(Class<? extends Fragment> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "createFragment " + clazz.getName() + ": " + e);
            return null;
        }
    }

    /** @return a new page of the class packageName.className, or null when it cannot be made */
    public Fragment createFragment(String packageName, String className) {
        try {
            return createFragment(Class.forName(packageName + "." + className).asSubclass(Fragment.class));
        } catch (ClassNotFoundException | ClassCastException e) {
            Log.e(TAG, "createFragment " + packageName + "." + className + ": " + e);
            return null;
        }
    }
}
