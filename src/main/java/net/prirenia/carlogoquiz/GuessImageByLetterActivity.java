package net.prirenia.carlogoquiz;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/** Это класс активити отгадывания картинки по буквам.
 * <br>Показывается картинка, ячейки для ответа и кнопки с буквами правильного ответа, перемешанными со случайными буквами.
 * Нажатие на кнопку с буквой ставит её в первую свободную ячейку, нажатие на ячейку возвращает букву на кнопку.
 * Когда все ячейки заполнены, ответ проверяется.
 * <br>Для помощи имеется две подсказки: за 10 монет открывается первая по порядку неоткрытая буква правильного ответа,
 * за 30 монет убираются все лишние буквы.
 * <br>Монеты можно получить за просмотр рекламного ролика, купить за реальные деньги или получить за оценку игры в Google Play.
 * Также за деньги можно отключить рекламу.
 * <br>Неугаданные картинки берутся из каталога assets/covered/, угаданные - из assets/signs/, имя файла - идентификатор
 * машины в БД.
 * <br>Состояние ввода букв для каждой игровой ситуации сохраняется в БД.
 * */
public class GuessImageByLetterActivity extends AppCompatActivity implements IConst,
        RewardedVideoAdListener, BillingProcessor.IBillingHandler
{
	// текущий идентификатор изображения из БД
	private int id;
	// номер текущей игровой ситуации в викторине
	private int question_number;
	// буквы правильного ответа на текущую игровую ситуацию
	private String rightAnswer;
	// состояние отгадывания: 0 - ещё не угадано, 1 - уже угадано
	private int isGuessed;
	// основной слой активити, используется для показа Snackbar
	private LinearLayout mainLayoutForGuessImageByLetterActivityLinearLayout;
	// текст с текущим балансом монет
	private TextView currentNumberOfCoinsTextView;
	// поле с кнопкой возвращения к списку игровых ситуаций для текущего уровня
	private ImageButton backToQuestionListImageButton;
	// текст, содержащий номер вопроса в текущем уровне
	private TextView questionNumberInLevelTextView;
	// слой с монетами для отображения текущего баланса и кнопка получения монет
	private LinearLayout coinsBalanceLinearLayout;
	private ImageButton getMoreCoinsImageButton;
	// кнопка перехода к предыдущей игровой ситуации
	private ImageButton previousQuestionImageButton;
	// кнопка перехода к следующей игровой ситуации
	private ImageButton nextQuestionImageButton;
	// изображение отгадываемого объекта
	private ImageView imageForGuessingImageView;
	// кнопка убирает неправильные буквы для составления ответа
	private ImageButton removeAllWrongButtonsHintImageButton;
	// кнопка перехода к информации об угаданной фирме
	private ImageButton showInfoImageButton;
	// кнопка открывает для игрока первую по порядку неугаданную букву
	private ImageButton openFirstClosedLetterHintImageButton;
	// кнопка удаляет все введенные буквы
	private ImageButton deleteAllEnteredLettersImageButton;
	// всего есть три ряда по девять ячеек для ввода ответа, состоящего из букв
	private LinearLayout[] textViewsLinearLayouts;
	/**
	 * The 27 cells are stored in row-major order, so row r, column c sits at index r*9 + c.
	 */
	private TextView[] letterTextViews;
	// слой с кнопками букв, расположенных в четыре ряда
	private LinearLayout allButtonsLinearLayout;
	private LinearLayout[] buttonsLinearLayouts;
	/**
	 * The 28 buttons have index row*7 + column, and that index is also each button's tag.
	 */
	private Button[] letterButtons;
	// количество рядов с ячейками для ввода букв
	private final int numberOfRowsWithTextViewsForAnswer = 3;
	// количество столбцов в каждом ряду с ячейками для ввода букв
	private final int numberOfColsWithTextViewsForAnswer = 9;
	// количество рядов с кнопками букв
	private final int numberOfRowsWithButtonsForAnswer = 4;
	// количество столбцов в каждом ряду с кнопками букв
	private final int numberOfColsWithButtonsForAnswer = 7;
	// символ переноса слова на новую строку
	private final String lineBreak = "↴";
	// слой с правильным ответом если он угадан
	private FlexboxLayout correctAnswerFlexboxLayout;
	// название правильного ответа если он угадан
	private TextView correctCaptionTextView;
	// иконка монет рядом с надписью о правильном ответе
	private ImageView coinsIconCorrectAnswerImageView;
	// кнопка перехода к следующей игровой ситуации, показывается если игровая ситуация угадана
	private Button nextQuestionButton;
	// это анимация трясущейся кнопки
	private Animation shakeAnimation;
	// это количество монет пользователя
	private int COINS = 0;
	// настройки приложения
	private SharedPreferences sharedPreferences;
	
	// ДЛЯ БД
	// это класс для открытия внешней БД
	private ExternalDbOpenHelper dbOpenHelper;
	// это база данных с машинами
	private SQLiteDatabase database;
	
	// ДЛЯ РЕКЛАМЫ ПРИ ПОМОЩИ AdMob
	// это реклама полноэкранная (картинка или ролик)
	private InterstitialAd mInterstitialAd;
	// это реклама вознаграждения
	private RewardedVideoAd mRewardedVideoAd;
	
	// ПОКУПКИ ЧЕРЕЗ Google Play
	BillingProcessor billingProcessor;
	
	
	// это активити при запуске
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// убирает верхнюю полосу с названием активити
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// покдлючает full-screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// убирает верхнюю строку заголовка с названием текущего активити
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		try { getSupportActionBar().hide(); } catch (Exception e) { }
		// Window features must be requested before setContentView, otherwise the framework throws.
		setContentView(R.layout.activity_guess_image_by_letter);
		// запрещаем поворачивать экран
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Инициализация элементов экрана
		initView();
		
		// загружаем игровую ситуацию
		loadQuestion();
		
		// инициализируем рекламу и покупки
		initAds();
	}
	
	private LinearLayout.OnClickListener prevOrNextQuestionImageButtonListener = new LinearLayout.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// следующая игровая ситуация не выходит за рамки первой и последней игровой ситуации в текущем уровне
			int new_question_number = question_number;
			if (view == previousQuestionImageButton)
			{
				new_question_number--;
			}
			else if (view == nextQuestionImageButton || view == nextQuestionButton)
			{
				new_question_number++;
			}
			
			int level_number = Game.getLevelNumberByQuestionNumber(question_number);
			// Each level holds 15 questions, so level 3 spans questions 31 to 45. Moving past
			// either end of the current level is refused.
			int level_first_question = (level_number - 1) * NUMBER_OF_QUESTIONS_IN_ONE_LEVEL + 1;
			
			if (new_question_number < level_first_question || new_question_number > level_first_question + NUMBER_OF_QUESTIONS_IN_ONE_LEVEL - 1)
			{
				// переход невозможен
				if (view == nextQuestionButton)
				{
					// если это кнопка перехода после угадывания, то просто возвращаемся назад
					Game.playButtonSound(SoundType.CLICK, getApplicationContext());
					finish();
				}
				else
				{
					Game.playButtonSound(SoundType.WRONG, getApplicationContext());
					view.startAnimation(shakeAnimation);
				}
				
				return;
			}
			
			Game.playButtonSound(SoundType.CLICK, getApplicationContext());
			
			question_number = new_question_number;
			loadQuestion();
		}
	};
	
	private LinearLayout.OnClickListener letterTextViewListener = new LinearLayout.OnClickListener()
	{
		@Override
		public void onClick(View textView)
		{
			if (isGuessed == 0)
			{
				if (!((TextView)textView).getText().equals(""))
				{
					Game.playButtonSound(SoundType.CLICK, getApplicationContext());
					
					// The cell's tag is the index of the button that supplied the letter, and that
					// button becomes visible again as the cell is emptied.
					letterButtons[Integer.valueOf(String.valueOf(((TextView) textView).getTag()))].setVisibility(View.VISIBLE);
					((TextView) textView).setText("");
					
					// сохраняем состояние текущей игровой ситуации
					saveCurrentQuestionState();
				}
			}
		}
	};
	
	private LinearLayout.OnClickListener letterButtonListener = new LinearLayout.OnClickListener()
	{
		@Override
		public void onClick(View button)
		{
			Game.playButtonSound(SoundType.CLICK, getApplicationContext());
			
			if (isGuessed == 0)
			{
				// вставляем букву в первое свободное место ответа
				for (int i=0; i<letterTextViews.length; i++)
				{
					// проверка на наличие ячейки для вставки
					if (letterTextViews[i].getVisibility() != View.VISIBLE ||
							(!letterTextViews[i].getText().equals("") || !letterTextViews[i].isClickable()))
						continue;
					letterTextViews[i].setText(((Button)button).getText());
					letterTextViews[i].setTag(((Button)button).getTag());
					
					button.setVisibility(View.INVISIBLE);
					
					// Only one cell is filled per press, and the answer is checked after every
					// insertion. The state is saved even when no free cell was found.
					checkAnswer();
					break;
				}
				
				// сохраняем состояние текущей игровой ситуации
				saveCurrentQuestionState();
			}
		}
	};
	
	private LinearLayout.OnClickListener hintButtonListener = new LinearLayout.OnClickListener()
	{
		@Override
		public void onClick(final View hintButton)
		{
			if (isGuessed == 0)
			{
				int hint_price = 0;
				if (hintButton == removeAllWrongButtonsHintImageButton)
				{
					// удаляет все неправильные кнопки
					hint_price = PRICE_COINS_FOR_HINT_REMOVE_ALL_WRONG_BUTTONS;
				}
				else if (hintButton == openFirstClosedLetterHintImageButton)
				{
					// показывает первую неугаданную букву
					hint_price = PRICE_COINS_FOR_HINT_OPEN_FIRST_CLOSED_LETTER;
				}
				
				// The confirmation dialog opens only when the balance covers the price, and the
				// price is taken only once the hint is confirmed.
				if (COINS - hint_price >= 0)
				{
					Game.playButtonSound(SoundType.CLICK, getApplicationContext());
					
					// диалоговое окно для подтверждения покупки подсказки
					final Dialog hintConfirmationDialog = new Dialog(GuessImageByLetterActivity.this);
					hintConfirmationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					hintConfirmationDialog.setContentView(R.layout.hint_confirmation_dialog);
					
					TextView description = (TextView) hintConfirmationDialog.findViewById(R.id.hintDescriptionTextView);
					
					if (hintButton == removeAllWrongButtonsHintImageButton)
					{
						// удаляет все неправильные кнопки
						description.setText(R.string.remove_all_wrong_letters);
					}
					else if (hintButton == openFirstClosedLetterHintImageButton)
					{
						// показывает первую неугаданную букву
						description.setText(R.string.open_the_first_in_order_closed_letter);
					}
					
					Button hintConfirmationButton = (Button) hintConfirmationDialog.findViewById(R.id.hintConfirmationButton);
					hintConfirmationButton.setText(getString(R.string.take_the_hint, hint_price));
					
					// A final copy of the price is needed for use inside the confirmation
					// listener.
					final int hintPrice = hint_price;
					hintConfirmationButton.setOnClickListener(new Button.OnClickListener()
					{
						@Override
						public void onClick(View button)
						{
							Game.playButtonSound(SoundType.CLICK, getApplicationContext());
							
							// отнимаем деньги за покупку подсказки
							updateCoinsBalance(-1 * hintPrice);
							
							// реализуем действие подсказки
							if (hintButton == removeAllWrongButtonsHintImageButton)
							{
								// удаляет все неправильные кнопки
								// удаляем все уже введенные буквы
								deleteAllEnteredLetters();
								
								// убираем из ответа буквы, уже открытые подсказкой
								String rightAnswerTmp = rightAnswer;
								// After deleteAllEnteredLetters only the cells locked by earlier
								// hints keep letters. Each such letter is removed once from the
								// answer copy, leaving the letters still needed. Hyphen and wrap
								// cells are black and spaces are excluded by their text, so none
								// of them is removed.
								for (TextView currentTextView: letterTextViews)
								{
									if (currentTextView.getVisibility() != View.VISIBLE)
										break;
									
									if (currentTextView.getCurrentTextColor() != getResources().getColor(R.color.correct_answer) || currentTextView.isClickable()
											|| currentTextView.getText().equals(" "))
										continue;
									
									rightAnswerTmp = rightAnswerTmp.replaceFirst(String.valueOf(currentTextView.getText()), "");
								}
								// прячем кнопки с буквами, которых нет среди оставшихся букв ответа
								for (Button currentButton: letterButtons)
								{
									// A visible button whose letter is still in the copy stays and
									// uses up one occurrence, so duplicate letters are kept only
									// as often as needed. Example: for answer AUDI with A already
									// opened, the copy is UDI. Among buttons U, D, X, I, D, the
									// first D stays, while X and the second D are hidden.
									if (currentButton.getVisibility() != View.VISIBLE)
										continue;
									
									if (rightAnswerTmp.indexOf(String.valueOf(currentButton.getText())) != -1)
									{
										// убираем букву
										rightAnswerTmp = rightAnswerTmp.replaceFirst(String.valueOf(currentButton.getText()), "");
									}
									else
									{
										currentButton.setVisibility(View.INVISIBLE);
									}
								}
							}
							else if (hintButton == openFirstClosedLetterHintImageButton)
							{
								// показывает первую неугаданную букву
								// находим первую неугаданную букву
								int i=0;
								for (TextView currentTextView: letterTextViews)
								{
									// i walks rightAnswer in step with the cells. It advances for
									// every letter cell and for every locked cell that shows a
									// character (spaces, hyphens, letters opened earlier), but not
									// for wrap cells, whose text is ↴ or empty. Cells that are
									// locked or already hold the right letter are passed over, and
									// the first other cell receives the hint.
									String currentChar = String.valueOf(rightAnswer.charAt(i));
									if (!currentTextView.isClickable() || currentTextView.getText().equals(currentChar))
									{
										// ячейки переноса не соответствуют символам ответа
										if (currentTextView.isClickable() || (!currentTextView.isClickable() && !currentTextView.getText().equals("") && !currentTextView.getText().equals(lineBreak)))
											++i;
										continue;
									}
									
									// удаляем букву с текущего места
									if (!currentTextView.getText().equals(""))
									{
										// A wrong letter in the target cell first goes back to the
										// button it came from, found through the cell's tag.
										letterButtons[Integer.valueOf(String.valueOf(currentTextView.getTag()))].setVisibility(View.VISIBLE);
									}
									
									// вводим правильную букву
									currentTextView.setText(currentChar);
									currentTextView.setTextColor(getResources().getColor(R.color.correct_answer));
									currentTextView.setClickable(false);
									// прячем кнопку с этой буквой
									boolean letterValuesArePresent = false;
									// The cell takes the tag of the first visible button with the
									// hint letter, and that button is hidden, so the letter is
									// used up exactly as if it had been typed.
									for (Button currentButton: letterButtons)
									{
										if (currentButton.getVisibility() != View.VISIBLE || !currentButton.getText().equals(currentChar))
											continue;
										
										letterValuesArePresent = true;
										currentTextView.setTag(currentButton.getTag());
										currentButton.setVisibility(View.INVISIBLE);
										break;
									}
									// если такой буквы на кнопках нет, то эту букву удаляем из другой ячейки ответа
									if (!letterValuesArePresent)
									{
										// When no visible button has the letter, the search from
										// the end clears the last clickable cell that holds it.
										// That cell's button stays hidden, so this copy of the
										// letter now counts for the hinted cell.
										for (int k=letterTextViews.length-1; k>=0; --k)
										{
											if (letterTextViews[k].getVisibility() != View.VISIBLE || !letterTextViews[k].isClickable() ||
													!letterTextViews[k].getText().equals(currentChar))
												continue;
											
											letterTextViews[k].setText("");
											break;
										}
									}
									
									// проверяем ответ
									checkAnswer();
									
									break;
								}
							}
							
							// закрываем окно
							hintConfirmationDialog.dismiss();
							
							// сохраняем состояние текущей игровой ситуации
							saveCurrentQuestionState();
						}
					});
					
					hintConfirmationDialog.show();
				}
				else
				{
					// недостаточно монет - предложение получить монеты
					Game.playButtonSound(SoundType.WRONG, getApplicationContext());
					coinsBalanceLinearLayout.startAnimation(shakeAnimation);
					hintButton.startAnimation(shakeAnimation);
					
					Snackbar snackbar = Snackbar.make(mainLayoutForGuessImageByLetterActivityLinearLayout, R.string.not_enough_coins, Snackbar.LENGTH_LONG);
					snackbar.setAction(R.string.get, new LinearLayout.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							showGetCoinsDialog();
						}
					});
					snackbar.setActionTextColor(getResources().getColor(R.color.yellow));
					snackbar.show();
				}
			}
		}
	};
	
	// это активити уничтожается
	@Override
	public void onDestroy()
	{
		// закрываем сервис покупки
		if (billingProcessor != null)
			billingProcessor.release();
		
		super.onDestroy();
		
		// Any failure while closing the database is ignored so teardown can finish.
		try
		{
			dbOpenHelper.close();
		} catch (Exception e)
		{

		}
	}
	
	// это возврат в активити
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// если пользователь перешёл в Google Play для оценки игры, то добавляем бонус с дополнительными монетами
		if (wasUserRateAppInGooglePlay)
		{
			// The flag is cleared before paying, so a later resume gives no second bonus.
			wasUserRateAppInGooglePlay = false;
			// добавляем к пользователю монеты
			int bonus_coins = NUMBER_OF_COINS_FOR_RATING_APP_IN_GOOGLE_PLAY;
			updateCoinsBalance(+1 * bonus_coins);
			// показываем пользователю, что он заработал бонус
			showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks),
					getString(R.string.you_got_additional_coins, bonus_coins), getResources().getDrawable(R.drawable.ic_coins), false);
		}
	}
	
	/**
	 * The billing library gets the activity result first, and only results it does not handle
	 * reach the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// BillingProcessor
		if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initView()
	{
		// On first launch, with no saved balance, the player starts with 100 coins.
		sharedPreferences = getSharedPreferences("carlogoquizsharedpreferences", MODE_PRIVATE);
		// загружаем текущий баланс монет
		COINS = sharedPreferences.getInt("carlogoquizusercurrentcoinsbalance", START_COINS_BALANCE);
		
		mainLayoutForGuessImageByLetterActivityLinearLayout = findViewById(R.id.mainLayoutForGuessImageByLetterActivityLinearLayout);
		backToQuestionListImageButton = (ImageButton) findViewById(R.id.backToQuestionListImageButton);
		backToQuestionListImageButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Game.playButtonSound(SoundType.CLICK, getApplicationContext());
				
				finish();
			}
		});
		
		questionNumberInLevelTextView = (TextView) findViewById(R.id.questionNumberInLevelTextView);
		
		coinsBalanceLinearLayout = (LinearLayout) findViewById(R.id.coinsBalanceLinearLayout);
		currentNumberOfCoinsTextView = (TextView) findViewById(R.id.currentNumberOfCoinsTextView);
		currentNumberOfCoinsTextView.setText(String.valueOf(COINS));
		getMoreCoinsImageButton = (ImageButton) findViewById(R.id.getMoreCoinsImageButton);
		getMoreCoinsImageButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Game.playButtonSound(SoundType.CLICK, getApplicationContext());
				
				showGetCoinsDialog();
			}
		});
		
		previousQuestionImageButton = (ImageButton) findViewById(R.id.previousQuestionImageButton);
		previousQuestionImageButton.setOnClickListener(prevOrNextQuestionImageButtonListener);
		
		nextQuestionImageButton = (ImageButton) findViewById(R.id.nextQuestionImageButton);
		nextQuestionImageButton.setOnClickListener(prevOrNextQuestionImageButtonListener);
		
		imageForGuessingImageView = (ImageView) findViewById(R.id.imageForGuessingImageView);
		
		removeAllWrongButtonsHintImageButton = (ImageButton) findViewById(R.id.removeAllWrongButtonsHintImageButton);
		removeAllWrongButtonsHintImageButton.setOnClickListener(hintButtonListener);
		
		showInfoImageButton = (ImageButton) findViewById(R.id.showInfoImageButton);
		showInfoImageButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Game.playButtonSound(SoundType.CLICK, getApplicationContext());
				
				// переходим на информацию про эту фирму
				Intent intent = new Intent(getApplicationContext(), SignInfoActivity.class);
				intent.putExtra("ca_id", String.valueOf(id));
				startActivity(intent);
			}
		});
		
		openFirstClosedLetterHintImageButton = (ImageButton) findViewById(R.id.openFirstClosedLetterHintImageButton);
		openFirstClosedLetterHintImageButton.setOnClickListener(hintButtonListener);
		
		deleteAllEnteredLettersImageButton = (ImageButton) findViewById(R.id.deleteAllEnteredLettersImageButton);
		deleteAllEnteredLettersImageButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Game.playButtonSound(SoundType.CLICK, getApplicationContext());
				
				// удаляем все введенные буквы
				if (isGuessed == 0)
				{
					deleteAllEnteredLetters();
					
					// сохраняем состояние текущей игровой ситуации
					saveCurrentQuestionState();
				}
			}
		});
		
		// всего есть три ряда по девять ячеек
		textViewsLinearLayouts = new LinearLayout[numberOfRowsWithTextViewsForAnswer];
		textViewsLinearLayouts[0] = (LinearLayout) findViewById(R.id.textViews1LinearLayout);
		textViewsLinearLayouts[1] = (LinearLayout) findViewById(R.id.textViews2LinearLayout);
		textViewsLinearLayouts[2] = (LinearLayout) findViewById(R.id.textViews3LinearLayout);
		letterTextViews = new TextView[numberOfRowsWithTextViewsForAnswer * numberOfColsWithTextViewsForAnswer];
		for (int i=0; i < numberOfRowsWithTextViewsForAnswer; ++i)
		{
			for (int j=0; j < numberOfColsWithTextViewsForAnswer; ++j)
			{
				letterTextViews[i*numberOfColsWithTextViewsForAnswer + j] = (TextView)textViewsLinearLayouts[i].getChildAt(j);
				letterTextViews[i*numberOfColsWithTextViewsForAnswer + j].setOnClickListener(letterTextViewListener);
			}
		}
		
		// слой с кнопками букв, расположенных в четыре ряда
		allButtonsLinearLayout = (LinearLayout) findViewById(R.id.allButtonsLinearLayout);
		buttonsLinearLayouts = new LinearLayout[numberOfRowsWithButtonsForAnswer];
		buttonsLinearLayouts[0] = (LinearLayout) findViewById(R.id.buttons1LinearLayout);
		buttonsLinearLayouts[1] = (LinearLayout) findViewById(R.id.buttons2LinearLayout);
		buttonsLinearLayouts[2] = (LinearLayout) findViewById(R.id.buttons3LinearLayout);
		buttonsLinearLayouts[3] = (LinearLayout) findViewById(R.id.buttons4LinearLayout);
		letterButtons = new Button[numberOfRowsWithButtonsForAnswer * numberOfColsWithButtonsForAnswer];
		for (int i=0; i < numberOfRowsWithButtonsForAnswer; ++i)
		{
			for (int j=0; j < numberOfColsWithButtonsForAnswer; ++j)
			{
				letterButtons[i*numberOfColsWithButtonsForAnswer + j] = (Button)buttonsLinearLayouts[i].getChildAt(j);
				// A button's tag is its index as a string. A letter cell copies the tag when
				// filled, and Integer.valueOf on it later finds the button to show again.
				letterButtons[i*numberOfColsWithButtonsForAnswer + j].setTag(String.valueOf(i*numberOfColsWithButtonsForAnswer + j));
				letterButtons[i*numberOfColsWithButtonsForAnswer + j].setOnClickListener(letterButtonListener);
			}
		}
		
		correctAnswerFlexboxLayout = (FlexboxLayout) findViewById(R.id.correctAnswerFlexboxLayout);
		correctCaptionTextView = (TextView) findViewById(R.id.correctCaptionTextView);
		coinsIconCorrectAnswerImageView = (ImageView) findViewById(R.id.coinsIconCorrectAnswerImageView);
		
		nextQuestionButton = (Button) findViewById(R.id.nextQuestionButton);
		nextQuestionButton.setOnClickListener(prevOrNextQuestionImageButtonListener);
		
		// The question number arrives as a string extra, so a missing or non-numeric value makes
		// Integer.valueOf throw here.
		question_number = Integer.valueOf(getIntent().getStringExtra("question_number"));
		
		shakeAnimation  = AnimationUtils.loadAnimation(GuessImageByLetterActivity.this, R.anim.shake);
		
		// предпосылки для БД
		dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
		database = dbOpenHelper.openDataBase();
	}
	
	// загрузка игровой ситуации из БД
	private void loadQuestion()
	{
		// This is the position inside the level, from 1 to 15; question 31 shows as 1 of 15.
		questionNumberInLevelTextView.setText(getResources().getString(R.string.question, ((question_number - 1) % NUMBER_OF_QUESTIONS_IN_ONE_LEVEL) + 1, NUMBER_OF_QUESTIONS_IN_ONE_LEVEL));
		
		// загружаем данные о машине с заданным номером
		String selectAppropriateNumberCar = "select ca_id, ca_name, ca_is_guessed from Car where ca_number_in_quiz = " + question_number;
		
		Cursor cursor = database.rawQuery(selectAppropriateNumberCar, null);
		cursor.moveToFirst();
		id = cursor.getInt(0);
		// The answer is trimmed and upper-cased so it can be compared directly with the joined
		// cell text in checkAnswer.
		rightAnswer = cursor.getString(1).trim().toUpperCase();
		isGuessed = cursor.getInt(2);
		cursor.close();
		
		//ПОЛУЧАЕМ ИЗОБРАЖЕНИЕ ИЗ FOLDER "signs" или "covered"
		AssetManager assetManager = this.getAssets();
		InputStream inputStream = null;
		Drawable drawable = null;
		// A guessed question shows the open image and hides all input. Its caption has no +10
		// because the coins were paid when it was guessed.
		if (isGuessed == 1)
		{
			// видимое изображение
			
			// убираем подсказки и кнопки букв, если фирма угадана
			removeAllWrongButtonsHintImageButton.setVisibility(View.INVISIBLE);
			showInfoImageButton.setVisibility(View.VISIBLE);
			openFirstClosedLetterHintImageButton.setVisibility(View.INVISIBLE);
			deleteAllEnteredLettersImageButton.setVisibility(View.INVISIBLE);
			allButtonsLinearLayout.setVisibility(View.INVISIBLE);
			correctAnswerFlexboxLayout.setVisibility(View.VISIBLE);
			correctCaptionTextView.setText(R.string.correct_answer);
			coinsIconCorrectAnswerImageView.setVisibility(View.GONE);
			
			try
			{
				inputStream = assetManager.open("signs/" + id + ".png");
				drawable = Drawable.createFromStream(inputStream, null);
				inputStream.close();
			} catch (IOException e)
			{
				Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ ", e);
			}
		}
		else
		{
			// закрывашка на изображении
			removeAllWrongButtonsHintImageButton.setVisibility(View.VISIBLE);
			showInfoImageButton.setVisibility(View.INVISIBLE);
			openFirstClosedLetterHintImageButton.setVisibility(View.VISIBLE);
			deleteAllEnteredLettersImageButton.setVisibility(View.VISIBLE);
			allButtonsLinearLayout.setVisibility(View.VISIBLE);
			correctAnswerFlexboxLayout.setVisibility(View.INVISIBLE);
			
			try
			{
				inputStream = assetManager.open("covered/" + id + ".png");
				drawable = Drawable.createFromStream(inputStream, null);
				inputStream.close();
			} catch (IOException e)
			{
				// если закрытого изображения нет, то показываем обычное
				try
				{
					inputStream = assetManager.open("signs/" + id + ".png");
					drawable = Drawable.createFromStream(inputStream, null);
					inputStream.close();
				} catch (IOException e1)
				{
					Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ ", e1);
				}
			}
		}
		// If both loads fail, drawable stays null and the view is left without an image.
		imageForGuessingImageView.setImageDrawable(drawable);
		
		// настраиваем ячейки для ввода ответа, лишние ячейки скрываем
		int space_quantity = 0;
		for (int j=0; j < letterTextViews.length; ++j)
		{
			// ячейки за пределами ответа скрываем
			if (j - space_quantity >= rightAnswer.length())
			{
				letterTextViews[j].setVisibility(View.GONE);
				continue;
			}
			
			if (rightAnswer.charAt(j - space_quantity) == ' ')
			{
				// буквы не видны если это пробел
				letterTextViews[j].setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			else
			{
				letterTextViews[j].setBackground(getResources().getDrawable(R.drawable.letter_textview_shape));
				letterTextViews[j].setTextColor(getResources().getColor(R.color.yellow));
			}
			
			// A cell in the last column becomes a wrap cell when more characters follow and both
			// the character due here and the next one are letters. The wrap cell takes no answer
			// character: space_quantity grows by one, and the same character moves to the first
			// cell of the next row. Example: for LAMBORGHINI (11 letters), cells 0–7 hold L to H
			// and cell 8 is the wrap cell. Cells 9–11 then hold I, N, I, and cells from 12 on are
			// hidden because 12 − 1 ≥ 11.
			if (((j + 1) % numberOfColsWithTextViewsForAnswer) == 0 && j - space_quantity < rightAnswer.length() - 1
					&& rightAnswer.charAt(j - space_quantity) != ' ' && rightAnswer.charAt(j - space_quantity) != '-' &&
					rightAnswer.charAt(j - space_quantity + 1) != ' ' && rightAnswer.charAt(j - space_quantity + 1) != '-')
			{
				// слово не помещается в ряд - последняя ячейка ряда становится ячейкой переноса
				if (rightAnswer.charAt(j - space_quantity) != ' ' && rightAnswer.charAt(j - space_quantity) != '-' &&
						rightAnswer.charAt(j - space_quantity - 1) != ' ' && rightAnswer.charAt(j - space_quantity - 1) != '-')
				{
					// знак переноса ставится, только если перед ним тоже буква
					letterTextViews[j].setText(lineBreak);
				}
				else
					letterTextViews[j].setText("");
				letterTextViews[j].setClickable(false);
				// ячейка переноса не относится к символам ответа
				letterTextViews[j].setBackgroundColor(getResources().getColor(R.color.transparent));
				letterTextViews[j].setTextColor(getResources().getColor(R.color.black));
				++space_quantity;
			}
			else if (rightAnswer.charAt(j - space_quantity) == ' ' || rightAnswer.charAt(j - space_quantity) == '-')
			{
				letterTextViews[j].setText(String.valueOf(rightAnswer.charAt(j - space_quantity)));
				
				if (rightAnswer.charAt(j - space_quantity) == '-')
				{
					letterTextViews[j].setTextColor(getResources().getColor(R.color.black));
				}
				
				letterTextViews[j].setClickable(false);
			}
			else
			{
				letterTextViews[j].setText("");
				letterTextViews[j].setClickable(true);
			}
			
			// ячейка отображена
			letterTextViews[j].setVisibility(View.VISIBLE);
		}
		
		// кнопки для угадывания слова с разбросанными по ним буквами
		Random random = new Random(question_number);
		// все буквы, из которых нужно составить правильные ответы
		ArrayList<String> buttonLetters = new ArrayList<>();
		for (int i=0; i<rightAnswer.length(); ++i)
		{
			// пробелы и дефисы на кнопки не выносятся
			if (rightAnswer.charAt(i) != ' ' && rightAnswer.charAt(i) != '-')
			{
				buttonLetters.add(String.valueOf(rightAnswer.charAt(i)));
			}
		}
		
		int buttonsNeed = buttonLetters.size();
		// кнопок берётся ближайшее большее число полных рядов, но не меньше двух рядов
		for (int i = 2 * numberOfColsWithButtonsForAnswer; i <= numberOfRowsWithButtonsForAnswer * numberOfColsWithButtonsForAnswer; i += numberOfColsWithButtonsForAnswer)
		{
			if (i > buttonsNeed)
			{
				buttonsNeed = i;
				break;
			}
		}
		
		// дополняем буквы случайными до нужного количества кнопок
		int j = buttonLetters.size();
		while (j < buttonsNeed)
		{
			// add random letter
			String random_letter = String.valueOf((char)(random.nextInt(26) + 'A'));
			buttonLetters.add(random_letter);
			j++;
		}
		
		// кнопки-буквы
		for (int i=0; i<letterButtons.length; ++i)
		{
			if (i < buttonsNeed)
			{
				// Each button takes a randomly chosen remaining entry, which mixes the answer
				// letters among the random ones. When buttonsNeed is at most 28, the list holds
				// exactly buttonsNeed entries and empties at the last needed button.
				letterButtons[i].setText(buttonLetters.remove(random.nextInt(buttonLetters.size())));
				letterButtons[i].setVisibility(View.VISIBLE);
			}
			else
			{
				letterButtons[i].setVisibility(View.GONE);
			}
		}
		
		// загружаем текущее состояние заполнения буквами текущей ситуации
		loadCurrentQuestionState();
	}
	
	// инициализация рекламы
	private void initAds()
	{
		MobileAds.initialize(this, getString(R.string.mobile_ads_app_id));
		
		// инициализация рекламы вознаграждения
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(this);
		// загрузка рекламы вознаграждения
		loadRewardedVideoAd();
		
		// для межстраничной рекламы
		// инициализация межстраничной рекламы
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.mobile_ads_block_id_in_game_guess_by_letters));
		// загрузка рекламы
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				// A closed interstitial is reloaded so the next one is ready.
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
			}
		});
		
		// для работы In-App Purchase
		billingProcessor = BillingProcessor.newBillingProcessor(GuessImageByLetterActivity.this, getString(R.string.app_license_key), this);
		billingProcessor.initialize();
	}
	
	// для проверки правильности набора нужных букв
	private void checkAnswer()
	{
		String playerAnswer = "";
		// Every visible cell is joined, locked ones included, so spaces, hyphens and wrap marks
		// are part of the string. An empty letter cell means the answer is unfinished and nothing
		// is checked.
		for (int i=0; i<letterTextViews.length; ++i)
		{
			if (letterTextViews[i].getVisibility() != View.VISIBLE)
				break;
			if (letterTextViews[i].isClickable() && letterTextViews[i].getText().equals(""))
			{
				// уход из-за неполноты ответа
				return;
			}
			else
			{
				playerAnswer += letterTextViews[i].getText();
			}
		}
		
		// Wrap marks are removed so the string lines up with rightAnswer, which holds spaces and
		// hyphens but has no wrap cells.
		if (playerAnswer.replace(lineBreak, "").equals(rightAnswer))
		{
			Game.playButtonSound(SoundType.RIGHT, this);
			
			// показываем открытое изображение из FOLDER "signs"
			AssetManager assetManager = this.getAssets();
			InputStream inputStream = null;
			Drawable drawable = null;
			try
			{
				inputStream = assetManager.open("signs/" + id + ".png");
				drawable = Drawable.createFromStream(inputStream, null);
				inputStream.close();
				imageForGuessingImageView.setImageDrawable(drawable);
			} catch (IOException e)
			{
				Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ ", e);
			}
			
			// отмечаем, что картинка угадана
			isGuessed = 1;
			// записываем в БД, что картинка отгадана
			database.execSQL("update Car set ca_is_guessed = 1 where ca_number_in_quiz = " + question_number);
			
			// убираем подсказки и кнопки букв, так как фирма отгадана
			removeAllWrongButtonsHintImageButton.setVisibility(View.INVISIBLE);
			showInfoImageButton.setVisibility(View.VISIBLE);
			openFirstClosedLetterHintImageButton.setVisibility(View.INVISIBLE);
			deleteAllEnteredLettersImageButton.setVisibility(View.INVISIBLE);
			allButtonsLinearLayout.setVisibility(View.INVISIBLE);
			correctAnswerFlexboxLayout.setVisibility(View.VISIBLE);
			correctCaptionTextView.setText(getString(R.string.correct_answer) + " +10");
			coinsIconCorrectAnswerImageView.setVisibility(View.VISIBLE);
			
			// добавляем к пользователю деньги
			updateCoinsBalance(+1 * NUMBER_OF_COINS_FOR_RIGHT_ANSWER);
			
			// проверяем на получение нового уровня
			int guessed_questions_number = 0;
			String numberOfGuessedQuestionsQuery = "select count(*) from Car where ca_is_guessed = 1";
			Cursor cursor = database.rawQuery(numberOfGuessedQuestionsQuery, null);
			cursor.moveToFirst();
			guessed_questions_number = cursor.getInt(0);
			cursor.close();
			// Every nine guessed questions open one more level, so 18 guessed gives level 3. The
			// dialog appears only when the count is an exact multiple of nine and the level is
			// between 3 and 22, that is, between 18 and 189 guessed.
			int current_max_activated_level = guessed_questions_number / NUMBER_OF_GUESSED_QUESTIONS_IN_ONE_LEVEL_TO_UNLOCK_NEXT_LEVEL + 1;
			
			if (guessed_questions_number % NUMBER_OF_GUESSED_QUESTIONS_IN_ONE_LEVEL_TO_UNLOCK_NEXT_LEVEL == 0 && current_max_activated_level >= 3 && current_max_activated_level <= NUMBER_OF_LEVELS)
			{
				// получение нового уровня
				showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.congratulations),
						getString(R.string.new_level_has_been_unlocked), null, false);
			}
			
			// At 330 guessed questions the game ends, and the level-completion bonus is then not
			// checked.
			if (guessed_questions_number == 330)
			{
				// окончание всей игры
				showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.congratulations),
						getString(R.string.the_game_is_completely_over_thank_you), null, false);
			}
			else
			{
				int level_number = Game.getLevelNumberByQuestionNumber(question_number);
				int level_first_question = (level_number - 1) * NUMBER_OF_QUESTIONS_IN_ONE_LEVEL + 1;
				String getNumberOfGuessedQuestionsForCurrentLevelQuery = "select count(*) from Car " +
						"where ca_is_guessed = 1 and ca_number_in_quiz >= " + level_first_question + " and ca_number_in_quiz <= "
						+ (level_first_question + NUMBER_OF_QUESTIONS_IN_ONE_LEVEL - 1);
				cursor = database.rawQuery(getNumberOfGuessedQuestionsForCurrentLevelQuery, null);
				cursor.moveToFirst();
				int current_guessed_questions_for_level_number = cursor.getInt(0);
				cursor.close();
				// A count of exactly 15 means this guess completed the level. A guessed question
				// accepts no further input, so each level pays these 50 coins once.
				if (current_guessed_questions_for_level_number == NUMBER_OF_QUESTIONS_IN_ONE_LEVEL)
				{
					int bonus_coins = LEVEL_COMPLETE_COINS_BONUS;
					updateCoinsBalance(+1 * bonus_coins);
					// показываем пользователю, что он заработал бонус
					showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.the_level_completed),
							getString(R.string.you_got_additional_coins, bonus_coins), getResources().getDrawable(R.drawable.ic_coins), false);
				}
			}
			
			// показываем межстраничную рекламу (если нет удаления рекламы)
			showInterstitialAd(guessed_questions_number);
		}
		else
		{
			Game.playButtonSound(SoundType.WRONG, this);
			
			imageForGuessingImageView.startAnimation(shakeAnimation);
		}
	}
	
	// удаляем все введенные буквы
	private void deleteAllEnteredLetters()
	{
		// The loop stops at the first hidden cell because visible cells form a prefix. Locked
		// cells, including hint letters, keep their text.
		int i = 0;
		while (i < letterTextViews.length)
		{
			// проверка на видимость элемента
			if (letterTextViews[i].getVisibility() != View.VISIBLE)
				return;
			
			// пропускаем некликабельные и пустые ячейки
			if (!letterTextViews[i].isClickable() || letterTextViews[i].getText().equals(""))
			{
				i++;
				continue;
			}
			
			letterButtons[Integer.valueOf(String.valueOf(letterTextViews[i].getTag()))].setVisibility(View.VISIBLE);
			letterTextViews[i].setText("");
			i++;
		}
	}
	
	// показ диалогового окна для покупок в игре
	private void showGetCoinsDialog()
	{
		// диалоговое окно для добавления монет
		final Dialog getCoinsDialog = new Dialog(GuessImageByLetterActivity.this);
		getCoinsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getCoinsDialog.setContentView(R.layout.choose_method_to_earn_coins_dialog);
		
		// просмотр видеоролика
		Button watchAdsVideoButton = (Button) getCoinsDialog.findViewById(R.id.watchAdsVideoButton);
		int watch_ad_video_coins = NUMBER_OF_COINS_FOR_WATCHING_ADS_VIDEO;
		watchAdsVideoButton.setText(getString(R.string.watch_video, watch_ad_video_coins));
		watchAdsVideoButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Game.playButtonSound(SoundType.CLICK, getApplicationContext());
				
				// Загрузка видео для вознаграждения
				if (mRewardedVideoAd.isLoaded())
				{
					// показ видео для вознаграждения
					mRewardedVideoAd.show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.problem_with_loading_video_ad, Toast.LENGTH_LONG).show();
					// повторная загрузка видео для вознаграждения
					loadRewardedVideoAd();
				}
				
				getCoinsDialog.dismiss();
			}
		});
		
		// покупка монет за реальные деньги
		Button buyCoinsButton1 = (Button) getCoinsDialog.findViewById(R.id.buyCoinsButton1);
		Button buyCoinsButton2 = (Button) getCoinsDialog.findViewById(R.id.buyCoinsButton2);
		Button buyCoinsButton3 = (Button) getCoinsDialog.findViewById(R.id.buyCoinsButton3);
		// удаление рекламы в игре
		Button offAdsButton = (Button) getCoinsDialog.findViewById(R.id.offAdsButton);
		
		TextView connectToInternetRequestTextView = (TextView) getCoinsDialog.findViewById(R.id.connectToInternetRequestTextView);
		
		// проверка на возможность использования покупки
		try
		{
			int buying_coins1 = 500;
			// A null listing, or any other failure while reading listings, jumps to the catch
			// below. That branch hides all purchase buttons and asks for an internet connection.
			buyCoinsButton1.setText(getString(R.string.buy_coins, buying_coins1, billingProcessor.getPurchaseListingDetails(getString(R.string.product_id_buying_coins1)).priceText));
			buyCoinsButton1.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Game.playButtonSound(SoundType.CLICK, getApplicationContext());
					
					// покупаем
					billingProcessor.purchase(GuessImageByLetterActivity.this, getString(R.string.product_id_buying_coins1));
					
					getCoinsDialog.dismiss();
				}
			});
			
			int buying_coins2 = 2000;
			buyCoinsButton2.setText(getString(R.string.buy_coins, buying_coins2, billingProcessor.getPurchaseListingDetails(getString(R.string.product_id_buying_coins2)).priceText));
			buyCoinsButton2.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Game.playButtonSound(SoundType.CLICK, getApplicationContext());
					
					// покупаем
					billingProcessor.purchase(GuessImageByLetterActivity.this, getString(R.string.product_id_buying_coins2));
					
					getCoinsDialog.dismiss();
				}
			});
			
			int buying_coins3 = 5000;
			buyCoinsButton3.setText(getString(R.string.buy_coins, buying_coins3, billingProcessor.getPurchaseListingDetails(getString(R.string.product_id_buying_coins3)).priceText));
			buyCoinsButton3.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Game.playButtonSound(SoundType.CLICK, getApplicationContext());
					
					// покупаем
					billingProcessor.purchase(GuessImageByLetterActivity.this, getString(R.string.product_id_buying_coins3));
					
					getCoinsDialog.dismiss();
				}
			});
			
			offAdsButton.setText(getString(R.string.remove_ads_for, billingProcessor.getPurchaseListingDetails(getString(R.string.product_id_off_ads)).priceText));
			offAdsButton.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Game.playButtonSound(SoundType.CLICK, getApplicationContext());
					
					// покупаем
					billingProcessor.purchase(GuessImageByLetterActivity.this, getString(R.string.product_id_off_ads));
					
					getCoinsDialog.dismiss();
				}
			});
			
			connectToInternetRequestTextView.setVisibility(View.GONE);
		} catch (Exception e)
		{
			// покупки недоступны - просим подключиться к интернету
			buyCoinsButton1.setVisibility(View.GONE);
			buyCoinsButton2.setVisibility(View.GONE);
			buyCoinsButton3.setVisibility(View.GONE);
			offAdsButton.setVisibility(View.GONE);
			connectToInternetRequestTextView.setVisibility(View.VISIBLE);
		}
		
		// This runs in both branches, so the ad-removal button is hidden whenever that product is
		// already owned.
		if (billingProcessor.isPurchased(getString(R.string.product_id_off_ads)))
		{
			offAdsButton.setVisibility(View.GONE);
		}
		
		getCoinsDialog.show();
	}
	
	// обновление баланса монет
	private void updateCoinsBalance(int delta)
	{
		COINS += delta;
		// сохраняем изменения в настройках
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("carlogoquizusercurrentcoinsbalance", COINS);
		editor.apply();
		// вносим в текст число
		currentNumberOfCoinsTextView.setText(String.valueOf(COINS));
		
		// предлагаем оценить игру за вознаграждение (если это предложение ещё не показывалось)
		if (COINS < NUMBER_OF_COINS_WHEN_SHOWING_OFFER_WITH_RATE_APP_FOR_FREE_COINS && !sharedPreferences.getBoolean("countriesuserwasofferforrateappingoogleplayshow", false))
		{
			editor = sharedPreferences.edit();
			editor.putBoolean("countriesuserwasofferforrateappingoogleplayshow", true);
			editor.apply();
			
			// показываем окно с небольшой задержкой
			new Handler().postDelayed(
					new Runnable()
					{
						public void run()
						{
							// настраиваем диалоговое окно
							final Dialog offerToRateAppForFreeCoinsDialog = new Dialog(GuessImageByLetterActivity.this);
							offerToRateAppForFreeCoinsDialog.setCanceledOnTouchOutside(false);
							offerToRateAppForFreeCoinsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
							offerToRateAppForFreeCoinsDialog.setContentView(R.layout.offer_to_rate_app_for_free_coins);
							
							// текст в заголовке диалоговог окна
							TextView titleOfOfferToRateAppForFreeCoinsTextView = (TextView) offerToRateAppForFreeCoinsDialog.findViewById(R.id.titleOfOfferToRateAppForFreeCoinsTextView);
							int bonus_coins = NUMBER_OF_COINS_FOR_RATING_APP_IN_GOOGLE_PLAY;
							titleOfOfferToRateAppForFreeCoinsTextView.setText(getResources().getString(R.string.rate_the_application_in_google_play_and_get_free_coins,
									bonus_coins));
							
							// кнопка для перехода в Google Play
							Button goToGooglePlayOfferToRateAppForFreeCoinsButton = (Button) offerToRateAppForFreeCoinsDialog.findViewById(R.id.goToGooglePlayOfferToRateAppForFreeCoinsButton);
							goToGooglePlayOfferToRateAppForFreeCoinsButton.setOnClickListener(new Button.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									Game.playButtonSound(SoundType.CLICK, getApplicationContext());
									
									// The flag is set before leaving the app, and onResume of this
									// instance then pays 200 coins once. It is kept only in
									// memory, so it counts only while this activity object lives.
									wasUserRateAppInGooglePlay = true;
									
									Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									// NO_HISTORY keeps the store page out of the back stack once
									// the user leaves it, and NEW_DOCUMENT with MULTIPLE_TASK
									// opens it as a separate task.
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									try
									{
										startActivity(intent);
									}
									catch (ActivityNotFoundException e)
									{
										// если не удалось открыть приложение Google Play, то открываем ссылку на игру в браузере
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
									}
									
									offerToRateAppForFreeCoinsDialog.dismiss();
								}
							});
							
							// кнопка закрытия окна
							Button closeOfferToRateAppForFreeCoinsButton = (Button) offerToRateAppForFreeCoinsDialog.findViewById(R.id.closeOfferToRateAppForFreeCoinsButton);
							closeOfferToRateAppForFreeCoinsButton.setOnClickListener(new Button.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									Game.playButtonSound(SoundType.CLICK, getApplicationContext());
									
									offerToRateAppForFreeCoinsDialog.dismiss();
								}
							});
							
							// показываем окно
							offerToRateAppForFreeCoinsDialog.show();
						}
					},
					900
			);
		}
	}
	
	private boolean wasUserRateAppInGooglePlay = false;
	
	/**
	 * A null caption, text or icon hides its view. Both the close icon and the close button
	 * dismiss the dialog.
	 */
	public static void showDialogWindowWithCaptionAndTextAndCloseButton(final Context context, String caption,
																		String text, Drawable icon, boolean canceledOnTouchOutside)
	{
		// настраиваем диалоговое окно
		final Dialog dialog = new Dialog(context);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.display_information_dialog);
		
		// кнопка закрытия окна
		ImageButton informationDialogCloseImageButton = (ImageButton) dialog.findViewById(R.id.informationDialogCloseImageButton);
		informationDialogCloseImageButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Game.playButtonSound(SoundType.CLICK, context);
				
				dialog.dismiss();
			}
		});
		
		// заголовок диалогового окна
		TextView informationDialogTitleTextView = (TextView) dialog.findViewById(R.id.informationDialogTitleTextView);
		if (caption != null)
		{
			informationDialogTitleTextView.setVisibility(View.VISIBLE);
			informationDialogTitleTextView.setText(caption);
		}
		else
			informationDialogTitleTextView.setVisibility(View.GONE);
		
		// текст в диалоговом окне
		TextView informationDialogTextTextView = (TextView) dialog.findViewById(R.id.informationDialogTextTextView);
		if (text != null)
		{
			informationDialogTextTextView.setVisibility(View.VISIBLE);
			informationDialogTextTextView.setText(text);
		}
		else
			informationDialogTextTextView.setVisibility(View.GONE);
		
		// иконка в диалоговом окне
		ImageView informationDialogTextIconImageView = (ImageView) dialog.findViewById(R.id.informationDialogTextIconImageView);
		if (icon != null)
		{
			informationDialogTextIconImageView.setVisibility(View.VISIBLE);
			informationDialogTextIconImageView.setImageDrawable(icon);
		}
		else
			informationDialogTextIconImageView.setVisibility(View.GONE);
		
		// кнопка закрытия окна
		Button informationDialogCloseButton = (Button) dialog.findViewById(R.id.informationDialogCloseButton);
		informationDialogCloseButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Game.playButtonSound(SoundType.CLICK, context);
				
				dialog.dismiss();
			}
		});
		
		// показываем окно
		dialog.show();
	}
	
	/**
	 * The INDEFINITE duration given to make is replaced by the duration passed in.
	 */
	private void showSnackbarWithCaptionAndCloseButton(String caption, int duration)
	{
		// кнопка сделана для альтернативного удобного закрытия
		final Snackbar snackbar = Snackbar.make(mainLayoutForGuessImageByLetterActivityLinearLayout, caption, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.close, new LinearLayout.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				snackbar.dismiss();
			}
		});
		snackbar.setActionTextColor(getResources().getColor(R.color.yellow));
		snackbar.setDuration(duration);
		snackbar.show();
	}
	
	// разделители для сохранения и загрузки текущего состояния игровой ситуации
	private final String textViewsAndButtonsSeparatorForLoadingSavingCurrentState = "###";
	private final String textViewParameterSeparatorForLoadingSavingCurrentState = "#";
	// формат состояния:
	// (<text> # <clickable>(1 or 0) # <tag> # <text_color>(G or _) #)<TextViews>
	// ###  <buttons>(V = visible, I = invisible)
	
	// загрузка сохраненного состояния из БД
	private void loadCurrentQuestionState()
	{
		// запрашиваем сохраненное состояние
		String currentGameStateQuery = "select ca_current_game_state from Car where ca_number_in_quiz = " + question_number;
		Cursor cursor = database.rawQuery(currentGameStateQuery, null);
		cursor.moveToFirst();
		String current_game_state = cursor.getString(0);
		cursor.close();
		// Without a saved state, the fresh layout built by loadQuestion stays as it is.
		if (current_game_state != null && !current_game_state.equals(""))
		{
			// восстанавливаем состояние для этой игровой ситуации
			String[] parts = current_game_state.split(textViewsAndButtonsSeparatorForLoadingSavingCurrentState);
			// Each cell has four fields, so cell i/4 reads its text, clickable flag, button tag
			// and colour mark from positions i to i+3. An underscore stands for empty text, and a
			// tag of -1 leaves the cell's tag as it is.
			String[] text_views_parameters = parts[0].split(textViewParameterSeparatorForLoadingSavingCurrentState);
			for (int i=0; i<text_views_parameters.length; i+=4)
			{
				letterTextViews[i/4].setText(text_views_parameters[i].replace("_", ""));
				
				// clickable
				if (text_views_parameters[i+1].equals("1"))
				{
					letterTextViews[i/4].setClickable(true);
				}
				else
				{
					letterTextViews[i/4].setClickable(false);
				}
				
				// tag
				if (!text_views_parameters[i+2].equals("-1"))
				{
					letterTextViews[i/4].setTag(text_views_parameters[i+2]);
				}
				
				// буква открыта подсказкой
				if (text_views_parameters[i+3].equals("G"))
				{
					letterTextViews[i/4].setTextColor(getResources().getColor(R.color.correct_answer));
				}
			}
			
			// кнопки
			for (int i=0; i< parts[1].length(); ++i)
			{
				// Character i describes letterButtons[i]. Buttons beyond the end of the string
				// keep the visibility set in loadQuestion.
				String currentCharString = String.valueOf(parts[1].charAt(i));
				if (currentCharString.equals("V"))
				{
					letterButtons[i].setVisibility(View.VISIBLE);
				}
				else
				{
					letterButtons[i].setVisibility(View.INVISIBLE);
				}
			}
			
			// проверка после загрузки сохраненного состояния
			if (isGuessed == 0)
				checkAnswer();
		}
	}
	
	// сохраняем текущее состояние данной ситуации
	private void saveCurrentQuestionState()
	{
		String current_game_state = "";
		
		// параметры текстового поля: текст, clickable, tag, цвет текста
		for (TextView letterTextView: letterTextViews)
		{
			if (letterTextView.getVisibility() != View.VISIBLE)
				break;
			
			// текст
			String currentTextViewText = String.valueOf(letterTextView.getText());
			// Empty text is stored as an underscore so that every field has a character, and
			// loading removes the underscores again.
			if (currentTextViewText.equals(""))
				currentTextViewText = "_";
			current_game_state += currentTextViewText + textViewParameterSeparatorForLoadingSavingCurrentState;
			
			// clickable
			String clickable = letterTextView.isClickable() ? "1" : "0";
			current_game_state += clickable + textViewParameterSeparatorForLoadingSavingCurrentState;
			
			// tag
			String tag = String.valueOf(letterTextView.getTag());
			// String.valueOf turns a missing tag into "null", and that case is stored as -1.
			if (tag == null || tag.equals("") || tag.equals("null"))
				tag = "-1";
			current_game_state += tag + textViewParameterSeparatorForLoadingSavingCurrentState;
			
			// буква открыта подсказкой
			String color = letterTextView.getCurrentTextColor() == getResources().getColor(R.color.correct_answer) ? "G" : "_";
			current_game_state += color + textViewParameterSeparatorForLoadingSavingCurrentState;
		}
		
		// убираем лишний разделитель
		current_game_state = current_game_state.substring(0, current_game_state.length()-1);
		
		current_game_state += textViewsAndButtonsSeparatorForLoadingSavingCurrentState;
		
		// данные для кнопок
		for (Button letterButton: letterButtons)
		{
			// Buttons past buttonsNeed are GONE, so the string has one character per button in
			// play.
			if (letterButton.getVisibility() == View.GONE)
				break;
			
			if (letterButton.getVisibility() == View.VISIBLE)
				current_game_state += "V";
			else
				current_game_state += "I";
		}
		
		database.execSQL("update Car set ca_current_game_state = " + DatabaseUtils.sqlEscapeString(current_game_state) +
				" where ca_number_in_quiz = " + question_number);
	}
	
	// показываем рекламу в зависимости от количества отгаданных изображений
	private void showInterstitialAd(int guessed_questions_number)
	{
		// показываем межстраничную рекламу (если нет удаления рекламы)
		if (!billingProcessor.isPurchased(getString(R.string.product_id_off_ads)))
		{
			if (mInterstitialAd.isLoaded())
			{
				int number_of_questions_for_showing_ad = NUMBER_OF_GUESSED_QUESTIONS_IN_MAIN_GAME_MODE_TO_SHOW_INTERSTITIAL_AD;
				// With ad removal not bought and an ad loaded, an ad is shown on every 7th guessed
				// question, such as the 14th or 21st. When no ad is loaded, a new request is made
				// and this chance is skipped.
				if (guessed_questions_number % number_of_questions_for_showing_ad == 0)
				{
					mInterstitialAd.show();
				}
			}
			else
			{
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
			}
		}
	}
	
	// загрузка рекламы для вознаграждения
	private void loadRewardedVideoAd()
	{
		mRewardedVideoAd.loadAd(getString(R.string.mobile_ads_rewarded_video_for_getting_coins), new AdRequest.Builder().build());
	}
	
	// реализация RewardedVideoAdListener
	@Override
	public void onRewardedVideoAdClosed()
	{
		// загружаем следующее видео
		loadRewardedVideoAd();
	}
	@Override
	public void onRewarded(RewardItem reward)
	{
		// добавляем к пользователю 50 монет всегда
		int bonus_coins = NUMBER_OF_COINS_FOR_WATCHING_ADS_VIDEO;
		// The payout is always 50 coins, whatever amount the reward item carries.
		updateCoinsBalance(+1 * bonus_coins);
		// показываем пользователю, что он заработал бонус
		showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks),
				getString(R.string.you_got_additional_coins, bonus_coins), getResources().getDrawable(R.drawable.ic_coins), false);
	}
	@Override
	public void onRewardedVideoAdLeftApplication()
	{
	}
	@Override
	public void onRewardedVideoAdLoaded()
	{
	}
	@Override
	public void onRewardedVideoCompleted()
	{
	}
	@Override
	public void onRewardedVideoAdOpened()
	{
	}
	@Override
	public void onRewardedVideoStarted()
	{
	}
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode)
	{
	}
	
	// покупка удачна
	@Override
	public void onProductPurchased(String productId, TransactionDetails details)
	{
		// удаляем рекламу
		if (productId.equals(getString(R.string.product_id_off_ads)))
		{
			// The ad-removal product is not consumed, so isPurchased keeps reporting it here, in
			// showInterstitialAd and in the coins dialog.
			Toast.makeText(this, R.string.off_advertising_complete, Toast.LENGTH_LONG).show();
		}
		// покупка 1 типа - +500 монет
		else if (productId.equals(getString(R.string.product_id_buying_coins1)))
		{
			int buying_coins1 = 500;
			updateCoinsBalance(buying_coins1);
			// показываем пользователю, что он заработал бонус
			showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks),
					getString(R.string.you_got_additional_coins, buying_coins1), getResources().getDrawable(R.drawable.ic_coins), false);
			// повторные покупки разрешаются
			billingProcessor.consumePurchase(getString(R.string.product_id_buying_coins1));
		}
		// покупка 2 типа +2000 монет
		else if (productId.equals(getString(R.string.product_id_buying_coins2)))
		{
			int buying_coins2 = 2000;
			updateCoinsBalance(buying_coins2);
			// показываем пользователю, что он заработал бонус
			showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks),
					getString(R.string.you_got_additional_coins, buying_coins2), getResources().getDrawable(R.drawable.ic_coins), false);
			// повторные покупки разрешаются
			billingProcessor.consumePurchase(getString(R.string.product_id_buying_coins2));
		}
		// покупка 3 типа +5000 монет
		else if (productId.equals(getString(R.string.product_id_buying_coins3)))
		{
			int buying_coins3 = 5000;
			updateCoinsBalance(buying_coins3);
			// показываем пользователю, что он заработал бонус
			showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks),
					getString(R.string.you_got_additional_coins, buying_coins3), getResources().getDrawable(R.drawable.ic_coins), false);
			// повторные покупки разрешаются
			billingProcessor.consumePurchase(getString(R.string.product_id_buying_coins3));
		}
	}
	
	// заглушки
	@Override
	public void onPurchaseHistoryRestored()
	{
	
	}
	@Override
	public void onBillingError(int errorCode, Throwable error)
	{
	
	}
	@Override
	public void onBillingInitialized()
	{
	
	}
}
