package net.prirenia.carlogoquiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.MobileAds;

import java.util.HashSet;
import java.util.Set;

/**
 * Hosts QuizFragment. It feeds the fragment the preference values, resets the quiz when they
 * change, and owns the billing processor behind the ad-free purchase.
 */
public class MainActivity extends AppCompatActivity implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {
    //Константы для работы с настройками
    public static final String CHOICES = "pref_numberOfChoices";
    /**
     * The change listener dispatches on these exact key strings. If a key differs from the stored
     * preference key, its branch never runs.
     */
    public static final String GROUPS = "pref_groups";
    public static final String COMPLEXITY = "pref_complexityLevel";
    public static final String QUESTIONS = "pref_numberOfQuestionsFreeMode";

    private boolean phoneDevice = true;//Используем ли мы телефон(false = планшет). Используется для выбора ориентации активности
    /**
     * Starting true makes the first onStart push every setting into the fragment and reset the
     * quiz.
     */
    private boolean preferencesChanged = true; //флаг изменения настроек. изначально установлен true

    private ShareActionProvider mShareActionProvider; //здесь хранится выпадающая кнопка из ActionBar для функции поделиться ссылкой на приложение

    private Menu mMenu;//для получения возможности убрать кнопку убрать рекламу

    BillingProcessor bp; //для реализации покупок в приложении

