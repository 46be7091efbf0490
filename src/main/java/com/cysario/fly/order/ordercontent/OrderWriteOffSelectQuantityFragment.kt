/*
 * Lets the user choose how many of a coupon's available codes to write off, then opens either a QR
 * scanner or a coupon-code list limited to that count. newInstance stores the CouponDataDTO in the
 * arguments under "couponData", and the view and scan code read it back from there. onViewCreated
 * fills the views and attaches the plus and minus listeners, which change selectedQuantity and
 * enable or disable the buttons to keep it between 1 and availableCouponCount. Opening the scanner
 * needs camera permission: if it is missing, a dialog asks with code 7937, and
 * onRequestPermissionsResult repeats the same navigation once permission is granted.
 */
package com.cysario.fly.order.ordercontent

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.cysario.fly.ProgressFragment
import com.cysario.fly.app.image.ImageLoader
import com.cysario.fly.app.utility.FragmentUtils
import com.cysario.fly.callback.ResultListener
import com.cysario.fly.order.model.OrderDTO
import com.cysario.fly.order.ordercontent.couponcode.OrderCodeListFragment
import com.cysario.fly.order.ordercontent.model.CouponDataDTO
import com.teldebex.e7plife.R
import com.teldebex.e7plife.binding.AbstractOrderWriteOffSelectQuantityBinding

class OrderWriteOffSelectQuantityFragment : ProgressFragment(), ResultListener {
    private lateinit var binding: AbstractOrderWriteOffSelectQuantityBinding
    /**
     * Number of codes chosen; it starts at 1 and is passed on to the scan or code-list screen.
     */
    private var selectedQuantity = 1

