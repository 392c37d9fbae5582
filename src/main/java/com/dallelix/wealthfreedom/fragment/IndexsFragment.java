/*
 * Shows index valuations grouped by valuation method in a list that does not scroll on its own,
 * keeps their quotes fresh on a timer, and lets the user reorder the items inside each group.
 * After the view is created, the latest valuation date is fetched, then the valuations for that
 * date; each one is merged with its entry in thresholdList and filed under a header from the
 * valuation_type_names array. Once grouping is done, refreshTask fetches quote data for the
 * configured index codes, writes price date and rise rate into the items already in the adapter,
 * and reposts itself every 8 seconds until the view is destroyed. The three sort controls reorder
 * children in place and share the arrow, label and icon state that marks which sort is active, and
 * tapping an item opens the detail screen with that item's data.
 */
package com.dallelix.wealthfreedom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.activity.IndexDetailActivity;
import com.dallelix.wealthfreedom.model.ChildEntity;
import com.dallelix.wealthfreedom.model.GroupEntity;
import com.dallelix.wealthfreedom.model.IndexValuationInfo;
import com.dallelix.wealthfreedom.model.IndexValuationThresholdInfo;

import app.valuation.ui.IndexValuationAdapter;
import grouped.GroupedAdapter;
import app.network.IndexApiWrapper;
import app.network.StockQuoteApiWrapper;
import holder.GroupedViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class IndexsFragment extends Fragment {
    /**
     * These view references are filled by bindViews from the inflated layout, so they are null
     * before onViewCreated, and nothing in this class clears them after onDestroyView.
     */
    public TextView dateText;
    public LinearLayout lowPercentSortLayout;
    public LinearLayout roeSortLayout;
    public TextView defaultSortIcon;
    public TextView defaultSortView;
    public TextView lowPercentLabel;
    public TextView roeLabel;
    public ImageView lowPercentArrow;
    public ImageView roeArrow;

    public RecyclerView recyclerView;
    public IndexValuationAdapter adapter;

    /**
     * Each sort handler reads its flag to pick the order and then flips it. lowPercentDescending
     * is true while the shown order is high to low, so from false the first click sorts
     * descending. roeDescending works the other way round: when true, the next click sorts high to
     * low and sets it false. With these starting values the first click on either control sorts
     * high to low.
     */
    public boolean lowPercentDescending = false;
    public boolean roeDescending = true;
    /**
     * Threshold data that loadValuationByDate merges into each valuation. It has to be filled
     * through setThresholdList before the valuations arrive, or no thresholds, inner codes or
     * outer codes are copied.
     */
    public List<IndexValuationThresholdInfo> thresholdList = new ArrayList<>();

    /**
     * Finds the tapped item by group and child position in the adapter's current groups, so the
     * positions refer to the order after any re-sort. The data goes into a Bundle under the key
     * "IndexValuationInfo", and that Bundle goes into the intent under the extra "bundle", so a
     * reader has to unwrap both levels.
     */
    private void openIndexDetail(GroupedAdapter parent, GroupedViewHolder view, final int groupPosition, final int childPosition) {
        ChildEntity<IndexValuationInfo> entity =
                adapter.getGroups().get(groupPosition).getChildren().get(childPosition);
        IndexValuationInfo info = entity.getChildData();
        Intent intent = new Intent(getContext(), IndexDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("IndexValuationInfo", info);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Sorts the children of every group in place by getLowPercentValue and then passes the same
     * lists back through updateGroups. Groups keep their order; only items inside a group move.
     * Collections.sort is stable, so ties keep their earlier relative order. Example: values 30,
     * 10, 20 become 30, 20, 10 on the first click and 10, 20, 30 on the next.
     */
    private void onLowPercentSortClick(View view) {
        List<GroupEntity<IndexValuationInfo>> groups = adapter.getGroups();
        if (lowPercentDescending) {
            lowPercentDescending = false;
            for (GroupEntity<IndexValuationInfo> group : groups) {
                Collections.sort(group.getChildren(), (o1, o2) -> {
                    IndexValuationInfo info1 = o1.getChildData();
                    IndexValuationInfo info2 = o2.getChildData();
                    double value1 = info1.getLowPercentValue();
                    double value2 = info2.getLowPercentValue();
                    if (value1 > value2) {
                        return 1;
                    } else if (value1 < value2) {
                        return -1;
                    }
                    return 0;
                });
            }
            // The order was low to high, so the arrow points up; the else branch below mirrors
            // this with a descending comparator and the down arrow.
            lowPercentArrow.setImageResource(R.drawable.ic_sort_up);
        } else {
            lowPercentDescending = true;
            for (GroupEntity<IndexValuationInfo> group : groups) {
                Collections.sort(group.getChildren(), (o1, o2) -> {
                    IndexValuationInfo info1 = o1.getChildData();
                    IndexValuationInfo info2 = o2.getChildData();
                    double value1 = info1.getLowPercentValue();
                    double value2 = info2.getLowPercentValue();
                    if (value1 > value2) {
                        return -1;
                    } else if (value1 < value2) {
                        return 1;
                    }
                    return 0;
                });
            }
            lowPercentArrow.setImageResource(R.drawable.ic_sort_down);
        }
        // Only the active sort's arrow is shown. The default control swaps its icon for its
        // clickable view, which lets the user return to the default order.
        lowPercentArrow.setVisibility(View.VISIBLE);
        roeArrow.setVisibility(View.INVISIBLE);
        // 更新颜色
        lowPercentLabel.setTextColor(getResources().getColor(R.color.main_theme_color));
        roeLabel.setTextColor(getResources().getColor(R.color.sort_label_inactive));
        defaultSortIcon.setVisibility(View.INVISIBLE);
        defaultSortView.setVisibility(View.VISIBLE);

        adapter.updateGroups(groups);
    }

    /**
     * Same flow as the low-percent sort, but ROE is text. Every '%' is removed and empty text
     * counts as 0 before the values are compared as doubles, so "12.5%" compares as 12.5 and "" as
     * 0. Text that is still not a number after this makes Double.parseDouble throw during the
     * sort.
     */
    private void onRoeSortClick(View view) {
        List<GroupEntity<IndexValuationInfo>> groups = adapter.getGroups();
        if (roeDescending) {
            roeDescending = false;
            for (GroupEntity<IndexValuationInfo> group : groups) {
                Collections.sort(group.getChildren(), (o1, o2) -> {
                    IndexValuationInfo info1 = o1.getChildData();
                    IndexValuationInfo info2 = o2.getChildData();
                    String value1 = info1.getROE();
                    String value2 = info2.getROE();
                    if (value1.contains("%")) {
                        value1 = value1.replace("%", "");
                    }
                    double doubleValue1 = TextUtils.isEmpty(value1) ? 0 : Double.parseDouble(value1);
                    if (value2.contains("%")) {
                        value2 = value2.replace("%", "");
                    }
                    double doubleValue2 = TextUtils.isEmpty(value2) ? 0 : Double.parseDouble(value2);
                    if (doubleValue1 > doubleValue2) {
                        return -1;
                    } else if (doubleValue1 < doubleValue2) {
                        return 1;
                    }
                    return 0;
                });
            }
            // The first branch sorts high to low, hence the down arrow; the else branch sorts low
            // to high with the up arrow.
            roeArrow.setImageResource(R.drawable.ic_sort_down);
        } else {
            roeDescending = true;
            for (GroupEntity<IndexValuationInfo> group : groups) {
                Collections.sort(group.getChildren(), (o1, o2) -> {
                    IndexValuationInfo info1 = o1.getChildData();
                    IndexValuationInfo info2 = o2.getChildData();
                    String value1 = info1.getROE();
                    String value2 = info2.getROE();
                    if (value1.contains("%")) {
                        value1 = value1.replace("%", "");
                    }
                    double doubleValue1 = TextUtils.isEmpty(value1) ? 0 : Double.parseDouble(value1);
                    if (value2.contains("%")) {
                        value2 = value2.replace("%", "");
                    }
                    double doubleValue2 = TextUtils.isEmpty(value2) ? 0 : Double.parseDouble(value2);
                    if (doubleValue1 > doubleValue2) {
                        return 1;
                    } else if (doubleValue1 < doubleValue2) {
                        return -1;
                    }
                    return 0;
                });
            }
            roeArrow.setImageResource(R.drawable.ic_sort_up);
        }
        roeArrow.setVisibility(View.VISIBLE);
        lowPercentArrow.setVisibility(View.INVISIBLE);
        // 更新颜色
        lowPercentLabel.setTextColor(getResources().getColor(R.color.sort_label_inactive));
        roeLabel.setTextColor(getResources().getColor(R.color.main_theme_color));
        defaultSortIcon.setVisibility(View.INVISIBLE);
        defaultSortView.setVisibility(View.VISIBLE);

        adapter.updateGroups(groups);
    }

    /**
     * Puts both flags back to their starting values, so the next click on either sort control
     * behaves like a first click. It then sorts every group ascending by low-percent value, greys
     * out both labels, hides both arrows and shows the default icon in place of the clickable
     * default view.
     */
    private void onDefaultSortClick(View view) {
        List<GroupEntity<IndexValuationInfo>> groups = adapter.getGroups();
        lowPercentDescending = false;
        roeDescending = true;
        for (GroupEntity<IndexValuationInfo> group : groups) {
            Collections.sort(group.getChildren(), (o1, o2) -> {
                IndexValuationInfo info1 = o1.getChildData();
                IndexValuationInfo info2 = o2.getChildData();
                double value1 = info1.getLowPercentValue();
                double value2 = info2.getLowPercentValue();
                if (value1 > value2) {
                    return 1;
                } else if (value1 < value2) {
                    return -1;
                }
                return 0;
            });
        }
        lowPercentArrow.setVisibility(View.INVISIBLE);
        roeArrow.setVisibility(View.INVISIBLE);
        // 更新颜色
        lowPercentLabel.setTextColor(getResources().getColor(R.color.sort_label_inactive));
        roeLabel.setTextColor(getResources().getColor(R.color.sort_label_inactive));
        defaultSortIcon.setVisibility(View.VISIBLE);
        defaultSortView.setVisibility(View.INVISIBLE);

        adapter.updateGroups(groups);
    }

    /**
     * Each run loads quotes and then queues itself again 8000 ms later on recyclerView's handler.
     * The chain only stops when removeCallbacks is called with this same instance. When the
     * fragment is not added, loadPriceInfo returns early, but the repost still happens.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            IndexsFragment.this.loadPriceInfo();
            recyclerView.postDelayed(this, 8000);
        }
    };

    public IndexsFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are stored in a Bundle because the framework re-creates fragments through the
     * empty constructor and restores only their arguments.
     */
    public static IndexsFragment newInstance(String param1, String param2) {
        IndexsFragment fragment = new IndexsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_indexs, container, false);
    }

    /**
     * Copies the entries into the existing list instead of keeping the caller's list, so the field
     * keeps the same reference that the callbacks read, and later changes to the caller's list do
     * not show up here.
     */
    public void setThresholdList(List<IndexValuationThresholdInfo> thresholdList) {
        this.thresholdList.clear();
        this.thresholdList.addAll(thresholdList);
    }

    /**
     * Creates one group per name in valuation_type_names, in array order, and keeps empty groups.
     * Each valuation is then filed under the group whose header equals the name chosen for its
     * type in the switch. The lookup is by string key, so the switch names must match the array
     * entries exactly. setGroups replaces the adapter's groups, so any earlier user sort is lost.
     */
    public final void groupByValuationType(List<IndexValuationInfo> modelList) {
        List<GroupEntity<IndexValuationInfo>> groups = new ArrayList<>();
        Map<String, GroupEntity<IndexValuationInfo>> groupMap = new HashMap<>();
        // Returns before getResources() is called when isAdded() is false.
        if (!isAdded()) {
            return;
        }
        String[] valuationTypeNames = getResources().getStringArray(R.array.valuation_type_names);
        for (String name : valuationTypeNames) {
            GroupEntity<IndexValuationInfo> valuationEntity = new GroupEntity<>();
            valuationEntity.setHeader(name);
            valuationEntity.setChildren(new ArrayList<>());
            groups.add(valuationEntity);
            groupMap.put(name, valuationEntity);
        }

        for (IndexValuationInfo info : modelList) {
            int valuationType = info.getValuationType();
            String valuationTypeName = "";
            switch (valuationType) {
                case IndexValuationInfo.PY_VALUATION_TYPE:
                    valuationTypeName = "盈利收益率估值法";
                    break;
                case IndexValuationInfo.PE_VALUATION_TYPE:
                    valuationTypeName = "市盈率估值法";
                    break;
                case IndexValuationInfo.PS_VALUATION_TYPE:
                    valuationTypeName = "市销率估值法";
                    break;
                case IndexValuationInfo.PB_VALUATION_TYPE:
                    valuationTypeName = "市净率估值法";
                    break;
                case IndexValuationInfo.HW_VALUATION_TYPE:
                    valuationTypeName = "海外市场市盈率估值法";
                    break;
            }
            groupMap.get(valuationTypeName).getChildren().add(new ChildEntity<>(info));
        }
        adapter.setGroups(groups);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts its own chain once its valuations load.
        recyclerView.removeCallbacks(refreshTask);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The order matters. bindViews creates the adapter that setClickListeners registers on, and
     * the requests started by startRefresh later write to dateText, recyclerView and the adapter.
     */
    public final void initViews(View view) {
        bindViews(view);
        startRefresh();
        setClickListeners();
    }

    public final void startRefresh() {
        refreshAll();
    }

    public final void setClickListeners() {
        adapter.setOnChildClickListener((parent, view, groupPosition, childPosition) -> {
            openIndexDetail(parent, view, groupPosition, childPosition);
        });

        lowPercentSortLayout.setOnClickListener(this::onLowPercentSortClick);
        roeSortLayout.setOnClickListener(this::onRoeSortClick);
        defaultSortView.setOnClickListener(this::onDefaultSortClick);
    }

    public final void bindViews(View view) {
        dateText = view.findViewById(R.id.date);
        lowPercentSortLayout = view.findViewById(R.id.sortLayout1);
        roeSortLayout = view.findViewById(R.id.sortLayout2);
        defaultSortIcon = view.findViewById(R.id.icon3);
        defaultSortView = view.findViewById(R.id.sort3);
        lowPercentLabel = view.findViewById(R.id.label3);
        roeLabel = view.findViewById(R.id.label2);
        lowPercentArrow = view.findViewById(R.id.arrow1);
        roeArrow = view.findViewById(R.id.arrow2);
        initRecyclerView(view);
    }

    /**
     * The adapter starts with null data, and its groups arrive later through setGroups.
     * setHasFixedSize(true) tells RecyclerView that changes to its content do not change its own
     * size.
     */
    public final void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.indexValuationListRecyclerView);
        // Scrolling is disabled; the list is laid out inside an outer scroll container
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        adapter = new IndexValuationAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both requests start at once. The quote request here can finish before any valuations are
     * grouped, so it only updates items already in the adapter, which may be none on the first
     * load. The timer chain starts only once valuations have loaded.
     */
    public void refreshAll() {
        loadValuationDate();
        loadPriceInfo();
    }

    /**
     * Joins the index_codes array into one comma-separated string by formatting it with
     * Arrays.toString and then removing spaces and brackets. For example, entries A and B format
     * as "[A, B]" and become "A,B". Any spaces inside a code are removed as well.
     */
    public final void loadPriceInfo() {
        if (!this.isAdded()) return;
        String indexCodes = Arrays.toString(getResources().getStringArray(R.array.index_codes)).replace(" ", "")
                .replace("[", "").replace("]", "");
        StockQuoteApiWrapper.getInstance().fetchIndexValuations(indexCodes, new StockQuoteApiWrapper.QuoteCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // An empty response leaves the items and the list as they are.
                if (data.isEmpty()) {
                    return;
                }
                List<GroupEntity<IndexValuationInfo>> groups = adapter.getGroups();
                for (GroupEntity<IndexValuationInfo> group : groups) {
                    for (ChildEntity<IndexValuationInfo> child : group.getChildren()) {
                        IndexValuationInfo indexValuationInfo = child.getChildData();
                        String code = indexValuationInfo.getCode();
                        if (data.containsKey(code)) {
                            String valuationInfo = data.get(code);
                            // Each value is split on commas: the first field becomes the price
                            // date and the second the rise rate, so "d,r" sets price date d and
                            // rise rate r.
                            String priceDate = valuationInfo.split(",")[0];
                            indexValuationInfo.setRiseRate(valuationInfo.split(",")[1]);
                            indexValuationInfo.setPriceDate(priceDate);
                        }
                    }
                }
                // The items were changed in place, so refreshGroups only redraws the list; group
                // structure and any user sort stay the same.
                adapter.refreshGroups();

            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }

    /**
     * Chains the two valuation requests. The date shown in dateText is the same date passed to
     * loadValuationByDate, and valuations are requested only after that date is known.
     */
    public final void loadValuationDate() {
        IndexApiWrapper.getInstance().getLatestValuationDate(new IndexApiWrapper.IndexCallback<String>() {

            @Override
            public void onSuccess(String date) {
                String dateStr = String.format(Locale.getDefault(), "当前估值日期：%s", date);
                dateText.setText(dateStr);

                loadValuationByDate(date);
            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }

    /**
     * For each valuation, the first threshold entry with the same code supplies the inner and
     * outer codes. Its four threshold strings become doubles after every '%' is removed, so "25%"
     * becomes 25.0. The date is set only on valuations that found a match. Valuations without a
     * match are still grouped, with those fields left unset.
     */
    public final void loadValuationByDate(String date) {
        IndexApiWrapper.getInstance().getIndexValuations(date, new IndexApiWrapper.IndexCallback<List<IndexValuationInfo>>() {

            @Override
            public void onSuccess(List<IndexValuationInfo> modelList) {
                // 数据赋值
                for (IndexValuationInfo model : modelList) {
                    String code = model.getCode();
                    for (IndexValuationThresholdInfo thresholdInfo : thresholdList) {
                        if (code.equals(thresholdInfo.getCode())) {
                            model.setInnerCode(thresholdInfo.getInnerCode());
                            model.setOuterCode(thresholdInfo.getOuterCode());
                            String lowThreshold = thresholdInfo.getLowThreshold();
                            if (lowThreshold.contains("%")) {
                                lowThreshold = lowThreshold.replace("%", "");
                            }
                            model.setLowValuationValue(Double.parseDouble(lowThreshold));
                            String highThreshold = thresholdInfo.getHighThreshold();
                            if (highThreshold.contains("%")) {
                                highThreshold = highThreshold.replace("%", "");
                            }
                            model.setHighValuationValue(Double.parseDouble(highThreshold));
                            String lowestThreshold = thresholdInfo.getLowestHistory();
                            if (lowestThreshold.contains("%")) {
                                lowestThreshold = lowestThreshold.replace("%", "");
                            }
                            model.setLowestHistoryValuationValue(Double.parseDouble(lowestThreshold));
                            String highestThreshold = thresholdInfo.getHighestHistory();
                            if (highestThreshold.contains("%")) {
                                highestThreshold = highestThreshold.replace("%", "");
                            }
                            model.setHighestHistoryValuationValue(Double.parseDouble(highestThreshold));
                            model.setDate(date);
                            // Stops at the first match, so any later threshold entry with the same
                            // code is ignored.
                            break;
                        }
                    }
                }
                //分组展示
                groupByValuationType(modelList);

                // post() runs refreshTask at once, so prices load right after grouping and then
                // every 8 s. A chain that an earlier load started is cancelled first, so one runs.
                recyclerView.removeCallbacks(refreshTask);
                recyclerView.post(refreshTask);
            }

            @Override
            public void onFail(Throwable error) {
                Log.e("IndexsFragment", "onFail: " + error.getMessage());
            }
        });
    }
}
