/*
 * Builds a form from a list of fields, one fragment per field, and collects their results on save.
 * onCreate takes the fields from loadFields, which a subclass may replace, and keeps fragments and
 * fields in the same order so that index i of one matches index i of the other. Each fragment gets
 * its setup through arguments, including a starting value copied from the previous results when
 * SessionState asks for that. Save stops at the first invalid field or missing mandatory value;
 * otherwise the results go into SessionState and the activity finishes with RESULT_OK.
 */
package com.dravaria.sepiav3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.dravaria.sepiav3.dbModel.Alternative2Result;
import com.dravaria.sepiav3.model.Alternative2;
import com.dravaria.sepiav3.model.Alternative2DDValue;
import com.dravaria.sepiav3.model.Alternative2Field;

import java.util.ArrayList;
import java.util.List;

import activitybase.BaseActivityShim;
import app.alternative2.form.AlternativeFormFragment;
import app.alternative2.form.CheckboxFormFragment;
import app.alternative2.form.DateFormFragment;
import app.alternative2.form.LabelFormFragment;
import app.alternative2.form.NumberFormFragment;
import app.alternative2.form.PictureFormFragment;
import app.alternative2.form.SelectionFormFragment;
import app.alternative2.form.SessionState;
import app.alternative2.form.TextFormFragment;

/**
 * The form of a "not here" alternative (extra alt_id): one form fragment a field, by its type (L
 * label, T text, N number, C checkbox, S selection, D date, P picture). Save checks each field
 * (a valid value; a value in every mandatory field, F_MAND "1"), puts the results into
 * SessionState and returns alt_id and alt_text. When the user chose to copy the previous
 * alternative, the fields start with its values.
 */
public class Alternative2FormActivity extends BaseActivityShim {
    /**
     * Parallel to fields: save reads the mandatory flag from fields at the same index as each
     * fragment.
     */
    private final List<AlternativeFormFragment> fragments = new ArrayList<>();
    private final List<Alternative2Field> fields = new ArrayList<>();
    /**
     * Set only by this class's loadFields, so it stays null when a subclass supplies the fields;
     * save then returns no alt_id or alt_text.
     */
    private Alternative2 alternative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        fields.addAll(loadFields());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fields.size(); i++) {
            // After recreation the fragment manager has already restored the fragments, so each
            // one is looked up by its tag ("field0", "field1" and so on) instead of being added
            // twice. A fragment that is not found is created anew.
            AlternativeFormFragment fragment = savedInstanceState == null ? null
                    : (AlternativeFormFragment) getSupportFragmentManager().findFragmentByTag("field" + i);
            if (fragment == null) {
                fragment = newFragment(fields.get(i));
                transaction.add(R.id.form_fields, fragment, "field" + i);
            }
            fragments.add(fragment);
        }
        // commitNow runs the transaction at once, so the new fragments are attached before
        // onCreate returns.
        transaction.commitNow();
        findViewById(R.id.form_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** The fields of the alternative given by alt_id. */
    protected List<Alternative2Field> loadFields() {
        alternative = SessionState.getInstance().findAlternativeById(getIntent().getStringExtra("alt_id"));
        setTitle(alternative.text);
        return alternative.fields;
    }

    private AlternativeFormFragment newFragment(Alternative2Field field) {
        AlternativeFormFragment fragment;
        // Any type not listed, "L" included, falls through to the label fragment.
        switch (field.type) {
            case "T": fragment = new TextFormFragment(); break;
            case "N": fragment = new NumberFormFragment(); break;
            case "C": fragment = new CheckboxFormFragment(); break;
            case "S": fragment = new SelectionFormFragment(); break;
            case "D": fragment = new DateFormFragment(); break;
            case "P": fragment = new PictureFormFragment(); break;
            default: fragment = new LabelFormFragment(); break;
        }
        Bundle args = new Bundle();
        args.putString("fieldId", field.fId);
        args.putString("fieldType", field.type);
        args.putString("title", field.label);
        args.putBoolean("mandatory", "1".equals(field.mandatory));
        // Selection values and their display texts go into two lists of equal length and order, so
        // index i of one belongs to index i of the other.
        if (field.values != null) {
            ArrayList<String> values = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            for (Alternative2DDValue value : field.values) {
                values.add(value.value);
                titles.add(value.text);
            }
            args.putStringArrayList("selection_values", values);
            args.putStringArrayList("selection_titles", titles);
        }
        args.putString("value", previousValue(field));
        fragment.setArguments(args);
        return fragment;
    }

    private String previousValue(Alternative2Field field) {
        SessionState state = SessionState.getInstance();
        // There is no starting value unless copying is switched on and previous results exist.
        if (!state.isCopyPrevious() || state.getPreviousResults() == null) {
            return null;
        }
        for (Alternative2Result result : state.getPreviousResults()) {
            if (field.fId != null && field.fId.equals(result.getOid())) {
                // The first non-null value among text, number, selection and date wins. For a
                // result with adfT null and adfN "12", the field starts with "12".
                for (String value : new String[]{result.getAdfT(), result.getAdfN(), result.getAdfS(), result.getAdfD()}) {
                    if (value != null) {
                        return value;
                    }
                }
            }
        }
        return null;
    }

    private void save() {
        ArrayList<Alternative2Result> results = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            AlternativeFormFragment fragment = fragments.get(i);
            if (!fragment.isValid()) {
                Toast.makeText(this, R.string.form_number_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            // A field counts as mandatory only when its flag is exactly "1"; any other value, null
            // included, makes it optional.
            if ("1".equals(fields.get(i).mandatory) && !fragment.hasValue()) {
                Toast.makeText(this, R.string.form_mandatory_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            Alternative2Result result = fragment.buildResult();
            // A null result is skipped, so the list can be shorter than the list of fields.
            if (result != null) {
                results.add(result);
            }
        }
        SessionState state = SessionState.getInstance();
        state.setResults(results);
        Intent data = new Intent();
        if (alternative != null) {
            state.setPreviousAlternativeId(alternative.altId);
            // A copy is kept as the previous results so that a later form can start from them even
            // if the list handed to setResults changes.
            state.setPreviousResults(new ArrayList<>(results));
            data.putExtra("alt_id", alternative.altId);
            data.putExtra("alt_text", alternative.text);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
