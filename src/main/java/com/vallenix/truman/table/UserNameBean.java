package com.vallenix.truman.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The nickname of a user, keyed by the user id; filled from the server and read when offline.
 */
@DatabaseTable(tableName = "user_name")
public class UserNameBean {

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String nickname;

	public UserNameBean() {
	}

	public UserNameBean(int id, String nickname) {
		this.id = id;
		this.nickname = nickname;
	}

	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}
}
