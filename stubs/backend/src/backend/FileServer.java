package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * The stand-in's file downloads: {@code GET /files/<id>/<name>} answers the uploaded bytes, and a
 * {@code Range: bytes=from-[to]} request (a download resuming) that part (206). It writes its own
 * HTTP/1.1 answers: the JDK server spells header names "Content-length", which Aria misses.
 */
final class FileServer {
    private final ServerSocket socket;
    private final Function<String, byte[]> files;

    FileServer(Function<String, byte[]> files) throws IOException {
        this.files = files;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client), "files").start();
                }
            } catch (IOException e) {
                // Stopped.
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
            String[] path = in.readLine().split(" ")[1].split("/");
            String range = "";
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.regionMatches(true, 0, "Range: bytes=", 0, 13)) {
                    range = line.substring(13).trim();
                }
            }
            byte[] bytes = path.length > 2 ? files.apply(path[2]) : null;
            String head = bytes == null ? "404 Not Found\r\n" : "200 OK\r\n";
            int from = 0;
            int to = bytes == null ? -1 : bytes.length - 1;
            if (bytes != null && !range.isEmpty()) {
                String[] ends = range.split("-", 2);
                from = Integer.parseInt(ends[0]);
                to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
                head = "206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + bytes.length + "\r\n";
            }
            int length = Math.max(0, to - from + 1);
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + head + "Accept-Ranges: bytes\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes == null ? new byte[0] : bytes, from, length);
        } catch (IOException | RuntimeException e) {
            // The client went away or sent no request.
        }
    }
}
