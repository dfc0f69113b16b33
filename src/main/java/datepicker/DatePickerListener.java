package datepicker;

import java.util.Date;

/** Told the date the user picked, or that the dialog was cancelled. */
public interface DatePickerListener {
    void onDateSelected(Date date);

    void onCancel();
}
