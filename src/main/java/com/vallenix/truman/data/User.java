package com.vallenix.truman.data;

/**
 * The user a login answers with: the app's user (id, quiz, exam date, expiry), so that a lecture
 * login is saved as any other.
 */
public class User extends com.vallenix.android.uni.data.User {
}
