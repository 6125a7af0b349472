/*
 * Stand-in for B4A's AsyncStreams, written for this project from its callers: a background thread
 * reads the stream and raises eventName_NewData(bytes), _Error or _Terminated on the main thread.
 */
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Unlike B4A's AsyncStreams, there is no Write or prefix mode here; out is kept only so that Close
 * can close it.
 */
public class AsyncStreams {
    private volatile InputStream in;
    private OutputStream out;

    public void Initialize(final BA ba, final InputStream in, OutputStream out, final String eventName) {
        this.in = in;
        this.out = out;
        new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) > 0; )
                    ba.raiseEventFromDifferentThread(eventName + "_newdata", (Object) Arrays.copyOf(buffer, n));
                if (this.in == in) {
                    this.in = null;
                    ba.raiseEventFromDifferentThread(eventName + "_terminated");
                }
            } catch (IOException e) {
                if (this.in == in) {
                    this.in = null;
                    ba.raiseEventFromDifferentThread(eventName + "_error");
                }
            }
        }).start();
    }

    public boolean IsInitialized() {
        return in != null;
    }

    public void Close() throws IOException {
        InputStream closing = in;
        in = null;
        if (closing != null)
            closing.close();
        if (out != null)
            out.close();
        out = null;
    }
}
