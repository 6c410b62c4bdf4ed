/*
 * Keeps the base URL and the root's API links in static fields shared by the whole process.
 * setBaseServerUrl rejects any URL whose protocol does not start with "http" or whose host is
 * empty. The accounts, profile and ping getters need setApiUrls to have run first. Each getter
 * throws BaseServerUrlException instead of returning null when its value is missing.
 */
package com.zaltafen.server.communication;

import com.zaltafen.server.communication.exceptions.BaseServerUrlException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds the base server URL and the API URLs read from the server's root.
 */
public class ServerUrlHolder {

    private static String mBaseServerUrl;
    private static ApiUrls mApiUrls;

    public static void setBaseServerUrl(String url) throws BaseServerUrlException {
        if (!isValidUrl(url)) {
            throw new BaseServerUrlException("Invalid base server url: " + url);
        }
        mBaseServerUrl = url;
    }

    public static String getBaseServerUrl() throws BaseServerUrlException {
        return requireSet(mBaseServerUrl, "base server");
    }

    public static void setApiUrls(ApiUrls apiUrls) {
        mApiUrls = apiUrls;
    }

    public static String getAccountsUrl() throws BaseServerUrlException {
        return getApiUrl("accounts");
    }

    public static String getProfileUrl() throws BaseServerUrlException {
        return getApiUrl("profile");
    }

    public static String getPingUrl() throws BaseServerUrlException {
        return getApiUrl("ping");
    }

    private static String getApiUrl(String name) throws BaseServerUrlException {
        // A missing ApiUrls and a missing link both become null and fail in the same way, e.g.
        // "The ping url is not set".
        return requireSet(mApiUrls == null ? null : mApiUrls.getUrl(name), name);
    }

    private static String requireSet(String url, String name) throws BaseServerUrlException {
        if (url == null) {
            throw new BaseServerUrlException("The " + name + " url is not set");
        }
        return url;
    }

    private static boolean isValidUrl(String url) {
        try {
            URL parsedUrl = new URL(url);
            return parsedUrl.getProtocol().startsWith("http") && !parsedUrl.getHost().isEmpty();
        } catch (MalformedURLException e) {
            // A string that URL cannot parse counts as invalid instead of propagating the
            // exception.
            return false;
        }
    }
}
