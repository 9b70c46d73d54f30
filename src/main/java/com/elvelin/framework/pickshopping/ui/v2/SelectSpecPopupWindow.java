/*
 * A full-screen popup that lets the user pick one value for each product attribute, a quantity
 * and, where offered, an instalment plan, then passes the matching product, count and plan to an
 * OnSelectListener. Attribute rows are built from the goods' show JSON, and every radio change or
 * quantity edit runs handCheckedChange. That method finds the product whose spec_array matches the
 * picks and hands it to initData, which refreshes price, saving, stock and purchase-limit state
 * and, unless a plan is locked in, reloads plans through getFundShareInfo. Boolean tags on confirm
 * and number record that an instalment plan is chosen, and stageRequestId drops stale plan
 * responses. The buttons route through onClick to onSelect, which calls the listener and closes
 * the popup.
 */
package com.elvelin.framework.pickshopping.ui.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.entity.ShowEntity;
import com.elvelin.framework.pickshopping.ui.v2.adapter.SelectSpecStageAdapter;
import com.elvelin.framework.pickshopping.ui.v2.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.ProductEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.SpecEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.SpecInfoEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.SpecShowEntity;
import com.elvelin.framework.pickshopping.ui.v2.entity.StageEntity;
import com.elvelin.framework.pickshopping.ui.v2.response.StageResponse;
import com.elvelin.framework.pickshopping.util.ClipboardUtil;
import com.elvelin.framework.pickshopping.util.ImageLoaderUtil;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.NetworkUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SellerUtils;
import com.elvelin.framework.util.UserEntityStore;
import com.elvelin.framework.widget.FixedListView;
import com.elvelin.framework.widget.FlowRadioGroup;
import com.google.gson.reflect.TypeToken;
import com.u3c4u.b2bapp.R;
import com.u3c4u.b2bapp.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Popup and its own click handler for confirm, add-to-cart and buy; the close button and quantity
 * buttons use separate anonymous listeners.
 */
