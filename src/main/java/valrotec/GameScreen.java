/*
 * Contract each scene implements: touch and key handlers, info loading, show notification,
 * per-frame update and painting.
 */
package valrotec;

import javax.microedition.lcdui.Graphics;

public interface GameScreen {

	public void pointerPressed(int x, int y);

	public void pointerDragged(int x, int y);

	public void pointerReleased(int x, int y);

	public void keyPressed(int keyCode);

	public void loadInfo();

	public void showNotify();

	public void paint(Graphics g);

	public void update();
}
