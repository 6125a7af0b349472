/*
 * Stand-in for B4A's Socket, written for this project from its callers: Connect works on a
 * background thread and raises eventName_Connected(success) on the main thread.
 */
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketWrapper {
    private Socket socket;
    private String eventName;

    public void Initialize(String eventName) {
        this.eventName = eventName;
        socket = new Socket();
    }

    public void Connect(final BA ba, final String host, final int port, final int timeout) {
        final Socket s = socket;
        new Thread(() -> {
            boolean success;
            try {
                s.connect(new InetSocketAddress(host, port), timeout);
                success = true;
            } catch (IOException e) {
                success = false;
            }
            ba.raiseEventFromDifferentThread(eventName + "_connected", success);
        }).start();
    }

    public boolean getConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void Close() throws IOException {
        if (socket != null)
            socket.close();
    }
}