public class SelectSpecPopupWindow extends PopupWindow implements
        View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;

    private OnSelectListener onSelectListener;

    private ImageView img;
    private TextView cost_price, store, products_no, save; // 价格、库存、编号、节省
    private LinearLayout spec_layout; // 规格
    private TextView xg; // 限购
    private TextView reduce; // 减
    private EditText number; // 数量
    private TextView add; // 加
    /**
     * Current quantity; reduce and the text watcher keep it at 1 or more, while add has no cap, so
     * stock and purchase limits are enforced only by initData disabling confirm.
     */
    private int num; // 数量
    private TextView sales_service; // 售后
    private TextView prompt; // 说明
    /**
     * When true a single confirm button replaces the add-to-cart and buy pair, unless initData or
     * handCheckedChange later show a disabled confirm for a stock, limit or no-match state.
     */
    private boolean isConfirm; // 是否需要确认
    private TextView confirm; // 确认
    private LinearLayout buy_layout; // 加入购物车和购买
    private TextView add_trolley; // 加入购物车
    private TextView buy; // 购买

    private GoodsEntity goodsEntity;
    /**
     * Assigned only inside initData, so it holds the last matched product; it stays null if the
     * constructor never reaches initData because the show JSON is empty or unparsed.
     */
    private ProductEntity selectEntity;
    /**
     * Passed to onSelect by the confirm button unless an instalment plan is chosen, in which case
     * false is passed instead.
     */
    private boolean is_addcart; // 是否需要加入购物车
    private UserEntity userEntity;

    public SelectSpecPopupWindow(final Context context, final GoodsEntity goodsEntity,
                                 final SpecInfoEntity entity, ProductEntity selectEntity, int num,
                                 boolean isConfirm, boolean is_addcart) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.goodsEntity = goodsEntity;
        this.num = num;
        this.isConfirm = isConfirm;
        this.is_addcart = is_addcart;
        // Loaded once here; getFundShareInfo reads its seller id for every plan request.
        userEntity = UserEntityStore.loadUserEntity();
        View view = inflater.inflate(R.layout.popup_select_spec, null);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        // 关闭
        view.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
        // Views are looked up before any listener below can call handCheckedChange or initData,
        // since both write to them.
        img = (ImageView) view.findViewById(R.id.img);
        cost_price = (TextView) view.findViewById(R.id.cost_price);
        store = (TextView) view.findViewById(R.id.store);
        products_no = (TextView) view.findViewById(R.id.products_no);
        save = (TextView) view.findViewById(R.id.save);
        ImageLoaderUtil.displayRoundedImage(context, entity.good.img, img,
                R.drawable.transparent, R.drawable.transparent,
                R.drawable.transparent, 0);
        spec_layout = (LinearLayout) view.findViewById(R.id.spec_layout);
        xg = (TextView) view.findViewById(R.id.xg);
        reduce = (TextView) view.findViewById(R.id.reduce);
        add = (TextView) view.findViewById(R.id.add);
        number = (EditText) view.findViewById(R.id.number);
        sales_service = (TextView) view.findViewById(R.id.sales_service);
        prompt = (TextView) view.findViewById(R.id.prompt);
        buy_layout = (LinearLayout) view.findViewById(R.id.buy_layout);
        add_trolley = (TextView) view.findViewById(R.id.add_trolley);
        buy = (TextView) view.findViewById(R.id.buy);
        confirm = (TextView) view.findViewById(R.id.confirm);
        // The three stage views are fields declared further down the class; they must be bound
        // here because resetStageEntity and getFundShareInfo use them during the initData call
        // below.
        stage_title_tip = (TextView) view.findViewById(R.id.stage_title_tip);
        listView = (FixedListView) view.findViewById(R.id.stage);
        progressbar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
        // The value is set before the watcher is attached, so this first setText does not trigger
        // a spec match.
        number.setText(String.valueOf(num));
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // When the text does not parse (for example, empty) or is below 1, the
                    // previous count is kept and the selection is still re-evaluated.
                    int typed = Integer.parseInt(s.toString());
                    if (typed >= 1) {
                        SelectSpecPopupWindow.this.num = typed;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed or the value was below 1, so the product state is
                // refreshed with the previous quantity.
                handCheckedChange(entity.products);
            }
        });
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the quantity at 1 or more; setText then fires the watcher, which re-runs
                // the match and initData.
                if (SelectSpecPopupWindow.this.num > 1) {
                    SelectSpecPopupWindow.this.num--;
                    number.setText(String.valueOf(SelectSpecPopupWindow.this.num));
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound here; if the new count passes the stock or the limit, initData
                // shows a disabled confirm with the reason.
                SelectSpecPopupWindow.this.num++;
                number.setText(String.valueOf(SelectSpecPopupWindow.this.num));
            }
        });
        confirm.setOnClickListener(this);
        add_trolley.setOnClickListener(this);
        buy.setOnClickListener(this);
        // isConfirm picks which button set starts visible; initData may switch them again once a
        // product is shown.
        confirm.setVisibility(isConfirm ? View.VISIBLE : View.GONE);
        buy_layout.setVisibility(isConfirm ? View.GONE : View.VISIBLE);
        // Add-to-cart only shows when the goods allow carting and is_virtual is 0.
        add_trolley.setVisibility(goodsEntity.is_addcart == 1
                && goodsEntity.is_virtual == 0 ? View.VISIBLE : View.GONE); // 是否显示加入购物车
        // 规格
        if (!TextUtils.isEmpty(entity.show)) {
            SpecShowEntity showEntity = JsonUtil.fromJson3(entity.show,
                    SpecShowEntity.class);
            if (showEntity != null && showEntity.spec != null) {
                // The product's spec list is read by the same index as showEntity.spec, so row i
                // preselects the value of list entry i; the two lists must line up in order.
                List<SpecEntity> list = JsonUtil.fromJson2(
                        selectEntity.spec_array,
                        new TypeToken<List<SpecEntity>>() {
                        }.getType());
                for (int i = 0; i < showEntity.spec.size(); i++) {
                    final SpecEntity specEntity = list.get(i);
                    final ShowEntity.SpecEntity specShowEntity = showEntity.spec
                            .get(i);
                    View item = inflater.inflate(
                            R.layout.popup_select_spec_item, null);
                    ((TextView) item.findViewById(R.id.name))
                            .setText(specShowEntity.name);
                    final FlowRadioGroup value = (FlowRadioGroup) item
                            .findViewById(R.id.value);
                    // The attribute name is stored on the group so handCheckedChange can pair each
                    // picked value with its name.
                    value.setTag(specShowEntity.name);
                    int w = NetworkUtil.getScreenSize()[0];
                    float d = NetworkUtil.getDensity();
                    // Four buttons per line after a small margin; on a 1080-pixel screen with
                    // density 3 this gives (1080 - 12) / 4 = 267 pixels each.
                    int width = (int) ((w - 4 * d) / 4f);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            width, LayoutParams.WRAP_CONTENT);
                    for (int j = 0; j < specShowEntity.value.size(); j++) {
                        RadioButton radioButton = (RadioButton) inflater
                                .inflate(R.layout.popup_select_spec_subitem,
                                        null);
                        radioButton.setLayoutParams(params);
                        // Ids start at 1 so a checked id is always positive; handCheckedChange
                        // turns id - 1 back into the child index, which holds because buttons are
                        // added in order.
                        radioButton.setId(j + 1);
                        radioButton.setText(specShowEntity.value.get(j));
                        // Preselects the value the starting product already has for this
                        // attribute.
                        radioButton.setChecked(specShowEntity.value.get(j)
                                .equals(specEntity.value));
                        value.addView(radioButton);
                    }
                    // Attached after the buttons are added, so the preselection above does not
                    // fire it.
                    value.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup,
                                                     int i) {
                            // Any plan from the previous product is cleared before the new
                            // combination is matched.
                            resetStageEntity();
                            handCheckedChange(entity.products);
                        }
                    });
                    spec_layout.addView(item);
                }
                // Shows the starting product and, with no plan locked yet, starts the first plan
                // request.
                initData(selectEntity);
            }
        }

        adapter = new SelectSpecStageAdapter(context);
        adapter.setOnItemSelectListener(new SelectSpecStageAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // The chosen row index is kept on the list view, matching the tag 0 set when the
                // default non-instalment row is added.
                listView.setTag(position);
                SelectSpecPopupWindow.this.stageEntity = adapter.getList()
                        .get(position);
                // A plan with funshareid 0 is treated as paying in full; both tags go false and
                // the quantity controls unlock.
                if (SelectSpecPopupWindow.this.stageEntity.funshareid == 0) { // 非分期
                    confirm.setTag(false);
                    number.setTag(false);
                    reduce.setEnabled(true);
                    number.setEnabled(true);
                    add.setEnabled(true);
                } else // 分期
                {
                    // An instalment plan marks both tags true: the number tag stops initData from
                    // reloading plans and the confirm tag changes the button text and forces a
                    // purchase rather than add-to-cart.
                    confirm.setTag(true);
                    number.setTag(true);
                    reduce.setEnabled(false);
                    number.setEnabled(false);
                    add.setEnabled(false);
                    // Setting 1 fires the watcher, which re-runs the match and initData; because
                    // the number tag is now true the plan list is kept, not reloaded.
                    number.setText("1");
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.check(position);
            }
        });
    }

    /**
     * 查找已选规格是否匹配
     */
    private void handCheckedChange(List<ProductEntity> products) {
        // Parallel lists: idStrs holds attribute names and valueStrs the picked values, in row
        // order, only for rows with a selection.
        List<String> valueStrs = new ArrayList<>();
        List<String> idStrs = new ArrayList<>();
        for (int i = 0; i < spec_layout.getChildCount(); i++) {
            FlowRadioGroup group = (FlowRadioGroup) spec_layout.getChildAt(i)
                    .findViewById(R.id.value);
            // A RadioGroup reports -1 when nothing is checked, so only rows with a pick are
            // collected.
            if (group.getCheckedRadioButtonId() > 0) {
                idStrs.add(group.getTag().toString());
                RadioButton ra = (RadioButton) group
                        .getChildAt(group.getCheckedRadioButtonId() - 1);
                valueStrs.add(ra.getText().toString());
            }
        }
        // 所有规格都已选
        if (idStrs.size() >= spec_layout.getChildCount()) {
            // 查找匹配
            boolean find = false; // 是否找到
            // The first product that matches wins; later products are not checked.
            for (int i = 0; i < products.size(); i++) {
                ProductEntity productEntity = products.get(i);
                // A null product, an empty spec_array, an empty list or a failed parse ends the
                // whole search, leaving find false.
                if (productEntity == null) {
                    break;
                }
                if (TextUtils.isEmpty(productEntity.spec_array)) {
                    break;
                }
                List<SpecEntity> list = JsonUtil.fromJson2(
                        productEntity.spec_array,
                        new TypeToken<List<SpecEntity>>() {
                        }.getType());
                if (list != null) {
                    if (list.size() == 0) {
                        break;
                    }
                    // Entries are compared by position, and a value mismatch only counts where the
                    // names at that position agree; picks Color=Red, Size=L against a product list
                    // Color=Red, Size=M fail at position 1.
                    boolean match = true;
                    for (int j = 0; j < list.size(); j++) {
                        if (idStrs.get(j).equals(list.get(j).name)) {
                            if (!valueStrs.get(j).equals(list.get(j).value)) {
                                match = false;
                                break;
                            }
                        }
                    }
                    if (match) {
                        find = true;
                        initData(productEntity);
                        break;
                    }
                } else {
                    break;
                }
            }
            // Every attribute was picked but no product matched, so buying is blocked and the plan
            // is cleared.
            if (!find) {
                // 重置分期
                resetStageEntity();
                // 所有规格都已选，但未匹配
                confirm.setVisibility(View.VISIBLE);
                buy_layout.setVisibility(View.GONE);
                confirm.setEnabled(false);
                confirm.setText(R.string.goods_detail_spec_empty);
            }
        }
    }

    /**
     * Clears the chosen plan, so onSelect passes a null stage until plans load again, and
     * unlocks the quantity.
     */
    private void resetStageEntity(){
        stage_title_tip.setVisibility(View.INVISIBLE);
        stageEntity = null;
        confirm.setTag(false);
        number.setTag(false);
        reduce.setEnabled(true);
        number.setEnabled(true);
        add.setEnabled(true);
        // Hiding the list leaves old plan rows in the adapter until a successful response replaces
        // them.
        listView.setVisibility(View.INVISIBLE);
    }
    private TextView stage_title_tip; // 分期，无法购买提示
    private FixedListView listView;
    private StageEntity stageEntity;
    private SelectSpecStageAdapter adapter;
    private ContentLoadingProgressBar progressbar;
    /**
     * Counts plan requests; each response compares its own number to this so only the latest
     * request updates the views.
     */
    private int stageRequestId;
    /**
     * 获取分期方案
     */
    private void getFundShareInfo(double amount) {
        try{
            // If the quantity changes twice quickly, requests 3 and 4 are sent and a late reply to
            // 3 is ignored because the counter is already 4.
            final int requestId = ++stageRequestId;
            // 重置分期
            resetStageEntity();
            // Below 600 no request is made and only the tip is shown; the list stays hidden from
            // the reset above.
            if(amount < 600){
                stage_title_tip.setVisibility(View.VISIBLE);
                stage_title_tip.setText(R.string.goods_detail_stage_tip);
                stage_title_tip.setTextColor(context.getResources().getColor(R.color.orange_red));
            }else{
                // Only the latest request's response hides this again, since older responses
                // return before reaching that line.
                progressbar.setVisibility(View.VISIBLE);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FundShareAction",
                        "Get_FundShare_Info");
                jsonObject.put("seller_id", userEntity.getSeller_id());
                jsonObject.put("Amount", amount);
                AsyncHttpUtils http = new AsyncHttpUtils();
                http.post(jsonObject.toString(),
                        "getMainShowGoods", ApiConfig.fundSharesServiceUrl,
                        new AsyncHttpUtils.OnResponseListener() {
                            @Override
                            public void onResponse(int statusCode,
                                                   String response, Throwable error) {
                                if (requestId != stageRequestId) {
                                    return;
                                }
                                // The callback reads the selectEntity field when the response
                                // arrives, by which time initData has already assigned the new
                                // product.
                                progressbar.setVisibility(View.INVISIBLE);
                                StageResponse responseEntity = JsonUtil
                                        .fromJson3(response,
                                                StageResponse.class);
                                // Only a Code equal to the literal here leads to the plan list;
                                // any other code at most shows the server message.
                                if (responseEntity != null
                                        && !TextUtils
                                        .isEmpty(responseEntity.Code)
                                        && responseEntity.Code
                                        .equals("0000")) {

                                    if (responseEntity.Data != null
                                            && responseEntity.Data.fsmst != null
                                            && responseEntity.Data.fsmst.size() > 0) {
                                        stage_title_tip.setVisibility(View.INVISIBLE);
                                        listView.setVisibility(View.VISIBLE);
                                        adapter.getList().clear();
                                        // 添加非分期的方案
                                        stageEntity = new StageEntity();
                                        stageEntity.stage_num = 0;
                                        stageEntity.amount = selectEntity.cost_price;
                                        stageEntity.checked = true;
                                        adapter.getList().add(stageEntity);
                                        listView.setTag(0);
                                        adapter.getList().addAll(responseEntity.Data.fsmst);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        stage_title_tip.setVisibility(View.VISIBLE);
                                        stage_title_tip.setText(R.string.goods_detail_stage_error);
                                        stage_title_tip.setTextColor(context.getResources().getColor(R.color.black_custom4));
                                    }
                                } else {
                                    // The toast requires the context to be a SuperActivity; a null
                                    // response or empty message shows nothing.
                                    if (responseEntity != null && !TextUtils.isEmpty(responseEntity.Message)) {
                                        ((SuperActivity) context).showToast(responseEntity.Message);
                                    }
                                }
                            }
                        });
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * 初始化数据
     */
    private void initData(ProductEntity selectEntity) {
        // 分期
        if (number.getTag() == null || !(number.getTag() instanceof Boolean) || !((Boolean) number
                .getTag())) {
            // Plans are reloaded only while no instalment plan is locked in; the amount sent is
            // the unit cost, not the total for the quantity.
            getFundShareInfo(selectEntity.cost_price);
        }
        this.selectEntity = selectEntity;
        // The matched product is also kept as the tag of the attribute container.
        spec_layout.setTag(selectEntity);
        // 消耗总金额
        double amount = selectEntity.cost_price * (double) num;
        cost_price.setText(ClipboardUtil.formatPrice(selectEntity.cost_price));
        // The stored balance is a string parsed as a double, with 0 when absent; it is shown only
        // for goods with is_virtual 2.
        double money = Double.parseDouble(PreferenceHelper.getInstance()
                .getPreferences().getString("all_virtual_amount", "0"));
        products_no.setText(context
                .getString(R.string.goods_detail_spec_products_no)
                + selectEntity.products_no);
        if (goodsEntity.is_virtual == 2) {
            save.setText(context.getString(R.string.goods_detail_spec_virtual)
                    + money);
        } else {
            // The saving is per unit times the quantity: market 120, cost 100 and quantity 3 show
            // 60; a unit saving of 0 or less hides the line.
            double saveAmount = selectEntity.market_price
                    - selectEntity.cost_price;
            if (saveAmount <= 0) {
                save.setVisibility(View.GONE);
            } else {
                save.setVisibility(View.VISIBLE);
                save.setText(String.format(
                        context.getString(R.string.goods_detail_spec_save),
                        ClipboardUtil.formatPrice(saveAmount * (double) num)));
            }
        }
        if (selectEntity.store_nums > 0) {
            // 有库存
            store.setText(R.string.goods_detail_spec_store);
            if (goodsEntity.is_xg == 1) {
                // With a limit of 5 and stock 10, quantity 6 shows the limit message; with a limit
                // of 5 and stock 3, quantity 4 falls to the stock branch; with a limit of 5 and
                // stock 10, quantity 4 is allowed.
                if (selectEntity.store_nums >= selectEntity.xgnum
                        && num > selectEntity.xgnum) {
                    // 超过限购
                    confirm.setVisibility(View.VISIBLE);
                    buy_layout.setVisibility(View.GONE);
                    confirm.setEnabled(false);
                    confirm.setText(String.format(
                            context.getString(R.string.goods_detail_spec_xg),
                            selectEntity.xgnum));
                } else if (selectEntity.xgnum > selectEntity.store_nums && num > selectEntity.store_nums) {
                    // 超过库存
                    confirm.setVisibility(View.VISIBLE);
                    buy_layout.setVisibility(View.GONE);
                    confirm.setEnabled(false);
                    confirm.setText(R.string.goods_detail_spec_store_notenough);
                } else {
                    if (isConfirm) {
                        confirm.setVisibility(View.VISIBLE);
                        buy_layout.setVisibility(View.GONE);
                        confirm.setEnabled(true);
                        // The confirm tag is true only while an instalment plan is chosen, which
                        // switches the label to the instalment text.
                        confirm.setText(confirm.getTag() != null && confirm.getTag() instanceof Boolean &&
                                ((Boolean) (confirm.getTag())) ? R.string.goods_detail_stage_btn : R.string.confirm);
                    } else {
                        confirm.setVisibility(View.GONE);
                        buy_layout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // 无限购
                if (num > selectEntity.store_nums) {
                    // 超过库存
                    confirm.setVisibility(View.VISIBLE);
                    buy_layout.setVisibility(View.GONE);
                    confirm.setEnabled(false);
                    confirm.setText(R.string.goods_detail_spec_store_notenough);
                } else {
                    if (isConfirm) {
                        confirm.setVisibility(View.VISIBLE);
                        buy_layout.setVisibility(View.GONE);
                        confirm.setEnabled(true);
                        confirm.setText(confirm.getTag() != null && confirm.getTag() instanceof Boolean &&
                                ((Boolean) (confirm.getTag())) ? R.string.goods_detail_stage_btn : R.string.confirm);
                    } else {
                        confirm.setVisibility(View.GONE);
                        buy_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // 无库存
            store.setText(R.string.goods_detail_spec_store2);
            // With no stock any quantity is blocked and the stock text is replaced.
            confirm.setVisibility(View.VISIBLE);
            buy_layout.setVisibility(View.GONE);
            confirm.setEnabled(false);
            confirm.setText(R.string.goods_detail_spec_store_notenough);
        }
        // The limit tip is blank for goods without a purchase limit.
        xg.setText(goodsEntity.is_xg == 1 ? String.format(
                context.getString(R.string.goods_detail_spec_xg_tip),
                selectEntity.xgnum) : "");
        sales_service.setText(selectEntity.sales_service);
        prompt.setText(selectEntity.prompt);

    }

    /**
     * 确认选择
     */
    public void onSelect(boolean is_addcart) {
        if (onSelectListener != null)
        {
            // An instalment purchase with more than one item is refused with a toast and the popup
            // stays open, because the return skips dismiss.
            if(!is_addcart && num > 1 && stageEntity != null && stageEntity.funshareid > 0)
            {
                ((SuperActivity) context).showToast(R.string.goods_detail_spec_num_tip);
                return;
            }else {
                onSelectListener.onSelect(selectEntity, num,
                        stageEntity, is_addcart);
            }
        }
        // Also reached when no listener is set, so the popup closes without reporting a choice.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 加入购物车
            case R.id.add_trolley:
                // When SellerUtils.isSeller() is true, the login activity opens with the isTourist
                // extra instead of reporting a choice.
                if (SellerUtils.isSeller()) {
                    context.startActivity(new Intent(context,
                            WXEntryActivity.class).putExtra("isTourist", true));
                } else {
                    onSelect(true);
                }
                break;
            // 购买
            case R.id.buy:
                if (SellerUtils.isSeller()) {
                    context.startActivity(new Intent(context,
                            WXEntryActivity.class).putExtra("isTourist", true));
                } else {
                    onSelect(false);
                }
                break;
            // 确定
            case R.id.confirm:
                // For goods with is_virtual 2 the stored balance must cover the total: a balance
                // of 50 with cost 20 and quantity 3 (60) only shows a toast.
                if (goodsEntity.is_virtual == 2
                        && Double.parseDouble(PreferenceHelper.getInstance()
                        .getPreferences()
                        .getString("all_virtual_amount", "0")) < selectEntity.cost_price
                        * (double) num) {
                    ((SuperActivity) context)
                            .showToast(R.string.goods_detail_spec_virtual_tip);
                } else {
                    // A chosen instalment plan always reports a purchase; otherwise the
                    // constructor's is_addcart decides.
                    onSelect(confirm.getTag() != null && confirm.getTag() instanceof Boolean && ((Boolean) (confirm.getTag()))?
                            false : is_addcart);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Must be set before the user presses a button, or onSelect only closes the popup.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * 返回选项结果
     */
    public interface OnSelectListener {
        // 成功选择
        void onSelect(ProductEntity entity, int num, StageEntity stageEntity, boolean is_addcart);
    }
}
