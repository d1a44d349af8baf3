/*
 * Options screen for the player count (3 to 6), speed and sound. A touch down on a control changes
 * it at once. The start button instead highlights on touch down and only acts on a release inside
 * it, which saves the count to Assets and returns to the main menu. Speed and sound are written
 * straight to Assets, while the count stays local until start or back.
 */
package pack.androidsabotur3;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.game.framework.Bounds;
import com.game.framework.Game;
import com.game.framework.Graphics;
import com.game.framework.Image;
import com.game.framework.Screen;
import com.game.framework.TouchEvent;
import com.game.framework.impl.GameActivity;

import java.util.List;

public class OptionsScreen extends Screen {
	int playerCount;
	/**
	 * Knob x positions for 3, 4, 5 and 6 players, indexed by count minus 3.
	 */
	int[] playerCountOptions = { 305, 355, 415, 468 };
	int playerCountX;
	Image nextScreenImage;
	boolean soundOn = true;
	Quality speed = Quality.medium;
	String speedLabel;
	String soundLabel;
	Paint labelPaint;
	Paint valuePaint;
	Bounds startBounds;
	Bounds playerCountBounds;
	Bounds[] playerCountButtons;
	Bounds sliderBounds;
	Bounds sliderKnobBounds;
	Bounds speedBounds;
	Bounds soundBounds;
	boolean inButton;

	public OptionsScreen(Game game) {
		super(game);
		playerCount = Assets.playerCount;
		nextScreenImage = Assets.startButton;
		// Assumes Assets.playerCount is 3 to 6; any other value makes this index throw
		// ArrayIndexOutOfBoundsException.
		playerCountX = playerCountOptions[(playerCount - 3)];
		if (Assets.speed == Quality.low)
			speedLabel = "Low";
		else if (Assets.speed == Quality.medium)
			speedLabel = "Medium";
		else
			speedLabel = "Fast";
		if (Assets.soundOn)
			soundLabel = "ON";
		else
			soundLabel = "OFF";
		// The count area spans x 305 to 485, and setPlayerCountFromX splits it into four zones.
		playerCountBounds = new Bounds(305, 213, 180, 40);
		playerCountButtons = new Bounds[3];
		for (int i = 0; i < 3; i++) {
			playerCountButtons[i] = new Bounds(305 + 60 * i, 213, 60, 40);
		}
		sliderBounds = new Bounds(315, 230, 180, 10);
		sliderKnobBounds = new Bounds(315, 213, 18, 40);

		// The speed and sound hit areas match where paint draws valueButton.
		speedBounds = new Bounds(305 + 27, 267 + 25, 112, 30);

		soundBounds = new Bounds(305 + 27, 362 + 25, 112, 40);
		startBounds = new Bounds(500, 400, 120, 60);

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(25F / GameActivity.scale);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setTextSize(28F / GameActivity.scale);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void update(float deltaTime) {
		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = touchEvents.get(i);
			if (event.type == 0) {
				if (isInside(event, soundBounds))
					toggleSound();
				if (isInside(event, speedBounds))
					cycleSpeed();
				if (isInside(event, playerCountBounds))
					setPlayerCountFromX(event.x);
				if (isInside(event, startBounds)) {
					inButton = true;
					nextScreenImage = Assets.startButtonPressed;
					Assets.pressSound.play();
				}
			}
			// A release anywhere clears the hold and plays the release sound, but only a release
			// inside start saves the count and leaves the screen.
			if (event.type == 1 && inButton) {
				if (isInside(event, startBounds)) {
					Assets.playerCount = playerCount;
					game.setScreen(new MainMenuScreen(game));
				}
				inButton = false;
				nextScreenImage = Assets.startButton;
				Assets.releaseSound.play();
			}
			if (event.type == 2) {
				if (inButton) {
					// Dragging off start cancels the hold, so a later release back inside it does
					// nothing.
					if (!isInside(event, startBounds)) {
						inButton = false;
						nextScreenImage = Assets.startButton;
					}
				}
				// Dragging across the count area moves the knob as the finger moves.
				if (isInside(event, playerCountBounds))
					setPlayerCountFromX(event.x);
			}
		}
	}

	/**
	 * Maps a touch x to a knob position and count: below 330 gives 3, below 385 gives 4, below 441
	 * gives 5, and anything else gives 6. For example, x 400 gives knob 415 and 5 players.
	 */
	void setPlayerCountFromX(int tx) {
		if (tx < 330)
			playerCountX = 305;
		else if (tx < 385)
			playerCountX = 355;
		else if (tx < 441)
			playerCountX = 415;
		else
			playerCountX = 468;

		if (tx < 330)
			playerCount = 3;
		else if (tx < 385)
			playerCount = 4;
		else if (tx < 441)
			playerCount = 5;
		else
			playerCount = 6;
	}

	/**
	 * The edges are exclusive, so a touch exactly on a border counts as outside.
	 */
	boolean isInside(TouchEvent e, Bounds b) {
		return e.x > b.x && (e.x < (b.x + b.width)) && e.y > b.y
				&& (e.y < (b.y + b.height));
	}

	@Override
	public void paint(float deltaTime) {
		Graphics g = game.getGraphics();
		g.drawImage(Assets.background, 0, 0);

		g.drawString("Number of Players", 388, 173, valuePaint);
		g.drawImage(Assets.countBox, 370, 180);
		g.drawString("" + playerCount, 388, 210, labelPaint);
		g.drawString("Speed", 388, 282, valuePaint);
		g.drawImage(Assets.valueButton, 305 + 27, 267 + 25);
		g.drawString(speedLabel, 388, 324, labelPaint);
		g.drawString("Sound", 388, 377, valuePaint);
		g.drawImage(Assets.valueButton, 305 + 27, 362 + 25);
		g.drawString(soundLabel, 388, 419, labelPaint);

		g.drawImage(Assets.sliderBar, 305, 230);
		g.drawImage(Assets.sliderKnob, playerCountX, 213);
		g.drawImage(nextScreenImage, 500, 400);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	/**
	 * Back keeps the chosen count, just as start does.
	 */
	@Override
	public void backButton() {
		Assets.playerCount = playerCount;
		game.setScreen(new MainMenuScreen(game));
	}

	/**
	 * Cycles low, medium, fast and back to low; a null speed matches no branch and is left
	 * unchanged.
	 */
	void cycleSpeed() {
		if (Assets.speed == Quality.low) {
			Assets.speed = Quality.medium;
			speedLabel = "Medium";
		} else if (Assets.speed == Quality.medium) {
			Assets.speed = Quality.fast;
			speedLabel = "Fast";
		} else if (Assets.speed == Quality.fast) {
			Assets.speed = Quality.low;
			speedLabel = "Low";
		}
	}

	void toggleSound() {
		if (Assets.soundOn) {
			Assets.soundOn = false;
			soundLabel = "OFF";
		} else {
			Assets.soundOn = true;
			soundLabel = "ON";
		}
	}
}
