package com.renvozo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image CDN (covers, avatars): {@code /images/<name>}. A PUT stores an image's
 * bytes, a GET serves them. A GET of {@code <name>!<style><size>} (the thumbnail suffixes of
 * ThumbnailUrlUtils and ThumbnailUrls, e.g. {@code a.jpg!thumbwp60}, {@code a.jpg!sthumb140})
 * serves the stored image scaled to fit size x size, as PNG. Unknown images are 404.
 */
public final class ImageHandlers {

    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static final Pattern THUMBNAIL = Pattern.compile("(.+)![a-z]+?(\\d+)");

    private ImageHandlers() {
    }

    public static void install(StandInServer server) {
        server.handle("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/images/".length());
                if ("PUT".equals(exchange.getRequestMethod())) {
                    IMAGES.put(name, StandInServer.readBody(exchange));
                    StandInServer.send(exchange, 200, "text/plain", new byte[0]);
                    return;
                }
                byte[] image = IMAGES.get(name);
                Matcher thumbnail = THUMBNAIL.matcher(name);
                if (image == null && thumbnail.matches() && IMAGES.containsKey(thumbnail.group(1))) {
                    image = scale(IMAGES.get(thumbnail.group(1)), Integer.parseInt(thumbnail.group(2)));
                }
                if (image == null) {
                    StandInServer.send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                StandInServer.send(exchange, 200, "image/*", image);
            }
        });
    }

    private static byte[] scale(byte[] image, int size) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
        if (source == null) {
            return image;
        }
        double scale = Math.min(1.0, Math.min(size / (double) source.getWidth(), size / (double) source.getHeight()));
        int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = thumbnail.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png", out);
        return out.toByteArray();
    }
}
