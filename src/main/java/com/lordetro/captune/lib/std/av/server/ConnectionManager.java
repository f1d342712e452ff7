/*
 * Connection ids come from a counter, and open connections sit in a list. All three methods lock
 * the manager, so concurrent callers see consistent state.
 */
package com.lordetro.captune.lib.std.av.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out connection ids and keeps the list of open connections of a MediaServer.
 */
public class ConnectionManager {

    private int maxConnectionID = 0;
    private final List<ConnectionInfo> connectionInfoList = new ArrayList<ConnectionInfo>();

    public synchronized int getNextConnectionID() {
        // Pre-increment makes the first id 1, and an id is not handed out again after removal.
        maxConnectionID++;
        return maxConnectionID;
    }

    public synchronized void addConnectionInfo(ConnectionInfo info) {
        connectionInfoList.add(info);
    }

    public synchronized void removeConnectionInfo(int id) {
        // Removes only the first entry with that id, and an unknown id changes nothing.
        for (int i = 0; i < connectionInfoList.size(); i++) {
            if (connectionInfoList.get(i).getID() == id) {
                connectionInfoList.remove(i);
                break;
            }
        }
    }
}
