/*
 * Shows a detail card for one car brand whose id arrives in the "ca_id" intent extra. onCreate
 * binds the views, then loadData draws the logo from assets and fills the texts from the bundled
 * SQLite database. The same id is used three ways: as the asset file name, as the Car row key, and
 * as the extra passed on to ScaledImageViewer when the logo is tapped. The Car row supplies two
 * country ids, which are then turned into names through the Country table.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

public class SignInfoActivity extends AppCompatActivity implements IConst {

    private TextView carNameTextView, countryTextView, headquartersTextView, foundedTextView;
    private TextView defunctTextView, founderTextView, websiteTextView;
    private ImageView signImageView;
    /**
     * Set once in onCreate from the intent, then read by loadData and by the logo click listener.
     */
    private String s_id;//идентификатор авто

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_info);

        // Shows the up arrow; its clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // получаем ключ авто (ca_id)
        Intent intent = getIntent();
        // Must be read before loadData runs, which uses it for both the asset path and the query
        // argument.
        s_id  = intent.getStringExtra("ca_id");

        signImageView = (ImageView) findViewById(R.id.signImageView);
        // подготовка для масштабирования
        signImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same key on, so the viewer opens the same logo at a larger scale.
                Intent intent = new Intent(getApplicationContext(), ScaledImageViewer.class);
                intent.putExtra("ca_id", s_id);
                startActivity(intent);
            }
        });

        carNameTextView        = (TextView) findViewById(R.id.carNameTextView);
        countryTextView        = (TextView) findViewById(R.id.countryTextView);
        headquartersTextView   = (TextView) findViewById(R.id.headquartersTextView);
        foundedTextView        = (TextView) findViewById(R.id.foundedTextView);
        defunctTextView        = (TextView) findViewById(R.id.defunctTextView);
        founderTextView        = (TextView) findViewById(R.id.founderTextView);
        websiteTextView        = (TextView) findViewById(R.id.websiteTextView);

        // Called last because it writes into every view field found above.
        loadData();
    }

    // метод для отработки нажатия кнопки "вверх" на панели действий
    @Override
    public boolean onOptionsItemSelected(MenuItem item ){
        // Up simply closes this screen and returns to the activity that started it; the result of
        // super is still returned.
        if (item.getItemId()== android.R.id.home )
            finish(); // завершить работу activity

        return super.onOptionsItemSelected(item);
    }

    private void loadData() {
        // Each value starts empty, so a brand with no matching row shows blank text instead of
        // null in the concatenations below.
        String carName        ="";
        String countryName     ="";
        String headquarters    ="";
        String founded         ="";
        String defunct         ="";
        String founder         ="";
        String site            ="";
        String co_id            ="";
        String co_id_headquarters="";
        String headquartersCountry="";

        AssetManager assets = getAssets();
        Drawable sign;
        // The logo file name is the car id, e.g. id 12 reads signs/12.png. Try-with-resources
        // closes the stream; on IOException the error is logged and the ImageView keeps whatever
        // image the layout gave it.
        try (InputStream stream = assets.open("signs/" + s_id + ".png")) {
            sign = Drawable.createFromStream(stream, null);
            signImageView.setImageDrawable(sign);
        } catch (IOException e) {
            Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ ", e);
        }


        //заполняем данные по марке
        ExternalDbOpenHelper externalDbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        // One connection serves all three queries and is released by externalDbOpenHelper.close()
        // at the end of this method.
        SQLiteDatabase db = externalDbOpenHelper.openDataBase();


        // A single string holding eight comma-separated column names; query() places it verbatim
        // after SELECT, so getString indices 0 to 7 below follow this order. The founder column
        // suffix comes from getLanguageEnRu and the headquarters suffix from getLanguage.
        String[] from_car = {"co_id, co_id_headquarters, ca_name, ca_founded, " +
                "ca_defunct, ca_web_site, ca_founder_" + Game.getLanguageEnRu() + ", ca_headquarters_" + Game.getLanguage()};

        // LIKE in SQLite compares case-insensitively for ASCII, and any % or _ in the id acts as a
        // wildcard.
        String whereClause="ca_id LIKE ?";
        String[] whereArgs = {s_id};

        Cursor c = db.query("Car", from_car, whereClause, whereArgs, null, null, null);
        c.moveToFirst();

        // If several rows match, each pass overwrites the values, so the last row wins; with no
        // rows the empty defaults stay.
        if(!c.isAfterLast()){
            do {
                co_id = c.getString(0);
                co_id_headquarters = c.getString(1);
                carName     = c.getString(2).trim();
                founded     = c.getString(3);
                defunct     = c.getString(4);
                site        = c.getString(5);
                founder     = c.getString(6);
                headquarters= c.getString(7);
            }
            while (c.moveToNext());
        }
        c.close();

        // Turns the brand's country id into its name in the current language; the same one-column
        // lookup is repeated below for the headquarters country.
        String[] from = {"co_name_"+Game.getLanguage()};
        whereClause="co_id LIKE ?";
        String[] Args = {co_id};
        c =  db.query("Country", from, whereClause, Args, null, null, null);
        c.moveToFirst();
        if(!c.isAfterLast()){
            do {
                countryName = c.getString(0);
            }
            while (c.moveToNext());
        }
        c.close();

        String[] from_country = {"co_name_"+Game.getLanguage()};
        whereClause="co_id LIKE ?";
        // The headquarters country is a separate id from the brand's country, hence the second
        // lookup.
        String[] Args_country = {co_id_headquarters};
        c =  db.query("Country", from_country, whereClause, Args_country, null, null, null);
        c.moveToFirst();
        if(!c.isAfterLast()){
            do {
                headquartersCountry = c.getString(0);
            }
            while (c.moveToNext());
        }
        c.close();


        //Вывод
        carNameTextView.setText(carName);
        countryTextView.setText(getString(R.string.car_country) +" "+ countryName);
        // Built as label, country name, comma, then the ca_headquarters value from the Car row.
        headquartersTextView.setText(getString(R.string.car_headquarters) +" "+ headquartersCountry+", "+headquarters);




        // Optional fields: null (SQL NULL) or empty text hides the row with GONE, so it takes no
        // space instead of showing a bare label.
        if(founded!=null && !founded.equals("")){foundedTextView.setText(getString(R.string.car_founded) +" "+ founded);}
            else{foundedTextView.setVisibility(View.GONE);}

        if(defunct!=null && !defunct.equals("")){defunctTextView.setText(getString(R.string.car_defunct) +" "+ defunct);}
            else{defunctTextView.setVisibility(View.GONE);}

        if(founder!=null && !founder.equals("")){founderTextView.setText(getString(R.string.car_founder) +" "+ founder);}
            else{founderTextView.setVisibility(View.GONE);}

        // The website is shown as raw text with no label.
        if(site!=null && !site.equals("")){websiteTextView.setText(site);}
        else{websiteTextView.setVisibility(View.GONE);}

        // Closed only after all three cursors are closed; the views already hold their strings.
        externalDbOpenHelper.close();
    }
}
