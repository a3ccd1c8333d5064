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
	Pong.gameState g = pong.g;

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
		pong.t.cancel();
	}

	@Test
	public void initStartsAndRestartsTheGame() throws Exception {
		String initial = "<player color=\"red\" left=\"190\" up=\"5\" wins=\"0\" /><player color=\"green\" left=\"190\" up=\"390\" wins=\"0\" /><ball color=\"white\" x=\"200.0\" y=\"200.0\" dx=\"0.0\" dy=\"0.0\"";
		assertTrue(send(false, "init", "").contains(initial));
		send(false, "newball", "");
		assertTrue(send(false, "init", "").contains(initial));
		send(false, "newball", "");
		long end = System.currentTimeMillis() + 3000;
		while (pong.g.ballY == 200 && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(pong.g.ballY > 200);
	}

	@Test
	public void newballServesFromTheCentre() throws Exception {
		g.init();
		g.ballX = 50;
		assertTrue(send(false, "newball", "").contains("x=\"200.0\" y=\"200.0\" dx=\"0.0\" dy=\"2.0\""));
	}

	@Test
	public void dxMovesTheChosenRacket() throws Exception {
		send(false, "p", "1", "dx", "7");
		assertEquals(7, g.p1DX);
		assertEquals(0, g.p2DX);
		send(false, "p", "2", "dx", "-7");
		assertEquals(-7, g.p2DX);
		send(false, "dx", "3");
		assertEquals(3, g.p2DX);
		send(false, "p", "1");
		assertEquals(7, g.p1DX);
		assertEquals(3, g.p2DX);
	}

	@Test
	public void postAnswersAsGet() throws Exception {
		g.init();
		assertEquals(send(false), send(true));
	}

	@Test
	public void ballReboundsOffSideWalls() {
		g.init();
		g.ballX = 394; g.ballDX = 1;
		g.step();
		assertEquals(-1, g.ballDX, 0);
		g.ballX = 8; g.ballDX = -1;
		g.step();
		assertEquals(1, g.ballDX, 0);
	}

	@Test
	public void racketsStopAtTheEdges() {
		g.init();
		g.p1DX = -400; g.p2DX = 400;
		g.step();
		assertEquals(5, g.p1Left);
		assertEquals(345, g.p2Left);
	}

	@Test
	public void ballPastARacketScoresForTheOther() {
		g.init();
		g.ballX = 50; g.ballY = 6; g.ballDY = -2;
		g.step();
		assertEquals(1, g.p2Wins);
		assertArrayEquals(new double[] {200, 200, 0, 0}, new double[] {g.ballX, g.ballY, g.ballDX, g.ballDY}, 0);
		g.ballX = 50; g.ballY = 394; g.ballDY = 2;
		g.step();
		assertEquals(1, g.p1Wins);
		assertArrayEquals(new double[] {200, 200, 0, 0}, new double[] {g.ballX, g.ballY, g.ballDX, g.ballDY}, 0);
	}

	@Test
	public void racketReboundSetsDxFromTheHit() {
		g.init();
		g.ballX = 225; g.ballY = 14; g.ballDY = -2;
		g.step();
		assertEquals(2, g.ballDY, 0);
		assertEquals(0.6, g.ballDX, 1e-9);
		g.ballX = 200; g.ballY = 386; g.ballDX = 0;
		g.step();
		assertEquals(-2, g.ballDY, 0);
		assertEquals(-0.9, g.ballDX, 1e-9);
	}
}
