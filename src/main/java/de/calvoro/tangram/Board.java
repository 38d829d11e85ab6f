/*
 * Game canvas holding the movable pieces in a Vector, with mover as the piece that keys act on.
 * keyPressed maps device game actions, or else keypad keys, onto the selected piece and then
 * repaints. paint clears the screen and draws the move counter, optional goal text, the target
 * outline in a column at the right edge, and then every piece, shifted up by yshift. Commands
 * carry an integer tag that commandAction switches on, to show the about box, show help, restart,
 * open the Options form or exit. Options holds the language index and outline choice that paint
 * and msg read.
 */
package de.calvoro.tangram;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Board extends Canvas implements CommandListener {

    /**
     * Pieces in paint order. restart inserts each piece at index 0, so the last one created (the
     * Trapez) is first and painted first.
     */
    Vector figures=null;
    /**
     * Selected piece; paint marks it and key presses move or rotate it. It should always be an
     * element of figures, because nextMover re-reads it from there by index.
     */
    Figure mover = null;
    /**
     * Pixel step for single-step moves; the # key toggles it between 1 and 4.
     */
    int grid = 1;
    int moverIndex=0;
    Display dpy;
    MIDlet midlet;
    Font font;
    Options options;
    boolean showGoal=true;
    /**
     * Counter drawn at the top left. It is incremented on every key press and repeat, including
     * keys that do nothing, except 0, which takes its count back.
     */
    int moves = 0;
    /**
     * Vertical scroll offset for the outline and the pieces; the 0 key cycles it through 0, 3, 6
     * and 9, then back to 0.
     */
    int yshift=0;

    static final int CMD_ABOUT     = 0;
    static final int CMD_HELP      = 1;
    static final int CMD_START     = 2;
    static final int CMD_OPTIONS   = 3;
    static final int CMD_EXIT      = 4;
    static final int CMD_TEST      = 5;
    /**
     * One past the last tag, so the cmd array can be indexed directly by tag.
     */
    static final int CMD_ZLAST     = 6;

    Command[] cmd;

    /**
     * Shared state of a piece: reference point (x,y), the two dimensions size and size2 that each
     * subclass's paint uses, and one of eight orientations, 0 to 7. The base paint draws nothing.
     */
    public class Figure {
        String typ;
        int x,y;
        int size;
        int size2;
        int direction=0;

        void paint(Graphics g) {

        }
        void up() { y -= grid; }
        void down() { y += grid; }
        void left() { x -= grid; }
        void right() { x += grid; }
        /**
         * Steps one of eight orientations and wraps 7 back to 0; each subclass draws even and odd
         * directions with different routines.
         */
        void rotate() {
            direction ++;
            if (direction > 7) direction = 0;
        }
        void move(int ix, int iy) { x+= ix; y+= iy; }
        void dump() {
            log("params");
            // typ and size are joined without a separator, so a piece of type D with size 11 logs
            // as "D11".
            log("typ,x,y,direction:"+typ+size+", "+x+","+y+", "+direction);
        }
    }

    /**
     * Draws the piece as filled horizontal scanlines. size is used for the corner-standing form
     * and size2 (14) for the axis-aligned one.
     */
    public class Square extends Figure {
        Square(int x, int y, int direction, int size) {
            this.x=x;
            this.y=y;
            this.size = size;
            this.direction = direction;
            size2 = SIZE2_QUAD;
            typ = "Q";
        }
        void paint(final Graphics g) {
            g.setColor(0x000000);
            int x0 = x;
            int y0 = y;
            // Even directions stand the piece on a corner: rows grow by 2 px while the start moves
            // 1 px left, then shrink. With size 20, the first loop runs i=0..18 (10 rows) and the
            // second runs i=20 down to 0 (11 rows), starting at y-10.
            if (direction % 2 == 0) {
                y0 = y-size/2;
                int i;
                for(i=0; i < size; i+=2) {
                    g.drawLine(x0, y0, x0+i, y0);
                    x0--;
                    y0++;
                }
                for(; i >= 0; i-=2) {
                    g.drawLine(x0, y0, x0+i, y0);
                    x0++;
                    y0 ++;
                }
            } else {
                // Odd directions fill a block of size2 rows, each size2+1 px long, centred on
                // (x,y).
                x0 = x - size2/2;
                y0 = y - size2/2;
                for(int i=0; i < size2; i++) {
                    g.drawLine(x0, y0, x0+size2, y0);
                    y0++;
                }
            }
            // Marks the selected piece with a 3x3 white rectangle outline at its reference point.
            if (this == mover) {
                g.setColor(0xffffff);
                g.drawRect(x-1, y-1, 2, 2);
            }
        }

    }
    /**
     * Draws a triangle of scanlines. The constructor pairs each of the three SIZE_DREI* values
     * with its matching SIZE2_DREI* value as size2.
     */
    public class Dreieck extends Figure {

        Dreieck(int x, int y, int direction, int size) {
            this.x=x;
            this.y=y;
            this.direction = direction;
            this.size = size;
            // A size other than the three constants leaves size2 at 0.
            switch (this.size) {
                case SIZE_DREI:size2=SIZE2_DREI;break;
                case SIZE_DREI2:size2=SIZE2_DREI2;break;
                case SIZE_DREI4:size2=SIZE2_DREI4;break;
            }
            typ = "D";
        }
        void paint(final Graphics g) {
            g.setColor(0x000000);
            int x0 = x;
            int y0 = y;
            int x1 = 0;
            // Moves the drawing start (x0,y0) for each direction so that the shape sits around
            // (x,y).
            switch (this.direction) {
                case 0:y0 = y -size2/2;break;
                case 1:y0 = y + size*3/4;x0+= size/3;break;
                case 2:x0 = x + size2/2;break;
                case 3:y0 = y -size*3/4;x0+= size/3;break;
                case 4:y0 = y+size2/2;break;
                case 5:y0 = y - size*3/4;x0-= size/3;break;
                case 6:x0 = x - size2/2;break;
                case 7:y0 = y + size*3/4;x0-= size/3;break;
            }
            // Even directions draw from the apex: each of the size lines is 2 px longer and starts
            // 1 px further out. For example, size 11 gives lengths 0, 2, ..., 20. Directions 0 and
            // 4 draw horizontal rows going down or up; directions 2 and 6 draw vertical columns
            // going left or right.
            if (this.direction % 2 == 0) {
                for (int i = 0; i < size; i++) {
                    switch (this.direction) {
                        case 0:g.drawLine(x0, y0, x0+x1, y0);x0--; x1+=2;y0++;break;
                        case 2:g.drawLine(x0, y0, x0, y0+x1);y0--; x1+=2;x0--;break;
                        case 4:g.drawLine(x0, y0, x0+x1, y0);x0--; x1+=2;y0--;break;
                        case 6:g.drawLine(x0, y0, x0, y0+x1);y0--; x1+=2;x0++;break;
                    }
                }
            } else {
                // Odd directions draw a right triangle of size2 rows whose length grows by 1 px
                // per row. Rows are anchored on the right for 1 and 3 and on the left for 5 and 7,
                // and stack upward for 1 and 7 and downward for 3 and 5.
                for (int i = 0; i < size2; i++) {
                    switch (this.direction) {
                        case 1:g.drawLine(x0 - x1, y0, x0, y0);y0--;break;
                        case 3:g.drawLine(x0 - x1, y0, x0, y0);y0++;break;
                        case 5:g.drawLine(x0, y0, x0 + x1, y0);y0++;break;
                        case 7:g.drawLine(x0, y0, x0 + x1, y0);y0--;break;
                    }
                    x1++;
                }
            }
            if (this == mover) {
                g.setColor(0xffffff);
                g.drawRect(x-1, y-1, 2, 2);
            }
        }
    }
    /**
     * Paired dimensions: each SIZE_* value becomes a piece's size, and its SIZE2_* partner becomes
     * size2.
     */
    public final int SIZE_QUAD = 20;
    public final int SIZE2_QUAD = 14;

    public final int SIZE_DREI = 11;
    public final int SIZE2_DREI = 15;

    public final int SIZE_DREI2 = 15;
    public final int SIZE2_DREI2 = 20;

    public final int SIZE_DREI4 = 21;
    public final int SIZE2_DREI4 = 26;

    /**
     * Draws a slanted band (a parallelogram) of scanlines. Even directions use size rows of size2
     * px; odd directions use the fixed SIZE_TRAPEZ45 rows of SIZE2_TRAPEZ45 px.
     */
    public class Trapez extends Figure {

        Trapez(int x, int y, int direction, int size) {
            this.x=x;
            this.y=y;
            this.size = size;
            this.direction = direction;
            size2 = SIZE2_TRAPEZ;
            typ = "T";
        }
        void paint(final Graphics g) {
            g.setColor(0x000000);
            int x0 = x;
            int y0 = y;
            // Directions d and d+4 share both the start offset and the drawing code, so rotating
            // by four steps leaves the picture unchanged.
            switch (this.direction) {
                case 0:x0-=size2*3/4;y0-= size/2;break;
                case 1:x0-=size2*1/4;y0-= size2*2/4;break;
                case 2:y0-=size2*1/4;x0-= size/2;break;
                case 3:x0+=0*size2*3/4;y0-= size2*1/4;break;
                case 4:x0-=size2*3/4;y0-= size/2;break;
                case 5:x0-=size2*1/4;y0-= size2*2/4;break;
                case 6:y0-=size2*1/4;x0-= size/2;break;
                case 7:x0+=0*size2*3/4;y0-= size2*1/4;break;
            }
            if (this.direction % 2 == 0) {
                // Each line is shifted one pixel diagonally from the previous one. With
                // SIZE_TRAPEZ = 11 this gives 11 lines of 21 px.
                for(int i=0; i < size; i++) {
                    switch (this.direction) {
                        case 0:
                        case 4:
                            g.drawLine(x0, y0, x0+size2, y0);
                            x0++;
                            y0++;
                            break;
                        case 2:
                        case 6:
                            g.drawLine(x0, y0, x0, y0+size2);
                            x0++;
                            y0--;
                            break;
                    }
                }
            } else {
                for(int i=0; i < SIZE_TRAPEZ45; i++) {
                    switch (this.direction) {
                        case 1:
                        case 5:
                            g.drawLine(x0, y0, x0, y0+SIZE2_TRAPEZ45);
                            x0++;
                            y0++;
                            break;
                        case 3:
                        case 7:
                            g.drawLine(x0, y0, x0+SIZE2_TRAPEZ45, y0);
                            x0--;
                            y0++;
                    }
                }
            }
            // Same 3x3 selection marker as the other pieces.
            if (this == mover) {
                g.setColor(0xffffff);
                g.drawRect(x-1, y-1, 2, 2);
            }
        }
    }
    public final int SIZE_TRAPEZ = 11;
    public final int SIZE2_TRAPEZ = 21;
    public final int SIZE_TRAPEZ45 = 15;
    public final int SIZE2_TRAPEZ45 = 12;

    // outline shapes: x,y pairs, terminated by -1
    int[][] polypoints = {
        { 0,0,42,0,42,42,0,42,0,0, -1 },
        { 0,0,  21,21, 42,0, 42,42, 21,63, 0,42, 0,0, -1 },
        { 21,0, 42,21, 31,32,35,36, 35,62, 8,62, 8,36, 12,32, 1,21, 21,0, -1 },
        { 21,0, 42,21, 42,43, 31,54, 35,58, 7,58, 11,54, 0,43, 0,21, 21,0, -1 }
    };

    /**
     * Draws row offs of polypoints as a chain of connected segments, from the first pair until the
     * first negative x. Each row therefore needs at least one pair and a -1 after its last pair,
     * and offs must be between 0 and 3. The coordinates are relative to the translation that paint
     * sets.
     */
    void drawPoly(Graphics g, int offs) {
        int i=0;
        int xold = this.polypoints[offs][i++];
        int yold = this.polypoints[offs][i++];
        while (true) {
            int x = this.polypoints[offs][i++];
            if (x < 0) break;
            int y = this.polypoints[offs][i++];
            g.drawLine(xold, yold, x,y);
            xold = x;
            yold = y;
        }
    }

    /**
     * Strings stored in pairs: entry 2k is the deutsch text and entry 2k+1 the english one,
     * matching the order of the language choice in Options.
     */
    private static String[] msgs = {
        "Anleitung", "How to play",
        "Verschiebe die Teile auf dem Schirm, bis der Umriss vollständig ausgefüllt ist oder das Bild Dir gefällt.\n"+
        "Tasten:\n"+
        "*-Taste wählt das zu verschiebende Teil aus.\n"+
        "Richtungstasten 4-6-2-8 verschieben das markierte Teil langsam\n"+
        "Richtungstasten 1-3-7-9 verschieben diagonal und schneller\n"+
        "5 dreht das markierte Teil\n"+
        "0 verschiebt Anzeige\n",
        "Move the parts over the screen until the figure is filled.\n"+
        "Keys:\n"+
        "*-key selects the movable part\n"+
        "4-6-2-8 moves the part in small steps\n"+
        "1-3-7-9 moves diagonal in bigger steps\n"+
        "5 rotates the selected part\n"+
        "0 scrolls screen\n",
        "Fülle","Fill","das","the","Quadrat","square",
    };
    /**
     * Adds options.sprache, the selected language index (0 or 1), to the pair start. For example,
     * msg(M_GOAL) with english selected returns msgs[5], "Fill".
     */
    String msg(int where) {
        return msgs[where*2+options.sprache];
    }

    /**
     * These are pair numbers, not array indices; msg doubles them.
     */
    static final int M_HELP = 0;
    static final int M_HELP2 = 1;
    static final int M_GOAL = 2;
    static final int M_GOAL2 = 3;
    static final int M_GOAL3 = 4;
    /**
     * Shows a localized title and body in an alert that stays until dismissed. MIDP then returns
     * to the screen that was current before.
     */
    void showMsg(int title, int what) {
        Alert a = new Alert(msg(title));
        a.setString(msg(what));
        a.setTimeout(Alert.FOREVER);
        dpy.setCurrent(a);
    }

    void log(String s) {
        System.out.println(s);
    }
    /**
     * Cycles the selection through figures in vector order and wraps at the end; figures must not
     * be empty.
     */
    void nextMover() {
	moverIndex++;
        if (moverIndex >= figures.size()) moverIndex = 0;
        mover = (Figure)figures.elementAt(moverIndex);
    }
    void dumpParams() {
        Enumeration en = figures.elements();
        while (en.hasMoreElements()) {
            Figure f = (Figure)en.nextElement();
            f.dump();
        }
    }



    /**
     * Options is created before restart, and with this board as the screen to return to, because
     * paint and msg read it.
     */
    public Board(MIDlet midlet) {
        this.midlet = midlet;
        this.dpy = Display.getDisplay(this.midlet);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        cmd = new Command[CMD_ZLAST];
        cmd[CMD_ABOUT] = new BoardCommand(this, "Info", Command.HELP, 5, CMD_ABOUT);
        cmd[CMD_HELP] = new BoardCommand(this, "Help", Command.HELP, 5, CMD_HELP);
        cmd[CMD_START] = new BoardCommand(this, "Start", Command.SCREEN, 1, CMD_START);
        cmd[CMD_OPTIONS] = new BoardCommand(this, "Options", Command.SCREEN, 3, CMD_OPTIONS);
        cmd[CMD_TEST] = new BoardCommand(this, "Test", Command.SCREEN, 3, CMD_TEST);
        cmd[CMD_EXIT] = new BoardCommand(this, "Exit", Command.EXIT, 6, CMD_EXIT);
        this.addCommand(cmd[CMD_ABOUT]);
        this.addCommand(cmd[CMD_HELP]);
        this.addCommand(cmd[CMD_START]);
        this.addCommand(cmd[CMD_EXIT]);
        this.addCommand(cmd[CMD_OPTIONS]);
        this.setCommandListener(this);
        options = new Options(dpy, this);
        restart();
    }

    /**
     * Builds the seven pieces at fixed start positions and orientations, inserting each at the
     * front. The last one built, the Trapez, ends at index 0 and stays as mover, which matches
     * moverIndex 0. Also resets the move counter and shows the goal text again.
     */
    void restart() {
        figures = new Vector();
        mover = new Square(16, 34, 1, SIZE_QUAD);
        figures.insertElementAt(mover, 0);
        mover = new Dreieck(36, 33, 1, SIZE_DREI);
        figures.insertElementAt(mover, 0);
        mover = new Dreieck(12,48,  7,SIZE_DREI);
        figures.insertElementAt(mover, 0);
        mover = new Dreieck(25,53,  0,SIZE_DREI2);
        figures.insertElementAt(mover, 0);
        mover = new Dreieck(32,15,  5,SIZE_DREI4);
        figures.insertElementAt(mover, 0);
        mover = new Dreieck(16,15,  3,SIZE_DREI4);
        figures.insertElementAt(mover, 0);
        mover = new Trapez(30,39,  1,SIZE_TRAPEZ);
        figures.insertElementAt(mover, 0);
        moverIndex=0;
        moves = 0;
        showGoal = true;
    }

    /**
     * Paints in a fixed order, with the pieces last so they cover the outline. Each translate is
     * undone afterwards so that later drawing starts from the canvas origin.
     */
    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0,0, this.getWidth(), this.getHeight());
        g.setColor(0x000000);
        g.drawString(""+moves, 1, 1, Graphics.TOP|Graphics.LEFT);
        // Right-hand column of 48 px for the goal text and the outline, whose points reach at most
        // x = 42.
        int xofs = this.getWidth()-48;
        if (options.quadrat && showGoal) {
            g.setFont(font);

            g.drawString(msg(M_GOAL), xofs+3, 10, Graphics.TOP|Graphics.LEFT);
            g.drawString(msg(M_GOAL2), xofs+3, 20, Graphics.TOP|Graphics.LEFT);
            g.drawString(msg(M_GOAL3), xofs+3, 30, Graphics.TOP|Graphics.LEFT);
        }
        // img selects the polypoints row; any value outside 0 to 3 draws no outline.
        switch(options.img) {
            case 0:
                // The outline scrolls with yshift like the pieces; the counter and the goal text
                // do not.
                g.translate(xofs, -yshift);
                drawPoly(g, options.img);
                g.translate(-xofs, yshift);
                break;
            case 1:
            case 2:
            case 3:
                g.translate(xofs, -yshift);
                drawPoly(g, options.img);
                g.translate(-xofs, yshift);
        }
        g.translate(0, -yshift);
        Enumeration en = figures.elements();
        while (en.hasMoreElements()) {
            Figure f = (Figure)en.nextElement();
            f.paint(g);
        }
        g.translate(0, +yshift);
    }

    /**
     * Device game actions are tried first; only keys without such a mapping reach the keypad
     * switch. On devices that map 2, 4, 6, 8 and 5 to game actions, those keys are handled by the
     * first switch.
     */
    protected void keyPressed(int keyCode) {
        moves++;
        int c = this.getGameAction(keyCode);
        boolean worked = true;
        switch(c) {
            case Canvas.UP:mover.up();
                break;
            case Canvas.DOWN:
                mover.down();
                break;
            case Canvas.RIGHT:
                // Any move to the right hides the goal text until the next restart.
                showGoal=false;
                mover.right();
                break;
            case Canvas.LEFT:mover.left();
                break;
            case Canvas.FIRE:
                mover.rotate();
                break;
            default:
                worked = false;
        }
        if (!worked)
            switch(keyCode) {
                case Canvas.KEY_STAR: nextMover();break;
                case Canvas.KEY_NUM0: moves--;
                         yshift+=3;
                         if (yshift > 9) yshift = 0;
                        break;
                // Diagonal keys move 4 px on each axis, whatever grid is set to.
                case Canvas.KEY_NUM1: mover.move(-4, -4); break;
                case Canvas.KEY_NUM2: mover.up(); break;
                case Canvas.KEY_NUM3: mover.move(+4, -4); break;
                case Canvas.KEY_NUM4: mover.left(); break;
                case Canvas.KEY_NUM5: mover.rotate(); break;
                case Canvas.KEY_NUM6: showGoal = false; mover.right(); break;
                case Canvas.KEY_NUM7: mover.move(-4, +4);break;
                case Canvas.KEY_NUM8: mover.down();break;
                case Canvas.KEY_NUM9: mover.move(+4, +4);break;
                case Canvas.KEY_POUND: if (grid == 1) grid = 4; else grid = 1;break;

            }
        repaint();
    }

    /**
     * Every command added to this canvas is a BoardCommand, so the cast holds. Opening Options
     * clears actionDone so that the form accepts its next OK or Cancel.
     */
    public void commandAction(Command c, Displayable dable) {
        int tag = ((BoardCommand)c).tag;
        switch(tag) {
            case CMD_ABOUT:About.showAbout(dpy);
                break;
            case CMD_HELP:showMsg(M_HELP, M_HELP2);
                break;
            case CMD_START:
                restart();
                repaint();
                break;
            case CMD_OPTIONS:dpy.setCurrent(options);
                options.actionDone = false;
                break;
            case CMD_EXIT:
                midlet.notifyDestroyed();
                break;
        }
    }

    /**
     * Adds an integer tag so that commandAction can switch on it instead of comparing Command
     * references.
     */
    static class BoardCommand extends Command {
        int tag;
        private final Board board;

        BoardCommand(Board board, String s, int t, int i, int tag) {
            super(s, t, i);
            this.board = board;
            this.tag = tag;
        }
    }

    protected void keyReleased(int param) {
    }

    /**
     * A held key runs the whole press handling again, so each repeat moves the piece once more and
     * counts as a move.
     */
    protected void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }
}
