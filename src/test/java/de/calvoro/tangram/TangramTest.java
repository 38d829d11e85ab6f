/*
 * Drives the Tangram MIDlet with no window: each test starts a fresh MIDlet, waits for its Board
 * canvas, then sends key presses and soft-key commands through the emulator's display access. The
 * checks read the board's fields, the current Displayable, or pixels from an offscreen paint of
 * the board. keys() queues presses and then waits until the event thread has handled them, so
 * assertions never race the game. waitFor() polls the current screen for up to about five seconds,
 * 100 times 50 ms.
 */
package de.calvoro.tangram;

import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Plays the MIDlet in MicroEmulator's windowless phone, through its keypad and soft-key commands. */
public class TangramTest {

    /**
     * One entry per piece in the same form pieces() builds: type and size, then x,y, then
     * direction, each ended by a bar, e.g. "T11 30,39 1|".
     */
    static final String START_PLACES =
            "T11 30,39 1|D21 16,15 3|D21 32,15 5|D15 25,53 0|D11 12,48 7|D11 36,33 1|Q20 16,34 1|";

    Display display;
    Board board;

    @Before
    public void startMIDlet() throws Exception {
        // The Display comes from whichever MIDlet the bridge holds as current once the emulator
        // has started the named class.
        Headless.main(new String[] {"--usesystemclassloader", "de.calvoro.tangram.Tangram"});
        display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // The board may not be current yet when main returns, so this polls instead of casting at
        // once.
        board = (Board) waitFor(Board.class);
    }

    @Test
    public void startShowsSevenPiecesTheCounterAndTheSquare() throws Exception {
        assertEquals(START_PLACES, pieces());
        assertEquals(0, board.moves);
        assertTrue(goalTextShown());
        int[] rgb = paint();
        assertTrue(black(rgb, 170, 30));      // the square's right edge
        assertFalse(black(rgb, 148, 62));     // below it: no other figure

        keys(new int[] {Canvas.KEY_NUM6});
        // An empty keys() call presses nothing but flushes the event queue, so the resumed state
        // is settled before the checks.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        keys(new int[0]);
        assertSame(board, display.getCurrent());    // resumed: the same game goes on
        assertEquals(1, board.moves);
    }

    @Test
    public void keypadMovesTheSelectedPieceAndCountsEachPress() throws Exception {
        Board.Figure f = board.mover;
        keys(new int[] {Canvas.KEY_NUM2});
        // With the starting step of 1, key 2 moves up one pixel: y 39 becomes 38.
        assertPlace(f, 30, 38);
        keys(new int[] {Canvas.KEY_NUM8, Canvas.KEY_NUM4});
        assertPlace(f, 29, 39);
        assertTrue(goalTextShown());
        keys(new int[] {Canvas.KEY_NUM6});
        assertPlace(f, 30, 39);
        assertFalse(goalTextShown());
        // The diagonal keys move 4 pixels on both axes: 30,39 becomes 26,35; then 3 and 9 give
        // 30,31 and 34,35; and 7 returns to 30,39.
        keys(new int[] {Canvas.KEY_NUM1});
        assertPlace(f, 26, 35);
        keys(new int[] {Canvas.KEY_NUM3, Canvas.KEY_NUM9});
        assertPlace(f, 34, 35);
        keys(new int[] {Canvas.KEY_NUM7});
        assertPlace(f, 30, 39);
        // The game-action codes come from the board itself, so they move the piece one pixel just
        // as 2, 4, 6 and 8 do.
        keys(new int[] {board.getKeyCode(Canvas.UP), board.getKeyCode(Canvas.LEFT)});
        assertPlace(f, 29, 38);
        keys(new int[] {board.getKeyCode(Canvas.DOWN), board.getKeyCode(Canvas.RIGHT)});
        assertPlace(f, 30, 39);
        // Every press counts once: 1+2+1+1+2+1+2+2 gives 12.
        assertEquals(12, board.moves);
    }

