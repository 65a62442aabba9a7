/*
 * Runs a quiz screen that pages through questions, records each chosen answer under its question
 * id, optionally counts down per question or for the whole quiz, then grades locally and posts the
 * answers to the server. The quiz comes from the global temporary holder. onCreate builds the
 * question list, the option and correct-answer maps and one show-answer flag per question, and
 * callers reach them through the public getters and addSelectedAnswer. Timer state lives in total,
 * startTime and questionStartTime, and onResume recomputes it from timestamps. submitResults
 * prepares a result intent, but only the assessment callback decides whether it is launched or a
 * retry panel shown.
 */
package com.valrevex.android.quiz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.BaseStudyAidActivity;
import com.valrevex.android.utilities.studyaid.quizzes.QuizServiceListener;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Answer;
import com.obdevan.android.library.model.FillBlankAnswer;
import com.obdevan.android.library.model.Question;
import com.obdevan.android.library.model.QuestionType;
import com.obdevan.android.library.model.Quiz;
import com.obdevan.android.library.model.response.AssessQuizResponse;
import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.PlatformHelper;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.obdevan.android.library.views.CustomViewPager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class QuizActivity extends BaseStudyAidActivity implements QuizServiceListener {

	public QuizPagerAdapter adapter;
	/**
	 * Static and replaced on every onCreate; it turns a finger lift on a child view into a click
	 * on that view's parent.
	 */
	public static View.OnTouchListener answerTouchListener;

	/**
	 * Static, but onCreate reassigns it from the intent every time, so it reflects the latest
	 * launch.
	 */
	public static boolean isReview = false;
	public CustomViewPager pager;

	/**
	 * Filled lazily by getTimerType and then reused.
	 */
	private QuizTimerType timerType;

	public static final String MATH_JAX = "<script type='text/javascript' src='latex/mathjax/MathJax.js?config=TeX-AMS_HTML-full.js'>";

	private Quiz quiz;
	private ArrayList<Question> questions;
	/**
	 * Whole seconds elapsed in the current countdown, written on every tick; restartTimer resets
	 * it for each new question in per-question mode.
	 */
	private int timeTaken;
	private HashMap<Integer, Integer> times = new HashMap<Integer, Integer>();
	private TextView timerTextView;
	/**
	 * Static; true from the first countdown start until submit or back. The delayed auto-advance
	 * runnables check it and do nothing once it is false.
	 */
	public static boolean isStarted;
	protected TextView currentPage;

	/**
	 * Keyed by question id; each list holds the selected Answer, HotSpotAnswer or FillBlankAnswer
	 * objects, or the true/false value.
	 */
	private HashMap<Integer, ArrayList<Object>> storedAnswers = new HashMap<Integer, ArrayList<Object>>();
	/**
	 * Milliseconds the current countdown was started from; ticks compare the remaining time
	 * against it to get timeTaken.
	 */
	private long total = 0;
	/**
	 * Remaining overall time as text, refreshed each tick and shown by onPrepareOptionsMenu.
	 */
	private String overallTimeString;
	private View limitedAttemptsLayout;
	private Button retryButton;
	private TextView limitedAttemptsTextView;

	private CountDownTimer cdTimer;
	private HashMap<Integer, ArrayList<Object>> correctAnswers;
	private View beginQuizLayout;
	private TextView timerLabel;
	private TextView timedQuizTextView;
    /**
     * Filled only in review mode, from the intent, and indexed by pager position.
     */
    private boolean[] isRightAnswerArray;
	/**
	 * Built at the end of submitResults and started only when the server accepts the assessment.
	 */
	Intent resultIntent;

	/**
	 * Static; when true, the next restartTimer keeps the current total instead of reloading the
	 * question's allowance.
	 */
	public static boolean restoreTimer = false;

	/**
	 * Every option per question id; fill-blank and label-image grading compare selections against
	 * it.
	 */
	private HashMap<Integer, ArrayList<Object>> allAnswers;

	private boolean[] isShowAnswer;

	/**
	 * Timestamp at which the current question's countdown began; onResume measures per-question
	 * elapsed time from it.
	 */
	private String questionStartTime;

	/**
	 * Lets onResume track the screen only once per quiz, even across recreation, because it is
	 * saved in the bundle.
	 */
	private boolean trackAnalytics = true;

	/**
	 * Stamped once when the quiz starts; sent as start_time and used by onResume for overall
	 * remaining time.
	 */
	private String startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read first so parseIntent can load the stored answers before the quiz is built.
		isReview = getIntent().getBooleanExtra("isReview", false);

		if (isReview) {
			parseIntent();
		}

		quiz = (Quiz) Globals.getTempStudyAidHolder();
		UIUtils.configureActionBar(this, StudyAidHelper.formatTitle(this, quiz.getTitle()));
		questions = quiz.getQuestions();

		// On recreation the saved answers, flags and timestamps are restored and shuffling is
		// skipped.
		if (savedInstanceState != null) {
			// total was saved with putInt, so it is read back as an int.
			total = savedInstanceState.getInt("total");
			isStarted = savedInstanceState.getBoolean("isStarted");
			storedAnswers = (HashMap<Integer, ArrayList<Object>>) savedInstanceState.getSerializable("storedAnswers");
			times = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("times");
			trackAnalytics = savedInstanceState.getBoolean("trackAnalytics");
			isShowAnswer = savedInstanceState.getBooleanArray("isShowAnswer");
			startTime = savedInstanceState.getString("startTime");
			questionStartTime = savedInstanceState.getString("questionStartTime");
		} else {

			if (!isReview) {
				// First launch only: shuffle, allocate one show-answer flag per question, and
				// start the quiz and question clocks at the same instant.
				randomizeQuestionsAndAnswers();
				isShowAnswer = new boolean[questions.size()];
				startTime = DateUtils.getTimeStamp();
				questionStartTime = startTime;
			} else {
				isShowAnswer = new boolean[questions.size()];
			}
		}

		int size = questions.size();
		// An empty quiz shows a message layout instead, so the pager, buttons and timers are never
		// set up.
		if (size < 1) {
			setContentView(R.layout.empty_study_aid);
			((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.empty_quiz));
		} else {
			pager = (CustomViewPager) findViewById(R.id.myviewpager);
			adapter = new QuizPagerAdapter(this, getSupportFragmentManager(), size);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(adapter);
			pager.setOffscreenPageLimit(1);

			findViewById(R.id.iv_next).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nextQuestion();
				}
			});

			findViewById(R.id.iv_previous).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				}
			});

			currentPage = (TextView) findViewById(R.id.tv_current_page);
			TextView totalPages = (TextView) findViewById(R.id.tv_page_total);
			totalPages.setText(String.valueOf(size));

			// Limited attempts take precedence. The intro panel is shown first and the timed setup
			// waits for its button, unless a timed quiz had already started before recreation, in
			// which case it resumes at once.
			if (isLimitedAttempts()) {
				setupLimitedAttemptsQuiz();
				if (isStarted && isTimed()) {
					startLimitedAttemptsQuiz(null);
				}
			} else if (isTimed() && !isReview()) {
				setupTimedQuiz();
			}

			// For example, a one-question quiz starts on page 1 of 1, so the submit or end-review
			// button replaces the next arrow immediately.
			int page = pager.getCurrentItem() + 1;
			setPageNumber(page);
			if (page == pager.getAdapter().getCount()) {
				if (isReview()) {
					showEndReviewButton(true);
				} else {
					showSubmitButton(true);
				}
			}
		}

		answerTouchListener = new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on the finger lift and returns false, so the child view still handles
				// the event itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// callOnClick, available from API 15, calls only the parent's listener, while
					// performClick also plays the click feedback.
					if (PlatformHelper.isIceCreamSandwichMr1OrAbove()) {
						((View) v.getParent()).callOnClick();
					} else {
						((View) v.getParent()).performClick();
					}
				}
				return false;
			}
		};

		// Built last, from the final and possibly shuffled list. Both maps are keyed by question
		// id, so question order does not matter to them.
		setAllAnswers();
		setCorrectAnswers();
	}

	/**
	 * Shows the intro panel with the allowed attempt count: more than one uses the counted text,
	 * otherwise the single-attempt text. For a timed quiz the begin button reads continue because
	 * the timed intro follows it.
	 */
	private void setupLimitedAttemptsQuiz() {
		limitedAttemptsTextView = (TextView) findViewById(R.id.tv_limited_attempts);

		if (quiz.getQuizImpl().getAllowedAttempts() > 1) {
			limitedAttemptsTextView.setText(String.format(getString(R.string.quiz_limited_many_intro), quiz.getQuizImpl().getAllowedAttempts()));
		} else {
			limitedAttemptsTextView.setText(R.string.quiz_limited_one_intro);
		}
		((TextView) findViewById(R.id.tv_limited_attempts_click)).setVisibility(View.INVISIBLE);

		limitedAttemptsLayout = findViewById(R.id.layout_limited_attempts);
		limitedAttemptsLayout.setVisibility(View.VISIBLE);
		if (isTimed() && !isReview()) {
			retryButton = (Button) findViewById(R.id.btn_limited_attempts_begin);
			retryButton.setText(R.string.label_continue);
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_quiz;
	}

	/**
	 * In per-question mode, moving on stamps a new question start and reloads the countdown from
	 * the new page's allowance, which is why the pager move comes first.
	 */
	private void nextQuestion() {
		pager.setCurrentItem(pager.getCurrentItem() + 1);

		if (!isReview() && getTimerType() == QuizTimerType.PER_QUESTION) {
			questionStartTime = DateUtils.getTimeStamp();
			restartTimer();
		}
	}

	public void setDragListener(QuizDragListener dragListener) {
		findViewById(R.id.layout_question_number).setOnDragListener(dragListener);
	}

	/**
	 * Shuffles in place: question order when the quiz asks for it, and answer order for each
	 * question that asks for it. Runs only on first creation.
	 */
	private void randomizeQuestionsAndAnswers() {
		if (isRandom()) {
			Collections.shuffle(questions);
		}

		for (Question question : questions) {
			if (question.getRandomiseAnswers()) {
				Collections.shuffle(question.getAnswers());
			}
		}
	}

	private boolean isRandom() {
		return quiz.getQuizImpl().getRandomiseQuestions();
	}

	/**
	 * Review mode: loads the grading data and chosen answers that come with the launching intent.
	 * correctAnswers is rebuilt from the questions later in onCreate.
	 */
	@SuppressWarnings("unchecked")
	private void parseIntent() {
		correctAnswers = (HashMap<Integer, ArrayList<Object>>) getIntent().getSerializableExtra("CORRECT_ANSWERS");
		storedAnswers = (HashMap<Integer, ArrayList<Object>>) getIntent().getSerializableExtra("ANSWERS");
        isRightAnswerArray = getIntent().getBooleanArrayExtra("IS_RIGHT_ANSWER");
	}

	/**
	 * Only the overall timer gets an action-bar view. It is inflated once and reused because each
	 * tick calls invalidateOptionsMenu, which rebuilds this menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (getTimerType() == QuizTimerType.OVERALL) {
			if (timerTextView == null) {
				timerTextView = (TextView) getLayoutInflater().inflate(R.layout.quiz_timer_text_view, null);
			}
			menu.add(0, 0, 0, "00:00:00").setActionView(timerTextView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (getTimerType() == QuizTimerType.OVERALL) {
			// Before the first tick the string is null, which the TextView shows as empty text.
			timerTextView.setText(overallTimeString);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public Quiz getQuiz() {
		return quiz;
	}

	public void setPageNumber(int page) {
		currentPage.setText(" " + page);
	}

	/**
	 * Replaces any earlier selection for that question id, so only the latest list is graded.
	 */
	public void addSelectedAnswer(int question, ArrayList<Object> selectedAnswers) {
		storedAnswers.put(question, selectedAnswers);
	}
	
	/**
	 * A true/false question maps to a one-element list holding its truth value; any other question
	 * maps to all its Answer objects in their current order.
	 */
	private void setAllAnswers() {
		allAnswers = new HashMap<Integer, ArrayList<Object>>();

		for (Question q : questions) {
			ArrayList<Object> answers = new ArrayList<Object>();
			if (q.getType().equalsIgnoreCase("TrueOrFalseQuestion")) {
				answers.add(q.getTrueOrFalse());
			} else {
				for (Answer a : q.getAnswers()) {
					answers.add(a);
				}
			}
			allAnswers.put(q.getId(), answers);
		}
	}

	/**
	 * Same shape as setAllAnswers, but only answers flagged correct are kept. For example, options
	 * 1, 2 and 3 with 1 and 3 correct give [1, 3].
	 */
	public void setCorrectAnswers() {
		correctAnswers = new HashMap<Integer, ArrayList<Object>>();

		for (Question q : questions) {
			ArrayList<Object> answers = new ArrayList<Object>();
			if (q.getType().equalsIgnoreCase("TrueOrFalseQuestion")) {
				answers.add(q.getTrueOrFalse());
			} else {
				for (Answer a : q.getAnswers()) {
					if (a.isCorrect()) {
						answers.add(a);
					}
				}
			}
			correctAnswers.put(q.getId(), answers);
		}
	}

	/**
	 * Grades every question locally, posts the selections for server assessment, and prepares the
	 * result screen, which the callback later opens or skips.
	 */
	public void submitResults(View v) {
		final String endTime = DateUtils.getTimeStamp();

		// Stops the countdown and clears isStarted so any pending auto-advance runnable returns
		// without acting.
		if (isTimed()) {
			isStarted = false;
			cdTimer.cancel();
			
			if (getTimerType() == QuizTimerType.PER_QUESTION) {
			}
		}

		// Allowed time in seconds. For example, per-question allowances of 30, 45 and 60 sum to
		// 135, overall mode uses the quiz's limit, and an untimed quiz leaves 0.
		int maxTimeAllowed = 0;
		if (getTimerType() == QuizTimerType.PER_QUESTION) {
			for (Question question : questions) {
				maxTimeAllowed += question.getTimeAllowed();
			};
		} else if (getTimerType() == QuizTimerType.OVERALL) {
			maxTimeAllowed = quiz.getQuizImpl().getOverallTime();
		}

		// Orders answers by descending id (answer2 minus answer1), so selections [7, 3] and [3, 7]
		// both end up as [7, 3].
		Comparator<Object> sorter = new Comparator<Object>() {
			@Override
			public int compare(Object answer1, Object answer2) {
				return ((Answer) answer2).getId() - ((Answer) answer1).getId();
			}
		};

		int actualScore = 0;
		int totalCorrectAnswers = 0;
		int i = 0;
		final boolean[] isRightAnswer = new boolean[questions.size()];
		for (Question question : questions) {
			int id = question.getId();

			List<Object> correct = correctAnswers.get(id);
			List<Object> actual = storedAnswers.get(id);

			// Fill-blank and label-image questions are graded by QuizHelper against the full
			// option list rather than by list equality.
			if (question.isFillBlanksQuestion()) {
				isRightAnswer[i] = QuizHelper.calculateFillBlanksQuestionResult(allAnswers.get(id), actual);
			} else if (question.isLabelImageQuestion()) {
				isRightAnswer[i] = QuizHelper.calculateLabelImageQuestionResult(question.getHotSpots(), allAnswers.get(id), actual);
			} else {
				// Sorting only happens for multiple selections, so both lists compare in one order
				// regardless of click order. A missing selection leaves actual null, and equals
				// then returns false.
				if (actual != null && actual.size() > 1) {
					Collections.sort(correct, sorter);
					Collections.sort(actual, sorter);
				}

				if (correct.equals(actual)) {
					isRightAnswer[i] = true;
				} else {
					isRightAnswer[i] = false;
				}

			}

			if (isRightAnswer[i]) {
				actualScore += question.getScore();
				totalCorrectAnswers ++;
			}
			i++;
		}

		// enqueue returns at once, and this runs on the main thread, so resultIntent below is
		// assigned before either callback can run.
		ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(this);
		Map<Integer, Object> answerMap = buildAnswerMap(storedAnswers);
		Gson gson = new Gson();
		JsonObject requestBody = new JsonObject();
		// Round-trips the map through Gson to nest it under "answers"; the Integer question ids
		// become string keys in the JSON.
		String answersJsonString = gson.toJson(answerMap);
		JsonObject answersJson = new JsonParser().parse(answersJsonString).getAsJsonObject();
		requestBody.add("answers", answersJson);
		requestBody.addProperty("start_time", startTime);
		requestBody.addProperty("end_time", endTime);
		Call<ResponseBody> call = obdeVanService.assessQuiz(quiz.getId(), requestBody);
		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
				try {
					// An error status leaves body null. That throws here, as do parse errors, and
					// all such cases end in the no-argument failure, which closes the screen.
					final JSONObject jsonObject = new JSONObject(responseBody.body().string());
					AssessQuizResponse response = new AssessQuizResponse(jsonObject);
					if (response.isSuccess()) {
						onAssessQuizSuccessful(response);
					} else {
						onAssessQuizFailed(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onAssessQuizFailed();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				onAssessQuizFailed();
			}
		});

		// Carries the locally computed score and timings; only onAssessQuizSuccessful starts it.
		resultIntent = new Intent(QuizActivity.this, QuizResultActivity.class);
		resultIntent.putExtra("QUESTIONS", questions);
		resultIntent.putExtra("ANSWERS", storedAnswers);
		resultIntent.putExtra("ACTUAL_SCORE", actualScore);
		resultIntent.putExtra("TOTAL_CORRECT_ANSWERS", totalCorrectAnswers);
		resultIntent.putExtra("TIMER_TYPE", getTimerType().name());
		resultIntent.putExtra("OVERALL_TIME_TAKEN", timeTaken);
		resultIntent.putExtra("STUDY_AID_ID", quiz.getId());
		resultIntent.putExtra("ALLOW_ANSWER_VIEWING", quiz.getQuizImpl().getAllowAnswerViewing());
		resultIntent.putExtra("START_TIME", startTime);
		resultIntent.putExtra("END_TIME", endTime);
		resultIntent.putExtra("MAX_TIME_ALLOWED", maxTimeAllowed);
        resultIntent.putExtra("IS_RIGHT_ANSWER", isRightAnswer);
	}

	/**
	 * Converts selections into the request shape, question id to either a list of strings or a map
	 * keyed by "x_y" position. The first element decides the container, and null or empty lists
	 * are left out.
	 */
	private static Map<Integer, Object> buildAnswerMap(Map<Integer, ArrayList<Object>> answers) {

		Map<Integer, Object> answerMap = new HashMap<Integer, Object>();

		for (Integer questionId : answers.keySet()) {
			ArrayList<Object> answerList = answers.get(questionId);
			if (answerList == null || answerList.isEmpty()) {
				continue;
			}

			Object o;
			if (answerList.get(0) instanceof HotSpotAnswer) {
				o = new HashMap<String, String>();
			} else {
				// Fill-blank answers are reordered by their own comparator, so the list follows
				// that order rather than selection order.
				if (answerList.get(0) instanceof FillBlankAnswer) {
					Collections.sort(answerList, FillBlankAnswer.getComparator());
				}
				o = new ArrayList<String>();
			}

			for (Object answer : answerList) {
				if (answer instanceof Answer) {
					// Multiple Choice
					((List<String>) o).add(String.valueOf(((Answer) answer).getId()));
				} else if (answer instanceof HotSpotAnswer) {
					// Label Image
					HotSpotAnswer hotSpotAnswer = (HotSpotAnswer) answer;
					// For example, a hot spot at x 12 and y 40 gives the key "12_40".
					String positionKey = String.format("%s_%s", hotSpotAnswer.getX(), hotSpotAnswer.getY());
					// Text-field hot spots send the typed text; others send the chosen answer's
					// id.
					if (hotSpotAnswer.getType().equals(QuestionType.LABEL_IMAGE_TEXT_FIELD.name())) {
						((Map<String, String>) o).put(positionKey, hotSpotAnswer.getAnswer());
					} else {
						((Map<String, String>) o).put(positionKey, String.valueOf(hotSpotAnswer.getId()));
					}
				} else if (answer instanceof FillBlankAnswer) {
					// Fill Blanks
					FillBlankAnswer fillBlankAnswer = (FillBlankAnswer) answer;
					// Text-field blanks send the typed text; other blanks send the chosen id.
					if (fillBlankAnswer.getType().equals(QuestionType.FILL_THE_BLANKS_TEXT_FIELD.name())) {
						((List<String>) o).add(fillBlankAnswer.getAnswer());
					} else {
						((List<String>) o).add(String.valueOf(fillBlankAnswer.getId()));
					}
				} else {
					// True or False
					((List) o).add(answer);
				}
			}

			answerMap.put(questionId, o);
		}
		return answerMap;
	}

	/**
	 * Button handler that hides the intro panel; onCreate also calls it with null to resume a
	 * timed quiz that had already started.
	 */
	public void startLimitedAttemptsQuiz(View v) {
		limitedAttemptsLayout.setVisibility(View.GONE);
		if (isTimed() && !isReview()) {
			setupTimedQuiz();
		}
	}

	/**
	 * Per-question mode disables forward swiping so only the timer or next arrow advances, and
	 * shows the countdown label. Overall mode shows the limit and question count. A fresh quiz
	 * waits on the begin panel; a started one resumes with its current total.
	 */
	public void setupTimedQuiz() {
		timedQuizTextView = (TextView) findViewById(R.id.tv_timed);

		if (getTimerType() == QuizTimerType.PER_QUESTION) {
			pager.setRightSwipeEnabled(false);
			timedQuizTextView.setText(R.string.timed);

			timerLabel = (TextView) findViewById(R.id.tv_timer);
			timerLabel.setVisibility(View.VISIBLE);
		} else {
			timedQuizTextView.setText(R.string.quiz_overall_quiz_timed_text);
			TextView timeLimit = (TextView) findViewById(R.id.tv_time_limit);
			timeLimit.setVisibility(View.VISIBLE);
			timeLimit.setText(String.format(getString(R.string.quiz_overall_time_limit_text), DateUtils.getTimeString(this, quiz.getQuizImpl().getOverallTime()), questions.size()));
			((TextView) findViewById(R.id.tv_click)).setVisibility(View.INVISIBLE);
		}

		if (!isStarted) {
			beginQuizLayout = findViewById(R.id.layout_begin);
			beginQuizLayout.setVisibility(View.VISIBLE);
			times = new HashMap<Integer, Integer>();
		} else {
			restoreTimer = true;
			restartTimer();
		}
	}

	/**
	 * Converts the allowance to milliseconds. For example, an overall limit of 600 s gives 600000,
	 * while per-question mode uses the first question's allowance.
	 */
	public void startTimedQuiz(View v) {
		beginQuizLayout.setVisibility(View.GONE);

		if (getTimerType() == QuizTimerType.OVERALL) {
			total = quiz.getQuizImpl().getOverallTime() * 1000;
		} else {
			total = questions.get(0).getTimeAllowed() * 1000;
		}

		startCountDownTimer();
		questionStartTime = DateUtils.getTimeStamp();
	}

	/**
	 * startTime is stamped only on the very first start, so later per-question restarts keep the
	 * quiz start time.
	 */
	private void startCountDownTimer() {

		if (!isStarted) {
			startTime = DateUtils.getTimeStamp();
		}

		isStarted = true;

		if (cdTimer != null) {
			cdTimer.cancel();
		}

		// Runs one second longer than total; the tick at one remaining second schedules the
		// advance or submit.
		long millisInFuture = total + 1000;
		long countDownInterval = 1000;

		switch (getTimerType()) {
		case PER_QUESTION:
			cdTimer = new PerQuestionCountDownTimer(millisInFuture, countDownInterval);
			break;
		case OVERALL:
			cdTimer = new OverallCountDownTimer(millisInFuture, countDownInterval);
			break;
		// Reached only for NOT_TIMED, which has no countdown class.
		default:
			throw new ObdeVanException(String.format("Tried to start countdown timer but timer type was %s.", getTimerType().name()));
		}

		cdTimer.start();
	}

	/**
	 * Reloads total from the current page's allowance unless a restore is pending. The restore
	 * flag is consumed here, so it affects one restart only.
	 */
	public void restartTimer() {
		if (!restoreTimer && getTimerType() == QuizTimerType.PER_QUESTION) {
			timeTaken = 0;
			total = questions.get(pager.getCurrentItem()).getTimeAllowed() * 1000;
		}

		restoreTimer = false;
		startCountDownTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Recomputes remaining time from wall-clock stamps, because the countdown is cancelled in
	 * onSaveInstanceState. For example, a 45 s question stamped 50 s ago gives -5000; calling
	 * onTick(1000) by hand then runs the expiry path.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (isStarted) {
			if (getTimerType() == QuizTimerType.PER_QUESTION) {
				int timeElapsed = (int) DateUtils.getDifferenceInSeconds(questionStartTime, DateUtils.getTimeStamp());
				total = (questions.get(pager.getCurrentItem()).getTimeAllowed() - timeElapsed) * 1000;
				if (total <= 0) {
					cdTimer.onTick(1000);
				}
			} else {
				int timeElapsed = (int) DateUtils.getDifferenceInSeconds(startTime, DateUtils.getTimeStamp());
				total = (quiz.getQuizImpl().getOverallTime() - timeElapsed) * 1000;
				// For example, a 600 s limit with 620 s elapsed fires the expiry tick and returns
				// without starting a new countdown.
				if (timeElapsed >= quiz.getQuizImpl().getOverallTime()) {
					cdTimer.onTick(1000);
					return;
				}
			}
			startCountDownTimer();
		}

		// Tracks the screen once and clears the flag so later resumes skip it.
		if (trackAnalytics) {
			if (isReview()) {
				trackScreen("Quiz Screen (Review)");
			} else {
				trackScreen("Quiz Screen");
			}
			trackAnalytics = false;
		}
	}

	/**
	 * Clears the static flag and cancels the countdown, so pending runnables and the next quiz do
	 * not see a running timer.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isStarted = false;
		if (cdTimer != null) {
			cdTimer.cancel();
		}
	}

	/**
	 * total is saved as int milliseconds. The countdown is cancelled here and rebuilt in onResume.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("timeTaken", timeTaken);
		outState.putInt("total", (int) total);
		outState.putBoolean("isStarted", isStarted);
		outState.putSerializable("storedAnswers", storedAnswers);
		outState.putBoolean("trackAnalytics", trackAnalytics);
		outState.putBooleanArray("isShowAnswer", isShowAnswer);
		outState.putString("startTime", startTime);
		outState.putString("questionStartTime", questionStartTime);
		if (cdTimer != null) {
			cdTimer.cancel();
		}
	}

	private abstract class BaseCountCownTimer extends CountDownTimer {

		public BaseCountCownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Seconds used so far, rounded. For example, total 60000 and 45500 remaining give 14.5,
		 * which rounds to 15.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			timeTaken = (int) Math.round((total - millisUntilFinished) / 1000.0);
		}

		/**
		 * Expiry is handled by the one-second tick in the subclasses, so nothing happens here.
		 */
		@Override
		public void onFinish() {

		}
	}

	/**
	 * Shows whole seconds left. At one second left it schedules a check a second later that
	 * submits on the last page or advances; it does nothing if the quiz stopped or the page
	 * already changed.
	 */
	private class PerQuestionCountDownTimer extends BaseCountCownTimer {

		public PerQuestionCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			super.onTick(millisUntilFinished);
			timerLabel.setText(String.valueOf(millisUntilFinished / 1000));
			if (millisUntilFinished / 1000 == 1) {
				final int page = pager.getCurrentItem();
				timerLabel.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isStarted || pager.getCurrentItem() != page) {
							return;
						}
						if (pager.getCurrentItem() + 1 == questions.size()) {
							submitResults(null);
						} else {
							nextQuestion();
						}
					}
				}, 1000);
			}
		}
	}

	/**
	 * Formats the remaining time and rebuilds the menu so the action-bar text updates. At one
	 * second left it schedules a submit that is skipped if the quiz already stopped.
	 */
	private class OverallCountDownTimer extends BaseCountCownTimer {

		public OverallCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			super.onTick(millisUntilFinished);
			overallTimeString = DateUtils.getMillisecondsAsHoursMinutesAndSecondsString(millisUntilFinished, true);
			invalidateOptionsMenu();

			if (millisUntilFinished / 1000 == 1) {
				pager.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isStarted) {
							return;
						}
						submitResults(null);
					}
				}, 1000);
			}
		}
	}

	public boolean isLimitedAttempts() {
		return getQuiz().getQuizImpl().getLimitAttempts();
	}

	public boolean isTimed() {
		return getTimerType() != QuizTimerType.NOT_TIMED;
	}

	/**
	 * Per-question timing wins when both time limits are set; the result is cached after the first
	 * call.
	 */
	public QuizTimerType getTimerType() {
		if (timerType == null) {
			if (quiz.getQuizImpl().getLimitTime()) {
				timerType = QuizTimerType.PER_QUESTION;
			} else if (quiz.getQuizImpl().isOverallLimitTime()) {
				timerType = QuizTimerType.OVERALL;
			} else {
				timerType = QuizTimerType.NOT_TIMED;
			}
		}
		return timerType;
	}

	/**
	 * The submit button and the next arrow take turns in the same spot.
	 */
	public void showSubmitButton(boolean isVisible) {
		if (isVisible) {
			findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btn_submit).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
		}
	}

	public void showEndReviewButton(boolean isVisible) {
		if (isVisible) {
			findViewById(R.id.btn_end_review).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btn_end_review).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
		}
	}

	public void showPreviousButton(boolean isVisible) {
		View v = findViewById(R.id.iv_previous);
		if (isVisible) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Closes the review with a slide animation.
	 */
	public void endReview(View v) {
		finish();
		overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
	}

	public boolean isReview() {
		return isReview;
	}

	public HashMap<Integer, ArrayList<Object>> getStoredAnswers() {
		return storedAnswers;
	}

	/**
	 * Valid only in review mode, where the array comes from the intent.
	 */
	public boolean isRightAnswer(int position) {
		return isRightAnswerArray[position];
	}

	public Map<Integer, ArrayList<Object>> getCorrectAnswers() {
		return correctAnswers;
	}

	public Map<Integer, ArrayList<Object>> getAllAnswers() {
		return allAnswers;
	}

	// Methods from QuizServiceListener

	@Override
	public void onAssessQuizSuccessful(final AssessQuizResponse response) {
		// Marks the course item complete, opens the results and closes the quiz.
		setCourseItemIdResult(true);
		QuizActivity.this.startActivity(resultIntent);
		finish();
	}

	/**
	 * The server refused the attempt: its message and a retry label are shown in the
	 * limited-attempts panel and the quiz stays open.
	 */
	@Override
	public void onAssessQuizFailed(final AssessQuizResponse response) {
		String message = response.message;
		limitedAttemptsTextView = (TextView) findViewById(R.id.tv_limited_attempts);
		limitedAttemptsTextView.setText(message);

		TextView clickStart = (TextView) findViewById(R.id.tv_limited_attempts_click);
		clickStart.setText(R.string.quiz_limit_exceeded_warning);
		clickStart.setVisibility(View.VISIBLE);

		limitedAttemptsLayout = findViewById(R.id.layout_limited_attempts);
		limitedAttemptsLayout.setVisibility(View.VISIBLE);
		retryButton = (Button) findViewById(R.id.btn_limited_attempts_begin);
		retryButton.setText(R.string.label_retry_quiz);
		setCourseItemIdResult(false);
	}

	/**
	 * Network or parse failure: reports the item as incomplete and closes without results.
	 */
	@Override
	public void onAssessQuizFailed() {
		setCourseItemIdResult(false);
		finish();
	}

	public void setShowAnswer(int index) {
		isShowAnswer[index] = true;
	}

	public boolean getShowAnswer(int index) {
		return isShowAnswer[index];
	}

	public int getPagerPosition() {
		return pager.getCurrentItem();
	}

	/**
	 * Returning false defers the course-item result; the assessment callbacks set it explicitly.
	 */
	@Override
	protected boolean shouldSetCourseItemIdResultImmediately() {
		return false;
	}
}
