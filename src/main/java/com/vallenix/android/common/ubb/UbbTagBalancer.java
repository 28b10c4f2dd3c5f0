/*
 * Sits between a UBB event source and the handler given to setHandler, which has to be set before
 * the first event. A stack of open tag codes lets it close tags implicitly, wrap stray inline
 * content or text in a P, wrap a bare LI in a UL, and close everything still open at endDocument,
 * so the downstream handler receives balanced start and end calls.
 */
package com.vallenix.android.common.ubb;

import java.util.Stack;

/**
 * Balancer used to fix the internal tag structure.
 * 
 * 
 */
public class UbbTagBalancer implements IUbbHandler {

    private IUbbHandler handler;
    
    private Stack<Integer> stack = new Stack<Integer>();
    
    public void setHandler(IUbbHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public void startDocument() {
        stack.clear();
        handler.startDocument();
    }

    @Override
    public void endDocument() {
        while (!stack.empty()) {
            closeTag(stack.pop());
        }
        handler.endDocument();
    }

    @Override
    public void startElement(String name, int code, String value) {
        // BR goes through as an immediate start and end pair and is never pushed, so it needs no
        // closing tag.
        if (code == UbbTags.BR) {
            handler.startElement(name, code, value);
            handler.endElement(name, code);
            return;
        }
        
        if (code == UbbTags.P) {
            while (!stack.empty()) {
                closeTag(stack.pop());
            }
        } else if (code == UbbTags.UL || code == UbbTags.OL) {
            while (!stack.empty() && (UbbTags.isInline(stack.peek()) || stack.peek() == UbbTags.P
                    || stack.peek() == UbbTags.UL || stack.peek() == UbbTags.OL)) {
                closeTag(stack.pop());
            }
        } else if (code == UbbTags.LI) {
            // An item closes up to its nearest list; if no list remains, it opens a UL itself.
            while (!stack.empty() && stack.peek() != UbbTags.UL 
                    && stack.peek() != UbbTags.OL) {
                closeTag(stack.pop());
            }
            if (stack.empty()) {
                stack.push(UbbTags.UL);
                handler.startElement(UbbTags.UL_NAME, UbbTags.UL, null);
            }
        } else if (UbbTags.isInline(code)) {
            if (stack.empty()) {
                stack.push(UbbTags.P);
                handler.startElement(UbbTags.P_NAME, UbbTags.P, null);
            }
        }
        stack.push(code);
        handler.startElement(name, code, value);
    }

    @Override
    public void endElement(String name, int code) { 
        // A closing tag that was never opened, such as a second [/b], is dropped.
        if (stack.empty() || !stack.contains(code)) {
            // if no tag exists or given tag is not opened, ignore it
            return;
        }
        
        // Closes every tag nested above the matching one first, then the match itself.
        while (!stack.empty()) {
            if (stack.peek() == code) {
                break;
            }
            closeTag(stack.pop());
        }
        closeTag(stack.pop());
    }

    @Override
    public void text(char[] buffer, int offset, int length) {
        if (stack.empty()) {
            stack.push(UbbTags.P);
            handler.startElement(UbbTags.P_NAME, UbbTags.P, null);
        }
        handler.text(buffer, offset, length);
    }
    
    private void closeTag(int code) {
        handler.endElement(UbbTags.code2name(code), code);
    }

}
