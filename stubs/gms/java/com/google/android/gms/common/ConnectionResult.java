// Stand-in for the Google Play services class ConnectionResult: only the status the screens compare.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
