/*
 * Shows the questions of one level as rows in a list. The level number comes from the launching
 * intent. The database opens in onCreate and stays open until onDestroy, and each resume rebuilds
 * every row, so newly guessed questions appear revealed. For each slot the code looks up the car
 * row by its quiz number, picks the revealed or covered image from assets, and wraps it in a
 * Question for the adapter to display.
 */
package net.prirenia.carlogoquiz;

import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QuestionListActivity extends AppCompatActivity implements IConst{
	
	/**
	 * Defaults to 1 when the intent carries no level_number extra.
	 */
	private int level_number;
	
	private SQLiteDatabase database;
	private ExternalDbOpenHelper dbOpenHelper;
	
	private ImageButton backToLevelListImageButton;
	private TextView levelNumberTextView;
	private ListView questionListListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//скрываем титульную строку и показываем полноэкранный режим
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView below, or the framework throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// Hiding the action bar is wrapped so that a missing bar does not stop startup.
		try {
			getSupportActionBar().hide();
		}
		catch (Exception e) {}
		
		setContentView(R.layout.activity_question_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		backToLevelListImageButton = (ImageButton)findViewById(R.id.backToLevelListImageButton);
		backToLevelListImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.playButtonSound(SoundType.CLICK, QuestionListActivity.this.getApplicationContext());
				
				// Finishing returns to the screen that launched this one.
				finish();
			}
		});
		levelNumberTextView = (TextView)findViewById(R.id.levelNumberTextView);
		questionListListView = (ListView)findViewById(R.id.questionListListView);
		
		//проверим, получили ли мы в intent номер level_number, который надо будет использовать в запросах и правильно отобразить уровень
		level_number = getIntent().getIntExtra("level_number", 1);
		
		levelNumberTextView.setText(getString(R.string.level_name) + " " + level_number);
		
		//соединение с БД
		dbOpenHelper = new ExternalDbOpenHelper(QuestionListActivity.this, DB_NAME);
		database = dbOpenHelper.openDataBase();
	}
	
	protected void onResume() {
		super.onResume();
		
		// Rebuilt on every resume, so returning from a question shows its updated guessed state.
		loadQuestionList();
	}
	
	@Override
		public void onDestroy(){
			super.onDestroy();
			try{
			dbOpenHelper.close();
			}catch(Exception e){
				
			}
		}
	
	private void loadQuestionList() {
		ArrayList <Question[]> questionArrayList = new ArrayList <Question[]>();
		Drawable questionSign;
		
		// There are always five rows, each holding NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW
		// questions.
		for (int i = 0; i < 5; i++) {
			Question questionListArray[] = new Question[NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW];
			for (int j = 0; j < NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW; j++) {
				//j - номер текущего вопроса
				//Номер справа в списке: (level_number - 1) * 15 + 1 + i * 3 + j;
				//case 1: вычислим номер вопроса и в gridView поставим его в textView
				int questionNumberPosition = (level_number - 1) * NUMBER_OF_QUESTIONS_IN_ONE_LEVEL + 1 + i * NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW + j;
				
				int willDisplayTheImageOfTheSign; //(0|1)
				int signIndex;
				// Quiz numbers run on across levels: with a level size of 15 and rows of 3, level
				// 2, row 1, column 2 is 15 + 1 + 3 + 2 = 21; the query then fetches that car's id
				// and guessed flag.
				Cursor cursor = database.rawQuery("select ca_id, ca_is_guessed from Car where ca_number_in_quiz = " + questionNumberPosition, null);
				cursor.moveToFirst();
				// The car id, not the quiz number, names the image files in assets.
				signIndex = cursor.getInt(0);
				//ставим картинку на кнопку как бэкграунд
				AssetManager assetManager = this.getAssets();
				willDisplayTheImageOfTheSign = cursor.getInt(1);
				cursor.close();
				// Guessed cars show the plain image from signs; the others show the covered
				// version.
				if (willDisplayTheImageOfTheSign == 1) {
					//отгаданный знак, отображаем его							
					try (InputStream stream = assetManager.open("signs/" + signIndex + ".png")) {
						questionSign = Drawable.createFromStream(stream, null);
					}
					catch (IOException ex) {
						// A missing image leaves the tile with a null drawable instead of stopping
						// the list.
						Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ " , ex);
						questionSign = null;
					}
				}
				else {
					//отображаем закрытый знак
					try (InputStream stream = assetManager.open("covered/" + signIndex + ".png")) {
						questionSign = Drawable.createFromStream(stream, null);
					}
					catch (IOException ex) {
						// When no covered image exists for this id, the plain image is used
						// instead.
						try (InputStream stream = assetManager.open("signs/" + signIndex + ".png")) {
							questionSign = Drawable.createFromStream(stream, null);
						}
						catch (IOException ex1) {
							Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ " , ex1);
							questionSign = null;
						}
					}
				}
				
				questionListArray[j] = new Question(questionNumberPosition, willDisplayTheImageOfTheSign == 1, questionSign);
			}
			questionArrayList.add(questionListArray);
		}
		// The adapter receives one Question array per row.
		CustomAdapterForQuestionsListListView adapter = new CustomAdapterForQuestionsListListView(questionArrayList, QuestionListActivity.this);
		questionListListView.setAdapter(adapter);
	}
}
