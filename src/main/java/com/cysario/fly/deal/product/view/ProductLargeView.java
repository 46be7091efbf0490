/*
 * Renders one product as a large list card: image, name, price block chosen by display type,
 * rating, tags, sold-out overlay, a badge icon, a location label and, for one category, a lock
 * animation on contentView. Construction inflates the layout, looks up the children and loads a
 * list of place names from a JSON asset. setProduct then binds a ProductDTO to all of them and may
 * start or stop the animation. The animation runs as a chain: fade-ins, then a two-half flip
 * driven by FlipAnimationListener, then swayForwardListener and swayBackListener restarting each
 * other until a listener is detached.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.DiscountDisplayTypeEnum;
import com.cysario.fly.deal.product.FlipAnimation;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.evaluation.model.EvaluationDTO;
import com.teldebex.e7plife.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductLargeView extends RelativeLayout implements
    ProductView {

    private ImageView 															mainImage;
    private ImageView flag24hView;
    private TextView nameText;
    private View lineView;
    private TextView discountText;
    private TextView priceText;
    private TextView priceAboveText;
    private TextView priceOriText;
    private TextView soldCountText;
    private TextView evaluationScoreText;
    private ImageView evaluationIcon;
    private TextView evaluationPeopleText;
    private ProductTagView tagView;
    private RelativeLayout soldOutLayout;
    RelativeLayout animLayout;
	LinearLayout lockLayout;
	ImageView backView;
	RelativeLayout contentView;
	ImageView lockLogo;
	ImageView lockIcon;
	ImageView onlyIcon;
	Animation translateForwardAnim;
	Animation translateBackAnim;
    ImageView everydayIcon;
    TextView locationText;
    Context context;
    /**
     * Filled in initViews with each Data entry's Name followed by the Name of every entry in its
     * TownshipsList, in file order. isInLocations searches this list.
     */
    List<String> locations=new ArrayList();
    /**
     * Style resource passed to the constructor. It selects the main image height and is what
     * getTheme returns.
     */
    private int theme;

    public ProductLargeView(Context context,int res) {
        this(context,null,res);
    }



    public ProductLargeView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.AppTheme);
    }

    /**
     * The context is wrapped in a ContextThemeWrapper for res, and res is also passed as the
     * default style, so getContext() and the inflated layout use that theme. this.context keeps
     * the unwrapped context and is used only for reading assets.
     */
    public ProductLargeView(Context context, AttributeSet attrs, int res) {
        super(new ContextThemeWrapper(context,res), attrs,res);
        this.theme = res;
        this.context=context;
        initViews();
    }

    /**
     * If inflation hits OutOfMemoryError, it logs, runs System.gc() and tries once more. A second
     * failure of either kind returns with every child field still null.
     */
    private void initViews() {
        try{
            inflate(getContext(), R.layout.products_large_item, this);
        }catch (OutOfMemoryError o){
            try{
                LogUtils.logException(o);
                System.gc();
                LogUtils.logAndRecordMessage("oom 後 gc 一次再嘗試 inflate");
                inflate(getContext(), R.layout.products_large_item, this);
            }catch (Exception e){
                LogUtils.logException(e);
                return;
            }
            catch (OutOfMemoryError e){
                LogUtils.logException(e);
                return;
            }
        }
        catch (Exception e){
            LogUtils.logException(e);
            return;
        }
        try {
            mainImage 			= (ImageView)findViewById(R.id.ivDealImg);
            flag24hView= (ImageView)findViewById(R.id.ivFlag24h);
            lineView = findViewById(R.id.viewLine);

            nameText = (TextView)findViewById(R.id.tvName);
            discountText = (TextView)findViewById(R.id.tvDiscount);
            priceText = (TextView)findViewById(R.id.tvPrice);
            priceAboveText = (TextView)findViewById(R.id.tvPriceAbove);
            priceOriText = (TextView)findViewById(R.id.tvPriceOri);
            soldCountText = (TextView)findViewById(R.id.tvSoldCount);

            tagView = (ProductTagView)findViewById(R.id.tagView);
            soldOutLayout = (RelativeLayout)findViewById(R.id.rlvSoldout);
            evaluationScoreText = (TextView)findViewById(R.id.tv_evaluation_score);
            evaluationIcon = (ImageView)findViewById(R.id.iv_evaluation_icon);
            evaluationPeopleText = (TextView)findViewById(R.id.tv_evaluation_people_num);
            updateMainImageSize();
            animLayout=(RelativeLayout)findViewById(R.id.ani);
            lockLayout=(LinearLayout) findViewById(R.id.lock_layout);
            backView=(ImageView)findViewById(R.id.back);
            contentView=(RelativeLayout) findViewById(R.id.what);
            lockLogo=(ImageView)findViewById(R.id.ivLockFamiLogo);
            lockIcon=(ImageView)findViewById(R.id.ivLockFamiLock);
            onlyIcon = (ImageView)findViewById(R.id.only);
            everydayIcon = (ImageView)findViewById(R.id.everyday);
            locationText = (TextView)findViewById(R.id.tvLoc);
            // The asset is read whole into a buffer sized by available() and decoded as UTF-8.
            // Newlines are removed before JSON parsing. Any parse failure is logged by the outer
            // catch and can leave locations only partly filled.
            String address = null;
            try {
                InputStream is = context.getAssets().open("Location.txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                address = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            String regex = "\n";
            String replacement = "";
            address = address.replace(regex, replacement);

            JSONObject jsonObject = new JSONObject(address);
            JSONArray jsonArray = jsonObject.getJSONArray("Data");

            for (int j = 0; j < jsonArray.length(); j++)
            {
                org.json.JSONObject jsonObjects = jsonArray.getJSONObject(j);
                String name = jsonObjects.getString("Name");
                locations.add(name);
                JSONArray jsonArrays = jsonObjects.getJSONArray("TownshipsList");
                for (int k = 0; k < jsonArrays.length(); k++)
                {
                    JSONObject jsonObjects2 = jsonArrays.getJSONObject(k);
                    String name2 = jsonObjects2.getString("Name");


                    locations.add(name2);

                }
            }

        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Matches by substring: a stored name "ABC" matches the location "B". Null or empty input
     * never matches, and an empty list matches nothing.
     */
    private boolean isInLocations(String name){
        if(name==null||name.equals(""))return false;

        for(int i=0;i<locations.size();i++){
            if(locations.get(i).contains(name)){return true;}
        }
        return false;
    }

    /**
     * Each flag maps straight to VISIBLE or GONE, in this order: discount, strike line, price,
     * original price.
     */
    private void setPriceVisibility(boolean isShowDiscount,boolean isShowLine,boolean isShowPrice,boolean isShowOriPrice){
        discountText.setVisibility(isShowDiscount?VISIBLE:GONE);
        lineView.setVisibility(isShowLine?VISIBLE:GONE);
        priceText.setVisibility(isShowPrice?VISIBLE:GONE);
        priceOriText.setVisibility(isShowOriPrice?VISIBLE:GONE);

    }

    /**
     * priceAbove visibility depends only on the multi-deal flag, not on the display type. Type0
     * shows price and original price. Type1 shows all four views. Type2 shows everything but the
     * original price. Type3 shows only the discount. Type4 shows all four with the deal_price_fami
     * format. Any other type hides all four.
     */
    private void bindPriceInfo(ProductDTO productDTO){
        DiscountDisplayTypeEnum displayTypeEnum=DiscountDisplayTypeEnum.getDiscountDisplayTypeById(productDTO.getDiscountDisplayType());

        if(productDTO.getIsMultiDeal()){
            priceAboveText.setVisibility(VISIBLE);
        }else{
            priceAboveText.setVisibility(GONE);
        }


        switch (displayTypeEnum){
            case Type0:
                setPriceVisibility(false,false,true,true);
                priceText.setText(String.format(getResources().getString(R.string.deal_price), productDTO.getDisplayPrice()));
                priceOriText.setText(String.format(getResources().getString(R.string.deal_ori_price), productDTO.getOriginalPrice()));
                break;
            case Type1:
                setPriceVisibility(true,true,true,true);
                discountText.setText(productDTO.getDiscount());
                priceText.setText(String.format(getResources().getString(R.string.deal_price), productDTO.getDisplayPrice()));
                priceOriText.setText(String.format(getResources().getString(R.string.deal_ori_price), productDTO.getOriginalPrice()));
                break;
            case Type2:
                setPriceVisibility(true,true,true,false);
                discountText.setText(productDTO.getDiscount());
                priceText.setText(String.format(getResources().getString(R.string.deal_price), productDTO.getDisplayPrice()));
                break;
            case Type3:
                setPriceVisibility(true,false,false,false);
                discountText.setText(productDTO.getDiscount());
                break;
            case Type4:
                setPriceVisibility(true,true,true,true);
                discountText.setText(productDTO.getDiscount());
                priceText.setText(String.format(getResources().getString(R.string.deal_price_fami), productDTO.getDisplayPrice()));
                priceOriText.setText(String.format(getResources().getString(R.string.deal_ori_price), productDTO.getOriginalPrice()));
                break;

            default:
                setPriceVisibility(false,false,false,false);

                break;
        }

    }

    /**
     * A null evaluation hides the score, icon and count as INVISIBLE, so the row keeps its height.
     * The star score and the people count must both be above zero for them to show. Otherwise the
     * no-evaluation text is set on the people view, but all three views stay hidden.
     */
    private void setEvaluationInfo(EvaluationDTO evaluation) {
        if (evaluation == null) {
            evaluationScoreText.setVisibility(INVISIBLE);
            evaluationIcon.setVisibility(INVISIBLE);
            evaluationPeopleText.setVisibility(INVISIBLE);
        } else {
            float score = evaluation.getEvaluateStar();
            int peopleNum = evaluation.getEvaluateNumber();
            if (score > 0 && peopleNum > 0) {
                evaluationScoreText.setText(evaluation.getEvaluateStarShowText());
                evaluationPeopleText.setText(String.format(getResources().getString(R.string.deal_evaluation_num), peopleNum));
                evaluationScoreText.setVisibility(VISIBLE);
                evaluationIcon.setVisibility(VISIBLE);
                evaluationPeopleText.setVisibility(VISIBLE);
            } else {
                evaluationPeopleText.setText(getResources().getString(R.string.deal_no_evaluation));
                evaluationScoreText.setVisibility(INVISIBLE);
                evaluationIcon.setVisibility(INVISIBLE);
                evaluationPeopleText.setVisibility(INVISIBLE);
            }
        }
    }




    // 320 -> 2 (lock animation), 321 -> 1 (only icon), otherwise 0
    public int getCategoryType(ProductDTO productDTO){
        // The first matching id in list order wins, so categories [321, 320] give 1, not 2. An
        // empty list gives 0.
        ArrayList<Integer> myCategories=productDTO.getCategories();
        for(int i = 0;i<myCategories.size();i++){
            if(myCategories.get(i)==320){
                return 2;
            }
            else if(myCategories.get(i)==321) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * The AppPiinTheme style uses a 280:700 ratio of screen width, and every other theme uses
     * 267:480. On a 1080-pixel screen that gives 432 and 600 pixels respectively. Returns early
     * when inflation failed and mainImage is null.
     */
    public void updateMainImageSize() {
        if(mainImage == null){
            return;
        }
        int theme = this.theme;
        RelativeLayout.LayoutParams lp  = null;

        if(theme == R.style.AppPiinTheme) {
            lp = (RelativeLayout.LayoutParams)mainImage.getLayoutParams();
            lp.height=(int)((280f)*((float) this.getResources().getDisplayMetrics().widthPixels/700f));
        } else {
            lp = (RelativeLayout.LayoutParams)mainImage.getLayoutParams();
            lp.height=(int)((267f)*((float) this.getResources().getDisplayMetrics().widthPixels/480f));
        }
        mainImage.setLayoutParams(lp);
    }

    public void startFlipAnimation(){
		final Handler handler = new Handler();
		// Detaches the listener of any running contentView animation before clearing it, so the
		// cleared sway step cannot start the next one.
		Animation running = contentView.getAnimation();
		if (running != null) running.setAnimationListener(null);
		contentView.clearAnimation();
        // backView fades in over 1300 ms. 800 ms later, lockLayout fades in over 700 ms and is
        // made visible.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1300);
		backView.setAnimation(animation);
        animation.startNow();
		handler.postDelayed(new Runnable() {
        	public void run() {
        		Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(700);
                lockLayout.setAnimation(animation);
                animation.startNow();
                lockLayout.setVisibility(VISIBLE);


                // When the lockLayout fade ends, contentView runs the first half of the flip:
                // FlipAnimation from 0 to 90 about its centre, over 500 ms. setFillAfter keeps the
                // end state, and FlipAnimationListener continues from there.
                animation.setAnimationListener(new Animation.AnimationListener(){
    				@Override
    				public void onAnimationEnd(Animation arg0) {
    					final float centerX = contentView.getWidth() / 2.0f;
    	        		final float centerY = contentView.getHeight() / 2.0f;
                //取得擬真旋轉動畫物件
    	        		FlipAnimation rotation = new FlipAnimation(0, 90, centerX, centerY, 310.0f, true);
                        rotation.setDuration(500);
                        rotation.setFillAfter(true);
                        rotation.setInterpolator(new AccelerateInterpolator());
                        rotation.setAnimationListener(new FlipAnimationListener());
                        contentView.startAnimation(rotation);
                    }
    				@Override
    				public void onAnimationRepeat(Animation arg0) {
    				}
    				@Override
    				public void onAnimationStart(Animation arg0) {
    				}
                });
            }
        },800);
	}

	/**
	 * Runs between the two flip halves. It swaps the logo for the lock icon, then plays
	 * FlipAnimation from 270 to 360. When that ends, it plays a 500 ms shift of 10 pixels upward,
	 * which hands over to swayForwardListener.
	 */
	private class FlipAnimationListener implements Animation.AnimationListener {

	    @Override
	    public void onAnimationEnd(Animation animation) {
	        float centerX = contentView.getWidth() / 2.0f;
	        float centerY = contentView.getHeight() / 2.0f;

	        lockLogo.setVisibility(View.GONE);
	        lockIcon.setVisibility(View.VISIBLE);
	        lockIcon.requestFocus();
	        FlipAnimation rotation = new FlipAnimation(270, 360, centerX, centerY,
	                310.0f, false);
	        rotation.setDuration(500);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new AccelerateInterpolator());
	        contentView.startAnimation(rotation);


	        rotation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation arg0) {

					TranslateAnimation anim = new TranslateAnimation(0,0,0,-10);
					anim.setDuration(500);
					contentView.setAnimation(anim);
					anim.startNow();
					anim.setAnimationListener(swayForwardListener);

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationStart(Animation arg0) {
				}
	        });
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationStart(Animation animation) {
	    }
	}



    /**
     * Each end starts a 1000 ms move from 10 to -10 and hands back to swayForwardListener. The two
     * listeners keep contentView bobbing between -10 and 10 pixels until one of them is detached.
     */
    public Animation.AnimationListener swayBackListener=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            translateForwardAnim = new TranslateAnimation(0,0,10,-10);
            translateForwardAnim.setDuration(1000);
            contentView.setAnimation(translateForwardAnim);
            translateForwardAnim.startNow();
            translateForwardAnim.setAnimationListener(swayForwardListener);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Mirror of swayBackListener: each end moves contentView from -10 to 10 over 1000 ms and hands
     * over to swayBackListener.
     */
    public Animation.AnimationListener swayForwardListener=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            translateBackAnim = new TranslateAnimation(0,0,-10,10);
            translateBackAnim.setDuration(1000);
            contentView.setAnimation(translateBackAnim);
            translateBackAnim.startNow();
            translateBackAnim.setAnimationListener(swayBackListener);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Returns the style resource given at construction, not a theme read from the context.
     */
    @Override
    public int getTheme() {
		return theme;
	}

    @Override
    public View getView() {
        return this;
    }

    /**
     * Errors here, such as mainImage being null after a failed inflation, are logged instead of
     * thrown.
     */
    public void setMainImage(Bitmap bitmap) {
        try{
            mainImage.setImageBitmap(bitmap);
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Errors from ImageLoader are logged, not thrown.
     */
    public void setMainImage(String path) {
        try{
            (new ImageLoader()).loadUrlSimple(getContext(),
                    path, mainImage,
                    R.drawable.full_img_loading, false);
        }catch (Exception e){
            LogUtils.logException(e);
        }

    }

    /**
     * Sets an explicit visibility on most optional children on every call, so a reused card does
     * not keep them from an earlier product. Any exception is logged and stops binding at that
     * step, leaving later views unchanged.
     */
    @Override
    public void setProduct(ProductDTO productDTO) {
        try{


            updateMainImageSize();

            // The 24h flag shows when the categories include id 100401 or 3000, the same test
            // ProductImageInfoView uses.
            flag24hView.setVisibility(productDTO.getCategories().contains(100401) || productDTO.getCategories().contains(3000)?VISIBLE:GONE);

            setMainImage(productDTO.getImagePath());
            nameText.setText(productDTO.getName());
            soldCountText.setText(productDTO.getSoldStatus());

            bindPriceInfo(productDTO);
            setEvaluationInfo(productDTO.getEvaluationDTO());

            // setFlags replaces every paint flag with strike-through, so anti-aliasing has to be
            // set again afterwards.
            Paint paint = priceOriText.getPaint();
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            paint.setAntiAlias(true);

            soldOutLayout.setVisibility(productDTO
                    .isSoldOut() ? VISIBLE
                    : GONE);

            tagView.setTags(productDTO.getDealTag());

            int type=getCategoryType(productDTO);

            // Type 2 resets the lock views to their start state (logo shown, lock icon hidden),
            // because an earlier run of FlipAnimationListener leaves them swapped. Type 1 stops
            // any flip or sway, so the hidden animation stops restarting itself.
            switch (type){
                case 2:
                    onlyIcon.setVisibility(GONE);
                    animLayout.setVisibility(VISIBLE);
                    lockLayout.setVisibility(GONE);
                    lockLogo.setVisibility(VISIBLE);
                    lockIcon.setVisibility(GONE);
                    startFlipAnimation();
                    break;
                case 1:
                    onlyIcon.setVisibility(VISIBLE);
                    animLayout.setVisibility(GONE);
                    Animation running = contentView.getAnimation();
                    if (running != null) running.setAnimationListener(null);
                    contentView.clearAnimation();
                    backView.clearAnimation();
                    break;
                default:
                    onlyIcon.setVisibility(GONE);
                    animLayout.setVisibility(GONE);
                    break;
            }

            // Values 1 to 4 each pick one of four badge drawables. Any other value hides the
            // badge.
            switch(productDTO.getEveryDayNewDeal()){
                case 1:
                    everydayIcon.setImageResource(R.drawable.new_deal);
                    everydayIcon.setVisibility(VISIBLE);
                    break;
                case 2:
                    everydayIcon.setImageResource(R.drawable.hot_deal);
                    everydayIcon.setVisibility(VISIBLE);
                    break;
                case 3:
                    everydayIcon.setImageResource(R.drawable.net_deal);
                    everydayIcon.setVisibility(VISIBLE);
                    break;
                case 4:
                    everydayIcon.setImageResource(R.drawable.nct_logo_deal);
                    everydayIcon.setVisibility(VISIBLE);
                    break;
                default:
                    everydayIcon.setVisibility(GONE);
                    break;
            }

            // The location label appears only for a non-empty location found by substring among
            // the asset's names.
            if(isInLocations(productDTO.getLocation())) {
                locationText.setVisibility(VISIBLE);
                locationText.setText(productDTO.getLocation());
            } else {
                locationText.setVisibility(GONE);
            }

        }catch (Exception e){
            LogUtils.logException(e);
        }
    }
}
