/*
 * Abstract base model for one activity-feed status update, filled in one of three ways: from a
 * JSONObject, from a Parcel, or by Gson through the @SerializedName keys. These keys match the
 * ones the JSON constructor reads. The static factory reads the "type" key and hands the JSON to
 * the matching concrete subclass. Parcel support depends on the protected Parcel constructor
 * reading fields in exactly the order writeToParcel writes them. Equality and hashing use only the
 * numeric id.
 */
package com.obdevan.android.library.model.activityfeed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdevan.android.library.model.ActivityFeedItem;
import com.obdevan.android.library.model.LinkPreview;
import com.obdevan.android.library.utilities.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StatusUpdate implements ActivityFeedItem, Parcelable {

    /**
     * Values compared against the JSON "type" key. The factory has a branch for each constant
     * after TYPE_BASE but none for TYPE_BASE, so a base-typed item makes the factory return null.
     * hasResource checks three of them.
     */
    public static final String TYPE_BASE = "StatusUpdates::StatusUpdate";
    public static final String TYPE_GROUP_DISCUSSION = "StatusUpdates::GroupDiscussionStatusUpdate";
    public static final String TYPE_GROUP_SHARE = "StatusUpdates::GroupShareStatusUpdate";
    public static final String TYPE_PUBLISHED = "StatusUpdates::PublishedStatusUpdate";
    public static final String TYPE_ATTEMPT = "StatusUpdates::AttemptStatusUpdate";
    public static final String TYPE_AGGREGATED_PUBLISHED = "StatusUpdates::AggregatedPublishedStatusUpdate";
    public static final String TYPE_AGGREGATED_ATTEMPT = "StatusUpdates::AggregatedAttemptStatusUpdate";
    public static final String TYPE_AGGREGATED_GROUP_SHARE = "StatusUpdates::AggregatedGroupShareStatusUpdate";
    public static final String TYPE_GROUP_COURSE_ASSIGNMENT = "StatusUpdates::GroupCourseAssignmentStatusUpdate";

    private String title;

    @SerializedName("last_comment_at")
    private String lastCommentAt;

    @SerializedName("asset_type")
    private String assetType;

    private boolean edited;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("like_count")
    private int likeCount;

    private User user;

    @SerializedName("attached_images")
    private ArrayList<AttachedImage> attachedImages;

    @SerializedName("viewer_is_owner")
    private boolean viewerIsOwner;


    @SerializedName("like_id")
    private int likeId;

    @SerializedName("attached_poll")
    private AttachedPoll attachedPoll;

    private String type;

    private String body;

    private int id;

    @SerializedName("asset_id")
    private int assetId;

    @SerializedName("deleted_at")
    private String deletedAt;

    @SerializedName("attached_resources")
    private ArrayList<AttachedResource> attachedResources;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("viewer_has_liked")
    private boolean viewerHasLiked;

    /**
     * Not read from JSON and defaults to true; callers change it with setShowGroupName. It is
     * still written to and read from the Parcel, so a restored item keeps the caller's choice.
     */
    private boolean showGroupName = true;

    @SerializedName("link_preview")
    private LinkPreview linkPreview;

    public LinkPreview getLinkPreview() {
        return linkPreview;
    }

    public void setLinkPreview(LinkPreview linkPreview) {
        this.linkPreview = linkPreview;
    }

    /**
     * Reads fields in the same order as writeToParcel, with booleans stored as one byte each
     * (non-zero means true). Any field added, removed or reordered here must be changed at the
     * same position there, or every later value is read from the wrong slot.
     */
    protected StatusUpdate(Parcel in) {
        this.title = in.readString();
        this.lastCommentAt = in.readString();
        this.assetType = in.readString();
        this.edited = in.readByte() != 0;
        this.userId = in.readInt();
        this.updatedAt = in.readString();
        this.likeCount = in.readInt();
        this.user = in.readParcelable(User.class.getClassLoader());
        // readList appends into the list it is given, so a fresh list is created first as its
        // target; the same holds for attachedResources below.
        this.attachedImages = new ArrayList<>();
        in.readList(this.attachedImages, AttachedImage.class.getClassLoader());
        this.viewerIsOwner = in.readByte() != 0;
        this.likeId = in.readInt();
        this.attachedPoll = in.readParcelable(AttachedPoll.class.getClassLoader());
        this.type = in.readString();
        this.body = in.readString();
        this.id = in.readInt();
        this.assetId = in.readInt();
        this.deletedAt = in.readString();
        this.attachedResources = new ArrayList<>();
        in.readList(this.attachedResources, AttachedResource.class.getClassLoader());
        this.createdAt = in.readString();
        this.commentCount = in.readInt();
        this.viewerHasLiked = in.readByte() != 0;
        this.showGroupName = in.readByte() != 0 ? true : false;
        this.linkPreview = in.readParcelable(LinkPreview.class.getClassLoader());
    }

    /**
     * Leaves every field at its Java default except showGroupName, which its initializer sets to
     * true. The two attachment lists stay null here, unlike after the JSON constructor.
     */
    public StatusUpdate() {

    }

    /**
     * Uses the opt* getters, so a missing key gives "" for strings, 0 for ints and false for
     * booleans instead of throwing. A key holding JSON null comes back from optString as the text
     * "null", which is why getTimePosted tests for that string.
     */
    public StatusUpdate(JSONObject json) {
        showGroupName = true;
        title = json.optString("title");
        lastCommentAt = json.optString("last_comment_at");
        assetType = json.optString("asset_type");
        edited = json.optBoolean("edited");
        userId = json.optInt("user_id");
        updatedAt = json.optString("updated_at");
        likeCount = json.optInt("like_count");

        // Uses has() rather than checking the optJSONObject result, so the User constructor runs
        // whenever the key exists, whatever its value.
        if (json.has("user")) {
            user = new User(json.optJSONObject("user"));
        }

        // The server may send attached_images either as an array or as a single object, and both
        // forms end up in the list. Array entries that are not objects are skipped: [{...}, 5,
        // {...}] yields two images. When the key is absent or holds another type, the list stays
        // empty but non-null.
        attachedImages = new ArrayList<>();
        JSONArray arrayAttachedImages = json.optJSONArray("attached_images");
        if (arrayAttachedImages != null) {
            int attachedImagesLength = arrayAttachedImages.length();
            for (int i = 0; i < attachedImagesLength; i++) {
                JSONObject item = arrayAttachedImages.optJSONObject(i);
                if (item != null) {
                    attachedImages.add(new AttachedImage(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("attached_images");
            if (item != null) {
                attachedImages.add(new AttachedImage(item));
            }
        }

        // Set only when the key holds an object; otherwise linkPreview keeps its null default.
        JSONObject linkPreview = json.optJSONObject("link_preview");
        if (linkPreview != null) {
            this.linkPreview = new LinkPreview(linkPreview);
        }

        viewerIsOwner = json.optBoolean("viewer_is_owner");
        likeId = json.optInt("like_id");

        // Like user above, has() decides, so the AttachedPoll constructor receives whatever
        // optJSONObject returns for the key.
        if (json.has("attached_poll")) {
            attachedPoll = new AttachedPoll(json.optJSONObject("attached_poll"));
        }

        type = json.optString("type");
        body = json.optString("body");
        id = json.optInt("id");
        assetId = json.optInt("asset_id");
        deletedAt = json.optString("deleted_at");

        // Same array-or-single-object handling as attached_images. For example,
        // "attached_resources": {...} becomes a one-element list.
        attachedResources = new ArrayList<>();
        JSONArray arrayAttachedResources = json.optJSONArray("attached_resources");
        if (arrayAttachedResources != null) {
            int attachedResourcesLength = arrayAttachedResources.length();
            for (int i = 0; i < attachedResourcesLength; i++) {
                JSONObject item = arrayAttachedResources.optJSONObject(i);
                if (item != null) {
                    attachedResources.add(new AttachedResource(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("attached_resources");
            if (item != null) {
                attachedResources.add(new AttachedResource(item));
            }
        }
        createdAt = json.optString("created_at");
        commentCount = json.optInt("comment_count");
        viewerHasLiked = json.optBoolean("viewer_has_liked");
    }

    /**
     * Picks the concrete subclass by exact, case-sensitive comparison of the "type" string. A
     * missing key gives "" from optString, which matches no constant, so the result is null, as it
     * is for any unrecognized type. Callers must check for null.
     */
    public static StatusUpdate getStatusUpdateFromJson(JSONObject statusUpdateJson) {
        StatusUpdate statusUpdate = null;
        String type = statusUpdateJson.optString("type");
        if (type.equals(TYPE_GROUP_DISCUSSION)) {
            statusUpdate = new GroupDiscussionStatusUpdate(statusUpdateJson);
        } else if (type.equals(TYPE_GROUP_SHARE)) {
            statusUpdate = new GroupShareStatusUpdate(statusUpdateJson);
        } else if (type.equals(TYPE_PUBLISHED)) {
            statusUpdate = new PublishedStatusUpdate(statusUpdateJson);
        }else if(type.equals(TYPE_ATTEMPT)) {
            statusUpdate = new AttemptStatusUpdate(statusUpdateJson);
        }else if(type.equals(TYPE_AGGREGATED_PUBLISHED)) {
            statusUpdate = new AggregatedPublishedStatusUpdate(statusUpdateJson);
        }else if(type.equals(TYPE_AGGREGATED_ATTEMPT)) {
            statusUpdate = new AggregatedAttemptStatusUpdate(statusUpdateJson);
        }else if(type.equals(TYPE_AGGREGATED_GROUP_SHARE)) {
            statusUpdate = new AggregatedGroupShareStatusUpdate(statusUpdateJson);
        }else if(type.equals(TYPE_GROUP_COURSE_ASSIGNMENT)) {
            statusUpdate = new GroupCourseAssignmentUpdate(statusUpdateJson);
        }
        return statusUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads back. Strings, ints and
     * bytes go first in declaration order, and nested Parcelables and lists are written in line.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.lastCommentAt);
        dest.writeString(this.assetType);
        dest.writeByte(this.edited ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userId);
        dest.writeString(this.updatedAt);
        dest.writeInt(this.likeCount);
        dest.writeParcelable(this.user, flags);
        // writeList serializes each element by its own type, so the AttachedImage and
        // AttachedResource elements must themselves be writable to a Parcel for this to succeed.
        dest.writeList(this.attachedImages);
        dest.writeByte(this.viewerIsOwner ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likeId);
        dest.writeParcelable(this.attachedPoll, flags);
        dest.writeString(this.type);
        dest.writeString(this.body);
        dest.writeInt(this.id);
        dest.writeInt(this.assetId);
        dest.writeString(this.deletedAt);
        dest.writeList(this.attachedResources);
        dest.writeString(this.createdAt);
        dest.writeInt(this.commentCount);
        dest.writeByte(this.viewerHasLiked ? (byte) 1 : (byte) 0);
        // showGroupName and linkPreview come last, after viewerHasLiked, matching the final two
        // reads in the Parcel constructor. New fields are safest appended after them in both
        // methods.
        dest.writeByte((byte) (showGroupName ? 1 : 0));
        dest.writeParcelable(linkPreview, flags);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLastCommentAt() {
        return lastCommentAt;
    }

    public void setLastCommentAt(String lastCommentAt) {
        this.lastCommentAt = lastCommentAt;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public boolean getEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public ArrayList<AttachedImage> getAttachedImages() {
        return attachedImages;
    }

    public void setAttachedImages(ArrayList<AttachedImage> attachedImages) {
        this.attachedImages = attachedImages;
    }

    public boolean getViewerIsOwner() {
        return viewerIsOwner;
    }

    public void setViewerIsOwner(boolean viewerIsOwner) {
        this.viewerIsOwner = viewerIsOwner;
    }

    public AttachedPoll getAttachedPoll() {
        return attachedPoll;
    }

    public void setAttachedPoll(AttachedPoll attachedPoll) {
        this.attachedPoll = attachedPoll;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public int getLikeId() {
        return likeId;
    }

    public void setLikeId(int likeId) {
        this.likeId = likeId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public ArrayList<AttachedResource> getAttachedResources() {
        return attachedResources;
    }

    public void setAttachedResources(ArrayList<AttachedResource> attachedResources) {
        this.attachedResources = attachedResources;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean getViewerHasLiked() {
        return viewerHasLiked;
    }

    public void setViewerHasLiked(boolean viewerHasLiked) {
        this.viewerHasLiked = viewerHasLiked;
    }

    /**
     * Returns the same field as getViewerHasLiked; the is- and get- forms of viewerHasLiked,
     * viewerIsOwner and edited exist side by side and always agree.
     */
    public boolean isViewerHasLiked() {
        return viewerHasLiked;
    }

    public boolean isViewerIsOwner() {
        return viewerIsOwner;
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Reports the flag set by setShowGroupName or restored from a Parcel. Items built from JSON or
     * with the no-arg constructor start at true.
     */
    public boolean showGroupName() {
        return showGroupName;
    }

    public void setShowGroupName(boolean showGroupName) {
        this.showGroupName = showGroupName;
    }

    /**
     * Returns null when createdAt is empty or is the literal "null" that optString gives for a
     * JSON null. Otherwise it parses createdAt with DateUtils and asks DateUtils to describe the
     * gap between that date and the current time, using the given Context.
     */
    public String getTimePosted(Context context) {
        String timePosted = null;
        if (!TextUtils.isEmpty(getCreatedAt()) && !getCreatedAt().equals("null")) {
            Date createdAt = DateUtils.getDate(getCreatedAt());
            Date now = new Date();
            timePosted = DateUtils.getDateDifferenceAsString(context, createdAt, now);
        }
        return timePosted;
    }

    public boolean hasResource() {
        // True only for published, attempt and group-share types. Aggregated variants and group
        // discussions return false even though they share the base class.
        return  getType().equals(StatusUpdate.TYPE_PUBLISHED)
                || getType().equals(StatusUpdate.TYPE_ATTEMPT)
                || getType().equals(StatusUpdate.TYPE_GROUP_SHARE);
    }

    /**
     * Equality depends only on id, so two items of different subclasses with the same id are
     * equal. hashCode is also based only on id, to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StatusUpdate)) return false;

        StatusUpdate that = (StatusUpdate) o;

        return getId() == that.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
