package com.zg118.service;

/**
 * Receives the text of every pushed 1004 message whose Command marks text; XNService calls it on
 * the main thread.
 */
public interface IXNService {
	void getRecvData(String text);
}
