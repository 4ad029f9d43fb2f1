package com.ralbelio.cloudoa.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralbelio.base.action.Action;
import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's features by tag. Each entry of the feature menu (assets json/vito_work_menu.json and
 * the menus its entries open through a "data_path" parameter) names its feature in its action's
 * mActionType: "daiwoshenpi", "gonggao", "huiyi", "shoujianxiang", "rili", "kaoqin",
 * "gongwenliuzhuan", "yunpan", "rizhi", "qiandao", ... The system reminders name the feature they
 * come from by the same tags, and getActionByTag gives the action that opens the page serving it,
 * the same action the menu runs. Where a tag occurs twice the first entry counts.
 */
public class HomeMoreFunHelper {

    private static final String TAG = HomeMoreFunHelper.class.getSimpleName();
    private static final String MENU_DATA_PATH = "json/vito_work_menu.json";
    private static final String PARAM_DATA_PATH = "data_path";
    private static final HomeMoreFunHelper INSTANCE = new HomeMoreFunHelper();

    private final Map<String, Action> mActions = new HashMap<>();

    private HomeMoreFunHelper() {
    }

    public static HomeMoreFunHelper getInstance() {
        return INSTANCE;
    }

    /** Reads the feature menus from the assets. */
    public void init(Activity activity) {
        mActions.clear();
        addMenu(activity, MENU_DATA_PATH);
    }

    /** @return the action of the feature, or null for a tag no menu names */
    public Action getActionByTag(String tag) {
        return mActions.get(tag);
    }

    private void addMenu(Context context, String dataPath) {
        String assetPath = FileUtils.getAssetPath(FileUtils.getDataPathDefaultAssets(context, dataPath));
        if (assetPath == null) {
            // a menu from the server is only read when it is shown
            return;
        }
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                addItem(context, JsonUtils.createObjectMapper().readValue(in, GroupAppData.class));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "menu " + assetPath + " unreadable: " + e);
        }
    }

    private void addItem(Context context, GroupAppData item) {
        Action action = item.getmAction();
        if (action != null) {
            if (action.getmActionType() != null && !mActions.containsKey(action.getmActionType())) {
                mActions.put(action.getmActionType(), action);
            }
            if (action.getmParameters() != null && action.getmParameters().get(PARAM_DATA_PATH) != null) {
                addMenu(context, action.getmParameters().get(PARAM_DATA_PATH));
            }
        }
        if (item.getGroupItemData() != null) {
            for (GroupAppData child : item.getGroupItemData()) {
                addItem(context, child);
            }
        }
    }
}
