// Stand-in for the p7zip native library (libp7zip) that runs a 7-Zip command line: plain Java
// that splits the line into arguments (double quotes group words, so paths may hold spaces) and
// runs Debian's `7z` (p7zip-full) with them, no shell in between. Returns 7z's exit code.
package p7zip;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class P7Zip {

    public static int executeCommand(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = null;
        boolean quoted = false;
        for (char ch : command.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                if (arg == null) arg = new StringBuilder();
            } else if (ch == ' ' && !quoted) {
                if (arg != null) args.add(arg.toString());
                arg = null;
            } else {
                if (arg == null) arg = new StringBuilder();
                arg.append(ch);
            }
        }
        if (arg != null) args.add(arg.toString());
        // The line may name the program (7z, 7za, 7zr) or start with the 7-Zip command itself.
        if (!args.isEmpty() && args.get(0).startsWith("7z")) args.remove(0);
        args.add(0, "7z");
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            process.getOutputStream().close();
            InputStream out = process.getInputStream();
            byte[] buf = new byte[8192];
            while (out.read(buf) != -1) {
                // 7z's progress output is read only so that it never blocks on a full pipe.
            }
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}
