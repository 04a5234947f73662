package com.renvozo.stubs.server;

/**
 * Installs each area's handlers on the stand-in server: one line an area.
 */
public final class StandInAreas {

    private StandInAreas() {
    }

    public static void installAll(StandInServer server) {
        WebcoreHandlers.install(server);
        ApmUploadHandlers.install(server);
        AnalyticsHandlers.install(server);
        VideoHandlers.install(server);
        PushHandlers.install(server);
        AccountHandlers.install(server);
        AppApiHandlers.install(server);
        ImageHandlers.install(server);
    }
}
