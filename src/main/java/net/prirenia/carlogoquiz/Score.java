/*
 * Keeps a running point total for a game and returns each signed change as text for display.
 * Classic, country and yes/no modes use fixed points per answer. Arcade mode uses overloads whose
 * points depend on the current streak or mistake count, and any other mode or count adds 0.
 */
package net.prirenia.carlogoquiz;

public class Score {
	
	/**
	 * Starts at 0 and can go negative, since wrong answers subtract.
	 */
	private int value = 0;
	
	public Score() {
		
	}
	
	public void reset() {
		value = 0;
	}
	
	public int getValue() {
		return value;
	}

	public String correctAnswer(GameMode gameMode) {
		int scoreValue = 0;
		// Passing arcade here adds nothing and returns "+0"; arcade scoring needs the two-argument
		// overload.
		if (gameMode == GameMode.CLASSIC || gameMode == GameMode.GUESSCOUNTRY || gameMode == GameMode.YESNO) {
			scoreValue = 100;
		}
		value += scoreValue;
		return "+" + scoreValue;
	}
	
	public String correctAnswer(GameMode gameMode, int numberOfCorrectAnswersInTheRowInTheArcadeMode) {
		int scoreValue = 0;
		if (gameMode == GameMode.ARCADE) {
			// Points fall as the streak grows: a third correct answer in a row adds 40, and
			// streaks of 0 or above 4 add nothing.
			switch (numberOfCorrectAnswersInTheRowInTheArcadeMode) {
				case 1: scoreValue = 100; break;
				case 2: scoreValue = 60; break;
				case 3: scoreValue = 40; break;
				case 4: scoreValue = 20; break;
			}
		}
		value += scoreValue;
		return "+" + scoreValue;
	}
	
	public String wrongAnswer(GameMode gameMode) {
		int scoreValue = 0;
		if (gameMode == GameMode.CLASSIC || gameMode == GameMode.GUESSCOUNTRY) {
			scoreValue = -60;
		}
		else if (gameMode == GameMode.YESNO) {
			scoreValue = -80;
		}
		value += scoreValue;
		// The sign comes from the number itself, as in "-60"; a mode with no penalty returns "0"
		// without a plus.
		return String.valueOf(scoreValue);
	}
	
	public String wrongAnswer(GameMode gameMode, int numberOfMistakeInTheArcadeMode) {
		int scoreValue = 0;
		if (gameMode == GameMode.ARCADE) {
			// A count of 0 costs 100, counts 1 to 4 cost 20, 30, 40 and 50, and any other count
			// costs nothing.
			switch (numberOfMistakeInTheArcadeMode) {
				case 0: scoreValue = -100; break;
				case 1: scoreValue = -20; break;
				case 2: scoreValue = -30; break;
				case 3: scoreValue = -40; break;
				case 4: scoreValue = -50; break;
			}
		}
		value += scoreValue;
		return String.valueOf(scoreValue);
	}
}
