/*
 * Extends StudyAid with a slide deck: an optional theme and font config, a list of Slide objects,
 * HTML strings for the slides and image references. The JSON constructor lets the superclass read
 * its fields first, then fills each list, accepting either an array or a single value under each
 * key. Parceling writes the superclass data, then the config, then each list behind a presence
 * byte, and the Parcel constructor reads them back in that same order. As a result the lists can
 * be null after unparceling, but never after JSON parsing. getSlideSetHtml joins the HTML, and
 * hasImagesToUpload scans slide properties for pending local images.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideSet extends StudyAid implements Parcelable {

    private SlideSetConfig config;
    private ArrayList<Slide> slides_data;
    private ArrayList<String> slidesHtml;
    private ArrayList<String> images;

    public SlideSet() {
        super();
    }

    public SlideSet(JSONObject jsonObject) {
        super(jsonObject);

        try {
            // Config stays null when the key is absent or is not an object. A NullPointerException
            // during parsing is logged and also leaves it null.
            this.config = (jsonObject.optJSONObject("config") != null)? new SlideSetConfig(jsonObject.optJSONObject("config")) : null;
        } catch (NullPointerException e) {
            Log.w("Exception thrown...", "Key \"config\" not found for this flashcard deck");
        }

        slides_data = new ArrayList<>();
        // optJSONArray returns null when the value is a single object, so that case falls through
        // to the else branch and yields a one-element list. Array entries that are not objects are
        // skipped.
        JSONArray arraySlides = jsonObject.optJSONArray("slides_data");
        if (arraySlides != null) {
            int slidesLength = arraySlides.length();
            for (int i = 0; i < slidesLength; i++) {
                JSONObject item = arraySlides.optJSONObject(i);
                if (item != null) {
                    slides_data.add(new Slide(item));
                }
            }
        } else {
            JSONObject item = jsonObject.optJSONObject("slides_data");
            if (item != null) {
                slides_data.add(new Slide(item));
            }
        }

        slidesHtml = new ArrayList<>();
        JSONArray arraySlidesHtml = jsonObject.optJSONArray("slides_html");
        if (arraySlidesHtml != null) {
            int slidesHtmlLength = arraySlidesHtml.length();
            for (int i = 0; i < slidesHtmlLength; i++) {
                String item = arraySlidesHtml.optString(i);
                if (item != null) {
                    slidesHtml.add(item);
                }
            }
        } else {
            // optString never returns null, so when slides_html is absent the list gets one empty
            // string. For {"slides_html": "<p>a</p>"} the list holds just that string.
            String item = jsonObject.optString("slides_html");
            if (item != null) {
                slidesHtml.add(item);
            }
        }

        images = new ArrayList<>();
        JSONArray arrayImages = jsonObject.optJSONArray("images");
        if (arrayImages != null) {
            int imagesLength = arrayImages.length();
            for (int i = 0; i < imagesLength; i++) {
                String item = arrayImages.optString(i);
                if (item != null) {
                    images.add(item);
                }
            }
        } else {
            // Uses the same single-value fallback as slides_html, so a missing images key also
            // adds one empty string.
            String item = jsonObject.optString("images");
            if (item != null) {
                images.add(item);
            }
        }
    }

    public SlideSetConfig getConfig() {
        return config;
    }

    public void setConfig(SlideSetConfig config) {
        this.config = config;
    }

    public ArrayList<Slide> getSlides() {
        return slides_data;
    }

    public void setSlides(ArrayList<Slide> slides) {
        this.slides_data = slides;
    }

    public ArrayList<String> getSlidesHtml() {
        return slidesHtml;
    }

    public void setSlidesHtml(ArrayList<String> slidesHtml) {
        this.slidesHtml = slidesHtml;
    }

    /**
     * Concatenates the HTML in list order with no separator, and an empty list gives an empty
     * string.
     */
    public String getSlideSetHtml() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String slideHtml : slidesHtml) {
            stringBuilder.append(slideHtml);
        }

        return stringBuilder.toString();
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    // Parcelables methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flegs) {
        // The superclass must write first, because the Parcel constructor calls super(parcel)
        // before it reads the fields below.
        super.writeToParcel(parcel, flegs);

        // writeValue records the type along with the object, so a null config round-trips as null,
        // and readValue needs the class loader given in the constructor.
        parcel.writeValue(config);

        // Each list is preceded by a flag byte, 1 when present and 0 when null. This lets a null
        // list survive the round trip instead of becoming an empty list.
        if (slides_data == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(slides_data);
        }
        if (slidesHtml == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(slidesHtml);
        }
        if (images == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(images);
        }
    }

    protected SlideSet(Parcel parcel) {
        super(parcel);

        // Reads in the same order as writeToParcel: the config first, then a flag and a list for
        // slides, for HTML and for images.
        config = (SlideSetConfig) parcel.readValue(SlideSetConfig.class.getClassLoader());
        if (parcel.readByte() == 0x01) {
            slides_data = new ArrayList<>();
            // Slide's class loader is passed so readList can rebuild the slide objects.
            parcel.readList(slides_data, Slide.class.getClassLoader());
        } else {
            slides_data = null;
        }
        if (parcel.readByte() == 0x01) {
            slidesHtml = new ArrayList<>();
            parcel.readList(slidesHtml, String.class.getClassLoader());
        } else {
            slidesHtml = null;
        }
        if (parcel.readByte() == 0x01) {
            images = new ArrayList<>();
            parcel.readList(images, String.class.getClassLoader());
        } else {
            images = null;
        }
    }

    public static final Creator<SlideSet> CREATOR = new Creator<SlideSet>() {
        @Override
        public SlideSet createFromParcel(Parcel parcel) {
            return new SlideSet(parcel);
        }

        @Override
        public SlideSet[] newArray(int size) {
            return new SlideSet[size];
        }
    };

    /**
     * Returns true as soon as any property of any slide is waiting for an image upload and also
     * has a non-empty local image path. With null or empty slides it returns false.
     */
    public boolean hasImagesToUpload() {
        if (slides_data != null) {
            for (Slide slide : slides_data) {
                for (SlideProperty property : slide.getProperties()) {
                    if (property.getWaitingImageUpload() && !TextUtils.isEmpty(property.getLocalImagePath())) return true;
                }
            }
        }
        return false;
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Equality looks only at slide count and the config's theme and font; slide contents and
        // HTML are not compared, and hashCode looks only at the slide count.
        SlideSet other = (SlideSet) obj;
        // Throws NullPointerException if either side's slides_data is null, which the parcel path
        // can produce.
        if (other.slides_data.size() != this.slides_data.size()) {
            return false;
        }
        if (other.config == null || this.config == null) {
            return other.config == this.config;
        }
        if (!other.config.getTheme().equals(this.config.getTheme())) {
            return false;
        }
        if (!other.config.getFont().equals(this.config.getFont())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals, which returns false whenever the slide counts differ, so equal sets
        // share this hash.
        return slides_data.size();
    }

}
