/*
 * Menu screen that turns touches into navigation, with two nested dialogs for network play: first
 * a server/client choice, then host IP entry. The constructor reads the device's Wi-Fi address and
 * stores its first three octets in GameActivity.ipAddress, which the IP field later starts from.
 * update() arms a control on a type 0 event, fires it on a type 1 event, and disarms it on a type
 * 2 event that leaves the control. The menuOpen and ipEntryOpen flags decide which controls are
 * live and what paint() draws. Widget changes are posted to the UI thread as small Runnable tasks.
 */
package pack.androidsabotur3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;

import com.game.framework.Bounds;
import com.game.framework.Game;
import com.game.framework.Graphics;
import com.game.framework.Image;
import com.game.framework.Screen;
import com.game.framework.TouchEvent;
import com.game.framework.impl.GameActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.List;

public class HotspotMenuScreen extends Screen {
	ServerConnectThread clientThread;
	Socket socket;
	DataInputStream inputStream;
	DataOutputStream outputStream;
	boolean connecting;
	boolean joinRequested;
	boolean ready;
	boolean menuOpen;
	boolean ipEntryOpen;
	/**
	 * At most one main button is held at a time, and selectedButton (0 to 4) is only read while
	 * buttonHeld is true.
	 */
	boolean buttonHeld;
	int selectedButton;
	/**
	 * 1 means server and 2 means client, set by the option touched; optionChosen says whether that
	 * choice is still armed.
	 */
	int selectedMode;
	boolean optionChosen;
	int serverHighlight;
	int clientHighlight;
	int highlightColor = Color.rgb(142, 180, 227);
	/**
	 * The fill color of an unselected option.
	 */
	int noSelection = Color.WHITE;
	Image submitImage;
	Bounds[] buttonRects;
	Image[] buttonImages;
	Bounds serverOption;
	Bounds clientOption;
	Bounds ipField;
	Bounds ipSubmitButton;
	Paint titlePaint;
	Paint labelPaint;
	/**
	 * The text sizes below are divided by this; with scale 2, label text is 15 and title text 11.
	 */
	float density=GameActivity.scale;
	Activity activity=GameActivity.activity;

