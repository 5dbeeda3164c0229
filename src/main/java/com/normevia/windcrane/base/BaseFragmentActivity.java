/*
 * Base activity that swaps a fragment into a given container, optionally recording the swap so the
 * Back button reverses it; subclasses also act as click listeners.
 */
package com.normevia.windcrane.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	public void showFragment(int containerId, Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(containerId, fragment);
		if (addToBackStack)
			transaction.addToBackStack(null);
		transaction.commit();
	}

}
