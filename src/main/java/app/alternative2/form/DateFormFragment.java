/*
 * Date form field: a button opens a date picker, the chosen Date is kept in selectedDate, and
 * buildResult writes it as a GMT timestamp string in the D slot. A preset "value" argument is
 * parsed to prefill the button, and for non-mandatory fields a reset button clears the choice
 * again. The reset button is shown when a date exists and hidden after a reset.
 */
package app.alternative2.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.dbModel.Alternative2Result;

import datepicker.DatePickerDialog;
import datepicker.DatePickerListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormFragment extends AlternativeFormFragment {

	/**
	 * Earliest date the picker allows; null when no "minDate" argument is given.
	 */
	private Date minDate;
	/**
	 * Single source for hasValue and buildResult; null means no date chosen.
	 */
	private Date selectedDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_alternative2_form_date, container, false);
        TextView titleField = (TextView) view.findViewById(R.id.alt2form_date_title);
        titleField.setText(getArguments().getString("title"));

        minDate = null;
        selectedDate = null;
        if(getArguments().containsKey("minDate")) {
            // The argument holds epoch milliseconds.
            minDate = new Date(getArguments().getLong("minDate"));
        }

        if (getArguments().getString("value") != null) {
            final SimpleDateFormat dateformat;
            // Both patterns take the same fields, with or without a trailing literal Z, and both
            // are read as GMT, so the suffix does not change the instant.
            if(getArguments().getString("value").endsWith("Z")) { /* UTC time */
                dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            } else {
                dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            }
            dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
				// A value that fails to parse is ignored, leaving selectedDate null and the button
				// with its layout text.
				selectedDate = dateformat.parse(getArguments().getString("value"));
	            SimpleDateFormat df_ger_date = new SimpleDateFormat("dd.MM.yyyy");
	            Button dateField = (Button) view.findViewById(R.id.alt2form_date_content);
	            dateField.setText(df_ger_date.format(selectedDate));
			} catch (ParseException e) {}
        }

	    final Button resetButton = (Button) view.findViewById(R.id.alt2form_date_reset);

	    Button dateField = (Button) view.findViewById(R.id.alt2form_date_content);
	    dateField.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {

			    DatePickerListener listener = new DatePickerListener() {
					@Override
					public void onDateSelected(Date date) {
						SimpleDateFormat df_ger_date = new SimpleDateFormat("dd.MM.yyyy");
						Button dateField = (Button) getView().findViewById(R.id.alt2form_date_content);
						dateField.setText(df_ger_date.format(date));

					 	selectedDate = date;

						// Mandatory fields never show the reset button, so a chosen date can only
						// be replaced, not removed.
						if(!getArguments().getBoolean("mandatory")) {
							resetButton.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onCancel() {

					}
				};

			    DatePickerDialog.DatePickerBuilder builder = new DatePickerDialog.DatePickerBuilder(getContext())
					    .setListener(listener)
					    .setMinDate(minDate);
			    // The picker opens on the current choice, or on the current time when nothing is
			    // chosen.
			    if (selectedDate != null) {
				    builder.setDate(selectedDate);
			    } else {
				    builder.setDate(Calendar.getInstance().getTime());
			    }
			    DatePickerDialog datePickerDialog = builder.build();
			    datePickerDialog.show();
		    }
	    });

	    // The reset listener is only attached for non-mandatory fields.
	    if (!getArguments().getBoolean("mandatory")) {
		    resetButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    Button dateField = (Button) getView().findViewById(R.id.alt2form_date_content);
				    dateField.setText(getResources().getString(R.string.alternates_date_select));
				    selectedDate = null;
				    resetButton.setVisibility(View.GONE);
			    }
		    });

			// A prefilled date needs the reset button visible from the start, since no picker
			// callback has run yet.
			if(selectedDate != null) {
				resetButton.setVisibility(View.VISIBLE);
			}
	    }

        return view;
    }

    @Override
    public boolean hasValue() {
        return selectedDate != null;
    }

    @Override
    public Alternative2Result buildResult() {
        if (hasValue()) {
            // The output always carries the literal Z and is formatted in GMT, whichever pattern
            // the input used.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));

            Alternative2Result result = new Alternative2Result();
            result.setOid(getFieldId());
	        result.setAdfD(df.format(selectedDate));
	        result.setAdfN(null);
	        result.setAdfS(null);
	        result.setAdfT(null);

            return result;
        }
        // No date means no result for this field.
        return null;
    }
}
