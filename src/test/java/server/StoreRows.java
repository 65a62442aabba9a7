package server;

import com.google.gson.JsonObject;

import java.util.List;

/** Reads the stand-in server's tables from tests outside the server package. */
public final class StoreRows {

    private StoreRows() {
    }

    /** Number of rows of the table whose given int fields hold the given values (pairs: key, value, ...). */
    public static int count(Store store, String table, Object... keysAndValues) {
        // Keys must be Strings and values Integers, in pairs; no pairs counts every row, and an
        // odd count throws on the missing value.
        return store.where(table, row -> {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // The Integer is unboxed here, so the values are compared as ints.
                if (Store.toInt(row.get((String) keysAndValues[i])) != (Integer) keysAndValues[i + 1]) {
                    return false;
                }
            }
            return true;
        }).size();
    }

    public static List<JsonObject> where(StandInServer server, String table, String key, int value) {
        // Holds the store's own lock while reading.
        synchronized (server.store()) {
            return server.store().where(table, key, value);
        }
    }
}
