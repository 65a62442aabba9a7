/*
 * Holds one study aid as a list entry. The JSON constructor reads it from a server object,
 * writeToParcel and the Parcel constructor carry it between Android components, and
 * createStudyAidListing builds a reduced copy from a full StudyAid. Static helpers turn a class
 * string into a localized label, a snake_case listing type, a drawable or a drawable id.
 * Visibility, ownership and edit rights are worked out from the parsed flags, author name and
 * author id, checked against the values in CredentialStore. equals, hashCode and compareTo rest on
 * id alone, so two listings with the same id but different other fields count as equal.
 */
package com.obdevan.android.library.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdevan.android.library.R;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyAidListing
        implements Advertisable, Identifiable, Parcelable, Comparable<StudyAidListing> {
	/**
	 * Snake_case type keys. getTypeString accepts these as well as the CamelCase class names,
	 * while getListingType maps CamelCase names onto them.
	 */
	public static final String MIND_MAP = "mind_map", NOTE = "note",
			FLASH_CARD_DECK = "flash_card_deck", QUIZ = "quiz",
			SLIDE_SET = "slide_set", FLOWCHART = "flowchart";
	
	@SerializedName("folder_id")
	private int folderId;
	
	@SerializedName("profile_id")
	private int profileId;
	
	@SerializedName("author_id")
	private int authorId;
	
	@SerializedName("author_name")
	private String authorName;
	
	@SerializedName("author_full_name")
	private String authorFullName;
	
	@SerializedName("average_rating")
	private String averageRating;
	
	@SerializedName("total_ratings")
	private int totalRatings;
	
	@SerializedName("pinned_count")
	private int pinnedCount;
	
	@SerializedName("view_count")
	private int viewCount;
	
	@SerializedName("created_by_at")
	private String createdByAt;
	
	@SerializedName("author_avatar_url")
	private String authorAvatarUrl;
	
	@SerializedName("public")
	private boolean isPublic;
	
	@SerializedName("private")
	private boolean isPrivate;
	
	@SerializedName("created_at")
	private Date createdAt;
	
	@SerializedName("updated_at")
	private Date updatedAt;
	
	/**
	 * Read with isPrivate by getVisibility. hasPublished records separately whether the key was
	 * present, since optBoolean gives false both for a missing key and for false.
	 */
	@SerializedName("published")
	private boolean isPublished;
	
	/**
	 * CamelCase class name from the "clazz" key, such as "MindMap". The static type helpers and
	 * canEdit match on it.
	 */
	private String clazz;
	
	private int id;
	
	private String title;
	
	private String description;
	
	private ArrayList<Tag> tags;
	
	private Permissions permissions;
	
	private boolean copyable;
	
	private boolean hasPublished;
	
	/**
	 * Neither read from JSON nor written to the Parcel, so an unparcelled copy starts with false.
	 */
	private boolean isAdvert = false;
	
	/**
	 * Leaves tags null, unlike the JSON and Parcel constructors. createStudyAidListing starts from
	 * this constructor.
	 */
	public StudyAidListing() {
	}
	
	/**
	 * Uses the opt accessors, so a missing key gives 0, false or an empty string instead of
	 * throwing.
	 */
	public StudyAidListing(JSONObject json) {
		clazz = json.optString("clazz");
		
		id = json.optInt("id");
		
		folderId = json.optInt("folder_id");
		title = json.optString("title");
		profileId = json.optInt("profile_id");
		authorId = json.optInt("author_id");
		authorName = json.optString("author_name");
		authorFullName = json.optString("author_full_name");
		averageRating = json.optString("average_rating");
		totalRatings = json.optInt("total_ratings");
		pinnedCount = json.optInt("pinned_count");
		viewCount = json.optInt("view_count");
		createdByAt = json.optString("created_by_at");
		description = json.optString("description");
		authorAvatarUrl = json.optString("author_avatar_url");
		isPublic = json.optBoolean("public");
        tags = new ArrayList<Tag>();
        // Accepts tags either as an array, where entries that are not objects are skipped, or as a
        // single object, which becomes a one-element list. Any other form leaves the list empty.
        JSONArray arrayTags = json.optJSONArray("tags");
        if ( arrayTags != null ) {
            int tagsLength = arrayTags.length();
            for (int i = 0; i < tagsLength; i++) {
                JSONObject jObj = arrayTags.optJSONObject(i);
                if ( jObj != null ) {
                    tags.add(new Tag(jObj));
                }
            }
        } else {
            JSONObject jObj = json.optJSONObject("tags");
            if ( jObj != null ) {
                tags.add(new Tag(jObj));
            }
        }
		isPrivate = json.optBoolean("private");
		// hasPublished only records whether the key was sent. isPublished holds the value, which
		// is false when the key is absent.
		hasPublished = json.has("published");
		isPublished = json.optBoolean("published");
		
		String createdAtString = json.optString("created_at");
		createdAt = DateUtils.getDate(createdAtString);
		
		String updatedAtString = json.optString("updated_at");
		updatedAt = DateUtils.getDate(updatedAtString);
		
		// permissions stays null when the key is missing or is not an object. writeValue and
		// readValue in the Parcel methods carry that null through.
		permissions = json.optJSONObject("permissions") != null ? new Permissions(json
				.optJSONObject("permissions")) : null;
		
		copyable = json.optBoolean("copyable");
	}
	
	@Override
	public boolean isAdvert() {
		return isAdvert;
	}
	
	@Override
	public void setAdvert(boolean advert) {
		this.isAdvert = advert;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.clazz);
		
		dest.writeInt(id);
		
		dest.writeInt(this.folderId);
		dest.writeString(this.title);
		dest.writeInt(this.profileId);
		dest.writeInt(this.authorId);
		dest.writeString(this.authorName);
		dest.writeString(this.authorFullName);
		dest.writeString(this.averageRating);
		dest.writeInt(this.totalRatings);
		dest.writeInt(this.pinnedCount);
		dest.writeInt(this.viewCount);
		dest.writeString(this.description);
		dest.writeString(this.createdByAt);
		dest.writeString(this.authorAvatarUrl);
		dest.writeByte((byte) (this.isPublic ? 0x01 : 0x00));
		dest.writeTypedList(tags);
		dest.writeByte((byte) (this.isPrivate ? 0x01 : 0x00));
		dest.writeByte((byte) (this.hasPublished ? 0x01 : 0x00));
		dest.writeByte((byte) (this.isPublished ? 0x01 : 0x00));
		// A null date is written as 0, and the Parcel constructor turns 0 back into null.
		dest.writeLong(this.getCreatedAt() == null ? 0 : this.getCreatedAt().getTime());
		dest.writeLong(this.getUpdatedAt() == null ? 0 : this.getUpdatedAt().getTime());
		dest.writeValue(permissions);
		dest.writeByte((byte) (this.copyable ? 0x01 : 0x00));
	}
	
	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them.
	 */
	protected StudyAidListing(Parcel in) {
		this.clazz = in.readString();
		
		this.id = in.readInt();
		
		this.folderId = in.readInt();
		this.title = in.readString();
		this.profileId = in.readInt();
		this.authorId = in.readInt();
		this.authorName = in.readString();
		this.authorFullName = in.readString();
		this.averageRating = in.readString();
		this.totalRatings = in.readInt();
		this.pinnedCount = in.readInt();
		this.viewCount = in.readInt();
		this.description = in.readString();
		this.createdByAt = in.readString();
		this.authorAvatarUrl = in.readString();
		this.isPublic = in.readByte() != 0x00;
        // readTypedList fills an existing list, so the list is created first.
        this.tags = new ArrayList<Tag>();
        in.readTypedList(tags, Tag.CREATOR);
		this.isPrivate = in.readByte() != 0x00;
		this.hasPublished = in.readByte() != 0x00;
		this.isPublished = in.readByte() != 0x00;
		long tmpDate = in.readLong();
		this.setCreatedAt(tmpDate == 0 ? null : new Date(tmpDate));
		long tmpDate2 = in.readLong();
		this.setUpdatedAt(tmpDate2 == 0 ? null : new Date(tmpDate2));
		permissions = (Permissions) in.readValue(Permissions.class.getClassLoader());
		this.copyable = in.readByte() != 0x00;
	}
	
	/**
	 * Returns null for a null StudyAid. Otherwise it copies only id, title, profile id, both
	 * author names and clazz, and leaves every other field at its Java default.
	 */
	public static StudyAidListing createStudyAidListing(StudyAid studyAid) {
		StudyAidListing sa = null;
		
		if ( studyAid != null ) {
			sa = new StudyAidListing();
			
			sa.setId(studyAid.getId());
			sa.setTitle(studyAid.getTitle());
			
			// The author name is set from the profile's user name, which isOwnedByCurrentUser
			// compares against; the author full name, which list rows show, from the full name.
			sa.setProfileId(studyAid.getPublicAuthor().getProfile().getId());
			sa.setAuthorName(studyAid.getPublicAuthor().getProfile().getName());
			sa.setAuthorFullName(studyAid.getPublicAuthor().getProfile().getFullName());
			
			sa.setClazz(studyAid.getClazz());
		}
		
		return sa;
	}
	
	/**
	 * Accepts either naming form for each of the six types; for example, "quiz" and "Quiz" both
	 * give R.string.quiz. Anything else, including null, falls through to the literal "Study Aid",
	 * which is not read from resources.
	 */
	public static String getTypeString(Context context, String clazz) {
		return "mind_map".equals(clazz) || "MindMap".equals(clazz) ? context
				.getString(R.string.mind_map)
				: "note".equals(clazz) || "Note".equals(clazz) ? context
						.getString(R.string.note)
						: "flash_card_deck".equals(clazz) || "FlashCardDeck".equals(clazz) ? context
								.getString(R.string.flash_card_deck)
								: "quiz".equals(clazz) || "Quiz".equals(clazz) ? context
										.getString(R.string.quiz)
										: "slide_set".equals(clazz) || "SlideSet".equals(clazz) ? context
												.getString(R.string.slide_set)
												: "flowchart".equals(clazz) || "Flowchart".equals(clazz) ? context
														.getString(R.string.flowchart)
														: "Study Aid";
	}
	
	/**
	 * Maps only CamelCase names. "Quiz" gives "quiz", but "quiz" itself, an unknown name or null
	 * gives null.
	 */
	public static String getListingType(String clazz) {
		return "MindMap".equals(clazz) ? "mind_map" : "Note".equals(clazz) ? "note"
				: "FlashCardDeck".equals(clazz) ? "flash_card_deck"
						: "Quiz".equals(clazz) ? "quiz" : "SlideSet".equals(clazz) ? "slide_set"
								: "Flowchart".equals(clazz) ? "flowchart" : null;
	}
	
	/**
	 * Starts from the unsupported icon and replaces it on an exact CamelCase match. Unlike
	 * getTypeString, it also knows the group course status-update class. A null clazz gives the
	 * unsupported icon.
	 */
	public static Drawable getTypeIcon(Context context, String clazz) {
		Drawable icon = context.getResources().getDrawable(R.drawable.icon_unsupported);
		
		if ( "MindMap".equals(clazz) ) {
			icon = context.getResources().getDrawable(R.drawable.icon_mindmap);
		}
		else if ( "Note".equals(clazz) ) {
			icon = context.getResources().getDrawable(R.drawable.icon_notes);
		}
		else if ( "FlashCardDeck".equals(clazz) ) {
			icon = context.getResources().getDrawable(R.drawable.icon_flashcards);
		}
		else if ( "Quiz".equals(clazz) ) {
			icon = context.getResources().getDrawable(R.drawable.icon_quiz);
		}
		else if ( "SlideSet".equals(clazz) ) {
			icon = context.getResources().getDrawable(R.drawable.icon_slides);
		}
		else if ( "StatusUpdates::GroupCourseAssignmentStatusUpdate".equals(clazz) ) {
			icon = context.getResources().getDrawable(R.drawable.icon_course);
		}
		else if ( "Flowchart".equals(clazz) ) {
			icon = context.getResources().getDrawable(R.drawable.icon_flowchart);
		}
		
		return icon;
	}
	
	/**
	 * Same mapping as getTypeIcon, but returns the resource id. clazz must not be null, because a
	 * switch on a String throws NullPointerException for null.
	 */
	public static int getTypeResourceId(String clazz) {
		int resourceId = R.drawable.icon_unsupported;
		
		switch (clazz) {
			case "MindMap":
				resourceId = R.drawable.icon_mindmap;
				break;
			case "Note":
				resourceId = R.drawable.icon_notes;
				break;
			case "FlashCardDeck":
				resourceId = R.drawable.icon_flashcards;
				break;
			case "Quiz":
				resourceId = R.drawable.icon_quiz;
				break;
			case "SlideSet":
				resourceId = R.drawable.icon_slides;
				break;
			case "StatusUpdates::GroupCourseAssignmentStatusUpdate":
				resourceId = R.drawable.icon_course;
				break;
			case "Flowchart":
				resourceId = R.drawable.icon_flowchart;
				break;
		}
		
		return resourceId;
	}
	
	public String getClazz() {
		return clazz;
	}
	
	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getFolderId() {
		return folderId;
	}
	
	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getProfileId() {
		return profileId;
	}
	
	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}
	
	public int getAuthorId() {
		return authorId;
	}
	
	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}
	
	public String getAuthorName() {
		return authorName;
	}
	
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	
	public String getAuthorFullName() {
		return authorFullName;
	}
	
	public void setAuthorFullName(String authorFullName) {
		this.authorFullName = authorFullName;
	}
	
	public String getAverageRating() {
		return averageRating;
	}
	
	public void setAverageRating(String averageRating) {
		this.averageRating = averageRating;
	}
	
	public int getTotalRatings() {
		return totalRatings;
	}
	
	public void setTotalRatings(int totalRatings) {
		this.totalRatings = totalRatings;
	}
	
	public int getPinnedCount() {
		return pinnedCount;
	}
	
	public void setPinnedCount(int pinnedCount) {
		this.pinnedCount = pinnedCount;
	}
	
	public int getViewCount() {
		return viewCount;
	}
	
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getCreatedByAt() {
		return createdByAt;
	}
	
	public void setCreatedByAt(String createdByAt) {
		this.createdByAt = createdByAt;
	}
	
	public String getAuthorAvatarUrl() {
		// Replaces every occurrence of "desktop" with "thumb" on each read. The field is left
		// unchanged, and a URL without "desktop" is returned as stored.
		return authorAvatarUrl.replace("desktop", "thumb");
	}
	
	public void setAuthorAvatarUrl(String authorAvatarUrl) {
		this.authorAvatarUrl = authorAvatarUrl;
	}
	
	public boolean isPublic() {
		return isPublic;
	}
	
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	
	public boolean isPrivate() {
		return isPrivate;
	}
	
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	
	public boolean hasPublished() {
		return hasPublished;
	}
	
	public boolean isPublished() {
		return isPublished;
	}
	
	public void setPublished(boolean isPublished) {
		this.isPublished = isPublished;
	}
	
	public ArrayList<Tag> getTags() {
		return tags;
	}
	
	/**
	 * Joins tag names with ", "; for example, tags named a and b give "a, b". Null or empty tags
	 * give an empty string.
	 */
	public String getTagsAsString() {
		StringBuilder result = new StringBuilder();
		
		if ( this.getTags() != null ) {
			for (int i = 0; i < this.getTags().size(); i++) {
				if ( i > 0 ) {
					result.append(", ");
				}
				
				result.append(this.getTags().get(i).getName());
			}
		}
		
		return result.toString();
	}
	
	public void setTags(ArrayList<Tag> tags) {
		this.tags = tags;
	}
	
	public Date getCreatedAt() {
		return createdAt;
	}
	
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	
	public Date getUpdatedAt() {
		return updatedAt;
	}
	
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	public Permissions getPermissions() {
		return permissions;
	}
	
	public void setPermissions(Permissions permissions) {
		this.permissions = permissions;
	}
	
	/**
	 * isPrivate takes precedence: a private listing gives ONLY_ME whatever its published flag.
	 * Otherwise published gives WWW and unpublished gives GO_CONQR_USERS. isPublic is not
	 * consulted.
	 */
	public StudyAidVisibility getVisibility() {
		StudyAidVisibility visibility;
		
		if ( isPrivate ) {
			visibility = StudyAidVisibility.ONLY_ME;
		}
		else {
			if ( isPublished ) {
				visibility = StudyAidVisibility.WWW;
			}
			else {
				visibility = StudyAidVisibility.GO_CONQR_USERS;
			}
		}
		
		return visibility;
	}
	
	public boolean isCopyable() {
		return copyable;
	}
	
	public void setCopyable(boolean allowsCopying) {
		this.copyable = allowsCopying;
	}
	
	/**
	 * Ownership here is decided by name, while canEdit compares authorId with the stored user id.
	 * A null or empty stored user name gives false.
	 */
	public boolean isOwnedByCurrentUser(Context ctx) {
		String profileName = CredentialStore.getUserName(ctx);
		
		return profileName != null && !TextUtils.isEmpty(profileName)
				&& profileName.equals(this.getAuthorName());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		try {
			StudyAidListing other = (StudyAidListing) o;
			res = this.id == other.getId();
		}
		catch (Exception e) {
		}
		return res;
	}

	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public int compareTo(StudyAidListing another) {
		return id - another.getId();
	}
	
	@Override
	public String getName() {
		return title;
	}
	
	/**
	 * Required by Parcelable. createFromParcel delegates to the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<StudyAidListing> CREATOR = new Parcelable.Creator<StudyAidListing>() {
		@Override
		public StudyAidListing createFromParcel(Parcel source) {
			return new StudyAidListing(source);
		}
		
		@Override
		public StudyAidListing[] newArray(int size) {
			return new StudyAidListing[size];
		}
	};

    public boolean canEdit(Context ctx) {
        // Needs both a matching author id and a clazz listed in StudyAid.EDITABLE_TYPES. The list
        // view of that array is rebuilt on each call.
        return ( getAuthorId() == CredentialStore.getUserId(ctx) && Arrays.asList(StudyAid.EDITABLE_TYPES).contains(this.clazz) );
    }
}
