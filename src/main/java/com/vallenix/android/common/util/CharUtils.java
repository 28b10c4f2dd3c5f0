/*
 * Classifies single char values by comparing their codes against fixed ranges and constants.
 * isLetter and isDigit each combine a one-byte and a two-byte check, and getType tests Chinese,
 * then letter, then digit, falling back to OTHER. The two char constants at the end of the class
 * feed the space and connector checks.
 */
package com.vallenix.android.common.util;

public class CharUtils
{
    public static boolean isChinese(char c)
    {
        return c >= '\u4E00' && c <= '\u9FBB';
    }

    public static boolean isLetter(char c)
    {
        return isOneByteLetter(c) || isTwoByteLetter(c);
    }

    public static boolean isOneByteLetter(char c)
    {
        return c >= 65 && c <= 90 || c >= 97 && c <= 122;
    }

    public static boolean isTwoByteLetter(char c)
    {
        return c >= 65313 && c <= 65338 || c >= 65345 && c <= 65370;
    }

    public static boolean isLetterConnector(char c)
    {
        return c == 39 || c == CharUtils.t2bLetterConnector;
    }

    public static boolean isDigit(char c)
    {
        return isOneByteDigit(c) || isTwoByteDigit(c);
    }

    public static boolean isOneByteDigit(char c)
    {
        return c >= 48 && c <= 57;
    }

    public static boolean isTwoByteDigit(char c)
    {
        return c >= 65296 && c <= 65305;
    }

    public static boolean isSpace(char c)
    {
        // Accepts the plain space, code 160 and t2bSpace; isTwoByteSpace accepts only t2bSpace.
        return c == ' ' || c == t2bSpace || c == 160;
    }

    public static boolean isTwoByteSpace(char c)
    {
        return c == t2bSpace;
    }

    public static enum CharType
    {
        LETTER, DIGIT, CHINESE, OTHER,
    }

    /**
     * Unlike the other checks this is an instance method, so calling it needs a CharUtils object.
     */
    public CharType getType(char c)
    {
        return isChinese(c) ? CharType.CHINESE : isLetter(c) ? CharType.LETTER : isDigit(c) ? CharType.DIGIT : CharType.OTHER;
    }

    private static final char t2bSpace = 12288;
    private static final char t2bLetterConnector = 8217;
}
