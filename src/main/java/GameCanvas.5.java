import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* 游戏与用户交互 */
public final class GameCanvas extends Canvas {

	public static int w = 240;
	public static int h = 320;
	public static int fh = f.getHeight();
	protected static final byte DEFAULT_STATE = 7;
	static int phase = 0; /* 动画帧计数，翻页时也用作页码 */

	public static int frameCount = 0;

	public static boolean soundOn = true;

	GameState state;

	SoundManager sm = new SoundManager();
	static boolean ps = false;
	byte mpi = 16;

	private static final String[] storyLines = {
										"助下，走出了光之村的结",
										"界，开始了漫长的历险征程。"
	};
	short asy = 0; /* scroll yticks */


	private static final String[] aboutLines = {
										"示例无线代理发行",
										"客服电话及邮箱：",
										"010-55501234",
										"support@publisher.example"
	};

	private int pageCount;


	private void drawFadeIn(Graphics g)
	{
		state.inputEnabled = false;
		// Squares 2*phase wide grow from each 16-pixel cell centre; at phase 8 they span the whole
		// cell. The extra row and column cover the partial cell at the edge.
		if (phase <= 8) {
			for (int i=0; i<h/mpi+1; ++i) {
				for (int j=0; j<w/mpi+1; ++j) {
					/* 逆向淡入特效 */
					Painter.addRect((byte)1,
							  Viewport.offsetX+j*mpi+mpi/2-phase,
							  Viewport.offsetY+i*mpi+mpi/2-phase,
							  phase*2, phase*2, true, 20, 0, 9999);
				}
			}
		} else {
			/* Draw back ground */
			Painter.addRect((byte)1, Viewport.offsetX,Viewport.offsetY,w,h,true,20,0,9999);

			if (state.newGameFlag) {
				setMode((byte)18);
			} else if (state.isMenuPending()) {
				setMode((byte)8);
			} else {
				setMode((byte)1);
			}
		}

		++phase;
	}

	private void drawIntroLogo(Graphics g)
	{
		if (phase <= 8) {
			state.focusCamera(state.actors[state.party[0]].posX+8,
						 state.actors[state.party[0]].posY-30);


		}

		if (phase >= 9 && phase <= 19) {/*旋转*/

			for (int i=0; i<4; ++i) {
				// Four arcs start at 0, 90, 180 and 270 degrees and each sweeps (phase-9)*9,
				// reaching 90 at phase 19 so the circle closes.
				Painter.addArc((byte)2, Viewport.offsetX-200+w/2,
						 Viewport.offsetY-200+h/2,400,400,90*i,
						 (phase-9)*9, true, 20, 0, 9999);
			}

		}

		if (phase >= 19) {
			Painter.addRect((byte)1, Viewport.offsetX,Viewport.offsetY,w,h,true,20,0,9999);
			Painter.addOutlinedText((byte)4, "studio.example", Viewport.offsetX+w/2,Viewport.offsetY+h-30,Graphics.HCENTER|Graphics.BOTTOM,0,0x00ffffff,9999);

			// Returns before the increment, so phase is not advanced on this frame.
			if (phase == 20) {
				if (state.hero == null) {
					/* 创建主角 */
					state.createHero();
				}
				state.prepareScene();

				setMode((byte)22);
				return;

			}
		}

		++phase;

	}

	private void drawTileShrink(Graphics g)
	{
		if (phase <= 8) {
			for (int i=0; i<h/mpi+1; ++i) {
				for (int j=0; j<w/mpi+1; ++j) {
					// Each square is inset by phase on every side, so it shrinks to zero width at
					// phase 8.
					Painter.addRect((byte)1, Viewport.offsetX+j*mpi+phase,Viewport.offsetY+i*mpi+phase,mpi-phase*2, mpi-phase*2, true, 20, 0, 9999);
				}
			}
		} else {
			setMode((byte)16);
			state.tickCounter = 0;

		}

		++phase;
	}


	private void drawCredits(Graphics g)
	{
		fillScreen(g,0);
		for (int i=0; i<storyLines.length; ++i) {
			// Each line sits at y = 200+i*17-asy and is drawn only while inside the band (30,
			// 185].
			if (200+i*17-asy > 30 && 200+i*17-asy <= 185) {
				Painter.addOutlinedText((byte)4, storyLines[i], w/2,
										200+i*17-asy,
										Graphics.HCENTER|Graphics.TOP,0xffffff,0xff0000,50);
			}
		}
		fillScreen(g,0);

		// Restarts the scroll once every line has moved past: 2 lines give 2*17+200 = 234 ticks.
		if (++asy >= storyLines.length*17+200) {
			asy = 0;
		}

	}

