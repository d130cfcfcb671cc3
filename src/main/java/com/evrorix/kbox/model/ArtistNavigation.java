package com.evrorix.kbox.model;

/**
 * Paging and search state of the artist list, the same as the song list's.
 */
public class ArtistNavigation extends SongNavigation {
}
