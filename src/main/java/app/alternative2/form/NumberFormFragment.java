/*
 * Number form field backed by a text box: isValid checks that non-empty input parses as an int,
 * hasValue checks for non-blank input, and buildResult puts the trimmed text into the N slot. A
 * preset "value" argument is copied into the box as is.
 */
package app.alternative2.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.dbModel.Alternative2Result;

public class NumberFormFragment extends AlternativeFormFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_alternative2_form_number, container, false);
        TextView titleField = (TextView) view.findViewById(R.id.alt2form_number_title);
        titleField.setText(getArguments().getString("title"));

        if (getArguments().getString("value") != null) {
            EditText textField = (EditText) view.findViewById(R.id.alt2form_number_content);
            textField.setText(getArguments().getString("value"));
        }

        return view;
    }

	@Override
	public boolean isValid() {
		try {
			EditText valueField = (EditText) getView().findViewById(R.id.alt2form_number_content);
			String value = valueField.getText().toString().trim();
			// Blank input is valid, so an optional field can stay empty.
			if (!value.equals("")) {
				// Used only as a check: "12" passes, while "1.5", "abc" or "3000000000" (beyond
				// int range) throw and make the field invalid.
				Integer.parseInt(value);
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasValue() {
		EditText valueField = (EditText) getView().findViewById(R.id.alt2form_number_content);
		String value = valueField.getText().toString().trim();

		return !value.equals("");
	}

    @Override
    public Alternative2Result buildResult() {
        // Invalid input yields no result at all, just like an empty Date or Selection field.
        if (isValid()) {
            EditText valueField = (EditText) getView().findViewById(R.id.alt2form_number_content);
            String value = valueField.getText().toString().trim();
            // Blank input is stored as null rather than an empty string.
            if (value.equals("")) value = null;

            Alternative2Result result = new Alternative2Result();
            result.setOid(getFieldId());
            // The trimmed text is stored, not the parsed int, so "007" is sent as "007".
            result.setAdfN(value);
	        result.setAdfD(null);
	        result.setAdfS(null);
	        result.setAdfT(null);

            return result;
        }
        return null;
    }
}
