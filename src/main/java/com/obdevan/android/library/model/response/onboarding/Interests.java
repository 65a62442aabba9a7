/*
 * Holds one block of interest choices taken from JSON (a label, a title, an add label, a show
 * flag, a tooltip, a main list and an additional list of Interest items) and lets that block
 * travel in an Android Parcel. The JSON constructor always builds both lists, although the setters
 * may later set them to null. writeToParcel and the Parcel constructor must handle the fields in
 * the same order and with the same null markers. CREATOR is what Android calls to rebuild an
 * instance from a Parcel.
 */
package com.obdevan.android.library.model.response.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.onboarding.Interest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Interests implements Parcelable
{
    private String label;
    private String title;
    private String addLabel;
    private boolean show;
    private String tooltip;
    private ArrayList<Interest> list;
    private ArrayList<Interest> additional;


    public Interests()
    {

    }

    /**
     * Missing keys never throw: strings become an empty string and show becomes false.
     */
    public Interests(JSONObject jsonObject)
    {
        label = jsonObject.optString("label");
        title = jsonObject.optString("title");
        addLabel = jsonObject.optString("add_label");
        show = jsonObject.optBoolean("show");
        tooltip = jsonObject.optString("tooltip");

        // Both lists are always created here, so a freshly parsed block never holds a null list.
        list = new ArrayList<>();

        JSONArray arrayList = jsonObject.optJSONArray("list");

        if(arrayList != null)
        {
            for(int i = 0; i < arrayList.length(); i++)
            {
                JSONObject itemJObject = arrayList.optJSONObject(i);
                // Only object elements become Interest items; other values are skipped.
                if(itemJObject != null) list.add(new Interest(itemJObject));
            }
        }
        else
        {
            // A single object under "list" is wrapped into a one-item list, so callers need not
            // handle two JSON shapes.
            JSONObject itemJObject = jsonObject.optJSONObject("list");
            if(itemJObject != null) list.add(new Interest(itemJObject));
        }

        additional = new ArrayList<>();

        JSONArray arrayAdditional = jsonObject.optJSONArray("additional");

        if(arrayAdditional != null)
        {
            for(int i = 0; i < arrayAdditional.length(); i++)
            {
                JSONObject itemJObject = arrayAdditional.optJSONObject(i);
                // The additional list uses the same rules as the main list.
                if(itemJObject != null) additional.add(new Interest(itemJObject));
            }
        }
        else
        {
            JSONObject itemJObject = jsonObject.optJSONObject("additional");
            if(itemJObject != null) additional.add(new Interest(itemJObject));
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
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Interest> getList()
    {
        return list;
    }

    public void setList(ArrayList<Interest> list)
    {
        this.list = list;
    }

    public ArrayList<Interest> getAdditional()
    {
        return additional;
    }

    public void setAdditional(ArrayList<Interest> additional)
    {
        this.additional = additional;
    }


    /**
     * Reads the values in exactly the order writeToParcel wrote them. Moving a line in either
     * method without the other would shift every later value.
     */
    protected Interests(Parcel in)
    {
        label = in.readString();
        title = in.readString();
        addLabel = in.readString();
        // Any non-zero byte counts as true, and the writer only ever writes 1 or 0.
        show = in.readByte() != 0;
        tooltip = in.readString();

        // A presence byte of 0x01 means list data follows. Any other value means nothing was
        // written, so the field becomes null. This keeps a null list apart from an empty one: an
        // empty list is written as byte 1 followed by a zero-length list, and it comes back as an
        // empty list.
        if(in.readByte() == 0x01){
            list = new ArrayList<>();
            // The Interest class loader lets readList find the element type when it rebuilds the
            // items that writeList stored.
            in.readList(list, Interest.class.getClassLoader());
        }
        else
        {
            list = null;
        }

        if(in.readByte() == 0x01)
        {
            additional = new ArrayList<>();
            in.readList(additional, Interest.class.getClassLoader());
        }
        else
        {
            additional = null;
        }
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because none of the written values needs special handling such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(label);
        dest.writeString(title);
        dest.writeString(addLabel);
        // The boolean is stored as a single byte, 1 for true and 0 for false, to match the read in
        // the Parcel constructor.
        dest.writeByte((byte) (show ? 0x01 : 0x00));
        dest.writeString(tooltip);

        // The marker byte is written before each list so the reader knows whether list data
        // follows. It is needed because a setter may have stored null.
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
     * Android looks up this field by the name CREATOR to rebuild instances, so it must stay
     * public, static and named this way.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Interests> CREATOR = new Parcelable.Creator<Interests>()
    {
        @Override
        public Interests createFromParcel(Parcel in)
        {
            return new Interests(in);
        }

        @Override
        public Interests[] newArray(int size)
        {
            // Returns an array of the requested size in which every entry is still null.
            return new Interests[size];
        }
    };
}
