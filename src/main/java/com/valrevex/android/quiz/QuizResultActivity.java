/*
 * Shows the end-of-quiz result screen. It reads the finished quiz's questions, submitted answers,
 * score and timing from the launching Intent, then fills in the percentage, points,
 * incorrect-count and optional elapsed-time texts and draws a two-slice pie chart. onCreate must
 * call parseIntent before anything else reads the fields, because the totals, the maximum score
 * and the per-question answer maps are built there. review hands the submitted answers, the
 * correct-answer map keyed by question id and the right/wrong flags back to QuizActivity, while
 * retry starts QuizActivity with no extras. A nested Handler checks that a response carried in a
 * Message parses as JSON and logs any failure.
 */
package com.valrevex.android.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Answer;
import com.obdevan.android.library.model.Question;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONObject;

/**
 * The QuizResultActivity class represents the results page, which is shown to the user after
 * they finish their interaction with the questions.
 */
public class QuizResultActivity extends BaseActivity {

    //==============================================================================================
    // Constant Fields
    //==============================================================================================

    public static final String TYPE = "type";

    /**
     * Extra keys shared with whatever launches this screen and with QuizActivity in review mode;
     * sender and receiver must use the same strings.
     */
    public static final String INTENT_EXTRA_QUESTIONS = "QUESTIONS";
    public static final String INTENT_EXTRA_ANSWERS = "ANSWERS";
    public static final String INTENT_EXTRA_CORRECT_ANSWERS = "CORRECT_ANSWERS";
    public static final String INTENT_EXTRA_ACTUAL_SCORE = "ACTUAL_SCORE";
    public static final String INTENT_EXTRA_TOTAL_CORRECT_ANSWERS = "TOTAL_CORRECT_ANSWERS";
    public static final String INTENT_EXTRA_START_TIME = "START_TIME";
    public static final String INTENT_EXTRA_END_TIME = "END_TIME";
    public static final String INTENT_EXTRA_MAX_TIME_ALLOWED = "MAX_TIME_ALLOWED";
    public static final String INTENT_EXTRA_IS_RIGHT_ANSWER = "IS_RIGHT_ANSWER";
    public static final String INTENT_EXTRA_ALLOW_ANSWER_VIEWING = "ALLOW_ANSWER_VIEWING";

    /**
     * Slice colours: index 0 for the score share, index 1 for the remainder. They are filled from
     * resources in onCreate, and the array is static, so every instance writes into the same
     * array.
     */
    private static int[] COLORS = new int[2];

    //==============================================================================================
    // Fields
    //==============================================================================================

    private CategorySeries mSeries = new CategorySeries("");
    /**
     * The renderer and the series feed the pie chart; the series stays empty until drawChart adds
     * its two values.
     */
    private DefaultRenderer mRenderer = new DefaultRenderer();
    private GraphicalView mChartView;

    private TextView incorrect;
    private TextView scoreAsPercentage;
    private TextView scoreAsTotal;
    private TextView time;

    private ArrayList<Question> questions;
    /**
     * Submitted answers per question id exactly as received from the Intent; review passes them on
     * unchanged.
     */
    private HashMap<Integer, ArrayList<Object>> answers;
    /**
     * Built in addAnswers: for each question id, every answer option (or the single true/false
     * value), and separately the subset marked correct.
     */
    private HashMap<Integer, ArrayList<Object>> allAnswers = new HashMap<>();
    private HashMap<Integer, ArrayList<Object>> correctAnswers = new HashMap<>();

    private int actualScore;
    /**
     * Sum of every question's score, accumulated by setMaxScore during parseIntent. It starts at 0
     * and is not reset, so parseIntent must run once per instance.
     */
    private int maxScore;
    private int percentScore;
    private int totalCorrectAnswers;
    private int totalQuestions;
    private int totalIncorrectAnswers;
    private int maxTimeAllowed;
    private boolean allowAnswerViewing;

    /**
     * Right/wrong flags per question as received; they are only forwarded to review.
     */
    private boolean[] isRightAnswer;
    private QuizTimerType timerType;
    /**
     * Start and end timestamps as strings, in whatever format DateUtils.getDifferenceInSeconds
     * accepts.
     */
    private String startTime;
    private String endTime;

