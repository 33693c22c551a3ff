package com.calvolia.net;

/**
 * The settings of a push connection.
 */
public class TelecomConfig {
}
