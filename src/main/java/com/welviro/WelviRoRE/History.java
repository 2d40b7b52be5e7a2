/*
 * Holds one saved search's criteria as plain strings plus a numeric id, with a getter and setter
 * for each criterion and nothing derived or validated.
 */
package com.welviro.WelviRoRE;

public class History {
	
	/**
	 * Stays 0 unless set through History(int) or setID; the other constructors leave it at its
	 * default.
	 */
	int _id;
	String _mlsno;
	String _beds;
	String _nearby;
	/**
	 * Prices are kept as text exactly as given, never parsed, so any formatting or placeholder
	 * words pass through unchanged.
	 */
	String _maxprice;
	String _radius;
	String _openhome;
	String _ptype;
	String _baths;
	String _minprice;
	String _address;
	String _csz;
	String _searchtype;
	String _orderby;
	
	// Empty constructor
	public History(){
		
	}
	// constructor
	public History(int id){
		// Builds a record holding only the id; every criterion stays null until its setter is
		// called.
		this._id = id;
	}
	
	// constructor
	public History(String nearby, String max_price, String radius, String open_home, String ptype, String baths, String min_price, String beds, String address, String csz, String mlsno, String searchtype,String orderby){
		// The arguments are positional and all Strings, and their order (nearby first, mlsno and
		// searchtype near the end) differs from the field order, so a swapped pair still compiles;
		// callers must follow this exact sequence.
		this._mlsno = mlsno;
		this._beds = beds;
		this._nearby = nearby;
		this._maxprice = max_price;
		this._radius = radius;
		this._openhome = open_home;
		this._ptype = ptype;
		this._baths = baths;
		this._minprice = min_price;
		this._address = address;
		this._csz = csz;
		this._searchtype = searchtype;
		this._orderby = orderby;
	}
	
	
	public void setID(int id){
		this._id = id;
	}
	
	public String getNearby(){
		return this._nearby;
	}
	
	public void setNearby(String nearby){
		this._nearby = nearby;	
	}
	
	public String getMaxPrice(){
		return this._maxprice;
	}
	
	public void setMaxPrice(String max_price){
		this._maxprice = max_price;
	}
	
	public String getRadius(){
		return this._radius;
	}
	
	public void setRadius(String radius){
		this._radius = radius;
	}
	
	public String getOpenhome(){
		return this._openhome;
	}
	
	public void setOpenhome(String open_home){
		this._openhome = open_home;
		
	}
	
	
	
	
	public String getPtype(){
		return this._ptype;
	}
	
	public void setPtype(String ptype){
		this._ptype = ptype;
	}
	
	
	
	
	
	public String getBaths(){
		return this._baths;
	}
	
	public void setBaths(String baths){
		this._baths = baths;
	}
	
	
	public String getMinPrice(){
		return this._minprice;
	}
	
	public void setMinPrice(String min_price){
		this._minprice = min_price;
	}
	
	
	
	public String getBeds(){
		return this._beds;
	}
	
	public void setBeds(String beds){
		this._beds = beds;
	}
	
	
	public String getAddress(){
		return this._address;
	}
	
	public void setAddress(String address){
		this._address = address;
	}
	
	
	public String getCsz(){
		return this._csz;
	}
	
	public void setCsz(String csz){
		this._csz = csz;
	}
	
	public String getMls(){
		return this._mlsno;
	}
	
	public void setMls(String mlsno){
		this._mlsno = mlsno;
	}
	
	public String getSearchtype(){
		return this._searchtype;
	}
	
	public void setSearchtype(String searchtype){
		this._searchtype = searchtype;
	}
	
	public String getOrderby(){
		return this._orderby;
	}
	
	public void setOrderby(String orderby){
		this._orderby = orderby;
	}
	
	
}
