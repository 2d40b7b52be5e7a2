// Stand-in for the Google Play services class Marker: keeps its own copy of the options' values.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker
{
	private final GoogleMap map;
	private final String id;
	private final LatLng position;
	private final String snippet;

	// Made by the stand-in GoogleMap.addMarker.
	public Marker(GoogleMap map, String id, LatLng position, String snippet)
	{
		this.map = map;
		this.id = id;
		this.position = position;
		this.snippet = snippet;
	}

	public String getId()
	{
		return id;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public void remove()
	{
		map.remove(this);
	}

	public boolean isInfoWindowShown()
	{
		return map.isInfoWindowShown(this);
	}

	public void showInfoWindow()
	{
		map.showInfoWindow(this);
	}

	public void hideInfoWindow()
	{
		map.hideInfoWindow(this);
	}
}
