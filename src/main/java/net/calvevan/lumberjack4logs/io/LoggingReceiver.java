// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.io;

import java.io.IOException;
import java.net.ServerSocket;

public class LoggingReceiver extends Thread {
    private final ServerSocket serverSocket;
    public LoggingReceiver(int port) throws IOException { serverSocket = new ServerSocket(port); }
}
