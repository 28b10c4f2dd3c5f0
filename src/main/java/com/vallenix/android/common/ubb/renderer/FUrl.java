package com.vallenix.android.common.ubb.renderer;

/**
 * [url=address]text[/url]: text that links to an address.
 */
public class FUrl extends FText {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
