package com.lordetro.captune.controller.tidal;

/**
 * Stores the TIDAL server response to a password recovery request: the channel the recovery
 * message went out on (e.g. "EMAIL"), or the status and subStatus of a failure.
 */
public class TidalForgotPassResponse extends TidalResponse {
    private String communicationChannel;

    public String getCommunicationChannel() {
        return communicationChannel;
    }

    public void setCommunicationChannel(String communicationChannel) {
        this.communicationChannel = communicationChannel;
    }
}
