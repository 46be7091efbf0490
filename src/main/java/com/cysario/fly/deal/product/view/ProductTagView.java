/*
 * Shows short colored labels in a row, built either from deal tag numbers or from plain strings.
 * setTags maps each number through DealTagEnum to a fixed color and label in createDealTag. addTag
 * takes colors per call, and addTags uses the colors from the view's attributes. Every path ends
 * in createTagView, which styles a TextView with padding and a stroked background taken from the
 * shared TagLayout. Each path limits the count shown to maxTagCount and gives every tag after the
 * first a space8 left margin. setTags and setStringTags clear existing tags first, while addTag
 * and addTags append to them.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.DealTagEnum;
import com.cysario.fly.widget.AutoGridLayout;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 專門顯示TAG的ViewGroup
 */
public class ProductTagView extends AutoGridLayout {

    /**
     * These three colors come from attributes and are used by addTags and by the editor preview; a
     * value of 0 means the attribute was not set.
     */
    private int textColor = 0;
    private int backgroundColor = 0;
    private int borderColor = 0;
    /**
     * Upper bound on tags shown; a value of 0 or less would turn the limit off.
     */
    private int maxTagCount = 0;
    private TagLayout tagLayout;
    /**
     * Only its width and height, both WRAP_CONTENT, are copied; each tag gets fresh params so
     * margins are not shared between tags.
     */
    private LinearLayout.LayoutParams tagParams;

    /**
     * The handlers installed by setTagClickListener read this field at click time, so replacing it
     * takes effect without rewiring the views.
     */
    OnTagClickListener tagClickListener;

    public ProductTagView(Context context) {
        this(context, null);
    }

    public ProductTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //parsing attributes
        Resources.Theme theme = context.getTheme();
        // The numeric indices are positions in R.styleable.ProductTagView; reordering that array
        // changes which attribute each read returns.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.ProductTagView, defStyleAttr, 0);
        textColor = ta.getColor(2, textColor);
        backgroundColor = ta.getColor(0, backgroundColor);
        borderColor = ta.getColor(1, borderColor);
        // With a limit of 2, a request for five tags shows only the first two.
        maxTagCount = 2;//現在只有兩個，先寫死

        int spacingUnit = ta.getDimensionPixelSize(3, -1);

        // 以下數值讀取後未使用
        ta.getDimensionPixelSize(13, 0);
        ta.getDimensionPixelSize(10, 0);
        ta.getDimensionPixelSize(11, 0);
        ta.getDimensionPixelSize(12, 0);
        ta.getDimensionPixelSize(14, 0);

        ta.recycle();

