// Stand-in for the Easemob chat SDK image body (com.easemob.chat.ImageMessageBody): the picture's local file.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	private final File localFile;

	public ImageMessageBody(File localFile) {
		this.localFile = localFile;
	}

	public String getLocalUrl() {
		return localFile.getPath();
	}
}
