/*
 * An ArrayList of command-line arguments whose append adds one argument and returns the list, so
 * calls can be chained.
 */
package com.bytedance.game.gffmpeg;

import java.util.ArrayList;

/**
 * One ffmpeg command line, one argument an entry, starting with "ffmpeg".
 */
public class CmdList extends ArrayList<String> {

    public CmdList append(String arg) {
        add(arg);
        return this;
    }
}
