// Stand-in for the Google Play services class UiSettings: the stand-in map has no zoom controls.
package com.google.android.gms.maps;

public class UiSettings
{
	UiSettings()
	{
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
	}
}
