/*
 * Builds a group status update whose course is parsed from the "course" JSON object, and reports
 * its group through that course instead of the group the parent class stores. The course travels
 * through a Parcel after the parent's fields.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.courses.Course;
import com.obdevan.android.library.model.groups.Group;

import org.json.JSONObject;

public class GroupCourseAssignmentUpdate extends GroupStatusUpdate implements Parcelable {


    private Course course;

    public GroupCourseAssignmentUpdate(JSONObject json) {
        super(json);

        // A missing or non-object "course" value leaves course null.
        course = json.optJSONObject("course") != null ? new Course(json.optJSONObject("course")) : null;

    }

    public Course getAttachedCourse() {
        return course;
    }

    @Override
    public Group getGroup() {
        // Returns null when the JSON had no "course" object, since course is then
        // null.
        if (course == null) {
            return null;
        }
        // The inherited group field is not read here, so a value passed to setGroup does not
        // change what this returns.
        return course.getCourseAssignment().getGroup();
    }

    @Override
    public void writeToParcel(Parcel dest, int flegs) {
        super.writeToParcel(dest, flegs);
        // Written after the parent's fields so the Parcel constructor reads it from the same
        // position; writeValue also records a null course.
        dest.writeValue(this.course);
    }

    public static final Parcelable.Creator<GroupCourseAssignmentUpdate> CREATOR = new Parcelable.Creator<GroupCourseAssignmentUpdate>() {
        public GroupCourseAssignmentUpdate createFromParcel(Parcel source) {
            return new GroupCourseAssignmentUpdate(source);
        }

        public GroupCourseAssignmentUpdate[] newArray(int size) {
            return new GroupCourseAssignmentUpdate[size];
        }
    };

    protected GroupCourseAssignmentUpdate(Parcel in) {
        super(in);
        this.course = (Course) in.readValue(Course.class.getClassLoader());
    }

}
