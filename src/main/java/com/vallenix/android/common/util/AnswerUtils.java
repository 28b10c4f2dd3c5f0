/*
 * Converts answers between three forms: comma-separated strings, int arrays of option indexes, and
 * letter labels. Every path from a string goes through toInt, which parses and then normalizes, so
 * string input comes out sorted ascending with duplicates removed; toString also normalizes before
 * joining.
 */
package com.vallenix.android.common.util;

import java.util.TreeSet;

public class AnswerUtils
{
    private static final String ANSWER_DELIMITER = ",";

    public static String toString(int[] options)
    {
        return CollectionUtils.join(normalize(options), ANSWER_DELIMITER);
    }

    public static int[] toInt(String answer)
    {
        int[] options = CollectionUtils.splitToInt(answer, ANSWER_DELIMITER);
        return normalize(options);
    }

    public static String normalize(String answer)
    {
        return toString(normalize(toInt(answer)));
    }

    /**
     * Sorts ascending and drops duplicates through a TreeSet, so {2, 0, 2} becomes {0, 2}; null or
     * empty input gives the shared empty array.
     */
    public static int[] normalize(int[] options)
    {
        int[] result = ArrayUtils.EMPTY_INT_ARRAY;
        if (ArrayUtils.isEmpty(options))
        {
            result = ArrayUtils.EMPTY_INT_ARRAY;
        }
        else
        {
            // use TreeSet to normalize the answer
            TreeSet<Integer> resultSet = new TreeSet<Integer>();
            for (int n : options)
            {
                resultSet.add(n);
            }
            result = CollectionUtils.toIntArray(resultSet);
        }
        return result;
    }

    /**
     * Offsets from 'A' with no range check: 0 gives "A" and 2 gives "C".
     */
    public static String toPresentation(int option)
    {
        final char startChar = 'A';
        char c = (char) (startChar + option);
        return String.valueOf(c);
    }
    
    public static String toPresentation(String answer) {
    	return toPresentation(answer, ANSWER_DELIMITER);
    }
    
    public static String toPresentation(String answer, String delimiter) {
    	int[] options = toInt(answer);
    	return toPresentation(options, delimiter);
    }

    public static String toPresentation(int[] options)
    {
    	return toPresentation(options, ANSWER_DELIMITER);
    }
    
    /**
     * Labels each option in the given order without normalizing, putting the delimiter only
     * between items; the string overloads have already normalized through toInt, so "2,0" becomes
     * "A,C".
     */
    public static String toPresentation(int[] options, String delimiter)
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int n : options)
        {
            if (!first)
            {
                sb.append(delimiter);
            }
            sb.append(toPresentation(n));
            first = false;
        }
        return sb.toString();
    }
}
