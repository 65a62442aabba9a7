/*
 * Runs one pass through a flashcard deck, which comes from the global holder on a fresh start or
 * from the bundle after recreation. showCard draws whatever currentCard and showingAnswer
 * describe. flipCard, markCard, moveTo and the navigation handlers change that pair and then call
 * showCard again. Marks are kept as card ids in two lists that markCard keeps apart. assessDeck
 * sends both lists through FlashcardService, which reports back through the two listener callbacks
 * here, and the assessing flag blocks a second request while one is pending.
 */
package com.valrevex.android.flashcards;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.BaseStudyAidActivity;
import com.valrevex.android.utilities.studyaid.flashcards.FlashcardService;
import com.valrevex.android.utilities.studyaid.flashcards.FlashcardServiceListener;
import com.obdevan.android.library.model.FlashCard;
import com.obdevan.android.library.model.FlashCardConfig;
import com.obdevan.android.library.model.FlashCardDeck;
import com.obdevan.android.library.model.Media;
import com.obdevan.android.library.model.response.AssessFlashcardsResponse;
import com.obdevan.android.library.utilities.ColourHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.util.ArrayList;

/**
 * Plays a flashcard deck: one card at a time, its question first; tapping the card turns it to
 * the answer, where the user marks it correct or incorrect. Previous and next move through the
 * deck. Once every card is marked (or on finish) the results are sent to the server.
 * <p>
 * No layout of its own exists: the views are built in code inside content_fragment of
 * activity_pin_study_aid (toolbar + container).
 */
public class DeckActivity extends BaseStudyAidActivity implements FlashcardServiceListener {

    /**
     * Bundle keys; each value written in onSaveInstanceState is read back under the same key in
     * onCreate.
     */
    private static final String STATE_DECK = "DECK";
    private static final String STATE_CURRENT_CARD = "CURRENT_CARD";
    private static final String STATE_SHOWING_ANSWER = "SHOWING_ANSWER";
    private static final String STATE_CORRECT = "CORRECT";
    private static final String STATE_INCORRECT = "INCORRECT";
    private static final String STATE_TRACK_ANALYTICS = "TRACK_ANALYTICS";

    private FlashCardDeck deck;
    /**
     * Index into getCards(), not a card id; showCard calls cards.get(currentCard) without a check,
     * so it must stay within 0 to size-1 whenever the deck has cards.
     */
    private int currentCard = 0;
    private boolean showingAnswer = false;
    /**
     * Card ids, not positions. An id sits in at most one of the two lists, because markCard
     * removes it from both before adding it to one.
     */
    private ArrayList<Integer> correctFlashcards = new ArrayList<>();
    private ArrayList<Integer> incorrectFlashcards = new ArrayList<>();
    /**
     * Cleared by the first onResume after it tracks the screen, and saved in the bundle, so a
     * recreated activity does not track again.
     */
    private boolean trackAnalytics = true;
    /**
     * True from the start of an assessment request until either callback runs; it is not saved in
     * the bundle.
     */
    private boolean assessing = false;

    /**
     * Created in buildViews; showCard writes into all of them, so it must not run before
     * buildViews.
     */
    private TextView positionTextView;
    private View cardView;
    private TextView cardTextView;
    private ImageView cardImageView;
    private Button previousButton;
    private Button nextButton;
    private View assessmentButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity restores its whole position from the bundle; only a fresh start
        // takes the deck from Globals.
        if (savedInstanceState != null) {
            deck = savedInstanceState.getParcelable(STATE_DECK);
            currentCard = savedInstanceState.getInt(STATE_CURRENT_CARD);
            showingAnswer = savedInstanceState.getBoolean(STATE_SHOWING_ANSWER);
            correctFlashcards = savedInstanceState.getIntegerArrayList(STATE_CORRECT);
            incorrectFlashcards = savedInstanceState.getIntegerArrayList(STATE_INCORRECT);
            trackAnalytics = savedInstanceState.getBoolean(STATE_TRACK_ANALYTICS);
        } else {
            deck = (FlashCardDeck) Globals.getTempStudyAidHolder();
        }

