/*
 * Maps UBB tag names to integer codes and back, builds bracketed begin and end tag strings, and
 * classifies codes as inline or text-block for UbbTagBalancer. name2code reads a CharBuffer's live
 * range directly and dispatches on its length before comparing characters, so each lookup only
 * tests the names of that length.
 */
package com.vallenix.android.common.ubb;

public class UbbTags {

    /**
     * Returned by name2code when no tag name matches.
     */
    public static final int NULL = -1;
    public static final int B    = 0;
    public static final int I    = 1;
    public static final int U    = 2;
    public static final int URL  = 3;
    public static final int IMG  = 4;
    public static final int TEX  = 5;
    public static final int SIZE = 6;
    public static final int COLOR = 7;
    public static final int UL   = 8;
    public static final int OL   = 9;
    public static final int LI   = 10;
    public static final int P    = 11;
    public static final int BR   = 12;
    public static final int ICON = 13;
    public static final int LABEL = 14;
    public static final int EM = 15;

    public static final String B_NAME = "b";
    public static final String I_NAME = "i";
    public static final String U_NAME = "u";
    public static final String URL_NAME = "url";
    public static final String IMG_NAME = "img";
    public static final String TEX_NAME = "tex";
    public static final String SIZE_NAME = "size";
    public static final String COLOR_NAME = "color";
    public static final String UL_NAME = "ul";
    public static final String OL_NAME = "ol";
    public static final String LI_NAME = "li";
    public static final String P_NAME = "p";
    public static final String BR_NAME = "br";
    public static final String ICON_NAME = "icon";
    public static final String LABEL_NAME = "label";
    public static final String EM_NAME = "em";
    
    /**
     * Wraps the name in brackets, e.g. code 3 gives "[url]".
     */
    public static String begin(int code) {
        return '[' + code2name(code) + ']';
    }
    
    /**
     * Adds the slash for a closing tag, e.g. code 0 gives "[/b]".
     */
    public static String end(int code) {
        return "[/" + code2name(code) + ']';
    }
    
    /**
     * One- and two-letter names other than em and br are matched against lowercase characters
     * directly, so "B" returns NULL. Longer names, em and br go through equalsIgnoreCase, which
     * lowercases the buffer, so "URL" returns URL.
     */
    public static int name2code(CharBuffer buf) {
        char[] s = buf.data;
        int start = buf.start;
        int end = buf.end;
       
        if (end - start == 1) {
            if (s[start] == 'b') {
                return B;
            } else if (s[start] == 'i') {
                return I;
            } else if (s[start] == 'u') {
                return U;
            } else if (s[start] == 'p') {
                return P;
            }
        } else if (end - start == 2) {
            if (s[start] == 'u' && s[start + 1] == 'l') {
                return UL;
            } else if (s[start] == 'o' && s[start + 1] == 'l') {
                return OL;
            } else if (s[start] == 'l' && s[start + 1] == 'i') {
                return LI;
            } else if (buf.equalsIgnoreCase(EM_NAME)) {
            	return EM;
            } else if (buf.equalsIgnoreCase(BR_NAME)) {
                return BR;
            }
        } else if (end - start == 3) {
            if (buf.equalsIgnoreCase(URL_NAME)) {
                return URL;
            } else if (buf.equalsIgnoreCase(IMG_NAME)) {
                return IMG;
            } else if (buf.equalsIgnoreCase(TEX_NAME)) {
                return TEX;
            }
        } else if (end - start == 4) {
            if (buf.equalsIgnoreCase(SIZE_NAME)) {
                return SIZE;
            } else if (buf.equalsIgnoreCase(ICON_NAME)) {
                return ICON;
            }
        } else if (end - start == 5) {
            if (buf.equalsIgnoreCase(COLOR_NAME)) {
                return COLOR;
            } else if (buf.equalsIgnoreCase(LABEL_NAME)) {
                return LABEL;
            }
        }
        return NULL;
    }
    
    /**
     * Codes with no case fall through to default and return an empty string, e.g. NULL yields "".
     */
    public static String code2name(int code) {
        String s = "";
        switch (code) {
        case B:
            s = B_NAME;
            break;
        case I:
            s = I_NAME;
            break;
        case U:
            s = U_NAME;
            break;
        case URL:
            s = URL_NAME;
            break;
        case IMG:
            s = IMG_NAME;
            break;
        case SIZE:
            s = SIZE_NAME;
            break;
        case COLOR:
            s = COLOR_NAME;
            break;
        case UL:
            s = UL_NAME;
            break;
        case OL:
            s = OL_NAME;
            break;
        case LI:
            s = LI_NAME;
            break;
        case P:
            s = P_NAME;
            break;
        case ICON:
            s = ICON_NAME;
            break;
        case LABEL:
            s = LABEL_NAME;
            break;
        case EM:
        	s = EM_NAME;
        	break;
        default:
            break;
        }
        return s;
    }
    
    /**
     * Character-level tags, including BR and TEX; UbbTagBalancer closes open ones when a list
     * starts and opens a P before one that arrives with nothing open.
     */
    public static boolean isInline(int code) {
        return code == B || code == I || code == U || code == EM
                || code == URL || code == IMG || code == SIZE || code == COLOR
                || code == ICON || code == LABEL || code == BR || code == TEX;
    }
    
    /**
     * Lists UL and OL are not text blocks; only their LI items are.
     */
    public static boolean isTextBlock(int code) {
        return code == P || code == LI;
    }
}
