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
	int[] playerCountOptions = { 305, 355, 415, 468 };
	int playerCountX;
	Image nextScreenImage;
	boolean soundOn = true;
	Quality quality = Quality.medium;
	String qualityLabel;
	String soundLabel;
	Paint labelPaint;
	Paint valuePaint;
	Bounds startBounds;
	Bounds playerCountBounds;
	Bounds[] playerCountButtons;
	Bounds speedBounds;
	Bounds speedButtonBounds;
	Bounds qualityBounds;
	Bounds soundBounds;
	boolean inButton;

	public OptionsScreen(Game game) {
		super(game);
		playerCount = Assets.playerCount;
		nextScreenImage = Assets.startButton;
		playerCountX = playerCountOptions[(playerCount - 3)];
		if (Assets.quality == Quality.low)
			qualityLabel = "Low";
		else if (Assets.quality == Quality.medium)
			qualityLabel = "Medium";
		else
			qualityLabel = "Fast";
		if (Assets.soundOn)
			soundLabel = "ON";
		else
			soundLabel = "OFF";
		playerCountBounds = new Bounds(305, 213, (int) (60F * 3F),
				(int) (40F * 1F));
		playerCountButtons = new Bounds[3];
		for (int i = 0; i < 3; i++) {
			playerCountButtons[i] = new Bounds((int) (305F + 60F * (float) i),
					213, (int) (60F * 1F), (int) (40F * 1F));
		}
		speedBounds = new Bounds((int) (305F + 10F), 230, 180, 10);
		speedButtonBounds = new Bounds((int) (305F + 10F), 213, 18,
				(int) (40F * 1F));

		qualityBounds = new Bounds(305 + 27, 267 + 25, (int) (40F * 2.8F),
				(int) (40F * 0.75F));

		soundBounds = new Bounds(305 + 27, 362 + 25, (int) (40F * 2.8F),
				(int) (40F * 1F));
		startBounds = new Bounds(500, 400, (int) (120F * 1F), (int) (60F * 1F));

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
		List touchEvents = game.getInput().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent) touchEvents.get(i);
			if (event.type == 0) {
				if (isInside(event, soundBounds))
					toggleSound();
				if (isInside(event, qualityBounds))
					cycleQuality();
				if (isInside(event, playerCountBounds))
					setPlayerCountFromX(event.x);
				if (isInside(event, startBounds)) {
					inButton = true;
					nextScreenImage = Assets.startButtonPressed;
					Assets.pressSound.play();
				}
			}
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
					if (!isInside(event, startBounds)) {
						inButton = false;
						nextScreenImage = Assets.startButton;
					}
				}
				if (isInside(event, playerCountBounds))
					setPlayerCountFromX(event.x);
			}
		}
	}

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

	boolean isInside(TouchEvent e, Bounds b) {
		if (e.x > b.x && (e.x < (b.x + b.width)) && e.y > b.y
				&& (e.y < (b.y + b.height)))
			return true;
		else
			return false;
	}

	@Override
	public void paint(float deltaTime) {
		Graphics g = game.getGraphics();
		g.drawImage(Assets.background, 0, 0);

		g.drawString("Number of Players", 388, 173, valuePaint);
		g.drawImage(Assets.plusIcon, 370, 180);
		g.drawString("" + playerCount, 388, 210, labelPaint);
		g.drawString("Speed", 388, 282, valuePaint);
		g.drawImage(Assets.arrowButton, 305 + 27, 267 + 25);
		g.drawString(qualityLabel, 388, 324, labelPaint);
		g.drawString("Sound", 388, 377, valuePaint);
		g.drawImage(Assets.arrowButton, 305 + 27, 362 + 25);
		g.drawString(soundLabel, 388, 419, labelPaint);

		g.drawImage(Assets.playersLabel, 305, 230);
		g.drawImage(Assets.selectionHighlight, playerCountX, 213);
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

	@Override
	public void backButton() {
		Assets.playerCount = playerCount;
		game.setScreen(new MainMenuScreen(game));
	}

	void cycleQuality() {
		if (Assets.quality == Quality.low) {
			Assets.quality = Quality.medium;
			qualityLabel = "Medium";
		} else if (Assets.quality == Quality.medium) {
			Assets.quality = Quality.fast;
			qualityLabel = "Fast";
		} else if (Assets.quality == Quality.fast) {
			Assets.quality = Quality.low;
			qualityLabel = "Low";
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
