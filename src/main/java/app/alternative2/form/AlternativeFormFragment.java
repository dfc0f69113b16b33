/*
 * Base for the form fields, each shown as a fragment that builds its own view, says whether it
 * holds a value and turns its input into an Alternative2Result keyed by the field id. The base
 * onCreateView only stores the field id and type from the arguments and returns null, so
 * subclasses call it first and then inflate their own layout.
 */
package app.alternative2.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravaria.sepiav3.dbModel.Alternative2Result;

public abstract class AlternativeFormFragment extends Fragment {

    public abstract Alternative2Result buildResult();
    public abstract boolean hasValue();
	/**
	 * Fields without an input rule keep this default of valid.
	 */
	public boolean isValid() { return true; }

	private String fieldId;
	private String fieldType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFieldId(getArguments().getString("fieldId"));
        setFieldType(getArguments().getString("fieldType"));
        return null;
    }

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
}
