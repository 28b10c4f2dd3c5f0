package com.vallenix.android.common.ubb;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits UBB markup into text and tags and feeds them to the handler. A tag is [name],
 * [name=value] or [/name] with a UbbTags name; the value runs from the first '=' to the ']'.
 * Brackets that do not hold such a tag stay text, brackets included. Between [tex] and [/tex]
 * every other tag is text too, since latex uses brackets of its own.
 */
public class UbbScanner {

    private IUbbHandler handler;

    /**
     * Text not yet passed to the handler.
     */
    private CharBuffer text = new CharBuffer(256);

    /**
     * What follows the '[' of the tag being read.
     */
    private CharBuffer tag = new CharBuffer(64);

    /**
     * The name part of tag, over tag's array.
     */
    private CharBuffer name = new CharBuffer();

    private boolean inTag;

    private boolean inTex;

    public void setHandler(IUbbHandler handler) {
        this.handler = handler;
    }

    public void scan(Reader reader) throws IOException {
        text.clear();
        tag.clear();
        inTag = false;
        inTex = false;
        handler.startDocument();
        char[] buffer = new char[1024];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            for (int i = 0; i < count; i++) {
                consume(buffer[i]);
            }
        }
        // A '[' never closed is text.
        if (inTag) {
            text.append('[');
            appendTagToText();
        }
        flushText();
        handler.endDocument();
    }

    private void consume(char ch) {
        if (!inTag) {
            if (ch == '[') {
                inTag = true;
                tag.clear();
            } else {
                text.append(ch);
            }
        } else if (ch == ']') {
            inTag = false;
            if (!emitTag()) {
                text.append('[');
                appendTagToText();
                text.append(']');
            }
        } else if (ch == '[') {
            // The earlier '[' opened no tag; this one may.
            text.append('[');
            appendTagToText();
            tag.clear();
        } else {
            tag.append(ch);
        }
    }

    /**
     * Passes the tag just read to the handler, after the text before it.
     *
     * @return false if it is no tag and is to stay text
     */
    private boolean emitTag() {
        char[] s = tag.data;
        int end = tag.end;
        boolean closing = tag.start < end && s[tag.start] == '/';
        int nameStart = closing ? tag.start + 1 : tag.start;
        int nameEnd = nameStart;
        while (nameEnd < end && s[nameEnd] != '=') {
            ++nameEnd;
        }
        name.data = s;
        name.start = nameStart;
        name.end = nameEnd;
        int code = UbbTags.name2code(name);
        if (code == UbbTags.NULL || (closing && nameEnd < end)) {
            return false;
        }
        if (inTex && !(closing && code == UbbTags.TEX)) {
            return false;
        }
        flushText();
        if (closing) {
            inTex = false;
            handler.endElement(name.toString(), code);
        } else {
            inTex = code == UbbTags.TEX;
            String value = nameEnd < end ? new String(s, nameEnd + 1, end - nameEnd - 1) : null;
            handler.startElement(name.toString(), code, value);
        }
        return true;
    }

    private void appendTagToText() {
        for (int i = tag.start; i < tag.end; i++) {
            text.append(tag.data[i]);
        }
    }

    private void flushText() {
        if (text.end > text.start) {
            handler.text(text.data, text.start, text.end - text.start);
        }
        text.clear();
    }
}
