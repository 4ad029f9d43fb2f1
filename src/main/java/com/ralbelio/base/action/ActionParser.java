/*
 * parseAction validates the activity and action, and builds the page through FragmentFactory from
 * the split class name. It copies the parameters into the page's arguments and replaces whatever
 * fills common_child_container in one transaction.
 */
package com.ralbelio.base.action;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.ralbelio.base.R;
import com.ralbelio.base.ui.fragments.FragmentFactory;

import java.util.Map;

/**
 * Carries out an Action: opens the page it names, with its parameters as string arguments, in the
 * activity's child container.
 */
public class ActionParser {

    private static final String TAG = ActionParser.class.getSimpleName();
    private static final ActionParser INSTANCE = new ActionParser();

    private ActionParser() {
    }

    public static ActionParser getInstance() {
        return INSTANCE;
    }

    /**
     * @param activity         the page host (a FragmentActivity with common_child_container)
     * @param isAddToBackStack whether the back key returns to the page before
     */
    public void parseAction(Activity activity, Action action, boolean isAddToBackStack) {
        if (!(activity instanceof FragmentActivity) || action == null || TextUtils.isEmpty(action.getFragmentName())) {
            Log.w(TAG, "nothing to open for action " + (action == null ? null : action.getmActionType()));
            return;
        }
        // The full name is split at its last dot: "a.b.MyPage" gives "a.b" and "MyPage". With no
        // dot, dot is -1, so the package part is empty and the whole string is the name.
        int dot = action.getFragmentName().lastIndexOf('.');
        Fragment fragment = FragmentFactory.getInstance().createFragment(
                action.getFragmentName().substring(0, Math.max(dot, 0)), action.getFragmentName().substring(dot + 1));
        // When no fragment comes back, the action is dropped without the warning logged above.
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        if (action.getmParameters() != null) {
            for (Map.Entry<String, String> entry : action.getmParameters().entrySet()) {
                args.putString(entry.getKey(), entry.getValue());
            }
        }
        fragment.setArguments(args);
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.pop_in, R.anim.pop_out);
        transaction.replace(R.id.common_child_container, fragment, tag);
        if (isAddToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss still runs after the activity has saved its state. The
        // transaction is then lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