	private void drawAbout(Graphics g)
	{
		/*### background */
		fillScreen(g,0);

		// 13 lines per page, rounded up: 4 lines give (3)/13+1 = 1 page, and an empty list still
		// gives 1 page because -1/13 truncates to 0.
		pageCount = (aboutLines.length-1) / 13 + 1;
		if (phase >= pageCount || phase < 0) {
			// Wraps a page index that stepped one past either end: with 3 pages, -1 becomes 2 and
			// 3 becomes 0. Only a single step out of range is brought back into 0..pageCount-1.
			phase = (phase+pageCount) % pageCount;
		}
		final int s = phase * 13;

		Painter.addOutlinedText((byte)4, "关于",Viewport.offsetX+w/2,Viewport.offsetY+10,Graphics.HCENTER|Graphics.BOTTOM,0,0x00ffffff,50);
		Painter.addRect((byte)1, Viewport.offsetX,Viewport.offsetY+25,w,1,true,20, 0xff0000,10);

		for (int i=0; i<13 && s+i<aboutLines.length; ++i) {
			Painter.addText((byte)4, aboutLines[s+i], Viewport.offsetX+w/2,
										   Viewport.offsetY+30+i*19,
										   Graphics.HCENTER|Graphics.TOP,0xffffff,10);
		}

		// Arrows show only when an earlier or later page exists; the colour is white one frame in
		// three.
		if (phase != 0) {/* < */
			Painter.addText((byte)4, "<<", w/2-1,
										h-2,
										Graphics.RIGHT|Graphics.BOTTOM,
										((frameCount%3==0)?0xffffff:0xff0000),9100);
		}
		if (phase != pageCount - 1) {/* > */
			Painter.addText((byte)4, ">>", w/2+1,
										h-2,
										Graphics.LEFT|Graphics.BOTTOM,
										((frameCount%3==0)?0xffffff:0xff0000),9100);
		}

		drawPageArrows(-1,1);
	}

	public void drawPageArrows(int pi, int ni)
	{
		// Rows are x, y, width, height inside image 70; an index of -1 skips that arrow.
		final byte pa[][] = {
						{0,0,12,12},
						{12,0,12,12}
		};
		if (pi != -1) {
			Painter.addImage(70,Viewport.offsetX+3,Viewport.offsetY+h-1,
									  pa[pi],
									  Graphics.LEFT|Graphics.BOTTOM,(byte)0,9999);
		}
		if (ni != -1) {
			Painter.addImage(70,Viewport.offsetX+w-15,Viewport.offsetY+h-1,
									  pa[ni],
									  Graphics.LEFT|Graphics.BOTTOM,(byte)0,9999);

		}
	}



	// 显示帮助文件
	private void drawHelp(Graphics g)
	{
		pageCount = (backgroundText.length-1)/13 + 1;
		// Same one-step wrap as the about page, so paging past the last help page returns to the
		// first.
		if (phase >= pageCount || phase < 0) {
			phase = (phase+pageCount) % pageCount;
		}
		final int s = phase*13;


		Painter.addOutlinedText((byte)4, "帮助", Viewport.offsetX+w/2,Viewport.offsetY+10,Graphics.HCENTER|Graphics.BOTTOM,0,0x00ffffff,50);
		Painter.addRect((byte)1, Viewport.offsetX, Viewport.offsetY+25, w,1,true,20,0xff0000,10);


		for (int i=0; i<13 && s+i < backgroundText.length; ++i) {
			Painter.addText((byte)4, backgroundText[s+i], Viewport.offsetX+w/2,
										   Viewport.offsetY+30+i*19,
										   Graphics.HCENTER|Graphics.TOP,0xffffff,10);
		}

		if (phase != 0) {/* < */
			Painter.addText((byte)4, "<<", Viewport.offsetX+w/2-1,
										Viewport.offsetY+h-2,
										Graphics.RIGHT|Graphics.BOTTOM,
										((frameCount%3==0)?0xffffff:0xff0000),9100);
		}
		if (phase != pageCount - 1) {/* > */
			Painter.addText((byte)4, ">>", Viewport.offsetX+w/2+1,
										Viewport.offsetY+h-2,
										Graphics.LEFT|Graphics.BOTTOM,
										((frameCount%3==0)?0xffffff:0xff0000),9100);
		}

		drawPageArrows(-1,1);
	}

	private void drawSoundSettings(Graphics g)
	{
		Painter.addOutlinedText((byte)4, "声音设置", Viewport.offsetX+w/2,Viewport.offsetY+10,Graphics.HCENTER|Graphics.BOTTOM,0,0x00ffffff,50);
		Painter.addRect((byte)1, Viewport.offsetX, Viewport.offsetY+25, w,1,true,20, 0xff0000,10);

		final String soundCaption[] = {"声音"};
		final String soundController[] = { "<  开  >", "<  关  >"};

		for (int i=0; i<soundCaption.length; ++i) {
			/* OPTION CAPTION */
			Painter.addText((byte)4, soundCaption[i],Viewport.offsetX+w/2-25-fh,
											90+30*i+Viewport.offsetY+fh/2,
											Graphics.LEFT|Graphics.BOTTOM,
											0xffffff, 50);
			/* OPTION STATE CONTROLLER */
			Painter.addText((byte)4, soundController[(soundOn?0:1)], Viewport.offsetX+w/2+25-fh/2,
										 90+30*i+Viewport.offsetY+fh/2,
										 Graphics.LEFT|Graphics.BOTTOM,
										 0xffffff, 50);
		}



		drawPageArrows(-1,1);

		if (soundOn) {
			sm.play(0);
		} else {
			sm.stop();
		}
	}

}
