/*
 * Shared constants: database file names, table and column names, the intent key for question
 * numbers, shared-preference keys, and the numbers for levels, coins and rewards.
 */
package net.prirenia.carlogoquiz;

public interface IConst {

    String TAG = "CarLogoQuiz";


    /**
     * Asset file copied by ExternalDbOpenHelper; a new name fails the existence check, so the
     * asset is copied again and progress is migrated.
     */
    String DB_NAME = "cars12.db";

    /**
     * Tried in order when migrating progress into a fresh copy; the first file that opens supplies
     * the rows.
     */
    String[] PREVIOUS_DB_NAMES = {"cars000.db"};


    /**
     * Matches the three image slots in each list row of the adapter.
     */
    int NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW = 3;


    /**
     * Intent extra key; the adapter stores the question number under it as a string.
     */
    String QUESTION_NUMBER = "question_number";
    String LEVEL_NUMBER = "level_number";

    /**
     * Table and columns read during progress migration: rows are matched by ca_id, and
     * ca_is_guessed and ca_current_game_state are copied.
     */
    String TABLE_NAME_SUBJECT = "Car";
    String SUBJECT_COLUMN_ID = "ca_id";
    String SUBJECT_COLUMN_NAME = "ca_name";
    String SUBJECT_COLUMN_COMPLEXITY = "c_complexity";
    String SUBJECT_COLUMN_HEADQUARTERS = "ca_headquarters";
    String SUBJECT_COLUMN_FOUNDER = "ca_founder";
    String SUBJECT_COLUMN_FOUNDED = "ca_founded";
    String SUBJECT_COLUMN_DEFUNCT = "ca_defunct";
    String SUBJECT_COLUMN_WEB_SITE = "ca_web_site";
    String SUBJECT_COLUMN_GROUP_ID_HEADQUARTERS = "co_id_headquarters";

    String SUBJECT_COLUMN_IS_GUESSED = "ca_is_guessed";
    String SUBJECT_COLUMN_NUMBER_IN_QUIZ = "ca_number_in_quiz";
    String SUBJECT_COLUMN_CURRENT_GAME_STATE = "ca_current_game_state";


    String TABLE_NAME_GROUP = "Country";
    String GROUP_COLUMN_ID = "co_id";
    String GROUP_COLUMN_NAME = "co_name";



    String APP_SHARED_PREFERENCES_NAME = "carlogoquizsharedpreferences";
    String USER_WAS_OFFER_FOR_RATE_APP_IN_GOOGLE_PLAY_SHOW =  "countriesuserwasofferforrateappingoogleplayshow";
    String USER_COINS_BALANCE = "carlogoquizusercurrentcoinsbalance";
    String USER_DATE_OF_LAST_GAME_START = "carlogoquizuserdateoflastgamestart";
    String USER_REFUSAL = "carlogoquizuserrefusalgoogleplaygamessignin";


    String URL_TO_OTHER_OUR_APPS_INFO = "https://apps-developer.example/ourapps/";

    /**
     * Divisor in Game.getLevelNumberByQuestionNumber; 22 levels of 15 cover question numbers 1 to
     * 330.
     */
    int NUMBER_OF_QUESTIONS_IN_ONE_LEVEL = 15;

    int NUMBER_OF_LEVELS = 22;
    /**
     * 9 of a level's 15 questions must be guessed to unlock the next level.
     */
    int NUMBER_OF_GUESSED_QUESTIONS_IN_ONE_LEVEL_TO_UNLOCK_NEXT_LEVEL = 9;
    int NUMBER_OF_GUESSED_QUESTIONS_IN_MAIN_GAME_MODE_TO_SHOW_INTERSTITIAL_AD = 7;

    int NUMBER_OF_COINS_FOR_RIGHT_ANSWER = 10;
    int PRICE_COINS_FOR_HINT_OPEN_FIRST_CLOSED_LETTER = 10;
    int PRICE_COINS_FOR_HINT_REMOVE_ALL_WRONG_BUTTONS = 30;
    int DAILY_COINS_BONUS = 50;
    int LEVEL_COMPLETE_COINS_BONUS = 50;
    int START_COINS_BALANCE = 100;
    int NUMBER_OF_COINS_WHEN_SHOWING_OFFER_WITH_RATE_APP_FOR_FREE_COINS = 50;

    int NUMBER_OF_COINS_FOR_RATING_APP_IN_GOOGLE_PLAY = 200;
    int NUMBER_OF_COINS_FOR_WATCHING_ADS_VIDEO = 50;

    int NUMBER_OF_COINS_FOR_MONEY_PURCHASE1 = 500;
    int NUMBER_OF_COINS_FOR_MONEY_PURCHASE2 = 2000;
    int NUMBER_OF_COINS_FOR_MONEY_PURCHASE3 = 5000;

    boolean IS_ADS_ON = true;
    boolean IS_OFFER_FOR_RATE_APP_IN_GOOGLE_PLAY_ON = true;
}
