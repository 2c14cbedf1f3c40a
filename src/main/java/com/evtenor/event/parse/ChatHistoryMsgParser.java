/*
 * Registers its single instance as the listener for event id 341 on the first getInstance call.
 * update matches that id but performs no work on it, so received events change no state.
 */
package com.evtenor.event.parse;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;

public class ChatHistoryMsgParser implements EventUpdateListener
{
    private static ChatHistoryMsgParser instance;
    private String TAG = getClass().getSimpleName();
    private final int PAGE_COUNT = 15;

    public static ChatHistoryMsgParser getInstance()
    {
        if (instance == null)
        {
            instance = new ChatHistoryMsgParser();
        }
        return instance;
    }

    /**
     * The constructor is private, so registration happens once, on the first getInstance call.
     */
    private ChatHistoryMsgParser()
    {
        EventCenter.addEventUpdateListener((short) 341, this);
    }

    @Override
    public void update(Event event)
    {
        short id = event.getId();
        switch (id)
        {
            case 341:
                break;
        }
    }
}
