package com.lordetro.captune.lib.std.av.server;

/**
 * One open connection of the media server: id, protocol info, direction and status.
 */
public class ConnectionInfo {

    private final int id;
    private String protocolInfo = "";
    private String direction = "";
    private String status = "";

    public ConnectionInfo(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void setProtocolInfo(String protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
