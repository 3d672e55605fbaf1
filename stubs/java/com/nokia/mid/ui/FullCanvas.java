/*
 * Stand-in for the Nokia UI API's FullCanvas, which the phone provides and no registry serves.
 * It is only what GameScreen needs to build: a Canvas that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * addCommand is accepted here, unlike Nokia's FullCanvas, which throws IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
