/*
 * Serves a two-player pong match over HTTP, with the whole match held as one object inside the
 * servlet and advanced by a background timer every 40 ms. Each request may restart the match,
 * serve a new ball, or set one racket's horizontal speed. Every request is answered with the
 * current state as an XML document. The timer thread and the request threads read and write the
 * same public fields of that object.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/pong")
public class Pong extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds every position, velocity, colour and score of one match; the timer calls run once per
	 * tick, which advances everything by one step.
	 */
	class gameState extends TimerTask{
		public int width;
		public int height;
		public int leftEdge ;
		public int rightEdge ;
		public int racketWidth ;
		public int racketHeight;
		public String p1Color;
		public String p2Color ;
		public String ballColor ;
		public int p1Top ;
		public int p1Left;
		public int p2Top ;
		public int p2Left;
		public int p1DX ;
		public int p2DX ;
		public int p1Wins ;
		public int p2Wins ;
		public double ballX ;
		public double ballY ;
		public double ballR ;
		public double ballDX ;
		public double ballDY ;
		public gameState(){
			
		}
		/**
		 * Player 1's racket runs along the top edge and player 2's along the bottom, so p2Top =
		 * 400 - 5 - 5 = 390. The ball starts centred with zero velocity, so nothing moves until
		 * newBall is called.
		 */
		public void init(){
			height = 400;
			width = 400;
			leftEdge = 5 ;
			rightEdge  = width-leftEdge;
			racketWidth  = 50;
			racketHeight  = 5;
			p1Color  = "red";
			p2Color  = "green";
			ballColor  = "white";
			p1Top  = 5;
			p1Left = 190;
			p2Left = 190;
			p2Top  = height-racketHeight-p1Top;
			p2DX  = 0;
			p1DX  = 0;
			p2Wins  = 0;
			p1Wins  = 0;
			ballY  = height/2;
			ballX  = width/2;
			ballR  = 3;
			ballDX  = 0;
			ballDY  = 0;
		}
		/**
		 * Serves from the centre straight down toward player 2 at 2 units per tick.
		 */
		public void newBall(){
			ballY  = 200;
			ballX  = 200;
			ballDX  = 0;
			ballDY  = 2;
		}
		public void run() {
			step();
		}
		/**
		 * Positions move first, then rackets are clamped, then scoring is checked, then rebounds.
		 * A ball that has just scored is parked at the centre with zero velocity, so the rebound
		 * checks that follow cannot move it again.
		 */
		public void step(){
			// increment the positions of all 'actors' using their 'velocities'

			ballX += ballDX;
			ballY += ballDY;
			p1Left += p1DX;
			p2Left += p2DX;
			

			// check for walls
			if (ballX + ballR > rightEdge) {
				ballDX = -ballDX;
			}
			if (ballX - ballR < leftEdge) {
				ballDX = -ballDX;
			}
			// Rackets that run past an edge are held against it rather than bounced back.
			if (p1Left + racketWidth > rightEdge) {

				p1Left = rightEdge - racketWidth;
			}
			if (p2Left + racketWidth > rightEdge) {

				p2Left = rightEdge - racketWidth;
			}
			if (p1Left < leftEdge) {

				p1Left = leftEdge;
			}
			if (p2Left < leftEdge) {

				p2Left = leftEdge;
			}
			// check for scoring relative to racket.
			if (ballY < p1Top) {

				p2Wins += 1;
				ballDY = 0;
				ballDX = 0;
				ballY = 200;
				ballX = 200;
			}
			if (ballY > p2Top + racketHeight) {

				p1Wins += 1;
				ballDY = 0;
				ballDX = 0;
				ballY = 200;
				ballX = 200;
			}
			// check for collision with rackets
			if (ballY - ballR < p1Top + racketHeight && ballX + ballR > p1Left
					&& ballX - ballR < p1Left + racketWidth) {// rebound

				ballDY = -ballDY;
				// The new sideways speed depends on where the ball meets the racket. racketWidth /
				// 2 is integer division, giving 25, so a hit at p1Left + 25 gives 0 and a hit at
				// the right end (offset 50) gives 3 * 25 / 50 = 1.5.
				ballDX = 3 * (ballX - p1Left - racketWidth / 2)
						/ racketWidth;
			}
			// check for collision with other Player
			if (ballY + ballR > p2Top && ballX + ballR > p2Left
					&& ballX - ballR < p2Left + racketWidth) {// rebound

				ballDY = -ballDY;

				ballDX = 3 * (ballX - p2Left - racketWidth / 2)
						/ racketWidth;
			}
		}
		public String toXML(){
			String s = "<pong ";
			s += "width=\"" + width + "\" ";
			s += "height=\"" + height + "\" ";
			s += "leftEdge=\"" + leftEdge + "\" ";
			s += "rightEdge=\"" + rightEdge + "\" ";
			s += "racketWidth=\"" + racketWidth + "\" ";
			s += "racketHeight=\"" + racketHeight + "\" ";
			s += ">";
			s += "<player ";
			s += "color=\"" + p1Color + "\" ";
			s += "left=\"" + p1Left + "\" ";
			s += "up=\"" + p1Top + "\" ";
			s += "wins=\"" + p1Wins + "\" ";
			s += "/>";
			s += "<player ";
			s += "color=\"" + p2Color + "\" ";
			s += "left=\"" + p2Left + "\" ";
			s += "up=\"" + p2Top + "\" ";
			s += "wins=\"" + p2Wins + "\" ";
			s += "/>";
			s += "<ball ";
			s += "color=\"" + ballColor + "\" ";
			s += "x=\"" + ballX + "\" ";
			s += "y=\"" + ballY + "\" ";
			s += "dx=\"" + ballDX + "\" ";
			s += "dy=\"" + ballDY + "\" ";
			s += "r=\"" + ballR + "\" ";
			s += "/>";
			s += "</pong>";
			return s;
		}
	}
	

	/**
	 * Replaced on every init, while the single timer is kept and reused.
	 */
	gameState game = new gameState();
	Timer timer = new Timer();
    public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
    	response.setContentType("text/xml");
    	PrintWriter writer = response.getWriter();
		  
    	if(request.getParameter("init")!=null){
    	  // Cancelling the old task stops its ticks before a fresh task is scheduled on the same
    	  // timer, starting at once and repeating every 40 ms.
    	  game.cancel();
    	  game = new gameState();
    	  game.init();
    	  timer.scheduleAtFixedRate(game, 0,40);
    	}
    	 if(request.getParameter("newball")!=null){
     	  game.newBall();
     	}
    	 // Any request without p=1 sets player 2's speed. A non-numeric dx makes parseInt throw
    	 // NumberFormatException.
    	 if(request.getParameter("dx")!=null){
    		 if("1".equals(request.getParameter("p"))){
    			 game.p1DX = Integer.parseInt(request.getParameter("dx"));
    		 }
    		 else{
    			 game.p2DX = Integer.parseInt(request.getParameter("dx"));
    		 }
    	 }
    	writer.println(game.toXML());
		writer.close();
    }

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A POST is handled exactly like a GET.
		doGet(request,response);
	}
}
