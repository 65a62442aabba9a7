/*
 * Holds one study item's server fields and can be filled from a JSON object or restored from an
 * Android Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, so each field added must be added to both. Equality, hashing and ordering all depend only
 * on the numeric id. Static helpers build a subclass reflectively through its JSONObject
 * constructor and turn snake_case type strings into names shaped like the class-name constants.
 */
package com.obdevan.android.library.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.obdevan.android.library.R;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Abstract base for the concrete item types; it carries the shared fields, parcel encoding and
 * id-based identity.
 */
public abstract class StudyAid implements
        Identifiable,
        Parcelable,
        Comparable<StudyAid> {

    public static final String MIND_MAP_CLASS_NAME = "MindMap";
    public static final String NOTE_CLASS_NAME = "Note";
    public static final String SLIDE_SET_CLASS_NAME = "SlideSet";
    public static final String FLASH_CARD_DECK_CLASS_NAME = "FlashCardDeck";
    public static final String QUIZ_CLASS_NAME = "Quiz";
    public static final String FLOWCHART_CLASS_NAME = "Flowchart";
    /**
     * Holds four of the six class-name constants; FlowChart and Note are left out.
     */
    public static final String[] EDITABLE_TYPES = new String[]{MIND_MAP_CLASS_NAME, FLASH_CARD_DECK_CLASS_NAME, QUIZ_CLASS_NAME, SLIDE_SET_CLASS_NAME};


    protected int authorView;

    protected boolean publicProperty;

    protected String averageRating;

    protected String title;

    protected String cachedTagList;

    protected boolean hidden;

    /**
     * A boxed Boolean so the Parcel encoding can keep a third state, null, besides true and false.
     */
    protected Boolean completed;

    protected String updatedAt;

    protected boolean demote;

    protected int embedView;

    protected int folderId;

    protected int id;

    protected boolean sample;

    protected boolean alertsEnabled;

    protected int authorId;

    protected String deletedAt;

    protected String clazz;

    protected int publicView;

    protected String iconCssClass;

    protected String studyAidType;

    protected String createdAt;

    protected int internalView;

    protected PublicAuthor publicAuthor;

    protected String showPath;

    protected String description;

    /**
     * Gson reads this field from the JSON key "private", which cannot be used as a Java field
     * name.
     */
    @SerializedName("private")
    protected boolean isPrivate;

    @SerializedName("published")
    protected boolean isPublished;

    /**
     * Neither the JSON constructor nor any JSON key fills this, so it stays null unless set
     * through the setter or restored from a Parcel.
     */
    private Permissions permissions;

    private boolean copyable;


    public StudyAid() {
    }


    /**
     * Every opt call returns a default when the key is missing: 0 for ints, false for booleans and
     * an empty string for strings. A JSON null read with optString comes back as the text "null",
     * which getSafeTitle guards against. Because optBoolean never returns null, completed is never
     * null on this path.
     */
    public StudyAid(@NonNull JSONObject jsonObject) {

        authorView = jsonObject.optInt("author_view");
        publicProperty = jsonObject.optBoolean("public");
        averageRating = jsonObject.optString("average_rating");
        title = jsonObject.optString("title");
        cachedTagList = jsonObject.optString("cached_tag_list");
        hidden = jsonObject.optBoolean("hidden");
        completed = jsonObject.optBoolean("completed");
        updatedAt = jsonObject.optString("updated_at");
        demote = jsonObject.optBoolean("demote");
        embedView = jsonObject.optInt("embed_view");
        folderId = jsonObject.optInt("folder_id");
        id = jsonObject.optInt("id");
        sample = jsonObject.optBoolean("sample");
        alertsEnabled = jsonObject.optBoolean("alerts_enabled");
        authorId = jsonObject.optInt("author_id");
        deletedAt = jsonObject.optString("deleted_at");
        clazz = jsonObject.optString("clazz");
        publicView = jsonObject.optInt("public_view");
        iconCssClass = jsonObject.optString("icon_css_class");
        studyAidType = jsonObject.optString("study_aid_type");
        createdAt = jsonObject.optString("created_at");
        internalView = jsonObject.optInt("internal_view");
        // Builds an author only when "public_author" holds a JSON object; otherwise the field is
        // left null.
        publicAuthor = jsonObject.optJSONObject("public_author") != null ? new PublicAuthor(jsonObject.optJSONObject("public_author")) : null;
        showPath = jsonObject.optString("show_path");
        description = jsonObject.optString("description");
        isPrivate = jsonObject.optBoolean("private");
        isPublished = jsonObject.optBoolean("published");
        copyable = jsonObject.optBoolean("copyable");
    }


    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Parcel data has no keys, so
     * any change in order shifts every later value.
     */
    protected StudyAid(Parcel in) {
        authorView = in.readInt();
        publicProperty = in.readByte() != 0;
        averageRating = in.readString();
        title = in.readString();
        cachedTagList = in.readString();
        hidden = in.readByte() != 0;
        byte completedVal = in.readByte();
        // Decodes the three-state byte: 2 means null, 0 means false and anything else means true.
        completed = completedVal == 2 ? null : completedVal != 0;
        updatedAt = in.readString();
        demote = in.readByte() != 0;
        embedView = in.readInt();
        folderId = in.readInt();
        id = in.readInt();
        sample = in.readByte() != 0;
        alertsEnabled = in.readByte() != 0;
        authorId = in.readInt();
        deletedAt = in.readString();
        clazz = in.readString();
        publicView = in.readInt();
        iconCssClass = in.readString();
        studyAidType = in.readString();
        createdAt = in.readString();
        internalView = in.readInt();
        // Uses readValue with the class's loader because writeValue may have written null or a
        // Parcelable. A fixed-type read could not handle both.
        publicAuthor = (PublicAuthor) in.readValue(PublicAuthor.class.getClassLoader());
        showPath = in.readString();
        description = in.readString();
        isPrivate = in.readByte() != 0;
        isPublished = in.readByte() != 0;
        permissions = (Permissions) in.readValue(Permissions.class.getClassLoader());
        copyable = in.readByte() != 0;

    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The order of writes here is the contract that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(authorView);
        dest.writeByte((byte) (publicProperty ? 1 : 0));
        dest.writeString(averageRating);
        dest.writeString(title);
        dest.writeString(cachedTagList);
        dest.writeByte((byte) (hidden ? 1 : 0));
        // A plain boolean byte cannot hold null, so null is written as 2 and decoded back to null
        // on read.
        if (completed == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (completed ? 1 : 0));
        }
        dest.writeString(updatedAt);
        dest.writeByte((byte) (demote ? 1 : 0));
        dest.writeInt(embedView);
        dest.writeInt(folderId);
        dest.writeInt(id);
        dest.writeByte((byte) (sample ? 1 : 0));
        dest.writeByte((byte) (alertsEnabled ? 1 : 0));
        dest.writeInt(authorId);
        dest.writeString(deletedAt);
        dest.writeString(clazz);
        dest.writeInt(publicView);
        dest.writeString(iconCssClass);
        dest.writeString(studyAidType);
        dest.writeString(createdAt);
        dest.writeInt(internalView);
        dest.writeValue(publicAuthor);
        dest.writeString(showPath);
        dest.writeString(description);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeByte((byte) (isPublished ? 1 : 0));
        dest.writeValue(permissions);
        dest.writeByte((byte) (copyable ? 1 : 0));

    }


    public int getAuthorView() {
        return authorView;
    }


    public void setAuthorView(int authorView) {
        this.authorView = authorView;
    }


    public boolean isPublicProperty() {
        return publicProperty;
    }


    public void setPublicProperty(boolean publicProperty) {
        this.publicProperty = publicProperty;
    }


    public String getAverageRating() {
        return averageRating;
    }


    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }


    public String getTitle() {
        return title;
    }

    /**
     * Falls back to the localized untitled string when the title is null, empty or the literal
     * text "null". That text is what optString yields for a JSON null.
     */
    public String getSafeTitle(@NonNull Context context) {
        String title = getTitle();
        if (TextUtils.isEmpty(title) || title.equals("null")) {
            title = context.getString(R.string.untitled);
        }
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getCachedTagList() {
        return cachedTagList;
    }


    public void setCachedTagList(String cachedTagList) {
        this.cachedTagList = cachedTagList;
    }


    public boolean isHidden() {
        return hidden;
    }


    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }


    public Boolean getCompleted() {
        return completed;
    }


    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }


    public String getUpdatedAt() {
        return updatedAt;
    }


    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


    public boolean isDemote() {
        return demote;
    }


    public void setDemote(boolean demote) {
        this.demote = demote;
    }


    public int getEmbedView() {
        return embedView;
    }


    public void setEmbedView(int embedView) {
        this.embedView = embedView;
    }


    public int getFolderId() {
        return folderId;
    }


    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }


    @Override
    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    public boolean isSample() {
        return sample;
    }


    public void setSample(boolean sample) {
        this.sample = sample;
    }


    public boolean isAlertsEnabled() {
        return alertsEnabled;
    }


    public void setAlertsEnabled(boolean alertsEnabled) {
        this.alertsEnabled = alertsEnabled;
    }


    public int getAuthorId() {
        return authorId;
    }


    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }


    public String getDeletedAt() {
        return deletedAt;
    }


    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }


    public String getClazz() {
        return clazz;
    }


    public void setClazz(String clazz) {
        this.clazz = clazz;
    }


    public int getPublicView() {
        return publicView;
    }


    public void setPublicView(int publicView) {
        this.publicView = publicView;
    }


    public String getIconCssClass() {
        return iconCssClass;
    }


    public void setIconCssClass(String iconCssClass) {
        this.iconCssClass = iconCssClass;
    }


    public String getStudyAidType() {
        return studyAidType;
    }


    public void setStudyAidType(String studyAidType) {
        this.studyAidType = studyAidType;
    }


    public String getCreatedAt() {
        return createdAt;
    }


    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }


    public int getInternalView() {
        return internalView;
    }


    public void setInternalView(int internalView) {
        this.internalView = internalView;
    }


    public PublicAuthor getPublicAuthor() {
        return publicAuthor;
    }


    public void setPublicAuthor(PublicAuthor publicAuthor) {
        this.publicAuthor = publicAuthor;
    }


    public String getShowPath() {
        return showPath;
    }


    public void setShowPath(String showPath) {
        this.showPath = showPath;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Meets the Identifiable contract by returning the raw title, which may be empty or "null"
     * unlike getSafeTitle.
     */
    @Override
    public String getName() {
        return title;
    }


    public boolean isPrivate() {
        return isPrivate;
    }


    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }


    public boolean isPublished() {
        return isPublished;
    }


    public void setPublished(boolean published) {
        isPublished = published;
    }


    public Permissions getPermissions() {
        return permissions;
    }


    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }


    public boolean isCopyable() {
        return copyable;
    }


    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }


    /**
     * The checks run in order, so private wins over published. For example, isPrivate true with
     * isPublished true gives ONLY_ME. Only when both flags are false does the result fall to
     * GO_CONQR_USERS.
     */
    public StudyAidVisibility getVisibility() {
        StudyAidVisibility visibility;

        if (isPrivate) {
            visibility = StudyAidVisibility.ONLY_ME;
        } else if (isPublished) {
            visibility = StudyAidVisibility.WWW;
        } else {
            visibility = StudyAidVisibility.GO_CONQR_USERS;
        }
        return visibility;
    }


    /**
     * Two items are equal when their ids match, whatever their subclass or other fields. A null
     * argument or a non-StudyAid throws inside the try and is caught, so the result is false.
     */
    @Override
    public boolean equals(Object another) {
        boolean isEqual = false;
        try {
            if (this.id == ((StudyAid) another).getId()) {
                isEqual = true;
            }
        } catch (Exception ignored) {
        }

        return isEqual;
    }


    @Override
    public int hashCode() {
        // Returns the id so that equal objects, which share an id, always share a hash.
        return id;
    }


    /**
     * Orders items by ascending id. For example, an item with id 3 compared with id 7 gives 3 - 7
     * = -4, so it sorts first.
     */
    @Override
    public int compareTo(@NonNull StudyAid another) {
        return this.id - another.getId();
    }


    /**
     * Looks up the subclass's public JSONObject constructor and passes the arguments to it. The
     * varargs must therefore be exactly one JSONObject. On any failure it returns null: a
     * constructor that threw has its cause's stack trace printed, and other reflection errors are
     * logged.
     */
    public static StudyAid createObject(Class<? extends StudyAid> impl, Object... arguments) {

        StudyAid object = null;

        try {
            // newInstance receives the varargs array as the constructor's argument list, so a
            // wrong count or type ends in the generic catch below.
            object = impl.getConstructor(JSONObject.class).newInstance(arguments);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (Exception ex) {
            Log.e(StudyAid.class.getSimpleName(), ex.toString());
        }

        return object;
    }


    /**
     * The base version returns null, so callers must handle null rather than an empty list.
     */
    public ArrayList<String> getLocalImagePaths() {
        return null;
    }


    /**
     * Turns snake_case into UpperCamelCase by capitalizing the first character and each character
     * after an underscore. For example, "flash_card_deck" becomes "FlashCardDeck". The input must
     * be non-empty and must not end in '_', or charAt throws StringIndexOutOfBoundsException.
     */
    @NonNull
    public static String convertStudyAidTypeToClazz(@NonNull String type) {
        StringBuilder clazz = new StringBuilder();

        clazz.append(Character.toUpperCase(type.charAt(0)));
        for (int i = 1; i < type.length(); i++) {
            char nextChar = type.charAt(i);
            if ('_' == nextChar) {
                // Moves the index past the underscore so it is dropped and the following character
                // is written in upper case. Two underscores in a row therefore append the second
                // underscore itself.
                i++;
                clazz.append(Character.toUpperCase(type.charAt(i)));
            } else {
                clazz.append(type.charAt(i));
            }
        }

        return clazz.toString();
    }
}
