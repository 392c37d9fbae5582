/*
 * Renders each stock as a RecyclerView row with its price, daily change and market value, plus a
 * valuation band built from a map of buy and sell points keyed by stock code. onBindViewHolder
 * looks up the stock's valuation by code and formats the price fields. It then hands the row to
 * applyValuation, which fills the band's labels and three reference bars and returns the value and
 * colour for the main progress bar. updateStock replaces or appends a stock by code and re-sorts
 * the whole list by its deviation from the buy point. Because of this, setValuationMap must supply
 * an entry for every code before any row is bound or updated.
 */
package app.valuation.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.model.StockPriceInfo;
import com.dallelix.wealthfreedom.model.StockValuationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StockListAdapter extends RecyclerView.Adapter<StockListAdapter.StockViewHolder>{
	public Context context;
	public List<StockPriceInfo> stocks;
	public StockClickListener<StockPriceInfo> itemClickListener;
	/**
	 * Price, change and market-value text use riseColor when the daily rate is zero or positive,
	 * and fallColor when it is negative.
	 */
	public int riseColor;
	public int fallColor;
	/**
	 * Colour of the main progress bar, chosen by zone: low at or below the buy point, mid between
	 * the points, high otherwise.
	 */
	public int barColorLow;
	public int barColorMid;
	public int barColorHigh;
	/**
	 * Reference bar colours: progressLowColor fills the buy bar, progressHighColor the sell bar
	 * and progressFullColor the full-width bar.
	 */
	public int progressLowColor;
	public int progressHighColor;
	public int progressFullColor;
	public int textNormalColor;
	public int textMidColor;
	public int textHighColor;
	public int bgLowColor;
	public int bgMidColor;
	public int bgHighColor;
	/**
	 * One instance is shared by every row's buy and sell bars. The height is in raw pixels because
	 * LayoutParams take px.
	 */
	public FrameLayout.LayoutParams barLayoutParams;

	/**
	 * Keyed by stock code. It stays null until setValuationMap is called, and both binding and
	 * sorting read it directly.
	 */
	public Map<String, StockValuationInfo> valuationMap;
	/**
	 * A null list becomes an empty one. A non-null list is held by reference, and updateStock
	 * later adds to and reorders it. All colours are resolved once here rather than on every bind.
	 */
	public StockListAdapter(Context context, List<StockPriceInfo> data) {
		this.context = context;
		stocks = data != null ? data : new ArrayList<>();
		riseColor = context.getResources().getColor(R.color.stockrise);
		fallColor = context.getResources().getColor(R.color.stockfall);
		barColorLow = context.getResources().getColor(R.color.seekbargood);
		barColorMid = context.getResources().getColor(R.color.seekbardefault);
		barColorHigh = context.getResources().getColor(R.color.seakbarbad);
		progressLowColor = context.getResources().getColor(R.color.tvprogressgood);
		progressHighColor = context.getResources().getColor(R.color.tvprogressdefault);
		progressFullColor = context.getResources().getColor(R.color.tvprogressbad);
		textNormalColor = context.getResources().getColor(R.color.textgood);
		textMidColor = context.getResources().getColor(R.color.textdefault);
		textHighColor = context.getResources().getColor(R.color.textbad);
		bgLowColor = context.getResources().getColor(R.color.bggood);
		bgMidColor = context.getResources().getColor(R.color.bgdefault);
		bgHighColor = context.getResources().getColor(R.color.bgbad);

		barLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				6
		);
	}

	@NonNull
	@Override
	public StockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(context).inflate(R.layout.stock_detail_item, parent, false);
		return new StockViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull StockViewHolder holder, int position) {
		StockPriceInfo stock = stocks.get(position);
		
		// applyValuation dereferences this entry, so every bound code needs one in valuationMap.
		StockValuationInfo valuationInfo = valuationMap.get(stock.getCode());

		String name = stock.getName();

		holder.nameText.setText(name);
		holder.codeText.setText(stock.getCode());

		var percentColor = stock.getRiseAndFallRate() < 0? fallColor : riseColor;

		double marketValue = stock.getMarketValue();

		String marketValueText;

		// Market value is treated as being in units of 亿. Above 10000 it is shown in 万亿 with two
		// decimals, so 23456 gives "2.35万亿". Exactly 10000 still prints as "10000亿".
		if (marketValue > 10000){
			double wanValue = marketValue / 10000;
			marketValueText = String.format(Locale.getDefault(), "%.2f", wanValue) + "万亿";
		}
		else{
			marketValueText = String.format(Locale.getDefault(), "%.0f", marketValue) + "亿";
		}

		holder.marketValueText.setText(marketValueText);
		holder.marketValueText.setTextColor(percentColor);

		// The rate is already a percentage: -1.234 prints as "-1.23%".
		var rateValueText = String.format(Locale.getDefault(), "%.2f", stock.getRiseAndFallRate()) + "%";
		holder.riseRateText.setText(rateValueText);
		holder.riseRateText.setTextColor(percentColor);

		holder.priceText.setText(String.valueOf(stock.getCurrentPrice()));
		holder.priceText.setTextColor(percentColor);

		holder.peText.setText(String.format(Locale.getDefault(), "PE(TTM): %.2f", stock.getPE()));

		// 返回值：[0]为进度值，[1]为进度条颜色
		int[] progressInfo = applyValuation(holder, name, marketValue, valuationInfo);

		// The main bar's drawable is rebuilt on each bind, with a transparent background under a
		// colour clipped from the left. The layer ids let ProgressBar find the layer whose clip
		// level follows the progress.
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(Color.TRANSPARENT); // 设置背景为透明

		Drawable progressDrawable = new ClipDrawable(new ColorDrawable(progressInfo[1]), Gravity.LEFT,ClipDrawable.HORIZONTAL);

		Drawable[] layers = new Drawable[]{bgDrawable,progressDrawable};
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		holder.progressRate.setProgressDrawable(layerDrawable);
		holder.progressRate.setProgress(progressInfo[0]);

		// The listener is read at bind time, and setOnItemClickListener does not rebind. Rows
		// bound before a listener is set therefore stay unclickable until they are bound again.
		// The captured position is the one at bind time.
		if (itemClickListener != null) {
			holder.rootView.setOnClickListener(v -> onItemClicked(holder, stock, position, v));
		}
	}

	/**
	 * Sorts the market value into one of three zones: at or below buyPoint, strictly between the
	 * points, or anything else. It fills the tag, hint row and reference bars, then returns
	 * {progress, colour} for the main bar. The bar's full scale is 1.2 × sellPoint. For example,
	 * with buy 1000, sell 2000 and value 1500, fullScale is 2400 and the progress is (int)62.5 =
	 * 62.
	 */
	public final int[] applyValuation(StockViewHolder holder, String name, double marketValue, StockValuationInfo valuationInfo) {
		double buyPoint = valuationInfo.getBuyPoint();
		double sellPoint = valuationInfo.getSellPoint();

		//绘制进度条的值
		int valuationProgressRate = 0;
		//绘制估值标签
		String tag="";
		int tagBackgroundColor = 0;
		//用于绘制估值区间
		String lowHint="";
		String lowRateHint="";
		int lowRateTextColor = 0;
		String highHint="";
		String highRateHint="";
		int highRateTextColor = 0;
		//绘制进度条的颜色
		int activeProgressColor = 0;
		//进度条满格为sellPoint的1.2倍
		double fullScale = sellPoint * 1.2;

		// In the low zone, each distance is divided by its own point. With buy 1000, sell 2000 and
		// value 800, the low hint is 20.00% and the high hint is 60.00%.
		if (marketValue <= buyPoint) {
			holder.progressBuy.setLayoutParams(barLayoutParams);

			activeProgressColor = barColorLow;

			//距离买入点位的比例
			double buyDistanceRate = (buyPoint - marketValue) / buyPoint * 100;

			lowHint = "已低估";
			lowRateHint = String.format(Locale.getDefault(), "%.2f", buyDistanceRate) + "%";
			lowRateTextColor = textNormalColor;


			tag = "低估";
			tagBackgroundColor = bgLowColor;

			double sellDistanceRate = (sellPoint - marketValue) / sellPoint * 100;

			highHint = "离高估";
			highRateHint = String.format(Locale.getDefault(), "%.2f", sellDistanceRate) + "%";
			highRateTextColor = textHighColor;
		}
		else if (marketValue > buyPoint && marketValue < sellPoint)
		{
			// In the middle zone, both distances are divided by the market value instead. With buy
			// 1000, sell 2000 and value 1500, both hints are 33.33%.
			holder.progressBuy.setLayoutParams(barLayoutParams);

			activeProgressColor = barColorMid;

			//距离买入点位的比例
			double buyDistanceRate= (marketValue - buyPoint) / marketValue * 100;

			lowHint= "离低估";
			lowRateHint = String.format(Locale.getDefault(), "%.2f", buyDistanceRate) + "%";
			lowRateTextColor = textMidColor;

			double sellDistanceRate = Math.abs(marketValue - sellPoint) / marketValue * 100;

			highHint= "离高估";
			highRateHint = String.format(Locale.getDefault(), "%.2f", sellDistanceRate) + "%";
			highRateTextColor = textHighColor;

			tag="正常";
			tagBackgroundColor = bgMidColor;
		}
		else{
			// Reached when the value is above buyPoint but not below sellPoint. Only this zone
			// also gives progressSell the shared params. With buy 1000, sell 2000 and value 2400,
			// the hints are 58.33% and 16.67%, and the progress is 100.
			lowHint= "离低估";
			holder.progressBuy.setLayoutParams(barLayoutParams);
			holder.progressSell.setLayoutParams(barLayoutParams);
			activeProgressColor = barColorHigh;

			//距离买入点位的比例
			double buyDistanceRate = (marketValue - buyPoint) / marketValue * 100;

			lowRateHint = String.format(Locale.getDefault(), "%.2f", buyDistanceRate) + "%";
			lowRateTextColor = textHighColor;

			double sellDistanceRate = Math.abs(marketValue - sellPoint) / marketValue * 100;
			highHint= "进正常";
			highRateHint = String.format(Locale.getDefault(), "%.2f", sellDistanceRate) + "%";
			highRateTextColor = textHighColor;

			tag = "高估";
			tagBackgroundColor = bgHighColor;
		}

		// The value is truncated, not rounded. A value above fullScale gives more than 100, and
		// ProgressBar clamps it to its max.
		double fullScaleRatio = marketValue / fullScale;

		valuationProgressRate = (int) (fullScaleRatio * 100);

		holder.tagText.setText(tag);
		holder.tagText.setTextColor(Color.WHITE);
		holder.tagText.setBackgroundColor(tagBackgroundColor);

		// 设置progress（满进度条,卖出区，买入区）
		drawProgressBar(holder.progressFull, progressFullColor, 100);

		drawProgressBar(holder.progressSell, progressHighColor, (int) (sellPoint / fullScale * 100));

		drawProgressBar(holder.progressBuy, progressLowColor, (int) (buyPoint / fullScale * 100));

		setTextRow(holder.lowLabel, holder.lowValue, holder.highLabel, holder.highValue, lowHint, lowRateHint, lowRateTextColor, highHint, highRateHint, highRateTextColor);

		//以下为其他文本信息
		double ratio = 0;
		double capital;
		double maxCapital;
		// This if/else is what definitely assigns capital and maxCapital for the compiler. The
		// later name checks only overwrite them. Here, with buy 1750, capital is 100 and
		// maxCapital is 1820. A value of 1400 gives a ratio of 1400 / 100 / 0.7 = 20.
		if ("陕西煤业".equals(name)){
			capital = buyPoint / 25 / 0.7;
			maxCapital = capital * 26 * 0.7;
			ratio = marketValue / capital / 0.7;
		}
		else{
			capital = 0;
			maxCapital = 0;
		}
		if ("分众传媒".equals(name)){
			capital = buyPoint / 25 / 0.7;
			ratio = marketValue / capital / 0.7;
			maxCapital = capital * 26 * 0.7;
		}
		// These names drop the 0.7 factor, so the ratio is 25 × value / buyPoint. With buy 2500
		// and value 3000, capital is 100, the ratio is 30, and maxCapital is 2600 (or 3000 for the
		// two that use 30).
		if ("洋河股份".equals(name))
		{
			capital = buyPoint / 25;
			ratio = marketValue / capital;
			maxCapital = capital*26;
		}

		if ("腾讯控股".equals(name))
		{
			capital = buyPoint / 25;
			ratio = marketValue / capital;
			maxCapital = capital*30;
		}

		if ("贵州茅台".equals(name))
		{
			capital = buyPoint / 25;
			ratio = marketValue / capital;
			maxCapital = capital*30;
		}

		if ("海康威视".equals(name))
		{
			capital = buyPoint / 25;
			ratio = marketValue / capital;
			maxCapital = capital*26;
		}

		if ("古井贡Ｂ".equals(name))
		{
			capital = buyPoint / 25;
			ratio = marketValue / capital;
			maxCapital = capital*26;
		}

		// Ratio bands: 25 or below is normal, strictly between 25 and 50 is mid, and 50 or above
		// is high.
		int ratioColor;
		if (ratio <= 25){
			ratioColor = textNormalColor;
		}
		else if (ratio > 25 && ratio < 50){
			ratioColor = textMidColor;
		}
		else{
			ratioColor = textHighColor;
		}
		holder.ratioText.setText(String.format(Locale.getDefault(), "%.2f", ratio));
		holder.ratioText.setTextColor(ratioColor);

		// The inverse is shown as a percentage, so a ratio of 20 shows "5.00%".
		String inverseRatioText = String.format(Locale.getDefault(), "%.2f", 1 / ratio  * 100) + "%";
		holder.ratioPercentText.setText(inverseRatioText);

		String capitalValueText = (int) capital + "亿";
		holder.capitalText.setText(capitalValueText);


		String bvalue = "";
		String svalue = "";

		// Switches to 万亿 when either end exceeds 10000. The lower end then has no unit and the
		// upper end carries it. For example, buy 8000 with max 26000 gives "0.80~2.60万亿", while
		// buy 2500 with max 2600 gives "2500~2600亿".
		if (buyPoint > 10000 || maxCapital > 10000)
		{
			double bvalueTmp = buyPoint / 10000;
			bvalue = String.format(Locale.getDefault(), "%.2f", bvalueTmp);
			double svalueTmp = maxCapital / 10000;
			svalue = String.format(Locale.getDefault(), "%.2f", svalueTmp) + "万亿";
		}
		else{
			bvalue = String.valueOf((int) buyPoint);
			svalue = (int)maxCapital + "亿";
		}

		String range = String.format(Locale.getDefault(), "%s~%s", bvalue, svalue);
		holder.rangeText.setText(range);

		// onBindViewHolder reads index 0 as the progress value and index 1 as the ARGB colour.
		return new int[]{valuationProgressRate, activeProgressColor};
	}

	/**
	 * Uses the same two-layer drawable as the main bar, so rate is measured against the bar's max.
	 * Each call replaces the bar's previous drawable.
	 */
	public final void drawProgressBar(ProgressBar progressBar, int color, int rate){
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(Color.TRANSPARENT); // 设置背景为透明

		Drawable progressDrawable = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT,ClipDrawable.HORIZONTAL);

		Drawable[] layers = new Drawable[]{bgDrawable,progressDrawable};
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		progressBar.setProgressDrawable(layerDrawable);
		progressBar.setProgress(rate);
	}

	/**
	 * Colours apply only to the two value views. The label views keep their layout colour.
	 */
	public final void setTextRow(TextView lowTitle,TextView lowValue,TextView highTitle,TextView highValue,String lowTitleText,String lowValueText,int lowTextColor,String highTitleText,String highValueText,int highTextColor){
		lowTitle.setText(lowTitleText);
		lowValue.setText(lowValueText);
		lowValue.setTextColor(lowTextColor);
		highTitle.setText(highTitleText);
		highValue.setText(highValueText);
		highValue.setTextColor(highTextColor);
	}

	@Override
	public int getItemCount() {
		return stocks.size();
	}

	// 添加点击事件回调到Adapter
	public interface StockClickListener<T> {
		/**
		 * Receives the row's root view, the bound stock, and the adapter position captured when
		 * the row was bound.
		 */
		void onItemClick(View view, T item, int position);
	}

	public void setOnItemClickListener(StockClickListener<StockPriceInfo> listener) {
		itemClickListener = listener;
	}

	/**
	 * v is the root view itself, since the click listener is set on rootView.
	 */
	private void onItemClicked(StockViewHolder holder, StockPriceInfo stock, int position, View v) {
		itemClickListener.onItemClick(holder.rootView, stock, position);
	}

	/**
	 * Matches by code, replaces the first match or appends, then sorts the whole list ascending by
	 * deviation from the buy point, so the most undervalued stock comes first. Every code must be
	 * in valuationMap for the sort to work. A full refresh is used because any row may have moved.
	 */
	@SuppressLint("NotifyDataSetChanged")
	public void updateStock(StockPriceInfo stock){
		if (getItemCount() == 0)
			stocks.add(stock);
		else{
			boolean found = false;
			for(int i =0; i< stocks.size(); ++i)
				if (stocks.get(i).getCode().equals(stock.getCode())){
					stocks.set(i, stock);
					found = true;
					break;
				}
			if (!found)
				stocks.add(stock);
		}
		// 将列表按照 buyDeviation 升序排序
		Collections.sort(stocks, (o1, o2) ->compareByBuyDeviation(o1,o2));
		notifyDataSetChanged();  // 通知RecyclerView数据已更新
	}

	private int compareByBuyDeviation(StockPriceInfo o1, StockPriceInfo o2) {
		var p1 = calcDeviation(o1.getMarketValue(), o1.getCode());
		var p2 = calcDeviation(o2.getMarketValue(), o2.getCode());
		return Double.compare(p1, p2);
	}

	/**
	 * Returns the percentage above the buy point, which is negative below it. A value of 800
	 * against buy 1000 gives -20.
	 */
	public double calcDeviation(double marketValue, String code){
		double buyPoint = valuationMap.get(code).getBuyPoint();
		return (marketValue - buyPoint) / buyPoint * 100;
	}

	/**
	 * Looks up every child view once per inflated row, so rebinding only sets values.
	 */
	public static class StockViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressRate;
		public TextView nameText;
		public TextView codeText;
		public TextView priceText;
		public TextView marketValueText;

		public TextView riseRateText;
		public ProgressBar progressSell;
		public ProgressBar progressBuy;
		public ProgressBar progressFull;
		public TextView ratioText;
		public TextView ratioPercentText;
		public TextView capitalText;
		public TextView rangeText;
		public TextView lowLabel;
		public TextView lowValue;
		public TextView highLabel;
		public TextView highValue;
		public View rootView;
		public TextView tagText;
		public TextView peText;

		public StockViewHolder(@NonNull View itemView) {
			super(itemView);
			rootView = itemView;
			progressRate = itemView.findViewById(R.id.progressRate);
			progressFull = itemView.findViewById(R.id.progressFull);
			progressSell = itemView.findViewById(R.id.progressSell);
			progressBuy = itemView.findViewById(R.id.progressBuy);

			tagText = itemView.findViewById(R.id.tagtxt);

			nameText = itemView.findViewById(R.id.nametxt);

			codeText = itemView.findViewById(R.id.codetxt);

			marketValueText = itemView.findViewById(R.id.marketvaluetext);
			riseRateText = itemView.findViewById(R.id.riserate);
			priceText = itemView.findViewById(R.id.price);
			lowLabel = itemView.findViewById(R.id.lowvaluehint);
			lowValue = itemView.findViewById(R.id.lowrate);
			highLabel = itemView.findViewById(R.id.highvaluerate);
			highValue = itemView.findViewById(R.id.highvaluernum);
			ratioText = itemView.findViewById(R.id.stockratiotxt);
			capitalText = itemView.findViewById(R.id.captial);
			rangeText = itemView.findViewById(R.id.pricerange);

			ratioPercentText = itemView.findViewById(R.id.ratiopercent);
			peText = itemView.findViewById(R.id.petxt);
		}
	}

	/**
	 * Replaces the map reference and rebinds every row, so new buy and sell points show at once.
	 */
	public void setValuationMap(Map<String, StockValuationInfo> maps){
		valuationMap = maps;
		notifyDataSetChanged();
	}

	public Map<String, StockValuationInfo> getValuationMap() {
		return valuationMap;
	}
}
