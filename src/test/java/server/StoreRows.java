package server;

import com.google.gson.JsonObject;

import java.util.List;

/** Read access to the stand-in's rows for assertions (the store's readers are package-private). */
public final class StoreRows {

    private StoreRows() {
    }

    public static List<JsonObject> where(StandInServer server, String table, String key, int value) {
        synchronized (server.store()) {
            return server.store().where(table, key, value);
        }
    }
}
