package com.ralbelio.cloudoa;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client, made when the runtime plugins start (PluginManager).
 */
public final class LocationService {
    private static LocationService instance;
    private LocationClient client;

    private LocationService() {
    }

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    /**
     * Makes the client on the application context, with the options the app's location screens
     * use (high accuracy, bd09ll for the Baidu map, with the address).
     */
    public void initClient(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
    }
}
