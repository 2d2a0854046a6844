/*
 * Stand-in for the outside SMS-template server that Message/MessageFetcher asks (GET
 * getresource.php?module=getMess&version=N), which can't be had here. It serves, on loopback, the
 * templates of a data file: the first line is the templates' version, each other line
 * "category<TAB>count<TAB>content". The answer is the JSON array the fetcher parses:
 * [{"version":V}, {"id","category","count","content"}...], contents written as backslash-u escapes; a
 * client that already has version V gets [{"version":V}] alone. Tests and the start point the
 * setting "message.server" at url().
 */
package example.assistant;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateServer implements Closeable, Runnable {
    private final ServerSocket socket;
    private final int version;
    private final List<String> templates;

    public TemplateServer(File data) throws IOException {
        List<String> lines = Files.readAllLines(data.toPath(), StandardCharsets.UTF_8);
        version = Integer.parseInt(lines.get(0).trim());
        templates = lines.subList(1, lines.size());
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "TemplateServer");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/getresource.php";
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] request = String.valueOf(in.readLine()).split(" ");
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            // headers are not needed
        }
        String target = request.length > 1 ? request[1] : "";
        int query = target.indexOf('?');
        Map<String, String> params = new HashMap<String, String>();
        if (query >= 0) {
            for (String pair : target.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            target = target.substring(0, query);
        }
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(params.get("version"));
        } catch (NumberFormatException e) {
            clientVersion = -1;
        }
        if (!"GET".equals(request[0]) || !target.equals("/getresource.php")
                || !"getMess".equals(params.get("module")) || clientVersion < 0) {
            reply(client.getOutputStream(), "404 Not Found", "");
            return;
        }
        StringBuilder json = new StringBuilder("[{\"version\":").append(version).append('}');
        if (clientVersion < version) {
            for (int i = 0; i < templates.size(); i++) {
                String[] fields = templates.get(i).split("\t", 3);
                if (fields.length < 3) {
                    continue;
                }
                json.append(",{\"id\":").append(i + 1).append(",\"category\":").append(fields[0].trim())
                        .append(",\"count\":").append(fields[1].trim()).append(",\"content\":\"")
                        .append(escape(fields[2])).append("\"}");
            }
        }
        reply(client.getOutputStream(), "200 OK", json.append(']').toString());
    }

    /** Each character outside printable ASCII, and the quote and backslash, as the text \\uXXXX. */
    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 0x20 || c > 0x7e || c == '"' || c == '\\') {
                out.append(String.format("\\\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void reply(OutputStream out, String status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
