/*
 * Runs a multiple-choice practice quiz over rows of the thaiphrases table, either one group of ten
 * or every row with flag 1. loadQuestions builds one QuizQuestion per row, holding its answer plus
 * answers from three other rows, shuffles the options and shows the first question. showQuestion
 * draws the options as radio buttons and may play the row's audio, and selecting an option goes
 * through onCheckedChanged to checkAnswer. The question list, currentIndex, groupIndex and the
 * audio and favourite toggles are shared across these methods. onCreate has to find every view and
 * create the list before its first loadQuestions call.
 */
package com.bratedex.app.thaiphrases.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bratedex.app.thaiphrases.R;
import com.bratedex.app.thaiphrases.Utils.MyJNIService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import base.BaseActivity;

import model.QuizQuestion;

import helper.AppDatabase;
import helper.AudioPlayer;
import helper.FlagHelper;
import helper.MessageHelper;
import helper.PrefsHelper;

public class PracticeWithReview extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    String theme;
    Button checkButton, nextButton, nextAnswerButton, previousButton, previousAnswerButton, firstButton, lastButton;
    LinearLayout firstNavLayout, middleNavLayout, lastNavLayout;
    TextView titleText, questionText, headerText;
    RadioGroup optionsGroup;
    ImageButton backButton, languageButton, audioButton, restartButton, favoriteButton;
    /**
     * Created in onCreate before loadQuestions runs; loadQuestions clears and refills it rather
     * than replacing it, and reads its size even after a failed query.
     */
    ArrayList<QuizQuestion> questions = null;
    /**
     * Zero-based position of the shown question; the title and question numbering display it plus
     * one.
     */
    int currentIndex = 0;
    Context context;
    boolean audioEnabled, favoriteEnabled = false;
    /**
     * groupIndex comes from the launching intent: 0 selects review mode (flagged rows), and n of 1
     * or more selects rows with ids 10n-9 to 10n.
     */
    int groupIndex, sessionId;
    /**
     * Holds a column name of the thaiphrases table that is placed directly into the SELECT text.
     */
    String language = "";
    Activity activity;

    /**
     * Draws up to four distinct random ints in [min, max], none equal to yourNumber, keeping taken
     * values in the exclude list, and leaves unfilled slots at 0. Example: yourNumber 1, max 3,
     * min 0 gives n 3; three draws fill slots 0 to 2 with some order of 0, 2 and 3, the exclude
     * list then holds four values, the loop stops and slot 3 stays 0. The inner while redraws on
     * every collision.
     */
    public static int[] randomChoices(int yourNumber, int max, int min) {
        int[] ranNum = new int[4];
        ArrayList<Integer> exclude = new ArrayList<>();
        exclude.add(yourNumber);
        Random rand = new Random();
        int generatedRanNum = 0;
        int n = max - min;
        // Stop drawing once every value in [min, max] is already taken
        for (int i = 0; i < 4 && exclude.size() <= n; i++) {
            // nextInt(n + 1) yields 0..n, so adding min covers min..max inclusive.
            generatedRanNum = rand.nextInt(n + 1) + min;
            while (exclude.contains(generatedRanNum)) {
                generatedRanNum = rand.nextInt(n + 1) + min;
            }
            ranNum[i] = generatedRanNum;
            exclude.add(generatedRanNum);
        }
        return ranNum;
    }

    /**
     * Resets the screen, rebuilds the questions for the current groupIndex and language settings
     * and starts again at question 1; it runs at start, after a language switch and on restart.
     */
    void loadQuestions() {
        try {
            if (questions != null) {
                questions.clear();
            }
            currentIndex = 0;
            firstNavLayout.setVisibility(View.GONE);
            middleNavLayout.setVisibility(View.GONE);
            lastNavLayout.setVisibility(View.GONE);
            titleText.setText("");
            optionsGroup.removeAllViews();
            questionText.setText("");

            SQLiteDatabase db = AppDatabase.getInstance().openDatabase(context);
            String qString = "";
            // Group ranges are ten ids wide: group 3 gives startIndex (3-1)*10+1 = 21 and endIndex
            // 30.
            int startIndex = (groupIndex - 1) * 10 + 1;
            int endIndex = startIndex + 9;
            if (groupIndex > 0) {
                headerText.setText(this.getString(R.string.group) + "(" + startIndex + " -> " + endIndex + ")");
            } else {
                headerText.setText(this.getString(R.string.review));
            }
            language = PreferenceManager.getDefaultSharedPreferences(this).getString("language_preference", "en");
            // As in onCreate, "th" would select the Thai column twice, so English is used instead.
            if (language.toLowerCase().equals("th")) {
                language = "en";
            }
            // With the Thai display setting on, the Thai text is the question and the chosen
            // language is the answer; with it off the roles swap, and the flag button shows
            // whichever language the questions are in.
            boolean displayInThai = PrefsHelper.getBoolean(this, "pref_PREF_DISPLAY_IN_REVIEWTH", true);
            if (!displayInThai) {

                FlagHelper.setFlagImage(languageButton, language);
            } else {
                languageButton.setImageResource(R.drawable.th_flag_2);
            }
            // Both queries select the same columns; only the WHERE clause differs between a group
            // id range and the flag = 1 review set. Review mode also hides the favourite button.
            if (groupIndex > 0) {
                qString = "SELECT _id, th, " + language + ", flag , isremember,data FROM " + "thaiphrases" + " where "
                        + " (" + "_id" + " >= " + startIndex + ") "
                        + "AND "
                        + " (" + "_id" + " <= " + endIndex + ")"
                        + " ORDER by _id ASC";
            } else {
                favoriteButton.setVisibility(View.GONE);
                qString = "SELECT _id, th, " + language + ", flag ,isremember, data FROM " + "thaiphrases" + " where " + "flag" + " = " + 1 + " ORDER by _id ASC ";
            }
            Cursor cursor = db.rawQuery(qString, null);
            if (cursor != null) {
                // The loop runs getCount times, so an empty result adds no questions and leads to
                // the insufficient-words dialog below.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    QuizQuestion question = new QuizQuestion();

                    if (displayInThai) {
                        question.setQuestion(cursor.getString(cursor.getColumnIndex("th")));
                        question.setAnswer(cursor.getString(cursor.getColumnIndex(language)));
                        // The correct answer is the first option added; the three other options
                        // and the shuffle are added only after all rows are read.
                        question.getOptions().add(question.getAnswer());
                    } else {
                        question.setQuestion(cursor.getString(cursor.getColumnIndex(language)));
                        question.setAnswer(cursor.getString(cursor.getColumnIndex("th")));
                        question.getOptions().add(question.getAnswer());
                    }

                    // Keeps the raw audio blob so that showQuestion can pass it to MyJNIService
                    // when audio is on.
                    question.setAudioData(cursor.getBlob(cursor.getColumnIndex("data")));
                    questions.add(question);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int questionCount = questions.size();
        // Four rows are the minimum because each question takes three other answers from other
        // rows. Example: with 10 rows, question 4 calls randomChoices(4, 9, 0) and adds the
        // answers of the rows in its first three slots, three distinct rows other than 4.
        if (questionCount >= 4) {
            for (int i = 0; i < questions.size(); i++) {
                int[] ranNum = randomChoices(i, questionCount - 1, 0);
                questions.get(i).getOptions().add(questions.get(ranNum[0]).getAnswer());
                questions.get(i).getOptions().add(questions.get(ranNum[1]).getAnswer());
                questions.get(i).getOptions().add(questions.get(ranNum[2]).getAnswer());
                Collections.shuffle(questions.get(i).getOptions());
            }
            currentIndex = 0;
            showQuestion(questions.get(currentIndex), currentIndex);
        } else {
            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
            dialog.setMessage(this.getString(R.string.book_insufficientwords))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    });
            androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a non-cancelable alert whose single OK button only dismisses it, and skips the dialog
     * entirely when the activity is null or already finishing.
     */
    public void showAlert(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            // Create an OnClickListener
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false)
                    .setMessage(message)
                    .setTitle("Attention!")
                    .setPositiveButton("OK", dialogClickListener)
                    .create()
                    .show();
        }
    }

    /**
     * The checked and unchecked states map to the same color, so the radio tint stays green
     * whatever the check state; wrongTint does the same with red.
     */
    ColorStateList correctTint = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            },
            new int[]{
                    Color.GREEN,
                    Color.GREEN,
            }
    );

    ColorStateList wrongTint = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            },
            new int[]{
                    Color.RED,
                    Color.RED,
            }
    );

    /**
     * Used instead of correctTint when theme is 2; its colors are the same.
     */
    ColorStateList correctTintAlt = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            },
            new int[]{
                    Color.GREEN,
                    Color.GREEN,
            }
    );

    ColorStateList wrongTintAlt = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            },
            new int[]{
                    Color.RED,
                    Color.RED,
            }
    );

    /**
     * Compares the checked option's text with the stored answer, then colors that option green or
     * red and shows a toast. showQuestion sets each button's id to its child index, so
     * getChildAt(selectedId) returns the same button as findViewById. A button must be checked
     * when this runs.
     */
    void checkAnswer(RadioGroup rg, int checkedId) {
        String correctAnswer = questions.get(currentIndex).getAnswer();
        int selectedId = optionsGroup.getCheckedRadioButtonId();
        RadioButton radioSelected = findViewById(selectedId);
        String selectedAnswer = radioSelected.getText().toString();
        boolean result = correctAnswer.equals(selectedAnswer);

        RadioButton rb = (RadioButton) rg.getChildAt(selectedId);
        if (!result) {
            rb.setTextColor(Color.RED);
            rb.setButtonTintList(theme.equals("2") ? wrongTintAlt : wrongTint);
            rb.invalidate();
            MessageHelper.showToast(activity, this.getString(R.string.practice_wrong));
        } else {
            rb.setTextColor(Color.parseColor("#06A94D"));
            rb.setButtonTintList(theme.equals("2") ? correctTintAlt : correctTint);
            rb.invalidate();
            MessageHelper.showToast(activity, this.getString(R.string.practice_correct));
        }
    }

    /**
     * Rebuilds the option buttons for one question and picks the navigation bar: the first bar at
     * position 0, the last bar at the final position, and the middle bar otherwise.
     */
    void showQuestion(QuizQuestion question, int position) {
        titleText.setText(this.getString(R.string.question_number) + " (" + (currentIndex + 1) + "/" + questions.size() + ")");

        if (position == 0) {
            this.firstNavLayout.setVisibility(View.VISIBLE);
            middleNavLayout.setVisibility(View.GONE);
            lastNavLayout.setVisibility(View.GONE);
        } else if (position == questions.size() - 1) {
            this.firstNavLayout.setVisibility(View.GONE);
            middleNavLayout.setVisibility(View.GONE);
            lastNavLayout.setVisibility(View.VISIBLE);
        } else {
            this.firstNavLayout.setVisibility(View.GONE);
            middleNavLayout.setVisibility(View.VISIBLE);
            lastNavLayout.setVisibility(View.GONE);
        }
        // The listener is removed while views are replaced and the check is cleared, so these
        // changes do not reach checkAnswer with nothing selected; it is attached again at the end.
        optionsGroup.setOnCheckedChangeListener(null);
        optionsGroup.removeAllViews();

        questionText.setText((position + 1) + ". " + question.getQuestion());

        optionsGroup.setOrientation(RadioGroup.VERTICAL);
        for (int i = 0; i < question.getOptions().size(); i++) {
            RadioButton optionButton = (RadioButton) (theme.equals("2") ? getLayoutInflater().inflate(R.layout.layout_item_practice_2, null) : getLayoutInflater().inflate(R.layout.layout_item_practice, null));
            // Setting the id to the loop index is what lets checkAnswer look the button up again
            // by child index.
            optionButton.setId(i);
            optionButton.setTextAppearance(activity, android.R.style.TextAppearance_Large);
            optionButton.setText(question.getOptions().get(i));
            optionsGroup.addView(optionButton, i);
            // Every option starts in the theme's colorRedWrong color, and checkAnswer recolors
            // only the selected one.
            optionButton.setTextColor(theme.equals("2") ? getResources().getColor(R.color.colorRedWrong_2) : getResources().getColor(R.color.colorRedWrong));
        }
        optionsGroup.invalidate();
        optionsGroup.clearCheck();
        optionsGroup.setOnCheckedChangeListener(this);
        // Audio errors are only logged, so a question whose data cannot be played still displays.
        if (audioEnabled) {
            try {
                MyJNIService.load();
                byte[] data = MyJNIService.PlayBuffer(question.getAudioData());
                AudioPlayer.getInstance().play(data, (Activity) context, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout uses it; value 2 picks the
        // alternate style and layout, and any other value picks the default pair.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        theme = sp.getString("theme_preference_updated", "1");
        if (theme.equals("2")) {
            setTheme(R.style.AppThemeNight2);
            setContentView(R.layout.main_practice_night_2);
        } else {
            setTheme(R.style.AppThemeNight);
            setContentView(R.layout.main_practice);
        }
        activity = this;
        context = this;
        setupActivity(this);
        backButton = findViewById(R.id.back_button);
        restartButton = findViewById(R.id.restart_button);
        headerText = findViewById(R.id.header_title);
        languageButton = findViewById(R.id.language_button);
        favoriteButton = findViewById(R.id.favorite_button);
        favoriteButton.setVisibility(View.VISIBLE);
        languageButton.setVisibility(View.VISIBLE);
        favoriteButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        audioButton = findViewById(R.id.audio_button);
        audioButton.setVisibility(View.VISIBLE);
        audioButton.setOnClickListener(this);
        // Audio defaults to on when the preference has never been saved.
        audioEnabled = PrefsHelper.getBoolean(context, "PREF_AUDIO_ENABLE_IN_PRACTICE", true);
        if (audioEnabled) {
            audioButton.setImageResource(R.drawable.audioon_button);
        } else {
            audioButton.setImageResource(R.drawable.audiooff_button);
        }

        language = sp.getString("language_preference", "en");
        boolean displayInThai = PrefsHelper.getBoolean(this, "pref_PREF_DISPLAY_IN_REVIEWTH", true);
        // loadQuestions repeats this flag choice on every load.
        if (!displayInThai) {

            FlagHelper.setFlagImage(languageButton, language);
        } else {
            languageButton.setImageResource(R.drawable.th_flag_2);
        }
        if (language.toLowerCase().equals("th")) {
            language = "en";
        }

        setupViews();

        firstNavLayout = findViewById(R.id.firstnav_layout);
        middleNavLayout = findViewById(R.id.middlenav_layout);
        lastNavLayout = findViewById(R.id.lastnav_layout);
        firstNavLayout.setVisibility(View.GONE);
        middleNavLayout.setVisibility(View.GONE);
        lastNavLayout.setVisibility(View.GONE);
        firstButton = findViewById(R.id.first_button);
        nextButton = findViewById(R.id.next_button);
        previousButton = findViewById(R.id.previous_button);
        checkButton = findViewById(R.id.check_button);
        nextAnswerButton = findViewById(R.id.nextanswer_button);
        previousAnswerButton = findViewById(R.id.previousanswer_button);
        lastButton = findViewById(R.id.last_button);

        firstButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        nextAnswerButton.setOnClickListener(this);
        previousAnswerButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.exercise_title_textview);
        questionText = findViewById(R.id.title_textview);
        optionsGroup = findViewById(R.id.exercise_view);
        optionsGroup.setOnCheckedChangeListener(this);
        // A missing extras bundle throws inside this try and leaves groupIndex at 0, which
        // loadQuestions treats as review mode; a missing "group" key also yields 0.
        try {
            Bundle b = getIntent().getExtras();
            groupIndex = b.getInt("group");
            // flag only sets the initial favourite state and icon; the favourite button changes it
            // later.
            int flag = b.getInt("flag");
            if (flag == 0) {
                favoriteEnabled = false;
                favoriteButton.setImageResource(R.drawable.extend_btn);
            } else {
                favoriteEnabled = true;
                favoriteButton.setImageResource(R.drawable.bottom_fv_small);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list must exist before loadQuestions, which clears it and reads its size.
        questions = new ArrayList<>();
        loadQuestions();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fires on every selection change, so an answer is judged at once without pressing the
        // check button.
        checkAnswer(group, checkedId);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.check_button:
                    // The check button only warns when nothing is selected, because any selection
                    // has already been judged in checkAnswer.
                    if (optionsGroup.getCheckedRadioButtonId() == -1) {
                        showAlert(activity, "Please select your answer!");
                    }
                    return;
                case R.id.favorite_button:
                    if (favoriteEnabled) {
                        favoriteEnabled = false;
                        favoriteButton.setImageResource(R.drawable.extend_btn);
                    } else {
                        favoriteEnabled = true;
                        favoriteButton.setImageResource(R.drawable.bottom_fv_small);
                    }
                    // Stores the new favourite state for the current groupIndex; like the check
                    // case it returns without reaching the shared break.
                    AppDatabase.getInstance().updateFlag("practice", favoriteEnabled ? 1 : 0, groupIndex);
                    return;
                case R.id.previousanswer_button:
                    if (currentIndex <= questions.size() - 1) {
                        showQuestion(questions.get(--currentIndex), currentIndex);
                    }
                    break;
                case R.id.previous_button:
                    if (currentIndex < questions.size() - 1) {
                        showQuestion(questions.get(--currentIndex), currentIndex);
                    }
                    break;
                case R.id.next_button:
                case R.id.nextanswer_button:
                    // Moving forward needs a selection, and the index stops at the last question.
                    if (optionsGroup.getCheckedRadioButtonId() == -1) {
                        showAlert(activity, "Please select your answer!");
                        break;
                    }
                    if (currentIndex < questions.size() - 1) {
                        showQuestion(questions.get(++currentIndex), currentIndex);
                    }
                    break;
                case R.id.back_button:
                    onBackPressed();
                    break;
                case R.id.audio_button:
                    // The toggle is saved to preferences and takes effect from the next question
                    // shown.
                    if (audioEnabled) {
                        audioEnabled = false;
                        audioButton.setImageResource(R.drawable.audiooff_button);
                        PrefsHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_PRACTICE", false);
                    } else {
                        audioEnabled = true;
                        audioButton.setImageResource(R.drawable.audioon_button);
                        PrefsHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_PRACTICE", true);
                    }
                    break;
                case R.id.language_button:
                    try {
                        // Flips the Thai display preference, updates the flag, shows a toast
                        // naming the new question language, then rebuilds every question from the
                        // start, so the current position is lost.
                        boolean displayInThai = PrefsHelper.getBoolean(this, "pref_PREF_DISPLAY_IN_REVIEWTH", true);
                        String str = "";
                        if (displayInThai) {
                            PrefsHelper.putBoolean(this, "pref_PREF_DISPLAY_IN_REVIEWTH", false);
                            FlagHelper.setFlagImage(languageButton, language);
                            // language_list_values and language_list are used as parallel arrays:
                            // the index of the code in the first picks the label in the second.
                            String[] languages = getResources().getStringArray(R.array.language_list_values);
                            int languageIndex = 0;
                            for (; languageIndex < languages.length; languageIndex++) {
                                if (languages[languageIndex].equals(language)) {
                                    break;
                                }
                            }

                            // No match leaves languageIndex equal to the length, and stepping back
                            // one shows the last label. With five entries, index 5 becomes 4.
                            if (languageIndex == languages.length) {
                                languageIndex = languageIndex - 1;
                            }

                            String[] languageTitles = getResources().getStringArray(R.array.language_list);
                            str = this.getString(R.string.translation_display) + " " + languageTitles[languageIndex];

                        } else {
                            PrefsHelper.putBoolean(this, "pref_PREF_DISPLAY_IN_REVIEWTH", true);
                            languageButton.setImageResource(R.drawable.th_flag_2);
                            str = this.getString(R.string.translation_display) + " " + "Thai";
                        }

                        MessageHelper.showToast(context, str);
                        loadQuestions();
                    } catch (Exception ex) {
                    }
                    break;
                case R.id.restart_button:
                    //Reload data
                    loadQuestions();
                    break;
                default:
                    break;
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
