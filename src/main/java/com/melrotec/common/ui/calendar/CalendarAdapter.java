/*
 * Feeds a RecyclerView whose position 0 is a month calendar and whose later positions each show
 * one workout record of the selected day. The calendar row draws dot decorators over a per-day
 * workout count map. When a date is tapped, it stores the date and hands it to the listener, which
 * reloads the records. Record rows resolve their title and image by resource name and load the
 * image blurred through Glide, while the remove button reports the record and its current
 * position. The fragment sets the day counts before attaching the adapter, so the first calendar
 * bind already has them.
 */
package com.melrotec.common.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.melrotec.common.model.WorkoutRecord;
import com.melrotec.fitness.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ActionListener listener;

    private List<WorkoutRecord> records = new ArrayList<>();

    /**
     * Formats record times according to the device's locale and 12/24-hour setting.
     */
    private DateFormat timeFormat;
    /**
     * Starts as today and is re-applied on every calendar bind, so a rebind keeps the date the
     * user chose.
     */
    private CalendarDay selectedDay;

    private SparseIntArray dayCounts;
    private CalendarViewHolder calendarHolder;

    public CalendarAdapter(Context context) {
        this.selectedDay = CalendarDay.today();
        this.context = context;
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                // The calendar holder is kept and reused until the day counts change
                if (calendarHolder == null) {
                    View view = inflater.inflate(R.layout.item_calendar, parent, false);
                    calendarHolder = new CalendarViewHolder(view);
                }
                holder = calendarHolder;
                // Marking the shared holder not recyclable keeps RecyclerView from putting it in
                // its pool and handing it to another position.
                holder.setIsRecyclable(false);

                break;
            case 2:
                View view = inflater.inflate(R.layout.item_workout_record, parent, false);
                holder = new WorkoutViewHolder(view);
                break;
        }
        return holder;
    }

    public void setDayCounts(SparseIntArray dayCounts) {
        this.dayCounts = dayCounts;
        // Dropping the cached holder makes the next calendar creation inflate a new view for the
        // new counts.
        calendarHolder = null;
    }

    public void setRecords(List<WorkoutRecord> records) {
        this.records = records;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra item for the calendar row; with no records the list shows just the calendar.
        return records.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                CalendarViewHolder calendarViewHolder = (CalendarViewHolder) holder;
                int color = context.getResources().getColor(R.color.colorAccent);
                int radius = context.getResources().getDimensionPixelSize(R.dimen.calendar_dot_radius);
                int spacing = context.getResources().getDimensionPixelSize(R.dimen.calendar_dot_spacing);
                // Three decorators cover days with one, two, and three or more workouts; each
                // holds the same count map, so changes made to it in place show on the next
                // redraw.
                calendarViewHolder.calendarView.addDecorator(new DotDecorator(radius, color, 1, spacing, dayCounts));
                calendarViewHolder.calendarView.addDecorator(new DotDecorator(radius, color, 2, spacing, dayCounts));
                calendarViewHolder.calendarView.addDecorator(new DotDecorator(radius, color, 3, spacing, dayCounts));
                calendarViewHolder.calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                        selectedDay = date;
                        listener.onDateSelected(date);
                    }
                });
                calendarViewHolder.calendarView.setSelectedDate(selectedDay);

                break;
            case 2:
                WorkoutViewHolder workoutViewHolder = (WorkoutViewHolder) holder;
                // Records start at position 1, so position 1 maps to list index 0.
                final WorkoutRecord record = records.get(position - 1);
                workoutViewHolder.timeView.setText(timeFormat.format(record.date));
                // A non-empty titleRes names a string resource looked up by name at bind time;
                // otherwise the stored title text is shown.
                if (!TextUtils.isEmpty(record.titleRes)) {
                    int idTitle = context.getResources().getIdentifier(record.titleRes,
                            "string", context.getPackageName());
                    workoutViewHolder.titleView.setText(idTitle);
                } else {
                    workoutViewHolder.titleView.setText(record.title);
                }
                workoutViewHolder.durationView.setText(context.getString(R.string.x_minutes, record.duration));
                workoutViewHolder.caloriesView.setText(context.getString(R.string.x_calories, record.calories));
                // imageRes is also a resource name, resolved to a drawable id that Glide then
                // loads and blurs.
                int idImg = context.getResources().getIdentifier(record.imageRes,
                        "drawable", context.getPackageName());
                Glide.with(context)
                        .load(idImg)
                        .apply(new RequestOptions().transform(new BlurTransformation(context)))
                        .into(workoutViewHolder.imageView);
                workoutViewHolder.removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time instead of captured at bind, so it
                        // stays right after earlier rows were inserted or removed.
                        listener.onRecordRemove(record, holder.getAdapterPosition());
                    }
                });

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the calendar and type 2 a workout record; onCreateViewHolder and
        // onBindViewHolder switch on these same values.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public interface ActionListener {
        void onDateSelected(CalendarDay day);

        void onRecordRemove(WorkoutRecord record, int position);
    }

    public class WorkoutViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView titleView;
        TextView durationView;
        TextView caloriesView;
        ImageView imageView;
        View removeView;

        public WorkoutViewHolder(View v) {
            super(v);
            timeView = v.findViewById(R.id.time);
            titleView = v.findViewById(R.id.title);
            durationView = v.findViewById(R.id.duration);
            caloriesView = v.findViewById(R.id.calories);
            imageView = v.findViewById(R.id.image);
            removeView = v.findViewById(R.id.remove);
        }
    }

    public class CalendarViewHolder extends RecyclerView.ViewHolder {

        MaterialCalendarView calendarView;

        public CalendarViewHolder(View v) {
            super(v);
            calendarView = v.findViewById(R.id.calendar_view);
        }
    }
}
