/*
 * Holds one block of level choices taken from JSON (a label, a title, an add label, a show flag, a
 * tooltip, a main list and an additional list of Level items) and lets it be passed in an Android
 * Parcel. Parsing happens once in the JSON constructor. Parcel writing and reading go through
 * writeToParcel and the protected constructor, which must agree on field order and null markers.
 * The no-argument constructor leaves both lists null.
 */
package com.obdevan.android.library.model.response.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.onboarding.Level;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Levels implements Parcelable
{
    private String label;
    private String title;
    private String addLabel;
    private boolean show;
    private String tooltip;
    private ArrayList<Level> list;
    private ArrayList<Level> additional;


    public Levels()
    {

    }


    /**
     * Missing keys never throw: strings fall back to an empty string and show to false.
     */
    public Levels(JSONObject jsonObject)
    {
        label = jsonObject.optString("label");
        title = jsonObject.optString("title");
        addLabel = jsonObject.optString("add_label");
        show = jsonObject.optBoolean("show");
        tooltip = jsonObject.optString("tooltip");

        // This list is always created, so it is non-null straight after parsing even when "list"
        // is absent.
        list = new ArrayList<>();

        JSONArray arrayList = jsonObject.optJSONArray("list");
        if (arrayList != null)
        {
            for (int i = 0; i < arrayList.length(); i++)
            {
                // Array elements that are not objects come back as null and are left out, so
                // [{...}, "x"] gives one Level.
                JSONObject itemJObject = arrayList.optJSONObject(i);
                if (itemJObject != null) list.add(new Level(itemJObject));
            }
        }
        else
        {
            // One object under "list" instead of an array still gives a one-item list. Any other
            // value gives an empty list.
            JSONObject itemJObject = jsonObject.optJSONObject("list");
            if (itemJObject != null) list.add(new Level(itemJObject));
        }


        // The additional list follows the same rules: always non-null, non-objects skipped, and a
        // single object wrapped.
        additional = new ArrayList<>();

        JSONArray arrayAdditional = jsonObject.optJSONArray("additional");

        if(arrayAdditional != null)
        {
            for(int i = 0; i < arrayAdditional.length(); i++)
            {
                JSONObject itemJObject = arrayAdditional.optJSONObject(i);
                if(itemJObject != null) additional.add(new Level(itemJObject));
            }
        }
        else
        {
            JSONObject itemJObject = jsonObject.optJSONObject("additional");
            if(itemJObject != null) additional.add(new Level(itemJObject));
        }
    }


    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAddLabel()
    {
        return addLabel;
    }

    public void setAddLabel(String addLabel)
    {
        this.addLabel = addLabel;
    }

    /**
     * Returns false when the JSON had no "show" key.
     */
    public boolean shouldShow()
    {
        return show;
    }

    public void setShow(boolean show)
    {
        this.show = show;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    public void setTooltip(String tooltip)
    {
        this.tooltip = tooltip;
    }

    /**
     * Hands out the stored list itself, so caller edits reach this object.
     */
    public ArrayList<Level> getList()
    {
        return list;
    }

    public void setList(ArrayList<Level> list)
    {
        this.list = list;
    }

    public ArrayList<Level> getAdditional()
    {
        return additional;
    }

    public void setAdditional(ArrayList<Level> additional)
    {
        this.additional = additional;
    }


    /**
     * Values are read in the same order that writeToParcel wrote them; reordering one side alone
     * would misread every later field.
     */
    protected Levels(Parcel in)
    {
        label = in.readString();
        title = in.readString();
        addLabel = in.readString();
        // Any non-zero byte counts as true; the writer only writes 1 or 0.
        show = in.readByte() != 0;
        tooltip = in.readString();

        // The leading byte tells whether a list was written. A value of 0x01 rebuilds the list,
        // even an empty one, and any other value restores null, as set through setList.
        if(in.readByte() == 0x01)
        {
            list = new ArrayList<>();
            // The Level class loader lets readList find the element type when it rebuilds the
            // items.
            in.readList(list, Level.class.getClassLoader());
        }
        else
        {
            list = null;
        }


        if(in.readByte() == 0x01)
        {
            additional = new ArrayList<>();
            in.readList(additional, Level.class.getClassLoader());
        }
        else
        {
            additional = null;
        }
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(label);
        dest.writeString(title);
        dest.writeString(addLabel);
        dest.writeByte((byte) (show ? 0x01 : 0x00));
        dest.writeString(tooltip);

        // Writes 0 for a null list and 1 followed by the list otherwise, matching the check in the
        // Parcel constructor. Without the marker a null list could not be told apart from an empty
        // one.
        if(list == null){
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(list);
        }

        if (additional == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(additional);
        }
    }

    /**
     * Android finds this factory through the field name CREATOR when it unparcels a Levels, so the
     * name and the public static modifiers must stay.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Levels> CREATOR = new Parcelable.Creator<Levels>()
    {
        @Override
        public Levels createFromParcel(Parcel in)
        {
            return new Levels(in);
        }

        @Override
        public Levels[] newArray(int size)
        {
            // Returns an array of the requested size whose entries are all null.
            return new Levels[size];
        }
    };
}
