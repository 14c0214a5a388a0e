/* Stand-in for the WeChat SDK's WXMediaMessage: title, description, thumb and the shared object. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Writes lossless PNG, where the WeChat SDK writes JPEG at quality 85.
	 */
	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		thumbData = out.toByteArray();
	}

	@Override
	public String toString() {
		return "{title=" + title + " description=" + description + " thumbData=" + (thumbData == null ? 0 : thumbData.length)
				+ " bytes " + mediaObject + "}";
	}
}
