/*
 * Robolectric tests for the quiz player and its result screen. Each test stores a quiz through
 * playIntent and opens it with open(). answerAndSubmit taps an answer by its label, submits, and
 * returns the intent for the screen that follows. Scores and attempts are then read from the fake
 * server's attempts rows. Results are built from that intent to test review, retry and limited
 * attempts.
 */
package com.valrevex.android.players;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.quiz.QuizActivity;
import com.valrevex.android.quiz.QuizResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QuizJobsTest extends PlayerTestBase {

    /**
     * impl and questions are spliced in as raw JSON, so callers pass valid JSON text such as "{}"
     * or "[]".
     */
    private static String quiz(String impl, String questions) {
        return "{\"author_id\":1,\"clazz\":\"Quiz\",\"title\":\"Cell quiz\",\"published\":true,\"quiz_impl\":" + impl
                + ",\"questions\":" + questions + "}";
    }

    /**
     * One multiple-choice question worth 1 point; "Nucleus" is the only correct answer.
     */
    private static final String ONE_QUESTION = "[{\"id\":11,\"type\":\"MultipleChoiceQuestion\",\"question\":\"Where is the DNA kept?\","
            + "\"score\":1,\"position\":1,\"answers\":[{\"id\":111,\"answer\":\"Nucleus\",\"is_correct\":true,\"position\":1},"
            + "{\"id\":112,\"answer\":\"Cell wall\",\"is_correct\":false,\"position\":2}]}]";

    private QuizActivity open(Intent intent) {
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        waitFor("quiz shown", () -> true);
        return activity;
    }

    private Intent answerAndSubmit(QuizActivity activity) {
        return answerAndSubmit(activity, "Nucleus");
    }

    /**
     * The label's parent is clicked because that row view, not the TextView, takes the tap. The
     * one-element array lets the lambda store the intent it polls for, since a lambda cannot
     * assign a local.
     */
    private Intent answerAndSubmit(QuizActivity activity, String answer) {
        waitFor("answers", () -> viewWithText(activity.getWindow().getDecorView(), answer) != null);
        ((View) viewWithText(activity.getWindow().getDecorView(), answer).getParent()).performClick();
        activity.submitResults(activity.findViewById(R.id.btn_submit));
        Intent[] result = new Intent[1];
        waitFor("result screen", () -> (result[0] = nextStartedActivity(activity)) != null);
        return result[0];
    }

    @Test
    public void takeQuizAndSeeResult() throws Exception {
        // Answer viewing is on, so the result screen offers review.
        QuizActivity activity = open(playIntent(quiz("{\"allow_answer_viewing\":true}", ONE_QUESTION)));

        Intent result = answerAndSubmit(activity);

        assertEquals(QuizResultActivity.class.getName(), result.getComponent().getClassName());
        QuizResultActivity resultActivity = Robolectric.buildActivity(QuizResultActivity.class, result).setup().get();
        // One correct answer out of one question gives 100%, and exactly one attempt is stored.
        assertEquals("100%", ((TextView) resultActivity.findViewById(R.id.tv_percentage)).getText().toString());
        assertEquals(1, server.store().where("attempts", a -> true).size());
    }

    @Test
    public void aRightTrueOrFalseAnswerCounts() throws Exception {
        // A true-or-false question has an empty answers list; the test taps the "True" label
        // instead.
        QuizActivity activity = open(playIntent(quiz("{}", "[{\"id\":12,\"type\":\"TrueOrFalseQuestion\","
                + "\"question\":\"Cells have a nucleus.\",\"score\":1,\"position\":1,\"true_or_false\":true,\"answers\":[]}]")));

        answerAndSubmit(activity, "True");

        waitFor("attempt stored", () -> server.store().where("attempts", a -> true).size() == 1);
        // The stored total_score equals the question's score of 1.
        assertEquals(1, server.store().where("attempts", a -> true).get(0).get("total_score").getAsInt());
    }

    @Test
    public void emptyQuizShowsMessage() throws Exception {
        // An empty questions array shows the empty-quiz message instead of questions.
        QuizActivity activity = open(playIntent(quiz("{}", "[]")));

        assertEquals(activity.getString(R.string.empty_quiz),
                ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void refusedAssessmentShowsServerMessageAndRetry() throws Exception {
        // The quiz allows one attempt. Seeding an attempt for this user and aid uses it up, so the
        // server refuses the next submission. The intent is built first because aidId is set by
        // playIntent.
        Intent intent = playIntent(quiz("{\"limit_attempts\":true,\"allowed_attempts\":1}", ONE_QUESTION));
        server.store().add("attempts", "{\"user_id\":" + userId + ",\"study_aid_id\":" + aidId + "}");
        QuizActivity activity = open(intent);
        activity.startLimitedAttemptsQuiz(activity.findViewById(R.id.btn_limited_attempts_begin));
        waitFor("answers", () -> viewWithText(activity.getWindow().getDecorView(), "Nucleus") != null);
        ((View) viewWithText(activity.getWindow().getDecorView(), "Nucleus").getParent()).performClick();

        activity.submitResults(activity.findViewById(R.id.btn_submit));

        // The refusal shows the server's text in the limited-attempts layout and relabels its
        // button to retry.
        waitFor("refusal", () -> activity.findViewById(R.id.layout_limited_attempts).getVisibility() == View.VISIBLE);
        assertEquals("You have used all your attempts at this quiz",
                ((TextView) activity.findViewById(R.id.tv_limited_attempts)).getText().toString());
        assertEquals(activity.getString(R.string.label_retry_quiz),
                ((TextView) activity.findViewById(R.id.btn_limited_attempts_begin)).getText().toString());
        // No result screen is started after a refused submission.
        assertNull(nextStartedActivity(activity));
    }

    @Test
    public void retryRestartsQuizAndReviewOpensItInReview() throws Exception {
        QuizActivity activity = open(playIntent(quiz("{\"allow_answer_viewing\":true}", ONE_QUESTION)));
        // The result screen is built from the intent that submitting started.
        QuizResultActivity result = Robolectric.buildActivity(QuizResultActivity.class, answerAndSubmit(activity)).setup().get();

        result.review(result.findViewById(R.id.btn_review));
        Intent review = nextStartedActivity(result);
        // Review reopens the quiz with the isReview extra, and in that mode the end-review button
        // is shown.
        assertTrue(review.getBooleanExtra("isReview", false));
        QuizActivity reviewActivity = open(review);
        assertEquals(View.VISIBLE, reviewActivity.findViewById(R.id.btn_end_review).getVisibility());

        // Retry is called with a null view. It starts a fresh QuizActivity and finishes the result
        // screen, and the new quiz shows its submit button again.
        result.retry(null);
        Intent retry = nextStartedActivity(result);
        assertEquals(QuizActivity.class.getName(), retry.getComponent().getClassName());
        assertTrue(result.isFinishing());
        QuizActivity again = open(retry);
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void reviewNotOfferedWhenAnswerViewingIsOff() throws Exception {
        QuizActivity activity = open(playIntent(quiz("{\"allow_answer_viewing\":false}", ONE_QUESTION)));
        QuizResultActivity result = Robolectric.buildActivity(QuizResultActivity.class, answerAndSubmit(activity)).setup().get();

        // With answer viewing off, the review button is not visible, and calling review directly
        // starts nothing.
        assertTrue(result.findViewById(R.id.btn_review).getVisibility() != View.VISIBLE);
        result.review(result.findViewById(R.id.btn_review));
        assertNull(nextStartedActivity(result));
    }

    @Test
    public void aTappedAgainAnswerIsNoLongerChosen() throws Exception {
        QuizActivity activity = open(playIntent(quiz("{}", ONE_QUESTION)));
        waitFor("answers", () -> viewWithText(activity.getWindow().getDecorView(), "Nucleus") != null);
        View nucleus = (View) viewWithText(activity.getWindow().getDecorView(), "Nucleus").getParent();
        // Tapping the answer once here and once more inside answerAndSubmit deselects it. The quiz
        // is submitted unanswered, so total_score is 0.
        nucleus.performClick();

        answerAndSubmit(activity, "Nucleus");

        waitFor("attempt stored", () -> server.store().where("attempts", a -> true).size() == 1);
        assertEquals(0, server.store().where("attempts", a -> true).get(0).get("total_score").getAsInt());
    }
}
