/*
 * Game modes; Game keeps a separate delay preference only for YESNO.
 */
package net.prirenia.carlogoquiz;

enum GameMode {
    CLASSIC,
    YESNO,
    GUESSCOUNTRY,
    ARCADE
}
