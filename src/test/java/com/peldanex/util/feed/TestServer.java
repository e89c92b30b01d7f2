/*
 * Runs ReplacementServer.java as a child JVM through the java launcher's source-file mode and
 * reads the port it prints. It caches the base URL in a static field, so every later call in the
 * same JVM returns the same server.
 */
package com.peldanex.util.feed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts stubs/server (the replacement for the outside hosts) once per JVM on 127.0.0.1; returns its base URL. */
public final class TestServer {
    private static String baseUrl;

    /**
     * Synchronized, so two test classes starting at once cannot launch two servers.
     */
    public static synchronized String start() throws Exception {
        if (baseUrl == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final Process process = new ProcessBuilder(java, "stubs/server/ReplacementServer.java", "0", "stubs/server/data")
                    .redirectErrorStream(true).start();
            // The shutdown hook destroys the child process when the test JVM exits, so the server
            // does not outlive the run.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = out.readLine();
            // The first output line must start with "PORT ". Any other line, or end of stream,
            // throws and leaves baseUrl null, so a later call starts the server again.
            if (line == null || !line.startsWith("PORT ")) {
                throw new IllegalStateException("replacement server did not start: " + line);
            }
            // substring(5) drops "PORT " and keeps the number.
            baseUrl = "http://127.0.0.1:" + line.substring(5).trim();
        }
        return baseUrl;
    }
}
