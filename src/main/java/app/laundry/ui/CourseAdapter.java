/*
 * Shows a list of course JSON objects as selectable grid cells and keeps at most one of them
 * checked. getView reads "courseName", "coursePrice" and "isChecked" from each object to set the
 * labels, icons, background and spoken description. toggleCourse writes "isChecked" into the same
 * objects, redraws, and reports the result to the hosting SelectCourseActivity. The list is
 * shared, so its objects carry the selection state, and the context must be that activity because
 * both methods cast it.
 */
package app.laundry.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.SelectCourseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds JSONObject elements; every access below casts to JSONObject, and toggleCourse writes
     * "isChecked" into them.
     */
    private ArrayList courses;

    public CourseAdapter(Context context, ArrayList courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the course object, so callers read courses directly for
        // the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder viewHolder;
        if (convertView == null) {
            // Inflation goes through the activity's layout inflater, so context has to be an
            // Activity here.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_grid_course, parent, false);
            viewHolder = new CourseViewHolder();
            viewHolder.courseNameView = convertView.findViewById(R.id.course_name);
            viewHolder.coursePriceView = convertView.findViewById(R.id.course_price);
            viewHolder.checkedIcon = convertView.findViewById(R.id.ivChecked);
            viewHolder.uncheckedIcon = convertView.findViewById(R.id.ivUnChecked);
            viewHolder.rootView = convertView.findViewById(R.id.vRootCourse);
            viewHolder.checkBox = convertView.findViewById(R.id.vCheckBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseViewHolder) convertView.getTag();
        }

        // optString gives an empty string for an absent key, so a course without a name or price
        // shows a blank label.
        viewHolder.courseNameView.setText(((JSONObject) courses.get(position)).optString("courseName"));
        viewHolder.coursePriceView.setText(((JSONObject) courses.get(position)).optString("coursePrice"));
        if (((JSONObject) courses.get(position)).optBoolean("isChecked")) {
            viewHolder.checkedIcon.setVisibility(View.VISIBLE);
            viewHolder.uncheckedIcon.setVisibility(View.GONE);
            viewHolder.rootView.setBackground(context.getResources().getDrawable(R.drawable.new_stroke_selected_course));
        } else {
            viewHolder.checkedIcon.setVisibility(View.GONE);
            viewHolder.uncheckedIcon.setVisibility(View.VISIBLE);
            viewHolder.rootView.setBackground(context.getResources().getDrawable(R.drawable.new_stroke_not_selected_course));
        }

        viewHolder.checkBox.setContentDescription(((JSONObject) courses.get(position)).optBoolean("isChecked") ?
                context.getString(R.string.select) : context.getString(R.string.not_selected));

        // Spoken label is name, course word, price, selection state, then the position; e.g. the
        // first of three rows passes 1 and 3 to accessibility_count_list.
        viewHolder.rootView.setContentDescription(
                viewHolder.courseNameView.getText().toString() + context.getString(R.string.accessibility_Course) +
                viewHolder.coursePriceView.getText().toString() + " " +
                (((JSONObject) courses.get(position)).optBoolean("isChecked") ?
                        context.getString(R.string.select) : context.getString(R.string.not_selected)) + " " +
                context.getString(R.string.accessibility_count_list, position + 1, getCount()) + " " +
                context.getString(R.string.txt_item_accessibility_btn_radio));
        return convertView;
    }


    /**
     * Flips the clicked course and clears every other one, so after the loop only the clicked
     * course can be checked. With course 1 checked, clicking course 2 checks 2, clears 1 and gives
     * anyClick true; clicking 2 again clears it and gives false.
     */
    public void toggleCourse(int clickedItem) {
        boolean anyClick = false;
        try {
            ((JSONObject) courses.get(clickedItem)).put("isChecked", !((JSONObject) courses.get(clickedItem)).optBoolean("isChecked"));
            for (int i = 0; i < courses.size(); i++) {
                if (i != clickedItem) {
                    ((JSONObject) courses.get(i)).putOpt("isChecked", false);
                }
                if (((JSONObject) courses.get(i)).optBoolean("isChecked")) {
                    anyClick = true;
                }
            }
        } catch (JSONException e) {
            // A failed put stops the toggle here, before the redraw and the activity callback.
            throw new RuntimeException(e);
        }

        // The redraw runs first, then the activity gets whether any course stays checked and the
        // clicked course object.
        notifyDataSetChanged();
        ((SelectCourseActivity) context).setCourseSelection(anyClick, (JSONObject) courses.get(clickedItem));
    }

    class CourseViewHolder {
        TextView courseNameView;
        TextView coursePriceView;
        ImageView checkedIcon;
        ImageView uncheckedIcon;
        LinearLayout rootView;
        FrameLayout checkBox;
    }
}
