package com.vallenix.android.common.ubb;

/**
 * Receives the UBB markup as a stream of events, like a SAX handler. UbbScanner produces them,
 * UbbTagBalancer repairs the nesting and UbbParser builds the document.
 */
public interface IUbbHandler {

    void startDocument();

    void endDocument();

    /**
     * @param code a UbbTags constant
     * @param value the part after '=' in [name=value], or null
     */
    void startElement(String name, int code, String value);

    void endElement(String name, int code);

    /**
     * The chars are only valid during the call.
     */
    void text(char[] buffer, int offset, int length);
}