    companion object {
        @JvmStatic
        fun newInstance(data: CouponDataDTO): OrderWriteOffSelectQuantityFragment {
            return OrderWriteOffSelectQuantityFragment().apply {
                val bundle = Bundle()
                // This key must match the reads in onViewCreated, startQrScan and
                // onRequestPermissionsResult.
                bundle.putSerializable("couponData", data)
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The listeners read binding through their fragment reference, so they only work once this
        // has run.
        binding = AbstractOrderWriteOffSelectQuantityBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Matches the code passed to requestPermissions in showCameraPermissionDialog; other
        // request codes are ignored.
        if (requestCode == 7937) {
            // An empty result or a denial leaves the user on this screen without navigating.
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses a non-null cast, so "couponData" must be in the arguments or this
                    // throws.
                    FragmentUtils.replaceFragment(activity, pendingCount,
                        WriteOffScanFragment.newInstance(arguments?.getSerializable("couponData") as CouponDataDTO, selectedQuantity).apply {
                            this.setPendingCount(this@OrderWriteOffSelectQuantityFragment.pendingCount)
                        }, getString(R.string.write_off_select_title))
                    setActionBarSubtitle(getString(R.string.qrcode_scanner))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the choice so a recreated view starts at 1, which matches the button states set
        // in onViewCreated.
        selectedQuantity = 1
    }

    /**
     * 初始化按鈕
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A safe cast, so a missing or wrong argument shows the error toast instead of crashing.
        val dto = arguments?.getSerializable("couponData") as? CouponDataDTO
        if (dto != null) {
            ImageLoader().loadUrlSimple(context, dto.mainImagePath, binding.ivOrderdetailMain, R.drawable.full_img_loading, false)
            binding.tvOrderWriteOffTitle.text = dto.couponName
            binding.tvOrderWriteOffBuyDay.text = String.format(getString(R.string.order_buy_time_format), dto.buyDate)
            binding.tvOrderWriteOffAvailableTimeValue.text = String.format(getString(R.string.order_write_off_use_time), dto.useStartDate, dto.useEndDate)
            binding.tvOrderWriteSelectCount.text = dto.availableCouponCount.toString()
            // 數量減少
            binding.imageOrderWriteReduceCount.setOnClickListener(DecreaseClickListener(dto, this))
            // 數量增加
            binding.imageOrderWriteAddCount.setOnClickListener(IncreaseClickListener(dto, this))

            // 開啟掃碼
            binding.btnOrderWriteOpenScanner.setOnClickListener { startQrScan() }

            // 查看所有快速核銷的憑證
            binding.tvOrderWriteOffShowCouponCode.setOnClickListener(AvailableCouponClickListener(dto,this@OrderWriteOffSelectQuantityFragment))

            // With exactly one code, 1 is already the maximum, so plus starts disabled.
            if (dto.availableCouponCount == 1) {
                binding.imageOrderWriteAddCount.isEnabled = false
            }
            // The count starts at 1, the minimum, so minus always starts disabled.
            binding.imageOrderWriteReduceCount.isEnabled = false
        } else {
            Toast.makeText(context, "資料錯誤", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Passes selectedQuantity so the list screen is capped at the chosen count.
     */
    fun showAvailableCoupons(availableCoupon: ArrayList<OrderDTO>) {
        FragmentUtils.replaceFragment(activity, pendingCount,
            OrderCodeListFragment.newInstanceWithMax(availableCoupon, selectedQuantity, pageTheme), getString(R.string.write_off_select_title))
        setActionBarSubtitle(getString(R.string.write_off_check_coupon_title))
    }

    fun startQrScan() {
        // Throws if the fragment is not attached to an activity.
        val activity = this.activity!!
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Gives the scanner the chosen quantity and this fragment's pendingCount, both in the
            // replace call and on the new fragment.
            FragmentUtils.replaceFragment(activity, pendingCount,
                WriteOffScanFragment.newInstance(arguments?.getSerializable("couponData") as CouponDataDTO, selectedQuantity).apply {
                    this.setPendingCount(this@OrderWriteOffSelectQuantityFragment.pendingCount)
                }, getString(R.string.write_off_select_title))
            setActionBarSubtitle(getString(R.string.qrcode_scanner))
        } else {
            // 加裝"是否要開啟相機權限"的彈窗
            showCameraPermissionDialog()
        }
    }

    // 點擊後彈出申請權限的dialog
    private fun showCameraPermissionDialog() {
        context?.let {
            AlertDialog.Builder(it)
                .apply {
                    this.setMessage(getString(R.string.write_off_permission_request_message))
                    this.setPositiveButton(getString(R.string.write_off_permission_confirm)) {
                        di, _ ->
                            di.dismiss()
                            // The answer arrives in onRequestPermissionsResult under the same
                            // code.
                            requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                7937
                            )
                    }
                    this.setNegativeButton(getString(R.string.btn_cancel), DismissClickListener)
                    // Without cancel, the user must press one of the two buttons to close the
                    // dialog.
                    this.setCancelable(false)
                }.show()
        }
    }

    /**
     * Holds the fragment so it can reach its private state. Example with availableCouponCount 3:
     * the first tap gives 2 and enables minus, and the second tap gives 3 and disables plus.
     */
    private class IncreaseClickListener(val dto: CouponDataDTO, val fragment: OrderWriteOffSelectQuantityFragment): View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.selectedQuantity += 1
            fragment.binding.tvOrderWriteSelectNumber.text = fragment.selectedQuantity.toString()
            // Uses equality, so the limit depends on plus being disabled at the exact maximum.
            if (fragment.selectedQuantity == dto.availableCouponCount) {
                v?.isEnabled = false
            }
            if (fragment.selectedQuantity > 1) {
                fragment.binding.imageOrderWriteReduceCount.isEnabled = true
            }

        }
    }

    /**
     * Mirrors IncreaseClickListener. Example with availableCouponCount 3: going from 3 to 2
     * re-enables plus, and going from 2 to 1 disables minus.
     */
    private class DecreaseClickListener(val dto: CouponDataDTO, val fragment: OrderWriteOffSelectQuantityFragment): View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.selectedQuantity -= 1
            fragment.binding.tvOrderWriteSelectNumber.text = fragment.selectedQuantity.toString()
            if (fragment.selectedQuantity <= 1) {
                v?.isEnabled = false
            }
            // Any value below the maximum makes plus usable again.
            if (fragment.selectedQuantity < dto.availableCouponCount) {
                fragment.binding.imageOrderWriteAddCount.isEnabled = true
            }
        }
    }

    private class AvailableCouponClickListener(val dto: CouponDataDTO, val fragment: OrderWriteOffSelectQuantityFragment): View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.showAvailableCoupons(dto.availableCoupon)
        }
    }

    /**
     * Stateless, so one shared object can serve every dialog's cancel button.
     */
    private object DismissClickListener: DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            di?.dismiss()
        }
    }
}
