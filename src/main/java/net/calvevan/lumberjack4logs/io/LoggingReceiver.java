/*
 * Listens for log4j's SocketAppender on a port and turns what each sender writes into entries of
 * the shared LoggingStore. The constructor binds the port, start() runs the accept loop, and every
 * accepted socket is read by a daemon thread that calls receive. The accept loop never ends: a
 * failed accept is logged and the next one begins. Each reading thread ends when its sender
 * disconnects or sends an object of an unknown class, and then closes its socket.
 */
package net.calvevan.lumberjack4logs.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Thread that receives the logging events sent by log4j's SocketAppender and appends them to the logging store. The
 * port is bound when the receiver is created; every sender is read by a thread of its own.
 */
public class LoggingReceiver extends Thread {
	private static final Logger LOGGER = Logger.getLogger(LoggingReceiver.class);

	private final ServerSocket serverSocket;

	public LoggingReceiver(int argPort) throws IOException {
		super("LoggingReceiver-" + argPort);

		// Binding here means a port already in use fails with an IOException from the constructor,
		// before start() is called.
		serverSocket = new ServerSocket(argPort);
		// Daemon, so the endless accept loop does not keep the JVM running after the program ends.
		setDaemon(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		while (true) {
			try {
				final Socket aSocket = serverSocket.accept();
				LOGGER.info("Socket receiver accepted " + aSocket.getRemoteSocketAddress());
				// One thread per sender, so a slow or silent sender never holds up accepting or
				// reading the others.
				Thread aThread = new Thread("LoggingReceiver-" + aSocket.getRemoteSocketAddress()) {
					@Override
					public void run() {
						receive(aSocket);
					}
				};
				aThread.setDaemon(true);
				aThread.start();
			} catch (IOException e) {
				LOGGER.error("Socket receiver could not accept a connection.", e);
			}
		}
	}

	/**
	 * Reads the logging events of one sender until it disconnects.
	 */
	private void receive(Socket argSocket) {
		String anInputName = "socket:" + argSocket.getRemoteSocketAddress();
		ObjectInputStream anInputStream = null;
		try {
			anInputStream = new ObjectInputStream(new BufferedInputStream(argSocket.getInputStream()));
			// The filter has to be set before the first readObject call, as ObjectInputStream does
			// not take a filter once it has read objects.
			anInputStream.setObjectInputFilter(BinaryLogFileReader.EVENT_FILTER);
			while (true) {
				Object anObject = anInputStream.readObject();
				LoggingEntry anEntry;
				if (anObject instanceof LoggingEntry) {
					anEntry = (LoggingEntry) anObject;
					// Objects that are already LoggingEntry objects carry their own extended time
					// stamp, which is handed to TimeResolutionHelper.
					TimeResolutionHelper.adjustTimeResolution(anEntry.getExtendedTimeStamp());
				} else {
					anEntry = LogEntryCreator.createLogEntry((LoggingEvent) anObject);
				}
				// Every entry is tagged with the sender's address, so entries of different senders
				// can be told apart in the store.
				anEntry.setInputFilename(anInputName);
				LoggingStore.getInstance().appendLoggingEntry(anEntry);
			}
		} catch (IOException e) {
			// A sender that disconnects ends the loop through an IOException, which counts as a
			// normal end and is logged at info.
			LOGGER.info("Socket receiver lost " + anInputName + ": " + e);
		} catch (ClassNotFoundException e) {
			LOGGER.error("Socket receiver got an unknown object from " + anInputName, e);
		} finally {
			// The socket is closed even when the ObjectInputStream could not be created and the
			// stream variable is still null.
			try {
				if (anInputStream != null) {
					anInputStream.close();
				}
				argSocket.close();
			} catch (IOException e) {
				LOGGER.warn("Error while closing socket.", e);
			}
		}
	}
}
