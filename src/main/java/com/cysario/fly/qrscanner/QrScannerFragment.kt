/*
 * Shows the QR scanner screen and turns each scan result into navigation. handleScanResult first
 * asks DeepLinkUtils for an app intent, falls back to WebViewActivity for URLs on the app's own
 * host, and otherwise shows a toast and resumes scanning. The My QR code button swaps in
 * MyQrCodeFragment with the same theme and pendingCount.
 */
package com.cysario.fly.qrscanner

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.cysario.fly.WebViewActivity
import com.cysario.fly.app.utility.DeepLinkUtils
import com.cysario.fly.app.utility.FragmentUtils
import com.cysario.fly.workflow.BaseFragment
import com.teldebex.e7plife.R
import com.teldebex.e7plife.binding.AbstractQrScannerBinding

class QrScannerFragment : BaseFragment() {

    private var toast: Toast? = null
    private lateinit var binding: AbstractQrScannerBinding

    companion object {
        @JvmStatic
        fun newInstance(pageTheme: Int): QrScannerFragment {
            val fragment = QrScannerFragment()
            fragment.pageTheme = pageTheme
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AbstractQrScannerBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 設置我的QR碼按鈕
        binding.tvMyQrcodeQrcode.setOnClickListener {
            val myQrCodeFragment = com.cysario.fly.myqrcode.MyQrCodeFragment.newInstance(-1, pageTheme)
            myQrCodeFragment.pendingCount = pendingCount
            FragmentUtils.replaceFragmentNoHistory(activity, pendingCount, myQrCodeFragment)
        }
    }

    private fun showToast(text: String) {
        // Cancelling the previous toast keeps rapid failed scans from queueing several messages.
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT).apply { show() }
    }

    // BaseFragment Contract Override
    override fun handleScanResult(scannerResult: String) {
        var intent: Intent? = DeepLinkUtils.getIntentFromUrlWithFlags(activity, scannerResult, true, true)

        // 如果沒有找到 深層連結，可以優先使用 WebView 開啟網址
        if (intent == null && DeepLinkUtils.isOurHostUrl(scannerResult)) {
            intent = Intent(activity, WebViewActivity::class.java)
            // The scanned URL is sent both as url and as external_url, with is_external set.
            intent.putExtra("url", scannerResult)
            intent.putExtra("is_external", true)
            intent.putExtra("external_url", scannerResult)
        }

        if (intent != null) {
            // The hosting activity is finished before the chosen screen starts, so back does not
            // return to the scanner.
            activity?.finish()
            startActivity(intent)
        } else {
            val responseStr = getString(R.string.qrscanner_unsupport)
            showToast(responseStr)
            // Only the unsupported case keeps the scanner running for another try.
            resumeScanning()
        }
    }
}
