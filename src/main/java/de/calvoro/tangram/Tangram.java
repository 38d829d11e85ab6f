/*
 * MIDlet entry point that creates the Board on the first start and shows it. Later calls to
 * startApp reuse the same board, so piece positions survive a pause. The pause and destroy hooks
 * do nothing; the board's own Exit command ends the app.
 */
package de.calvoro.tangram;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Tangram extends MIDlet implements CommandListener {

    private Display display;
    private Command exitCommand;
    private Board board;

    public Tangram() {
        display = Display.getDisplay(this);
        exitCommand = new Command("Exit", Command.SCREEN, 2);
    }
    public void startApp() {
        // Created only once, so that calling startApp again after a pause keeps the game state.
        if (board == null) board = new Board(this);
        display.setCurrent(board);
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
    }
    public void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        }
    }
}
