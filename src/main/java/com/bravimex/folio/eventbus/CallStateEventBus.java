/*
 * Holds an integer call state and a phone number string, both set at construction and read through
 * callState and getNumber.
 */
package com.bravimex.folio.eventbus;

public class CallStateEventBus {

    private int state;
    private String number;


    public CallStateEventBus(int state, String number) {
        this.state = state;
        this.number = number;
    }

    public int callState() {
        return state;
    }

    public String getNumber() {
        return number;
    }
}
