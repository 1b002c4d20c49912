/*
 * Shows a loading layout with one guidance line. A fragment built with a title resource id writes
 * that text into the second guidance view. A fragment built with no arguments writes the default
 * wait string into the first.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.R;

public class PleaseWaitFragment extends Fragment {

	private static final String KEY_TITLE_RES_ID = "titleResId";

	public static Fragment newInstance() {
		return new PleaseWaitFragment();
	}

	public static Fragment newInstance(int titleResId) {

		Bundle args = new Bundle();
		args.putInt(KEY_TITLE_RES_ID, titleResId);
		PleaseWaitFragment fragment = new PleaseWaitFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartapp_dialog06_loading, container, false);

		Bundle args = getArguments();
		// Checking containsKey keeps a Bundle without the key on the default text instead of
		// calling setText with a default int.
		if (args != null && args.containsKey(KEY_TITLE_RES_ID)) {
			TextView tv = (TextView) rootView.findViewById(R.id.txt_guidance_second);
			tv.setText(args.getInt(KEY_TITLE_RES_ID));
		} else {
			TextView tv = (TextView) rootView.findViewById(R.id.txt_guidance_first);
			tv.setText(R.string.txid_scmn_d_wait);
		}
		return rootView;
	}
}
