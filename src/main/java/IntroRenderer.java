/*
 * Draws the intro and pause menus as rows of images, with a cursor beside the selected row, and
 * draws a scrolling window of text lines that were split elsewhere. The menu methods load their
 * row images from resources on each call. They read the game flags and the sound player's enabled
 * field to choose what the first and fifth rows show. The text method reports through its return
 * value whether more text lies above or below the window.
 */
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IntroRenderer
{
	/**
	 * menuCursor is loaded once and kept; the other images are reloaded on every intro menu draw.
	 */
	static Image soundOnImage, soundOffImage, playImage, altFirstImage, menuCursor;
	/**
	 * Holds one image per intro row, so the intro menu may have at most 9 entries.
	 */
	static Image[] introImages = new Image[9];
	static Image[] intro1Images = new Image[3];
	
	public static final void drawIntroMenu(Graphics g, String[] introMenu, int o, int cMenu, byte selRow)
	{
		try
		{
			soundOnImage = Image.createImage("/intro/sound-on.png");
			soundOffImage = Image.createImage("/intro/sound-off.png");
			playImage = Image.createImage("/intro/play.png");
			altFirstImage = Image.createImage("/intro1/0.png");
			if(menuCursor == null)
				menuCursor = Image.createImage("/menu.png");
			for(int i = 0; i < introMenu.length; i++) {
				introImages[i] = Image.createImage("/intro/"+i+".png");
				
		}
		}
		catch(Exception e) {System.out.println(e);}
		// The selected row gets the cursor at x 45 and a copy one pixel lower, at 50 + i * 25.
		// Every row is then drawn at 49 + i * 25.
		for(int i = 0; i < introMenu.length; i++){
			if(i == selRow - 1) {
				g.drawImage(menuCursor, 45, 49 + i * 25, Graphics.TOP | Graphics.LEFT);
				// A finished game takes precedence over an available continue when choosing the
				// first row's image.
				if( EscapeToEngland.gameEnded == 1) {//game ended
					introImages[0] = playImage;
					g.drawImage(introImages[0], 135, 50, Graphics.TOP | Graphics.HCENTER);
				}
				else if(EscapeToEngland.continueAvailable == 1) {
					introImages[0] = altFirstImage;
					g.drawImage(introImages[0], 135, 50, Graphics.TOP | Graphics.HCENTER);
				}
				g.drawImage(introImages[i], 135, 50 + i * 25, Graphics.TOP | Graphics.HCENTER);
				// Row 4 sits at y 150, so the sound image covers it. The sound-on image is clipped
				// to a 50 by 19 box at x 130, and then the clip is reset to the full 240 by 320
				// screen.
				if(i == 4) {
					if(EscapeToEngland.soundPlayer.enabled == true) {
					    g.setClip(130, 50 + i * 25, 50, 19);
						g.drawImage(soundOnImage, 135, 150, Graphics.TOP | Graphics.HCENTER);
						g.setClip(0, 0, 240, 320);
					}
					else if(EscapeToEngland.soundPlayer.enabled == false){
						g.drawImage(soundOffImage, 135, 150, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
			if(EscapeToEngland.gameEnded == 1) { //gameover
				introImages[0] = playImage;
				g.drawImage(introImages[0], 135, 50, Graphics.TOP | Graphics.HCENTER);}
			else if(EscapeToEngland.continueAvailable == 1) {
				introImages[0] = altFirstImage;
				g.drawImage(introImages[0], 135, 50, Graphics.TOP | Graphics.HCENTER);}
			g.drawImage(introImages[i], 135, 49 + i * 25, Graphics.TOP | Graphics.HCENTER);
			
		}
	}
	/**
	 * pauseMenu may have at most 3 entries to fit intro1Images.
	 */
	public static final void drawIntro1Menu(Graphics g, String[] pauseMenu, int o, int cMenu, byte selRow)
	{
		try
		{
			if(menuCursor == null)
				menuCursor = Image.createImage("/menu.png");
			for(int i = 0; i < pauseMenu.length; i++) {
				intro1Images[i] = Image.createImage("/intro1/" + i + ".png");
			}
		}
		catch(Exception e) {System.out.println(e);}
		for(int i = 0; i < pauseMenu.length; i++){
			if(i == selRow - 1) {
				g.drawImage(menuCursor, 45, 49 + i * 25, Graphics.TOP | Graphics.LEFT);
				g.drawImage(intro1Images[i], 135, 50 + i * 25, Graphics.TOP | Graphics.HCENTER);
			}
		g.drawImage(intro1Images[i], 135, 49 + i * 25, Graphics.TOP | Graphics.HCENTER);
		}
	}
	/**
	 * Each element of v is an Integer end offset into text, and line i runs from the previous
	 * offset (0 for the first line) to its own. The method returns 1 when all lines fit, 2 at the
	 * top, 8 at the bottom and 0 in between.
	 */
	public static final byte drawWrappedText(	Graphics g,
							Vector v,
							String text,
							int x,
							int y,
							int maxWidth,
							int maxRows,
							byte lineSpacing,
							int textStartX,
							int textStartY,
							int viewPos,
							int viewSize)
	{
		int startY;
		
		byte ableToScroll = 0;
		
		int viewStartRow;
		int viewStopRow;
	
		// Clamp the visible row range to the available lines and report
		// whether the text fits or is at the top or bottom.
		if(v.size() <= viewSize)
		{
			viewStopRow = v.size();
			viewStartRow = 0;
			
			ableToScroll = 1;
		}
		else
		{
			// With 10 lines, viewSize 4 and viewPos 7, rows 7 to 9 are drawn and 8 is
			// returned.
			if((viewPos + viewSize) >= v.size())
			{
				viewStopRow = v.size();
				viewStartRow = viewPos;
				
				ableToScroll = 8;
			}
			else if(viewPos <= 0)
			{
				viewStartRow = 0;
				viewPos = 0;
				viewStopRow = viewSize + viewStartRow;
				
				ableToScroll = 2;
			}
			else
			{
				viewStartRow = viewPos;
				viewStopRow = viewSize + viewStartRow;
			}
		}
		DirectUtils.getDirectGraphics(g);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));	
		for(int i = viewStartRow; i < viewStopRow; i++)
		{
			// Rows are placed relative to viewPos. With textStartY 100, lineSpacing 15 and viewPos
			// 7, row 8 lands at y 115.
			startY = textStartY + (i - viewPos) * lineSpacing;
	
		
				if(i == 0)
					g.drawString(text.substring(0,((Integer)v.elementAt(i)).intValue()), textStartX, startY, Graphics.TOP | Graphics.HCENTER);
				else
					g.drawString(text.substring(((Integer)v.elementAt(i - 1)).intValue(),((Integer)v.elementAt(i)).intValue()), textStartX, startY, Graphics.TOP | Graphics.HCENTER);

		}
		return ableToScroll;
	} 
}
