package com.vivo.transfer.chat;

/**
 * A chat message being sent; the chat screens keep one as their pending message.
 */
public class ChatMessage {
}