        // deck must be non-null by here, since getTitle is called on it without a check.
        UIUtils.configureActionBar(this, StudyAidHelper.formatTitle(this, deck.getTitle()));

        // Views are built before the first showCard, which fills them for the restored or starting
        // card.
        buildViews((ViewGroup) findViewById(R.id.content_fragment));
        showCard();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_pin_study_aid;
    }

    @Override
    protected boolean shouldSetCourseItemIdResultImmediately() {
        // A course item counts as done once the deck has been assessed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks only on the first resume; later resumes, including after rotation, skip it
        // because the cleared flag is saved.
        if (trackAnalytics) {
            trackScreen("Flashcard Deck Screen");
            trackAnalytics = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_DECK, deck);
        outState.putInt(STATE_CURRENT_CARD, currentCard);
        outState.putBoolean(STATE_SHOWING_ANSWER, showingAnswer);
        outState.putIntegerArrayList(STATE_CORRECT, correctFlashcards);
        outState.putIntegerArrayList(STATE_INCORRECT, incorrectFlashcards);
        outState.putBoolean(STATE_TRACK_ANALYTICS, trackAnalytics);
    }

    /**
     * Builds one column, top to bottom: the position label, the card, the incorrect/correct row
     * and the previous/next row. The column is then added to the container to fill it. Spacing
     * goes through dp, so the 16 is density-independent.
     */
    private void buildViews(ViewGroup container) {
        int padding = dp(16);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        positionTextView = new TextView(this);
        positionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(positionTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout card = new FrameLayout(this);
        card.setPadding(padding, padding, padding, padding);
        // Taps on the frame's padding flip the card.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });
        ScrollView scrollView = new ScrollView(this);
        LinearLayout cardContent = new LinearLayout(this);
        cardContent.setOrientation(LinearLayout.VERTICAL);
        cardContent.setGravity(Gravity.CENTER_HORIZONTAL);
        cardImageView = new ImageView(this);
        cardImageView.setAdjustViewBounds(true);
        cardImageView.setMaxHeight(dp(240));
        cardContent.addView(cardImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardTextView = new TextView(this);
        cardTextView.setGravity(Gravity.CENTER);
        cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        cardContent.addView(cardTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(cardContent);
        // The scroll view fills most of the frame, so taps there reach it rather than the frame;
        // giving it the same listener makes a tap anywhere on the card flip it.
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });
        card.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        cardView = card;
        // Height 0 with weight 1 gives the card all the height left after the label and the two
        // button rows.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        cardParams.setMargins(0, padding, 0, padding);
        root.addView(card, cardParams);

        LinearLayout assessment = new LinearLayout(this);
        assessment.setOrientation(LinearLayout.HORIZONTAL);
        Button incorrectButton = new Button(this);
        incorrectButton.setText(R.string.review_incorrect);
        incorrectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markCard(false);
            }
        });
        // Width 0 and weight 1 on both buttons splits the row into equal halves.
        assessment.addView(incorrectButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button correctButton = new Button(this);
        correctButton.setText(R.string.review_correct);
        correctButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markCard(true);
            }
        });
        assessment.addView(correctButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        assessmentButtons = assessment;
        root.addView(assessment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout navigation = new LinearLayout(this);
        navigation.setOrientation(LinearLayout.HORIZONTAL);
        previousButton = new Button(this);
        // The previous label is fixed, while the next button's text is set per card in showCard.
        previousButton.setText("<");
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousClicked();
            }
        });
        navigation.addView(previousButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        navigation.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(navigation, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private ArrayList<FlashCard> getCards() {
        // Treats a missing card list as empty, so callers need only the isEmpty check.
        return deck.getFlashCards() != null ? deck.getFlashCards() : new ArrayList<FlashCard>();
    }

    /**
     * Shows the current card on its current side, and the controls that fit it.
     */
    private void showCard() {
        ArrayList<FlashCard> cards = getCards();
        // An empty deck shows 0 of 0 with no text, image or assessment row. The next button reads
        // finish, and onNextClicked then simply finishes because no marks can exist.
        if (cards.isEmpty()) {
            positionTextView.setText("0 " + getString(R.string.of) + " 0");
            cardTextView.setText("");
            cardImageView.setVisibility(View.GONE);
            assessmentButtons.setVisibility(View.GONE);
            previousButton.setEnabled(false);
            nextButton.setText(R.string.button_label_finish);
            return;
        }

        FlashCard card = cards.get(currentCard);
        // One-based for display: index 0 of a 12-card deck reads "1 of 12", with the localized
        // word between.
        positionTextView.setText((currentCard + 1) + " " + getString(R.string.of) + " " + cards.size());

        String text = showingAnswer ? card.getAnswer() : card.getQuestion();
        // Card text is parsed as HTML; null or empty text clears the view instead of being passed
        // to fromHtml.
        cardTextView.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text));

        FlashCardConfig config = deck.getConfig();
        // White and black unless the deck config gives a parsable colour for the side being shown.
        // Each colour is resolved on its own, so one may fall back while the other does not.
        int background = Color.WHITE;
        int textColour = Color.BLACK;
        if (config != null) {
            background = parseColour(showingAnswer ? config.getAnswerBackgroundColor() : config.getQuestionBackgroundColor(), background);
            textColour = parseColour(showingAnswer ? config.getAnswerFontColor() : config.getQuestionFontColor(), textColour);
        }
        cardView.setBackgroundColor(background);
        cardTextView.setTextColor(textColour);

        Media media = showingAnswer ? card.mediaAnswer : card.mediaQuestion;
        boolean hasImage = showingAnswer ? card.hasAnswerImage() : card.hasQuestionImage();
        // An image shows only when the side is flagged as having one, its Media exists and
        // getMediaUrl returns a usable URL. Otherwise the drawable is cleared as well as hidden,
        // so the previous card's image cannot remain.
        String imageUrl = hasImage && media != null ? getMediaUrl(media) : null;
        if (!TextUtils.isEmpty(imageUrl)) {
            cardImageView.setVisibility(View.VISIBLE);
            Globals.getPicasso(this).load(imageUrl).into(cardImageView);
        } else {
            cardImageView.setImageDrawable(null);
            cardImageView.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE on the question side keeps the row's height, so the card does
        // not change size when flipped.
        assessmentButtons.setVisibility(showingAnswer ? View.VISIBLE : View.INVISIBLE);
        previousButton.setEnabled(currentCard > 0);
        // Only the last card shows finish; with 5 cards that is currentCard 4.
        nextButton.setText(currentCard == cards.size() - 1 ? getString(R.string.button_label_finish) : ">");
    }

    private String getMediaUrl(Media media) {
        // Prefers the full url and falls back to the thumbnail; the literal text "null" counts as
        // missing.
        String url = !TextUtils.isEmpty(media.url) ? media.url : media.thumb_url;
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            return null;
        }
        // Uploaded media may be given relative to the server.
        return url.startsWith("/") ? EnvironmentHelper.getBaseUrl() + url : url;
    }

    private int parseColour(String colour, int fallback) {
        // Returns fallback for empty text, for the literal "null", and for anything ColourHelper
        // rejects with a runtime exception; only the last case is logged.
        if (TextUtils.isEmpty(colour) || "null".equals(colour)) {
            return fallback;
        }
        try {
            return ColourHelper.getColorAsInt(colour);
        } catch (RuntimeException e) {
            Log.w("DeckActivity", "Unknown colour " + colour);
            return fallback;
        }
    }

    private void flipCard() {
        // An empty deck has no sides to turn, so the tap does nothing.
        if (getCards().isEmpty()) {
            return;
        }
        showingAnswer = !showingAnswer;
        showCard();
    }

    /**
     * Records the current card as correct or incorrect (replacing an earlier mark), then moves on.
     * Once every card carries a mark the deck is assessed.
     */
    private void markCard(boolean correct) {
        ArrayList<FlashCard> cards = getCards();
        if (cards.isEmpty()) {
            return;
        }
        // Kept as Integer so remove(Object) drops this id; remove(int) would drop by position
        // instead.
        Integer id = cards.get(currentCard).getId();
        correctFlashcards.remove(id);
        incorrectFlashcards.remove(id);
        if (correct) {
            correctFlashcards.add(id);
        } else {
            incorrectFlashcards.add(id);
        }

        // Compares the number of marked ids with the card count. With 10 cards, the tenth distinct
        // card marked starts the assessment instead of a move.
        if (correctFlashcards.size() + incorrectFlashcards.size() >= cards.size()) {
            assessDeck();
        } else {
            // Otherwise jumps to the nearest unmarked card, which may lie before the current one.
            moveTo(nextUnmarkedCard());
        }
    }

    /**
     * Searches forward from the card after the current one, wrapping past the end. With 5 cards
     * and currentCard 3 it checks 4, 0, 1, 2 and then 3. Returns currentCard when every card is
     * marked, or when there are no cards, because then the loop does not run.
     */
    private int nextUnmarkedCard() {
        ArrayList<FlashCard> cards = getCards();
        for (int i = 1; i <= cards.size(); i++) {
            int index = (currentCard + i) % cards.size();
            Integer id = cards.get(index).getId();
            if (!correctFlashcards.contains(id) && !incorrectFlashcards.contains(id)) {
                return index;
            }
        }
        return currentCard;
    }

    private void moveTo(int index) {
        // Every move lands on the new card's question side.
        currentCard = index;
        showingAnswer = false;
        showCard();
    }

    private void onPreviousClicked() {
        if (currentCard > 0) {
            moveTo(currentCard - 1);
        }
    }

    private void onNextClicked() {
        // Before the last card this steps forward. On the last card it assesses if anything has
        // been marked, and otherwise closes without sending results.
        if (currentCard < getCards().size() - 1) {
            moveTo(currentCard + 1);
        } else if (!correctFlashcards.isEmpty() || !incorrectFlashcards.isEmpty()) {
            assessDeck();
        } else {
            finish();
        }
    }

    private void assessDeck() {
        // While a request is pending, a further finish tap or final mark sends nothing; either
        // callback resets the flag.
        if (assessing) {
            return;
        }
        assessing = true;
        showLoadingProgressDialog(false);
        FlashcardService.assessFlashcards(this, deck.getId(), correctFlashcards, incorrectFlashcards, this);
    }

    @Override
    public void onAssessFlashcardsSuccessful(AssessFlashcardsResponse response) {
        // The course item result is set only here, after a successful assessment. The score counts
        // correct marks against all cards, so unmarked cards count against it: 3 correct marks in
        // a 5-card deck reads 3 out of 5. Dismissing the dialog closes the activity.
        assessing = false;
        hideLoadingProgressDialog();
        setCourseItemIdResult(true);

        int total = getCards().size();
        String message = correctFlashcards.size() + " " + getString(R.string.out_of) + " " + total + " " + getString(R.string.review_correct).toLowerCase();
        DialogHelper.showDialog(this, StudyAidHelper.formatTitle(this, deck.getTitle()), message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void onAssessFlashcardsFailed() {
        // The marks are kept and assessing is reset, so finishing again sends the request again.
        assessing = false;
        hideLoadingProgressDialog();
        DialogHelper.showDialog(this, R.string.oops, R.string.connection_problem_message);
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen. The cast truncates, so 16 dp at density 1.33
        // gives 21.28 and becomes 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
