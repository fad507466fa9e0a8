package net.prirenia.carlogoquiz;

/** Используется для хранения информации о том, какой звук будет воспроизводиться методом
 *  Game.playButtonSound */
enum SoundType {CLICK, RIGHT, WRONG}
