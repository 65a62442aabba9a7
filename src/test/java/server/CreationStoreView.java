package server;

import com.google.gson.JsonObject;

import java.util.List;

/** Test-side reads of what the server stand-in stored for the creation and upgrade jobs. */
public final class CreationStoreView {

    private CreationStoreView() {
    }

    public static List<JsonObject> rows(StandInServer server, String table) {
        // The always-true filter makes this every row of the table.
        return server.store().where(table, o -> true);
    }

    public static JsonObject row(StandInServer server, String table, int id) {
        // Looks the row up by its id in the given table.
        return server.store().get(table, id);
    }
}
