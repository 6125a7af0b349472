/*
 * Stand-in for an APRS-IS server, which can't be reached from here: it listens on a loopback port,
 * answers each client's login line with "# logresp <call> ...", and relays every later line of a
 * client to all the other clients, except the lines of a client that logged in with "pass -1".
 * Start it with: java -cp target/classes aprsisstub.AprsIsServer 14580
 */
package aprsisstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AprsIsServer implements AutoCloseable {
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public AprsIsServer(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::accept, "aprs-is");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        new AprsIsServer(args.length > 0 ? Integer.parseInt(args[0]) : 14580);
        System.out.println("APRS-IS stand-in listening on 127.0.0.1");
        Thread.currentThread().join();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "aprs-is-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String login = in.readLine();
            if (login == null)
                return;
            String[] words = login.trim().split("\\s+");
            boolean receiveOnly = login.matches(".*\\bpass -1\\b.*");
            // Any pass but -1 counts as verified here; real APRS-IS servers check the passcode
            // against the callsign.
            send(c, "# logresp " + (words.length > 1 ? words[1] : "") + (receiveOnly ? " unverified" : " verified") + ", server STANDIN");
            clients.add(c);
            for (String line; (line = in.readLine()) != null; ) {
                if (receiveOnly || line.isEmpty())
                    continue;
                // Real servers apply filters; here every line reaches every other client.
                for (Socket other : clients)
                    if (other != c)
                        send(other, line);
            }
        } catch (IOException gone) {
            // the client went away
        } finally {
            clients.remove(client);
        }
    }

    private static void send(Socket to, String line) {
        try {
            OutputStream out = to.getOutputStream();
            synchronized (to) {
                out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException gone) {
            // that client went away; its own thread removes it
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket c : clients)
            c.close();
    }
}
