// Stand-in for the Google Play services class LatLngBounds: the box around the included points.
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
	private final double south, west, north, east;

	private LatLngBounds(double south, double west, double north, double east)
	{
		this.south = south;
		this.west = west;
		this.north = north;
		this.east = east;
	}

	public LatLng getCenter()
	{
		return new LatLng((south + north) / 2, (west + east) / 2);
	}

	public static final class Builder
	{
		private double south = Double.MAX_VALUE, west = Double.MAX_VALUE, north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;
		private boolean any;

		/**
		 * Takes plain minimum and maximum longitudes; Google's builder can instead wrap the box
		 * across the 180th meridian.
		 */
		public Builder include(LatLng point)
		{
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			any = true;
			return this;
		}

		public LatLngBounds build()
		{
			if (!any)
			{
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(south, west, north, east);
		}
	}
}
