/*
 * Holds an ID, a date, a name and an object number as one value; the three-argument constructor
 * leaves object at the long default of 0.
 */
package ru.obvador.foreman.save_calc;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be put into a Bundle or an Intent extra as a single
 * value.
 */
public class MDSave implements Serializable {
	private long id;
	private String date;
	private String name;
	private long object;

	public MDSave(long id, String date, String name) {
		this.id = id;
		this.date = date;
		this.name = name;
	}

    public MDSave(long id, String date, String name, long object) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.object = object;
    }

	public long getID() {
		return this.id;
	}

	public String getDate() {
		return this.date;
	}

	public String getName() {
		return this.name;
	}

	public long getObject() {
		return this.object;
	}
}
