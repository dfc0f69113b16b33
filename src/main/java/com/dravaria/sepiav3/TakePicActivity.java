/*
 * Shows the take-picture layout, adding a fragment that only inflates its own layout into the
 * container. The activity keeps two string parameters, oid and uid. It reads them from the intent
 * extras on first start and from saved state after a recreation, and writes them back when its
 * state is saved.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Intended for taking pictures.
 * 
 * 
 */
public class TakePicActivity extends Activity {

	
	private String oid;
	private String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_pic);
		// The fragment is added only on first creation, because the FragmentManager restores it
		// after a recreation and adding it again would show it twice.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new TakePicFragment()).commit();
		}

		
		if (savedInstanceState == null) {
			// On first start the intent must carry extras, since getString is called on this
			// Bundle next.
			savedInstanceState = getIntent().getExtras();
		}
	
		oid = savedInstanceState.getString("PARAM_OID");
		uid = savedInstanceState.getString("PARAM_UID");
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here so that onCreate reads the same values from the Bundle after a recreation.
		outState.putString("PARAM_OID", oid);
		outState.putString("PARAM_UID", uid);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.take_pic, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class TakePicFragment extends Fragment {

		public TakePicFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager attaches the returned view
			// itself.
			View rootView = inflater.inflate(R.layout.fragment_take_pic, container, false);
			return rootView;
		}
	}
	
}