    //==============================================================================================
    // Lifecycle Methods
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result);

        // Colours are read here, before drawChart uses them at the end of onCreate.
        COLORS[0] = getResources().getColor(R.color.quiz_chart_correct);
        COLORS[1] = getResources().getColor(R.color.quiz_chart_incorrect);

        // Must run before every line below, since they read the questions, scores and flags that
        // parseIntent sets.
        parseIntent(getIntent());

        // Hiding the button here works together with the check inside review.
        if(!allowAnswerViewing) {
            View view = findViewById(R.id.btn_review);
            view.setVisibility(View.GONE);
        }

        totalQuestions = questions.size();
        // The incorrect count is derived rather than read: 10 questions with TOTAL_CORRECT_ANSWERS
        // of 7 gives 3.
        totalIncorrectAnswers = totalQuestions - totalCorrectAnswers;

        if (isTimed()) {
            time = (TextView) findViewById(R.id.tv_time);
            long quizDuration = DateUtils.getDifferenceInSeconds(startTime, endTime);
            // Elapsed time is capped at maxTimeAllowed for display, so a 400-second gap with a
            // 300-second limit shows 300 seconds. The label's existing layout text is kept as a
            // prefix.
            time.setText(time.getText() + " " + DateUtils.getTimeString(QuizResultActivity.this, quizDuration > maxTimeAllowed ? maxTimeAllowed : quizDuration));
            time.setVisibility(View.VISIBLE);
        }

        scoreAsPercentage = (TextView) findViewById(R.id.tv_percentage);
        scoreAsTotal = (TextView) findViewById(R.id.tv_score);
        incorrect = (TextView) findViewById(R.id.tv_incorrect);

        // Set Text
        percentScore = getScoreAsPercent(actualScore, maxScore);
        // percentScore, computed just above from points rather than question counts, is also the
        // chart's first slice, so it must be set before drawChart runs.
        scoreAsPercentage.setText(String.valueOf(percentScore) + "%");
        scoreAsTotal.setText(actualScore + " " + getString(R.string.out_of) + " " + maxScore + " " + getString(R.string.points));

        // At zero the line stays hidden. A count of 1 picks the singular string, anything higher
        // the plural, and the format string receives the count.
        if (totalIncorrectAnswers > 0) {
            incorrect.setVisibility(View.VISIBLE);
            String incorrectString = String.format(getString(totalIncorrectAnswers == 1 ? R.string.question_incorrect : R.string.questions_incorrect), totalIncorrectAnswers);
            incorrect.setText(incorrectString);
        }

        drawChart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes the screen name to BaseActivity.trackScreen each time the activity comes to the
        // front.
        trackScreen("Quiz Result Screen");
    }

    /**
     * Parses the extras from the Intent.
     *
     * @param i Intent in which the extras are contained.
     */
    @SuppressWarnings("unchecked")
    private void parseIntent(Intent i) {
        // Answer viewing defaults to allowed when the extra is absent.
        allowAnswerViewing = i.getBooleanExtra(INTENT_EXTRA_ALLOW_ANSWER_VIEWING, true);
        questions = i.getParcelableArrayListExtra(INTENT_EXTRA_QUESTIONS);
        // The questions extra must be present, since iterating a null list throws
        // NullPointerException. Each question adds its score to maxScore and its answer lists to
        // the two maps.
        for (Question q : questions) {
            setMaxScore(q);
            addAnswers(q);
        }
        // The unchecked cast relies on the sender putting a HashMap<Integer, ArrayList<Object>>
        // under this key.
        answers = (HashMap<Integer, ArrayList<Object>>) i.getSerializableExtra(INTENT_EXTRA_ANSWERS);
        // Missing score or correct-count extras read as 0.
        actualScore = i.getIntExtra(INTENT_EXTRA_ACTUAL_SCORE, 0);
        totalCorrectAnswers = i.getIntExtra(INTENT_EXTRA_TOTAL_CORRECT_ANSWERS, 0);
        // TIMER_TYPE is a literal key, not one of the constants above. It must hold an enum
        // constant name such as "OVERALL"; valueOf throws IllegalArgumentException for an unknown
        // name and NullPointerException for a missing extra.
        timerType = QuizTimerType.valueOf(i.getStringExtra("TIMER_TYPE"));
        // These two lines read getIntent() rather than i; the only shown caller passes
        // getIntent(), so both refer to the same Intent.
        startTime = getIntent().getStringExtra(INTENT_EXTRA_START_TIME);
        endTime = getIntent().getStringExtra(INTENT_EXTRA_END_TIME);
        // Without this extra maxTimeAllowed is 0, and the clamp in onCreate then shows any timed
        // duration as 0.
        maxTimeAllowed = i.getIntExtra(INTENT_EXTRA_MAX_TIME_ALLOWED, 0);
        isRightAnswer = i.getBooleanArrayExtra(QuizResultActivity.INTENT_EXTRA_IS_RIGHT_ANSWER);

    }
    private boolean isTimed() {
        // OVERALL and PER_QUESTION both count as timed.
        return timerType != QuizTimerType.NOT_TIMED;
    }
    public void setMaxScore(Question q) {
        maxScore += q.getScore();
    }
    private void addAnswers(Question q) {
        ArrayList<Object> allAnswersForQuestion = new ArrayList<>();
        ArrayList<Object> correctAnswersForQuestion = new ArrayList<>();
        // The type name is compared case-insensitively. A true/false question stores its single
        // value as both the only option and the only correct answer.
        if (q.getType().equalsIgnoreCase("TrueOrFalseQuestion")) {
            allAnswersForQuestion.add(q.getTrueOrFalse());
            correctAnswersForQuestion.add(q.getTrueOrFalse());

        } else {
            // Every Answer goes into the full list in its original order, and those with
            // isCorrect() also go into the correct list.
            for (Answer answer : q.getAnswers()) {
                if (answer.isCorrect()) {
                    correctAnswersForQuestion.add(answer);
                    allAnswersForQuestion.add(answer);
                } else {
                    allAnswersForQuestion.add(answer);
                }
            }
        }
        // A repeated question id overwrites the earlier entries in both maps.
        correctAnswers.put(q.getId(), correctAnswersForQuestion);
        allAnswers.put(q.getId(), allAnswersForQuestion);
    }
    private int getScoreAsPercent(int correctAnswers, int questions) {
        // Takes 100F divided by the second argument, times the first, rounded. onCreate passes
        // actualScore and maxScore, so 7 of 9 points gives 11.11 × 7 = 77.78, shown as 78. Zero
        // points short-circuits to 0.
        return correctAnswers > 0 ? Math.round((100F / questions) * correctAnswers) : 0;
    }

    /**
     * Restarts the current quiz activity completely from scratch
     *
     * @param v View that calls this method.
     */
    public void retry(View v) {
        Intent i = new Intent(QuizResultActivity.this, QuizActivity.class);
        startActivity(i);
        // Finishing this screen keeps Back from returning to the old result after the new quiz
        // starts.
        finish();
    }

    /**
     * Launches the current quiz activity in 'Review' mode (which, at present, just allows the user to see the results)
     *
     * @param v View that calls this method.
     */
    public void review(View v) {
        // Re-checked here as well as hiding the button in onCreate.
        if (allowAnswerViewing) {
            Intent i = new Intent(this, QuizActivity.class);
            // "isReview" is a literal key. QuizActivity receives the submitted answers, the
            // correct-answer map built in addAnswers and the right/wrong flags.
            i.putExtra("isReview", true);
            i.putExtra(QuizResultActivity.INTENT_EXTRA_ANSWERS, answers);
            i.putExtra(QuizResultActivity.INTENT_EXTRA_CORRECT_ANSWERS, correctAnswers);
            i.putExtra(QuizResultActivity.INTENT_EXTRA_IS_RIGHT_ANSWER, isRightAnswer);
            startActivity(i);
        }
    }

    /**
     * Draws the pie chart.
     */
    private void drawChart() {

        // These renderer options are applied on every call, before the view is created or
        // repainted.
        mRenderer.setChartTitleTextSize(0);
        mRenderer.setShowLegend(false);
        mRenderer.setShowLabels(false);
        mRenderer.setStartAngle(270);

        // Is the chart new? We only want to create the view once.
        if (mChartView == null) {

            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_chart);

            // The view is bound to mSeries and mRenderer, so values added further down still reach
            // the chart after it is created.
            mChartView = ChartFactory.getPieChartView(this, mSeries, mRenderer);

            mRenderer.setClickEnabled(true);
            // Click handling is enabled with a selectable buffer of 10 around each slice.
            mRenderer.setSelectableBuffer(10);

            layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } else {
            mChartView.repaint();
        }

        // Two slices summing to 100: a score of 78 gives {78, 22}, and 0 gives {0, 100}.
        int[] pieChartValues = {percentScore, 100 - percentScore};

        for (int i = 0; i < pieChartValues.length; i++) {

            // Labels are numbered from the current series size, giving " Share Holder 1" then "
            // Share Holder 2"; setShowLabels(false) keeps them hidden.
            mSeries.add(" Share Holder " + (mSeries.getItemCount() + 1), pieChartValues[i]);
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            // After the add, item count minus one is the new slice's index, so slice 0 takes
            // COLORS[0] and slice 1 takes COLORS[1]. One renderer is added per value in the same
            // order, so the colours line up.
            renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            mRenderer.addSeriesRenderer(renderer);

            if (mChartView != null) {
                // Repaints after each value so the chart reflects the slice just added.
                mChartView.repaint();
            }
        }
    }

    //==============================================================================================
    // Inner Classes
    //==============================================================================================

    private class AssessQuizHandler extends Handler {

        //==========================================================================================
        // Fields
        //==========================================================================================

        private WeakReference<QuizResultActivity> activity;

        //==========================================================================================
        // Constructors
        //==========================================================================================

        public AssessQuizHandler(QuizResultActivity activity) {
            // Held weakly so a queued message does not keep the activity alive; get() can return
            // null once the activity is collected.
            this.activity = new WeakReference<>(activity);
        }

        //==========================================================================================
        // Handler Methods
        //==========================================================================================

        @Override
        public void handleMessage(Message msg) {
            Bundle extras = msg.getData();
            // The target URL is used only to label the logged exception.
            String url = extras.getString("target_url");

            // Messages without a "response" key are ignored.
            if (extras.containsKey("response")) {
                String data = extras.getString("response");

                // Any exception from parsing is caught, written to the log and reported as a
                // non-fatal exception that wraps the cause.
                try {
                    // Only checks that the response parses as JSON
                    new JSONObject(data);
                } catch (Exception e) {
                    Log.e("QuizResultActivity.AssessQuizHandler", e.toString());
                    CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("QuizResultActivity.AssessQuizHandler:" + url, e));
                }
            }
        }
    }
}
