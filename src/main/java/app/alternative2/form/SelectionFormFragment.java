/*
 * Selection field backed by a spinner over two parallel lists, values and titles, from the
 * arguments. A placeholder with value "" and a prompt title is put at index 0, and selectedValue
 * follows the spinner by position. hasValue treats the placeholder value as empty, and buildResult
 * puts the chosen value into the S slot.
 */
package app.alternative2.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.dbModel.Alternative2Result;

import java.util.ArrayList;

public class SelectionFormFragment extends AlternativeFormFragment implements AdapterView.OnItemSelectedListener {

	private ArrayList<String> values;
	private ArrayList<String> titles;

    private String selectedValue = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_alternative2_form_selection, container, false);
        TextView titleField = (TextView) view.findViewById(R.id.alt2form_selection_title);
        titleField.setText(getArguments().getString("title"));

	    // Copies, so inserting the placeholder does not change the argument lists; both lists must
	    // have the same length for positions to match.
	    values = new ArrayList<String>(getArguments().getStringArrayList("selection_values"));
	    titles = new ArrayList<String>(getArguments().getStringArrayList("selection_titles"));

	    // add placeholder for actual select
	    values.add(0, "");
	    titles.add(0, getString(R.string.alternates_selection_select));
	    // Defaults to the placeholder, so a field with no preset value starts as not filled.
	    selectedValue = values.get(0);

        if (getArguments().getString("value") != null) {
	        selectedValue = getArguments().getString("value");
        }

	    Spinner spinner = (Spinner) view.findViewById(R.id.alt2form_selection_content);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, titles);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    // The preset value is looked up among the values, not the titles; it must be one of them
	    // for the spinner to show it.
	    spinner.setSelection(values.indexOf(selectedValue));
	    spinner.setOnItemSelectedListener(this);

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The value at the picked position, so duplicate titles keep their own values.
        selectedValue = values.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Losing the selection counts as choosing the placeholder.
        selectedValue = values.get(0);
    }

    @Override
    public boolean hasValue() {
        // Compares with the placeholder value "", so an option whose own value is empty also
        // counts as no value.
        return !selectedValue.equals(values.get(0));
    }

    @Override
    public Alternative2Result buildResult() {
        if (hasValue()) {
            Alternative2Result result = new Alternative2Result();
	        result.setOid(getFieldId());
            result.setAdfS(selectedValue);
            result.setAdfN(null);
            result.setAdfD(null);
	        result.setAdfT(null);
            return result;
        }
        return null;
    }
}
