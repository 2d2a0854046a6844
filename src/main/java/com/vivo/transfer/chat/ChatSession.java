package com.vivo.transfer.chat;

/**
 * A chat with one peer; the chat screens keep their current one.
 */
public class ChatSession {
}
