// Stand-in for the Google Play services class CameraUpdate: a new target and/or zoom (null/NaN keeps the old one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition old)
	{
		return new CameraPosition(target != null ? target : old.target, Float.isNaN(zoom) ? old.zoom : zoom);
	}
}
