/*
 * Shows a preview of one study aid taken from the listing in its arguments: title, type, author
 * avatar, views, pins, rating, description, tags and a two-tab list of other study aids.
 * onCreateView reads the arguments, binds the views, creates three Handler subclasses and ends
 * with setupTabsAndListView. That method fills tab 1 either at once from the parent subject or
 * through an author request, and always requests related aids for tab 2. Network replies arrive as
 * Messages on the handlers, which call back into the fragment to fill tab1StudyAids or
 * tab2StudyAids, retry once, or disable a tab. The single otherStudyAids list backs the adapter
 * and is refilled in place whenever the shown tab changes.
 */
package com.valrevex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevex.android.R;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.activities.ResourcePreviewActivity;
import com.valrevex.android.utilities.PlayStudyAidHelper;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.RelatedStudyAidResponse;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.StudyAidsBySameAuthorResponse;
import com.obdevan.android.library.model.Tag;
import com.obdevan.android.library.model.response.SendFriendInviteResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CircleTransform;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.ResourceListAdapter;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.animation.AnimationHelper;
import com.obdevan.android.library.utilities.animation.AnimationType;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.profile.ProfileServiceListener;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements ProfileServiceListener so that the author lookup started in showAuthorProfile reports
 * back through onGetProfileSuccessful or onGetProfileFailed.
 */
public class ResourcePreviewFragment extends BaseFragment implements ProfileServiceListener {

    /**
     * Number of extra attempts allowed after a request fails. With 1, the first failure finds the
     * counter at 0, retries and raises it to 1; the second failure finds 1 < 1 false and disables
     * the tab.
     */
    private final int MAX_API_RETRY_ATTEMPTS = 1;
    /**
     * Aids for the first tab, holding either the same subject or the same author depending on
     * origin.
     */
    private ArrayList<StudyAidListing> tab1StudyAids;
    /**
     * Related aids for the second tab, filled only by onRelatedStudyAidsLoaded.
     */
    private ArrayList<StudyAidListing> tab2StudyAids;
    /**
     * The list the adapter actually shows; it is refilled from tab1StudyAids or tab2StudyAids when
     * the shown tab changes.
     */
    private ArrayList<StudyAidListing> otherStudyAids;
    private TextView tab1TitleTextView;
    private TextView tab2TitleTextView;
    private TextView ratingsCount;
    private ImageView authorAvatarImageView;
    private ProgressBar authorAvatarProgressBar;
    private ProgressBar otherStudyAidsProgressBar;
    private View tabsLayout;
    private Button playResource;
    /**
     * Hosting activity, cast once in onCreateView; it also owns resourceListAdapter and the
     * loading flag that guards the play button.
     */
    private ResourcePreviewActivity activity;
    private TextView tagsTextView;
    private StudyAidListing listing;
    /**
     * Stays FEATURED when the arguments carry no STUDY_AID_ORIGIN; it decides what tab 1 holds and
     * is forwarded when another preview is opened.
     */
    private StudyAidPreviewOrigin origin = StudyAidPreviewOrigin.FEATURED;
    private ListView otherStudyAidsListView;
    private Activity context;
    /**
     * True while tab 1 is shown; the load callbacks check it, so a reply for the hidden tab only
     * updates that tab's backing list.
     */
    private boolean tab1Selected = true;
    /**
     * Id used for the author, related, rating and study aid requests; 0 when the arguments lack
     * it.
     */
    private int resourceId;
    private Handler updateRatingHandler, studyAidsBySameAuthorHandler, relatedStudyAidsHandler;
    /**
     * -1 stands for no parent subject given.
     */
    private int parentSubjectId = -1;
    /**
     * Retry counters compared against MAX_API_RETRY_ATTEMPTS; both are reset in onCreateView.
     */
    private int numberOfStudyAidsBySameAuthorAttempts = 0;
    private int numberOfRelatedStudyAidAttempts = 0;
    /**
     * Handles the reply to updateRating. It holds the fragment through a WeakReference, so a
     * pending message does not keep the fragment reachable; any exception raised while reading the
     * reply is caught and nothing further is shown.
     */
    private static class UpdateRatingHandler extends Handler {

        private WeakReference<ResourcePreviewFragment> fragment;

