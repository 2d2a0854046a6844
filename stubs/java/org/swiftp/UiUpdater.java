/*
 * Stand-in for the outside FTP library's UI updater (org.swiftp), which no registry serves.
 * Screens register a Handler; when the FTP service starts or stops it calls updateClients, which
 * sends each registered handler the message what=0.
 */
package org.swiftp;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class UiUpdater {
    private static final List<Handler> clients = new ArrayList<Handler>();

    public static synchronized void registerClient(Handler client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    public static synchronized void unregisterClient(Handler client) {
        clients.remove(client);
    }

    public static synchronized void updateClients() {
        for (Handler client : clients) {
            client.sendEmptyMessage(0);
        }
    }
}
