package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import mobi.eldaren.network.PublishPostService;

/**
 * File stream that updates the upload notification as bytes are read.
 */
final class PublishPostTask$1 extends FileInputStream {
	
	final PublishPostTask task;
	final long contentLength;
	
	PublishPostTask$1(PublishPostTask task1, File file, long contentLength1)
		throws FileNotFoundException {
		
		super(file);
		
		task = task1;
		contentLength = contentLength1;
	}
	double bytesRead;

	/**
	 * Only this overload reports progress; the offset-count read below passes through unchanged.
	 */
	public int read(byte buffer[])
		throws IOException {
		
		int readCount = super.read(buffer);
		bytesRead = bytesRead + (double)readCount;
		// 512 KB read of 1024 KB gives 50; above 99 the bar turns indeterminate.
		double progress = (bytesRead / (double)contentLength) * 100D;
		PublishPostService.getNotificationBuilder(task.service).setProgress(100, (int)progress, progress > 99D);
		PublishPostService.getNotificationManager(task.service).notify(PublishPostService.getNotificationId(task.service), PublishPostService.getNotificationBuilder(task.service).build());
		return readCount;
	}

	public int read(byte buffer[], int offset, int count)
		throws IOException {
		int readCount = super.read(buffer, offset, count);
		return readCount;
	}

}
