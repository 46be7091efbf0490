/*
 * Shows the result of a coupon write-off: the coupon image and name, then either the success
 * details or the failure area. create stores the outcome flag, image path, coupon name, an
 * optional result DTO and an error message in the arguments. onViewCreated reads these back and
 * makes the matching success or failure containers visible. The back button pops the activity's
 * whole fragment back stack, and missing arguments do the same after a toast.
 */
package com.cysario.fly.order.ordercontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.cysario.fly.ProgressFragment
import com.cysario.fly.app.image.ImageLoader
import com.cysario.fly.order.ordercontent.model.WriteOffResultDTO
import com.teldebex.e7plife.R
import com.teldebex.e7plife.binding.AbstractOrderWriteOffResultBinding

/**
 *   核銷資訊結果
 */
class WriteOffResultFragment: ProgressFragment() {

    companion object {
        fun create(
            isSuccess : Boolean,
            mainImagePath:String,
            couponName : String,
            dto: WriteOffResultDTO? = null,
            message: String = ""): WriteOffResultFragment {
            val argument = Bundle()
            val fragment = WriteOffResultFragment()
            argument.putBoolean("isSuccess",isSuccess)
            argument.putString("mainImagePath",mainImagePath)
            argument.putString("couponName",couponName)
            // The DTO is stored only when it is given. A success result without it shows the
            // data-error toast instead of the details.
            if(dto != null) {
                argument.putSerializable("resultData",dto)
            }
            // The message is always stored and is empty by default.
            argument.putString("errorMessage",message)
            fragment.arguments = argument
            return fragment
        }
    }

    /**
     * Assigned in onCreateView, which runs before onViewCreated uses it.
     */
    private lateinit var binding : AbstractOrderWriteOffResultBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AbstractOrderWriteOffResultBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnOrderWriteOffBackToDetail.setOnClickListener() {
            // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack, not
            // just this fragment.
            requireActivity().supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        if(arguments != null) {
            // A missing key gives false or an empty string, so the screen shows the failure layout
            // with a blank name.
            val isSuccess = arguments?.getBoolean("isSuccess")?:false
            val mainImagePath = arguments?.getString("mainImagePath")?:""
            val couponName = arguments?.getString("couponName")?:""
            // full_img_loading is the placeholder shown while the image loads.
            ImageLoader().loadUrlSimple(getContext(),mainImagePath,binding.ivOrderWriteOffResultMainImage,R.drawable.full_img_loading,false)
            binding.tvOrderWriteOffResultCouponName.text = couponName

            if(isSuccess) {
                // The safe cast gives null when the key is missing or holds another type, which
                // leads to the toast below.
                val resultData = arguments?.getSerializable("resultData") as? WriteOffResultDTO
                if(resultData!= null) {
                    binding.conOrderWriteOffTopAreaSuccess.visibility = View.VISIBLE
                    binding.conOrderWriteOffDescriptionSuccess.visibility = View.VISIBLE
                    binding.txtOrderContentDate.text = resultData.usedDate
                    binding.txtOrderContentStore.text = resultData.verifyStore
                    binding.txtOrderContentUsed.text = resultData.verifyCount.toString()
                } else {
                    Toast.makeText(getContext(), "核銷資料錯誤", Toast.LENGTH_SHORT).show()
                }

            } else {
                binding.conOrderWriteOffTopAreaFailed.visibility = View.VISIBLE
                binding.conOrderWriteOffDescriptionFailed.visibility = View.VISIBLE
                val message = arguments?.getString("errorMessage")?: ""
                if(message.isNotEmpty()) {
                }
            }

        } else {
            Toast.makeText(getContext(), "資料錯誤", Toast.LENGTH_SHORT).show()
            // Safe calls are used because the fragment may already be detached from its activity
            // here.
            activity?.supportFragmentManager?.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
