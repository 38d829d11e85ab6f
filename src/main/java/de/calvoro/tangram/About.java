/*
 * Shows a modal information alert for the game with a fixed text and, where the display allows, an
 * icon chosen by its color support. The alert replaces whatever is current on the given Display
 * and stays until the user dismisses it.
 */
package de.calvoro.tangram;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;


public class About {

    private static String copyright=
                                        "Version 1.1 Copyright 2002 Jan Beispiel All Rights Reserved.\n"+
                                        "ENGLISH: This is the classic chinese puzzle\n"+
                                        "Move the parts around the screen and enjoy the pictures you create! It's amazing what is possible with these basic figures.\n"+
                                        "Please visit www.games.example for more games!\n"+
                                        "-----\n"+
                                        "DEUTSCH:Dies ist das klassische chinesische Tangram-Puzzle.\n"+
                                        "Bitte besuchen Sie www.games.example im Internet für weitere Spiele!\n"
                                        ;
    private Displayable previous;

    private About() {
    }

    public static void showAbout(Display dpy) {
        Alert a = new Alert("Tangram");

        // Alert.FOREVER keeps the alert up until the user dismisses it, instead of timing out.
        a.setTimeout(Alert.FOREVER);
        System.out.println("isColor=:"+dpy.isColor());
        if (dpy.numColors() > 1) {
            String pngfile = "/icons/tangram-16.png";
            // Color displays get the tangram-16 icon; other displays get the tangram-2 icon.
            if (!dpy.isColor())
                pngfile = "/icons/tangram-2.png";
            // If the image cannot be loaded, the error is ignored and the alert is shown with text
            // only.
            try {
                Image img = Image.createImage(pngfile);
                a.setImage(img);
            } catch (IOException ex) {
            }
        }
        a.setString(copyright);
        dpy.setCurrent(a);
    }
}
