package com.cysario.fly.myrfcard;

import com.cysario.fly.myrfcard.model.MyRFCardListener;
import com.cysario.fly.myrfcard.model.MyRFCardPresenterImpl;

import org.json.JSONArray;

/**
 * Saves the order of the member's cards (their user card ids as shown) on the server; the list in
 * its new order, a login request or a failure goes to the listener.
 */
public class SequenceSaveTask {
    private final MyRFCardListener listener;
    private JSONArray sequence = new JSONArray();

    public SequenceSaveTask(MyRFCardListener listener) {
        this.listener = listener;
    }

    public SequenceSaveTask setSequence(JSONArray sequence) {
        this.sequence = sequence;
        return this;
    }

    public void execute() {
        MyRFCardPresenterImpl.saveSequence(sequence, listener);
    }
}
