package com.vallenix.android.json;

/**
 * An object that can write itself as JSON text.
 */
public interface IJsonable {

	String writeJson();
}
