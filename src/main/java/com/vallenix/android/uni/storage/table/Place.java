package com.vallenix.android.uni.storage.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A province (type 1), city (type 2) or county (type 3), keyed by its six-digit area code: a
 * province code ends in 0000, a city code in 00, and a city or county starts with the digits of
 * the place above it.
 */
@DatabaseTable(tableName = "place")
public class Place {

	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_NAME = "name";

	public static final int TYPE_PROVINCE = 1;
	public static final int TYPE_CITY = 2;
	public static final int TYPE_COUNTY = 3;

	@DatabaseField(id = true)
	private Integer id;

	@DatabaseField(columnName = COLUMN_NAME)
	private String name;

	@DatabaseField(columnName = COLUMN_TYPE)
	private int type;

	Place() {
	}

	public Place(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public static boolean isProvince(Integer code) {
		return code % 10000 == 0;
	}

	public static boolean isCity(Integer code) {
		return code % 100 == 0 && !isProvince(code);
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setType(int type) {
		this.type = type;
	}
}
