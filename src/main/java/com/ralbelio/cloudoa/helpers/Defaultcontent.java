package com.ralbelio.cloudoa.helpers;

/**
 * What the app shares when the user shares it from the "me" page: the link to the app's portal,
 * where the app can be had.
 */
public class Defaultcontent {

    public static String url = "https://oa-portal.example/";
}