    @Test
    public void fiveAndFireRotateThroughEightDirections() throws Exception {
        Board.Figure f = board.mover;
        // Starting from direction 1, six presses reach 7 and the seventh wraps to 0, so directions
        // run 0 to 7.
        keys(new int[] {Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5});
        assertEquals(7, f.direction);
        keys(new int[] {Canvas.KEY_NUM5});
        assertEquals(0, f.direction);
        keys(new int[] {board.getKeyCode(Canvas.FIRE)});
        assertEquals(1, f.direction);
    }

    @Test
    public void starSelectsTheNextPieceAndWrapsRound() throws Exception {
        Board.Figure first = board.mover;
        // Element 1 starts at 16,15, so the following key 2 moves only it, to 16,14, while the
        // first piece stays put.
        keys(new int[] {Canvas.KEY_STAR, Canvas.KEY_NUM2});
        assertSame(board.figures.elementAt(1), board.mover);
        assertPlace(board.mover, 16, 14);
        assertPlace(first, 30, 39);
        // From index 1, six more presses reach index 7, which wraps to 0 among the seven pieces.
        keys(new int[] {Canvas.KEY_STAR, Canvas.KEY_STAR, Canvas.KEY_STAR, Canvas.KEY_STAR, Canvas.KEY_STAR, Canvas.KEY_STAR});
        assertSame(first, board.mover);
    }

    @Test
    public void hashTogglesTheStepBetweenOneAndFourPixels() throws Exception {
        // After one press of # the step is 4 (39 to 35); a second press brings it back to 1 (35 to
        // 34).
        keys(new int[] {Canvas.KEY_POUND, Canvas.KEY_NUM2});
        assertPlace(board.mover, 30, 35);
        keys(new int[] {Canvas.KEY_POUND, Canvas.KEY_NUM2});
        assertPlace(board.mover, 30, 34);
    }