        // In the layout editor the view fills itself with sample tags. It uses the fixed string
        // list when any color attribute is set, and otherwise up to nine enum tags cycled through
        // DealTagEnum; the two-tag limit still applies.
        if(this.isInEditMode()){
            //在編輯模式的時候，強制隨機產生樣式
            if(textColor != 0 || backgroundColor != 0 || borderColor != 0){
                ArrayList<String> strings = new ArrayList<>();
                strings.add("AAAAAA");
                strings.add("BBBBBB");
                strings.add("CCCCCC");
                strings.add("DDDDDD");
                strings.add("EEEEEE");
                strings.add("FFFFFF");
                strings.add("GGGGGG");
                strings.add("HHHHHH");
                setStringTags(strings);
            }
            else{
                //random style
                int i ,itemCount = (int)(Math.random() * 10);
                ArrayList<Integer> tags = new ArrayList<>();
                for(i =0; i<itemCount; i++){
                     tags.add(DealTagEnum.values()[i%DealTagEnum.values().length].getValue());
                }
                setTags(tags);
            }

        }
    }

    /**
     * Returns null for a null enum and for PCHome24H, and callers skip null results, so those
     * produce no tag. Any value not listed falls to the default label in purple.
     */
    private TextView createDealTag(DealTagEnum dealTagEnum, int strokeWidth) {
        if (dealTagEnum == null) {
            return null;
        }

        TextView tv = null;
        switch (dealTagEnum) {
            case UseAfterBuy:
                // createResTagView takes background, then text, then border, so each deal tag is
                // white with colored text and a matching outline.
                tv = createResTagView(R.color.white, R.color.tag_yellow, R.color.tag_yellow, strokeWidth, 0, false, R.string.deal_tag2);
                break;
            case OverTenThousand:
                tv = createResTagView(R.color.white, R.color.tag_orange, R.color.tag_orange, strokeWidth, 0, false, R.string.deal_tag3);
                break;
            case OverThousand:
                tv = createResTagView(R.color.white, R.color.tag_orange, R.color.tag_orange, strokeWidth, 0, false, R.string.deal_tag4);
                break;
            case CanUseDiscountCode:
                tv = createResTagView(R.color.white, R.color.tag_green, R.color.tag_green, strokeWidth, 0, false, R.string.deal_tag12);
                break;
            case StorePickUp:
                tv = createResTagView(R.color.white, R.color.tag_blue_light, R.color.tag_blue_light, strokeWidth, 0, false, R.string.deal_tag13);
                break;
            case PiinStar:
                tv = createResTagView(R.color.white, R.color.tag_purple, R.color.tag_purple, strokeWidth, 0, false, R.string.deal_tag5);
                break;
            case PiinVisa:
                tv = createResTagView(R.color.white, R.color.tag_purple, R.color.tag_purple, strokeWidth, 0, false, R.string.deal_tag6);
                break;
            case PiinValentines:
                tv = createResTagView(R.color.white, R.color.tag_purple, R.color.tag_purple, strokeWidth, 0, false, R.string.deal_tag7);
                break;
            case Piin88:
                tv = createResTagView(R.color.white, R.color.tag_purple, R.color.tag_purple, strokeWidth, 0, false, R.string.deal_tag8);
                break;
            case PiinMoon:
                tv = createResTagView(R.color.white, R.color.tag_purple, R.color.tag_purple, strokeWidth, 0, false, R.string.deal_tag9);
                break;
            case PiinFlower:
                tv = createResTagView(R.color.white, R.color.tag_purple, R.color.tag_purple, strokeWidth, 0, false, R.string.deal_tag10);
                break;
            case PiinMonthly:
                tv = createResTagView(R.color.white, R.color.tag_purple, R.color.tag_purple, strokeWidth, 0, false, R.string.deal_tag11);
                break;
            case PCHome24H:
                tv = null;
                break;
            case CouponGroup:
            	tv = createResTagView(R.color.white, R.color.tag_purple, R.color.tag_purple, strokeWidth, 0, false, R.string.deal_tag33);
            	break;
            default:
                tv = createResTagView(R.color.white, R.color.tag_purple, R.color.tag_purple, strokeWidth, 0, false, R.string.deal_tag);
                break;

        }

        return tv;
    }

    /**
     * The TagLayout constructor sets spacingUnit to space1, the same value as the stroke width.
     * Padding is four units on the sides and one unit on top and bottom, so with space1 at 2px a
     * tag has 8px side padding and 2px top and bottom padding.
     */
    private TagLayout getTagLayout(){
        int spacingUnit = getResources().getDimensionPixelSize(R.dimen.space3);
        int minimumSize = getResources().getDimensionPixelSize(R.dimen.space1);
        TagLayout tagLayout = new TagLayout(spacingUnit, minimumSize);

        tagLayout.strokeWidth = minimumSize;
        tagLayout.paddingLeft = minimumSize * 4;
        tagLayout.paddingTop = minimumSize * 1;
        tagLayout.paddingRight = minimumSize * 4;
        tagLayout.paddingBottom = minimumSize * 1;

        return tagLayout;
    }

    private TextView createTagView(int bgColor, int textColor, int borderColor, int strokeWidth, int strokeGap, boolean isBold, String tagName, int textSize) {
        TextView tv = new TextView(this.getContext());

        //拉開字體間距，避免擋到邊框
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            tv.setLetterSpacing(0.1f);
        } else {
            tv.setTextScaleX(1.1f);
        }

        // Created lazily so this method works from any entry point, including the editor preview
        // in the constructor.
        if(tagLayout == null){
            tagLayout = getTagLayout();
        }

        tv.setPadding(tagLayout.paddingLeft, tagLayout.paddingTop,
                tagLayout.paddingRight, tagLayout.paddingBottom);
        tv.setText(tagName);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setTextColor(textColor);
        tv.setBackgroundColor(bgColor);

        if (isBold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // just add stroke.
        GradientDrawable drawable = null;
        // Only a tag whose text equals the orderlist_open string gets rounded corners, with a
        // radius of twice spacingUnit; all other tags are square.
        if(tagName.equals(getResources().getString(R.string.orderlist_open))){
            drawable = BitmapUtils.createGradientDrawable(bgColor, strokeWidth, borderColor, tagLayout.spacingUnit * 2);
        }else{
            drawable = BitmapUtils.createGradientDrawable(bgColor, strokeWidth, borderColor, 0);
        }

        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            tv.setBackgroundDrawable(drawable);
        } else {
            tv.setBackground(drawable);
        }

        // 文字置中
        tv.setGravity(Gravity.CENTER);

        return tv;
    }

    /**
     * Resolves the color and string resources and always uses 12sp text.
     */
    private TextView createResTagView(int bgColorRes, int textColorRes, int borderColorRes, int strokeWidth, int strokeGap, boolean isBold, int tagNameRes) {

        return this.createTagView(
                ColorUtils.getColor3(bgColorRes),
                ColorUtils.getColor3(textColorRes),
                ColorUtils.getColor3(borderColorRes),
                strokeWidth,
                strokeGap,
                isBold,
                getResources().getString(tagNameRes),
                12);
    }

    /**
     * The field initializers run before the constructor body, while spacingUnit is still 0, so
     * strokeGap and all padding start at 0. getTagLayout assigns the stroke and padding
     * afterwards, and strokeGap stays 0.
     */
    private class TagLayout {
        int spacingUnit = 0;
        int strokeWidth = 0;
        int strokeGap = spacingUnit * 2;
        int paddingLeft = spacingUnit * 4;
        int paddingTop = spacingUnit * 3;
        int paddingRight = spacingUnit * 4;
        int paddingBottom = spacingUnit * 4;

        public TagLayout (int spacingUnit, int minimumStrokeWidth) {
            this.spacingUnit = minimumStrokeWidth;
        }
    }

    /**
     * Appends one tag with resource colors and a text size chosen by the caller. The limit counts
     * tags already present, so once two tags are shown further calls do nothing until setTags or
     * setStringTags clears the view.
     */
    public void addTag(String tagText, int bgColorRes, int textColorRes, int stokeColorRes, boolean isBold, int textSize){
        try {
            if (tagLayout == null) {
                tagLayout = getTagLayout();
            }

            if (tagParams == null) {
                tagParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            //超過上限的，直接return
            if(maxTagCount > 0 && getChildCount() >= maxTagCount){
                return;
            }

            int intBgColor = ColorUtils.getColor3(bgColorRes);
            int intTextColor = ColorUtils.getColor3(textColorRes);
            int intStrokeColor = ColorUtils.getColor3(stokeColorRes);

            TextView item = createTagView(intBgColor, intTextColor, intStrokeColor, tagLayout.strokeWidth, tagLayout.strokeGap, isBold, tagText, textSize);
            // onTagClick receives the text stored here when setTagClickListener's handler runs.
            item.setTag(tagText);    //用以標示點了哪一個tag

            if(item != null) {
                // Each tag gets its own params; every tag after the first gets a space8 leftMargin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tagParams.width, tagParams.height);
                if (getChildCount() >= 1) {
                    params.leftMargin = (int) getResources().getDimension(R.dimen.space8);//該間隔用dp
                }
                addView(item, params);
            }

        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * addTags
     *
     * @param prefix Prefix.
     * @param tagList tagList.
     */
    public void addTags(String prefix, ArrayList<String> tagList) {
        try {
            if (tagList == null || tagList.size() == 0) {
                return;
            }

            if (tagLayout == null) {
                tagLayout = getTagLayout();
            }

            if (tagParams == null) {
                tagParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            // A null or empty prefix becomes "", so the labels are the tag texts unchanged.
            if(FlyTextUtils.isNullOrEmpty(prefix)){
                prefix = "";
            }

            //超過上限的，把過額的砍掉
            List<String> tagTooltipList = new ArrayList<>();
            // The cut ignores tags already shown. On an empty view, ["a","b","c"] with prefix "#"
            // yields "#a" and "#b", but a second call appends two more.
            if(maxTagCount > 0 && tagList.size() >= maxTagCount) {
                for(int i = 0; i < maxTagCount; i++) {
                    tagTooltipList.add(prefix + tagList.get(i));
                }
            }
            else {
                for(int i = 0; i < tagList.size(); i++) {
                    tagTooltipList.add(prefix + tagList.get(i));
                }
            }

            //顯示tag參數
            int intBgColor = this.backgroundColor;
            int intTextColor = this.textColor;
            int intStrokeColor = this.borderColor;

            for (String tagText: tagTooltipList) {
                TextView item = createTagView(intBgColor, intTextColor, intStrokeColor, tagLayout.strokeWidth, tagLayout.strokeGap, false, tagText, 12);
                item.setTag(tagText);    //用以標示點了哪一個tag

                if(item != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tagParams.width, tagParams.height);
                    if (getChildCount() >= 1) {
                        params.leftMargin = (int) getResources().getDimension(R.dimen.space8);//該間隔用dp
                    }
                    addView(item, params);
                }
            }

        }catch(Exception e){
            LogUtils.logException(e);
        }
    }

    public void addTags(ArrayList<String> tagList){
        addTags("", tagList);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);

        final int RELATIVE_HORIZONTAL_GRAVITY_MASK = Gravity.START | Gravity.END;
        if ((gravity & RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.START;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
        }
    }

    public void setStringTags(String tagPrefix, ArrayList<String> stringTags){
        try {
            // Clearing first makes these methods replace the current tags rather than add to them.
            this.removeAllViews();
            addTags(tagPrefix, stringTags);
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    public void setStringTags(ArrayList<String> stringTags){
        try {
            this.removeAllViews();
            addTags(stringTags);
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    public void setTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;

        // Only the current children get handlers, so tags added after this call are not clickable
        // until the listener is set again.
        int i, childCount = this.getChildCount();
        if (listener != null) {
            if (childCount > 0) {
                for (i = 0; i< childCount; i++){
                    this.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OnTagClickListener listener = tagClickListener;
                            if(listener != null){
                                // Tags built by setTags carry no view tag, so their clicks report
                                // null.
                                listener.onTagClick((String)v.getTag());
                            }
                        }
                    });
                }
            }
        }
        else {
            if(childCount > 0) {
                for (i=0 ; i<childCount ; i++){
                    this.getChildAt(i).setOnClickListener(null);
                }
            }
        }
    }

    public interface OnTagClickListener {
        public void onTagClick(String tagName);
    }

    /**
     * Replaces all tags with those for the given deal numbers; a null or empty list just clears
     * the view.
     */
    public void setTags(ArrayList<Integer> tagNoList) {
        try {
            this.removeAllViews();

            if (tagNoList == null || tagNoList.size() == 0) {
                return;
            }

            if (tagLayout == null) {
                tagLayout = getTagLayout();
            }

            if (tagParams == null) {
                tagParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            //超過上限的，把過額的砍掉
            List<Integer> tagNoTooltipList = new ArrayList<>();
            List<Integer> tagList = new ArrayList<>();
            // The limit applies before numbers that yield no tag are skipped. If the first of
            // three numbers yields none, only one tag appears.
            if(maxTagCount > 0 && tagNoList.size() > maxTagCount) {
                // subList is backed by the clone, not by the caller's list; five numbers become
                // the first two.
                tagList = ((ArrayList<Integer>) tagNoList.clone()).subList(0, maxTagCount);
            }
            else {
                tagList = (List<Integer>)tagNoList.clone();
            }

            TextView item;

            for (Integer tagNoInt: tagList) {
                // If getDealTagEnum returns null for a number, createDealTag returns null and that
                // number is skipped.
                DealTagEnum dealTag = DealTagEnum.getDealTagEnum(tagNoInt);
                item = createDealTag(dealTag, tagLayout.strokeWidth);

                if(item != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tagParams.width, tagParams.height);
                    if (this.getChildCount() >= 1) {
                        params.leftMargin = (int) getResources().getDimension(R.dimen.space8);//該間隔用dp
                    }
                    addView(item, params);
                }
            }
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }
}
