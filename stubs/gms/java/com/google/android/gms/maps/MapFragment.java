// Stand-in for the Google Play services class MapFragment: its view is the stand-in map's FrameLayout.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment
{
	private GoogleMap map;

	// Works as soon as the fragment is attached (right after the Activity's setContentView).
	public GoogleMap getMap()
	{
		if (map == null)
		{
			map = new GoogleMap(getActivity());
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = getMap().frame;
		if (v.getParent() != null)
		{
			((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}
}
