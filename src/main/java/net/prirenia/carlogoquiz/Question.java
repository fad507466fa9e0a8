/*
 * Holds one tile of the question grid: its quiz number, whether it is already guessed, and the
 * drawable to show, either the revealed image or the covered one.
 */
package net.prirenia.carlogoquiz;

import android.graphics.drawable.Drawable;

public class Question {
	
	private int number;
	private Drawable image;
	private boolean isAlreadyGuessed;
	
	public Question(int number, boolean isAlreadyGuessed, Drawable image) {
		this.number = number;
		this.isAlreadyGuessed = isAlreadyGuessed;
		this.image = image;
	}
	
	public int getNumber() {
		return number;
	}
	
	public boolean isAlreadyGuessed() {
		return isAlreadyGuessed;
	}
	
	public Drawable getImage() {
		return image;
	}

}
