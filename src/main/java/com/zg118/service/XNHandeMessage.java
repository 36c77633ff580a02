package com.zg118.service;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * The messages carried in push frames. Each one knows its CommandID and turns itself into the
 * frame's payload and back; XNFrameManager adds the frame header.
 */
public class XNHandeMessage {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static class XNProtocolBase {
		public int CommandID;
		public byte[] Source = new byte[0];
		public byte[] Target = new byte[0];

		public byte[] getBody() {
			return new byte[0];
		}

		public void setBody(byte[] body) {
		}
	}

	/**
	 * Login frame, the first one sent after connecting: body "user,pass" in UTF-8, Source the user.
	 */
	public static class XNSocketLoginUser extends XNProtocolBase {
		public static final int COMMAND_ID = 1001;
		public String User = "";
		public String Pass = "";

		public XNSocketLoginUser(String user, String pass) {
			CommandID = COMMAND_ID;
			setPayload(user, pass);
		}

		public void setPayload(String user, String pass) {
			User = user;
			Pass = pass;
			Source = user.getBytes(UTF8);
		}

		@Override
		public byte[] getBody() {
			return (User + "," + Pass).getBytes(UTF8);
		}
	}

	/**
	 * Terminal data: the body is the raw Message bytes.
	 */
	public static class XNSocketMessage extends XNProtocolBase {
		public static final int COMMAND_ID = 16842754;
		public XNProtocolMessage.XNTerminalData mMessage;

		public XNSocketMessage() {
			CommandID = COMMAND_ID;
		}

		@Override
		public byte[] getBody() {
			if (mMessage == null || mMessage.Message == null)
				return new byte[0];
			return mMessage.Message;
		}

		@Override
		public void setBody(byte[] body) {
			mMessage = new XNProtocolMessage.XNTerminalData();
			mMessage.Message = body;
		}
	}

	/**
	 * Chat or push message: the body is an int32 Command followed by the Message bytes; bit 0 of
	 * Command marks UTF-8 text.
	 */
	public static class XNChatMessage extends XNProtocolBase {
		public static final int COMMAND_ID = 1004;
		public XNProtocolMessage.XNMessageData mMessage;

		public XNChatMessage() {
			CommandID = COMMAND_ID;
		}

		@Override
		public byte[] getBody() {
			byte[] tmpMessage = new byte[0];
			int tmpCommand = 0;
			if (mMessage != null) {
				tmpCommand = mMessage.Command;
				if (mMessage.Message != null)
					tmpMessage = mMessage.Message;
			}
			return ByteBuffer.allocate(4 + tmpMessage.length).putInt(tmpCommand)
					.put(tmpMessage).array();
		}

		@Override
		public void setBody(byte[] body) {
			mMessage = new XNProtocolMessage.XNMessageData();
			mMessage.MakeDate = new Date();
			ByteBuffer tmpBuffer = ByteBuffer.wrap(body);
			if (tmpBuffer.remaining() >= 4)
				mMessage.Command = tmpBuffer.getInt();
			mMessage.Message = new byte[tmpBuffer.remaining()];
			tmpBuffer.get(mMessage.Message);
		}
	}

	/**
	 * A received frame: for XNChatMessage and XNSocketMessage, Payload is the decoded message with the
	 * frame's Source and Target; otherwise null.
	 */
	public static class XNFramePacket {
		public int CommandID;
		public Object Payload;
	}
}
