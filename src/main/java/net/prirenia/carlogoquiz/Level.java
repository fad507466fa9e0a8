/*
 * Holds one level's number, its guessed count and how many more questions are needed to unlock it.
 * All three are set once in the constructor and have no setters.
 */
package net.prirenia.carlogoquiz;

public class Level {

    private int levelNumber;
    private int numberOfGuessedQuestions;
    private int numberOfQuestionsToUnlockLevel;

    public Level(int levelNumber, int numberOfGuessedQuestions, int numberOfQuestionsToUnlockLevel) {
        this.levelNumber = levelNumber;
        this.numberOfGuessedQuestions = numberOfGuessedQuestions;
        this.numberOfQuestionsToUnlockLevel = numberOfQuestionsToUnlockLevel;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    /**
     * Unlocked only when the count still needed is exactly zero; any other value means locked.
     */
    public boolean isAvailable() {
        return numberOfQuestionsToUnlockLevel == 0;
    }

    public int getNumberOfGuessedQuestions() {
        return numberOfGuessedQuestions;
    }

    public int getNumberOfQuestionsToUnlockLevel() {
        return numberOfQuestionsToUnlockLevel;
    }
}