        public UpdateRatingHandler(ResourcePreviewFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message m) {
            try {
                Bundle b = m.getData();
                // A "response" key carries the server body and an "error" key a message for the
                // connection dialog; with neither, a generic connection error dialog is shown.
                if (b.containsKey("response")) {
                    JSONObject jsonResponse = new JSONObject(b.getString("response"));
                    if (jsonResponse.getBoolean("success")) {
                        // On success the label takes the server's new total, e.g. total_ratings 12
                        // displays "12", rather than counting locally.
                        String count = String.valueOf(jsonResponse.getInt("total_ratings"));
                        Log.d("handleMessage()", "count = " + count);
                        fragment.get().ratingsCount.setText(count);
                    } else {
                        Toast.makeText(fragment.get().context, "Ratings update failed!", Toast.LENGTH_SHORT).show();
                    }
                } else if (b.containsKey("error")) {
                    DialogHelper.showConnectionErrorDialog(fragment.get().context, b.getString("error"));
                } else {
                    DialogHelper.showConnectionErrorDialog(fragment.get().context);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Receives the reply to the author request. Every path hides the progress bar first, then
     * either passes the parsed list on or asks for a retry, so a parse failure, a false success
     * flag or a missing response each count as one failed attempt.
     */
    private static class GetStudyAidsBySameAuthorHandler extends Handler {
        private WeakReference<ResourcePreviewFragment> fragment;

        public GetStudyAidsBySameAuthorHandler(ResourcePreviewFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Returns quietly once the fragment has been collected.
            if (fragment.get() == null) {
                return;
            }
            fragment.get().otherStudyAidsProgressBar.setVisibility(View.GONE);

            Bundle bundle = message.getData();
            // Used only to label the logged exception.
            String url = bundle.getString("target_url");
            if (bundle.containsKey("response")) {
                String dataString = bundle.getString("response");
                try {
                    JSONObject jsonResponse = new JSONObject(dataString);
                    // optBoolean gives false when the key is missing, so such a reply takes the
                    // retry path instead of throwing.
                    if (jsonResponse.optBoolean("success")) {
                        fragment.get().otherStudyAidsListView.setVisibility(View.VISIBLE);
                        StudyAidsBySameAuthorResponse response = new StudyAidsBySameAuthorResponse(jsonResponse);
                        fragment.get().onStudyAidsBySameAuthorLoaded(response.getStudyAidsBySameAuthor());
                    } else {
                        fragment.get().retryStudyAidsBySameAuthorRequest();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CrashlyticsHelper.logNonFatalException(fragment.get().context, new ObdeVanException("ResourcePreviewFragment.GetStudyAidsBySameAuthorHandler:" + url, ex));
                    fragment.get().retryStudyAidsBySameAuthorRequest();
                }
            } else {
                fragment.get().retryStudyAidsBySameAuthorRequest();
            }
        }
    }

    /**
     * Same flow as GetStudyAidsBySameAuthorHandler, but for related aids, feeding tab 2 and its
     * own retry counter.
     */
    private static class GetRelatedStudyAidsHandler extends Handler {

        private WeakReference<ResourcePreviewFragment> fragment;

        public GetRelatedStudyAidsHandler(ResourcePreviewFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (fragment.get() == null) {
                return;
            }
            fragment.get().otherStudyAidsProgressBar.setVisibility(View.GONE);

            Bundle bundle = message.getData();
            String url = bundle.getString("target_url");
            if (bundle.containsKey("response")) {
                String dataString = bundle.getString("response");
                try {
                    JSONObject jsonResponse = new JSONObject(dataString);
                    if (jsonResponse.optBoolean("success")) {
                        fragment.get().otherStudyAidsListView.setVisibility(View.VISIBLE);
                        RelatedStudyAidResponse response = new RelatedStudyAidResponse(jsonResponse);
                        fragment.get().onRelatedStudyAidsLoaded(response.getRelatedStudyAids());
                    } else {
                        fragment.get().retryRelatedStudyAidsRequest();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CrashlyticsHelper.logNonFatalException(fragment.get().context, new ObdeVanException("ResourcePreviewFragment.GetRelatedStudyAidsHandler:" + url, ex));
                    fragment.get().retryRelatedStudyAidsRequest();
                }
            } else {
                fragment.get().retryRelatedStudyAidsRequest();
            }
        }
    }

    /**
     * Packs the values into a Bundle and creates the fragment with Fragment.instantiate, so they
     * are available through getArguments; the keys must match those read in onCreateView, and
     * origin must be the exact name of a StudyAidPreviewOrigin constant.
     */
    public static ResourcePreviewFragment newInstance(ResourcePreviewActivity context, int parentSubjectId, String origin, int resourceId, String title, StudyAidListing listing, ArrayList<StudyAidListing> relatedResources, int position) {
        Bundle args = new Bundle();
        args.putInt("PARENT_SUBJECT_ID", parentSubjectId);
        args.putString("STUDY_AID_ORIGIN", origin);
        args.putInt("resourceId", resourceId);
        args.putString("title", title);
        args.putParcelable("listing", listing);
        args.putParcelableArrayList("RELATED_RESOURCES", relatedResources);
        args.putInt("position", position);
        return (ResourcePreviewFragment) Fragment.instantiate(context, ResourcePreviewFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context and activity refer to the same object; context is used for Picasso, dialogs,
        // resources and request helpers.
        context = getActivity();
        activity = (ResourcePreviewActivity) getActivity();
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);
        Bundle args = getArguments();

        if (args.containsKey("PARENT_SUBJECT_ID")) {
            parentSubjectId = args.getInt("PARENT_SUBJECT_ID");
        } else {
            parentSubjectId = -1;
        }

        resourceId = args.getInt("resourceId", 0);

        if (args.containsKey("STUDY_AID_ORIGIN")) {
            String originString = args.getString("STUDY_AID_ORIGIN");
            // valueOf throws IllegalArgumentException for a name that is not a constant, so the
            // string must match a constant exactly.
            origin = StudyAidPreviewOrigin.valueOf(originString);
        }

        // The listing must be present, because every later step dereferences it.
        listing = args.getParcelable("listing");

        Log.d("ResourcePreviewFragment.onCreateView", String.format("Creating preview for study aid %s (\"%s\").", listing.getId(), listing.getName()));

        final TextView title = (TextView) rootView.findViewById(R.id.study_aid_preview_fragment_title_text_view);
        title.setText(listing.getTitle());

        setPlaceholderImageView(rootView);

        final TextView type = (TextView) rootView.findViewById(R.id.tv_type);
        String studyAidTypeString = StudyAidListing.getTypeString(context, listing.getClazz());
        // Produces the type string, the localized "by" and a trailing space, so the author name in
        // the next view reads on from it.
        type.setText(studyAidTypeString + " " + context.getString(R.string.by) + " ");

        TextView author = (TextView) rootView.findViewById(R.id.tv_created_by);
        author.setText(listing.getAuthorFullName());
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthorProfile();
            }
        });

        // The name, the progress bar and the avatar all open the author profile, so the author can
        // be reached while the avatar is still loading.
        authorAvatarProgressBar = (ProgressBar) rootView.findViewById(R.id.study_aid_preview_author_avatar_progress_bar);
        authorAvatarProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAuthorProfile();
            }
        });