	public HotspotMenuScreen(Game game) {
		super(game);
		WifiManager wifiManager = ((WifiManager)this.activity.getSystemService(Context.WIFI_SERVICE));
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		// getIpAddress packs the first octet into the lowest byte, so for 0x0101A8C0 the masks
		// give 192, 168 and 1 in that order. The fourth octet is dropped.
		int ip = connectionInfo.getIpAddress();
		// Network prefix of the Wi-Fi address, e.g. "192.168.1."
		GameActivity.ipAddress = new StringBuilder().append(ip & 255).append(".").append(ip >> 8 & 255).append(".").append(ip >> 16 & 255).append(".").toString();
		this.serverHighlight = this.noSelection;
		this.clientHighlight = this.noSelection;
		this.submitImage = Assets.joinButton;
		this.buttonRects = new Bounds[5];
		this.buttonImages = new Image[5];
		for (int i = 0; i < 5; i++) {
			 // Rects 0 to 3 are stacked 75 apart from y=160, while paint() draws the images from
			 // y=150.
			 this.buttonRects[i] = new Bounds(300, (i * 75 + 160), 170, 50);
			 this.buttonImages[i] = Assets.menuButtons[i];
		}
		// Button 4 is drawn alone at the lower right, so its rect is replaced to match that spot.
		this.buttonRects[4].set(650, 400, 123, 70);
		// The server box covers y 227 to 297 and the client box 299 to 369, leaving a 2 px gap.
		this.serverOption = new Bounds(230, 227, 340, 70);
		this.clientOption = new Bounds(230, 299, 340, 70);
		this.ipField = new Bounds(230, 227, 340, 50);
		this.ipSubmitButton = new Bounds(450, 290, 120, 50);
		this.labelPaint = new Paint();
		this.labelPaint.setAntiAlias(true);
		this.labelPaint.setTextSize(30f / this.density);
		this.labelPaint.setColor(Color.BLACK);
		this.titlePaint = new Paint();
		this.titlePaint.setAntiAlias(true);
		this.titlePaint.setTextSize(22f / this.density);
		this.titlePaint.setColor(Color.WHITE);
		this.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public void pause() {
	}

	@Override
	public void update(float delta) {
		// Events are handled in list order, so a later event in the same batch sees flags changed
		// by an earlier one.
		List<TouchEvent> touchEvents = this.game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			TouchEvent event = touchEvents.get(i);
			// A type 0 event only arms a control: it swaps in a held image or highlight and
			// records the choice, without acting on it.
			if(event.type == 0) {
				if(!this.menuOpen) {
					for (int index = 0; index < 5; index++) {
						if(this.isTouchInside(event, this.buttonRects[index]) && !this.buttonHeld) {
							this.buttonImages[index] = Assets.menuButtonsHeld[index];
							this.buttonHeld = true;
							this.selectedButton = index;
							Assets.pressSound.play();
						}
					}
				} else if (this.menuOpen && !this.ipEntryOpen) {
					if (this.isTouchInside(event, this.serverOption)) {
						this.optionChosen = true;
						this.selectedMode = 1;
						this.serverHighlight = this.highlightColor;
					}
					else if (this.isTouchInside(event, this.clientOption)) {
						this.optionChosen = true;
						this.selectedMode = 2;
						this.clientHighlight = this.highlightColor;
					}
				}
				else if (this.ipEntryOpen) {
					if (this.isTouchInside(event, this.ipSubmitButton)) {
						this.joinRequested = true;
						this.submitImage = Assets.joinButtonHeld;
					}
				}
			}
			// A type 1 event fires whatever is armed; the branches are tried as dialog choice,
			// main button, then join, and only one runs per event.
			if(event.type == 1) {
				if (this.optionChosen && this.menuOpen && !this.ipEntryOpen) {
					this.optionChosen = false;
					if (this.selectedMode == 1) {
						this.serverHighlight = this.noSelection;
						// Hosting has no network check here; Assets.online is set before
						// the lobby opens.
						GameActivity.activity.runOnUiThread(new ShowWaitingToastTask(this));
						Assets.online = true;
						this.game.setScreen(new LobbyScreen(this.game));
					}
					else if (this.selectedMode == 2) {
						this.clientHighlight = this.noSelection;
						// Joining needs Wi-Fi connected; otherwise only a toast is shown.
						if (((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
							this.ipEntryOpen = true;
							GameActivity.activity.runOnUiThread(new ShowHostNameFieldTask(this));
						}
						else {
							GameActivity.activity.runOnUiThread(new ShowNetworkWarningTask(this));
						}
					}
				} else if (this.buttonHeld && !this.menuOpen) {
					Assets.releaseSound.play();
					this.buttonImages[this.selectedButton] = Assets.menuButtons[this.selectedButton];
					this.buttonHeld = false;
					if (this.selectedButton == 0) {
						this.game.setScreen(new SaboteurGame(this.game));
					}
					else if (this.selectedButton == 1) {
						// Button 1 opens the dialog instead of leaving the screen; later type 0
						// events go to the dialog.
						this.menuOpen = true;
					}
					else if (this.selectedButton == 2) {
						this.game.setScreen(new ScrollScreen(this.game));
					}
					else if (this.selectedButton == 3) {
						this.game.setScreen(new OptionsScreen(this.game));
					}
					else if (this.selectedButton == 4) {
						Process.killProcess(Process.myPid());
					}
				} else if (this.joinRequested && this.ipEntryOpen) {
					// The typed address and connecting are both set before the thread is started.
					GameActivity.ipAddress = GameActivity.hostIpInput.getText().toString();
					this.connecting = true;
					this.clientThread = new ServerConnectThread(this);
					this.clientThread.start();
					// The request is cleared right after starting, so another join needs a fresh
					// touch on the button.
					this.submitImage = Assets.joinButton;
					this.joinRequested = false;
				}
			} else if (event.type == 2) {
				if (this.menuOpen && this.optionChosen && !this.ipEntryOpen) {
					if (this.selectedMode == 1 && !this.isTouchInside(event, this.serverOption)) {
						this.serverHighlight = this.noSelection;
						this.optionChosen = false;
					}
					else if (this.selectedMode == 2 && !this.isTouchInside(event, this.clientOption)) {
						this.clientHighlight = this.noSelection;
						this.optionChosen = false;
					}
				} else if (this.buttonHeld && !this.menuOpen) {
					if (!this.isTouchInside(event, this.buttonRects[this.selectedButton])) {
						this.buttonImages[this.selectedButton] = Assets.menuButtons[this.selectedButton];
						this.buttonHeld = false;
					}
				} else if (this.joinRequested && this.ipEntryOpen && !this.isTouchInside(event, this.ipSubmitButton)) {
					this.joinRequested = false;
					this.submitImage = Assets.joinButton;
				}
			}
		}
	}

	boolean isTouchInside(TouchEvent event, Bounds rect) {
		// Edges are exclusive, so for button 0 (x 300, width 170) only x strictly between 300 and
		// 470 counts.
		if (event.x > rect.x && event.x < rect.x + rect.width) {
			return event.y > rect.y && event.y < rect.y + rect.height;
		}
		return false;
	}

	@Override
	public void resume() {
	}

	@Override
	public void paint(float delta) {
		Graphics graphics = this.game.getGraphics();
		graphics.drawImage(Assets.background, 0, 0);
		for (int i = 0; i < 4; i++) {
			graphics.drawImage(this.buttonImages[i], 300, i * 75 + 150);
		}
		graphics.drawImage(this.buttonImages[4], 650, 400);
		// IP entry hides the choice layer, because only the prompt and join image are drawn then;
		// the text field itself is an Android view.
		if (this.menuOpen && !this.ipEntryOpen) {
			graphics.drawImage(Assets.blurBackground, 0, 0);
			graphics.fillRect(230, 180, 340, 55, Color.BLACK);
			graphics.drawString("Please Select Server or Client", 250, 210, this.titlePaint);
			graphics.fillBounds(this.serverOption, this.serverHighlight);
			graphics.fillBounds(this.clientOption, this.clientHighlight);
			graphics.drawString("Server (Host a Game)", 260, 267, this.labelPaint);
			graphics.drawString("Client (Join a Game)", 260, 339, this.labelPaint);
		}
		if (this.ipEntryOpen) {
			graphics.drawImage(Assets.blurBackground, 0, 0);
			graphics.fillRect(230, 180, 340, 55, Color.BLACK);
			graphics.drawString("Please Enter Host IP Address", 250, 210, this.titlePaint);
			graphics.drawImage(this.submitImage, 450, 290);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void backButton() {
		// Back steps out one layer at a time: IP entry returns to the choice dialog (menuOpen
		// stays true), the dialog returns to the buttons, and otherwise the process ends.
		if(this.ipEntryOpen) {
			this.ipEntryOpen = false;
			GameActivity.activity.runOnUiThread(new HideViewTask(this));
		}
		else if(this.menuOpen && !this.ipEntryOpen) {
			this.menuOpen = false;
		} else {
			Process.killProcess(Process.myPid());
		}
	}
}
