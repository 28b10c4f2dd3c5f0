/*
 * Holds web app page paths; REGISTER is the phone signup path.
 */
package com.vallenix.android.uni.constant;

public class WebAppConst {
    public static class PAGE {
        public static final String REGISTER = "/signup/phone";
    }
}
