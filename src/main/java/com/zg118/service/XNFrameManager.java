package com.zg118.service;

import java.nio.ByteBuffer;

/**
 * Builds push frames and hands them to the client's send queue, so it may be called on the main
 * thread. Frame layout, integers big-endian:
 * int32 Length (bytes after this field), int32 CommandID, uint16 + Source, uint16 + Target,
 * payload.
 */
public class XNFrameManager {
	public static final int MAX_LENGTH = 1024 * 1024;

	public XNFrameManager() {
	}

	/**
	 * A null client means the service's own connection. The frame is dropped when it is not
	 * connected.
	 */
	public byte[] MakeMessageFrame(XNTCPClient aClient, XNHandeMessage.XNProtocolBase aMessage) {
		byte[] tmpBody = aMessage.getBody();
		int tmpLength = 4 + 2 + aMessage.Source.length + 2 + aMessage.Target.length + tmpBody.length;
		ByteBuffer tmpFrame = ByteBuffer.allocate(4 + tmpLength);
		tmpFrame.putInt(tmpLength);
		tmpFrame.putInt(aMessage.CommandID);
		tmpFrame.putShort((short) aMessage.Source.length);
		tmpFrame.put(aMessage.Source);
		tmpFrame.putShort((short) aMessage.Target.length);
		tmpFrame.put(aMessage.Target);
		tmpFrame.put(tmpBody);
		if (aClient == null)
			aClient = XNService.getTCPClient();
		aClient.SendData(tmpFrame.array());
		return tmpFrame.array();
	}

	/**
	 * Decodes the bytes that follow the Length field. Commands other than XNChatMessage's and
	 * XNSocketMessage's give a packet with a null Payload.
	 */
	public static XNHandeMessage.XNFramePacket ParseFrame(byte[] aFrame) {
		ByteBuffer tmpBuffer = ByteBuffer.wrap(aFrame);
		XNHandeMessage.XNFramePacket tmpPacket = new XNHandeMessage.XNFramePacket();
		tmpPacket.CommandID = tmpBuffer.getInt();
		byte[] tmpSource = new byte[tmpBuffer.getShort() & 0xffff];
		tmpBuffer.get(tmpSource);
		byte[] tmpTarget = new byte[tmpBuffer.getShort() & 0xffff];
		tmpBuffer.get(tmpTarget);
		byte[] tmpBody = new byte[tmpBuffer.remaining()];
		tmpBuffer.get(tmpBody);

		XNHandeMessage.XNProtocolBase tmpMessage = null;
		if (tmpPacket.CommandID == XNHandeMessage.XNChatMessage.COMMAND_ID)
			tmpMessage = new XNHandeMessage.XNChatMessage();
		else if (tmpPacket.CommandID == XNHandeMessage.XNSocketMessage.COMMAND_ID)
			tmpMessage = new XNHandeMessage.XNSocketMessage();
		if (tmpMessage != null) {
			tmpMessage.Source = tmpSource;
			tmpMessage.Target = tmpTarget;
			tmpMessage.setBody(tmpBody);
		}
		tmpPacket.Payload = tmpMessage;
		return tmpPacket;
	}
}
