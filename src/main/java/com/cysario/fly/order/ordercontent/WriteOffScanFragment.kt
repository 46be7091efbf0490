/*
 * Handles a scanned QR code for writing off a coupon. handleScanResult accepts only an http or
 * https link to the app host's /App/Open path with a code in its query, vibrates, and asks the
 * user to confirm the selected count. On confirm it shows a progress dialog and passes order guid,
 * count and code to a WriteOffPresenter, which calls back showWriteOffResult or writeOffError.
 * Both callbacks hide the dialog and replace this screen with a WriteOffResultFragment.
 * newInstance stores the arguments, and onViewCreated reads them, so count, coupon and presenter
 * are unset before then.
 */
package com.cysario.fly.order.ordercontent

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Toast
import com.cysario.fly.FlyBaseActivity
import com.cysario.fly.app.Config
import com.cysario.fly.app.utility.FragmentUtils
import com.cysario.fly.order.ordercontent.model.CouponDataDTO
import com.cysario.fly.order.ordercontent.model.WriteOffControllerImpl
import com.cysario.fly.order.ordercontent.model.WriteOffResultDTO
import com.cysario.fly.workflow.BaseFragment
import com.teldebex.e7plife.R
import java.net.URL

class WriteOffScanFragment : BaseFragment(), WriteOffView {

    private var lastToast: Toast? = null
    /**
     * Count to write off, taken from arguments; 0 sends the confirm step to the error dialog
     * instead.
     */
    private var selectCount = 0
    private var couponData: CouponDataDTO? = null
    private var presenter: WriteOffPresenter? = null

    companion object {
        fun newInstance(couponData: CouponDataDTO, selectCount: Int): WriteOffScanFragment {
            return WriteOffScanFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("couponData", couponData)
                    putInt("selectCount", selectCount)
                }
            }
        }
    }

    /**
     * Cancelling the previous toast first means repeated unsupported scans replace one another
     * instead of queuing up.
     */
    private fun showToast(text: String) {
        lastToast?.cancel() // cancel old toast
        lastToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT).apply {
            show()
        }
    }

    private fun showWriteOffConfirm(code: String) {
        // A missing order guid, a count of 0 or an empty code shows only the error dialog, whose
        // single button closes the screen; setCancelable(false) leaves that button as the only way
        // out.
        if (couponData?.orderGuid.isNullOrEmpty() || selectCount == 0 || code.isEmpty()) {
            AlertDialog.Builder(context)
                .setMessage(getString(R.string.write_off_scan_result_error))
                .setPositiveButton(getString(R.string.btn_confirm), { dialog, _ ->
                    dialog.dismiss()
                    activity?.onBackPressed()
                })
                .setCancelable(false)
                .show()
        } else {
            AlertDialog.Builder(context)
                .setMessage(String.format(getString(R.string.write_off_scan_result_confirm_message), selectCount))
                .setPositiveButton(getString(R.string.btn_confirm), { dialog, _ ->
                    dialog.dismiss()
                    // The progress dialog stays up until the presenter calls showWriteOffResult or
                    // writeOffError, which both hide it.
                    activity?.let { (it as FlyBaseActivity).showProgressDialog("loading", false) }
                    // couponData cannot be null here because the guard above required a non-empty
                    // orderGuid; presenter is null only if onViewCreated has not run.
                    presenter?.writeOff(couponData!!.orderGuid ?: "", selectCount, code)
                })
                .setNegativeButton(getString(R.string.btn_cancel), { dialog, _ ->
                    dialog.dismiss()
                    activity?.onBackPressed()
                })
                .setCancelable(false)
                .show()
        }

    }

    override fun showWriteOffResult(result: WriteOffResultDTO) {
        (activity as FlyBaseActivity).hideProgressDialog()
        FragmentUtils.replaceFragment(
            activity,
            pendingCount,
            WriteOffResultFragment.create(
                isSuccess = true,
                mainImagePath = couponData?.mainImagePath ?: "",
                couponName = couponData?.couponName ?: "",
                dto = result
            ).apply {
                setPendingCount(pendingCount)
            },
            getString(R.string.qrcode_scanner)
        )
        setActionBarSubtitle(getString(R.string.write_off_result_title))
    }

    override fun handleScanResult(scannerResult: String) {
        try {
            val uri = URL(scannerResult)
            // Matching is exact: authority is host plus any port and must equal
            // Config.getAppHost(), and the path must be exactly /App/Open, or the toast below is
            // shown.
            if ((uri.protocol == "http" || uri.protocol == "https") && uri.authority == Config.getAppHost() && uri.path == "/App/Open") {
                // uri.query is null for a link without a query; the exception that follows is
                // caught below and handled like any unsupported code.
                if (uri.query.contains("code")) {
                    context?.let {
                        val vibrator = it.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            vibrator.vibrate(500)
                        }
                    }
                    // The code is the text after the first "code="; a query of code=ABC123 gives
                    // ABC123. A query that contains code but not code= has no index 1, which also
                    // lands in the catch.
                    showWriteOffConfirm(uri.query.split("code=")[1])
                    return
                }
            }
            showToast(getString(R.string.qrscanner_unsupport))
            // Scanning resumes only after a rejection; an accepted code returns early, before this
            // call.
            resumeScanning()
        } catch (e: Exception) {
            // A MalformedURLException from URL and any other exception in the checks get the same
            // toast and resume scanning.
            showToast(getString(R.string.qrscanner_unsupport))
            resumeScanning()
        }
    }

    /**
     * Same path as showWriteOffResult, but with isSuccess false, no DTO and the presenter's
     * message, which is empty when the server sent none.
     */
    override fun writeOffError(message: String) {
        (activity as FlyBaseActivity).hideProgressDialog()
        FragmentUtils.replaceFragment(
            activity,
            pendingCount,
            WriteOffResultFragment.create(
                isSuccess = false,
                mainImagePath = couponData?.mainImagePath ?: "",
                couponName = couponData?.couponName ?: "",
                dto = null,
                message = message
            ).apply {
                setPendingCount(pendingCount)
            },
            getString(R.string.qrcode_scanner)
        )
        setActionBarSubtitle(getString(R.string.write_off_result_title))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectCount = arguments?.getInt("selectCount") ?: 0
        // Requires the couponData argument that newInstance always sets; the non-null cast throws
        // if it is absent.
        couponData = arguments?.getSerializable("couponData") as CouponDataDTO
        // The presenter is created only here, with this fragment as its view and a new
        // WriteOffControllerImpl.
        presenter = WriteOffPresenter(this, WriteOffControllerImpl())
    }
}
