/*
 * Binds grouped index valuation data into a sectioned list: each group gets a header row, and each
 * child row shows one index's name, codes, ROE, rise rate, a history range bar and a valuation
 * status with two distance percentages. The list of groups is held in groups and read by the count
 * and bind methods. setGroups sorts each group's children before refreshing, while updateGroups
 * refreshes without sorting. onBindChildViewHolder fills the plain fields, passes the thresholds
 * to ValuationHistoryView, then calls setValuationPercent to pick the status and compute both
 * percentages.
 */
package app.valuation.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.model.ChildEntity;
import com.dallelix.wealthfreedom.model.GroupEntity;
import com.dallelix.wealthfreedom.model.IndexValuationInfo;
import com.dallelix.wealthfreedom.views.ValuationHistoryView;

import grouped.GroupedAdapter;
import holder.GroupedViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class IndexValuationAdapter extends GroupedAdapter {

    /**
     * Backing data for every count and bind call; it is replaced wholesale by setGroups or
     * updateGroups rather than edited in place.
     */
    public List<GroupEntity<IndexValuationInfo>> groups;

    /**
     * Colors are resolved from resources once in the constructor, so binding rows only passes ints
     * to the holder.
     */
    public int risingColor;
    public int fallingColor;
    public int normalStatusColor;
    public int overvaluedColor;
    public int undervaluedColor;
    public int distanceColor;
    public int secondaryDistanceColor;

    public IndexValuationAdapter(Context context, List<GroupEntity<IndexValuationInfo>> groups) {
        super(context);
        // A null argument becomes an empty list, so the adapter starts with zero groups instead of
        // failing on the first count.
        this.groups = groups == null ? new ArrayList<GroupEntity<IndexValuationInfo>>() : groups;

        risingColor = context.getResources().getColor(R.color.rising_red);
        fallingColor = context.getResources().getColor(R.color.falling_green);
        distanceColor = context.getResources().getColor(R.color.distance_primary);
        secondaryDistanceColor = context.getResources().getColor(R.color.distance_secondary);
        undervaluedColor = context.getResources().getColor(R.color.status_undervalued);
        normalStatusColor = context.getResources().getColor(R.color.status_normal);
        overvaluedColor = context.getResources().getColor(R.color.status_overvalued);
    }

    @Override
    public int getChildItemViewType(int groupPosition) {
        // Every child uses the same view type, so all child rows share the item_index_valuation
        // layout.
        return 0;
    }

    @Override
    public int getChildLayoutId(int groupPosition) {
        return R.layout.item_index_valuation;
    }

    @Override
    public int getGroupLayoutId(int groupPosition) {
        return R.layout.item_index_group_header;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null counts as having zero children, so
        // onBindChildViewHolder is never asked to read from that null list.
        List<ChildEntity<IndexValuationInfo>> c = groups.get(groupPosition).getChildren();
        return c == null ? 0 : c.size();
    }

    @Override
    public int getGroupCount() {
        // updateGroups can store null, so the group count is guarded here as well.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public boolean isGroupSelectable(int groupPosition) {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition) {
        return true;
    }

    @Override
    public void onBindGroupViewHolder(GroupedViewHolder holder, int groupPosition) {
        GroupEntity<IndexValuationInfo> entity = groups.get(groupPosition);
        // The header text is wrapped in dashes, e.g. a header "A" becomes "---- A ----".
        holder.setText(R.id.tv_header, String.format(Locale.getDefault(), "---- %s ----", entity.getHeader()));
    }

    @Override
    public void onBindGroupFooter(GroupedViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(GroupedViewHolder holder, int groupPosition, int childPosition) {
        // groupPosition and childPosition must be valid indexes into groups and that group's
        // children, as supplied by the base adapter's counts.
        ChildEntity<IndexValuationInfo> entity = groups.get(groupPosition).getChildren().get(childPosition);
        IndexValuationInfo info = entity.getChildData();

        int valuationType = info.getValuationType();

        holder.setText(R.id.tv_name, info.getName());
        holder.setText(R.id.tv_code, info.getCode());

        double currValuationValue = info.getValuationValue();

        // Only the PY type is shown with a percent sign, e.g. 5.2 becomes "5.2%"; the other types
        // show the bare number.
        String valuationValueText = valuationType == IndexValuationInfo.PY_VALUATION_TYPE ? currValuationValue + "%" : String.valueOf(currValuationValue);
        holder.setText(R.id.tv_current_index, valuationValueText);
        String valuationTypeText = "";
        // Maps the type constant to a label; PE and HW share one label, and an unrecognised type
        // leaves the label empty.
        switch (valuationType) {
            case IndexValuationInfo.PY_VALUATION_TYPE:
                valuationTypeText = "盈利收益率";
                break;
            case IndexValuationInfo.PE_VALUATION_TYPE:
            case IndexValuationInfo.HW_VALUATION_TYPE:
                valuationTypeText = "市盈率";
                break;
            case IndexValuationInfo.PB_VALUATION_TYPE:
                valuationTypeText = "市净率";
                break;
            case IndexValuationInfo.PS_VALUATION_TYPE:
                valuationTypeText = "市销率";
                break;
        }
        holder.setText(R.id.tv_mate, valuationTypeText);

        // Each optional field sets visibility in both branches, because holders are reused and a
        // row hidden for one index must be shown again for the next.
        String strInnerCode = info.getInnerCode();
        if (!TextUtils.isEmpty(strInnerCode)) {
            holder.setVisibility(R.id.tv_inner_code, View.VISIBLE);
            holder.setVisibility(R.id.tv_inner_code_value, View.VISIBLE);
            holder.setText(R.id.tv_inner_code_value, strInnerCode);
        } else {
            holder.setVisibility(R.id.tv_inner_code, View.GONE);
            holder.setVisibility(R.id.tv_inner_code_value, View.GONE);
        }
        String strOuterCode = info.getOuterCode();
        if (!TextUtils.isEmpty(strOuterCode)) {
            holder.setVisibility(R.id.tv_outer_code, View.VISIBLE);
            holder.setVisibility(R.id.tv_outer_code_value, View.VISIBLE);
            holder.setText(R.id.tv_outer_code_value, strOuterCode);
        } else {
            holder.setVisibility(R.id.tv_outer_code, View.GONE);
            holder.setVisibility(R.id.tv_outer_code_value, View.GONE);
        }

        // getROE() must not return null, because trim() runs before the emptiness check.
        String roe = info.getROE().trim();
        if (!TextUtils.isEmpty(roe)) {
            // "0%" and a lone "%" are treated as no data, so the ROE label and value are hidden
            // together.
            if ("0%".equals(roe) || "%".equals(roe)) {
                holder.setVisibility(R.id.tv_ROE, View.GONE);
                holder.setVisibility(R.id.tv_ROE_value, View.GONE);
            } else {
                holder.setVisibility(R.id.tv_ROE, View.VISIBLE);
                holder.setVisibility(R.id.tv_ROE_value, View.VISIBLE);
                // A bare number gets a percent sign, e.g. "12.5" becomes "12.5%", while "12.5%" is
                // shown unchanged.
                if (!roe.contains("%")) {
                    roe = roe + "%";
                }
                holder.setText(R.id.tv_ROE_value, roe);
            }
        } else {
            holder.setVisibility(R.id.tv_ROE, View.GONE);
            holder.setVisibility(R.id.tv_ROE_value, View.GONE);
        }

        // The rise rate must be numeric text when present, since it is parsed with
        // Double.parseDouble after being displayed.
        String riseRateText = info.getRiseRate();
        if (!TextUtils.isEmpty(riseRateText)) {
            holder.setVisibility(R.id.tv_rise_fall, View.VISIBLE);
            holder.setVisibility(R.id.tv_rise_fall_label, View.VISIBLE);
            holder.setText(R.id.tv_rise_fall, riseRateText + "%");
            double riseRateValue = Double.parseDouble(riseRateText);
            // Zero counts as rising; e.g. "-1.2" shows "-1.2%" in fallingColor, and "0" shows "0%"
            // in risingColor.
            if (riseRateValue >= 0) holder.setTextColor(R.id.tv_rise_fall, risingColor);
            if (riseRateValue < 0) holder.setTextColor(R.id.tv_rise_fall, fallingColor);

            holder.setText(R.id.tv_rise_fall_label, String.format(Locale.getDefault(), "涨跌幅(%s)", info.getPriceDate()));
        } else {
            holder.setVisibility(R.id.tv_rise_fall, View.GONE);
            holder.setVisibility(R.id.tv_rise_fall_label, View.GONE);
        }


        // The four range labels come from String.valueOf on doubles, so 8 shows as "8.0"; PY
        // values then get a trailing "%".
        String lowestTitle = String.valueOf(info.getLowValuationValue());
        String highestTitle = String.valueOf(info.getHighValuationValue());
        String min = String.valueOf(info.getLowestHistoryValuationValue());
        String max = String.valueOf(info.getHighestHistoryValuationValue());

        if (valuationType == IndexValuationInfo.PY_VALUATION_TYPE) {
            lowestTitle = lowestTitle + "%";
            highestTitle = highestTitle + "%";
            min = min + "%";
            max = max + "%";
        }

        ValuationHistoryView historyView = (ValuationHistoryView) holder.getView(R.id.valuation_history);
        // Labels are ordered history minimum, low threshold, high threshold, history maximum.
        historyView.setLabels(min, lowestTitle, highestTitle, max);
        historyView.setCurrentValuationProgress(info);

        // Runs last, after the simple fields and the history bar, and sets the status tag and both
        // distance rows.
        setValuationPercent(holder, valuationType, currValuationValue, info);
    }

    public List<GroupEntity<IndexValuationInfo>> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupEntity<IndexValuationInfo>> groups) {
        this.groups = groups;
        // Each group's children are sorted in place, ascending by getLowPercentValue, so the
        // caller's lists are reordered too.
        for (GroupEntity<IndexValuationInfo> group : groups) {
            Collections.sort(group.getChildren(), new Comparator<ChildEntity<IndexValuationInfo>>() {
                @Override
                public int compare(ChildEntity<IndexValuationInfo> lhs, ChildEntity<IndexValuationInfo> rhs) {
                    return Double.compare(lhs.getChildData().getLowPercentValue(), rhs.getChildData().getLowPercentValue());
                }
            });
        }

        // The refresh comes after sorting so rows are drawn in the new order.
        notifyDataChanged();
    }

    /**
     * Unlike setGroups, the new children keep their given order and null is accepted.
     */
    public void updateGroups(List<GroupEntity<IndexValuationInfo>> groups) {
        this.groups = groups;
        notifyDataChanged();
    }

    /**
     * Chooses undervalued, normal or overvalued by comparing the current value with the low and
     * high thresholds, then writes two labeled percentages and a colored status tag. The three
     * range checks in each branch are separate ifs, not else-ifs, so when ranges overlap the last
     * matching block overwrites the earlier texts.
     */
    public final void setValuationPercent(GroupedViewHolder holder, int valuationType, double currentValuationValue, @NonNull IndexValuationInfo info) {
        double currentValue, lowLimitValue, min, highLimitValue, max;
        currentValue = currentValuationValue;
        lowLimitValue = info.getLowValuationValue();
        min = info.getLowestHistoryValuationValue();
        highLimitValue = info.getHighValuationValue();
        max = info.getHighestHistoryValuationValue();

        String lowPercentText = "", highPercentText = "";
        final String OVERVALUED_STATUS = "高估", UNDERVALUED_STATUS = "低估", NORMAL_STATUS = "正常";
        double lowPercentValue, highPercentValue;
        // For the PY type a higher value means cheaper, so lowLimitValue sits above highLimitValue
        // and the comparisons are reversed.
        if (valuationType == IndexValuationInfo.PY_VALUATION_TYPE) {
            // Undervalued when current is at or above the low threshold; the first figure is
            // measured from the history minimum and the second from the low threshold.
            if (currentValue >= lowLimitValue) {
                //低估
                lowPercentValue = Math.abs(currentValue - min) / min * 100;
                lowPercentText = String.format(Locale.getDefault(), "%.2f", lowPercentValue) + "%";
                holder.setText(R.id.tv_lowPercent_label, "距离最低");
                holder.setText(R.id.tv_lowPercent_value, lowPercentText);
                holder.setTextColor(R.id.tv_lowPercent_value, distanceColor);

                highPercentValue = (currentValue - lowLimitValue) / lowLimitValue * 100;
                highPercentText = String.format(Locale.getDefault(), "%.2f", highPercentValue) + "%";
                holder.setText(R.id.tv_highPercent_label, "回到正常");
                holder.setText(R.id.tv_highPercent_value, highPercentText);
                holder.setTextColor(R.id.tv_highPercent_value, secondaryDistanceColor);

                holder.setText(R.id.tv_current_status, UNDERVALUED_STATUS);
                holder.setBackgroundColor(R.id.tv_current_status, undervaluedColor);
            }
            // Normal lies strictly between the thresholds; e.g. low 10, high 6.4, current 8 gives
            // |8-10|/10 = 20.00% to undervalued and |8-6.4|/6.4 = 25.00% to overvalued.
            if (currentValue < lowLimitValue && currentValue > highLimitValue) {
                //正常
                lowPercentValue = Math.abs(currentValue - lowLimitValue) / lowLimitValue * 100;
                lowPercentText = String.format(Locale.getDefault(), "%.2f", lowPercentValue) + "%";
                holder.setText(R.id.tv_lowPercent_label, "距离低估");
                holder.setText(R.id.tv_lowPercent_value, lowPercentText);
                holder.setTextColor(R.id.tv_lowPercent_value, distanceColor);

                highPercentValue = Math.abs(currentValue - highLimitValue) / highLimitValue * 100;
                highPercentText = String.format(Locale.getDefault(), "%.2f", highPercentValue) + "%";
                Log.d("IndexGroupedListAdapter", "setValuationPercent: name:" + info.getName() + ", lowPercentValue:" + lowPercentText + ", highPercentValue:" + highPercentText);
                holder.setText(R.id.tv_highPercent_label, "距离高估");
                holder.setText(R.id.tv_highPercent_value, highPercentText);
                holder.setTextColor(R.id.tv_highPercent_value, secondaryDistanceColor);

                holder.setText(R.id.tv_current_status, NORMAL_STATUS);
                holder.setBackgroundColor(R.id.tv_current_status, normalStatusColor);
            }
            // Overvalued when current is at or below the high threshold; the first figure is
            // divided by current, the second measured against the history maximum.
            if (currentValue <= highLimitValue) {
                //高估
                lowPercentValue = Math.abs(currentValue - highLimitValue) / currentValue * 100;
                lowPercentText = String.format(Locale.getDefault(), "%.2f", lowPercentValue) + "%";
                holder.setText(R.id.tv_lowPercent_label, "回到正常");
                holder.setText(R.id.tv_lowPercent_value, lowPercentText);
                holder.setTextColor(R.id.tv_lowPercent_value, distanceColor);

                highPercentValue = Math.abs(currentValue - max) / max * 100;
                highPercentText = String.format(Locale.getDefault(), "%.2f", highPercentValue) + "%";
                Log.d("IndexGroupedListAdapter", "setValuationPercent: name:" + info.getName() + ", lowPercentValue:" + lowPercentText + ", highPercentValue:" + highPercentText);
                holder.setText(R.id.tv_highPercent_label, "距离最高");
                holder.setText(R.id.tv_highPercent_value, highPercentText);
                holder.setTextColor(R.id.tv_highPercent_value, secondaryDistanceColor);

                holder.setText(R.id.tv_current_status, OVERVALUED_STATUS);
                holder.setBackgroundColor(R.id.tv_current_status, overvaluedColor);
            }
        } else {
            // For the other types a lower value is cheaper; e.g. min 8, low 10, current 9 gives
            // |9-8|/8 = 12.50% to the minimum and |9-10|/9 = 11.11% back to normal.
            if (currentValue <= lowLimitValue) {
                //低估
                double diff = currentValue - min;
                lowPercentValue = Math.abs(diff) / min * 100;
                lowPercentText = String.format(Locale.getDefault(), "%.2f", lowPercentValue) + "%";
                holder.setText(R.id.tv_lowPercent_label, "距离最低");
                holder.setText(R.id.tv_lowPercent_value, lowPercentText);
                holder.setTextColor(R.id.tv_lowPercent_value, distanceColor);

                diff = currentValue - lowLimitValue;
                highPercentValue = Math.abs(diff) / currentValue * 100;
                highPercentText = String.format(Locale.getDefault(), "%.2f", highPercentValue) + "%";
                holder.setText(R.id.tv_highPercent_label, "回到正常");
                holder.setText(R.id.tv_highPercent_value, highPercentText);
                holder.setTextColor(R.id.tv_highPercent_value, secondaryDistanceColor);

                holder.setText(R.id.tv_current_status, UNDERVALUED_STATUS);
                holder.setBackgroundColor(R.id.tv_current_status, undervaluedColor);
            }
            // Both bounds are exclusive, so a value equal to either threshold goes to the
            // undervalued or overvalued block; e.g. low 10, high 20, current 16 gives 6/16 =
            // 37.50% and 4/16 = 25.00%.
            if (currentValue > lowLimitValue && currentValue < highLimitValue) {
                //正常
                double lowDiff = currentValue - lowLimitValue;
                lowPercentValue = lowDiff / currentValue * 100;
                lowPercentText = String.format(Locale.getDefault(), "%.2f", lowPercentValue) + "%";
                holder.setText(R.id.tv_lowPercent_label, "距离低估");
                holder.setText(R.id.tv_lowPercent_value, lowPercentText);
                holder.setTextColor(R.id.tv_lowPercent_value, distanceColor);

                double highDiff = currentValue - highLimitValue;
                highPercentValue = Math.abs(highDiff) / currentValue * 100;
                highPercentText = String.format(Locale.getDefault(), "%.2f", highPercentValue) + "%";
                Log.d("IndexGroupedListAdapter", "setValuationPercent: name:" + info.getName() + ", lowPercentValue:" + lowPercentText + ", highPercentValue:" + highPercentText);
                holder.setText(R.id.tv_highPercent_label, "距离高估");
                holder.setText(R.id.tv_highPercent_value, highPercentText);
                holder.setTextColor(R.id.tv_highPercent_value, secondaryDistanceColor);

                holder.setText(R.id.tv_current_status, NORMAL_STATUS);
                holder.setBackgroundColor(R.id.tv_current_status, normalStatusColor);
            }
            // E.g. high 20, max 40, current 25 gives (25-20)/25 = 20.00% back to normal and
            // |25-40|/40 = 37.50% to the maximum.
            if (currentValue >= highLimitValue) {
                //高估
                double lowDiff = currentValue - highLimitValue;
                lowPercentValue = lowDiff / currentValue * 100;
                lowPercentText = String.format(Locale.getDefault(), "%.2f", lowPercentValue) + "%";
                holder.setText(R.id.tv_lowPercent_label, "回到正常");
                holder.setText(R.id.tv_lowPercent_value, lowPercentText);
                holder.setTextColor(R.id.tv_lowPercent_value, distanceColor);

                double highDiff = currentValue - max;
                highPercentValue = Math.abs(highDiff) / max * 100;
                highPercentText = String.format(Locale.getDefault(), "%.2f", highPercentValue) + "%";
                holder.setText(R.id.tv_highPercent_label, "距离最高");
                holder.setText(R.id.tv_highPercent_value, highPercentText);
                holder.setTextColor(R.id.tv_highPercent_value, secondaryDistanceColor);

                holder.setText(R.id.tv_current_status, OVERVALUED_STATUS);
                holder.setBackgroundColor(R.id.tv_current_status, overvaluedColor);
            }
        }
    }
}
