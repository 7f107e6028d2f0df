package net.calvevan.lumberjack4logs.io;

import net.calvevan.lumberjack4logs2.time.TimeStamp;

/**
 * Informed by the readers about the progress of reading a file.
 */
public interface FileProgressListener {

	/**
	 * @param tenthOfPercent the part of the file read, 0 to 1000
	 * @param timeStamp the time stamp of the entry read last
	 */
	void update(int tenthOfPercent, TimeStamp timeStamp);
}
