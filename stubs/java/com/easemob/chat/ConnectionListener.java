package com.easemob.chat;

/**
 * Stand-in for the chat SDK's connection callback (the SDK is served by no registry here): only
 * the five methods that DemoApplication.MyConnectionListener overrides. Nothing in this build
 * calls them.
 */
public interface ConnectionListener {
	void onConnected();

	void onDisConnected(String error);

	void onConnecting(String progress);

	void onReConnected();

	void onReConnecting();
}
