// Stand-in for AMap's offline map data server: GET /offlinemap/<city code>/ streams a generated map package of the
// city's size in chunks (slowly enough for a download to be paused), honouring "Range: bytes=<from>-" for resuming.
// Served by ApiServer next to the app's API; JDK only.
package com.eldevik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OfflineMapFiles implements HttpHandler {

    private static final int CHUNK = 16 * 1024;
    private static final long CHUNK_PAUSE_MS = 10;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    /** Package sizes in bytes by city code (the same cities as the offline map manager's list). */
    private static final Map<String, Integer> SIZES = new HashMap<>();

    /** While set, every transfer stops after its first chunk until cleared (see ApiServer.holdOfflineMapData). */
    static volatile boolean held;

    static {
        SIZES.put("010", 1200 * 1024);
        SIZES.put("020", 900 * 1024);
        SIZES.put("0755", 1000 * 1024);
        SIZES.put("0756", 400 * 1024);
        SIZES.put("0571", 800 * 1024);
        SIZES.put("0574", 500 * 1024);
        SIZES.put("028", 700 * 1024);
    }

    /** The package's byte at a position (the same for every request, so resumed parts join up). */
    static byte byteAt(String code, long position) {
        return (byte) (position * 31 + code.hashCode());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String code = ApiServer.normalisePath(exchange.getRequestURI().getPath()).replaceAll("^/offlinemap/|/$", "");
            Integer size = SIZES.get(code);
            if (!"GET".equals(exchange.getRequestMethod()) || size == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                from = Math.min(Long.parseLong(m.group(1)), size);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
                exchange.sendResponseHeaders(206, size - from);
            } else {
                exchange.sendResponseHeaders(200, size);
            }
            System.out.println("stub server: GET /offlinemap/" + code + "/ from " + from + " of " + size);
            OutputStream out = exchange.getResponseBody();
            byte[] chunk = new byte[CHUNK];
            for (long pos = from; pos < size; ) {
                int n = (int) Math.min(CHUNK, size - pos);
                for (int i = 0; i < n; i++) {
                    chunk[i] = byteAt(code, pos + i);
                }
                out.write(chunk, 0, n);
                out.flush();
                pos += n;
                do {
                    Thread.sleep(CHUNK_PAUSE_MS);
                } while (held);
            }
            out.close();
        } catch (IOException | InterruptedException e) {
            // the client stopped reading (a paused download) or the server is stopping
        } finally {
            exchange.close();
        }
    }
}
