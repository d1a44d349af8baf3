/*
 * Main menu that also starts socket play through the shared NetState. The constructor finds the
 * device's first qualifying IPv4 address. It splits that address into a network prefix, stored in
 * GameActivity.ipAddress to pre-fill the host IP field, and a host part used for the default
 * player name. update() first polls NetState.seatAssigned, then handles touches: type 0 arms a
 * button or option, type 1 fires it, and type 2 disarms it when the point leaves. Hosting starts
 * the server and opens the lobby at once, while joining starts a client and waits here until
 * seatAssigned is set.
 */
package pack.androidsabotur3;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Process;

import com.game.framework.Bounds;
import com.game.framework.Game;
import com.game.framework.Graphics;
import com.game.framework.Image;
import com.game.framework.Screen;
import com.game.framework.TouchEvent;
import com.game.framework.impl.GameActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * Main menu for the socket-based multiplayer flow, with three nested states: the five buttons, the
 * name and server/client dialog (nameDialogOpen), then host IP entry (ipEntryOpen). ipEntryOpen is
 * only ever set while nameDialogOpen is true.
 */
public class MainMenuScreen extends Screen {
	String localIp;
	String hostPart;
	int highlightColor;
	boolean joinRequested;
	boolean nameDialogOpen;
	boolean ipEntryOpen;
	/**
	 * At most one main button is held, and selectedButton is only read while this is true.
	 */
	boolean mainButtonHeld;
	int selectedButton;
	/**
	 * 1 for server and 2 for client; modeChosen says whether that choice is still armed.
	 */
	int selectedMode;
	boolean modeChosen;
	int serverHighlight;
	int clientHighlight;
	Image submitImage;
	Bounds[] buttonRects;
	Image[] buttonImages;
	Bounds serverOption;
	Bounds clientOption;
	Bounds nameField;
	Bounds ipSubmitButton;
	float density;
	int noSelection;
	Activity activity;
	Paint titlePaint;
	Paint labelPaint;
	Paint footerPaint;

