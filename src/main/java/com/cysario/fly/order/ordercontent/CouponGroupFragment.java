/*
 * Shows an order's coupon image as a stack of up to five overlapping cards and animates it.
 * newInstance stores the order and two counts in the fragment arguments, and onResume waits 300 ms
 * before calling bindData. bindData reads those arguments, rebuilds the cards through
 * createImageViews and starts animRunnable. The runnable reposts itself every 30 ms on the handler
 * field: it cross-fades the front card's image and text in a four-phase cycle and slides each card
 * behind it outward to its offset. bindData and createImageViews set imageViews, imageDtos,
 * visibleCount, spacing and stepSize, and the runnable reads them.
 */
package com.cysario.fly.order.ordercontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.ordercontent.model.GFImageDTO;
import com.cysario.fly.order.widget.GFImageView;
import com.teldebex.e7plife.R;

/**
 * 遮罩显示页
 *
 */
public class CouponGroupFragment extends BaseFragment
{
    private RelativeLayout container;

    /**
     * Parallel arrays of length visibleCount: imageDtos[i] holds the animation state of card
     * imageViews[i], and index 0 is the front card.
     */
    private GFImageView[] imageViews;
    private GFImageDTO[] imageDtos;

    public interface ClickListener
    {
        void onClick2();
    }

    public void setListener(ClickListener listener)
    {
        this.listener = listener;
    }

    private ClickListener listener;

