/*
 * commons-fileupload calls update while it reads a request, and each call overwrites all three
 * fields, so the getters give the latest reported progress.
 */
package aldenia.net.transmit;

import org.apache.commons.fileupload.ProgressListener;

/**
 * [用途]上传进度，存于session的upload_status
 */
public class UploadStatus implements ProgressListener {
	/** 已读取字节数 */
	private long bytesRead;
	/** 总字节数 */
	private long contentLength;
	/** 当前表单项序号 */
	private int items;

	public void update(long bytesRead, long contentLength, int items) {
		this.bytesRead = bytesRead;
		this.contentLength = contentLength;
		this.items = items;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	public long getContentLength() {
		return contentLength;
	}

	public int getItems() {
		return items;
	}
}
