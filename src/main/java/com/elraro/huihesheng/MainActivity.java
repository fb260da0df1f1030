/*
 * Shows MainFragment as the screen's whole content. It adds the fragment only on first creation,
 * because a recreated activity gets it back from the restored fragment manager.
 */
package com.elraro.huihesheng;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elraro.huihesheng.fragments.MainFragment;

public class MainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, MainFragment.newInstance()).commit();
		}
	}
}
