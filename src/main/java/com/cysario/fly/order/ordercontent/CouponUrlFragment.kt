/*
 * Shows a coupon's entries as swipeable pages, each with the coupon name, an optional page counter
 * and a WebView that loads that entry's coupon URL. newInstance packs the coupon data and a page
 * count into the fragment arguments. onViewCreated reads the data back and installs the inner
 * CouponPagerAdapter on the ViewPager, and the adapter reads the count from those same arguments.
 * The count, not the size of availableCoupon, decides how many pages exist, so every position from
 * 0 to count−1 needs an entry in availableCoupon.
 */
package com.cysario.fly.order.ordercontent

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cysario.fly.ProgressFragment
import com.cysario.fly.order.ordercontent.model.CouponDataDTO
import com.teldebex.e7plife.R

class CouponUrlFragment: ProgressFragment(){

    companion object {
        @JvmStatic
        fun newInstance(couponList : CouponDataDTO,count: Int) : CouponUrlFragment{
            val argument = Bundle()
            val fragmnet = CouponUrlFragment()

            argument.putSerializable("ARGUMENT_DATA",couponList)
            // getCount reads this key with exactly the same spelling, including its lowercase
            // final letter; if the key does not match, the page count falls back to 1.
            argument.putInt("ARGUMENTS_SELECT_COUNt",count)
            fragmnet.arguments = argument

            return fragmnet
        }
    }

    /**
     * Declared inner so it can reach the fragment's arguments and context.
     */
    inner class CouponPagerAdapter(private val data : CouponDataDTO) : PagerAdapter() {


        override fun getCount(): Int {
            // The count is 1 when the arguments or the key are missing; a stored count of 3 gives
            // three pages.
            return arguments?.getInt("ARGUMENTS_SELECT_COUNt",1)?:1
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page's key object is the inflated view returned by instantiateItem.
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val viewHolder = View.inflate(getContext(), R.layout.order_url_coupon_item, null)
            viewHolder.findViewById<TextView>(R.id.txt_coupon_name)!!.setText(data.couponName)
            // The counter label appears only when there are several pages; otherwise the count
            // TextView keeps the visibility set in its layout.
            if (getCount() > 1) {
                val sb = StringBuffer()
                sb.append("第")
                sb.append(position + 1)
                sb.append("份  共")
                sb.append(getCount())
                sb.append("份(請左右滑動切換條碼)")
                val value = SpannableStringBuilder(sb)
                // For position 1 of 12 the text is "第2份  共12份(請左右滑動切換條碼)". "第" is at index 0, so
                // this span covers index 1 to 2, which is "2". The next span starts after "共" at
                // index 5 and covers "12" at index 6 to 8.
                value.setSpan(
                    ForegroundColorSpan(Color.RED),
                    sb.indexOf("第") + 1,
                    sb.indexOf("第") + 1 + (position + 1).toString().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                value.setSpan(
                    ForegroundColorSpan(Color.RED),
                    sb.indexOf("共") + 1,
                    sb.indexOf("共") + 1 + getCount().toString().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                // Everything from "(" to the end is colored red here and shrunk to 80% by the next
                // span.
                value.setSpan(
                    ForegroundColorSpan(Color.RED),
                    sb.indexOf("("),
                    sb.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                value.setSpan(
                    RelativeSizeSpan(0.8f),
                    sb.indexOf("("),
                    sb.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                viewHolder.findViewById<TextView>(R.id.txt_coupon_count)!!.setText(value)
                viewHolder.findViewById<TextView>(R.id.txt_coupon_count)!!.visibility = View.VISIBLE
            }
            val webSettings = viewHolder.findViewById<WebView>(R.id.url_coupon_webview)!!.settings
            webSettings.javaScriptEnabled = true
            webSettings.setSupportZoom(true)
            webSettings.builtInZoomControls = true
            webSettings.domStorageEnabled = true
            webSettings.blockNetworkImage = false

            webSettings.loadWithOverviewMode = true

            // The page loads the URL of the availableCoupon entry at the same position.
            viewHolder.findViewById<WebView>(R.id.url_coupon_webview)!!.loadUrl(data.availableCoupon[position].couponUrl)

            // The view is both added and returned, so destroyItem can remove it and
            // isViewFromObject can match it.
            container.addView(viewHolder)
            return viewHolder
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(`obj` as View)
        }
    }

/**
 * Set in onViewCreated; if it stays null, the pager gets no adapter.
 */
private var couponData: CouponDataDTO? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.order_url_coupon_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        arguments?.let {
            // Reads the DTO that newInstance stored under the same key.
            couponData  = it.getSerializable("ARGUMENT_DATA") as CouponDataDTO
        }
        couponData?.let{
            view.findViewById<ViewPager>(R.id.url_coupon_viewpager)!!.adapter = CouponPagerAdapter(it)
            // The pager keeps up to three pages on each side of the current one, so nearby
            // WebViews are not rebuilt on every swipe.
            view.findViewById<ViewPager>(R.id.url_coupon_viewpager)!!.offscreenPageLimit = 3
        }

    }
}
