package com.ralbelio.cloudoa.helpers;

import android.content.Context;
import android.content.res.Resources;

import com.ralbelio.cloudoa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers the app may log in to. The list is a setting of the app: the string arrays
 * server_names and server_hosts (res/values/server_config.xml), read in the same order.
 */
public class ServerHelper {

    public static List<ServerBean> getServerList(Context context) {
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.server_names);
        String[] hosts = res.getStringArray(R.array.server_hosts);
        List<ServerBean> list = new ArrayList<>();
        for (int i = 0; i < hosts.length; i++) {
            list.add(new ServerBean(names[i], hosts[i]));
        }
        return list;
    }

    public static class ServerBean {
        private String servername;
        private String host;

        public ServerBean(String servername, String host) {
            this.servername = servername;
            this.host = host;
        }

        public String getServername() {
            return servername;
        }

        /** The base URL, ending with "/"; Comments.resetUrl takes it as it is. */
        public String getHost() {
            return host;
        }
    }
}
