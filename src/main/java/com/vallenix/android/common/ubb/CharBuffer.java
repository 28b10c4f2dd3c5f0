/*
 * Holds a growable char array whose live text is data[start, end), with a next reference for
 * chaining buffers. append grows the array by doubling and moves the live range to index 0, and
 * UbbTags.name2code reads the three fields directly to classify tag names.
 */
package com.vallenix.android.common.ubb;

public class CharBuffer {

    CharBuffer next = null;

    char[] data;
    
    int start;

    int end;

    CharBuffer() {
    }

    CharBuffer(int capacity) {
        data = new char[capacity];
        start = 0;
        end = 0;
    }

    CharBuffer(char[] data, int start, int end) {
        this.data = data;
        this.start = start;
        this.end = end;
    }

    /**
     * When the array is full, its capacity doubles and ensureCapacity moves the live range to
     * index 0 before the character is written at end.
     */
    void append(char ch) {
        if (end == data.length) {
            ensureCapacity(data.length * 2);
        }
        data[end++] = ch;
    }

    void ensureCapacity(int capacity) {
        if (data.length < capacity) {
            char[] newBuffer = new char[capacity];
            System.arraycopy(data, start, newBuffer, 0, end - start);
            end = end - start;
            start = 0;
            data = newBuffer;
        }
    }
    
    void clear() {
        start = 0;
        end = 0;
    }

    /**
     * Only the buffer side is lowercased, so str is expected in lowercase: a buffer holding "URL"
     * matches "url", but a buffer holding "url" does not match "URL".
     */
    public boolean equalsIgnoreCase(String str) {
        boolean matched = false;
        if (end - start == str.length()) {
            int len = str.length();
            for (int i = 0; i < len; ++i) {
                char rc = str.charAt(i);
                char lc = data[start + i];
                if (lc == rc || Character.toLowerCase(lc) == rc) {
                    continue;
                } else {
                    return false;
                }
            }
            matched = true;
        }
        return matched;
    }

    @Override
    public String toString() {
    	if(end - start <= 0){
    		return "";
    	}
        return new String(data, start, end - start);
    }
}
