/*
 * Drives the onboarding wizard step by step. Each test writes a JSON file of onboarding lists,
 * loads it and an account into the test server's store, signs in through the form, and builds
 * OnboardingActivity from the intent that login started. The profile JSON, meaning
 * registration_step and the fields already filled, decides which step fragment comes up first.
 * Every step is shown in one fragment container: helpers wait for a given fragment class to be
 * resumed, click and type in its views, and settle the main looper after each click. Assertions
 * read the stored profile back through OnboardingStoreView using userId.
 */
package com.valrevex.android.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevan.android.library.fragments.onboarding.InterestsStepFragment;
import com.obdevan.android.library.fragments.onboarding.PlaceAndLevelsStepFragment;
import com.obdevan.android.library.fragments.onboarding.SubjectsStepFragment;
import com.obdevan.android.library.fragments.onboarding.UserTypeStepFragment;
import com.obdevan.android.library.fragments.onboarding.YourDetailsStepFragment;
import com.obdevan.android.library.onboarding.OnboardingChooseCountryActivity;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;
import com.valrevex.android.activities.OnboardingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import server.OnboardingStoreView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingJobsTest extends AppTestBase {

    /**
     * LEVELS offers two levels to pick. NO_LEVELS has show false and an empty list, and with it
     * the tests expect step 1 to open the interests step directly.
     */
    private static final String LEVELS = "{\"label\":\"Levels\",\"add_label\":\"Add a level\",\"list\":[\"Secondary\",\"University\"]}";
    private static final String NO_LEVELS = "{\"label\":\"Levels\",\"show\":false,\"list\":[]}";

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards; newFile fails
     * if the name already exists, so logInToOnboarding can run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private int userId;

    /** Seeds the onboarding lists and an account, logs in through the form and opens the screen the login starts. */
    private OnboardingActivity logInToOnboarding(String profileJson, String levels) throws Exception {
        File data = folder.newFile("onboarding.json");
        // Two countries, so list row 1 is the second one; three user types, one per
        // classification; one subject carrying an exam level; and exam_level_required true, which
        // the subjects step enforces.
        Files.write(data.toPath(), ("{\"onboarding\":{"
                + "\"countries\":[{\"code\":\"IE\",\"name\":\"Ireland\"},{\"code\":\"GB\",\"name\":\"United Kingdom\"}],"
                + "\"user_types\":[{\"id\":1,\"name\":\"Secondary student\",\"classification\":\"student\"},"
                + "{\"id\":2,\"name\":\"Teacher\",\"classification\":\"educator\"},"
                + "{\"id\":3,\"name\":\"Engineer\",\"classification\":\"professional\"}],"
                + "\"levels\":" + levels + ","
                + "\"interests\":{\"label\":\"Interests\",\"add_label\":\"Add an interest\",\"list\":[\"Science\",\"History\"]},"
                + "\"subjects\":[{\"id\":1,\"name\":\"Biology\",\"exam_level\":\"Higher\"}],"
                + "\"exam_level_required\":true}}").getBytes(StandardCharsets.UTF_8));
        server.store().load(data);
        userId = server.store().addAccount("ann@studyapp.example", "secret-1", profileJson);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("login form", () -> login.findViewById(R.id.et_email).isShown());
        ((EditText) login.findViewById(R.id.et_email)).setText("ann@studyapp.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret-1");
        // logIn is called directly with the sign-in button as its view argument, the way a click
        // handler receives it.
        login.logIn(login.findViewById(R.id.btn_signIn));
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent and succeeds only when it targets
        // OnboardingActivity.
        waitFor("onboarding", () -> {
            next[0] = nextStartedActivity(login);
            return next[0] != null && OnboardingActivity.class.getName().equals(next[0].getComponent().getClassName());
        });
        return Robolectric.buildActivity(OnboardingActivity.class, next[0]).setup().get();
    }

    /**
     * Waits until the container holds an instance of step and that fragment is resumed, then
     * settles so that entry animations and pending replies finish before its views are touched.
     */
    private <T extends Fragment> T waitForStep(OnboardingActivity activity, Class<T> step) {
        waitFor(step.getSimpleName(), () -> step.isInstance(currentStep(activity)) && currentStep(activity).isResumed());
        settle();
        return step.cast(currentStep(activity));
    }

    private static Fragment currentStep(OnboardingActivity activity) {
        // Returns the fragment currently in the container, or null before the first step;
        // isInstance(null) is false, so waitForStep keeps polling.
        return activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_activity_fragment_container);
    }

    /** Lets animations end and any reply that was sent arrive. */
    private void settle() {
        // Ten rounds of advancing the main looper clock by 100 ms and sleeping 30 ms: one second
        // of looper time and about 300 ms of real time, so replies from background threads can be
        // posted and run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void clickRow(ListView list, int position) {
        // getChildAt indexes only laid-out children, so the adapter position is shifted by the
        // first visible one: position 3 with first visible 2 is child 1. A row scrolled out of
        // view is null and fails the assertion.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " laid out", row);
        // The id comes from the adapter, so listeners see the same id a real tap would pass.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    private void click(Fragment step, int id) {
        // getView is non-null only after the fragment has created its view, which is why tests go
        // through waitForStep first.
        step.getView().findViewById(id).performClick();
        settle();
    }

    /**
     * Does not settle: the tests read Next's enabled state right after typing.
     */
    private static void type(Fragment step, int id, String text) {
        ((TextView) step.getView().findViewById(id)).setText(text);
    }

    /** Types into the new subject row (the subject list rows use the same ids). */
    private static void typeNewSubject(Fragment step, int id, String text) {
        // List rows reuse these ids, so the lookup is scoped to the new-subject row; a lookup on
        // the whole fragment could reach a list row instead.
        View newSubject = step.getView().findViewById(R.id.onboarding_subjects_fragment_new_subject_view);
        ((TextView) newSubject.findViewById(id)).setText(text);
    }

    private void clickNewSubjectButton(Fragment step) {
        // Scoped to the new-subject row for the same reason as typeNewSubject.
        step.getView().findViewById(R.id.onboarding_subjects_fragment_new_subject_view)
                .findViewById(R.id.onboarding_subject_list_item_button).performClick();
        settle();
    }

    private static View nextButton(Fragment step) {
        return step.getView().findViewById(R.id.nextButton);
    }

    private JsonObject stored() {
        // Reads the profile from the store on each call, so every assertion sees the latest state.
        return OnboardingStoreView.storedProfile(server, userId);
    }

    @Test
    public void enterNameAndCountry() throws Exception {
        // Step 0 with no name stored opens the details step.
        OnboardingActivity activity = logInToOnboarding("{\"registration_step\":0}", LEVELS);
        YourDetailsStepFragment details = waitForStep(activity, YourDetailsStepFragment.class);

        // The location row starts the country chooser; the test builds that chooser itself and
        // hands its result back by hand.
        click(details, R.id.locationLayout);
        Intent chooserIntent = nextStartedActivity(activity);
        assertEquals(OnboardingChooseCountryActivity.class.getName(), chooserIntent.getComponent().getClassName());
        OnboardingChooseCountryActivity chooser = Robolectric.buildActivity(OnboardingChooseCountryActivity.class, chooserIntent).setup().get();
        // Row 1 is the second country in the seeded list.
        clickRow((ListView) chooser.findViewById(R.id.custom_list), 1);
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result intent to the activity as the answer to the request that
        // started the chooser.
        shadowOf(activity).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("United Kingdom", ((TextView) details.getView().findViewById(R.id.countryText)).getText().toString());

        // Without a last name Next stays off and sends nothing.
        type(details, R.id.first_name, "Ann");
        assertFalse(nextButton(details).isEnabled());
        click(details, R.id.nextButton);
        assertTrue(currentStep(activity) instanceof YourDetailsStepFragment);
        // Nothing was sent to the server either.
        assertFalse(stored().has("first_name"));

        type(details, R.id.last_name, "Lee");
        assertTrue(nextButton(details).isEnabled());
        click(details, R.id.nextButton);

        waitForStep(activity, UserTypeStepFragment.class);
        assertEquals("Ann", stored().get("first_name").getAsString());
        assertEquals("Lee", stored().get("last_name").getAsString());
        assertEquals("GB", stored().get("country_code").getAsString());
        // After the details step, registration_step is still 0 in the stored profile.
        assertEquals(0, stored().get("registration_step").getAsInt());
    }

    @Test
    public void pickUserTypeAndSubtype() throws Exception {
        // Step 0 with name and country already stored opens the user type step directly.
        OnboardingActivity activity = logInToOnboarding(
                "{\"registration_step\":0,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"country_code\":\"IE\"}", LEVELS);
        UserTypeStepFragment userType = waitForStep(activity, UserTypeStepFragment.class);

        // Choosing the educator classification lists only that classification's user type, so the
        // list holds one row.
        click(userType, R.id.fragment_onboarding_user_type_educator);
        ListView subtypes = (ListView) userType.getView().findViewById(R.id.fragment_onboarding_user_type_subtype_list);
        assertEquals(1, subtypes.getCount());
        assertEquals("Teacher", textOf(subtypes).trim());

        // A classification without a subtype is not enough.
        click(userType, R.id.fragment_onboarding_user_type_student);
        assertFalse(nextButton(userType).isEnabled());
        click(userType, R.id.nextButton);
        assertTrue(currentStep(activity) instanceof UserTypeStepFragment);
        assertFalse(stored().has("user_type_id"));

        // After switching to student, the list holds only that classification's type, and row 0 is
        // user type id 1.
        assertEquals("Secondary student", textOf(subtypes).trim());
        clickRow(subtypes, 0);
        assertTrue(nextButton(userType).isEnabled());
        click(userType, R.id.nextButton);

        waitForStep(activity, PlaceAndLevelsStepFragment.class);
        assertEquals(1, stored().get("user_type_id").getAsInt());
        assertEquals("student", stored().get("user_classification").getAsString());
        // This step moves registration_step to 1.
        assertEquals(1, stored().get("registration_step").getAsInt());
    }

    @Test
    public void pickLevelsAndAddOwn() throws Exception {
        // Step 1 with LEVELS opens the place and levels step, listing both seeded levels.
        OnboardingActivity activity = logInToOnboarding(
                "{\"registration_step\":1,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"country_code\":\"IE\"}", LEVELS);
        PlaceAndLevelsStepFragment levels = waitForStep(activity, PlaceAndLevelsStepFragment.class);
        ListView list = (ListView) levels.getView().findViewById(R.id.onboarding_place_and_levels_fragment_level_list_view);
        View newLevel = levels.getView().findViewById(R.id.onboarding_option_new_level_view);
        assertEquals(2, list.getCount());
        assertFalse(nextButton(levels).isEnabled());

        // An empty new level just closes the add row.
        click(levels, R.id.onboarding_place_and_levels_fragment_add_level_view);
        assertEquals(View.VISIBLE, newLevel.getVisibility());
        // Pressing the add button with empty text closes the add row and adds nothing.
        click(levels, R.id.onboarding_option_new_list_item_button);
        assertTrue(newLevel.getVisibility() != View.VISIBLE);
        assertEquals(2, list.getCount());

        // A level that is already listed is not added twice.
        click(levels, R.id.onboarding_place_and_levels_fragment_add_level_view);
        // The seeded list has "University"; this lower-case entry is still not added, so the
        // duplicate check ignores case.
        type(levels, R.id.onboarding_option_new_list_item_edit_text, "university");
        click(levels, R.id.onboarding_option_new_list_item_button);
        assertEquals(2, list.getCount());

        type(levels, R.id.onboarding_option_new_list_item_edit_text, "Sixth form");
        // A new level is added and counts as chosen, which turns Next on; row 0 then adds the
        // first seeded level.
        click(levels, R.id.onboarding_option_new_list_item_button);
        assertEquals(3, list.getCount());
        assertTrue(nextButton(levels).isEnabled());
        clickRow(list, 0);
        click(levels, R.id.nextButton);

        waitForStep(activity, InterestsStepFragment.class);
        // Saved as a JSON array, with the picked seeded level before the added one.
        assertEquals("[\"Secondary\",\"Sixth form\"]", stored().get("levels").toString());
        assertEquals(2, stored().get("registration_step").getAsInt());
    }

    @Test
    public void pickInterestsAndAddOwn() throws Exception {
        OnboardingActivity activity = logInToOnboarding(
                "{\"registration_step\":1,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"country_code\":\"IE\"}", NO_LEVELS);
        InterestsStepFragment interests = waitForStep(activity, InterestsStepFragment.class);
        ListView list = (ListView) interests.getView().findViewById(R.id.onboarding_interests_fragment_interest_list_view);
        assertEquals(2, list.getCount());
        assertFalse(nextButton(interests).isEnabled());

        // Picking row 0 selects the first seeded interest and turns Next on.
        clickRow(list, 0);
        assertTrue(nextButton(interests).isEnabled());

        // Empty and already listed interests are ignored.
        click(interests, R.id.onboarding_interests_fragment_add_interest_view);
        click(interests, R.id.onboarding_option_new_list_item_button);
        // Matches the seeded "History" apart from case, so the count stays at two.
        type(interests, R.id.onboarding_option_new_list_item_edit_text, "HISTORY");
        click(interests, R.id.onboarding_option_new_list_item_button);
        assertEquals(2, list.getCount());
        type(interests, R.id.onboarding_option_new_list_item_edit_text, "Chess");
        click(interests, R.id.onboarding_option_new_list_item_button);
        assertEquals(3, list.getCount());
        click(interests, R.id.nextButton);

        waitForStep(activity, SubjectsStepFragment.class);
        // The picked seeded interest comes first, then the added one.
        assertEquals("[\"Science\",\"Chess\"]", stored().get("interests").toString());
    }

    @Test
    public void addSubjectsAndFinish() throws Exception {
        OnboardingActivity activity = logInToOnboarding(
                "{\"registration_step\":2,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"subject_quota\":5}", LEVELS);
        SubjectsStepFragment subjects = waitForStep(activity, SubjectsStepFragment.class);
        ListView list = (ListView) subjects.getView().findViewById(R.id.onboarding_subjects_fragment_subject_list_view);
        assertEquals(1, list.getCount());

        // The exam level is required here: without it nothing is added.
        click(subjects, R.id.onboarding_subjects_fragment_add_subject_view);
        typeNewSubject(subjects, R.id.onboarding_subject_list_item_name_edit_text, "Chemistry");
        clickNewSubjectButton(subjects);
        // The toast uses the app's exam-level-required message.
        assertEquals(activity.getString(R.string.onboarding_exam_level_required_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        typeNewSubject(subjects, R.id.onboarding_subject_list_item_exam_level_edit_text, "Higher");
        clickNewSubjectButton(subjects);
        assertEquals(2, list.getCount());

        // A subject already in the list is not added twice.
        click(subjects, R.id.onboarding_subjects_fragment_add_subject_view);
        // Matches the seeded "Biology" apart from case, so the count stays at two.
        typeNewSubject(subjects, R.id.onboarding_subject_list_item_name_edit_text, "biology");
        typeNewSubject(subjects, R.id.onboarding_subject_list_item_exam_level_edit_text, "Higher");
        clickNewSubjectButton(subjects);
        assertEquals(2, list.getCount());

        // Clicked without settling, so the next line can catch Next disabled while the final
        // request is in flight.
        nextButton(subjects).performClick();
        assertFalse(nextButton(subjects).isEnabled());
        waitFor("home", () -> {
            Intent next = nextStartedActivity(activity);
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Finishing the wizard stores registration_step 3.
        assertEquals(3, stored().get("registration_step").getAsInt());
        // The added subject is expected at index 1 of the stored subject rows, after the seeded
        // one.
        List<JsonObject> rows = OnboardingStoreView.subjectsOf(server, userId);
        assertEquals(2, rows.size());
        assertEquals("Chemistry", rows.get(1).get("name").getAsString());
        assertEquals("Higher", rows.get(1).get("exam_level").getAsString());
    }

    @Test
    public void ownInterestAloneIsEnoughToGoOn() throws Exception {
        // Same start as pickInterestsAndAddOwn, but only an added interest is chosen and no listed
        // one.
        OnboardingActivity activity = logInToOnboarding(
                "{\"registration_step\":1,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"country_code\":\"IE\"}", NO_LEVELS);
        InterestsStepFragment interests = waitForStep(activity, InterestsStepFragment.class);

        click(interests, R.id.onboarding_interests_fragment_add_interest_view);
        type(interests, R.id.onboarding_option_new_list_item_edit_text, "Chess");
        click(interests, R.id.onboarding_option_new_list_item_button);
        assertTrue(nextButton(interests).isEnabled());
        click(interests, R.id.nextButton);

        waitForStep(activity, SubjectsStepFragment.class);
        assertEquals("[\"Chess\"]", stored().get("interests").toString());
    }
}
