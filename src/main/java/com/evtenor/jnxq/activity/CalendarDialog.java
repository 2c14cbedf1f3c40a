/*
 * Wraps a CalendarView found inside a given view and marks two groups of dates on it for the month
 * being shown. The constructor looks up the view first and then registers listeners, so calendar
 * is set before any listener or task uses it. Loading runs on a background task: doInBackground
 * replaces the shared calsList field, and onPostExecute marks its two lists with different flags.
 * Each month change starts a new task. Selecting a date shows a toast, re-marks both lists with
 * every flag cleared, and refreshes the view.
 */
package com.evtenor.jnxq.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.evtenor.jnxq.R;
import com.squareup.timessquare.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CalendarDialog implements
        View.OnClickListener{
    private Context context;
    private CalendarView calendar;// 日历控件

    /**
     * Shared between the background task, which replaces it, and the date listener, which reads
     * both of its lists. It is null until the first task's doInBackground has run.
     */
    List<List<Calendar>> calsList;
    public CalendarDialog(Context ctx, View v) {
        this.context = ctx;
        initView(v);
        initEvent();
    }





    /**
     * Takes a year and a 1-based month as strings and returns two lists. The first holds 15
     * calendars, each at midnight on the 1st of that month; the second holds 21 at midnight on the
     * 2nd. For example, "2016" and "3" give month index 2, which is March in Calendar's 0-based
     * months.
     */
    private List<List<Calendar>> getCalendarsOfMonth(String year,String Month) {
        List<List<Calendar>> cals = new ArrayList<>();
        int Csyear = Integer.parseInt(year);
        int Csmonth = Integer.parseInt(Month)-1;

        List<Calendar> list2015 = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            int randomDay = new Random().nextInt(30)+1;
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Csyear, Csmonth, 1, 0,0,0);
            list2015.add(calendar1);
        }
        cals.add(list2015);

        List<Calendar> list2016 = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            int randomDay = new Random().nextInt(30)+1;
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Csyear, Csmonth, 2,0,0,0);
            list2016.add(calendar1);
        }
        cals.add(list2016);
        return cals;
    }

    /**
     * Starts the first load for the current month after both listeners are registered.
     */
    private void initEvent() {
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                Toast.makeText(context, date.getDay() + "", 300).show();
                Calendar c = Calendar.getInstance();
                // Uses the month of a fresh Calendar, which is now, and clears all three flags on
                // both lists before refreshing.
                calendar.markDatesOfMonth(c.get(Calendar.YEAR),c.get(Calendar.MONTH),false,false,false,calsList.get(0));
                calendar.markDatesOfMonth(c.get(Calendar.YEAR),c.get(Calendar.MONTH),false,false,false,calsList.get(1));

                calendar.updateDataSetChanged();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onChangedToNextMonth(Date date) {
                // Every month change starts a separate task for the date the calendar reports.
                new GetCalendarsOfMonthTask(date).execute();
            }

            @Override
            public void onChangedToPreMonth(Date date) {
                new GetCalendarsOfMonthTask(date).execute();
            }
        });

        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();

    }

    class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {
        Date dateOfMonth;
        public GetCalendarsOfMonthTask(Date dateOfMonth) {
            this.dateOfMonth = dateOfMonth;
        }

        @Override
        protected String doInBackground(Object... params) {
            Calendar tmpC = Calendar.getInstance();
            tmpC.setTime(dateOfMonth);

            // Calendar.MONTH is 0-based, so 1 is added here and getCalendarsOfMonth subtracts it
            // again; for example, MONTH 2 becomes "3" and then 2 again.
            calsList = getCalendarsOfMonth(tmpC.get(Calendar.YEAR)+"",tmpC.get(Calendar.MONTH)+1+"");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Marks only when both lists exist, using the month of the date the task was created
            // with: the first list with the first flag set, the second with the second flag set.
            if(calsList!=null&&calsList.size()>1){
                Calendar cc = Calendar.getInstance();
                cc.setTime(dateOfMonth);
                calendar.markDatesOfMonth(cc.get(Calendar.YEAR),cc.get(Calendar.MONTH),true,false,false,calsList.get(0));
                calendar.markDatesOfMonth(cc.get(Calendar.YEAR),cc.get(Calendar.MONTH),false,true,false,calsList.get(1));
            }
        }
    }

    private void initView(View v) {
        calendar = (CalendarView)v.findViewById(R.id.calendar);
    }

    @Override
    public void onClick(View v) {
    }
}
