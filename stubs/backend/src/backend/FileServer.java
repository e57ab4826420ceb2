package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Function;

/**
 * The stand-in's file downloads: {@code GET /files/<id>/<name>} answers the uploaded bytes, and a
 * {@code Range: bytes=from-[to]} request (a download resuming) gets that part (206 with
 * Content-Range). It writes its own HTTP/1.1 answers because the JDK server sends header names
 * as "Content-length", which a client reading them by their usual spelling (Aria) misses.
 */
final class FileServer {
    private final ServerSocket socket;
    private final Function<String, byte[]> files;

    FileServer(Function<String, byte[]> files) throws IOException {
        this.files = files;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client), "files").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "files");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // Closed already.
        }
    }

    private void serve(Socket client) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            String[] path = request[1].split("/");
            byte[] bytes = path.length > 2 ? files.apply(path[2]) : null;
            String head = "HTTP/1.1 200 OK\r\n";
            int from = 0;
            int to = bytes == null ? -1 : bytes.length - 1;
            if (bytes == null) {
                head = "HTTP/1.1 404 Not Found\r\n";
            } else if (range != null && range.startsWith("bytes=")) {
                String[] ends = range.substring(6).split("-", 2);
                from = Integer.parseInt(ends[0].trim());
                to = ends[1].isBlank() ? to : Math.min(to, Integer.parseInt(ends[1].trim()));
                head = "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + bytes.length + "\r\n";
            }
            int length = Math.max(0, to - from + 1);
            OutputStream out = client.getOutputStream();
            out.write((head + "Accept-Ranges: bytes\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            if (length > 0 && !"HEAD".equals(request[0])) {
                out.write(bytes, from, length);
            }
        } catch (IOException | RuntimeException e) {
            // The client went away or sent no request line.
        }
    }
}
