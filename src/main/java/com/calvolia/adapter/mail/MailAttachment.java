/*
 * Read by MailSender.sendAttachment, which treats a null type as application/octet-stream.
 */
package com.calvolia.adapter.mail;

/**
 * A file to send by mail, with its MIME type.
 */
public class MailAttachment {
	public final String path;
	public final String type;

	public MailAttachment(String path, String type) {
		this.path = path;
		this.type = type;
	}
}