    //Переопределяется метод onCreate класса AppCompatActivity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In competitive mode the title, status bar and action bar are hidden. These requests must
        // come before setContentView below, or the window throws.
        if (Game.behaviour == GameBehaviour.COMPETITIVE) {

            requestWindowFeature(Window.FEATURE_NO_TITLE); //Программно прячу строку с названием приложения
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Программно прячу верхнюю строку с элементами управления мобильного телефона
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR); // запрашиваем ActionBar
            try {
                ActionBar actionBar = getSupportActionBar();
                actionBar.hide(); // скрываем ActonBar, ненужный в данном приложении
            } catch (Exception e) {
            }
        }

        setContentView(R.layout.activity_main);

        // Other modes show the action bar with an up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        if (Game.behaviour != GameBehaviour.COMPETITIVE) {
            //Включаем возможность возратиться на главный экран (activity_menu.xml)
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        //устанавливаем значения по умолчанию для настроек приложения
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        //регистрируем прослушиватель настроек
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        //определение устройства, на котором будет запускаться приложение
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large screens count as tablets and keep free orientation. Every other
        // size is locked to portrait.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            phoneDevice = false; //Не телефон
        if (phoneDevice) //если телефон
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Фиксированная вертикальная ориентация

        MobileAds.initialize(this, getString(R.string.mobile_ads_app_id));
        // The processor is created here, handed to the fragment in onStart, and released in
        // onDestroy. The menu code also queries it.
        bp = com.anjlab.android.iab.v3.BillingProcessor.newBillingProcessor(this, getString(R.string.app_license_key), this);
        bp.initialize();
    }


    //переопрениление метода onStart, вызываемого, когда activity становится видимой для пользователя
    @Override
    protected void onStart(){
        super.onStart();

        // onStart also runs when returning from SettingsActivity. The listener sets the flag, so
        // the fragment is reloaded and reset only after a change.
        if (preferencesChanged) //если настройки изменились
        {
            //получаем ссылку на фрагмент
            QuizFragment quizFragment = (QuizFragment) getFragmentManager().findFragmentById(R.id.quizFragment);

            //регистрируем настройки по умолчанию и передаем фрагменту
            quizFragment.updateNumberOfQuestionsInFreeGameMode(PreferenceManager.getDefaultSharedPreferences(this));
            quizFragment.updateGuessRows(PreferenceManager.getDefaultSharedPreferences(this));
            quizFragment.updateGroups(PreferenceManager.getDefaultSharedPreferences(this));
            quizFragment.updateComplexity(PreferenceManager.getDefaultSharedPreferences(this));
            quizFragment.resetQuiz();
            // The fragment receives the processor only on starts where the flag was set, and the
            // first start is always one of them.
            quizFragment.putBillingProcessor(bp);
            preferencesChanged = false; //флаг сброс к первоначальному значению
        }
    }

    // метод, вызываемый при получении результата от запущенной активности; результат сначала передается процессору покупок
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flow results go to the processor first. Only results it does not handle reach
        // the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) //работа с магазином приложений
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDestroy();
    }

    public void onBillingInitialized() {
        /*
        * Called when BillingProcessor was initialized and it's ready to purchase
        * */
    }

    /**
     * mMenu is the menu saved in onCreateOptionsMenu, null where no menu was made. Removing the item
     * hides the ad-free option once it is bought.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        /*
        * Called when requested PRODUCT ID was successfully purchased
        * */
        if (mMenu != null) mMenu.removeItem(R.id.action_off_advertising); //убираем пунт меню об отключении рекламы
        Toast.makeText(this, R.string.off_advertising_complete, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        /*
        * Called when some error occurred.
        *
        * Note - this includes handling the case where the user canceled the buy dialog
        * */
    }

    @Override
    public void onPurchaseHistoryRestored() {
        /*
        * Called when purchase history was restored and the list of all owned PRODUCT ID's
        * was loaded from Google Play
        * */
    }

    //Переопределяется метод onCreateOptionsMenu класс AppCompatActivity. Метод автоматически добавляет свои опции (методы) в ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu exists only in free mode with a portrait-shaped real display, meaning width below
        // height with decorations included. A 1080x2340 display gets the menu and 2340x1080 gets
        // none. Returning false shows no menu.
        if (Game.behaviour == GameBehaviour.FREE) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point p = new Point();
            display.getRealSize(p);
            if (p.x < p.y){
                // An ad-free product that is already bought is dropped from the freshly inflated
                // menu.
                getMenuInflater().inflate(R.menu.main, menu); /*Наполняем ActionBar данного класса опциями описанными в файле menu.xml*/
                //убираем опцию отключения рекламы, если упользователь ее уже отменил
                 if (bp.isPurchased(getString(R.string.product_id_off_ads)))
                     menu.removeItem(R.id.action_off_advertising);
                // The menu is kept so onProductPurchased can remove the item later.
                mMenu = menu;
                return true;
            }

            else
                return false;

        } else
            return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {//отсюда идет вызов переключения опций, мы получаем id выбранной опции (пункта) из метода и в зависимости от этого выбора решаем, что делать
        //вызов по индентификатору
        int itemId = item.getItemId();
        // The home id matches none of the branches below, so after finish() the call also reaches
        // super.onOptionsItemSelected.
        if (itemId == android.R.id.home) {
            finish(); //закрываем данную активность и таким образом возвращаемся в main-activity  (activity_menu.xml)
        }
        if (itemId == R.id.action_settings) //если нажать на пункт настроек
        {
            Intent preferencesIntent = new Intent(this, SettingsActivity.class); //начинаем новое намерение для открытия активности из класса SettingsActivity
            startActivity(preferencesIntent); //вызываем активити
            return true;
        } else if (itemId == R.id.action_reset_quiz) //если нажимаем пункт Начать викторину заново
        {
            QuizFragment quizFragment = (QuizFragment) getFragmentManager().findFragmentById(R.id.quizFragment); //получаем ссылку на фрагмент
            quizFragment.resetQuiz(); //сбрасываем викторину
            return true;
        }
        //функция поделиться ссылкой на приложение
        else if (itemId == R.id.action_share_applink) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_method)));
            return true;
        } else if (itemId == R.id.action_off_advertising) {
            // The result comes back through onActivityResult to the processor, which then calls
            // onProductPurchased.
            bp.purchase(this, getString(R.string.product_id_off_ads));
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    //регистрировать и обрабатывать изменения настроек
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                //вызывается, когда происходят изменения в настройках активности
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // The flag is set before any fragment call, so even if the updates below
                    // throw, the next onStart re-applies all settings.
                    preferencesChanged = true; // викторина должна быть сброшена

                    //получаем ссылку на фрагмент активности
                    QuizFragment quizFragment = (QuizFragment) getFragmentManager().findFragmentById(R.id.quizFragment);


                    // Exceptions from the fragment calls are ignored here. The flag above leaves
                    // the full refresh to onStart.
                    try {
                        if (key.equals(CHOICES)) //если изменилось кол-во вариантов ответа на каждый вопрос
                        {
                            quizFragment.updateGuessRows(sharedPreferences);
                            quizFragment.resetQuiz();
                            Toast.makeText(MainActivity.this, R.string.restarting_quiz, Toast.LENGTH_SHORT).show();
                        } else if (key.equals(GROUPS)) {
                            Set<String> groups = sharedPreferences.getStringSet(GROUPS, null);
                            // An absent or empty group set is replaced by the default group.
                            // commit notifies this listener again for GROUPS, and that nested call
                            // takes the else branch with the non-empty set.
                            if (groups == null || groups.size() <= 0) { // в prefs не указано ни одной группы
                                //Создание дефолтного значения и запись его в prefs
                                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                                Set<String> groups_default = new HashSet<String>();
                                groups_default.add(getResources().getString(R.string.default_group_id));
                                prefsEditor.putStringSet(GROUPS, groups_default);
                                prefsEditor.commit();
                                Toast.makeText(MainActivity.this, R.string.default_group_message, Toast.LENGTH_SHORT).show();
                            } else { // в prefs указана хотя бы одна группа
                                quizFragment.updateGroups(sharedPreferences);
                                quizFragment.resetQuiz();
                            }

                            Toast.makeText(MainActivity.this, R.string.restarting_quiz, Toast.LENGTH_SHORT).show();
                        } else if (key.equals(COMPLEXITY)) //если изменилась сложность
                        {
                            quizFragment.updateComplexity(sharedPreferences);
                            quizFragment.resetQuiz();
                            Toast.makeText(MainActivity.this, R.string.restarting_quiz, Toast.LENGTH_SHORT).show();
                        } else if (key.equals(QUESTIONS)) //если изменилось количество вопросов в свободном режиме
                        {
                            quizFragment.updateNumberOfQuestionsInFreeGameMode(sharedPreferences);
                            quizFragment.resetQuiz();
                            Toast.makeText(MainActivity.this, R.string.restarting_quiz, Toast.LENGTH_SHORT).show(); // показываем какое либо сообщение, что викторина начата заново
                        }
                    }catch(Exception e){}
                }
            };
}
