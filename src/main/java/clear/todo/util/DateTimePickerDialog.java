/*
 * Builds an AlertDialog whose scrolling view stacks a DatePicker above a TimePicker, both set from
 * the given Date read through the default Calendar. OK reads the pickers' current values and
 * passes them to the listener. Cancel has no listener, so it only closes the dialog. The listener
 * runs only from OK.
 */
package clear.todo.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and a time in one dialog, starting from the given date.
 */
public class DateTimePickerDialog extends AlertDialog {

	public interface OnDateTimeSetListener {
		/** monthOfYear is zero-based, like Calendar.MONTH. */
		void onDateTimeSet(DatePicker datePickerView, TimePicker timePickerView, int year, int monthOfYear,
				int dayOfMonth, int hourOfDay, int minute);
	}

	/**
	 * The suppression covers TimePicker's setCurrentHour, setCurrentMinute, getCurrentHour and
	 * getCurrentMinute.
	 */
	@SuppressWarnings("deprecation")
	public DateTimePickerDialog(Context context, final OnDateTimeSetListener listener, Date date, boolean is24HourView) {
		super(context);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		final DatePicker datePicker = new DatePicker(context);
		// Calendar.MONTH is zero-based like DatePicker's month, so it passes straight through.
		datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(is24HourView);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The two pickers stacked can be taller than the screen, so they sit in a ScrollView.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		setView(scroll);

		setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The values are read when OK is pressed, so they include any change the user
				// made.
				listener.onDateTimeSet(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
	}
}
