/*
 * Queues background reads of a video's start. preload wraps the url and headers in a request and a
 * PreLoadTask, and the task later runs the proxy's serve from offset 0 into a PreLoadSink, so
 * preloading fills the same cache file the player reads.
 */
package com.danikula.videocache;

import com.renvozo.chaos.util.ChaosLog;

import java.util.HashMap;

/**
 * Preloads fill the first bytes of a video's cache through the proxy's own read path, with a
 * PreLoadSink that ends the read once the request's size is reached.
 */
public class PreLoader {

    public static void preload(HttpProxyCacheServer server, String url, HashMap<String, String> headers) {
        PreLoadRequest request = new PreLoadRequest(url);
        request.setHeaders(headers);
        // The task runs whenever PreLoadQueue schedules it, not on the caller's thread.
        PreLoadQueue.getInstance().addRequest(new PreLoadTask(server, request));
    }

    public static class PreLoadTask implements Runnable {
        private final HttpProxyCacheServer server;
        private final PreLoadRequest request;

        public PreLoadTask(HttpProxyCacheServer server, PreLoadRequest request) {
            this.server = server;
            this.request = request;
        }

        public PreLoadRequest getRequest() {
            return request;
        }

        @Override
        public void run() {
            try {
                // The preload sink makes serve skip the HTTP head and register background readers.
                server.serve(request.getUrl(), request.getHeaders(), 0, new PreLoadSink(request));
            } catch (PreLoadEndException e) {
                ChaosLog.logDebug("preload end " + request.getUrl() + " " + e.getMessage());
            } catch (Exception e) {
                ChaosLog.logError("preload failed " + request.getUrl() + " " + e);
            }
        }

        @Override
        public String toString() {
            return "PreLoadTask{" + request.getUrl() + "}";
        }
    }
}
