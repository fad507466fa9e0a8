/*
 * Shows one car image full screen in a zoomable PhotoView and titles the screen with the car's
 * name. The id arrives as the string extra ca_id and names both the asset file and the database
 * row. The database is opened, queried once and closed within onCreate.
 */
package net.prirenia.carlogoquiz;

import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;

public class ScaledImageViewer extends AppCompatActivity implements IConst{

	PhotoView photoView;
	private String s_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scaled_image_viewer);
		
		// Enables the up arrow, which onOptionsItemSelected turns into finish.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		Intent intent = getIntent();
		s_id = intent.getStringExtra("ca_id");
		
		photoView = (PhotoView)findViewById(R.id.photoView);
		
		AssetManager assetManager = this.getAssets();
		// If the asset is missing, the error is logged and the view stays empty; the title lookup
		// still runs.
		try (InputStream stream = assetManager.open("signs/" + s_id + ".png")) {
			photoView.setImageDrawable(Drawable.createFromStream(stream, null));
		}
		catch (IOException ex) {
			Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ ", ex);
		}
		
		//Подключение к БД, получение названия знака
		ExternalDbOpenHelper dbOpenHelper;
		SQLiteDatabase database;
		
		//сборка запроса select
		dbOpenHelper = new ExternalDbOpenHelper(ScaledImageViewer.this, DB_NAME);
		database = dbOpenHelper.openDataBase();
		// Selects ca_name for rows whose ca_id matches the extra through LIKE with a bound
		// argument.
		Cursor cursor = database.query("Car",
				new String []{"ca_name"},
				"ca_id LIKE ?",
				new String []{s_id},
				null,
				null,
				null);
		
		//В переменные считываются данные нужных столбцов из БД				
		String signName = "";

		cursor.moveToFirst();
		
		// With several matching rows the loop keeps the last trimmed name; with none the title
		// stays empty.
		if (!cursor.isAfterLast()) {
			do {
				signName = cursor.getString(0).trim();
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		setTitle(signName);
		
		// Closed here because nothing else in this activity needs the database.
		dbOpenHelper.close();
	}
	
	@Override		
	 public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    // Only the home (up) item is handled here; every item still goes on to the default
	    // handling.
	    if (id == android.R.id.home) {
	        finish();
	    }
	    return super.onOptionsItemSelected(item);
	}
}
