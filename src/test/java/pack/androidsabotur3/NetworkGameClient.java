package pack.androidsabotur3;

import static org.junit.Assert.assertEquals;

import com.game.framework.impl.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

/**
 * The client side of NetworkGameTest, run by it in a second JVM through JUnitCore (the name keeps surefire
 * from running it alone): joins 127.0.0.1, plays the round's first turn cycle and writes its state log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class NetworkGameClient extends GameTestSupport {
	@Test
	public void joinAndPlay() throws Exception {
		launch();
		framesUntil(MainMenuScreen.class);
		Assets.speed = Quality.fast;
		tap(380, 265);
		GameActivity.playerNameInput.setText("Guest");
		tap(400, 330);
		GameActivity.hostIpInput.setText("127.0.0.1");
		tap(510, 315);
		NetworkGameTest.until(this, () -> screen() instanceof LobbyScreen && NetState.seatRowX[1] == 190
				&& NetState.seatRowText[5].equals("Computer"), "the seats");
		assertEquals(1, NetState.seatIndex);
		frame();
		save("net-client-lobby");
		NetworkGameTest.until(this, () -> screen() instanceof SaboteurScene && ((SaboteurScene) screen()).cardsDealt, "the deal");
		SaboteurScene scene = (SaboteurScene) screen();
		save("net-client-game");
		Files.write(NetworkGameTest.CLIENT_LOG.toPath(), NetworkGameTest.playRound(this, scene));
	}
}
