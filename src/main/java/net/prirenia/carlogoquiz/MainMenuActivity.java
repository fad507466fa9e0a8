/*
 * Runs the main menu: on creation it opens the quiz database and grants a once-per-day coin bonus,
 * and on every resume it counts guessed cars and shows the percentage, the count and the coin
 * balance. Buttons lead to the level list, settings and game-mode screens, to a rating dialog that
 * may open the store page, and to a dialog that fetches a JSON list of other apps over the
 * network. The coin balance and the last-start day live in a shared preferences file, which the
 * settings screen also rewrites. All network requests go through one lazily built Volley queue,
 * and onStop cancels its tagged requests.
 */
package net.prirenia.carlogoquiz;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends FragmentActivity implements IConst{
	
	Button playButton, otherGameModesButton;
	ImageButton rateImageButton, otherAppsButton, settingsImageButton;
	ProgressBar numberOfGuessedQuestionsInGameProgressBar;
	TextView percentageOfGuessedQuestionsInGameTextView, currentNumberOfGuessedQuestionsInGameTextView, currentCoinsBalanceTextView;
	
	/**
	 * Held open from onCreate until onDestroy, so loadCurrentGameProgress can query it on every
	 * resume.
	 */
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
    private SharedPreferences sharedPreferences;
    
    /**
     * Created the first time the other-apps dialog opens and reused after that; it stays null
     * until then, which is why onStop and onDestroy check it.
     */
    private RequestQueue requestQueue = null; //спсиок запросов к серверу
    /**
     * Every network request is tagged with this value, so onStop can cancel all of them in one
     * call without touching other requests.
     */
    public static final String TAG_FOR_CANCEL_REQUEST = "TagForOurAppsRequest";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Uses the same file name and keys as the settings screen's reset, so both see one coin
		// balance and one last-start day.
		sharedPreferences = getSharedPreferences("carlogoquizsharedpreferences", Context.MODE_PRIVATE);
		
		initView();
		
		dbOpenHelper = new ExternalDbOpenHelper(MainMenuActivity.this, DB_NAME);
		database = dbOpenHelper.openDataBase();
		
		// Runs once per creation of the activity, not on each resume.
		checkDailyCoinsBonus();
	}
	
	protected void onResume() {
		super.onResume();
		// Done on resume rather than in onCreate, so progress and coins refresh after returning
		// from a level or from a settings reset.
		loadCurrentGameProgress();
	}
	
	@Override
		public void onDestroy(){
			super.onDestroy();
			// Stops the queue's dispatch threads; the null check covers sessions where the
			// other-apps dialog was never opened.
			if (requestQueue != null) requestQueue.stop();
			try{
			// Any failure while closing is swallowed, so teardown continues.
			dbOpenHelper.close();
			}catch(Exception e){
				
			}
		}
	
	@Override
	protected void onStop() { //запросы к серверу необходимо остановить, если закрываем активность
		super.onStop();
        if (requestQueue != null) {
        	// Cancelled Volley requests do not reach their listeners, so a late response cannot
        	// touch the dialog views after the activity leaves the screen.
        	requestQueue.cancelAll(TAG_FOR_CANCEL_REQUEST);
        }
	}
	
	private void initView() {
		numberOfGuessedQuestionsInGameProgressBar = (ProgressBar)findViewById(R.id.numberOfGuessedQuestionsInGameProgressBar);
		percentageOfGuessedQuestionsInGameTextView = (TextView)findViewById(R.id.percentageOfGuessedQuestionsInGameTextView);
		currentNumberOfGuessedQuestionsInGameTextView = (TextView)findViewById(R.id.currentNumberOfGuessedQuestionsInGameTextView);
		currentCoinsBalanceTextView = (TextView)findViewById(R.id.currentCoinsBalanceTextView);
		
		playButton = (Button)findViewById(R.id.playButton);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.playButtonSound(SoundType.CLICK, MainMenuActivity.this.getApplicationContext());
				
				Intent intent = new Intent(MainMenuActivity.this, LevelListActivity.class);
				startActivity(intent);				
			}
		});
		
		rateImageButton = (ImageButton)findViewById(R.id.rateImageButton);
		rateImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.playButtonSound(SoundType.CLICK, MainMenuActivity.this.getApplicationContext());
				
				final Dialog d = new Dialog(MainMenuActivity.this);
				// A transparent window background lets the dialog layout's own shape show instead
				// of the default frame.
				d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				d.setContentView(R.layout.rank_dialog);

				final RatingBar rb=(RatingBar)d.findViewById(R.id.dialogRatingBar);
				// Starts at five stars, so pressing the button without touching the bar opens the
				// store.
				rb.setRating(5.0F);
				
				Button enter_Button = (Button) d.findViewById(R.id.rankDialogButton);
				enter_Button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Game.playButtonSound(SoundType.CLICK, MainMenuActivity.this.getApplicationContext());
						
						// Ratings of 4 or more go to the store listing, and lower ratings only get
						// a thank-you toast; for example, 3.5 stars shows the toast.
						if (rb.getRating() >= 4) {
							//code for enter in Google Play and rate
							Uri uri = Uri.parse("market://details?id=" + MainMenuActivity.this.getBaseContext().getPackageName());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							try {
								// The market scheme needs a store app to handle it; if none can,
								// ActivityNotFoundException falls back to the web address of the
								// same listing.
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainMenuActivity.this.getBaseContext().getPackageName())));
							}
						}
						else {
							Toast.makeText(MainMenuActivity.this, R.string.thanks_for_rate, Toast.LENGTH_SHORT).show();
						}
						
						// The dialog is dismissed in both branches, after any intent has been
						// started.
						d.dismiss();
					}
				});
				d.show();
			}
		});
		
		otherAppsButton = (ImageButton)findViewById(R.id.otherAppsButton);
		otherAppsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.playButtonSound(SoundType.CLICK, MainMenuActivity.this.getApplicationContext());
				
				final Dialog d = new Dialog(MainMenuActivity.this);
				d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				d.setContentView(R.layout.other_our_apps_dialog);
				
				ImageButton otherOurAppsDialogCloseImageButton = (ImageButton) d.findViewById(R.id.otherOurAppsDialogCloseImageButton);
				otherOurAppsDialogCloseImageButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Game.playButtonSound(SoundType.CLICK, MainMenuActivity.this.getApplicationContext());
						
						d.dismiss();
					}
				});
				
				final TextView otherOurAppsNeedInternetConnectionTextView = (TextView) d.findViewById(R.id.otherOurAppsNeedInternetConnectionTextView);
				final ListView otherOurAppsListListView = (ListView) d.findViewById(R.id.otherOurAppsListListView);
				
				//получаем список приложений от своего сервера
				
				if (requestQueue == null) requestQueue = Volley.newRequestQueue(MainMenuActivity.this.getApplicationContext()); //создаем список запросов к серверу
				
				// The queue built above once per activity lifetime is reused when the dialog opens
				// again.
				StringRequest ourAppsRequest = new StringRequest (Request.Method.GET, "https://catalog.example/ourapps/apps.json",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
					            // Parsing expects an object with an "apps" array whose entries
					            // each carry name, applicationId and imagePath strings; a missing
					            // key or malformed text throws JSONException and lands in the
					            // catch.
					            try {
					                JSONObject json = new JSONObject(response);
					                
					                JSONArray appsJsonArray = json.getJSONArray("apps");
					                
					                ArrayList<OurApp> ourAppsArrayList = new ArrayList<OurApp>();
					                
					                for (int i = 0; i < appsJsonArray.length(); ++i) {
					                	// The entry whose applicationId equals this app's package
					                	// name is skipped, so the list never offers the running
					                	// app itself.
					                	if (!appsJsonArray.getJSONObject(i).getString("applicationId").equals(MainMenuActivity.this.getBaseContext().getPackageName())) {
					                		ourAppsArrayList.add(new OurApp(appsJsonArray.getJSONObject(i).getString("name"), appsJsonArray.getJSONObject(i).getString("applicationId"), appsJsonArray.getJSONObject(i).getString("imagePath")));
					                	}
					                }
					                
					                //вызываем адаптер для отображения списка приложений
					                CustomAdapterForOurAppsListListView adapter = new CustomAdapterForOurAppsListListView(ourAppsArrayList, MainMenuActivity.this);
					                otherOurAppsListListView.setAdapter(adapter);
					                
					            } catch (JSONException e) {
					            	// Same fallback as a network error: show the needs-internet
					            	// message and hide the list.
					            	otherOurAppsNeedInternetConnectionTextView.setVisibility(View.VISIBLE);
		                			otherOurAppsListListView.setVisibility(View.GONE);
					            }
					        }
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Volley delivers results on the main thread, so the views can be
								// changed directly here.
								otherOurAppsNeedInternetConnectionTextView.setVisibility(View.VISIBLE);
                				otherOurAppsListListView.setVisibility(View.GONE);
							}
						});
				
				// The tag must be set before adding, so that onStop's cancelAll finds this
				// request.
				ourAppsRequest.setTag(TAG_FOR_CANCEL_REQUEST);
				requestQueue.add(ourAppsRequest);
				
				// The dialog is shown at once, and the list fills in later when the response
				// arrives.
				d.show();
			}
		});
		
		settingsImageButton = (ImageButton)findViewById(R.id.settingsImageButton);
        settingsImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.playButtonSound(SoundType.CLICK, MainMenuActivity.this.getApplicationContext());
				
				//open settings activity
				Intent intent = new Intent(MainMenuActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
		
        otherGameModesButton = (Button)findViewById(R.id.otherGameModesButton);
		otherGameModesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.playButtonSound(SoundType.CLICK, MainMenuActivity.this.getApplicationContext());
				
				Intent intent = new Intent(MainMenuActivity.this, ChooseGameModeActivity.class);
				startActivity(intent);				
			}
		});
		
	}
	
	private void checkDailyCoinsBonus() {
		// Only the day of the year is stored, a value from 1 to 366.
		int currentDayOfThisYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		
		// The default -1 matches no day, so a first launch, or a start after the settings reset
		// has written -1, always gets the bonus.
		if (currentDayOfThisYear != sharedPreferences.getInt("carlogoquizuserdateoflastgamestart", -1))
        {
        	//дата текущего старта игры не равна дате последнего сеанса игры, зафиксированного в базе
        	
        	//начисляем бонус и показываем окно с ним
        	SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();            	
        	sharedPreferencesEditor.putInt("carlogoquizuserdateoflastgamestart", currentDayOfThisYear);
        	// apply updates the in-memory preferences at once, so the read below already sees the
        	// new day; the second apply persists the coins.
        	sharedPreferencesEditor.apply();	
        	
        	// The balance defaults to the starting balance when nothing was saved, so a first
        	// start stores START_COINS_BALANCE plus DAILY_COINS_BONUS.
        	sharedPreferencesEditor.putInt("carlogoquizusercurrentcoinsbalance", (sharedPreferences.getInt("carlogoquizusercurrentcoinsbalance", START_COINS_BALANCE) + DAILY_COINS_BONUS));
        	sharedPreferencesEditor.apply();
        	
        	GuessImageByLetterActivity.showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.congratulations), getString(R.string.you_have_received_the_daily_coin_bonus, DAILY_COINS_BONUS), getResources().getDrawable(R.drawable.ic_coins), false);
        }
	}
	
	private void loadCurrentGameProgress() {
		//нам необходимо загрузить в ProgressBar общее количество уже отгаданных вопросов в игре из БД.
		
		Cursor cursor = database.rawQuery("select count(*) from Car where ca_is_guessed = 1", null);
		
		// count(*) always returns exactly one row, so moveToFirst cannot land on an empty cursor.
		cursor.moveToFirst();
		int numberOfGuessedQuestionsInGame = cursor.getInt(0);
		cursor.close();
		
		// Integer math truncates: 33 guessed gives 3300 / 330 = 10, and 1 guessed gives 0.
		int percentageOfGuessedQuestionsInGame = numberOfGuessedQuestionsInGame * 100 / 330;
		
		//загружаем progressBar
		numberOfGuessedQuestionsInGameProgressBar.setProgress(percentageOfGuessedQuestionsInGame);
		//процентное содержание в percentageOfGuessedQuestionsInGameTextView
		percentageOfGuessedQuestionsInGameTextView.setText(percentageOfGuessedQuestionsInGame + "%");
		//текущее количество отгаданных в currentNumberOfGuessedQuestionsInGameTextView
		currentNumberOfGuessedQuestionsInGameTextView.setText(numberOfGuessedQuestionsInGame + "/330");
		//текущий баланс монет пользователя
		currentCoinsBalanceTextView.setText(String.valueOf(sharedPreferences.getInt("carlogoquizusercurrentcoinsbalance", START_COINS_BALANCE)));
	}
}
