/*
 * Holds messages back while paused. handleMessage passes each message to onMessage normally, but
 * while paused it stores copies of those the subclass accepts in shouldQueue and drops the rest.
 * resume then resends the stored copies in arrival order through this same handler, so they return
 * through handleMessage.
 */
package com.cysario.fly.widget;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * 佇列處理類別
 */

public abstract class QueueingHandler extends Handler {
  final Vector<Message> pending = new Vector();
  private boolean paused;
  
  public final void clearPending() {
    pending.clear();
    // Also unpauses, so the handler returns to immediate delivery with nothing held back.
    paused = false;
  }
  
  public final void pause() {
    paused = true;
  }
  
  protected abstract void onMessage(Message message);
  
  public final void resume() {
    // The flag is cleared first so the resent messages reach onMessage; if pause is called again
    // before they arrive, they are queued again.
    paused = false;
    
    while (pending.size() > 0) {
      Message messageToBeQueued = pending.elementAt(0);
      pending.removeElementAt(0);
      sendMessage(messageToBeQueued);
    }
  }
  
  protected abstract boolean shouldQueue(Message message);
  
  @Override
  public void handleMessage(Message message) {
    if (paused) {
      if (shouldQueue(message)) {
        Message messageToBeQueued = new Message();
        // A copy is kept because the Looper recycles the original Message once handleMessage
        // returns.
        messageToBeQueued.copyFrom(message);
        
        pending.add(messageToBeQueued);
      }
    } else {
      onMessage(message);
    }
  }
}
