/*
 * Adapts a list of membership cards into list rows. Each row holds a card cell, a delete checkbox
 * shown only in Check mode and an edit icon shown only in Edit mode. setCards replaces the items
 * and resets a list of checked flags, one per item by position. removeCard keeps those flags in
 * step with the items, and the checkbox listener updates them and then reports whether any row is
 * checked. Card artwork loads asynchronously, is composed by the cell and is kept in a
 * soft-reference cache keyed by card id, so rebinding a row can reuse it. The flags exist only
 * after the first setCards call.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.myrfcard.model.MemberShipCardlistDTO.UserCardList;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.teldebex.e7plife.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class RFCardsListAdapter extends ArrayAdapter
{
    /**
     * Routes removal through removeCard so the row's checked flag and cache entry go with the
     * item.
     */
    @Override
    public Object remove(int position)
    {
        return removeCard(position);
    }

    private Context context;
    FilterResultListener selectionListener;
    private CardViewMode viewMode = CardViewMode.Normal;
    /**
     * Checked flag per item, indexed like the adapter's items; stays null until setCards first
     * runs.
     */
    ArrayList<Boolean> checkedItems;
    /**
     * Composed card bitmaps keyed by the membership card id string. SoftReference lets the garbage
     * collector free bitmaps under memory pressure, so a key can remain while its bitmap is gone.
     */
    HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    public RFCardsListAdapter(Context context, CardViewMode viewMode, FilterResultListener listener)
    {
        this.context = context;
        this.viewMode = viewMode;
        this.selectionListener = listener;
    }

    public void setViewMode(CardViewMode viewMode)
    {
        this.viewMode = viewMode;
    }

    public void setCards(ArrayList<UserCardList> items)
    {
        clear();
        addAll(items);
        // Reuses the existing list object, so a list earlier returned by getCheckedItems is the
        // same one that gets reset.
        checkedItems = checkedItems != null ? checkedItems : new ArrayList<Boolean>();
        checkedItems.clear();
        for (int i = 0; i < items.size(); i++)
        {
            checkedItems.add(false);
        }
    }

    public UserCardList removeCard(int position)
    {
        // Guards against a position beyond the flags, for example when setCards has never run.
        if (checkedItems != null && position < checkedItems.size())
        {
            checkedItems.remove(position);
        }
        if (bitmapCache != null)
        {
            // Reads the item before super.remove shifts the items; afterwards get(position) would
            // return the next card.
            bitmapCache.remove(((UserCardList)get(position)).getMembershipCardId());
        }
        return (UserCardList)super.remove(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Derives the id from the item's hashCode, so it is stable only while that item's hashCode
        // does not change.
        return getItem(position).hashCode();
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View result;

        // Inflates a new row only when the list has no recycled view to reuse.
        if (convertView == null)
        {
            result = View.inflate(context, R.layout.rfcards_list_item, null);
        }
        else
        {
            result = convertView;
        }

        bindView(result, position);

        return result;
    }

    private void bindView(final View v, final int position)
    {
        final UserCardList item = (UserCardList)get(position);
        RFCardsCellRent memberCard = (RFCardsCellRent)ViewUtils.findViewCached(v, R.id.rfCards_view_cell_Rent);
        CheckBox cb_delete = (CheckBox)ViewUtils.findViewCached(v, R.id.cb_delete);
        ImageView iv_edit = (ImageView)ViewUtils.findViewCached(v, R.id.iv_edit);

        cb_delete.setVisibility(viewMode == CardViewMode.Check ? View.VISIBLE : View.GONE);
        iv_edit.setVisibility(viewMode == CardViewMode.Edit ? View.VISIBLE : View.GONE);
        memberCard.setVisibility(View.VISIBLE);

        // Restores the checkbox only in Check mode and only for positions that have a flag.
        if (viewMode == CardViewMode.Check && checkedItems != null && position < checkedItems.size())
        {
            // Stores the position as a string; checkListener parses it back to find the flag to
            // update.
            cb_delete.setTag(String.valueOf(position));
            // Detaches the listener before setChecked, so restoring a recycled row's state does
            // not fire checkListener and overwrite a flag.
            cb_delete.setOnCheckedChangeListener(null);
            cb_delete.setChecked(checkedItems.get(position));
            cb_delete.setOnCheckedChangeListener(checkListener);
        }

        memberCard.setStoreName(item.getSellerName());
        memberCard.setDiscount(formatDiscount(item.getPaymentPercent().toString(), item.getOtherPremiums()));
        memberCard.setCardType(getLevelIcon(item.getLevel()));

        final String cacheKey = item.getMembershipCardId().toString();
        // Tags the cell with the card id it now shows, so a late image callback can tell whether
        // the cell was rebound to another card.
        memberCard.setTag(R.id.rfCards_view_cell_Rent, cacheKey);

        // Checks the referent as well as the key, because the soft reference may already have been
        // cleared.
        if (bitmapCache.containsKey(cacheKey) && bitmapCache.get(cacheKey).get() != null)
        {
            memberCard.setCardBitmap(bitmapCache.get(cacheKey).get());
        }
        else
        {
            // Seller card type 0 draws the icon image over the card's background colour through
            // setCardImage. Any other type draws the full card thumbnail through setKAImage.
            if (item.getSellerCardType() == 0)// namrol
            {
                new ImageLoader().loadUrlWithListener(context, item.getIconImagePath(), 0, memberCard, new BitmapCallback<String>()
                {
                    @Override
                    public void onBitmapLoaded(String value, Object userData, Bitmap bitmap)
                    {
                        // Discards the loaded bitmap if the cell was recycled for a different card
                        // during the load.
                        if (userData != null && cacheKey.equals(((RFCardsCellRent)userData).getTag(R.id.rfCards_view_cell_Rent)))
                        {
                            RFCardsCellRent view = (RFCardsCellRent)userData;
                            // Color.parseColor throws IllegalArgumentException if the background
                            // colour string cannot be parsed.
                            view.setCardImage(cacheKey, bitmap, Color.parseColor(item.getBackgroundColor()), new BitmapCacheListener()
                            {
                                @Override
                                public void onBitmapCreated(String key, Bitmap bitmap)
                                {
                                    // The cell reports the composed bitmap under the key it was
                                    // given, and that bitmap is cached softly.
                                    bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));

                                }
                            });
                        }
                    }
                }, false);
            }
            else
            {
                new ImageLoader().loadUrlWithListener(context, item.getSellerFullCardThumbnailPath(), 0, memberCard, new BitmapCallback<String>()
                {
                    @Override
                    public void onBitmapLoaded(String value, Object userData, Bitmap bitmap)
                    {
                        if (userData != null && cacheKey.equals(((RFCardsCellRent)userData).getTag(R.id.rfCards_view_cell_Rent)))
                        {
                            RFCardsCellRent view = (RFCardsCellRent)userData;
                            view.setKAImage(cacheKey, bitmap, new BitmapCacheListener()
                            {
                                @Override
                                public void onBitmapCreated(String key, Bitmap bitmap)
                                {
                                    bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));

                                }
                            });
                        }
                    }
                }, false);
            }
        }
    }

    /**
     * Toggling fires checkListener just like a tap, as long as bindView attached it in Check mode.
     */
    public void toggleCheckBox(View v)
    {
        CheckBox cb_delete = (CheckBox)v.findViewById(R.id.cb_delete);
        cb_delete.toggle();
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (checkedItems != null)
            {
                int pos = Integer.parseInt((String)buttonView.getTag());
                checkedItems.set(pos, isChecked);

                // Reports true if at least one row is checked. For example, unchecking the only
                // checked row reports false.
                boolean hasChecked = false;
                for (boolean x : checkedItems)
                {
                    if (x == true)
                    {
                        hasChecked = true;
                        break;
                    }
                }
                selectionListener.onFilterResult(hasChecked);
            }
        }
    };

    public CardViewMode getViewMode()
    {
        return this.viewMode;
    }

    public ArrayList<Boolean> getCheckedItems()
    {
        // Returns the live flag list when it is non-empty, otherwise a fresh empty list.
        return checkedItems.size() > 0 ? checkedItems : new ArrayList<Boolean>();
    }

    /**
     * Maps level 2, 3 and 4 to the level 1, 2 and 3 icons. Any other level yields null, so the
     * cell gets no icon.
     */
    private Drawable getLevelIcon(int level)
    {
        Drawable drawable = null;
        switch (level)
        {
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.ic_level_1);
                break;
            case 3:
                drawable = context.getResources().getDrawable(R.drawable.ic_level_2);
                break;
            case 4:
                drawable = context.getResources().getDrawable(R.drawable.ic_level_3);
                break;
            default:
                break;
        }
        return drawable;
    }

    /**
     * A payment percent of "1.0" means no discount figure is shown. For example, "0.85" with ""
     * gives "85折", "0.85" with "gift" gives "85折/gift", "1.0" with "gift" gives "gift", and "1.0"
     * with "" gives an empty string. replace removes every "0." in the string.
     */
    private String formatDiscount(String paymentPercent, String otherPremiums)
    {
        String result;

        if (paymentPercent.equals("1.0") && otherPremiums.equals(""))
        {
            result = "";
        }
        else if (paymentPercent.equals("1.0") && !otherPremiums.equals(""))
        {
            result = otherPremiums;
        }
        else if (!paymentPercent.equals("1.0") && otherPremiums.equals(""))
        {
            result = paymentPercent.replace("0.", "") + "折";
        }
        else
        {
            result = paymentPercent.replace("0.", "") + "折/" + otherPremiums;
        }
        return result;
    }

    /**
     * Check shows the delete checkboxes, Edit shows the edit icons, and Normal shows neither.
     */
    public enum CardViewMode
    {
        Check, Normal, Edit
    }
}