    @Test
    public void zeroScrollsUpToNineAndBackWithoutCountingAMove() throws Exception {
        keys(new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM0, Canvas.KEY_NUM0});
        assertEquals(9, board.yshift);
        keys(new int[] {Canvas.KEY_NUM0});
        assertEquals(0, board.yshift);
        assertEquals(0, board.moves);
    }

    @Test
    public void startCommandPutsEverythingBack() throws Exception {
        // A move, a turn, a new selection and a further move, so that the start command has
        // something to undo.
        keys(new int[] {Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_STAR, Canvas.KEY_NUM9});
        command(board.cmd[Board.CMD_START], board);
        keys(new int[0]);
        assertEquals(START_PLACES, pieces());
        assertEquals(0, board.moves);
        assertTrue(goalTextShown());
    }

    @Test
    public void helpShowsHowToPlayAndReturnsToTheBoard() throws Exception {
        Alert help = helpAlert();
        assertTrue(help.getString().startsWith("Move the parts over the screen"));
        // Dismissing the alert must hand the screen back to the board.
        command(Alert.DISMISS_COMMAND, help);
        waitFor(Board.class);
    }

    @Test
    public void infoShowsTheAboutAlertWithItsIcon() throws Exception {
        command(board.cmd[Board.CMD_ABOUT], board);
        Alert about = (Alert) waitFor(Alert.class);
        assertEquals("Tangram", about.getTitle());
        assertTrue(about.getString().startsWith("Version 1.1 Copyright 2002"));
        assertNotNull(about.getImage());
        command(Alert.DISMISS_COMMAND, about);
        waitFor(Board.class);
    }

    @Test
    public void optionsCancelPutsTheFormBack() throws Exception {
        Options options = openOptions();
        chooseDeutsch();
        // The help title stays English after cancel, so the language picked before cancelling did
        // not take effect.
        command(options.cancel, options);
        waitFor(Board.class);
        assertEquals(1, options.cg4.getSelectedIndex());
        assertEquals("How to play", helpAlert().getTitle());
    }

    @Test
    public void pickingAFigureReturnsAtOnceAndOkStillWorksLater() throws Exception {
        openOptions();
        int down = board.getKeyCode(Canvas.DOWN);
        // Picking a figure in the form with FIRE closes it without OK; the pixel checks then show
        // the new outline in place of the square.
        keys(new int[] {down, down, down, board.getKeyCode(Canvas.FIRE)});
        waitFor(Board.class);
        int[] rgb = paint();
        assertTrue(black(rgb, 148, 62));      // the bottom of Form 2
        assertFalse(black(rgb, 170, 30));     // not the square
        assertFalse(goalTextShown());

        Options options = openOptions();
        chooseDeutsch();
        // After OK the picked figure is still drawn and the help alert switches to German.
        command(options.ok, options);
        waitFor(Board.class);
        assertTrue(black(paint(), 148, 62));
        assertEquals("Anleitung", helpAlert().getTitle());
    }

    @Test
    public void exitEndsTheMIDlet() throws Exception {
        command(board.cmd[Board.CMD_EXIT], board);
        // Polls up to 100 times 50 ms for the bridge to stop holding a Tangram instance.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof Tangram; i++) {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Tangram);
    }

    Options openOptions() throws Exception {
        command(board.cmd[Board.CMD_OPTIONS], board);
        return (Options) waitFor(Options.class);
    }

    void chooseDeutsch() throws Exception {
        int up = board.getKeyCode(Canvas.UP);
        keys(new int[] {up, up, up, up, up, up, board.getKeyCode(Canvas.FIRE)});
    }

    Alert helpAlert() throws Exception {
        command(board.cmd[Board.CMD_HELP], board);
        return (Alert) waitFor(Alert.class);
    }

    void command(Command c, Displayable on) {
        // Delivers the command to the given Displayable as if its soft key had been chosen.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, on);
    }

    /** Presses the keys on the phone and waits until its event thread has handled them. */
    void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(codes[i]);
        }
        // callSerially runs after the key events already queued, so once the latch opens each
        // press has been handled.
        final CountDownLatch handled = new CountDownLatch(1);
        display.callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        handled.await();
    }

    Displayable waitFor(Class type) throws Exception {
        for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(50);
        }
        // Fails with the type name if the screen never appeared within the polling time.
        assertTrue(type.getName() + " not shown", type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    String pieces() {
        StringBuffer s = new StringBuffer();
        for (Enumeration en = board.figures.elements(); en.hasMoreElements();) {
            Board.Figure f = (Board.Figure) en.nextElement();
            s.append(f.typ + f.size + " " + f.x + "," + f.y + " " + f.direction + "|");
        }
        return s.toString();
    }

    void assertPlace(Board.Figure f, int x, int y) {
        // Compared as one string so that a failure shows both coordinates together.
        assertEquals(x + "," + y, f.x + "," + f.y);
    }

    int[] paint() {
        Image img = Image.createImage(board.getWidth(), board.getHeight());
        // Painting into an offscreen image of the board's size, with width as the scan length,
        // gives a row-major array that black() indexes as y*width+x.
        board.paint(img.getGraphics());
        int[] rgb = new int[board.getWidth() * board.getHeight()];
        img.getRGB(rgb, 0, board.getWidth(), 0, 0, board.getWidth(), board.getHeight());
        return rgb;
    }

    boolean black(int[] rgb, int x, int y) {
        // The mask drops the alpha byte so that only the colour is compared with black.
        return (rgb[y * board.getWidth() + x] & 0xffffff) == 0;
    }

    /** "Fill / the / square" runs through the middle of the goal, where no figure has a line. */
    boolean goalTextShown() {
        int[] rgb = paint();
        // Any black pixel in the box spanning x 142 to 157 and y 22 to 39 counts as the text being
        // drawn.
        for (int y = 22; y < 40; y++) {
            for (int x = 142; x < 158; x++) {
                if (black(rgb, x, y)) return true;
            }
        }
        return false;
    }
}
