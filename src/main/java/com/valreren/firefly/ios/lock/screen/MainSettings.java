package com.valreren.firefly.ios.lock.screen;

/**
 * Settings of this app. publisherName is the market publisher that openPublisherPage searches for.
 */
public final class MainSettings {
	public static String publisherName = "YOUR-PUBLISHER-NAME";
}
