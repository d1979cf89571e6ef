/*
 * Binds a mixed list of category headers and purchasable products into a RecyclerView, choosing a
 * header row or a product row from each item's header flag. Product rows show the title, contents,
 * price (with the original price struck through when on sale) and a thumbnail that opens a
 * full-screen zoom dialog. Tapping add does one of four things: sends guests to the account
 * screen, raises the quantity of a cart item with the same title, builds a new single-item cart
 * request with an encrypted bundle id, or, when the product offers option choices, passes it to
 * the host activity's product-click callback. The host activity is the shared state behind every
 * callback and must implement both listener interfaces.
 */
package com.valnovex.adapters;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovex.R;
import com.valnovex.activities.AccountActivity;
import com.valnovex.activities.DetailsActivity;
import com.valnovex.common.RijndaelCrypt;
import com.valnovex.functions.CartFunctions;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.CartListener;
import com.valnovex.interfaces.ProductsOnClickListener;
import com.valnovex.interfaces.UpdateCartListener;
import com.valnovex.models.OrderProductsModel;
import com.valnovex.models.ProductsAdditionalOptionsModel;
import com.valnovex.models.ProductsCategoryModel;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductsAdapter extends RecyclerView.Adapter {
    private final String tag = ProductsAdapter.class.getSimpleName();
    private AppCompatActivity activity;
    /**
     * Indexed directly by adapter position, so its order and size must match what the RecyclerView
     * was last notified about.
     */
    public ArrayList<ProductsCategoryModel> products;
    private UpdateCartListener cartUpdateListener;
    private ProductsOnClickListener clickListener;
    /**
     * Sent unchanged as the note of every new cart item this adapter builds.
     */
    private String note;
    private HashMap<String, String> extraParams;
    private String cartKey;

    public ProductsAdapter(AppCompatActivity activity, ArrayList<ProductsCategoryModel> products, String note, HashMap<String, String> extraParams, String cartKey) {
        this.activity = activity;
        this.products = products;
        this.note = note;
        this.cartKey = cartKey;
        this.extraParams = extraParams;
        // The activity is cast to both listener interfaces here, so an activity that implements
        // either one but not the other fails at construction with a ClassCastException.
        cartUpdateListener = (UpdateCartListener) activity;
        clickListener = (ProductsOnClickListener) activity;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_products_title_textView);
        }
    }

    /**
     * The thumb argument is not read; only the URL decides what the dialog shows.
     */
    private void showImageZoom(ImageView thumb, String imageURL) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AppBaseTheme).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View alertDialogView = inflater.inflate(R.layout.dialog_image_zoom, null);
        alertDialog.setView(alertDialogView, 0, 0, 0, 0);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view lookups below come after show(), once the inflated layout is attached to the
        // dialog window.
        alertDialog.show();

        final AVLoadingIndicatorView avi = alertDialog.findViewById(R.id.progress);
        final ImageView image = alertDialog.findViewById(R.id.goProDialogImage);
        RelativeLayout relClose = alertDialog.findViewById(R.id.rel_close_img);

        relClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The loading indicator is handed to the image loader along with the target view, so the
        // loader controls the progress display while the full image loads.
        MainFunctions.loadImageWithProgress(imageURL, image, activity, avi);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Builds a one-item cart request from the first option of the first option group, so the
     * product must have at least one group holding at least one option or get(0) throws.
     */
    private HashMap<String, String> buildCartParams(ProductsCategoryModel productsCategoryModel) {
        HashMap<String, String> cartParams = new HashMap<>();
        ArrayList<ProductsAdditionalOptionsModel> optionsModelsArrayList = productsCategoryModel.getProductsAdditionalArrayList().get(0).getArrayList();
        // bundle id: option id with a timestamp and random suffix, encrypted
        String idData = optionsModelsArrayList.get(0).getId() + "-=-" + System.currentTimeMillis() + "-" + Math.round(Math.random() * 10);
        String bundleId = new RijndaelCrypt("appId").encrypt(idData.getBytes());
        // A null or empty encryption result skips the cleanup and is stored as-is.
        if (bundleId != null && bundleId.length() > 0) {
            bundleId = bundleId.replace("+/", "-_");
            bundleId = bundleId.trim();
            // Strips at most one trailing '=' from the encrypted text.
            if (bundleId.charAt(bundleId.length() - 1) == '=') {
                bundleId = bundleId.substring(0, bundleId.length() - 1);
            }
        }
        cartParams.put("items[0][productId]", productsCategoryModel.getId());
        cartParams.put("items[0][options][bundleId]", bundleId);
        cartParams.put("items[0][options][bundleName]", optionsModelsArrayList.get(0).getBundleName());
        cartParams.put("items[0][options][bundle_image]", productsCategoryModel.getThumb());
        cartParams.put("items[0][note]", note);
        cartParams.put("items[0][price]", optionsModelsArrayList.get(0).getPrice());
        cartParams.put("items[0][title]", optionsModelsArrayList.get(0).getTitle());
        cartParams.put("items[0][purchasableId]", optionsModelsArrayList.get(0).getId());
        // New items always start at quantity 1; repeat adds go through the quantity update in
        // addToCart instead.
        cartParams.put("items[0][qty]", "1");
        return cartParams;
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements CartListener {
        private TextView dishContent, title, price, salePrice;
        private ImageView addButton, thumb;
        private View addProgress;
        /**
         * Each row holder owns its own CartFunctions and registers itself as the CartListener, so
         * cart results come back to this row's onCartLoaded.
         */
        CartFunctions cartFunctions = new CartFunctions(activity, this);

        ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            dishContent = itemView.findViewById(R.id.row_product_dish_content);
            title = itemView.findViewById(R.id.row_product_title);
            price = itemView.findViewById(R.id.row_product_price);
            salePrice = itemView.findViewById(R.id.row_product_price_saled);
            thumb = itemView.findViewById(R.id.row_product_thumb);
            addButton = itemView.findViewById(R.id.row_product_add);
            addProgress = itemView.findViewById(R.id.row_product_add_progress);
        }

        private void addToCart(ProductsCategoryModel productsCategoryModel, HashMap<String, String> extra) {
            boolean hasAdditional = false;
            boolean inserted = false;
            // The first group counts as a choice only with more than one option, since a single
            // option is the default used by buildCartParams; any option in a later group counts.
            // Example: group sizes [1] give false, [2] give true, [1, 1] give true.
            for (int i = 0; i < productsCategoryModel.getProductsAdditionalArrayList().size(); i++) {
                if (productsCategoryModel.getProductsAdditionalArrayList().get(i).getArrayList().size() > (i == 0 ? 1 : 0)) {
                    hasAdditional = true;
                }
            }

            // The guest check comes first, so guests are never added to the cart or sent to the
            // option screen.
            if (MainFunctions.isGuest()) {
                activity.startActivity(new Intent(activity, AccountActivity.class));
            } else if (!hasAdditional) {
                String childTitle = productsCategoryModel.getTitle();
                ArrayList<OrderProductsModel> orderProductsModelArrayList = cartFunctions.getCartItems();
                for (int i = 0; i < orderProductsModelArrayList.size(); i++) {
                    // Cart items are matched by bundle title against the product title, not by id,
                    // so two products with the same title share one cart line.
                    if (orderProductsModelArrayList.get(i).getBundleTitle().equals(childTitle)) {
                        // Example: a stored quantity of "2" becomes 3 and is sent as "3"; a
                        // quantity string that is not a number throws NumberFormatException here.
                        int quantity = Integer.parseInt(orderProductsModelArrayList.get(i).getQuantity()) + 1;
                        cartFunctions.setItemQuantity(productsCategoryModel.getId(), quantity + "", productsCategoryModel.getId(), orderProductsModelArrayList.get(i));
                        inserted = true;
                        // Only the first matching cart item is updated.
                        break;
                    }
                }

                if (!inserted) {
                    cartFunctions.addToCart(buildCartParams(productsCategoryModel), extra, cartKey, activity);
                }
            } else {
                // Products with option choices are not added here; the host activity gets the
                // title, id, option groups and thumbnail so it can collect the choices.
                clickListener.onProductClicked(productsCategoryModel.getTitle(), productsCategoryModel.getId(), productsCategoryModel.getProductsAdditionalArrayList(), productsCategoryModel.getThumb());
            }
        }


        @Override
        public void onCartLoaded(String[][] storeInfo, ArrayList<OrderProductsModel> orderProductsModels) {
            // Restores the add button and hides its progress view whatever the result, so the row
            // is usable again even when the cart is empty.
            addButton.setVisibility(View.VISIBLE);
            addProgress.setVisibility(View.GONE);
            // Only a non-empty store table and a non-empty item list are passed on; otherwise the
            // callback only resets the row.
            if (storeInfo.length > 0 && orderProductsModels.size() > 0) {
                // This also casts the activity to DetailsActivity, so cart results in any other
                // host activity throw ClassCastException.
                cartUpdateListener.onCartUpdated(storeInfo[1][3], storeInfo[1][1], storeInfo[0][4], storeInfo[1][0]);
                ((DetailsActivity) activity).onCartLoaded(storeInfo, orderProductsModels);
            }
        }

    }

    private void bindProductViewHolder(ProductViewHolder productViewHolder, final ProductsCategoryModel productsCategoryModel, final HashMap<String, String> extra, String cartKey) {
        productViewHolder.title.setText(productsCategoryModel.getTitle());
        productViewHolder.dishContent.setText(productsCategoryModel.getDishContents());
        // Rows are recycled, so visibility is set in both branches; an empty contents string hides
        // the line.
        if (productsCategoryModel.getDishContents().equals("")) {
            productViewHolder.dishContent.setVisibility(View.GONE);
        } else {
            productViewHolder.dishContent.setVisibility(View.VISIBLE);
        }
        productViewHolder.price.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice(productsCategoryModel.getPrice() + "")));

        try {
            // A price of exactly "0" hides both the add button and the price, and the row click
            // below ignores such products too.
            if (productsCategoryModel.getPrice().equals("0")) {
                productViewHolder.addButton.setVisibility(View.GONE);
                productViewHolder.price.setVisibility(View.GONE);
            } else {
                productViewHolder.addButton.setVisibility(View.VISIBLE);
                productViewHolder.price.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // On sale, the main price shows the sale price and the second view shows the regular price
        // struck through. The strike flag is OR'd in and never cleared, which is harmless because
        // the view is hidden when the product is not on sale.
        if (productsCategoryModel.isOnSale()) {
            productViewHolder.price.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice(productsCategoryModel.getSaleprice() + "")));
            productViewHolder.salePrice.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice(productsCategoryModel.getPrice() + "")));
            productViewHolder.salePrice.setPaintFlags(productViewHolder.salePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            productViewHolder.salePrice.setVisibility(View.VISIBLE);

        } else {
            productViewHolder.price.setText(String.format(activity.getResources().getString(R.string.currency), MainFunctions.formatPrice(productsCategoryModel.getPrice() + "")));
            productViewHolder.salePrice.setVisibility(View.GONE);
        }
        MainFunctions.loadImage(productsCategoryModel.getThumb(), productViewHolder.thumb, activity);

        productViewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty big-image URL makes the thumbnail tap do nothing.
                if (!productsCategoryModel.getBig_image().equals("")) {
                    showImageZoom(productViewHolder.thumb, productsCategoryModel.getBig_image());
                }
            }
        });

        // The listener holds this binding's model, so rebinding a recycled row replaces it and
        // taps always act on the product currently shown.
        productViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productViewHolder.addToCart(productsCategoryModel, extra);
            }
        });


        productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!productsCategoryModel.getPrice().equals("0")) {
                        clickListener.onProductClicked(productsCategoryModel.getTitle(), productsCategoryModel.getId(), productsCategoryModel.getProductsAdditionalArrayList(), productsCategoryModel.getThumb());
                    }
                } catch (Exception e) {

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks headers and type 2 marks products; onCreateViewHolder must use the same two
        // values.
        return products.get(position).isHeader() ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final ProductsCategoryModel model = products.get(position);

        // The holder class is checked instead of the view type, which matches because each type
        // creates exactly one holder class.
        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).title.setText(model.getTitle());
        } else {
            ProductViewHolder productViewHolder = (ProductViewHolder) viewHolder;
            bindProductViewHolder(productViewHolder, model, extraParams, cartKey);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_products_header, viewGroup, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_products_child, viewGroup, false);
            viewHolder = new ProductViewHolder(view);
        }

        // Only types 1 and 2 create a holder; any other type would return null despite the NonNull
        // annotation, and getItemViewType produces only those two values.
        return viewHolder;
    }

}
