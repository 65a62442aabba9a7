/*
 * Renders one quiz question in a scrolling page and records the learner's responses through the
 * hosting QuizActivity, which owns the stored answers, the review flag and the per-page
 * show-answer flag. onCreateView reads the question at the "pos" argument and maps its type string
 * to a QuestionType. While answering, it installs click or drag listeners; it then builds the type
 * hint, question view, points, answer rows and explanation in that order. Choice, checkbox and
 * true/false rows are tappable containers whose background drawable doubles as their selection
 * state. Blank and label-image questions build one input per blank or hotspot, whose text changes
 * updateAnswers merges into the stored list. checkAnswer and toggleReviewAnswers rebuild the same
 * views with correctness colouring.
 */
package com.valrevex.android.quiz;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.quiz.views.DropdownAnswerAdapter;
import com.valrevex.android.quiz.views.FillBlanksEditText;
import com.valrevex.android.quiz.views.FillBlanksTextView;
import com.valrevex.android.quiz.views.HotSpotInfo;
import com.valrevex.android.quiz.views.LabelImageEditText;
import com.valrevex.android.quiz.views.LabelImageView;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Answer;
import com.obdevan.android.library.model.FillBlankAnswer;
import com.obdevan.android.library.model.FloatPoint;
import com.obdevan.android.library.model.HotSpot;
import com.obdevan.android.library.model.Question;
import com.obdevan.android.library.model.QuestionType;
import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.DeviceHelper;
import com.obdevan.android.library.utilities.FontUtils;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.PlatformHelper;
import com.obdevan.android.library.utilities.StringUtils;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.ValidationUtils;
import com.obdevan.android.library.utilities.animation.AnimationHelper;
import com.obdevan.android.library.utilities.animation.AnimationType;
import com.obdevan.android.library.utilities.environment.Environment;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.views.FetchableImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizFragment extends Fragment {
    /**
     * Shared container drawables whose ConstantState the click listeners compare to tell which
     * state an answer row is in. They are static but reassigned on every onCreateView, so all
     * fragments read the copies loaded by the most recent page. Drawables loaded from the same
     * resource share a ConstantState, which is why the comparisons also match the fresh drawables
     * getBackground loads.
     */
    private static Drawable DEFAULT_BACKGROUND;
    private static Drawable SELECTED_BACKGROUND;
    private static Drawable CORRECT_BACKGROUND;
    private static Drawable CORRECT_SELECTED_BACKGROUND;
    private static Drawable INCORRECT_BACKGROUND;
    private static Drawable INCORRECT_SELECTED_BACKGROUND;
    /**
     * Text colours resolved in onCreateView: selected rows get white text and unselected rows
     * black, both in getAnswerTextView and in updateAnswerView.
     */
    private static int black;
    private static int white;
    private QuizActivity context;
    /**
     * Index of the chosen multiple choice answer in question.getAnswers(), or -1 when none is
     * chosen. loadWebView's onPageFinished also compares it with a container's Integer tag.
     */
    private int selectedAnswer = -1;
    /**
     * Indices of checked checkbox answers. Each add is guarded by a contains check, so an index
     * appears at most once, and the list order is the order in which answers were ticked.
     */
    private ArrayList<Integer> selectedAnswers = new ArrayList<>();
    /**
     * Null until a true/false option is chosen; the Boolean matches the tag given to that option's
     * container, so layout.findViewWithTag can find the row again.
     */
    private Boolean trueOrFalseAnswer = null;
    private ScrollView rootView;
    private LinearLayout answerLayout;
    private Question question;
    private QuestionType questionType;
    private ViewGroup questionLayout;
    private LabelImageView questionImage;
    private FrameLayout labelImageContainer;
    private View.OnClickListener answerClickListener;
    private TextView reviewText;
    private Button toggleReviewAnswersButton;
    private Button checkAnswerButton;
    private Button hideAnswerButton;
    /**
     * In review, switches blanks and labels between the question's correct answers and the user's
     * stored ones. toggleReviewAnswers flips it before rebuilding the question view.
     */
    private boolean showCorrectAnswers = false;
    /**
     * Counter incremented as each blank is built, giving blanks 1-based positions that
     * updateAnswers maps to answer indices. It must be reset to 0 before every rebuild of the
     * question view; without the reset, a two-blank question rebuilt once would number its blanks
     * 3 and 4.
     */
    private int totalPositionsInQuestion;
    private boolean firstClick = true;
    private QuizTouchListener quizTouchListener;
    private QuizDragListener dragListener;
    /**
     * Index of this question within the quiz's question list, read from the "pos" argument.
     */
    private int position;
    /**
     * Root height recorded on the first layout when manual panning applies. scrollToFocusedView
     * treats any later smaller height as the keyboard being open; while it is still 0, no scroll
     * happens.
     */
    private int initialRootViewHeight;
    /**
     * Whether correctness colouring is shown. It starts from the activity's flag for this page and
     * is forced to true in review and by checkAnswer.
     */
    private boolean showAnswer;
    /**
     * Timestamp taken when the fragment is first created; onSaveInstanceState keeps it, so a
     * recreated page keeps its original start time.
     */
    private String questionStartTime;
    /**
     * Whether label-image answer fields are hidden by the hide button. toggleAnswerLabels flips
     * it, and it survives recreation through the saved state bundle.
     */
    private boolean answersHidden;
    /**
     * Page template for LaTeX content. Callers replace the [question], [selected] and [content]
     * markers with String.replace, and each caller fills only the markers it needs. Relative asset
     * paths resolve against the base URL given to loadDataWithBaseURL in loadWebView.
     */
    private String html = "<head><style type='text/css'>@font-face{font-family:MuseoSans;src: url(\"fonts/museosans_500-webfont.ttf\")format(\"truetype\");} body {font-family: MuseoSans, verdana, helvetica, sans-serif; margin: 0px 10px 10px 0px;} .textfill {text-align: center;display: table-cell; vertical-align: middle;}</style><link rel='stylesheet' type='text/css' href='quiz/css/quiz.css'><script type='text/javascript' src='jquery/jquery-2.1.0.min.js'></script><script type='text/javascript' src='quiz/js/quiz_fit_text.js'></script><script type='text/javascript' src='latex/mathjax/MathJax.js?config=TeX-AMS_HTML-full.js'></script></head><body><input type='hidden' id='is_question' value='[question]'><input type='hidden' id='selected_answer' value='[selected]'><div class='quiz_content'><div class='inner'></div>[content]</div></body></html>";
    private LayoutInflater inflater;

    /**
     * The position travels in the arguments bundle, so it is still there when the system recreates
     * the fragment. Fragment.instantiate builds the instance through the no-argument constructor,
     * and the context is used only for that call.
     */
    public static QuizFragment newInstance(QuizActivity context, int pos) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        return (QuizFragment) instantiate(context, QuizFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.v(getClass().getSimpleName(), ".onCreateView() has been called...");

        this.inflater = inflater;

        // Hides any open soft keyboard whenever this page's view is built.
        DeviceHelper.hideKeyboard(getActivity());

        // On recreation the saved start time and hidden-labels flag are restored; only a fresh
        // creation stamps a new start time.
        if (savedInstanceState != null) {
            questionStartTime = savedInstanceState.getString("questionStartTime");
            answersHidden = savedInstanceState.getBoolean("answersHidden");
        } else {
            questionStartTime = DateUtils.getTimeStamp();
        }

        // Colours and the activity cast come before any view building, because the answer text
        // views and the listeners read them.
        black = getResources().getColor(R.color.black);
        white = getResources().getColor(R.color.white);
        context = (QuizActivity) getActivity();

        rootView = (ScrollView) inflater.inflate(R.layout.fragment_quiz, container, false);

        questionLayout = (ViewGroup) rootView.findViewById(R.id.layout_question);
        labelImageContainer = (FrameLayout) rootView.findViewById(R.id.quiz_fragment_question_label_image_container);
        answerLayout = (LinearLayout) rootView.findViewById(R.id.layout_answers);

        // These drawables must be assigned before setClickListener below reads their
        // ConstantStates; moving that call above this block would read the previous page's copies,
        // or null on the first page.
        DEFAULT_BACKGROUND = getResources().getDrawable(R.drawable.quiz_container);
        SELECTED_BACKGROUND = getResources().getDrawable(R.drawable.quiz_container_pressed);
        CORRECT_BACKGROUND = getResources().getDrawable(R.drawable.quiz_container_unselected_correct);
        CORRECT_SELECTED_BACKGROUND = getResources().getDrawable(R.drawable.quiz_container_selected_correct);
        INCORRECT_BACKGROUND = getResources().getDrawable(R.drawable.quiz_container_unselected_incorrect);
        INCORRECT_SELECTED_BACKGROUND = getResources().getDrawable(R.drawable.quiz_container_selected_incorrect);

        position = getArguments().getInt("pos");

        // Read before the review branch, which may override it to true.
        showAnswer = context.getShowAnswer(position);

        question = context.getQuiz().getQuestions().get(position);
        questionType = getQuestionType(question.getType());

        // In review, setClickListener is never called, so answerClickListener stays null and
        // answer containers get no click listener.
        if (context.isReview()) {
            boolean allAnswersCorrect = context.isRightAnswer(position);

            reviewText = (TextView) rootView.findViewById(R.id.tv_review);
            setReviewText(allAnswersCorrect);

            // Show answers and colour background
            showAnswer = true;

            // The toggle between the user's answers and the correct answers is offered only for
            // blank and label questions that were not answered fully correctly.
            if (question.isFillBlanksQuestion() || question.isLabelImageQuestion()) {
                if (!allAnswersCorrect) {
                    toggleReviewAnswersButton = (Button) rootView.findViewById(R.id.quiz_fragment_toggle_answers_review_button);
                    toggleReviewAnswersButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            toggleReviewAnswers();
                        }
                    });
                    toggleReviewAnswersButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // While answering, the click listener must exist before addAnswerViews, because
            // getAnswerContainer attaches it to each row as the row is created.
            setClickListener(answerLayout, rootView);

            // Only drag-and-drop types get a drag listener. For other types dragListener stays
            // null, and the later setOnDragListener calls pass null.
            if (questionType == QuestionType.FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION
                    || questionType == QuestionType.LABEL_IMAGE_DRAG_AND_DROP) {
                dragListener = new QuizDragListener(this, rootView);
            }

            // With check-answers enabled, label questions get the centre marker plus the check and
            // hide buttons, and other questions get only the check button. Without it, label
            // questions get only the hide button.
            if (context.getQuiz().getQuizImpl().isCheckAnswers() && question.isLabelImageQuestion()) {
                rootView.findViewById(R.id.dummy_center_point).setVisibility(View.VISIBLE);
                showCheckAnswerButton();
                showHideAnswerButton();
            } else if (context.getQuiz().getQuizImpl().isCheckAnswers()) {
                showCheckAnswerButton();
            } else if (question.isLabelImageQuestion()) {
                showHideAnswerButton();
            }
        }

        // Blank numbering restarts at 1 for this build.
        totalPositionsInQuestion = 0;

        // Order matters: the type hint reads questionType, and addQuestionView assigns
        // questionImage for label questions, which the layout listener below needs.
        setQuestionTypeExplanation();
        addQuestionView();
        addPointsView();
        addAnswerViews();
        setExplanation();

        // addLabels positions labels from the image's measured size, so it waits for the first
        // global layout of questionImage.
        if (question.isLabelImageQuestion()) {
            // Wait for the image to be laid out before adding the labels
            questionImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // One-shot listener. It tries the newer removal method first; on platforms
                    // without it, the NoSuchMethodError falls back to the older name.
                    try {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (NoSuchMethodError e) {
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    addLabels();

                    // Restore the hidden state of the answer labels
                    if (answersHidden) {
                        // Hide answer fields immediately
                        answersHidden = !answersHidden;
                        toggleAnswerLabels();
                    }

                    // The height is captured once, on the first layout, as the baseline without a
                    // keyboard.
                    if (isManualPan() && initialRootViewHeight == 0) {
                        initialRootViewHeight = rootView.getHeight();
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Reveals the layout's check button and wires it to checkAnswer, which switches this page into
     * showing results.
     */
    private void showCheckAnswerButton() {
        checkAnswerButton = (Button) rootView.findViewById(R.id.btn_check_answer);
        checkAnswerButton.setVisibility(View.VISIBLE);
        checkAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });
    }

    /**
     * Reveals the hide button, which fades label-image answer fields in and out through
     * toggleAnswerLabels.
     */
    private void showHideAnswerButton() {
        hideAnswerButton = (Button) rootView.findViewById(R.id.btn_hide_answer);
        hideAnswerButton.setVisibility(View.VISIBLE);
        hideAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswerLabels();
            }
        });
    }

    /**
     * Creates one label per hotspot, then fills them from the stored or correct answers.
     * checkAnswer calls it again after removing the old labels, so labels are not duplicated.
     */
    private void addLabels() {
        for (HotSpot hotSpot : question.getHotSpots()) {
            addLabel(hotSpot);
        }

        showImageLabelAnswers();
    }

    /**
     * Each answer becomes a draggable chip tagged with its answer text. Blanks and labels later
     * find a chip by that text with findViewWithTag to show it again when their content changes.
     */
    private void addDraggableAnswerViews() {
        answerLayout = (LinearLayout) rootView.findViewById(R.id.layout_answers);
        ViewGroup paragraphLayout = (ViewGroup) inflater.inflate(R.layout.quiz_fill_blank_draggable_answer_layout, null);
        // The same touch listener instance is later given to drag-and-drop labels in addLabel.
        quizTouchListener = new QuizTouchListener();

        for (Answer answer : question.getAnswers()) {
            ViewGroup answerWrapperLayout = (ViewGroup) inflater.inflate(R.layout.quiz_fill_blank_draggable_answer_wrapper_layout, null);

            TextView answerView = (TextView) answerWrapperLayout.findViewById(R.id.quiz_fill_blank_draggable_answer_text_view);

            FontUtils.setNormalTypeFace(answerView);

            answerView.setTag(answer.getAnswer());
            answerView.setText(answer.getAnswer());
            answerView.setOnTouchListener(quizTouchListener);

            paragraphLayout.addView(answerWrapperLayout);

            // Hide answers that have already been placed (i.e we're returning to the question)
            if (context.getStoredAnswers().get(question.getId()) != null) {
                for (Object storedAnswer : context.getStoredAnswers().get(question.getId())) {
                    if (answerView.getText().equals(((FillBlankAnswer) storedAnswer).getAnswer())) {
                        answerView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        answerLayout.addView(paragraphLayout);
    }

    /**
     * Appends two spaces and the question score to the text already in the layout's points view; a
     * score of 5 appends "  5".
     */
    private void addPointsView() {
        TextView pointsView = (TextView) rootView.findViewById(R.id.tv_points);

        String points = pointsView.getText().toString() + "  " + question.getScore();

        pointsView.setText(points);
    }

    /**
     * Chooses rows per type. Choice and checkbox questions get one row per answer, a question with
     * no answers gets True and False rows, and only drag-and-drop blank and label questions get
     * chips here. Other blank and label inputs live in the question view.
     */
    private void addAnswerViews() {
        int totalAnswers = question.getAnswers().size();

        if (!question.isFillBlanksQuestion() && !question.isLabelImageQuestion()) {
            // There are answers: generate corresponding answer layouts
            if (totalAnswers > 0) {
                for (int i = 0; i < totalAnswers; i++) {
                    Answer currentAnswer = question.getAnswers().get(i);

                    String imageUrl = null;

                    if (currentAnswer.image_media != null) {
                        imageUrl = currentAnswer.image_media.url;
                    }

                    // Restores selection from the stored answers: the Answer object's membership
                    // decides the look, and its list index is put back into selectedAnswer or
                    // selectedAnswers so the click listeners start from the right state.
                    boolean answerSelected = isSelected(currentAnswer, question.getId());

                    if (answerSelected) {
                        if (questionType == QuestionType.MULTIPLE_CHOICE) {
                            selectedAnswer = i;
                        } else if (questionType == QuestionType.CHECKBOX && !selectedAnswers.contains(i)) {
                            selectedAnswers.add(i);
                        }
                    }

                    addAnswerView(question.getType(), imageUrl, currentAnswer.getAnswer(), i, currentAnswer.isCorrect(), answerSelected);
                }
            }
            // There are no 'answers' as such, so we display 'True' or 'false' options and take that as the quiz answer...
            else {
                // With no answers, two rows are built, i=0 for true and i=1 for false. A row
                // counts as correct when its value equals question.getTrueOrFalse(), and it is
                // selected when the stored list contains that Boolean.
                for (int i = 0; i < 2; i++) {
                    boolean answer;

                    if (i == 0) {
                        answer = true;
                    } else {
                        answer = false;
                    }

                    boolean answerSelected = isSelected(answer, question.getId());

                    if (answerSelected) {
                        trueOrFalseAnswer = answer;
                    }

                    // The -1 index is not used for this type, because addAnswerView tags
                    // true/false containers with the Boolean value.
                    addAnswerView(question.getType(), null, String.valueOf(answer), -1, answer == question.getTrueOrFalse(), answerSelected);
                }
            }
        } else if (questionType == QuestionType.FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION
                || questionType == QuestionType.LABEL_IMAGE_DRAG_AND_DROP) {
            // Don't add answer views if displaying review
            if (!context.isReview()) {
                // Only draggable questions have any answer views
                addDraggableAnswerViews();
            }
        }
    }

    /**
     * The type hint is shown only while answering and is removed from layout in review.
     */
    private void setQuestionTypeExplanation() {
        TextView questionTypeExplanationTextView =
                (TextView) rootView.findViewById(R.id.quiz_fragment_question_type_explanation_text_view);

        if (!context.isReview()) {
            questionTypeExplanationTextView.setText(getExplanationTextResourceIdForQuestionType(questionType));
            questionTypeExplanationTextView.setVisibility(View.VISIBLE);
        } else {
            questionTypeExplanationTextView.setVisibility(View.GONE);
        }
    }

    /**
     * TRUE_OR_FALSE shares the multiple choice hint. Blank and label types choose a singular or
     * plural string from hasManyBlanksOrHotspots. Any other enum value throws ObdeVanException,
     * which would abort onCreateView.
     */
    private int getExplanationTextResourceIdForQuestionType(QuestionType questionType) {
        boolean hasMany = question.hasManyBlanksOrHotspots();

        int resourceId;

        switch (questionType) {
            case MULTIPLE_CHOICE:
            case TRUE_OR_FALSE:
                resourceId = R.string.quiz_question_type_explanation_multiple_choice;
                break;
            case CHECKBOX:
                resourceId = R.string.quiz_question_type_explanation_checkbox;
                break;
            case FILL_THE_BLANKS_TEXT_FIELD:
                if (hasMany) {
                    resourceId = R.string.quiz_question_type_explanation_fill_blanks_free_text_many;
                } else {
                    resourceId = R.string.quiz_question_type_explanation_fill_blanks_free_text_one;
                }
                break;
            case FILL_THE_BLANKS_DROPDOWN:
                if (hasMany) {
                    resourceId = R.string.quiz_question_type_explanation_fill_blanks_drop_down_many;
                } else {
                    resourceId = R.string.quiz_question_type_explanation_fill_blanks_drop_down_one;
                }
                break;
            case FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION:
                if (hasMany) {
                    resourceId = R.string.quiz_question_type_explanation_fill_blanks_drag_and_drop_many;
                } else {
                    resourceId = R.string.quiz_question_type_explanation_fill_blanks_drag_and_drop_one;
                }
                break;
            case LABEL_IMAGE_TEXT_FIELD:
                if (hasMany) {
                    resourceId = R.string.quiz_question_type_explanation_label_image_text_field_many;
                } else {
                    resourceId = R.string.quiz_question_type_explanation_label_image_text_field_one;
                }
                break;
            case LABEL_IMAGE_DROPDOWN:
                if (hasMany) {
                    resourceId = R.string.quiz_question_type_explanation_label_image_drop_down_many;
                } else {
                    resourceId = R.string.quiz_question_type_explanation_label_image_drop_down_one;
                }
                break;
            case LABEL_IMAGE_DRAG_AND_DROP:
                if (hasMany) {
                    resourceId = R.string.quiz_question_type_explanation_label_image_drag_and_drop_many;
                } else {
                    resourceId = R.string.quiz_question_type_explanation_label_image_drag_and_drop_one;
                }
                break;
            default:
                throw new ObdeVanException(String.format("Unexpected question type %s.", questionType.name()));
        }

        return resourceId;
    }

    /**
     * The explanation block appears only in review and only when the question has one; otherwise
     * it is GONE and takes no space.
     */
    private void setExplanation() {
        ViewGroup explanationLayout = (ViewGroup) rootView.findViewById(R.id.quiz_fragment_explanation_layout);

        if (context.isReview() && question.hasExplanation()) {
            TextView explanationTextView = (TextView) rootView.findViewById(R.id.quiz_fragment_explanation_value_text_view);
            explanationTextView.setText(question.getExplanation());
            explanationLayout.setVisibility(View.VISIBLE);
        } else {
            explanationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The question text layout is emptied first, so toggleReviewAnswers and checkAnswer can call
     * this again without duplicating text. imageUrl stays null and containsImage false when the
     * question has no image media.
     */
    private void addQuestionView() {
        String questionString = question.getQuestion();
        String imageUrl = null;
        boolean containsImage = false;

        if (question.image_media != null) {
            imageUrl = question.image_media.url;

            containsImage = true;
        }

        ViewGroup questionTextLayout = (ViewGroup) rootView.findViewById(R.id.quiz_question_text_layout);
        questionTextLayout.removeAllViews();

        switch (questionType) {
            case MULTIPLE_CHOICE:
            case TRUE_OR_FALSE:
            case CHECKBOX:
                setStandardQuestionView(questionString, imageUrl, containsImage);
                break;
            case FILL_THE_BLANKS_TEXT_FIELD:
            case FILL_THE_BLANKS_DROPDOWN:
            case FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION:
                setFillBlanksQuestionView(questionString, imageUrl, containsImage);
                break;
            case LABEL_IMAGE_TEXT_FIELD:
            case LABEL_IMAGE_DROPDOWN:
            case LABEL_IMAGE_DRAG_AND_DROP:
                setLabelImageQuestionView(questionString, imageUrl, containsImage);
                break;
        }
    }

    /**
     * LaTeX questions are shown in a WebView through the template, with the image inlined as an
     * img tag. Plain questions use a TextView plus a separate image view loaded by URL.
     */
    private void setStandardQuestionView(String questionString, String imageUrl, boolean containsImage) {
        boolean containsLatex = ValidationUtils.containsLaTex(questionString);

        if (containsLatex) {
            String image = "<img src=\"";
            String questionImageTag = "";
            // In the DEV environment the image path is prefixed with the environment's base URL;
            // otherwise the path is used as given. The URL is HTML-encoded before being placed in
            // the src attribute.
            image += EnvironmentHelper.ENVIRONMENT == Environment.DEV ? EnvironmentHelper.getBaseUrl() + "[imagePath]\">" : "[imagePath]\">";

            if (containsImage) {
                questionImageTag = image.replace("[imagePath]", TextUtils.htmlEncode(imageUrl));
            }

            WebView questionView = (WebView) rootView.findViewById(R.id.wv_question);
            questionView.setVisibility(View.VISIBLE);

            String cleanQuestion = ValidationUtils.cleanHtml(questionString);
            // Only [content] and [question] are filled here; [question] is set to "true" for
            // question pages.
            String htmlQuestion = html.replace("[content]", cleanQuestion + " " + questionImageTag).replace("[question]", "true");

            loadWebView(questionView, htmlQuestion);
        } else {
            TextView questionTextView = getTextView(R.layout.quiz_question_text_view, questionString);

            ViewGroup questionTextLayout = (ViewGroup) rootView.findViewById(R.id.quiz_question_text_layout);
            questionTextLayout.addView(questionTextView);
            questionTextLayout.setVisibility(View.VISIBLE);

            if (containsImage) {
                setQuestionImageView(imageUrl);
            }
        }
    }

    /**
     * Returns the first answer at this blank position that is flagged correct, or null when none
     * is. The callers use its text directly.
     */
    private Answer getCorrectAnswerForPosition(int position) {
        Answer correctAnswer = null;

        for (Answer answer : question.getAnswers()) {
            if (answer.getPosition() == position) {
                if (answer.isCorrect()) {
                    correctAnswer = answer;
                    break;
                }
            }
        }

        return correctAnswer;
    }

    /**
     * For each hotspot, the first correct answer among its answer ids becomes a HotSpotAnswer
     * marked correct. Hotspots with no correct answer add nothing. The list has the same element
     * type as the stored label answers, so showImageLabelAnswers and getHotSpotStates handle both
     * the same way.
     */
    private ArrayList<Object> getCorrectLabelImageAnswers() {
        ArrayList<Object> correctAnswers = new ArrayList<>();

        for (HotSpot hotSpot : question.getHotSpots()) {
            for (int answerId : hotSpot.getAnswerIds()) {
                Answer answer = question.getAnswerWithId(answerId);

                if (answer != null && answer.isCorrect()) {
                    correctAnswers.add(new HotSpotAnswer(answer.getPosition(), hotSpot.getId(),
                            answer.getX(), answer.getY(), answer.getAnswer(), answer.getId(),
                            questionType.name(), true));

                    break;
                }
            }
        }

        return correctAnswers;
    }

    private void setFillBlanksQuestionView(String questionString, String imageUrl, boolean containsImage) {
        // Each [blank_start]...[blank_end] span is replaced by this marker, and the answer text
        // between the tags is dropped. The words are then laid out one TextView each, so the row
        // can wrap between them.
        String BLANK_SECTION_PLACEHOLDER = String.format("<DL>%s<DL>", "BLANK_SECTION");

        // Answers to review
        ArrayList<FillBlankAnswer> answersToReview = new ArrayList<>();

        ArrayList<Object> answersToReviewAsObjects = context.getStoredAnswers().get(question.getId());

        if (answersToReviewAsObjects != null) {
            for (Object answerAsObject : answersToReviewAsObjects) {
                answersToReview.add((FillBlankAnswer) answerAsObject);
            }
        }

        // The non-greedy match keeps two blanks on one line separate. For example, "The
        // [blank_start]sky[blank_end] is blue." becomes "The <DL>BLANK_SECTION<DL> is blue.",
        // whose words are "The", the marker, "is" and "blue.".
        String displayString = questionString.replaceAll("\\[blank_start\\](.+?)\\[blank_end\\]", BLANK_SECTION_PLACEHOLDER);

        // Split into paragraphs, each placed in its own layout
        String[] paragraphs = displayString.split("\n");
        ViewGroup questionTextLayout = (ViewGroup) rootView.findViewById(R.id.quiz_question_text_layout);

        // Shared by every blank built in the loop; the view is added right after each switch
        // assigns it.
        TextView blankText = null;

        // Each paragraph
        for (String paragraph : paragraphs) {
            if (!TextUtils.isEmpty(paragraph)) {
                ViewGroup paragraphLayout = (ViewGroup) inflater.inflate(R.layout.quiz_fill_blank_paragraph_layout, null);

                String[] words = paragraph.split(" ");

                // Each word
                boolean needsSpaceBefore = false;

                for (String word : words) {
                    if (!TextUtils.isEmpty(word)) {
                        if (word.contains(BLANK_SECTION_PLACEHOLDER)) {
                            // Two blanks in a row get a two-space spacer view between them,
                            // because needsSpaceBefore is still set from the first blank.
                            if (needsSpaceBefore) {
                                TextView questionPartTextView = getTextView(R.layout.quiz_fill_blank_question_text_view, "  ");
                                paragraphLayout.addView(questionPartTextView);
                            }

                            needsSpaceBefore = true;

                            // A word that is exactly the marker is a whole blank. Any other word
                            // containing the marker mixes text and blanks, for instance a blank
                            // followed by a full stop.
                            if (word.equals(BLANK_SECTION_PLACEHOLDER)) {
                                totalPositionsInQuestion++;

                                switch (questionType) {
                                    case FILL_THE_BLANKS_TEXT_FIELD:
                                        blankText = getFillBlanksEditText(totalPositionsInQuestion, answersToReview);
                                        break;
                                    case FILL_THE_BLANKS_DROPDOWN:
                                        blankText = getFillBlanksDropDownTextView(totalPositionsInQuestion, question.getAnswers(), answersToReview);
                                        break;
                                    case FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION:
                                        blankText = getFillBlanksDragAndDropTextView(totalPositionsInQuestion, question.getAnswers(), answersToReview);
                                        break;
                                }

                                paragraphLayout.addView(blankText);
                            } else {
                                // Word mixes question text and blank sections: split it on '<DL>' and add each part in order
                                String[] wordParts = word.split("<DL>");

                                for (String wordPart : wordParts) {
                                    // Blank section
                                    if (wordPart.equals("BLANK_SECTION")) {
                                        // Blanks inside mixed words share the same counter, so
                                        // positions stay in reading order across all paragraphs.
                                        totalPositionsInQuestion++;

                                        switch (questionType) {
                                            case FILL_THE_BLANKS_TEXT_FIELD:
                                                blankText = getFillBlanksEditText(totalPositionsInQuestion, answersToReview);
                                                break;
                                            case FILL_THE_BLANKS_DROPDOWN:
                                                blankText = getFillBlanksDropDownTextView(totalPositionsInQuestion, question.getAnswers(), answersToReview);
                                                break;
                                            case FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION:
                                                blankText = getFillBlanksDragAndDropTextView(totalPositionsInQuestion, question.getAnswers(), answersToReview);
                                                break;
                                        }

                                        paragraphLayout.addView(blankText);
                                    }
                                    // Question part
                                    else {
                                        // Add a space after a lone '.'
                                        wordPart = String.format("%s%s", wordPart, wordPart.equals(".") ? " " : "");
                                        needsSpaceBefore = false;

                                        TextView questionPartTextView = getTextView(R.layout.quiz_fill_blank_question_text_view, wordPart);
                                        paragraphLayout.addView(questionPartTextView);
                                    }
                                }
                            }
                        } else {
                            // Question part
                            word = String.format("%s%s ", needsSpaceBefore ? " " : "", word);

                            needsSpaceBefore = false;

                            TextView questionPartTextView = getTextView(R.layout.quiz_fill_blank_question_text_view, word);
                            paragraphLayout.addView(questionPartTextView);
                        }
                    }
                }

                // Each non-empty paragraph gets its own inflated layout. Blank lines from
                // consecutive newlines are skipped, as are empty words from double spaces.
                questionTextLayout.addView(paragraphLayout);
            }
        }

        questionTextLayout.setVisibility(View.VISIBLE);

        if (containsImage) {
            setQuestionImageView(imageUrl);
        }
    }

    /**
     * The label image is loaded whatever containsImage says; with no image media, imageUrl is
     * null.
     */
    private void setLabelImageQuestionView(String questionString, String imageUrl, boolean containsImage) {
        TextView questionTextView = getTextView(R.layout.quiz_question_text_view, questionString);
        ViewGroup questionTextLayout = (ViewGroup) rootView.findViewById(R.id.quiz_question_text_layout);
        questionTextLayout.addView(questionTextView);
        questionTextLayout.setVisibility(View.VISIBLE);

        // NB containsImage is ignored - the label image is always loaded
        setLabelImageView(imageUrl);
    }

    /**
     * questionImage is both the load target and the load callback. It receives the hotspots and
     * the question type, and while answering a drag-and-drop question it also becomes a drop
     * target.
     */
    private void setLabelImageView(String imageUrl) {
        questionImage = (LabelImageView) rootView.findViewById(R.id.quiz_fragment_question_label_image_view);

        Globals.getPicasso(getActivity()).load(imageUrl).into(questionImage, questionImage);

        questionImage.setQuestionType(questionType);

        questionImage.setHotSpots(question.getHotSpots());
        questionImage.setOnDragListener(dragListener);

        // With answers shown, each hotspot gets a correct or incorrect state, taken from the
        // correct answers when toggled in review and otherwise from the stored answers.
        if (showAnswer) {
            ArrayList<Object> list;

            if (showCorrectAnswers) {
                list = getCorrectLabelImageAnswers();
            } else {
                list = context.getStoredAnswers().get(question.getId());
            }

            Map<Integer, HotSpotState> hotSpotStates = getHotSpotStates(question.getHotSpots(), list);

            questionImage.setHotSpotStates(hotSpotStates);
        }

        // Drag and drop labels handle their own touches, so image touch handling is only
        // required in review or for the other question types
        if (context.isReview() || questionType != QuestionType.LABEL_IMAGE_DRAG_AND_DROP) {
            questionImage.setOnTouchListener(new LabelImageTouchListener(this));
        }

        questionImage.setVisibility(View.VISIBLE);
    }

    /**
     * Every hotspot gets a state. A hotspot with no matching answer, or any hotspot when the list
     * is null, is INCORRECT_UNFOCUSED. When several answers name the same hotspot, the last one in
     * the list wins. Elements are cast to HotSpotAnswer.
     */
    private Map<Integer, HotSpotState> getHotSpotStates(ArrayList<HotSpot> hotSpots, ArrayList<Object> answersToReview) {
        Map<Integer, HotSpotState> hotSpotStates = new HashMap<>();

        for (HotSpot hotSpot : hotSpots) {
            if (answersToReview != null) {
                for (Object answer : answersToReview) {
                    HotSpotAnswer hotSpotAnswer = (HotSpotAnswer) answer;

                    if (hotSpotAnswer.getHotSpotId() == hotSpot.getId()) {
                        hotSpotStates.put(hotSpot.getId(),
                                hotSpotAnswer.isCorrect() ? HotSpotState.CORRECT_UNFOCUSED : HotSpotState.INCORRECT_UNFOCUSED);
                    }
                }
            }

            if (!hotSpotStates.containsKey(hotSpot.getId())) {
                hotSpotStates.put(hotSpot.getId(), HotSpotState.INCORRECT_UNFOCUSED);
            }
        }

        return hotSpotStates;
    }

    /**
     * Inflated without a parent, so the layout params come from whichever layout the caller adds
     * the view to.
     */
    private TextView getTextView(int layoutResourceId, String text) {
        TextView textView = (TextView) inflater.inflate(layoutResourceId, null);
        textView.setText(text);

        FontUtils.setNormalTypeFace(textView);

        return textView;
    }


    /**
     * Builds a dropdown blank tagged with its position; it is focusable only while answering. With
     * answers shown it starts marked incorrect, and only a stored answer flagged correct switches
     * it to correct.
     */
    private TextView getFillBlanksDropDownTextView(final int position, final ArrayList<Answer> answers, ArrayList<FillBlankAnswer> answersToReview) {
        final FillBlanksTextView blankTextView = (FillBlanksTextView) inflater.inflate(R.layout.quiz_fill_blank_question_drop_down_textview, null);
        blankTextView.setTag(position);
        blankTextView.setFocusable(!context.isReview());

        // Mark answer as incorrect until a correct answer is found for it
        if (showAnswer) {
            blankTextView.setAnswerInCorrect(true);
        }

        FontUtils.setNormalTypeFace(blankTextView);

        // In correct-answers mode the text comes from the question and no watcher is attached, so
        // showing the correct answer never records it as the user's answer.
        if (showCorrectAnswers) {
            Answer correctAnswer = getCorrectAnswerForPosition(position);
            blankTextView.setText(correctAnswer.getAnswer());
            blankTextView.setAnswerCorrect(true);
        } else {
            // Prepopulate answers if any to review
            if (answersToReview != null) {
                // Stored text is restored before the watcher is attached below, so restoring it
                // does not re-record an answer.
                for (FillBlankAnswer answer : answersToReview) {
                    if (answer.getPosition() == position) {
                        blankTextView.setText(answer.getAnswer());

                        if (showAnswer && answer.isCorrect()) {
                            blankTextView.setAnswerCorrect(answer.isCorrect());
                        }
                    }
                }
            }

            blankTextView.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    // Intentionally left empty
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Intentionally left empty
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reset true/false correctness state - it is unknown and will need to be recalculated
                    if (showAnswer) {
                        blankTextView.setAnswerCorrect(false);
                        blankTextView.setAnswerInCorrect(false);
                    }

                    // Every text change, including a selection from showDropDownMenu, is recorded
                    // trimmed under this blank's position.
                    updateAnswers(position, editable.toString().trim());
                }
            });
        }

        // The options offered in the dropdown are the question's answers whose position equals
        // this blank's position.
        final ArrayList<Answer> answerOptions = new ArrayList<>();

        for (Answer answer : answers) {
            if (answer.getPosition() == position) {
                answerOptions.add(answer);
            }
        }

        // The listener returns true for every event, which consumes the touch; default tap
        // handling does not run, hence the explicit requestFocus.
        blankTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN is triggered as well... Only call on ACTION_UP so it is only called once
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (!context.isReview()) {
                        showDropDownMenu(v, answerOptions);

                        // Auto-focus corresponding text entry area
                        v.requestFocus();
                    } else if (!showCorrectAnswers) {
                        showPossibleAnswersPopupMenu(getAnswersForPosition(position, answers), blankTextView);
                    }
                }

                return true;
            }
        });

        return blankTextView;
    }

    /**
     * Builds a drag-and-drop blank. While answering it can be dragged from and dropped onto. In
     * review, tapping it shows the possible answers unless the correct answers are on display.
     */
    private TextView getFillBlanksDragAndDropTextView(final int position, final ArrayList<Answer> answers, ArrayList<FillBlankAnswer> answersToReview) {
        final FillBlanksTextView blankTextView = (FillBlanksTextView) inflater.inflate(R.layout.quiz_fill_blank_question_drag_and_drop_textview, null);
        blankTextView.setTag(position);
        blankTextView.setFocusable(!context.isReview());

        if (!context.isReview()) {
            QuizTouchListener quizTouchListener = new QuizTouchListener();
            blankTextView.setOnTouchListener(quizTouchListener);
        }

        // Mark answer as incorrect until a correct answer is found for it
        if (showAnswer) {
            blankTextView.setAnswerInCorrect(true);
        }

        FontUtils.setNormalTypeFace(blankTextView);

        if (showCorrectAnswers) {
            Answer correctAnswer = getCorrectAnswerForPosition(position);
            blankTextView.setText(correctAnswer.getAnswer());
            blankTextView.setAnswerCorrect(true);
        } else {
            // Prepopulate answers if any to review
            if (answersToReview != null) {
                for (FillBlankAnswer answer : answersToReview) {
                    if (answer.getPosition() == position) {
                        blankTextView.setText(answer.getAnswer());

                        if (showAnswer && answer.isCorrect()) {
                            blankTextView.setAnswerCorrect(true);
                        }
                    }
                }
            }

            blankTextView.addTextChangedListener(new TextWatcher() {
                String previous;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    // The text before each change is kept so afterTextChanged can find the chip
                    // that held the old answer.
                    previous = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Intentionally left empty
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // When one non-empty answer replaces another, the chip tagged with the old
                    // text becomes visible again and returns to the pool. For example, a blank
                    // holding "cat" that receives "dog" shows the "cat" chip again. The same text
                    // keeps its chip hidden.
                    if (previous != null && !previous.toString().isEmpty() && !editable.toString().isEmpty()) {
                        answerLayout.findViewWithTag(previous.toString()).setVisibility(editable.toString().equals(previous) ? View.INVISIBLE : View.VISIBLE);
                    }

                    // Reset true/false correctness state - it is unknown and will need to be recalculated
                    if (showAnswer) {
                        blankTextView.setAnswerCorrect(false);
                        blankTextView.setAnswerInCorrect(false);
                    }

                    // Recorded untrimmed here; updateAnswers trims it through
                    // StringUtils.trimString before storing.
                    updateAnswers(position, editable.toString());
                }
            });

            blankTextView.setOnDragListener(dragListener);
        }

        // In review no other touch listener was set on this blank, so this one alone handles taps.
        if (context.isReview() && !showCorrectAnswers) {
            blankTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN is triggered as well... Only call on ACTION_UP so it is only called once
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showPossibleAnswersPopupMenu(getAnswersForPosition(position, answers), blankTextView);
                    }

                    return true;
                }
            });
        }

        return blankTextView;
    }

    /**
     * Builds a free-text blank tagged with its position. Typing is recorded on every change, and
     * with answers shown the correctness colouring is cleared by each edit.
     */
    private EditText getFillBlanksEditText(final int position, ArrayList<FillBlankAnswer> answersToReview) {
        final FillBlanksEditText blankEditText = (FillBlanksEditText) inflater.inflate(R.layout.quiz_fill_blank_question_edit_text, null);
        blankEditText.setFocusable(questionType == QuestionType.FILL_THE_BLANKS_TEXT_FIELD && !context.isReview());
        blankEditText.setTag(position);
        blankEditText.setFocusable(!context.isReview());

        // Mark answer as incorrect until a correct answer is found for it
        if (showAnswer) {
            blankEditText.setAnswerInCorrect(true);
        }

        FontUtils.setNormalTypeFace(blankEditText);

        // Show the correct answer if requested in review
        if (showCorrectAnswers) {
            // Showing the correct answer skips the watcher, so the edit text can display it
            // without it being stored.
            Answer correctAnswer = getCorrectAnswerForPosition(position);
            blankEditText.setText(correctAnswer.getAnswer());
            blankEditText.setAnswerCorrect(true);
        } else {
            // Prepopulate answers if any to review
            if (answersToReview != null) {
                for (FillBlankAnswer answer : answersToReview) {
                    if (answer.getPosition() == position) {
                        blankEditText.setText(answer.getAnswer());

                        if (showAnswer && answer.isCorrect()) {
                            blankEditText.setAnswerCorrect(true);
                        }
                    }
                }
            }

            blankEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    // Intentionally left empty
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Intentionally left empty
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reset true/false correctness state - it is unknown and will need to be recalculated
                    if (showAnswer) {
                        blankEditText.setAnswerCorrect(false);
                        blankEditText.setAnswerInCorrect(false);
                    }

                    updateAnswers(position, editable.toString());
                }
            });
        }

        return blankEditText;
    }

    /**
     * Keeps the answers whose position equals the given blank position, in question order.
     */
    private ArrayList<Answer> getAnswersForPosition(int position, ArrayList<Answer> answers) {
        ArrayList<Answer> answersForPosition = new ArrayList<>();

        for (Answer answer : answers) {
            if (answer.getPosition() == position) {
                answersForPosition.add(answer);
            }
        }

        return answersForPosition;
    }

    /**
     * Review popup listing the possible answers for a blank or hotspot. Its width is set to the
     * widest measured item; with no answers it stays 0.
     */
    private void showPossibleAnswersPopupMenu(ArrayList<Answer> answers, View anchorView) {
        final ListPopupWindow popup = new ListPopupWindow(new ContextThemeWrapper(context, R.style.quizPossibleAnswersPopupMenu));
        popup.setAnchorView(anchorView);

        PossibleAnswerAdapter adapter = new PossibleAnswerAdapter(context, R.layout.quiz_possible_answer_menu_item, answers);
        popup.setAdapter(adapter);

        // Manually calculate width to ensure all option texts are on one line
        int widestTextViewWidth = 0;

        TextView listItemTextView = (TextView) inflater.inflate(R.layout.quiz_possible_answer_menu_item, null)
                .findViewById(R.id.quiz_possible_answer_menu_item_text_view);

        // Text view padding and list view padding
        int additionalPadding = ((int) DeviceHelper.getPixelsFromDp(context, 7) * 2 + 10);

        for (Answer answer : answers) {
            int textViewWidth = UIUtils.getWidthOfTextViewWithText(answer.getAnswer(), listItemTextView, additionalPadding);

            if (textViewWidth > widestTextViewWidth) {
                widestTextViewWidth = textViewWidth;
            }
        }

        popup.setWidth(widestTextViewWidth);
        popup.show();
    }

    /**
     * Rebuilds the stored blank answers by copying every entry except the one for this position
     * and appending the new entry. Each blank therefore holds at most one answer, and the most
     * recently edited blank ends up last.
     */
    public void updateAnswers(int position, String input) {
        // Get all previous answers, if any
        @SuppressWarnings("unchecked")
        ArrayList<Object> answers = context.getStoredAnswers().get(question.getId());

        ArrayList<Object> newAnswers = new ArrayList<>();

        // Exclude any previous answer for this field
        if (answers != null) {
            for (Object answer : answers) {
                if (((FillBlankAnswer) answer).getPosition() != position) {
                    newAnswers.add(answer);
                }
            }
        }

        // Blank positions are 1-based, so blank 1 takes the answer id of
        // question.getAnswers().get(0). The answers list needs at least as many entries as there
        // are blanks, or get throws IndexOutOfBoundsException.
        Answer selected = question.getAnswers().get(position - 1);
        newAnswers.add(new FillBlankAnswer(position, StringUtils.trimString(input), selected.getId(), questionType.name()));

        recordAnswer(newAnswers);
    }

    /**
     * Merges a hotspot answer into the stored list. An existing entry for the same hotspot is
     * updated in place, and every other entry is kept.
     */
    public void updateAnswers(HotSpotIndex index, String input) {
        // Get all previous answers, if any
        @SuppressWarnings("unchecked")
        ArrayList<Object> answers = context.getStoredAnswers().get(question.getId());

        ArrayList<Object> newAnswers = new ArrayList<>();

        boolean existingAnswerForHotSpotFound = false;

        // Update position and user answer if hotspot has already been given an answer; otherwise
        // add new answer to new answers
        if (answers != null) {
            for (Object answer : answers) {
                HotSpotAnswer hotSpotAnswer = (HotSpotAnswer) answer;

                // These setters change the HotSpotAnswer objects held in the activity's stored
                // list directly, before recordAnswer stores the rebuilt list.
                if (hotSpotAnswer.getHotSpotId() == index.getHotSpotId()) {
                    hotSpotAnswer.setPosition(index.getAnswerPosition());
                    hotSpotAnswer.setX(index.getX());
                    hotSpotAnswer.setY(index.getY());
                    hotSpotAnswer.setAnswer(StringUtils.trimString(input));

                    existingAnswerForHotSpotFound = true;
                }

                newAnswers.add(hotSpotAnswer);
            }
        }

        // An entry is added only when no existing one matched the hotspot, so each hotspot keeps a
        // single entry.
        if (!existingAnswerForHotSpotFound) {
            newAnswers.add(new HotSpotAnswer(index.getAnswerPosition(), index.getHotSpotId(),
                    index.getX(), index.getY(), StringUtils.trimString(input), index.getAnswerId(),
                    questionType.name()));
        }

        recordAnswer(newAnswers);
    }

    /**
     * The button is disabled while the question fades out and back in, so a second tap cannot
     * start another rebuild during the animation.
     */
    private void toggleReviewAnswers() {
        toggleReviewAnswersButton.setEnabled(false);

        AnimationHelper.toggleViewVisibility(context, questionLayout, View.INVISIBLE, AnimationType.FADE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after the platform's medium animation time, when the fade-out has finished.
                // Blank numbering is reset before the question view is rebuilt with the flipped
                // flag.
                totalPositionsInQuestion = 0;

                // Switch between the correct answers and the user's answers
                if (!showCorrectAnswers) {
                    showCorrectAnswers = true;

                    addQuestionView();

                    // Label questions keep their label views and only have their text and
                    // colouring refreshed from the newly chosen answer list.
                    if (question.isLabelImageQuestion()) {
                        showImageLabelAnswers();
                    }

                    toggleReviewAnswersButton.setText(R.string.quiz_review_show_your_answer_button_caption);
                } else {
                    showCorrectAnswers = false;

                    addQuestionView();

                    if (question.isLabelImageQuestion()) {
                        showImageLabelAnswers();
                    }

                    toggleReviewAnswersButton.setText(R.string.quiz_review_show_correct_answer_button_caption);
                }

                toggleReviewAnswersButton.setEnabled(true);

                AnimationHelper.toggleViewVisibility(context, questionLayout, View.VISIBLE, AnimationType.FADE);
            }
        }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Non-LaTeX questions show their image in a separate ImageView loaded by URL.
     */
    private void setQuestionImageView(String imageUrl) {
        ImageView questionImage = (ImageView) rootView.findViewById(R.id.iv_question);
        Globals.getPicasso(getActivity()).load(imageUrl).into(questionImage);
        questionImage.setVisibility(View.VISIBLE);
    }

    /**
     * Stored answers are keyed by question id. When no entry exists, get returns null and the
     * NullPointerException is caught, so the result is false. contains relies on equals with
     * Answer objects for choices and with Boolean values for true/false.
     */
    private boolean isSelected(Object answer, int index) {
        boolean selected = false;
        try {
            selected = context.getStoredAnswers().get(index).contains(answer);
        } catch (NullPointerException e) {
            // do nothing
        }
        return selected;
    }

    /**
     * Chooses the row content by type. True/false rows are tagged with their Boolean value and
     * show a localised caption. Plain answers are tagged with their index and show text and an
     * optional image. LaTeX answers are tagged with their index and render in a WebView.
     */
    private void addAnswerView(String type, String imageURL, String answer, int answerIndex, boolean isCorrect, boolean isSelected) {
        View answerView = null;
        ImageView imageView = null;
        LinearLayout answerContainer;

        boolean answerContainsLaTex = ValidationUtils.containsLaTex(answer);

        if (type.equals("TrueOrFalseQuestion")) {
            answerContainer = getAnswerContainer(Boolean.valueOf(answer), isCorrect, isSelected, answerContainsLaTex);
            answerView = getAnswerTextView(Boolean.valueOf(answer) ? getString(R.string.true_answer_caption) : getString(R.string.false_answer_caption), answer, isSelected);
        } else if (!answerContainsLaTex) {
            answerContainer = getAnswerContainer(answerIndex, isCorrect, isSelected, answerContainsLaTex);

            if (!TextUtils.isEmpty(answer)) {
                answerView = getAnswerTextView(answer, null, isSelected);
            }

            // A URL that is null or the literal string "null" means the answer has no image.
            if ((imageURL != null) && !imageURL.equals("null")) {
                imageView = new ImageView(context);
                imageView.setAdjustViewBounds(true);
                imageView.setMaxHeight((int) getResources().getDimension(R.dimen.max_image_height));
                imageView.setMaxWidth((int) getResources().getDimension(R.dimen.max_image_width));
                imageView.setClickable(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(10, 10, 10, 10);
                imageView.setOnTouchListener(QuizActivity.answerTouchListener);

                Globals.getPicasso(getActivity()).load(imageURL).into(imageView);
            }
        } else {
            answerContainer = getAnswerContainer(answerIndex, isCorrect, isSelected, answerContainsLaTex);
            answerView = getAnswerWebView(imageURL, answer, isSelected);
        }

        if (answerView != null) {
            answerContainer.addView(answerView);
        }

        if (imageView != null) {
            answerContainer.addView(imageView);
        }

        answerLayout.addView(answerContainer);
    }

    /**
     * The tag holds the raw "true" or "false" string for true/false rows and null otherwise; the
     * text starts white when the row is selected.
     */
    private TextView getAnswerTextView(String text, String tag, boolean isSelected) {
        TextView textView = new TextView(context);
        initAnswerView(textView);

        // Only applicable to true or false questions
        textView.setTag(tag);
        textView.setText(text);
        textView.setTextColor(isSelected ? white : black);

        FontUtils.setNormalTypeFace(textView);

        textView.setPadding(10, 10, 10, 10);

        return textView;
    }

    /**
     * Renders a LaTeX answer through the template. Page scripts reach QuizJavaScriptInterface
     * under the name JSInterface, and [selected] tells the page whether the row starts selected.
     */
    private WebView getAnswerWebView(String imageURL, String answer, boolean isSelected) {
        WebView webView = new WebView(context);
        initAnswerView(webView);

        QuizJavaScriptInterface jsInterface = new QuizJavaScriptInterface(webView);
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        String imageTag = "";

        if ((imageURL != null) && !imageURL.equals("null")) {
            String image = "<img src=\"";
            image += EnvironmentHelper.ENVIRONMENT == Environment.DEV ? EnvironmentHelper.getBaseUrl() + "[imagePath]\">" : "[imagePath]\">";

            imageTag = image.replace("[imagePath]", TextUtils.htmlEncode(imageURL));
        }

        String answerString = ValidationUtils.cleanHtml(answer);

        String htmlAnswer = html.replace("[selected]", String.valueOf(isSelected)).replace("[content]", answerString + " " + imageTag);

        loadWebView(webView, htmlAnswer);

        return webView;
    }

    /**
     * Builds a fetchable image view sized and padded the same as the inline answer image in
     * addAnswerView.
     */
    private FetchableImageView getAnswerImageView(String imageURL) {
        FetchableImageView imageView = new FetchableImageView(context);
        imageView.setImage(imageURL);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight((int) getResources().getDimension(R.dimen.max_image_height));
        imageView.setMaxWidth((int) getResources().getDimension(R.dimen.max_image_width));
        imageView.setClickable(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(10, 10, 10, 10);
        imageView.setOnTouchListener(QuizActivity.answerTouchListener);

        return imageView;
    }

    /**
     * Every answer view shares the activity's static touch listener and fills the width of its
     * container.
     */
    private View initAnswerView(View answerView) {
        answerView.setClickable(true);
        answerView.setOnTouchListener(QuizActivity.answerTouchListener);
        answerView.setId(0);
        answerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return answerView;
    }

    /**
     * The tag is the key the click listeners pass to findViewWithTag. The minimum height is 75
     * scaled by Globals.getScale(), so a scale of 2 gives 150. The click listener is null in
     * review.
     */
    private LinearLayout getAnswerContainer(Object tag, boolean isCorrect, boolean isSelected, boolean containsLaTex) {
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 8, 0, 5);
        container.setLayoutParams(layoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setMinimumHeight((int) (75 * Globals.getScale()));
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setPadding(10, 10, 5, 10);
        container.setTag(tag);
        container.setOnClickListener(answerClickListener);

        Drawable background = getBackground(isCorrect, isSelected, containsLaTex);

        setViewBackground(container, background);

        return container;
    }

    /**
     * With answers shown, the four correct/selected combinations map to their drawables. An
     * incorrect unselected row uses the plain container, the same drawable the listeners compare
     * as unclicked.
     */
    @SuppressWarnings("deprecation")
    private Drawable getBackground(boolean isCorrect, boolean isSelected, boolean containsLaTex) {
        Drawable background = null;

        if (showAnswer) {
            if ((isCorrect) && (isSelected)) {
                background = getResources().getDrawable(R.drawable.quiz_container_selected_correct);
            } else if ((isCorrect) && (!isSelected)) {
                background = getResources().getDrawable(R.drawable.quiz_container_unselected_correct);
            } else if ((!isCorrect) && (isSelected)) {
                background = getResources().getDrawable(R.drawable.quiz_container_selected_incorrect);
            } else if ((!isCorrect) && (!isSelected)) {
                background = getResources().getDrawable(R.drawable.quiz_container);
            }
        } else {
            // Otherwise only a selected non-LaTeX row starts pressed. LaTeX rows start plain and
            // are highlighted later by the synthetic touch that onPageFinished dispatches.
            if (isSelected && !containsLaTex) {
                background = getResources().getDrawable(R.drawable.quiz_container_pressed);
            } else {
                background = getResources().getDrawable(R.drawable.quiz_container);
            }
        }

        return background;
    }

    /**
     * setBackground exists from Jelly Bean on; older platforms use the deprecated setter.
     */
    private void setViewBackground(View view, Drawable background) {
        if (PlatformHelper.isJellyBeanOrAbove()) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is reported as handled without any action; other items go to the
        // superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    /**
     * JavaScript is enabled for the template's scripts. The WebView uses software rendering and a
     * transparent background so it sits on the container drawable without scroll bars.
     */
    public void loadWebView(final WebView webView, String html) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Only choice and checkbox rows hold WebViews, so the parent's tag is an Integer
                // index. A row whose index is selected gets a synthetic touch once its page has
                // loaded.
                View parent = (View) webView.getParent();
                Integer tag = (Integer) parent.getTag();

                if (tag != null) {
                    if (selectedAnswers.contains(tag) || tag == selectedAnswer) {
                        performTouch(webView);
                    }
                }
            }
        });

        // The base URL points into the app's assets, so the template's relative CSS and script
        // paths load from there. The full page is logged at info level.
        webView.loadDataWithBaseURL("file:///android_asset/blank.html", html, "text/html", "utf-8", null);
        Log.i("html", html);
    }

    /**
     * Maps the question's type string to the enum; an unknown string throws ObdeVanException.
     */
    private QuestionType getQuestionType(String type) {
        QuestionType questionType;
        if (type.equals("MultipleChoiceQuestion")) {
            questionType = QuestionType.MULTIPLE_CHOICE;
        } else if (type.equals("CheckboxQuestion")) {
            questionType = QuestionType.CHECKBOX;
        } else if (type.equals("TrueOrFalseQuestion")) {
            questionType = QuestionType.TRUE_OR_FALSE;
        } else if (type.equals("FillTheBlanksTextFieldQuestion")) {
            questionType = QuestionType.FILL_THE_BLANKS_TEXT_FIELD;
        } else if (type.equals("FillTheBlanksDropdownQuestion")) {
            questionType = QuestionType.FILL_THE_BLANKS_DROPDOWN;
        } else if (type.equals("FillTheBlanksDragAndDropQuestion")) {
            questionType = QuestionType.FILL_THE_BLANKS_DRAG_AND_DROP_QUESTION;
        } else if (type.equals("LabelImageTextFieldQuestion")) {
            questionType = QuestionType.LABEL_IMAGE_TEXT_FIELD;
        } else if (type.equals("LabelImageDropdownQuestion")) {
            questionType = QuestionType.LABEL_IMAGE_DROPDOWN;
        } else if (type.equals("LabelImageDragAndDropQuestion")) {
            questionType = QuestionType.LABEL_IMAGE_DRAG_AND_DROP;
        } else {
            throw new ObdeVanException(String.format("Unexpected question type %s.", type));
        }

        return questionType;
    }

    /**
     * Builds one listener per choice type. Each listener reads the tapped container's current
     * background to know its state, swaps in the next background and records the resulting
     * selection. The blank and label types get no listener here.
     */
    @SuppressWarnings("deprecation")
    private void setClickListener(final LinearLayout layout, final View view) {
        // Background states used to tell which state an answer is in
        final ConstantState clicked = SELECTED_BACKGROUND.getConstantState();
        final ConstantState unclicked = DEFAULT_BACKGROUND.getConstantState();
        final ConstantState correct = CORRECT_BACKGROUND.getConstantState();
        final ConstantState incorrect = INCORRECT_BACKGROUND.getConstantState();
        final ConstantState correctSelected = CORRECT_SELECTED_BACKGROUND.getConstantState();
        final ConstantState incorrectSelected = INCORRECT_SELECTED_BACKGROUND.getConstantState();

        switch (questionType) {
            case MULTIPLE_CHOICE:
                answerClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View container = v;
                        // The state is captured before the previous selection is reset, so tapping
                        // the already selected row is still seen as clicked.
                        ConstantState current = container.getBackground().getConstantState();

                        // The previous choice is first returned to its unselected look. For
                        // example, with answer 0 selected and answer 2 tapped, row 0 returns to
                        // the default and row 2 becomes pressed, so answer 2 is recorded.
                        if (selectedAnswer > -1) {
                            View selectedAnswerView = layout.findViewWithTag(selectedAnswer);
                            ConstantState selectedAnswerState = selectedAnswerView.getBackground().getConstantState();

                            if (showAnswer) {
                                if (selectedAnswerState.equals(correctSelected)) {
                                    updateAnswerView(selectedAnswerView, CORRECT_BACKGROUND, false);
                                } else if (selectedAnswerState.equals(incorrectSelected)) {
                                    updateAnswerView(selectedAnswerView, INCORRECT_BACKGROUND, false);
                                }
                            }

                            if (selectedAnswerState.equals(clicked)) {
                                updateAnswerView(selectedAnswerView, DEFAULT_BACKGROUND, false);
                            }

                            selectedAnswer = -1;
                        }

                        // Tapping row 2 again clears the choice, so selectedAnswer is -1 and null
                        // is recorded.
                        if (current.equals(unclicked)) {
                            selectedAnswer = (Integer) container.getTag();
                            updateAnswerView(container, SELECTED_BACKGROUND, true);
                        } else if (current.equals(clicked)) {
                            selectedAnswer = -1;
                            // When a selected container is clicked again, its index is cleared
                            // and its look returns to the default. The answer recorded below
                            // follows selectedAnswer, not the background.
                            updateAnswerView(container, DEFAULT_BACKGROUND, false);
                        }

                        // With answers shown, tapping an unselected correct or incorrect row
                        // selects it in its coloured variant, and tapping a selected coloured row
                        // clears the choice.
                        if (showAnswer) {
                            if (current.equals(correct)) {
                                selectedAnswer = (Integer) container.getTag();
                                updateAnswerView(container, CORRECT_SELECTED_BACKGROUND, true);
                            } else if (current.equals(incorrect)) {
                                selectedAnswer = (Integer) container.getTag();
                                updateAnswerView(container, INCORRECT_SELECTED_BACKGROUND, true);
                            } else if (current.equals(incorrectSelected)) {
                                selectedAnswer = -1;
                                updateAnswerView(container, INCORRECT_BACKGROUND, false);
                            } else if (current.equals(correctSelected)) {
                                selectedAnswer = -1;
                                updateAnswerView(container, CORRECT_BACKGROUND, false);
                            }
                        }

                        if (selectedAnswer > -1) {
                            // A single-element list holding the chosen Answer is stored; no choice
                            // stores null.
                            recordAnswer(new ArrayList<Object>(Arrays.asList(question.getAnswers().get(selectedAnswer))));
                        } else {
                            recordAnswer(null);
                        }
                    }
                };
                break;

            case TRUE_OR_FALSE:
                answerClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View container = v;
                        ConstantState current = container.getBackground().getConstantState();

                        if (trueOrFalseAnswer != null) {
                            // The previous choice's row is found by its Boolean tag, and its
                            // background is swapped according to its current state before the
                            // choice is cleared.
                            View selectedAnswer = layout.findViewWithTag(trueOrFalseAnswer);
                            ConstantState selectedAnswerState = selectedAnswer.getBackground().getConstantState();

                            if (showAnswer) {
                                if (selectedAnswerState.equals(correct)) {
                                    updateAnswerView(selectedAnswer, CORRECT_SELECTED_BACKGROUND, true);
                                } else if (selectedAnswerState.equals(correctSelected)) {
                                    updateAnswerView(selectedAnswer, CORRECT_BACKGROUND, false);
                                } else if (selectedAnswerState.equals(incorrectSelected)) {
                                    updateAnswerView(selectedAnswer, INCORRECT_BACKGROUND, false);
                                } else if (selectedAnswerState.equals(incorrect)) {
                                    updateAnswerView(selectedAnswer, INCORRECT_SELECTED_BACKGROUND, true);
                                }
                            }

                            if (selectedAnswerState.equals(clicked)) {
                                updateAnswerView(selectedAnswer, DEFAULT_BACKGROUND, false);
                            }

                            trueOrFalseAnswer = null;
                        }

                        if (showAnswer) {
                            if (current.equals(correct)) {
                                trueOrFalseAnswer = (Boolean) container.getTag();
                                updateAnswerView(container, CORRECT_SELECTED_BACKGROUND, true);
                            } else if (current.equals(correctSelected)) {
                                trueOrFalseAnswer = null;
                                updateAnswerView(container, CORRECT_BACKGROUND, false);
                            } else if (current.equals(incorrectSelected)) {
                                trueOrFalseAnswer = null;
                                updateAnswerView(container, INCORRECT_BACKGROUND, false);
                            } else if (current.equals(incorrect)) {
                                trueOrFalseAnswer = (Boolean) container.getTag();
                                updateAnswerView(container, INCORRECT_SELECTED_BACKGROUND, true);
                            }
                        }

                        if (current.equals(unclicked)) {
                            trueOrFalseAnswer = (Boolean) container.getTag();
                            updateAnswerView(container, SELECTED_BACKGROUND, true);
                        }

                        // Stored as a one-element list; after a clearing tap, that element is
                        // null.
                        recordAnswer(new ArrayList<Object>(Arrays.asList(trueOrFalseAnswer)));
                    }
                };
                break;

            case CHECKBOX:
                answerClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View container = v;
                        ConstantState current = container.getBackground().getConstantState();

                        // Tapping an unclicked row ticks it, and tapping a row in any other state
                        // unticks it and restores the default look. With answers shown, the branch
                        // below then overrides that step.
                        if (current.equals(unclicked)) {
                            if (!selectedAnswers.contains((Integer) container.getTag())) {
                                selectedAnswers.add((Integer) container.getTag());
                            }

                            updateAnswerView(container, SELECTED_BACKGROUND, true);
                        } else {
                            updateAnswerView(container, DEFAULT_BACKGROUND, false);
                            selectedAnswers.removeAll(Arrays.asList((Integer) container.getTag()));
                        }

                        // For example, an unselected correct row first falls into the untick step,
                        // then is added back and shown as correct-selected.
                        if (showAnswer) {
                            if (current.equals(correct)) {
                                if (!selectedAnswers.contains((Integer) container.getTag())) {
                                    selectedAnswers.add((Integer) container.getTag());
                                }

                                updateAnswerView(container, CORRECT_SELECTED_BACKGROUND, true);
                            } else if (current.equals(incorrect)) {
                                if (!selectedAnswers.contains((Integer) container.getTag())) {
                                    selectedAnswers.add((Integer) container.getTag());
                                }

                                updateAnswerView(container, INCORRECT_SELECTED_BACKGROUND, true);
                            } else if (current.equals(correctSelected)) {
                                if (selectedAnswers.contains((Integer) container.getTag())) {
                                    // The Integer cast makes this remove(Object), which removes
                                    // the value; an int would remove by list index instead.
                                    selectedAnswers.remove((Integer) container.getTag());
                                }

                                updateAnswerView(container, CORRECT_BACKGROUND, false);
                            } else if (current.equals(incorrectSelected)) {
                                if (selectedAnswers.contains((Integer) container.getTag())) {
                                    selectedAnswers.remove((Integer) container.getTag());
                                }

                                updateAnswerView(container, INCORRECT_BACKGROUND, false);
                            }
                        }

                        // The stored list holds the ticked Answer objects in the order they were
                        // ticked.
                        ArrayList<Object> answers = new ArrayList<>();

                        for (Integer selectedIndex : selectedAnswers) {
                            Answer selectedAnswer = question.getAnswers().get(selectedIndex);
                            answers.add(selectedAnswer);
                        }

                        recordAnswer(answers);
                    }
                };
                break;
        }
    }

    /**
     * Hands the whole answer list, or null, to the activity under this question's id; the
     * activity's copy is the one every builder reads back.
     */
    private void recordAnswer(ArrayList<Object> answers) {
        context.addSelectedAnswer(question.getId(), answers);
    }

    private void setReviewText(boolean isCorrect) {
        String text = isCorrect ? context.getString(R.string.review_correct) : context.getString(R.string.review_incorrect);
        reviewText.setText(text);
        reviewText.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches a synthetic ACTION_UP to the view, so its touch listener reacts as if the user
     * had tapped it.
     */
    private void performTouch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 1, 1, 1, 1, 1, 1, 1, 0, 0));
    }


    /**
     * Switches this page to showing results. The activity's flag is set for its current pager
     * position, then each question type is rebuilt with correctness colouring.
     */
    private void checkAnswer() {
        // Show the review version of the question
        showAnswer = true;
        context.setShowAnswer(context.getPagerPosition());

        if (question.isFillBlanksQuestion()) {
            totalPositionsInQuestion = 0;
            // The results are computed on the expected and stored answers before the rebuild, and
            // the rebuilt blanks read each stored answer's correctness flag.
            List<Object> answers = (List) context.getAllAnswers().get(question.getId());
            List<Object> actual = (List) context.getStoredAnswers().get(question.getId());

            QuizHelper.calculateFillBlanksQuestionResult(answers, actual);

            addQuestionView();
        } else if (question.isLabelImageQuestion()) {
            totalPositionsInQuestion = 0;
            List<Object> answers = (List) context.getAllAnswers().get(question.getId());
            List<Object> actual = (List) context.getStoredAnswers().get(question.getId());

            // Remove the existing labels before they are added again with the results
            ViewGroup container = (ViewGroup) rootView.findViewById(R.id.quiz_fragment_question_label_image_container);

            int size = container.getChildCount();

            // Removing a child shifts the later ones down, so the index and size are stepped back
            // to re-examine the same slot. With children [image, label, label], the label at index
            // 1 is removed and index 1 is checked again.
            for (int i = 0; i < size; i++) {
                if (container.getChildAt(i) instanceof LabelImageEditText) {
                    container.removeView(container.getChildAt(i));

                    size--;
                    i--;
                }
            }

            QuizHelper.calculateLabelImageQuestionResult(question.getHotSpots(), answers, actual);

            // Add question view to correctly colour question background
            addQuestionView();

            // Now add labels to display answers
            addLabels();
        } else {
            // Choice rows are rebuilt from scratch. addAnswerViews restores the selection from the
            // stored answers, and the contains checks prevent duplicate checkbox indices.
            answerLayout.removeAllViewsInLayout();

            addAnswerViews();
        }
    }

    /**
     * The container's first child is its text or web view. Filled rows get white text, or the
     * page's toggleAnswer(true) function for a WebView; unfilled rows get black text, or
     * toggleAnswer(false).
     */
    @SuppressWarnings("deprecation")
    private void updateAnswerView(View view, Drawable background, boolean isFill) {
        setViewBackground(view, background);

        View answerView = ((ViewGroup) view).getChildAt(0);

        if (isFill) {
            if (answerView instanceof TextView) {
                ((TextView) answerView).setTextColor(white);
            } else if (answerView instanceof WebView) {
                ((WebView) answerView).loadUrl("javascript:toggleAnswer(true)");
            }
        } else {
            if (answerView instanceof TextView) {
                ((TextView) answerView).setTextColor(black);
            } else if (answerView instanceof WebView) {
                ((WebView) answerView).loadUrl("javascript:toggleAnswer(false)");
            }
        }
    }

    /**
     * Dropdown for a blank or label. Picking an item sets the anchor's text, which fires that
     * view's TextWatcher, and the watcher records the answer.
     */
    private void showDropDownMenu(final View v, final ArrayList<Answer> answers) {
        final ListPopupWindow popup = new ListPopupWindow(new ContextThemeWrapper(context, R.style.quizPossibleAnswersPopupMenu));
        popup.setAnchorView(v);

        // The width is computed the same way as in showPossibleAnswersPopupMenu.
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.grey_light));

        DropdownAnswerAdapter adapter = new DropdownAnswerAdapter(context, R.layout.quiz_dropdown_answer_list_item, answers);

        popup.setAdapter(adapter);

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                TextView answerText = (TextView) view.findViewById(R.id.quiz_dropdown_answer_item_text_view);
                ((TextView) v).setText(answerText.getText());

                popup.dismiss();
            }
        });

        // Manually calculate width to ensure all option texts are on one line
        int widestTextViewWidth = 0;

        TextView listItemTextView = (TextView) inflater.inflate(R.layout.quiz_dropdown_answer_list_item, null)
                .findViewById(R.id.quiz_dropdown_answer_item_text_view);

        // Text view padding and list view padding
        int additionalPadding = ((int) DeviceHelper.getPixelsFromDp(context, 7) * 2 + 10);

        for (Answer answer : answers) {
            int textViewWidth = UIUtils.getWidthOfTextViewWithText(answer.getAnswer(), listItemTextView, additionalPadding);

            if (textViewWidth > widestTextViewWidth) {
                widestTextViewWidth = textViewWidth;
            }
        }

        popup.setWidth(widestTextViewWidth);
        popup.show();
        // The divider is cleared after show(), because the popup's list view exists only once it
        // is shown.
        popup.getListView().setDividerHeight(0);
    }

    /**
     * The shared anchor view is moved to the hotspot's on-screen coordinates, so the popup opens
     * next to the spot rather than next to a label.
     */
    private void showLabelImageDropDownMenu(final HotSpotInfo coordinates, final ArrayList<Answer> answers) {
        View anchorView = rootView.findViewById(R.id.quiz_fragment_question_label_image_anchor);
        anchorView.setX(coordinates.getActualCoordinates().x);
        anchorView.setY(coordinates.getActualCoordinates().y);

        final ListPopupWindow popup = new ListPopupWindow(new ContextThemeWrapper(context, R.style.quizPossibleAnswersPopupMenu));
        popup.setAnchorView(anchorView);

        popup.setBackgroundDrawable(getResources().getDrawable(R.color.grey_light));

        DropdownAnswerAdapter adapter = new DropdownAnswerAdapter(context, R.layout.quiz_dropdown_answer_list_item, answers);

        popup.setAdapter(adapter);

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                TextView answerText = (TextView) view.findViewById(R.id.quiz_dropdown_answer_item_text_view);

                // The chosen text is shown in the hotspot's label without focusing it.
                showLabelImageEditText(coordinates.getHotSpot().getId(), answerText.getText().toString(), true, false);

                // The item's Integer tag and 0 fill the same slots in which addLabel's watcher
                // passes answerId and answerPosition.
                updateAnswers(new HotSpotIndex(coordinates.getHotSpot().getId(), (Integer) answerText.getTag(),
                        0, coordinates.getHotSpot().getX(), coordinates.getHotSpot().getY()), answerText.getText().toString());

                popup.dismiss();
            }
        });

        // Closing the popup by any route removes the focused treatment from all hotspots.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Ensure all hotspots have a focused colour treatment removed
                questionImage.unfocusAllHotSpots();
            }
        });

        // Manually calculate width to ensure all option texts are on one line
        int widestTextViewWidth = 0;

        TextView listItemTextView = (TextView) inflater.inflate(R.layout.quiz_dropdown_answer_list_item, null)
                .findViewById(R.id.quiz_dropdown_answer_item_text_view);

        // Text view padding and list view padding
        int additionalPadding = ((int) DeviceHelper.getPixelsFromDp(context, 7) * 2 + 10);

        for (Answer answer : answers) {
            int textViewWidth = UIUtils.getWidthOfTextViewWithText(answer.getAnswer(), listItemTextView, additionalPadding);

            if (textViewWidth > widestTextViewWidth) {
                widestTextViewWidth = textViewWidth;
            }
        }

        popup.setWidth(widestTextViewWidth);
        popup.show();
        popup.getListView().setDividerHeight(0);
    }

    /**
     * Saves the start time and the hidden-labels flag that onCreateView restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("questionStartTime", questionStartTime);
        outState.putBoolean("answersHidden", answersHidden);
    }

    /**
     * Only drag-and-drop questions pass their listener to the activity; for other questions the
     * activity's listener is left as it was.
     */
    public void setDragListenerOnActivity() {
        if (question.isDragAndDropQuestion()) {
            context.setDragListener(dragListener);
        }
    }

    /**
     * Handles a tap on a hotspot. While answering, it focuses or fills the matching label by type;
     * in review, it focuses the label and lists the possible answers at the spot. Hidden labels
     * are revealed first.
     */
    public void onHotSpotClick(HotSpotInfo hotSpotInfo, String answer) {
        if (answersHidden) {
            // Show the answer labels again when the user presses a hotspot
            toggleAnswerLabels();
        }

        HotSpot hotSpot = hotSpotInfo.getHotSpot();

        // If we're answering the question (i.e review not displayed) show the corresponding edit text, show the menu
        if (!context.isReview()) {
            switch (questionType) {
                case LABEL_IMAGE_TEXT_FIELD:
                    // The scroll checks are scheduled before the keyboard opens, so they can catch
                    // the view shrinking once it appears.
                    scrollToFocusedView(rootView.findViewWithTag(hotSpotInfo.getHotSpot().getId()), 50);
                    showLabelImageEditText(hotSpotInfo.getHotSpot().getId(), null, true, false);
                    DeviceHelper.showKeyboard(getActivity());
                    break;
                case LABEL_IMAGE_DROPDOWN:
                    ArrayList<Answer> possibleAnswers = getAnswersForHotSpot(hotSpot.getAnswerIds());
                    showLabelImageDropDownMenu(hotSpotInfo, possibleAnswers);
                    break;
                case LABEL_IMAGE_DRAG_AND_DROP:
                    // A dropped answer is shown in the label without taking focus.
                    showLabelImageEditText(hotSpotInfo.getHotSpot().getId(), answer, false, false);
                    break;
            }
        }
        // Otherwise focus the corresponding label and show the menu with possible answers
        else {
            // Focus the corresponding label
            View label = labelImageContainer.findViewWithTag(hotSpotInfo.getHotSpot().getId());

            // In review a hotspot may have no visible label yet, so the lookup can return null.
            if (label != null) {
                label.requestFocus();
            }

            // Show the possible answers popup menu
            View anchorView = rootView.findViewById(R.id.quiz_fragment_question_label_image_anchor);
            anchorView.setX(hotSpotInfo.getActualCoordinates().x);
            anchorView.setY(hotSpotInfo.getActualCoordinates().y);

            ArrayList<Answer> possibleAnswers = getAnswersForHotSpot(hotSpot.getAnswerIds());
            showPossibleAnswersPopupMenu(possibleAnswers, anchorView);
        }
    }

    /**
     * A tap off every hotspot moves focus to the container, clears hotspot highlighting and hides
     * the keyboard.
     */
    public void onNonHotSpotClick() {
        // Take the focus away from the labels
        labelImageContainer.requestFocus();

        // Remove the focused treatment from all labels
        questionImage.unfocusAllHotSpots();

        // Hide the keyboard
        DeviceHelper.hideKeyboard(context);
    }

    /**
     * Finds the hotspot's label by its Integer tag and makes it visible. In review, removing the
     * key listener makes it read-only. With answers shown, the correct and incorrect flags are
     * always set as opposites.
     */
    private LabelImageEditText showLabelImageEditText(int id, String answerText, boolean requestFocus, boolean isCorrect) {
        LabelImageEditText userAnswerInput = (LabelImageEditText) rootView.findViewWithTag(id);
        userAnswerInput.setVisibility(View.VISIBLE);

        if (answerText != null) {
            switch (questionType) {
                case LABEL_IMAGE_TEXT_FIELD:
                    // For text fields, clearing then appending leaves the cursor at the end of the
                    // restored text.
                    userAnswerInput.setText("");
                    userAnswerInput.append(answerText);
                    break;
                case LABEL_IMAGE_DROPDOWN:
                    userAnswerInput.setText(answerText);
                    break;
                case LABEL_IMAGE_DRAG_AND_DROP:
                    userAnswerInput.setText(answerText);
                    break;
            }
        }

        if (context.isReview()) {
            userAnswerInput.setKeyListener(null);
        } else if (requestFocus) {
            userAnswerInput.requestFocus();
        } else {
            userAnswerInput.clearFocus();
        }

        if (showAnswer) {
            userAnswerInput.setAnswerCorrect(isCorrect);
            userAnswerInput.setAnswerInCorrect(!isCorrect);
        }

        return userAnswerInput;
    }

    /**
     * Keeps the question's answers whose id is among the hotspot's answer ids, in question order
     * rather than id order.
     */
    private ArrayList<Answer> getAnswersForHotSpot(List<Integer> answerIds) {
        ArrayList<Answer> possibleAnswers = new ArrayList<>();

        for (Answer answer : question.getAnswers()) {
            if (answerIds.contains(answer.getId())) {
                possibleAnswers.add(answer);
            }
        }

        return possibleAnswers;
    }

    /**
     * Schedules nine checks at delay, 2×delay, up to 9×delay; with 50 that is 50 to 450 ms. A
     * check scrolls only when the root has shrunk below its initial height and a label holds
     * focus, so a late keyboard resize still triggers the scroll.
     */
    private void scrollToFocusedView(View v, int delay) {
        for (int i = 1; i < 10; i++) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scroll to the focused label once the keyboard has shrunk the view
                    int currentRootViewHeight = rootView.getHeight();

                    if (currentRootViewHeight < initialRootViewHeight) {
                        View viewWithFocus = context.getCurrentFocus();

                        if (viewWithFocus instanceof LabelImageEditText) {
                            float y = viewWithFocus.getY();
                            rootView.scrollTo(0, (int) y);
                        }
                    }
                }
            }, i * delay);
        }
    }

    /**
     * Creates the editable label for one hotspot, tagged with the hotspot id, and places it beside
     * the spot once its size is known.
     */
    private void addLabel(final HotSpot hotSpot) {
        // Set layout params
        final LabelImageEditText label = (LabelImageEditText) inflater.inflate(R.layout.quiz_image_label_edit_text, null);
        label.setTag(hotSpot.getId());
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A label that loses focus while empty is hidden again; with manual panning, gaining focus
        // scrolls it into view.
        label.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && ((EditText) v).getText().length() < 1) {
                    v.setVisibility(View.INVISIBLE);
                } else if (hasFocus && isManualPan()) {
                    scrollToFocusedView(v, 50);
                }
            }
        });

        // With manual panning, text labels take the no-suggestions and visible-password input
        // flags, and tapping a label also triggers the scroll checks.
        if (isManualPan()) {
            label.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToFocusedView(v, 50);
                }
            });
        }

        // Drag-and-drop labels are drop targets and drag sources with no cursor. Their touch
        // listener is the chip listener created in addDraggableAnswerViews.
        if (questionType == QuestionType.LABEL_IMAGE_DRAG_AND_DROP) {
            // Set drag and drop background
            label.setBackgroundResource(R.drawable.quiz_image_label_drag_drop_text_selector);

            label.setOnDragListener(dragListener);
            label.setOnTouchListener(quizTouchListener);

            label.setCursorVisible(false);
            label.setMinEms(0);
        } else if (questionType == QuestionType.LABEL_IMAGE_DROPDOWN) {
            label.setBackgroundResource(R.drawable.quiz_image_label_drop_down_text_selector);
            label.setCursorVisible(false);
            label.setMinEms(0);

            if (!context.isReview()) {
                // This replaces the focus listener set above, so dropdown labels show a down arrow
                // while focused and are not hidden when they lose focus empty.
                label.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        } else {
                            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                });

                label.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            label.requestFocus();
                            showDropDownMenu(v, getAnswersForHotSpot(hotSpot.getAnswerIds()));
                        }

                        return true;
                    }
                });
            }
        }

        // A view holds one touch listener, so in review this replaces any set above; tapping then
        // highlights the hotspot and lists its possible answers.
        if (context.isReview()) {
            label.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN is triggered as well... Only call on ACTION_UP so it is only called once
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        label.requestFocus();
                        questionImage.focusHotSpot(hotSpot.getId());
                        showPossibleAnswersPopupMenu(getAnswersForHotSpot(hotSpot.getAnswerIds()), v);
                    }

                    return true;
                }
            });
        } else {
            label.addTextChangedListener(new TextWatcher() {
                String previous;
                int answerId;
                int answerPosition;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The previous text lets a drag-and-drop label return the chip it held to the
                    // pool when a new answer replaces it, as the drag-and-drop blanks do.
                    previous = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Do nothing!
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (questionType == QuestionType.LABEL_IMAGE_DRAG_AND_DROP) {
                        label.requestFocus();

                        if (previous != null && !previous.toString().isEmpty() && !s.toString().isEmpty()) {
                            answerLayout.findViewWithTag(previous.toString())
                                    .setVisibility(s.toString().equals(previous) ? View.INVISIBLE : View.VISIBLE);
                        }

                        // When the text matches one of the question's answers, its id is kept for
                        // recording; otherwise the id from the last match stays.
                        Answer answer = question.getAnswerByString(s.toString());

                        if (answer != null) {
                            answerId = answer.getId();
                            position = answer.getPosition();
                        }

                        // A drag-and-drop label emptied of its answer is hidden.
                        if (s.length() <= 0) {
                            label.setVisibility(View.INVISIBLE);
                        }
                    } else if (isManualPan()) {
                        for (int i = 1; i < 5; i++) {
                            scrollToFocusedView(label, 1);
                        }
                    }

                    // Every change is recorded against the hotspot's id and percentage
                    // coordinates, with the text passed on as typed.
                    updateAnswers(new HotSpotIndex(hotSpot.getId(), answerId, answerPosition, hotSpot.getX(), hotSpot.getY()),
                            s.toString());
                }
            });
        }

        // If we're displaying an answer and the user's already entered an answer, show the corresponding field
        if (showAnswer && label.getText().length() > 0) {
            label.setVisibility(View.VISIBLE);
        }

        // Placed 1.25 spot radii to the right of the spot, or flipped to the left when that would
        // pass the image's right edge. With the spot at x=400, radius 20, label width 150 and
        // image right edge 500: 425 + 150 = 575 > 500, so x becomes 400 - 25 - 150 = 225.
        label.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Set position (can only be done at that point, when the originally added label view
                // dimensions are correct)
                FloatPoint coordinates = LabelImageHelper.getActualCoordinatesFromPercentageCoordinates(hotSpot.getX(), hotSpot.getY(), questionImage);

                int radius = LabelImageHelper.getSpotRadius(questionImage);

                float labelX = coordinates.getX() + radius * 1.25F;

                if (labelX + label.getWidth() > questionImage.getRight()) {
                    labelX = coordinates.getX() - radius * 1.25F - label.getWidth();
                }

                label.setX(labelX);
                // The label's vertical centre is aligned with the spot. The listener stays
                // registered, so the label is placed again on every layout pass.
                label.setY(coordinates.getY() - label.getHeight() / 2);
            }
        });

        labelImageContainer.addView(label);
    }

    /**
     * Showing fades in only labels that hold text, while hiding fades out every label. The button
     * caption always names the next action.
     */
    private void toggleAnswerLabels() {
        // Show when hidden, hide when shown
        if (answersHidden) {
            hideAnswerButton.setText(R.string.hide_answers);

            // Show all field labels that have an answer set
            for (HotSpot hotSpot : question.getHotSpots()) {
                LabelImageEditText userAnswerInput = (LabelImageEditText) rootView.findViewWithTag(hotSpot.getId());

                if (userAnswerInput.getText().length() > 0) {
                    AnimationHelper.toggleViewVisibility(context, userAnswerInput, View.VISIBLE, AnimationType.FADE);
                }
            }
        } else {
            hideAnswerButton.setText(R.string.show_answers);

            for (HotSpot hotSpot : question.getHotSpots()) {
                LabelImageEditText userAnswerInput = (LabelImageEditText) rootView.findViewWithTag(hotSpot.getId());
                AnimationHelper.toggleViewVisibility(context, userAnswerInput, View.INVISIBLE, AnimationType.FADE);
            }
        }

        answersHidden = !answersHidden;
    }

    /**
     * Fills each label from the answer list chosen by showCorrectAnswers and colours it by that
     * answer's correctness.
     */
    private void showImageLabelAnswers() {
        ArrayList<Object> answersToReviewAsObjects;

        if (showCorrectAnswers) {
            answersToReviewAsObjects = getCorrectLabelImageAnswers();
        } else {
            answersToReviewAsObjects = context.getStoredAnswers().get(question.getId());

            ArrayList<HotSpot> hotSpots = question.getHotSpots();

            // Hide the edit texts if the user has not answered every hotspot
            if (answersToReviewAsObjects == null || answersToReviewAsObjects.size() != hotSpots.size()) {
                for (HotSpot hotSpot : hotSpots) {
                    LabelImageEditText field = (LabelImageEditText) rootView.findViewWithTag(hotSpot.getId());
                    field.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Show the answers in the labels of their hotspots
        if (answersToReviewAsObjects != null) {
            for (Object answer : answersToReviewAsObjects) {
                HotSpotAnswer hotSpotAnswer = (HotSpotAnswer) answer;

                // Empty or null answers leave their label untouched.
                if (hotSpotAnswer.getAnswer() != null && !hotSpotAnswer.getAnswer().isEmpty()) {
                    for (HotSpot hotSpot : question.getHotSpots()) {
                        if (hotSpot.getId() == hotSpotAnswer.getHotSpotId()) {
                            showLabelImageEditText(hotSpot.getId(), hotSpotAnswer.getAnswer(), false,
                                    ((HotSpotAnswer) answer).isCorrect());

                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Manual panning applies only while answering a text-field question on a platform older than
     * KitKat.
     */
    @SuppressWarnings("deprecation")
    private boolean isManualPan() {
        return !context.isReview() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && question.isTextFieldQuestion();
    }

    public QuizDragListener getDragListener() {
        return dragListener;
    }

    /**
     * Object exposed to answer pages as JSInterface. Its methods are called from the WebView's own
     * thread, not the UI thread.
     */
    @SuppressWarnings("UnusedDeclaration")
    private class QuizJavaScriptInterface {
        private WebView webView;

        public QuizJavaScriptInterface(WebView webView) {
            this.webView = webView;
        }

        /**
         * When the row still has the plain container background, the background is set again and
         * the parent re-laid out on the UI thread, so the row's height follows the rendered
         * content.
         */
        @JavascriptInterface
        public void updateContainerHeight() {
            final View containerView = (View) webView.getParent();

            if (containerView.getBackground().equals(context.getResources().getDrawable(R.drawable.quiz_container)) ||
                    containerView.getBackground().equals(DEFAULT_BACKGROUND)) {
                Log.e("JSInterface", "setting container background...");

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewBackground(containerView, context.getResources().getDrawable(R.drawable.quiz_container));
                        containerView.getParent().requestLayout();
                    }
                });
            }
        }
    }
}
