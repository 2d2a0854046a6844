package com.vivo.transfer.adapter;

/**
 * The chat screens' message list adapter; the chat screen base only keeps one.
 */
public class ChatMessageAdapter {
}
