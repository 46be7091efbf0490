/*
 * List adapter that shows products in a large or small layout, with the mode fixed at
 * construction. It can reorder its list in place by price, discount ratio, sold count or start
 * time. getView reuses a recycled row only when the row's class matches the mode and its theme
 * matches the item; items with the Piin behaviour type id get their own theme. Any failure while
 * building a row is logged and answered with an empty large row instead of being thrown.
 */
package com.cysario.fly.deal.product;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysario.fly.app.Config.ListDisplayMode;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.view.ProductLargeView;
import com.cysario.fly.deal.product.view.ProductSmallView;
import com.cysario.fly.deal.product.view.ProductView;
import com.cysario.fly.search.model.SearchFilterEnum;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Overwritten by the constructor, and used only for fallback rows after a failure or an
     * unsupported mode.
     */
    private int themeId = R.style.AppTheme;
    ListDisplayMode displayMode;
    private List<ProductDTO> products;

    public ProductListAdapter(Context context, int sourceThemeId, ListDisplayMode displayMode, List<ProductDTO> products) {

        this.context = context;
        this.themeId = sourceThemeId;
        this.displayMode = displayMode;

        // A null list becomes a new empty list, so getCount starts at zero and setProducts(null)
        // can clear it later.
        if (products == null) {
            products = new ArrayList<>();
        }

        this.products = products;
    }

    /**
     * Sorts the held list in place, and that list is the caller's own by reference, so it is
     * reordered too; the view is refreshed afterwards.
     */
    public void sortProducts(SearchFilterEnum sfe) {

        switch (sfe) {
            case PriceLowToHigh:
                Collections.sort(products, new Comparator<ProductDTO>() {
                    @Override
                    public int compare(ProductDTO lhs, ProductDTO rhs) {
                        // Compares whole display prices truncated from the stored double; equal
                        // prices return 0 and keep their order, because Collections.sort is
                        // stable.
                        if (lhs.getDisplayPrice() - rhs.getDisplayPrice() > 0) {
                            return 1;
                        } else if (lhs.getDisplayPrice() - rhs.getDisplayPrice() < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                break;
            case PriceHighToLow:
                Collections.sort(products, new Comparator<ProductDTO>() {
                    @Override
                    public int compare(ProductDTO lhs, ProductDTO rhs) {
                        // Same test with the operands swapped, which gives descending price.
                        if (rhs.getDisplayPrice() - lhs.getDisplayPrice() > 0) {
                            return 1;
                        } else if (rhs.getDisplayPrice() - lhs.getDisplayPrice() < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                break;
            case Discount:
                Collections.sort(products, new Comparator<ProductDTO>() {

                    @Override
                    public int compare(ProductDTO lhs, ProductDTO rhs) {
                        // Ascending ratio of sale price to original price, so the biggest discount
                        // comes first: 300 of 1000 gives 0.3 and sorts before 800 of 1000, which
                        // gives 0.8.
                        float lFloat = ((float) lhs.getPrice()) / lhs.getOriginalPrice();
                        float rFloat = ((float) rhs.getPrice()) / rhs.getOriginalPrice();

                        return Float.compare(lFloat, rFloat);
                    }
                });
                break;
            case Sold:
                Collections.sort(products, new Comparator<ProductDTO>() {
                    @Override
                    public int compare(ProductDTO lhs, ProductDTO rhs) {
                        // Descending sold count, so 50 sorts before 10.
                        return rhs.getSoldNumShow() - lhs.getSoldNumShow();
                    }
                });
                break;
            // Any other filter sorts by start time, newest first.
            default:
                Collections.sort(products, new Comparator<ProductDTO>() {
                    @Override
                    public int compare(ProductDTO lhs, ProductDTO rhs) {
                        return rhs.getStartTime().compareTo(lhs.getStartTime());
                    }
                });
                break;
        }

        notifyDataSetChanged();
    }

    @Override
    public ProductDTO getItem(int position) {

        // Positions past the end return null instead of throwing.
        if (products != null && products.size() > position) {
            return products.get(position);
        } else {
            return null;
        }
    }

    /**
     * Null empties the current list in place instead of replacing it; any other list is held by
     * reference.
     */
    public void setProducts(List<ProductDTO> products) {

        if (products == null) {
            this.products.clear();
        } else {
            this.products = products;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        if (products == null) {
            return 0;
        } else {
            return products.size();
        }
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 for Large and any other mode, 1 for Small; both ids stay below getViewTypeCount.
        switch (displayMode) {
            case Small:
                return 1;
            case Large:
            default:
                return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return ListDisplayMode.values().length;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {

        ProductView productView = null;
        int tempThemeId = R.style.AppTheme;

        try {
            final ProductDTO productDTO = getItem(position);

            // Only a non-null item with the Piin behaviour type switches to the Piin theme.
            if (productDTO != null && productDTO.getBehaviorType() == BehaviorTypeEnum.Piin.getTypeId()) {
                tempThemeId = R.style.AppPiinTheme;
            }

            if (displayMode.equals(ListDisplayMode.Large)) {
                if (converView != null && converView instanceof ProductLargeView) {
                    productView = (ProductLargeView) converView;

                    // A recycled row with a different theme is not reused; a new view with the
                    // wanted theme is built instead.
                    if (productView.getTheme() != tempThemeId) {
                        productView = new ProductLargeView(context, tempThemeId);
                    }
                } else {
                    productView = new ProductLargeView(context, tempThemeId);
                }
            } else if (displayMode.equals(ListDisplayMode.Small)) {
                if (converView != null && converView instanceof ProductSmallView) {
                    productView = (ProductSmallView) converView;

                    if (productView.getTheme() != tempThemeId) {
                        productView = new ProductSmallView(context, tempThemeId);
                    }
                } else {
                    productView = new ProductSmallView(context, tempThemeId);
                }
            }

            // A null view here means the mode was neither Large nor Small, so the fallback row
            // uses the constructor's theme and gets no product.
            if (productView != null) {
                productView.setProduct(products.get(position));
            } else {
                productView = new ProductLargeView(context, themeId);
            }

            converView = productView.getView();
        } catch (Exception ex) {
            LogUtils.logException(ex);
            converView = new ProductLargeView(context, themeId).getView();
        }

        return converView;
    }
}
