package com.garlavo.ahl.library.player;

/**
 * What a publish point plays.
 */
public class PublishPointSupport {

    public enum TYPE {
        GAME, PROGRAM
    }
}
