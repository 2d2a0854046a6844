package com.vivo.transfer.view;

/** An action picked in a chat screen's input panel, by its position. */
public interface ChatInputListener {
    void doAction(int position);
}
