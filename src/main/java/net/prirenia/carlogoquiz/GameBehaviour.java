/*
 * Two play styles; Game fixes the delay at 500 for COMPETITIVE.
 */
package net.prirenia.carlogoquiz;

enum GameBehaviour {
    COMPETITIVE,
    FREE
}
