/*
 * Wraps an OkHttp Response together with the HttpRequest that produced it. Each accessor returns a
 * placeholder (null, "" or -1) when either object is missing, instead of throwing.
 */
package com.renvozo.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class HttpResponse {

    private HttpRequest request;
    private Response response;

    public HttpResponse(HttpRequest request, Response response) {
        this.request = request;
        this.response = response;
    }

    public String getUrl() {
        return request == null ? "" : request.getUrl();
    }

    public String getHeader(String name) {
        return response != null ? response.header(name) : null;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public int getCode() {
        // -1 means there is no response; a real HTTP status is never negative.
        return response != null ? response.code() : -1;
    }

    public Map<String, List<String>> getHeaders() {
        return response != null ? response.headers().toMultimap() : null;
    }

    /**
     * An OkHttp body can be read only once, and reading it fully closes it. Calling getString,
     * getBytes or getStream a second time on the same response fails or returns nothing. An
     * IOException is printed and null is returned.
     */
    public String getString() {
        String result = null;
        if (response != null) {
            try {
                result = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public byte[] getBytes() {
        byte[] result = null;
        if (response != null) {
            try {
                result = response.body().bytes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public InputStream getStream() {
        // The stream stays open until the caller closes it or calls close here.
        return response != null ? response.body().byteStream() : null;
    }

    /**
     * Any exception from closing is ignored, so it is fine to call this more than once.
     */
    public void close() {
        try {
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
        }
    }
}
