/*
 * Side menu fragment whose two entries launch either the add-device or the import screen from the
 * hosting MainActivity, then ask that activity to close the menu. The cast in onClick requires the
 * fragment to be attached to a MainActivity.
 */
package com.normevia.windcrane.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normevia.windcrane.R;
import com.normevia.windcrane.activities.AddDeviceActivity;
import com.normevia.windcrane.activities.ImportActivity;
import com.normevia.windcrane.activities.MainActivity;

public class MenuFragment extends Fragment implements View.OnClickListener {

	public static MenuFragment newInstance() {
		return new MenuFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		view.findViewById(R.id.tv_menu_add_device).setOnClickListener(this);
		view.findViewById(R.id.tv_menu_import).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		MainActivity activity = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.tv_menu_add_device:
			startActivity(new Intent(activity, AddDeviceActivity.class));
			break;
		case R.id.tv_menu_import:
			// The flag is raised on the host before the import screen is launched.
			activity.m_isImport = true;
			startActivity(new Intent(activity, ImportActivity.class));
			break;
		}
		// Runs after either branch and for any other clicked id.
		activity.closeMenu();
	}

}
