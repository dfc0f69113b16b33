/*
 * Display-only field that shows a title, holds no value and never yields a result.
 */
package app.alternative2.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.dbModel.Alternative2Result;

public class LabelFormFragment extends AlternativeFormFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_alternative2_form_label, container, false);
		TextView titleField = (TextView) view.findViewById(R.id.alt2form_label_title);
		titleField.setText(getArguments().getString("title"));
		return view;
	}

	@Override
	public boolean hasValue() {
		// Always false, so this field never counts as filled.
		return false;
	}

	@Override
	public Alternative2Result buildResult() {
		return null;
	}
}
