/*
 * Stand-in for the maker's jisp.base report framework (not available): sends one plain mail through the
 * SMTP server at the given host and port, with javax.mail.
 */
package jisp.base.report.server;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSend
{
	private final Properties properties = new Properties();
	private String from;
	private String to;
	private String subject;
	private String msgText;
	private String contentType;

	public MailSend(String smtpHost, String smtpPort)
	{
		properties.put("mail.smtp.host", smtpHost);
		properties.put("mail.smtp.port", smtpPort);
		properties.put("mail.smtp.connectiontimeout", "10000");
		properties.put("mail.smtp.timeout", "10000");
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setMsgText(String msgText)
	{
		this.msgText = msgText;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void send() throws MessagingException
	{
		if (to == null || to.trim().length() == 0)
			throw new MessagingException("No recipient");
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject);
		message.setContent(msgText, contentType);
		Transport.send(message);
	}
}
