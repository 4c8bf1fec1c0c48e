/*
 * Holds a single public string constant that other code reads through the class name.
 */
package com.mirino.spotlight.sdk.utils;

public class Constants {

    public static final String CLOUD_URL_TO_PING = "";

}
