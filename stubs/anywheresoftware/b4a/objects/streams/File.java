/*
 * Stand-in for B4A's File object, written for this project from its callers: text files in the
 * app's internal folder, and a line writer on a stream.
 */
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class File {
    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().getPath();
    }

    public static boolean Exists(String dir, String name) {
        return new java.io.File(dir, name).exists();
    }

    public static void WriteString(String dir, String name, String text) throws IOException {
        Files.write(new java.io.File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String ReadString(String dir, String name) throws IOException {
        return new String(Files.readAllBytes(new java.io.File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Unlike B4A's TextWriter, this has no Write or Close, so only the stream's owner can close
     * the stream.
     */
    public static class TextWriterWrapper {
        private Writer writer;

        public void Initialize(OutputStream out) {
            writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        }

        public void WriteLine(String text) throws IOException {
            writer.write(text + "\n");
        }

        public void Flush() throws IOException {
            writer.flush();
        }
    }
}
