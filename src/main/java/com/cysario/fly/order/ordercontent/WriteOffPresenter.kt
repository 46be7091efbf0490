/*
 * Sends a write-off request through the controller and turns its callback into exactly one view
 * call, showWriteOffResult or writeOffError. The view and controller are fixed at construction,
 * and onComplete releases the controller when the caller finishes.
 */
package com.cysario.fly.order.ordercontent

import com.cysario.fly.callback.Runnable2
import com.cysario.fly.common.model.ResponseInfo
import com.cysario.fly.order.ordercontent.model.WriteOffController
import com.cysario.fly.order.ordercontent.model.WriteOffResultDTO

class WriteOffPresenter(private val view: WriteOffView, private val api: WriteOffController) : Runnable2 {

    fun getView(): WriteOffView {
        return view
    }

    fun writeOff(orderGuid: String, count: Int, code: String) {
        api.writeOff(orderGuid, count, code, object : WriteOffController.WriteOffListener {
            override fun onSuccess(status: Int, data: WriteOffResultDTO?, msg: String?, info: ResponseInfo?) {
                // Success needs both status 1000 and a non-null body; a 1000 with null data, any
                // other status, and onFailure all reach writeOffError, with an empty message when
                // msg is null.
                if(status == 1000 && data != null) {
                    getView().showWriteOffResult(data)
                } else {
                    getView().writeOffError(msg ?: "")
                }
            }
            override fun onFailure(code: Int, type: Int, target: Void?, msg: String?) {
                getView().writeOffError(msg ?: "")
            }
        })

    }

    // Lets go of the request when the scan screen ends.
    override fun onComplete() {
        api.release()
    }
}
