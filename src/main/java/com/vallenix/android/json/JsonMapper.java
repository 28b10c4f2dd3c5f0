/*
 * Converts between JSON text and Java objects through one Gson instance held for the process,
 * which getSerializer and getDeserializer both return. The parsing methods pass text to
 * Gson.fromJson with a class or a TypeToken's type, and the writing methods call Gson.toJson.
 */
package com.vallenix.android.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.exception.JsonException;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Maps between JSON text and objects, by field name, with one shared Gson.
 */
public class JsonMapper {

	private static final Gson GSON = new Gson();

	private JsonMapper() {
	}

	public static Gson getSerializer() {
		return GSON;
	}

	public static Gson getDeserializer() {
		return GSON;
	}

	/**
	 * Turns the JSONObject back into text and parses that, so text that does not fit the class
	 * surfaces as a JsonException, as in the String overload.
	 */
	public static <T> T parseJsonObject(JSONObject json, Class<T> clazz) throws JsonException {
		return parseJsonObject(json.toString(), clazz);
	}

	/**
	 * Like readValue, but text that is not valid JSON for the type becomes a JsonException.
	 */
	public static <T> T parseJsonObject(String json, Class<T> clazz) throws JsonException {
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * Any JsonParseException from Gson escapes unchecked here.
	 */
	public static <T> T readValue(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String writeValue(Object obj) {
		return GSON.toJson(obj);
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	/**
	 * The TypeToken carries the element type that erasure drops, so Gson builds elements of T
	 * rather than generic maps.
	 */
	public static <T> List<T> jsonToList(String json, TypeToken<List<T>> typeToken) {
		return GSON.fromJson(json, typeToken.getType());
	}

	public static <T> String listToJson(List<T> list, TypeToken<List<T>> typeToken) {
		return GSON.toJson(list, typeToken.getType());
	}

	public static <K, V> Map<K, V> jsonToMap(String json, TypeToken<Map<K, V>> typeToken) {
		return GSON.fromJson(json, typeToken.getType());
	}

	public static <T> T[] jsonToArray(String json, Class<T[]> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String arrayToJson(Object[] array) {
		return GSON.toJson(array);
	}
}
