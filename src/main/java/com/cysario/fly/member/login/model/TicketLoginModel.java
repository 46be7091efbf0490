/*
 * Declares the ticket-login model as a presenter whose callback receives LoginDTO loads.
 */
package com.cysario.fly.member.login.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface TicketLoginModel extends Presenter<TicketLoginModel.TicketLoginCallback> {
    interface TicketLoginCallback extends LoadCallback<LoginDTO> {

    }
}
