package com.zaltafen.server.communication;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The HAL links of the server's root (accounts, profile, ping), as read with Gson.
 */
public class ApiUrls {

    /**
     * Stays null when the JSON has no "_links" object.
     */
    @SerializedName("_links")
    private Map<String, Link> mLinks;

    /**
     * @return the href of the named link, null when the root has none
     */
    public String getUrl(String name) {
        // Both a missing "_links" and an unknown name give null.
        Link link = mLinks == null ? null : mLinks.get(name);
        return link == null ? null : link.mHref;
    }

    /**
     * Only href is read; any other link fields are ignored.
     */
    private static class Link {
        @SerializedName("href")
        String mHref;
    }
}
