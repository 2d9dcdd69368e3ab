package com.bravimex.folio.eventbus;

/**
 * Carries an artist string; setArtist returns this for chaining.
 */
public class PlayerAritstEventBus {

    private String artist;

    public PlayerAritstEventBus(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public PlayerAritstEventBus setArtist(String artist) {
        this.artist = artist;
        return this;
    }

}