    /**
     * maxCount is stored under totalAmount and useCount under availableAmount, the keys bindData
     * reads back; lastDistance only sets the page theme.
     */
    public static CouponGroupFragment newInstance(OrderDetailDTO order, int maxCount, int useCount, int lastDistance)
    {
        CouponGroupFragment df = new CouponGroupFragment();
        df.setPageTheme(lastDistance);
        df.getArguments().putSerializable("data", order);
        df.getArguments().putInt("totalAmount", maxCount);
        df.getArguments().putInt("availableAmount", useCount);
        return df;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.order_content_coupon_group_fragment, container, false);
        setRootView(view);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!isAdded())
            return;

        // createImageViews sizes the cards from the container's getMeasuredWidth, which stays 0
        // until the view has been laid out. bindData's own isAdded check guards the case where the
        // fragment is detached by the time this runs.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                OrderDetailDTO order = (OrderDetailDTO) getArguments().getSerializable("data");
                bindData(order);
            }
        }, 300);

    }

    /**
     * Stops the frame loop first, so no pending frame runs against the arrays being cleared.
     */
    @Override
    public void onDestroy()
    {
        if (handler != null)
        {
            handler.removeCallbacks(animRunnable);
        }

        if (imageViews != null)
        {
            for (int i = 0; i < imageViews.length; i++)
            {
                imageViews[i] = null;
            }
            imageViews = null;
        }
        if (imageDtos != null)
        {
            for (int i = 0; i < imageDtos.length; i++)
            {
                imageDtos[i] = null;
            }
            imageDtos = null;
        }
        super.onDestroy();
    }

    public void bindData(OrderDetailDTO data)
    {
        if(!isAdded())
            return;

        try
        {
            String title = "";
            int totalCount = getArguments().getInt("totalAmount", 0);
            int useCount = getArguments().getInt("availableAmount", 0);
            container = (RelativeLayout) findView(R.id.rlv);

            // With a total of zero the stack is not clickable; otherwise a tap is forwarded to the
            // listener, if one is set.
            if (totalCount == 0)
                container.setOnClickListener(null);
            else
                container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)
                            listener.onClick2();
                    }
                });

            // Clamps the card count to the range 1 to 5: 8 usable coupons show 5 cards, and 0
            // still shows 1.
            visibleCount = useCount;

            // 最多疊 5 張，至少顯示 1 張
            if (visibleCount > 5)
                visibleCount = 5;
            if (visibleCount <= 0)
                visibleCount = 1;

            // Stops the running loop and removes the cards of an earlier bind before the arrays
            // are replaced, so repeated calls, one per onResume, neither pile up views nor animate
            // stale arrays.
            handler.removeCallbacks(animRunnable);
            if (imageViews != null)
                for (GFImageView old : imageViews)
                    if (old != null)
                        container.removeView(old);

            imageViews = new GFImageView[visibleCount];
            imageDtos = new GFImageDTO[visibleCount];

            // Must come after the allocation above, because createImageViews fills both arrays by
            // index.
            createImageViews(visibleCount);

            String info = data.getCouponName();
            
            if(ChannelEnum.FamilyMart.getId() == data.getGroupCouponAppChannel())
            {
            	title = getString(R.string.coupongroup_title_fm);
            } else {
            	title = getString(R.string.coupongroup_title_default);
            }


            for (int i = 0; i < visibleCount; i++)
            {
                GFImageView iv = imageViews[i];

                iv.setVisibility(View.VISIBLE);

                //背景色調
                int coupnGroupChannelColorId = R.color.cgmask_loading;
                // A card keeps the loading colour unless at least one coupon is usable and the end
                // date has not passed; only then does its colour come from the group coupon
                // channel.
                if ((0 < useCount) && (false == DateUtility.isExpired(data.getUseEndDate())))                
                	coupnGroupChannelColorId = ChannelEnum.getCouponGroupChannelColorResId(data.getGroupCouponAppChannel());
                
                iv.setBackgroundColor(getResources().getColor(coupnGroupChannelColorId));

                ImageLoader l = new ImageLoader();
                l.loadImage(getActivity(), data.getMainImagePath(), iv.imageView, R.drawable.full_img_loading, false);

                iv.setTitle(title);
                iv.setDescriptionType(0);
                iv.setAmount(useCount);
                iv.setMaxAmount(totalCount);
                iv.setDescriptionStr(info);
                iv.updateView();
            }

            // With no usable coupon the loop never starts, so the cards stay at their shared
            // starting position.
            if (useCount > 0)
                animRunnable.run();
        } catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

    private void createImageViews(int c)
    {
        try
        {
            final float SCALE_RATIO = 0.9f;
            final float OVL_RATIO = 0.15f;
            // Each card is 90% as wide as the container's measured width, and
            // GFImageView.calculateHeight gives the height for both the container and a card.
            float tw = container.getMeasuredWidth();
            float th = GFImageView.calculateHeight(tw);
            container.setLayoutParams(new RelativeLayout.LayoutParams((int) tw, (int) th));

            float sw = tw * SCALE_RATIO;

            float sh = GFImageView.calculateHeight(sw);

            float shd = th - sh;
            float swd = tw - sw;

            // spacing is 15% of the smaller leftover margin and stepSize is a tenth of spacing, so
            // card i reaches its horizontal offset spacing*i after 10*i frames. For example, a
            // 1000 px container gives sw 900 and swd 100; if shd is larger, spacing is 15 and
            // stepSize is 1.5.
            float len = shd < swd ? shd : swd;

            spacing = len * OVL_RATIO;
            stepSize = spacing / 10;

            // Moves the shared origin back by half of the final horizontal spread. With c = 3 the
            // last card ends spacing*2 to the right, so factor is spacing*1 and the fanned stack
            // is centred horizontally.
            float factor = spacing * (c / 2f - 0.5f);

            float originX = swd / 2f;
            originX = (int) originX;
            originX -= factor;

            float originY = shd / 2f;
            originY = (int) originY;
            originY -= factor;

            // Every card starts invisible at the same origin, and the animation fans them out
            // later. OldX and OldY keep that start so the runnable can compute each card's end
            // point.
            for (int i = 0; i < c; i++)
            {
                GFImageView imageView = new GFImageView(getActivity());
                imageView.setVisibility(View.INVISIBLE);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams((int) sw, RelativeLayout.LayoutParams.WRAP_CONTENT));

                GFImageDTO imageDto = new GFImageDTO();
                imageDto.DelayCount = 0;
                imageDto.COM = 0;
                imageDto.Count = 0;
                imageDto.MaxCount = 0;
                imageDto.X = 0;
                imageDto.Y = 0;

                imageView.setX(originX);
                imageView.setY(originY);

                imageDto.X = imageDto.OldX = imageView.getX();
                imageDto.Y = imageDto.OldY = imageView.getY();
                imageDto.TxtAlpha = 1;
                imageDto.ImageAlpha = 0;

                imageViews[i] = imageView;
                imageDtos[i] = imageDto;
            }

            // Cards are added from last to first, so imageViews[0] is the last child and
            // RelativeLayout draws it on top.
            for (int i = imageViews.length - 1; i >= 0; i--)
                container.addView(imageViews[i]);

        } catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Each fade moves alpha by 0.03 per frame, so going from 0 to 1 takes 34 frames, about one
     * second at 30 ms per frame.
     */
    final float ALPHA_STEP = 0.03f;
    final int FRAME_DELAY = 30;
    int visibleCount = 0;

    /**
     * This handler is bound to the looper of the thread that constructs the fragment. The same
     * instance must both post and remove animRunnable, or removeCallbacks finds nothing.
     */
    Handler handler = new Handler();
    float spacing;
    float stepSize;

    final Runnable animRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            GFImageView v = imageViews[0];
            GFImageDTO d = imageDtos[0];

            // Phase cycle of the front card: 0 counts DelayCount up past 100; 10 fades the image
            // in and the text out; 20 counts DelayCount back down below 0; 30 fades the text in
            // and the image out, then the cycle returns to 0. Each pause after the first lasts 102
            // frames, roughly three seconds.
            switch (d.COM)
            {
                case 0: // 等待
                {
                    d.DelayCount++;
                    if (d.DelayCount > 100)
                        d.COM = 10;
                    break;
                }
                case 10: // 顯示圖片
                {
                    d.ImageAlpha += ALPHA_STEP;
                    if (d.ImageAlpha > 1)
                        d.ImageAlpha = 1;

                    d.TxtAlpha -= ALPHA_STEP;
                    if (d.TxtAlpha < 0)
                        d.TxtAlpha = 0;

                    // The phase moves on only when both alphas have reached their clamped ends.
                    if ((d.ImageAlpha >= 1) && (d.TxtAlpha <= 0))
                        d.COM = 20;
                    break;
                }
                case 20: // 等待
                {
                    d.DelayCount--;
                    if (d.DelayCount < 0)
                        d.COM = 30;
                    break;
                }
                case 30: // 顯示文字
                {

                    d.TxtAlpha += ALPHA_STEP;
                    if (d.TxtAlpha > 1)
                        d.TxtAlpha = 1;

                    d.ImageAlpha -= ALPHA_STEP;
                    if (d.ImageAlpha < 0)
                        d.ImageAlpha = 0;

                    if ((d.TxtAlpha >= 1) && (d.ImageAlpha <= 0))
                        d.COM = 0;
                    break;
                }
            }

            v.setTextAlpha(d.TxtAlpha);
            v.setImageAlpha(d.ImageAlpha);

            // Card 0 only fades. Every other card slides diagonally by stepSize each frame and is
            // clamped at spacing*i to the right and 0.6*spacing*i down, so it stops moving once
            // fanned out.
            for (int i = 1; i < visibleCount; i++)
            {
                d = imageDtos[i];
                v = imageViews[i];

                d.X += stepSize;
                d.Y += stepSize;

                if (d.X > d.OldX + (spacing * i))
                    d.X = d.OldX + (spacing * i);
                if (d.Y > d.OldY + (spacing * i * 0.6f))
                    d.Y = d.OldY + (spacing * i * 0.6f);

                v.setX(d.X);
                v.setY(d.Y);
            }

            // Reposts forever until bindData or onDestroy removes the callback.
            handler.postDelayed(animRunnable, FRAME_DELAY);
        }
    };


}
