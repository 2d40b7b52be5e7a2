/*
 * Holds a favorite's numeric id and string tid, with constructors for either or both and plain
 * getters and setters.
 */
package com.welviro.WelviRoRE;

public class Favorite {

	int _id;
	String _tid;

	public Favorite() {

	}

	public Favorite(int id, String tid) {
		this._id = id;
		this._tid = tid;
	}

	public Favorite(int id) {
		this._id = id;
	}

	public Favorite(String tid) {
		this._tid = tid;
	}

	public int getID() {
		return this._id;
	}

	public void setID(int id) {
		this._id = id;
	}

	public String getTid() {
		return this._tid;
	}

	public void setTid(String tid) {
		this._tid = tid;
	}
}
