package com.vallenix.android.uni.webapp;

/**
 * A message a web page posts to the app; name selects the WebMessageHandlers that get it.
 */
public class WebMessage {
    private String name;

    public String getName() {
        return name;
    }
}
