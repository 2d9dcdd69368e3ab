/*
 * Carries an artist name string. setArtist replaces it and returns the same instance, so calls can
 * be chained.
 */
package com.bravimex.folio.eventbus;

public class PlayerArtistEventBus {

    private String artist;

    public PlayerArtistEventBus(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public PlayerArtistEventBus setArtist(String artist) {
        this.artist = artist;
        return this;
    }

}