	public MainMenuScreen(Game game) {
		super(game);
		this.highlightColor = Color.rgb(142, 180, 227);
		this.localIp = "";
		this.hostPart = "";
		// The fill color of the unselected option boxes.
		this.noSelection = Color.WHITE;
		// The text sizes below are divided by this; with scale 2, labels are 15, titles 11 and the
		// footer 10.
		this.density = GameActivity.scale;
		this.activity = GameActivity.activity;
		// On SocketException localIp stays "", which is not null, so the prefix and host part both
		// come out "" because lastIndexOf gives -1.
		try {
			this.localIp = getLocalIpAddress();
		}
		catch (SocketException e) {
			e.printStackTrace();
		}
		// A null here means no interface qualified. ipAddress and hostPart are then left as they
		// were, and both network modes only show the hotspot hint.
		if (this.localIp != null) {
			GameActivity.ipAddress = getNetworkPrefix(this.localIp);
			this.hostPart = getHostPart(this.localIp);
		}
		this.serverHighlight = this.noSelection;
		this.clientHighlight = this.noSelection;
		this.submitImage = Assets.joinButton;
		this.buttonRects = new Bounds[5];
		this.buttonImages = new Image[5];
		for (int i = 0; i < 5; i++) {
			// Touch rects start 10 px below where paint() draws each button (i*75+150). For
			// example, button 1 is drawn at y=225 but hit-tested from 235 to 285.
			this.buttonRects[i] = new Bounds(300, (i * 75 + 160), 170, 50);
			this.buttonImages[i] = Assets.menuButtons[i];
		}
		// Button 4 is moved to the lower right, where paint() draws it alone.
		this.buttonRects[4].set(650, 400, 123, 70);
		// The server box spans y 227 to 297 and the client box 299 to 369.
		this.serverOption = new Bounds(230, 227, 340, 70);
		this.clientOption = new Bounds(230, 299, 340, 70);
		this.nameField = new Bounds(230, 227, 340, 50);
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
		this.footerPaint = new Paint();
		this.footerPaint.setAntiAlias(true);
		this.footerPaint.setTextSize(20f / this.density);
		this.footerPaint.setColor(Color.BLACK);
		this.footerPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	// First IPv4 address of an active, non-loopback hardware interface.
	private String getLocalIpAddress() throws SocketException {
		// Interfaces are checked in the order returned, and the method returns on the first match,
		// so later interfaces are never examined.
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		for (; interfaces.hasMoreElements(); ) {
			NetworkInterface networkInterface = interfaces.nextElement();
			if ((!networkInterface.isLoopback()) && ((!networkInterface.isVirtual()) && ((networkInterface.isUp()) && ((!networkInterface.isPointToPoint()) && (networkInterface.getHardwareAddress() != null))))) {
				for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); ; ) {
					if (!addresses.hasMoreElements()) {
						break;
					} else {
						InetAddress address = addresses.nextElement();
						// Only 4-byte (IPv4) addresses are taken; IPv6 addresses on the same
						// interface are skipped.
						if (!(address.getAddress().length == 4)) {
							continue;
						}
						return address.getHostAddress();
					}
				}
			}
		}
		// Null when no interface had a qualifying address.
		return null;
	}

	public String getHostPart(String addr) {
		return addr.substring(addr.lastIndexOf(".")+1, addr.length());
	}

	@Override
	public void pause() {
	}

	@Override
	public void update(float delta) {
		// This runs before touches on every update, so once the network side sets seatAssigned,
		// the next update moves to the lobby.
		this.checkConnectionReady();
		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			TouchEvent event = touchEvents.get(i);
			if (event.type == 0) {
				// While the dialog is closed, only the five main buttons react; the held test
				// keeps a second one from arming.
				if (!this.nameDialogOpen) {
					for (int index = 0; index < 5; index++) {
						if (this.isTouchInside(event, this.buttonRects[index]) && !this.mainButtonHeld) {
							this.buttonImages[index] = Assets.menuButtonsHeld[index];
							this.mainButtonHeld = true;
							this.selectedButton = index;
							Assets.pressSound.play();
						}
					}
				}
				else if ((this.nameDialogOpen) && (!this.ipEntryOpen)) {
					if (this.isTouchInside(event, this.serverOption)) {
						this.modeChosen = true;
						this.selectedMode = 1;
						this.serverHighlight = this.highlightColor;
					}
					else if (this.isTouchInside(event, this.clientOption)) {
						this.modeChosen = true;
						this.selectedMode = 2;
						this.clientHighlight = this.highlightColor;
					}
				}
				else if (this.ipEntryOpen) {
					// Only the join image reacts during IP entry; the typed address lives in an
					// Android field.
					if (this.isTouchInside(event, this.ipSubmitButton)) {
						this.joinRequested = true;
						this.submitImage = Assets.joinButtonHeld;
					}
				}
			}
			if (event.type == 1) {
				// The dialog release is checked before the main buttons. mainButtonHeld can only
				// be true while nameDialogOpen is false.
				if ((this.modeChosen) && ((this.nameDialogOpen) && (!this.ipEntryOpen))) {
					this.modeChosen = false;
					if (this.selectedMode == 1) {
						this.serverHighlight = this.noSelection;
						// localIp is null only when no address was found; hosting then shows only
						// a hint, and the dialog stays open.
						if (this.localIp != null) {
							GameActivity.activity.runOnUiThread(new ShowWaitingTask(this));
							// ownName is assigned after reset has run, so it is read from the name
							// field onto the reset state.
							NetState.reset();
							NetState.startServer();
							NetState.ownName = GameActivity.playerNameInput.getText().toString();
							game.setScreen(new LobbyScreen(this.game));
						}
						else {
							GameActivity.activity.runOnUiThread(new ShowHotspotHintTask(this));
						}
					}
					else if (this.selectedMode == 2) {
						this.clientHighlight = this.noSelection;
						if (this.localIp != null) {
							// IP entry is layered on the open dialog; ShowNameFieldTask swaps the
							// name field for the host IP field.
							this.ipEntryOpen = true;
							GameActivity.activity.runOnUiThread(new ShowNameFieldTask(this));
						}
						else {
							GameActivity.activity.runOnUiThread(new ShowHotspotHintAltTask(this));
						}
					}
				}
				else if ((this.mainButtonHeld) && (!this.nameDialogOpen)) {
					Assets.releaseSound.play();
					this.buttonImages[this.selectedButton] = Assets.menuButtons[this.selectedButton];
					this.mainButtonHeld = false;
					if (this.selectedButton == 0) {
						this.game.setScreen(new SaboteurGame(this.game));
					}
					else if (this.selectedButton == 1) {
						// Button 1 opens the name and mode dialog; ShowPeerNameTask shows the name
						// field with a default name.
						this.nameDialogOpen = true;
						GameActivity.activity.runOnUiThread(new ShowPeerNameTask(this));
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
				}
				else if ((this.joinRequested) && (this.ipEntryOpen)) {
					// The client is started with the name and host text read at this moment. The
					// screen stays put until checkConnectionReady sees seatAssigned.
					NetState.reset();
					NetState.ownName = GameActivity.playerNameInput.getText().toString();
					NetState.serverHost = GameActivity.hostIpInput.getText().toString();
					NetState.startClient();
					// The join image is reset and the request cleared, so each join needs a fresh
					// touch on the button.
					this.submitImage = Assets.joinButton;
					this.joinRequested = false;
				}
			}
			if (event.type == 2) {
				// Type 2 only disarms: once the point leaves the armed control, moving back inside
				// does not re-arm it.
				if ((this.nameDialogOpen) && ((this.modeChosen) && (!this.ipEntryOpen))) {
					if (this.selectedMode == 1 && !this.isTouchInside(event, this.serverOption)) {
						this.serverHighlight = this.noSelection;
						this.modeChosen = false;
					}
					else if (this.selectedMode == 2 && !this.isTouchInside(event, this.clientOption)) {
						this.clientHighlight = this.noSelection;
						this.modeChosen = false;
					}
				}
				else if ((this.mainButtonHeld) && (!this.nameDialogOpen)) {
					if (!this.isTouchInside(event, this.buttonRects[this.selectedButton])) {
						this.buttonImages[this.selectedButton] = Assets.menuButtons[this.selectedButton];
						this.mainButtonHeld = false;
					}
				}
				else if ((this.joinRequested) && ((this.ipEntryOpen) && (!this.isTouchInside(event, this.ipSubmitButton)))) {
					this.joinRequested = false;
					this.submitImage = Assets.joinButton;
				}
			}
		}
	}

	boolean isTouchInside(TouchEvent event, Bounds rect) {
		// Edges are exclusive, so for the server box (x 230, width 340) x must be strictly between
		// 230 and 570.
		return (event.x > rect.x) && (event.x < rect.x + rect.width) && (event.y > rect.y) && (event.y < rect.y + rect.height);
	}

	public String getNetworkPrefix(String ipAddress) {
		return ipAddress.substring(0, ipAddress.lastIndexOf(".")+1);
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
		// The name dialog is drawn only while IP entry is closed, so the two layers never show
		// together.
		if ((this.nameDialogOpen) && (!this.ipEntryOpen)) {
			graphics.drawImage(Assets.blurBackground, 0, 0);
			graphics.fillRect(230, 70, 340, 55, Color.BLACK);
			graphics.drawString("Please Enter Your Name", 250, 100, this.titlePaint);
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
		graphics.drawString("ver 3.0", 20, 460, this.footerPaint);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void backButton() {
		// Back steps out one layer at a time. IP entry returns to the name dialog with the fields
		// swapped back, and the dialog returns to the buttons with the name field hidden.
		// Otherwise NetState is closed and the process ends.
		if(this.ipEntryOpen) {
			this.ipEntryOpen = false;
			GameActivity.activity.runOnUiThread(new ShowPeerFieldTask(this));
		}
		else if(this.nameDialogOpen && !this.ipEntryOpen) {
			this.nameDialogOpen = false;
			GameActivity.activity.runOnUiThread(new HidePeerFieldTask(this));
		} else {
			try {
				NetState.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Process.killProcess(Process.myPid());
		}
	}
	
	public void checkConnectionReady() {
		// Before switching, the host IP field, left visible by IP entry, is hidden on the UI
		// thread.
		if(NetState.seatAssigned) {
			GameActivity.activity.runOnUiThread(new HideNameFieldTask(this));
			game.setScreen(new LobbyScreen(game));
		}
	}
}
