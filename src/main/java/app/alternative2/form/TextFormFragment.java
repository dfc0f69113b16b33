/*
 * Free text field: prefilled from the "value" argument, filled when the trimmed text is non-blank,
 * and stored in the T slot of the result.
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

public class TextFormFragment extends AlternativeFormFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_alternative2_form_text, container, false);
        TextView titleField = (TextView) view.findViewById(R.id.alt2form_text_title);
        titleField.setText(getArguments().getString("title"));

        if (getArguments().getString("value") != null) {
            EditText textField = (EditText) view.findViewById(R.id.alt2form_text_content);
            textField.setText(getArguments().getString("value"));
        }

        return view;
    }

    @Override
    public boolean hasValue() {
	    EditText valueField = (EditText) getView().findViewById(R.id.alt2form_text_content);
	    // Whitespace alone counts as empty.
	    return !valueField.getText().toString().trim().equals("");
    }

	@Override
	public Alternative2Result buildResult() {
	    if (hasValue()) {
		    EditText textField = (EditText) getView().findViewById(R.id.alt2form_text_content);

		    Alternative2Result result = new Alternative2Result();
		    result.setOid(getFieldId());
		    // The text is stored untrimmed, so "  abc " keeps its spaces, while "   " yields no
		    // result because hasValue is false.
		    result.setAdfT(textField.getText().toString());
		    result.setAdfN(null);
		    result.setAdfS(null);
		    result.setAdfD(null);
		    return result;
	    }
	    return null;
	}
}