        authorAvatarImageView = (ImageView) rootView.findViewById(R.id.iv_author);

        authorAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthorProfile();
            }
        });
        // With a URL, the progress bar stays until Picasso reports back; either outcome hides it
        // and shows the image, falling back to the default avatar on error. Without a URL the
        // default avatar is shown at once.
        if (!TextUtils.isEmpty(listing.getAuthorAvatarUrl())) {
            Picasso.with(context).load(listing.getAuthorAvatarUrl()).transform(new CircleTransform()).into(authorAvatarImageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    authorAvatarProgressBar.setVisibility(View.GONE);
                    authorAvatarImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    authorAvatarProgressBar.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.user_default_avatar).transform(new CircleTransform()).into(authorAvatarImageView);
                    authorAvatarImageView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            authorAvatarProgressBar.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.user_default_avatar).transform(new CircleTransform()).into(authorAvatarImageView);
            authorAvatarImageView.setVisibility(View.VISIBLE);
        }

        TextView views = (TextView) rootView.findViewById(R.id.tv_views);
        views.setText(String.valueOf(listing.getViewCount()));

        TextView pins = (TextView) rootView.findViewById(R.id.tv_pins);
        pins.setText(String.valueOf(listing.getPinnedCount()));

        String averageRating = listing.getAverageRating();
        // A missing or empty rating, or the literal "null", is treated as 0 before parsing.
        if (null == averageRating || averageRating.equals("null") || averageRating.equals("")) {
            averageRating = "0";
        }
        RatingBar rating = (RatingBar) rootView.findViewById(R.id.rb_rating);
        // The average is truncated to an integer and then doubled as progress, e.g. "3.7" gives 3
        // and progress 6, while "0" gives 0.
        rating.setProgress(Double.valueOf(averageRating).intValue() * 2);

        // Owners get a read-only bar. For others, the listener is attached after setProgress, and
        // the fromUser check also skips changes made in code, so only a user's touch sends a
        // rating.
        if (listing.isOwnedByCurrentUser(context)) {
            rating.setIsIndicator(true);
        } else {
            rating.setIsIndicator(false);
            rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    Log.i("onRatingChanged", "Rating has been changed");
                    if (fromUser) {
                        Log.i("onRatingChanged", "Change was from user");
                        updateRating(rating);
                    }
                }
            });
        }
        ratingsCount = (TextView) rootView.findViewById(R.id.tv_ratingsCount);
        ratingsCount.setText(String.valueOf(listing.getTotalRatings()));

        // Created before setupTabsAndListView runs further down, because that method sends
        // requests that reply to these handlers.
        updateRatingHandler = new UpdateRatingHandler(this);
        studyAidsBySameAuthorHandler = new GetStudyAidsBySameAuthorHandler(this);
        relatedStudyAidsHandler = new GetRelatedStudyAidsHandler(this);

        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.tv_description);
        // An empty description or the literal "null" hides the view instead of showing text.
        if (TextUtils.isEmpty(listing.getDescription()) || listing.getDescription().equals("null")) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setText(listing.getDescription());
        }

        tagsTextView = (TextView) rootView.findViewById(R.id.study_aid_preview_fragment_tags_text_view);
        // A null or empty tag list shows a placeholder label instead.
        if (listing.getTags() != null && listing.getTags().size() > 0) {
            String tags = buildTagsString(listing.getTags());
            tagsTextView.setText(tags);
        } else {
            tagsTextView.setText(R.string.study_aid_no_tags_specified_label);
        }

        tabsLayout = rootView.findViewById(R.id.tabs);
        otherStudyAidsListView = (ListView) rootView.findViewById(R.id.lv_resources);
        // Opens the tapped aid in a new preview activity, passing the same origin and the
        // currently shown list as related resources. It then finishes this activity, so each new
        // preview replaces the current one instead of being added on top of it.
        otherStudyAidsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudyAidListing item = otherStudyAids.get(position);
                Intent intent = new Intent(getActivity(), ResourcePreviewActivity.class);
                intent.putExtra("STUDY_AID_LISTING_OBJECT", item);
                intent.putExtra("PARENT_SUBJECT", activity.getParentSubjectId());
                intent.putExtra("STUDY_AID_ORIGIN", origin.name());
                intent.putParcelableArrayListExtra("RELATED_RESOURCES", otherStudyAids);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade,
                        R.anim.slide_out_left_no_fade);
                activity.finish();
            }
        });

        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTabs(v);
            }
        };

        tab1TitleTextView = (TextView) rootView.findViewById(R.id.tv_tab_1_title);
        tab1TitleTextView.setOnClickListener(tabClickListener);

        tab2TitleTextView = (TextView) rootView.findViewById(R.id.tv_tab_2_title);
        tab2TitleTextView.setOnClickListener(tabClickListener);

        playResource = (Button) rootView.findViewById(R.id.btn_play);
        // The activity's loading flag makes taps do nothing while a study aid is being loaded.
        playResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.getLoadingResource()) {
                    activity.setLoadingResource(true);
                    getStudyAid(resourceId);
                }
            }
        });

        otherStudyAidsProgressBar = (ProgressBar) rootView.findViewById(R.id.study_aid_preview_fragment_other_study_aids_progress_bar);

        // Reset here so each newly created view gets one retry per request.
        numberOfStudyAidsBySameAuthorAttempts = 0;
        numberOfRelatedStudyAidAttempts = 0;

        setupTabsAndListView();

        return rootView;
    }

    /**
     * Maps the listing's class string to a placeholder drawable. An empty class leaves the image
     * untouched, and an unknown class is only logged as a non-fatal exception.
     */
    private void setPlaceholderImageView(View rootView) {
        ImageView aidTypePlaceholderImageView = (ImageView) rootView.findViewById(R.id.study_aid_preview_fragment_aid_type_placeholder_image_view);
        if (!TextUtils.isEmpty(listing.getClazz())) {
            if (listing.getClazz().equals("FlashCardDeck")) {
                aidTypePlaceholderImageView.setImageResource(R.drawable.placeholder_flashcards);
            } else if (listing.getClazz().equals("MindMap")) {
                aidTypePlaceholderImageView.setImageResource(R.drawable.placeholder_mindmap);
            } else if (listing.getClazz().equals("Flowchart")) {
                aidTypePlaceholderImageView.setImageResource(R.drawable.placeholder_flowchart);
            } else if (listing.getClazz().equals("Note")) {
                aidTypePlaceholderImageView.setImageResource(R.drawable.placeholder_note);
            } else if (listing.getClazz().equals("Quiz")) {
                aidTypePlaceholderImageView.setImageResource(R.drawable.placeholder_quiz);
            } else if (listing.getClazz().equals("SlideSet")) {
                aidTypePlaceholderImageView.setImageResource(R.drawable.placeholder_slide_set);
            } else {
                CrashlyticsHelper.logNonFatalException(context, new ObdeVanException(String.format("Unexpected study aid type for study aid %s: %s.", listing.getId(), listing.getClazz())));
            }
        }
    }

    /**
     * Disables the avatar and its progress bar so repeated taps are ignored until the lookup ends;
     * the current user's own profile is taken from Globals without a request. Either callback then
     * re-enables them after a delay.
     */
    private void showAuthorProfile() {
        toggleAvatarEnabled(false);
        if (listing.getProfileId() == Globals.profile.getId()) {
            onGetProfileSuccessful(Globals.profile, "Resource Preview");
        } else {
            ProfileService.getProfile(getParentActivity(), listing.getProfileId(), this, "Resource Preview");
        }
    }

    /**
     * Joins tag names with ", ", e.g. names "math" and "algebra" give "math, algebra"; a single
     * tag gets no separator.
     */
    private String buildTagsString(ArrayList<Tag> tags) {
        List<String> tagNames = pluckTagNames(tags);
        StringBuilder tagsString = new StringBuilder();
        for (int i = 0; i < tagNames.size(); i++) {
            if (i > 0) {
                tagsString.append(", ");
            }
            tagsString.append(tagNames.get(i));
        }
        return tagsString.toString();
    }

    private List<String> pluckTagNames(ArrayList<Tag> tags) {
        List<String> tagNames = new ArrayList<>();
        for (Tag aTag : tags) {
            tagNames.add(aTag.getName());
        }
        return tagNames;
    }

    /**
     * Creates the three lists and binds the adapter before any request, so callbacks always find
     * lists and an adapter. For SUBJECTS, tab 1 is filled at once from the parent subject; for the
     * other listed origins it comes from an author request. Tab 2 is always requested as related
     * aids, and any origin without a case throws.
     */
    private void setupTabsAndListView() {
        tab1StudyAids = new ArrayList<>();
        tab2StudyAids = new ArrayList<>();
        otherStudyAids = new ArrayList<>();

        initialiseStudyAidAdapterAndListView();

        int tab1TitleResourceId;
        int tab2TitleResourceId = R.string.study_aid_related_tab_title;

        switch (origin) {
            case SUBJECTS:
                tab1TitleResourceId = R.string.study_aid_subject_tab_title;
                getAndShowStudyAidsInSubject();
                break;
            case SEARCH:
            case FEATURED:
            case RECENTLY_VIEWED:
            case LAUNCH:
                tab1TitleResourceId = R.string.study_aid_author_tab_title;
                requestStudyAidsBySameAuthor();
                break;
            default:
                throw new ObdeVanException(String.format("Unexpected study aid preview origin \"%s\".", origin.name()));

        }

        // Titles are set after the switch, because tab1TitleResourceId is only assigned inside it.
        tab1TitleTextView.setText(tab1TitleResourceId);
        tab2TitleTextView.setText(tab2TitleResourceId);

        requestRelatedStudyAids();

        // Sizes the list view from its children, using the tab row's width.
        UIUtils.setListViewHeightBasedOnChildren(otherStudyAidsListView, tabsLayout.getWidth());
    }

    /**
     * Does nothing once the fragment is no longer added. Otherwise it retries while the counter is
     * below MAX_API_RETRY_ATTEMPTS, or gives up by disabling tab 1. The counter rises right after
     * the request is sent, so the later reply already sees the raised count.
     */
    private void retryStudyAidsBySameAuthorRequest() {
        if (isAdded() && !isDetached()) {
            if (numberOfStudyAidsBySameAuthorAttempts < MAX_API_RETRY_ATTEMPTS) {
                Log.d("ResourcePreviewFragment.retryStudyAidsBySameAuthorRequest", "Retrying by same author request...");
                requestStudyAidsBySameAuthor();
                numberOfStudyAidsBySameAuthorAttempts++;
            } else {
                disableTab1();
            }
        }
    }

    /**
     * Same rule as retryStudyAidsBySameAuthorRequest, using the related counter and disabling tab
     * 2 when the attempts are used up.
     */
    private void retryRelatedStudyAidsRequest() {
        if (isAdded() && !isDetached()) {
            if (numberOfRelatedStudyAidAttempts < MAX_API_RETRY_ATTEMPTS) {
                Log.d("ResourcePreviewFragment.retryRelatedStudyAidsRequest", "Retrying related request...");
                requestRelatedStudyAids();
                numberOfRelatedStudyAidAttempts++;
            } else {
                disableTab2();
            }
        }
    }

    private void requestStudyAidsBySameAuthor() {
        StudyAidHelper.requestStudyAidsBySameAuthor(context, resourceId, studyAidsBySameAuthorHandler);
    }

    private void requestRelatedStudyAids() {
        StudyAidHelper.requestRelatedStudyAids(context, resourceId, relatedStudyAidsHandler);
    }

    /**
     * Builds a new adapter over otherStudyAids and stores it on the activity, where
     * updateOtherResourcesListView later notifies it.
     */
    private void initialiseStudyAidAdapterAndListView() {
        activity.resourceListAdapter = new ResourceListAdapter(
                context, R.layout.list_item_resource,
                otherStudyAids);

        otherStudyAidsListView.setAdapter(activity.resourceListAdapter);
    }

    /**
     * Fills tab 1 at once, so the progress bar is hidden immediately. An empty result disables tab
     * 1, which moves to tab 2 while tab 2 is still enabled.
     */
    private void getAndShowStudyAidsInSubject() {
        otherStudyAidsProgressBar.setVisibility(View.GONE);
        otherStudyAidsListView.setVisibility(View.VISIBLE);

        // Assigns a new list object here, while the other updates change the existing lists in
        // place.
        tab1StudyAids = StudyAidHelper.getAllStudyAidsInSubject(parentSubjectId, listing);

        Log.d("ResourcePreviewFragment.getAndShowStudyAidsInSubject", String.format("Loaded %s study aids in same subject as study aid %s (\"%s\").", tab1StudyAids.size(), listing.getId(), listing.getName()));

        if (tab1StudyAids.isEmpty()) {
            disableTab1();
        }

        otherStudyAids.clear();
        otherStudyAids.addAll(tab1StudyAids);
    }

    /**
     * Keeps the author's aids except the one being previewed and refreshes the shown list only
     * when tab 1 is selected; a null or empty reply disables tab 1. Nothing happens once the
     * fragment is no longer added.
     */
    private void onStudyAidsBySameAuthorLoaded(ArrayList<StudyAidListing> studyAidsBySameAuthor) {
        if (isAdded() && !isDetached()) {
            Log.d("ResourcePreviewFragment.onStudyAidsBySameAuthorLoaded", "Entered");
            if (studyAidsBySameAuthor != null && !studyAidsBySameAuthor.isEmpty()) {
                ArrayList<StudyAidListing> studyAidsToShow = new ArrayList<>();

                // Remove current study aid from this list as we don't want it to appear in the list.
                for (StudyAidListing studyAid : studyAidsBySameAuthor) {
                    if (studyAid.getId() != listing.getId()) {
                        studyAidsToShow.add(studyAid);
                    }
                }

                Log.d("ResourcePreviewFragment.onStudyAidsBySameAuthorLoaded", String.format("Loaded %s study aids with the same author (%s) as study aid %s (\"%s\").", studyAidsToShow.size(), listing.getAuthorName(), listing.getId(), listing.getName()));
                tab1StudyAids.clear();
                tab1StudyAids.addAll(studyAidsToShow);
                // While tab 2 is showing, the data waits in tab1StudyAids until switchTabs copies
                // it in.
                if (tab1Selected) {
                    updateOtherResourcesListView(tab1StudyAids);
                }
            } else {
                disableTab1();
            }
        }
    }

    /**
     * Same rule as onStudyAidsBySameAuthorLoaded, for related aids: the result goes to
     * tab2StudyAids and is shown only when tab 2 is selected.
     */
    private void onRelatedStudyAidsLoaded(ArrayList<StudyAidListing> relatedStudyAids) {
        if (isAdded() && !isDetached()) {
            if (relatedStudyAids != null && !relatedStudyAids.isEmpty()) {
                ArrayList<StudyAidListing> studyAidsToShow = new ArrayList<>();

                // Remove current study aid from this list as we don't want it to appear in the list.
                for (StudyAidListing studyAid : relatedStudyAids) {
                    if (studyAid.getId() != listing.getId()) {
                        studyAidsToShow.add(studyAid);
                    }
                }

                Log.d("ResourcePreviewFragment.onRelatedStudyAidsLoaded", String.format("Loaded %s related study aids for study aid %s (\"%s\").", studyAidsToShow.size(), listing.getId(), listing.getName()));
                tab2StudyAids.clear();
                tab2StudyAids.addAll(studyAidsToShow);
                if (!tab1Selected) {
                    updateOtherResourcesListView(tab2StudyAids);
                }
            } else {
                disableTab2();
            }
        }
    }

    /**
     * Greys out tab 1 and moves to tab 2 while tab 2 is still enabled; once both are disabled,
     * both titles fade to invisible.
     */
    private void disableTab1() {
        tab1TitleTextView.setEnabled(false);
        tab1TitleTextView.setBackgroundColor(context.getResources().getColor(R.color.tab_background_disabled));
        tab1TitleTextView.setTextColor(context.getResources().getColor(R.color.tab_text_disabled));

        // switchTabs does nothing here if tab 2 is already selected.
        if (tab2TitleTextView.isEnabled()) {
            switchTabs(tab2TitleTextView);
        } else {
            AnimationHelper.toggleViewVisibility(context, tab1TitleTextView, View.INVISIBLE, AnimationType.FADE);
            AnimationHelper.toggleViewVisibility(context, tab2TitleTextView, View.INVISIBLE, AnimationType.FADE);
        }
    }

    /**
     * Same rule as disableTab1, with the tabs swapped.
     */
    private void disableTab2() {
        tab2TitleTextView.setEnabled(false);
        tab2TitleTextView.setBackgroundColor(context.getResources().getColor(R.color.tab_background_disabled));
        tab2TitleTextView.setTextColor(context.getResources().getColor(R.color.tab_text_disabled));

        if (tab1TitleTextView.isEnabled()) {
            switchTabs(tab1TitleTextView);
        } else {
            AnimationHelper.toggleViewVisibility(context, tab1TitleTextView, View.INVISIBLE, AnimationType.FADE);
            AnimationHelper.toggleViewVisibility(context, tab2TitleTextView, View.INVISIBLE, AnimationType.FADE);
        }
    }

    /**
     * Refills the list in place and notifies the adapter, then resizes the list view for the new
     * number of rows.
     */
    private void updateOtherResourcesListView(ArrayList<StudyAidListing> studyAidsToDisplay) {
        otherStudyAids.clear();
        otherStudyAids.addAll(studyAidsToDisplay);
        activity.resourceListAdapter.notifyDataSetChanged();
        UIUtils.setListViewHeightBasedOnChildren(otherStudyAidsListView, tabsLayout.getWidth());
    }

    /**
     * Sends the rating as a string property, e.g. 4.5 becomes {"rating":"4.5"}, in a POST to the
     * rate URL for resourceId. The reply goes to UpdateRatingHandler, which shows the new total.
     */
    protected void updateRating(float rating) {
        Log.d("updateRating()", "float rating = " + rating);
        JsonObject body = new JsonObject();
        body.addProperty("rating", String.valueOf(rating));

        String url = EnvironmentHelper.getRateStudyAidUrl(resourceId);
        ApiClient.getInstance().doCallWithJsonBody(context, url, "POST", true, body, null, updateRatingHandler);
    }

    /**
     * Looks for the study aid's JSON in the local database and calls the service only when none is
     * stored. The remote reply is read from its "study_aid" object, stored in Globals as the
     * temporary study aid and opened if it parsed; the local path opens it without storing it. The
     * finally block clears the loading flag as soon as this method returns, while the remote reply
     * is handled later in onResponse.
     */
    private void getStudyAid(int id) {
        String json = Globals.getDatabaseHelper(getActivity()).getStudyAidJSON(id);
        try {
            if (TextUtils.isEmpty(json)) {
                ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(getActivity());
                final Call<ResponseBody> call = obdeVanService.getStudyAid(id);
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> callResponse) {

                        try {
                            JSONObject response = new JSONObject(callResponse.body().string());
                            final JSONObject jsonAid = response.optJSONObject("study_aid");

                            final StudyAid studyAid = Globals.getStudyAidFromJSON(jsonAid);
                            Globals.setTempStudyAidHolder(studyAid);

                            if (null != studyAid) {
                                openStudyAid(studyAid);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            } else {
                JSONObject jsonAid = new JSONObject(json);
                final StudyAid studyAid = Globals.getStudyAidFromJSON(jsonAid);
                if (null != studyAid) {
                    openStudyAid(studyAid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.setLoadingResource(false);
        }
    }

    /**
     * Clears the loading flag before starting the player, so the play button responds again; the
     * intent comes from PlayStudyAidHelper.
     */
    public void openStudyAid(StudyAid studyAid) {
        Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(activity, studyAid);

        activity.setLoadingResource(false);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }

    /**
     * Acts only when the tapped tab is not already selected. A non-empty target list is copied
     * into otherStudyAids and a fresh adapter is bound; an empty one leaves the cleared list and
     * notifies the current adapter, so no rows are shown. The other tab's colour is changed only
     * while it is enabled, so a disabled tab keeps its disabled colour.
     */
    public void switchTabs(View tab) {
        switch (tab.getId()) {
            case R.id.tv_tab_1_title:
                if (!tab1Selected) {
                    otherStudyAids.clear();
                    if (tab1StudyAids != null && !tab1StudyAids.isEmpty()) {
                        otherStudyAids.addAll(tab1StudyAids);
                        initialiseStudyAidAdapterAndListView();
                    } else if (otherStudyAidsListView.getAdapter() != null) {
                        ((BaseAdapter) otherStudyAidsListView.getAdapter()).notifyDataSetChanged();
                    }
                    tab1TitleTextView.setBackgroundColor(getResources().getColor(R.color.tabSelected));
                    if (tab2TitleTextView.isEnabled()) {
                        tab2TitleTextView.setBackgroundColor(getResources().getColor(R.color.tabUnselected));
                    }
                    tab1Selected = true;
                    UIUtils.setListViewHeightBasedOnChildren(otherStudyAidsListView, tabsLayout.getWidth());
                }
                break;
            case R.id.tv_tab_2_title:
                if (tab1Selected) {
                    otherStudyAids.clear();
                    if (tab2StudyAids != null && !tab2StudyAids.isEmpty()) {
                        otherStudyAids.addAll(tab2StudyAids);
                        initialiseStudyAidAdapterAndListView();
                    } else if (otherStudyAidsListView.getAdapter() != null) {
                        ((BaseAdapter) otherStudyAidsListView.getAdapter()).notifyDataSetChanged();
                    }
                    if (tab1TitleTextView.isEnabled()) {
                        tab1TitleTextView.setBackgroundColor(getResources().getColor(R.color.tabUnselected));
                    }
                    tab2TitleTextView.setBackgroundColor(getResources().getColor(R.color.tabSelected));
                    tab1Selected = false;
                    UIUtils.setListViewHeightBasedOnChildren(otherStudyAidsListView, tabsLayout.getWidth());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs the view event under the given origin, opens ProfileActivity with the profile, then
     * schedules the avatar to be enabled again.
     */
    @Override
    public void onGetProfileSuccessful(Profile profile, String origin) {
        trackEvent("User", "View User Profile", origin);

        Intent profileActivityIntent = new Intent(getParentActivity(), ProfileActivity.class);
        profileActivityIntent.putExtra("PROFILE", profile);
        startActivity(profileActivityIntent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);

        afterGetProfileFinished();
    }

    /**
     * A failed lookup still re-enables the avatar, so it does not stay disabled.
     */
    @Override
    public void onGetProfileFailed() {
        afterGetProfileFinished();
    }

    /**
     * No invites are sent from this fragment, so both invite callbacks are empty.
     */
    @Override
    public void onSendFriendInviteSuccessful(SendFriendInviteResponse response, int profileId, String origin) {
    }

    @Override
    public void onSendFriendInviteFailed(int profileId) {
    }

    /**
     * Returns the activity cast in onCreateView; it is null before that call.
     */
    @Override
    public BaseActivity getParentActivity() {
        return activity;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_preview;
    }

    private void toggleAvatarEnabled(boolean enabled) {
        authorAvatarImageView.setEnabled(enabled);
        authorAvatarProgressBar.setEnabled(enabled);
    }

    /**
     * Re-enables the avatar one second later on the calling thread's looper, so taps during that
     * second are ignored by the disabled views.
     */
    private void afterGetProfileFinished() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleAvatarEnabled(true);
            }
        }, 1000);
    }

}
