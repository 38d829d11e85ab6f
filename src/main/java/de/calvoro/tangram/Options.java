/*
 * Form where the player picks the language and the target outline. The chosen values are kept in
 * fields that Board reads while painting: sprache for texts, img for the outline row, and quadrat
 * for the goal text. loadUI copies the fields into the choice groups and readUI copies the
 * selections back. OK applies the edits, Cancel reloads the fields to discard them, and both
 * return to the board.
 */
package de.calvoro.tangram;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class Options extends Form implements CommandListener, ItemStateListener {

    boolean quadrat;
    boolean tipps;
    boolean hard;
    int sprache;
    int anzahl;
    int img;
    String nickname;
    Command ok;
    Command cancel;
    Display dpy;
    Board prev;
    ChoiceGroup cg1;
    ChoiceGroup cg2;
    ChoiceGroup cg3;
    ChoiceGroup cg4;
    boolean actionDone = false;
    TextField tfNickname;

    /**
     * Defaults are english (index 1) and outline 0 with quadrat on. loadUI must run after both
     * choice groups exist, since it sets a selection in each.
     */
    Options(Display dpy, Displayable prev) {
        super("Options");
        this.dpy=dpy;
        this.prev=(Board)prev;
        this.quadrat=true;
        this.img=0;
        this.tipps=true;
        this.hard=true;
        this.sprache=1;
        this.anzahl=40;

        cg4 = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
        cg4.append("deutsch", null);
        cg4.append("english", null);
        this.append(cg4);
        this.append("---");


        cg1 = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
        cg1.append("square/Rechteck", null);
        cg1.append("Form 1", null);
        cg1.append("Form 2", null);
        cg1.append("Form 3", null);
        this.append(cg1);
        loadUI();
        ok = new Command("OK", Command.OK, 0);
        cancel = new Command("Cancel", Command.CANCEL, 1);
        this.addCommand(ok);
        this.addCommand(cancel);
        this.setCommandListener(this);
        this.setItemStateListener(this);
    }

    public void commandAction(Command c, Displayable dable) {
        // Once itemStateChanged has already applied a choice and switched back, later commands are
        // ignored until Board clears the flag when it shows the form again.
        if (actionDone) return;
        if (c == ok) {
            readUI();
        } else if (c == cancel) {
            loadUI();
        }
        dpy.setCurrent(prev);
    }
    /**
     * Only picking an outline applies and returns at once; a language change waits for OK.
     */
    public void itemStateChanged(Item item) {
        if (item == cg1) {
            actionDone = true;
            readUI();
            dpy.setCurrent(prev);
        }
    }

    void loadUI() {
        cg1.setSelectedIndex(img, true);
        cg4.setSelectedIndex(sprache, true);
    }

    void readUI() {
        // quadrat is true only while the first outline entry is chosen, so the goal text appears
        // only with that outline.
        quadrat = cg1.isSelected(0);
        img = cg1.getSelectedIndex();
        sprache = cg4.getSelectedIndex();
    }
}
