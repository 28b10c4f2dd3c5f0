package com.vallenix.truman.data;

/**
 * A user who entered a room, as reported by the engine.
 */
public class UserEntry {
    int id;

    public UserEntry() { }

    public UserEntry(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
