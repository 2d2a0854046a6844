package com.vivo.transfer.util;

/**
 * The chat screens' voice-message player; the chat screen base only keeps one.
 */
public class RecordPlayer {
}
