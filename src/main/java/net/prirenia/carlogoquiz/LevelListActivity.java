/*
 * Shows the level list, re-reading progress from the quiz database each time the activity resumes.
 * onCreate opens the database once through the helper, and onDestroy closes it. loadLevelList
 * counts guessed questions overall and per level, builds one Level per level, and binds them to
 * the ListView through an adapter. onPause saves the list's scroll state, and loadLevelList
 * restores it after rebinding, so coming back keeps the user's position.
 */
package net.prirenia.carlogoquiz;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/*
    Activity для отображения списка уровней
   * */
public class LevelListActivity extends AppCompatActivity implements IConst {

    private ImageButton backToMainMenuImageButton;
    private TextView currentNumberOfGuessedQuestionsTextView;
    private ListView levelListListView;
    /**
     * Null until the first onPause, so the first load skips restoring.
     */
    private Parcelable listViewState = null;
    //работа с БД
    private SQLiteDatabase database; // объект для работы с БД
    private ExternalDbOpenHelper dbOpenHelper; // вспомогательный класс для открытия БД

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Программно прячу строку с названием приложения
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Программно прячу верхнюю строку с элементами управления мобильного телефона
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR); // запрашиваем ActionBar
        try{
            ActionBar actionBar = getSupportActionBar();
            // The empty catch covers a null support action bar, so startup goes on with it shown.
            actionBar.hide(); // скрываем ActonBar, ненужный в данном приложении
        }catch (Exception e){}

        setContentView(R.layout.activity_level_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        backToMainMenuImageButton = (ImageButton) findViewById(R.id.backToMainMenuImageButton);
        backToMainMenuImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                finish();
            }
        });

        currentNumberOfGuessedQuestionsTextView = (TextView) findViewById(R.id.currentNumberOfGuessedQuestionsTextView);
        levelListListView = (ListView) findViewById(R.id.levelListListView);

        dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        // This one connection is reused by every loadLevelList call until onDestroy.
        database = dbOpenHelper.openDataBase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate makes the counts current whenever the activity
        // comes back to the foreground.
        loadLevelList();
    }

    @Override
    public void onPause() {
    try{
        listViewState = levelListListView.onSaveInstanceState();
    }catch (Exception e){};
        super.onPause();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
            // Closing through the helper also releases the database opened in onCreate.
            dbOpenHelper.close();
        }catch (Exception e){};
    }

    private void loadLevelList() /* 1 - загрузка списка уровней */
    {

        /* 1.1 - нужно получить количество отгаданных вопросов - по этому значению и по номеру уровня
           определяется, сколько вопросов осталось отгадать до разблокировки уровня */
        int numberOfGuessedQuestions = 0;
        // count(*) always yields exactly one row, so moveToFirst succeeds and getInt returns 0
        // when nothing is guessed.
        Cursor cursor = database.rawQuery("select count(*) from Car where ca_is_guessed = 1", null);
        cursor.moveToFirst();
        numberOfGuessedQuestions = cursor.getInt(0); // общее кол-во угаданных вопросов
        cursor.close();
        currentNumberOfGuessedQuestionsTextView.setText(numberOfGuessedQuestions+"/330");

        //Создаю список уровней: 22 уровня по 15 вопросов
        ArrayList<Level> levels = new ArrayList<Level>();
        for (int i=1;i<=NUMBER_OF_LEVELS;i++){
            int current_number_of_guessed_questions = 0;
            // Level i covers quiz numbers (i-1)*N+1 through i*N, where N is the questions per
            // level; with 15 per level, level 3 covers 31 to 45.
            String query = "select count(*) from Car where ca_is_guessed = 1"+
                    " and ca_number_in_quiz >= "+ ((i-1)*NUMBER_OF_QUESTIONS_IN_ONE_LEVEL+1) +" and ca_number_in_quiz <= "+ i*NUMBER_OF_QUESTIONS_IN_ONE_LEVEL  ;
            Cursor cursor2 = database.rawQuery(query, null);
            cursor2.moveToFirst();
            current_number_of_guessed_questions = cursor2.getInt(0);
            cursor2.close();
            int number_of_questions_to_unlock_level = 0;
            // Levels 1 and 2 always get 0. Later levels need (i-1) times the per-level unlock
            // constant in total guesses, minus the total guessed so far. For example, with that
            // constant at 10 and 25 guessed, level 4 needs 30-25=5 more. At 35 guessed the result
            // is negative and is clamped to 0.
            if (i>2) {
                number_of_questions_to_unlock_level = (i-1) * NUMBER_OF_GUESSED_QUESTIONS_IN_ONE_LEVEL_TO_UNLOCK_NEXT_LEVEL - numberOfGuessedQuestions;
                if (number_of_questions_to_unlock_level < 0) {
                    number_of_questions_to_unlock_level = 0;
                }
            }
            levels.add(new Level(i, current_number_of_guessed_questions, number_of_questions_to_unlock_level));
        }


        // создаем адаптер, связывающий массив со списком
        CustomAdapterForLevelListListView customAdapterForLevelListListView = new CustomAdapterForLevelListListView(levels, this, getResources().getIntArray(R.array.level_list_background_colors));
        // присваиваем ListView адаптер
        levelListListView.setAdapter(customAdapterForLevelListListView);
        try{
            if (listViewState != null) {
                // This must run after setAdapter, because assigning a new adapter resets the list
                // to the top.
                levelListListView.onRestoreInstanceState(listViewState);
            }
        }catch (Exception e){}


    }

}
