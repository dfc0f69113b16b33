/*
 * Boolean form field shown as a checkbox, prefilled from the "value" argument and reported as "1"
 * or "0" in the N slot of the result.
 */
package app.alternative2.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.dbModel.Alternative2Result;

public class CheckboxFormFragment extends AlternativeFormFragment {

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_alternative2_form_checkbox, container, false);
        TextView titleField = (TextView) view.findViewById(R.id.alt2form_checkbox_title);
        titleField.setText(getArguments().getString("title"));

        // With no preset value, or any value other than "1", the box keeps the unchecked state
        // from the layout.
        if (getArguments().getString("value") != null) {
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.alt2form_checkbox_content);
	        if(getArguments().getString("value").equals("1")) {
		        checkbox.setChecked(true);
	        }
        }

        return view;
    }

	@Override
	public boolean hasValue() {
		// Always true, since an unchecked box is still an answer and is sent as "0".
		return true;
	}

    @Override
    public Alternative2Result buildResult() {
	    // Reads the live view, so this only works while the fragment's view exists.
	    CheckBox checkbox = (CheckBox) getView().findViewById(R.id.alt2form_checkbox_content);
	    Alternative2Result result = new Alternative2Result();

	    result.setOid(getFieldId());
	    // The N slot carries the answer and every other slot is cleared, so one result holds a
	    // single kind of value.
	    result.setAdfN((checkbox.isChecked() ? "1" : "0"));

	    result.setAdfD(null);
	    result.setAdfS(null);
	    result.setAdfT(null);

	    return result;
    }

	@Override
	public boolean isValid() {
		return true;
	}
}
