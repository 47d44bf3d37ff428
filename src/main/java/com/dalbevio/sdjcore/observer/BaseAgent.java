/*
 * Keeps a list of Android Handlers and sends each one its own copy of a message. Subclasses decide
 * when to start and stop producing events, and call broadcastMsg to pass them out. The list is
 * locked while registering, removing and broadcasting, and it holds each handler at most once,
 * compared by identity.
 */
package com.dalbevio.sdjcore.observer;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public abstract class BaseAgent {

    private ArrayList<Handler> mCallbacks;

    protected BaseAgent() {
        mCallbacks = new ArrayList<Handler>();
    }

    public abstract void startListening();

    protected abstract void stopListening();

    public void registerListener(Handler listener) {

        if (listener != null) {
            synchronized (mCallbacks) {
                for (Handler h : mCallbacks) {
                    if (h == listener) {
                        return;
                    }
                }
                mCallbacks.add(listener);
            }
        }
    }

    public void unregister(Handler listener) {
        synchronized (mCallbacks) {
            for (int i = 0; i < mCallbacks.size(); i++) {
                if (mCallbacks.get(i) == listener) {
                    mCallbacks.remove(i);
                    break;
                }
            }
        }
    }

    protected void broadcastMsg(Message msg) {
        synchronized (mCallbacks) {
            for (Handler h : mCallbacks) {
                // Each handler gets its own Message from Message.obtain, because one Message
                // instance can sit in only one queue at a time.
                h.sendMessage(Message.obtain(msg));
            }
        }
    }
}
