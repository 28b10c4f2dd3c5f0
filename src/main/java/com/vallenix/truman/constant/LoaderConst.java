/*
 * Defines three distinct int ids, 0, 1 and 2, for episode, message and stroke lists.
 */
package com.vallenix.truman.constant;

public class LoaderConst {
    public static final int ID_EPISODE_LIST = 0;
    public static final int ID_MESSAGE_LIST = 1;
    public static final int ID_STROKE_LIST = 2;
}
