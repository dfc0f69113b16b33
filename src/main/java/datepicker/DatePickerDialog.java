package datepicker;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog that reports the chosen day as a Date (midnight, local time) to its
 * listener; built with {@link DatePickerBuilder}.
 */
public class DatePickerDialog {
    private final android.app.DatePickerDialog dialog;

    private DatePickerDialog(DatePickerBuilder builder) {
        final Calendar start = Calendar.getInstance();
        if (builder.date != null) {
            start.setTime(builder.date);
        }
        final DatePickerListener listener = builder.listener;
        dialog = new android.app.DatePickerDialog(builder.context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            if (listener != null) {
                listener.onDateSelected(picked.getTime());
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (builder.minDate != null) {
            dialog.getDatePicker().setMinDate(builder.minDate.getTime());
        }
        dialog.setOnCancelListener((DialogInterface d) -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public static class DatePickerBuilder {
        private final Context context;
        private DatePickerListener listener;
        private Date minDate;
        private Date date;

        public DatePickerBuilder(Context context) {
            this.context = context;
        }

        public DatePickerBuilder setListener(DatePickerListener listener) {
            this.listener = listener;
            return this;
        }

        public DatePickerBuilder setMinDate(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public DatePickerBuilder setDate(Date date) {
            this.date = date;
            return this;
        }

        public DatePickerDialog build() {
            return new DatePickerDialog(this);
        }
    }
}
