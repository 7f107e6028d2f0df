/*
 * Checks that BinaryLogFileReader.tryToRead rejects a file holding a serialized non-event object
 * without running that object's deserialization. It also checks that a plain text file is rejected
 * and not left open. Open files are found through the process's /proc/self/fd links, so that half
 * runs only where that directory exists.
 */
package net.calvevan.lumberjack4logs.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Probing whether a file holds serialized logging events reads no other object and leaves no file open.
 */
public class BinaryLogFileReaderTest {

	/** A serializable class that is no logging event; it notes when an object of it is read. */
	public static class Foreign implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Volatile because SaveAndReceiverTest reads it on the test thread after a receiver thread
		 * may have deserialized an object.
		 */
		public static volatile boolean read;

		/**
		 * This readObject runs only when an instance is deserialized, so the flag shows whether a
		 * reader read the object.
		 */
		private void readObject(ObjectInputStream argIn) {
			read = true;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void probingReadsNoOtherObjectAndClosesATextFile() throws Exception {
		File aBin = folder.newFile("foreign.bin");
		try (ObjectOutputStream aOut = new ObjectOutputStream(new FileOutputStream(aBin))) {
			aOut.writeObject(new Foreign());
		}
		assertFalse(new BinaryLogFileReader(null).tryToRead(aBin, 0));
		assertFalse(Foreign.read);

		// Skips the rest of the test where /proc/self/fd is not available.
		assumeTrue(new File("/proc/self/fd").isDirectory());
		File aText = folder.newFile("plain.log");
		Files.write(aText.toPath(), "just a line\n".getBytes("UTF-8"));
		assertFalse(new BinaryLogFileReader(null).tryToRead(aText, 0));
		// toRealPath matters because the descriptor links name resolved paths; a temporary folder
		// reached through a symbolic link would otherwise never match.
		assertFalse(isOpen(aText.toPath().toRealPath()));
	}

	private static boolean isOpen(Path argFile) throws IOException {
		try (DirectoryStream<Path> aDescriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path aDescriptor : aDescriptors) {
				try {
					if (Files.readSymbolicLink(aDescriptor).equals(argFile)) {
						return true;
					}
				} catch (IOException e) {
					// closed meanwhile
				}
			}
		}
		return false;
	}
}
