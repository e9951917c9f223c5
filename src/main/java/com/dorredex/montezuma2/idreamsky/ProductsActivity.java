/*
 * Lists the payment SDK's products and lets the user buy or consume them. onCreate sets the
 * delegate and starts a product sync. The delegate's callbacks then build the list adapter, close
 * the screen if the sync fails, and update a row after each purchase or consumption. Each row's
 * buttons carry their product as a tag, and one shared click listener reads that tag to start a
 * purchase or a consume for its identifier. A purchase that leaves the product owned writes an
 * unlock flag to the "settings" preferences before the screen returns RESULT_OK.
 */
package com.dorredex.montezuma2.idreamsky;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.idreamsky.gamecenter.payment.PayableProduct;
import com.idreamsky.gamecenter.payment.PaymentAPI;
import com.idreamsky.gamecenter.payment.PaymentDelegate;
import com.idreamsky.gamecenter.payment.PaymentError;
import com.idreamsky.gc.DGCInternal;
import com.idreamsky.gc.request.BitmapRequest;

import java.util.List;

public class ProductsActivity extends Activity {

    private PaymentAPI mAPI = PaymentAPI.getInstance();
    private ListView mProductsView;
    /**
     * Stays null until onProductsSynced runs, so the purchase and consume callbacks depend on a
     * completed sync.
     */
    private ProductsAdapter mAdapter;
    private PaymentDelegate mPaymentDelegate = new PaymentDelegate() {

        @Override
        public void onProductsSynced(final List<PayableProduct> products) {
            // The adapter keeps this list as given, and its replace method changes it in place.
            ProductsAdapter adapter = new ProductsAdapter(products);
            ProductsActivity.this.mAdapter = adapter;
            mProductsView.setAdapter(adapter);
        }

        @Override
        public void onProductsSyncFailed(final PaymentError error) {
            DGCInternal.getInstance().makeToast("同步道具失败");
            // Closes the screen because there are no products to show.
            finish();
        }

        @Override
        public void onProductPurchased(final PayableProduct product) {
            DGCInternal.getInstance().makeToast("购买成功，现在总共有 " + product.num + " 个商品");
            // Swaps in the updated product so the row shows the new owned count from product.num.
            mAdapter.replace(product);
            // The flag is written only when the API reports the product as owned. commit writes
            // synchronously, so the flag is stored before finish.
            if (mAPI.isProductOwned(product.identifier)) {
                SharedPreferences settings = getSharedPreferences("settings", 0);
                SharedPreferences.Editor editor = settings.edit();                //记录编辑器
                editor.putBoolean("hasUnlocked", true);                           //记录游戏已解锁
                editor.commit();                                                  //保存记录
            }
            // Hands back the launching intent with RESULT_OK. This runs after every successful
            // purchase, whether or not the ownership check passed.
            setResult(RESULT_OK, getIntent());
            finish();
        }

        @Override
        public void onProductPurchaseFailed(final PayableProduct product, final PaymentError error) {
            // Only the SDK's message is shown, and the screen stays open so the user can try
            // again.
            DGCInternal.getInstance().makeToast(error.getErrorMessage());
        }

        @Override
        public void onProductConsumed(final PayableProduct product) {
            DGCInternal.getInstance().makeToast("消耗成功，现在还共有 " + product.num + " 个商品");
            mAdapter.replace(product);
        }

        @Override
        public void onProductConsumeFailed(final PayableProduct product, final PaymentError error) {
            DGCInternal.getInstance().makeToast(error.getErrorMessage());
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        mProductsView = (ListView) findViewById(R.id.lv_products);

        // The delegate must be in place before syncProducts, or the sync callbacks would not reach
        // this activity.
        mAPI.setDelegate(mPaymentDelegate);
        mAPI.syncProducts();
    }

    private final class ProductsAdapter extends BaseAdapter {

        private List<PayableProduct> mPayableProducts;

        public ProductsAdapter(List<PayableProduct> products) {
            this.mPayableProducts = products;
        }

        public int getCount() {
            return mPayableProducts.size();
        }

        public Object getItem(int position) {
            return mPayableProducts.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when replace reorders the list.
            return position;
        }

        /**
         * Removes the first product with the same identifier and appends the new one at the end,
         * so the updated item moves to the bottom. For example, [A, B, C] with B replaced becomes
         * [A, C, B']. If nothing matches, remove(null) leaves the list as it is and the product is
         * still appended.
         */
        public void replace(PayableProduct pp) {
            if (pp == null || mPayableProducts == null) {
                return;
            }
            PayableProduct ppToReplace = null;
            for (PayableProduct product : mPayableProducts) {
                if (product.identifier.equals(pp.identifier)) {
                    ppToReplace = product;
                    break;
                }
            }
            mPayableProducts.remove(ppToReplace);
            mPayableProducts.add(pp);
            this.notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            PayableProduct pp = (PayableProduct) getItem(position);
            
            // A new row is inflated and gets its click listeners only once. A recycled row keeps
            // its listeners and only has its fields and tags refreshed.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.product_item, null);
                
                ImageView icon = (ImageView) convertView.findViewById(R.id.iv_product_icon);
                // The default icon goes in first so a recycled row never keeps the previous
                // product's image while the fill request is pending.
                icon.setImageResource(R.drawable.dgc_icon_head_defualt);
                BitmapRequest.fillImageView(pp.icon, icon);
                TextView name = (TextView) convertView.findViewById(R.id.tv_product_name);
                name.setText(pp.name);
                TextView type = (TextView) convertView.findViewById(R.id.tv_product_type);
                type.setText("价格： " + pp.price + " 乐币");
                TextView consumable = (TextView) convertView.findViewById(R.id.tv_product_consumable);
                if (pp.isConsumable) {
                    consumable.setText("备注：可消耗型商品");
                } else {
                    consumable.setText("备注：不需重复购买");
                }
                TextView num = (TextView) convertView.findViewById(R.id.tv_product_num);
                num.setText("拥有：" + pp.num + "个");

                Button btnPurchase = (Button) convertView.findViewById(R.id.b_purchase);
                btnPurchase.setTag(pp);
                btnPurchase.setOnClickListener(mClickListener);
                Button btnConsume = (Button) convertView.findViewById(R.id.b_consume);
                btnConsume.setTag(pp);
                btnConsume.setOnClickListener(mClickListener);
            } else {
                ImageView icon = (ImageView) convertView.findViewById(R.id.iv_product_icon);
                icon.setImageResource(R.drawable.dgc_icon_head_defualt);
                BitmapRequest.fillImageView(pp.icon, icon);

                TextView name = (TextView) convertView.findViewById(R.id.tv_product_name);
                name.setText(pp.name);

                TextView type = (TextView) convertView.findViewById(R.id.tv_product_type);
                type.setText("价格：" + pp.price + "乐币");

                TextView consumable = (TextView) convertView.findViewById(R.id.tv_product_consumable);
                if (pp.isConsumable) {
                    consumable.setText("备注：可消耗型商品");
                } else {
                    consumable.setText("备注：不需重复购买");
                }

                TextView num = (TextView) convertView.findViewById(R.id.tv_product_num);
                num.setText("拥有：" + pp.num + " 个");

                Button btnPurchase = (Button) convertView.findViewById(R.id.b_purchase);
                // The tags must be reset because a recycled row may have belonged to a different
                // product.
                btnPurchase.setTag(pp);
                Button btnConsume = (Button) convertView.findViewById(R.id.b_consume);
                btnConsume.setTag(pp);
            }

            return convertView;
        }
    }

    /**
     * The click listener picks the action from the button's view id and the product from its tag.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            PayableProduct pp = (PayableProduct) v.getTag();
            switch (v.getId()) {
                case R.id.b_purchase:
                    mAPI.purchaseProduct(ProductsActivity.this, pp.identifier);
                    break;
                case R.id.b_consume:
                    // Each press consumes one unit of the product.
                    mAPI.consumeProduct(pp.identifier, 1);
                    break;
            }
        }
    };
}
