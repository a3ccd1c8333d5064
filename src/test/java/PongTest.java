/*
 * Tests the Pong servlet by sending it mocked GET and POST requests and by calling the game
 * state's step method directly, then checking positions, speeds and scores. JUnit builds a fresh
 * Pong for each test, and the field game points at that instance's state.
 */
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;

public class PongTest {
	Pong pong = new Pong();
	Pong.gameState game = pong.game;

	/**
	 * Params alternate name then value. Any parameter not listed returns null from the mock. The
	 * call also checks that the content type is text/xml, and it returns the text the servlet
	 * wrote.
	 */
	String send(boolean post, String... params) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		for (int i = 0; i < params.length; i += 2)
			when(request.getParameter(params[i])).thenReturn(params[i + 1]);
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter out = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(out));
		if (post) pong.doPost(request, response); else pong.doGet(request, response);
		verify(response).setContentType("text/xml");
		return out.toString();
	}

	@After
	public void stopTimer() {
		// Cancels the Pong's timer after each test so its instance stops ticking.
		pong.timer.cancel();
	}

	@Test
	public void initStartsAndRestartsTheGame() throws Exception {
		String initial = "<player color=\"red\" left=\"190\" up=\"5\" wins=\"0\" /><player color=\"green\" left=\"190\" up=\"390\" wins=\"0\" /><ball color=\"white\" x=\"200.0\" y=\"200.0\" dx=\"0.0\" dy=\"0.0\"";
		assertTrue(send(false, "init", "").contains(initial));
		send(false, "newball", "");
		assertTrue(send(false, "init", "").contains(initial));
		send(false, "newball", "");
		// Polls every 20 ms, for up to 3 seconds, until the timer moves the served ball off y =
		// 200.
		long end = System.currentTimeMillis() + 3000;
		while (pong.game.ballY == 200 && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(pong.game.ballY > 200);
	}

	@Test
	public void newballServesFromTheCentre() throws Exception {
		game.init();
		// Moving the ball off centre shows that newball resets it, serving downward at dy = 2.
		game.ballX = 50;
		assertTrue(send(false, "newball", "").contains("x=\"200.0\" y=\"200.0\" dx=\"0.0\" dy=\"2.0\""));
	}

	@Test
	public void dxMovesTheChosenRacket() throws Exception {
		send(false, "p", "1", "dx", "7");
		assertEquals(7, game.p1DX);
		assertEquals(0, game.p2DX);
		send(false, "p", "2", "dx", "-7");
		assertEquals(-7, game.p2DX);
		// Without p, dx goes to racket 2. Without dx (below), neither racket changes.
		send(false, "dx", "3");
		assertEquals(3, game.p2DX);
		send(false, "p", "1");
		assertEquals(7, game.p1DX);
		assertEquals(3, game.p2DX);
	}

	@Test
	public void postAnswersAsGet() throws Exception {
		game.init();
		assertEquals(send(false), send(true));
	}

	@Test
	public void ballReboundsOffSideWalls() {
		game.init();
		// At x = 394 moving +1, the ball reverses to -1; at x = 8 moving -1, it reverses to +1.
		game.ballX = 394; game.ballDX = 1;
		game.step();
		assertEquals(-1, game.ballDX, 0);
		game.ballX = 8; game.ballDX = -1;
		game.step();
		assertEquals(1, game.ballDX, 0);
	}

	@Test
	public void racketsStopAtTheEdges() {
		game.init();
		game.p1DX = -400; game.p2DX = 400;
		game.step();
		assertEquals(5, game.p1Left);
		assertEquals(345, game.p2Left);
	}

	@Test
	public void ballPastARacketScoresForTheOther() {
		game.init();
		// From y = 6 moving up past the red racket, the ball scores for green and is reset to the
		// centre, stopped.
		game.ballX = 50; game.ballY = 6; game.ballDY = -2;
		game.step();
		assertEquals(1, game.p2Wins);
		assertArrayEquals(new double[] {200, 200, 0, 0}, new double[] {game.ballX, game.ballY, game.ballDX, game.ballDY}, 0);
		game.ballX = 50; game.ballY = 394; game.ballDY = 2;
		game.step();
		assertEquals(1, game.p1Wins);
		assertArrayEquals(new double[] {200, 200, 0, 0}, new double[] {game.ballX, game.ballY, game.ballDX, game.ballDY}, 0);
	}

	@Test
	public void racketReboundSetsDxFromTheHit() {
		game.init();
		// With the racket's left edge at 190, a hit 35 units in gives dx 0.6, and a hit 10 units
		// in gives -0.9.
		game.ballX = 225; game.ballY = 14; game.ballDY = -2;
		game.step();
		assertEquals(2, game.ballDY, 0);
		assertEquals(0.6, game.ballDX, 1e-9);
		game.ballX = 200; game.ballY = 386; game.ballDX = 0;
		game.step();
		assertEquals(-2, game.ballDY, 0);
		assertEquals(-0.9, game.ballDX, 1e-9);
	}
}
