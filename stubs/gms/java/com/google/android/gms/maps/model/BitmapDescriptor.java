// Stand-in for the Google Play services class BitmapDescriptor: a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
	private final int resourceId;

	BitmapDescriptor(int resourceId)
	{
		this.resourceId = resourceId;
	}

	// Read by the stand-in map to show the marker's icon.
	public int getResourceId()
	{
		return resourceId;
	}
}
