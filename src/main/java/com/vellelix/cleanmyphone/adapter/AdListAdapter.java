/*
 * Builds the rows of an ad list that mixes network ad campaigns with two in-app promotion rows:
 * one that turns on smart lock and one that opens the rate-us screen. Each AdListItem carries a
 * kind (1 campaign, 2 smart lock row, 3 rate-us row) and a viewType from 0 to 5, and viewType
 * alone decides which layout and holder getView uses. The constructors seed the list, addCampaigns
 * appends later batches, and getView inflates or recycles a row, then binds it. Campaign rows are
 * handed to the NativeAdLoader so it can handle ad clicks, while the promotion rows get their own
 * click listeners.
 */
package com.vellelix.cleanmyphone.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.ads2.NativeAdLoader;
import com.vellelix.cleanmyphone.activity.CommentActivity;
import com.vellelix.cleanmyphone.model.AdListItem;
import com.vellelix.cleanmyphone.utils.AppSettings;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.ImageLoader;
import com.vellelix.cleanmyphone.utils.RateFeedbackUtils;
import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.List;

public class AdListAdapter extends BaseAdapter {

  private Context context;

  /**
   * Builds a list with no campaigns, so it holds at most two rows. If smart lock is off, the smart
   * lock row goes to position 0 and the rate-us row, when the user has not commented yet, follows
   * at position 1. If smart lock is on, only the rate-us row can appear, at position 0. Every row
   * added records one show event.
   */
  public AdListAdapter(Context context, NativeAdLoader callback) {
    this.context = context;
    this.callback = callback;

    inflater = LayoutInflater.from(context);

    if (!AppSettings.isSmartLockEnable(context)) {
      AdListItem adListItem = new AdListItem();
      adListItem.kind = 2;
      adListItem.viewType = 4;
      // items is already an empty ArrayList here, because Java runs field initializers before the
      // constructor body, even when the field is declared further down.
      items.add(0,adListItem);
      EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventShow, "充电屏保");

      if (!RateFeedbackUtils.isCommented(context)) {
        AdListItem rateUsItem = new AdListItem();
        rateUsItem.kind = 3;
        rateUsItem.viewType = 5;
        items.add(rateUsItem);
        EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventShow, "给我好评");
      }
    } else {
      if (!RateFeedbackUtils.isCommented(context)) {
        AdListItem adListItem = new AdListItem();
        adListItem.kind = 3;
        adListItem.viewType = 5;
        items.add(0,adListItem);
        EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventShow, "给我好评");
      }
    }
  }

  /**
   * Campaigns are appended first and given view types that cycle with i % 4, so five campaigns get
   * types 0, 1, 2, 3, 0. Promotion rows are then inserted around them. If campaigns is null, the
   * list stays empty and no promotion row is added either.
   */
  public AdListAdapter(Context context, List<Campaign> campaigns, NativeAdLoader callback) {
    this.context = context;
    this.callback = callback;

    inflater = LayoutInflater.from(context);

    if (campaigns != null) {
      for (int i = 0; i < campaigns.size(); i++) {
        AdListItem adListItem = new AdListItem();
        adListItem.campaign = campaigns.get(i);
        adListItem.kind = 1;
        adListItem.viewType = i % 4;
        items.add(adListItem);
      }

      if (!AppSettings.isSmartLockEnable(context)) {
        AdListItem adListItem = new AdListItem();
        adListItem.kind = 2;
        adListItem.viewType = 4;
        // Inserting at 0 shifts every campaign down by one, so the smart lock row sits above all
        // ads.
        items.add(0,adListItem);
        EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventShow, "充电屏保");

        if (!RateFeedbackUtils.isCommented(context)) {
          AdListItem rateUsItem = new AdListItem();
          rateUsItem.kind = 3;
          rateUsItem.viewType = 5;
          // Index 3 is only valid while the size is at least 3. With five campaigns the list
          // becomes [lock, c0, c1, rate, c2, c3, c4]. With two campaigns the size is 3, so add(3)
          // appends at the end. With zero campaigns the size is 1 and the row is simply appended.
          if (items.size() >= 3)
            items.add(3,rateUsItem);
          else
            items.add(rateUsItem);

          EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventShow, "给我好评");
        }
      } else {
        if (!RateFeedbackUtils.isCommented(context)) {
          AdListItem adListItem = new AdListItem();
          adListItem.kind = 3;
          adListItem.viewType = 5;
          items.add(0,adListItem);
          EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventShow, "给我好评");
        }
      }
    }
  }

  /**
   * Backing list for every position the adapter reports; only the constructors and addCampaigns
   * change it.
   */
  private List<AdListItem> items = new ArrayList<AdListItem>();

  private LayoutInflater inflater;

  /**
   * Receives each bound campaign row through registerView so the ad loader can attach its click
   * handling.
   */
  private NativeAdLoader callback;

  /**
   * Holders cache the child views of one inflated row, so a recycled row is bound again without
   * calling findViewById.
   */
  private class AdType1Holder{
    public TextView appName;
    public TextView appDesc;
    public ImageView appIcon;
    public ImageView bigIcon;
    public Button installButton;
    public LinearLayout container;
  }

  private class AdType2Holder{
    public TextView appName;
    public TextView appDesc;
    public ImageView appIcon;
    public ImageView bigIcon;
    public Button installButton;
    public LinearLayout container;
  }

  private class AdType3Holder{
    public TextView appName;
    public TextView appDesc;
    public ImageView bigIcon;
    public RelativeLayout container;
  }

  private class AdType5Holder {
    public TextView installButton;
    public TextView appName;
    public ImageView bigIcon;
    public FrameLayout container;
  }

  private class SavingModelHolder{
    public View container;
    public TextView enableButton;
  }

  private class RateUsHolder {
    public View container;
  }

  /**
   * Appends campaigns at the end of the list, after any promotion rows. The view type cycle
   * restarts at 0 for every batch because i counts within this batch only. A null list changes
   * nothing.
   */
  public void addCampaigns(List<Campaign> campaigns) {
    if (campaigns != null) {
      for (int i = 0; i < campaigns.size(); i++) {
        AdListItem adListItem = new AdListItem();
        adListItem.campaign = campaigns.get(i);
        adListItem.kind = 1;
        adListItem.viewType = i%4;
        items.add(adListItem);
        this.notifyDataSetChanged();
      }
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so an item's id changes whenever rows are inserted ahead of it.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // The result must stay between 0 and 5. ListView uses it to pick recycled views and expects it
    // to be below getViewTypeCount.
    return items.get(position).viewType;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);
    DebugLog.logDebug("position",position);
    AdType1Holder adType1Holder = null;
    AdType2Holder adType2Holder = null;
    AdType3Holder adType3Holder = null;
    AdType5Holder adType5Holder = null;
    SavingModelHolder savingModelHolder = null;
    RateUsHolder rateUsHolder = null;
    // A new row is inflated for its type, and its holder is stored as a tag keyed by that layout's
    // container id. The recycle branch below reads the tag back with the same key. ListView only
    // passes back a convertView of the same view type, so the keyed tag is present.
    if (convertView == null){
      switch (type) {
        case 0:
          convertView = inflater.inflate(R.layout.ad_item_type1, null);
          adType1Holder = new AdType1Holder();
          adType1Holder.appName = convertView.findViewById(R.id.item_ad_app_name);
          adType1Holder.appDesc = convertView.findViewById(R.id.item_ad_app_des);
          adType1Holder.appIcon = convertView.findViewById(R.id.item_ad_app_icon);
          adType1Holder.bigIcon = convertView.findViewById(R.id.item_ad_big_icon);
          adType1Holder.installButton = convertView.findViewById(R.id.item_ad_install_now);
          adType1Holder.container = convertView.findViewById(R.id.item_ad_type1);
          adType1Holder.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_type1, adType1Holder);
          break;
        case 1:
          convertView = inflater.inflate(R.layout.ad_item_type2, null);
          adType2Holder = new AdType2Holder();
          adType2Holder.appName = convertView.findViewById(R.id.item_ad2_app_name);
          adType2Holder.appDesc = convertView.findViewById(R.id.item_ad2_app_des);
          adType2Holder.appIcon = convertView.findViewById(R.id.item_ad2_app_icon);
          adType2Holder.bigIcon = convertView.findViewById(R.id.item_ad2_big_icon);
          adType2Holder.installButton = convertView.findViewById(R.id.item_ad2_install_now);
          adType2Holder.container = convertView.findViewById(R.id.item_ad_type2);
          adType2Holder.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_type2, adType2Holder);
          break;
        case 2:
          convertView = inflater.inflate(R.layout.ad_item_type3, null);
          adType3Holder = new AdType3Holder();
          adType3Holder.appName = convertView.findViewById(R.id.item_ad3_app_name);
          adType3Holder.appDesc = convertView.findViewById(R.id.item_ad3_app_des);
          adType3Holder.bigIcon = convertView.findViewById(R.id.item_ad3_big_icon);
          adType3Holder.container = convertView.findViewById(R.id.item_ad_type3);
          adType3Holder.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_type3, adType3Holder);
          break;
        case 3:
          convertView = inflater.inflate(R.layout.ad_item_type5, null);
          adType5Holder = new AdType5Holder();
          adType5Holder.appName = convertView.findViewById(R.id.item_ad5_app_name);
          adType5Holder.installButton = convertView.findViewById(R.id.item_ad5_install_now);
          adType5Holder.bigIcon = convertView.findViewById(R.id.item_ad5_big_icon);
          adType5Holder.container = convertView.findViewById(R.id.item_ad_type5);
          adType5Holder.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_type5, adType5Holder);
          break;
        case 4:
          convertView = inflater.inflate(R.layout.ad_saving_model, null);
          savingModelHolder = new SavingModelHolder();
          savingModelHolder.container = convertView.findViewById(R.id.item_ad_saving_model);
          savingModelHolder.enableButton = convertView.findViewById(R.id.tv_btn_enable);
          savingModelHolder.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_saving_model, savingModelHolder);
          break;
        case 5:
          convertView = inflater.inflate(R.layout.ad_rate_us, null);
          rateUsHolder = new RateUsHolder();
          rateUsHolder.container = convertView.findViewById(R.id.item_ad_rate_us);
          rateUsHolder.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_rate_us, rateUsHolder);
          break;
      }
    }else{
      switch (type) {
        case 0:
          adType1Holder = (AdType1Holder) convertView.getTag(R.id.item_ad_type1);
          DebugLog.logDebug("adType1Holder",adType1Holder.toString());
          break;
        case 1:
          adType2Holder = (AdType2Holder) convertView.getTag(R.id.item_ad_type2);
          DebugLog.logDebug("adType2Holder",adType2Holder.toString());
          break;
        case 2:
          adType3Holder = (AdType3Holder) convertView.getTag(R.id.item_ad_type3);
          DebugLog.logDebug("adType3Holder",adType3Holder.toString());
          break;
        case 3:
          adType5Holder = (AdType5Holder) convertView.getTag(R.id.item_ad_type5);
          DebugLog.logDebug("adType5Holder",adType5Holder.toString());
          break;
        case 4:
          savingModelHolder = (SavingModelHolder) convertView.getTag(R.id.item_ad_saving_model);
          DebugLog.logDebug("savingModelHolder",savingModelHolder.toString());
          break;
        case 5:
          rateUsHolder = (RateUsHolder) convertView.getTag(R.id.item_ad_rate_us);
          DebugLog.logDebug("rateUsHolder",rateUsHolder.toString());
          break;
      }
    }
    // campaign is null for the smart lock and rate-us rows, and only cases 0 to 3 read it.
    Campaign  campaign = ((AdListItem) getItem(position)).campaign;
    List<View> facebookViews = new ArrayList<View>();//Native展示广告，需要在该集合内加控件，当用户点击这些控件时触发广告点击事件
    switch (type) {
      case 0:
        adType1Holder.appName.setText(campaign.getAppName());
        adType1Holder.appDesc.setText(campaign.getAppDesc());
        // For campaigns of type 3, the button shows the campaign's own call-to-action text, or the
        // learn more label when that text is empty. Every other campaign type gets the fixed get
        // it now label.
        if(3==campaign.getType()){
          if(TextUtils.isEmpty(campaign.getAdCall())){
            adType1Holder.installButton.setText(R.string.btn_learn_more);
          }else {
            adType1Holder.installButton.setText(campaign.getAdCall());
          }
        }else {
          adType1Holder.installButton.setText(R.string.btn_get_it_now);
        }
        facebookViews.add(adType1Holder.container);
        facebookViews.add(adType1Holder.installButton);
        // A drawable the campaign already holds is used directly. Otherwise the image is loaded
        // from the campaign's URL.
        if(campaign.getBigDrawable() != null)
          adType1Holder.bigIcon.setImageDrawable(campaign.getBigDrawable());
        else
          ImageLoader.displayImage(context, adType1Holder.bigIcon, campaign.getImageUrl());
        if(campaign.getIconDrawable() != null)
          adType1Holder.appIcon.setImageDrawable(campaign.getIconDrawable());
        else
          ImageLoader.displayImage(context, adType1Holder.appIcon, campaign.getIconUrl());
        // Runs on every bind, so a recycled row is registered again for the campaign it now shows,
        // with both the container and the button in the clickable list.
        callback.registerView(adType1Holder.installButton, facebookViews, campaign);
        break;
      case 1:
        adType2Holder.appName.setText(campaign.getAppName());
        adType2Holder.appDesc.setText(campaign.getAppDesc());
        if(3==campaign.getType()){
          if(TextUtils.isEmpty(campaign.getAdCall())){
            adType2Holder.installButton.setText(R.string.btn_learn_more);
          }else {
            adType2Holder.installButton.setText(campaign.getAdCall());
          }
        }else {
          adType2Holder.installButton.setText(R.string.btn_get_it_now);
        }
        facebookViews.add(adType2Holder.container);
        facebookViews.add(adType2Holder.installButton);
        if(campaign.getBigDrawable()!=null)
          adType2Holder.bigIcon.setImageDrawable(campaign.getBigDrawable());
        else
          ImageLoader.displayImage(context, adType2Holder.bigIcon, campaign.getImageUrl());
        if(campaign.getIconDrawable() != null) {
          adType2Holder.appIcon.setImageDrawable(campaign.getIconDrawable());
        } else
          ImageLoader.displayImage(context, adType2Holder.appIcon, campaign.getIconUrl());
        callback.registerView(adType2Holder.installButton, facebookViews, campaign);
        break;
      // This layout has no button or small icon, so only the container is clickable and the big
      // image is passed as the main view.
      case 2:
        adType3Holder.appName.setText(campaign.getAppName());
        adType3Holder.appDesc.setText(campaign.getAppDesc());
        facebookViews.add(adType3Holder.container);
        if(campaign.getBigDrawable()!=null)
          adType3Holder.bigIcon.setImageDrawable(campaign.getBigDrawable());
        else
          ImageLoader.displayImage(context, adType3Holder.bigIcon, campaign.getImageUrl());
        callback.registerView(adType3Holder.bigIcon, facebookViews, campaign);
        break;
      case 3:
        adType5Holder.appName.setText(campaign.getAppName());
        if(3==campaign.getType()){
          if(TextUtils.isEmpty(campaign.getAdCall())){
            adType5Holder.installButton.setText(R.string.btn_learn_more);
          }else {
            adType5Holder.installButton.setText(campaign.getAdCall());
          }
        }else {
          // This layout uses the install now label for non-type-3 campaigns, where types 0 and 1
          // use get it now.
          adType5Holder.installButton.setText(R.string.btn_install_now);
        }
        facebookViews.add(adType5Holder.container);
        facebookViews.add(adType5Holder.installButton);
        if(campaign.getBigDrawable()!=null)
          adType5Holder.bigIcon.setImageDrawable(campaign.getBigDrawable());
        else
          ImageLoader.displayImage(context, adType5Holder.bigIcon, campaign.getImageUrl());
        callback.registerView(adType5Holder.installButton, facebookViews, campaign);
        break;
      case 4:
        // The anonymous listener needs a final variable, and savingModelHolder is assigned more
        // than once in this method, so it cannot be captured directly.
        final SavingModelHolder holder = savingModelHolder;
        // setOnClickListener replaces any listener from an earlier bind of this recycled row.
        savingModelHolder.container.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Once this flag is saved, a newly built adapter skips the smart lock row. The current
            // list keeps the row and only changes its button label to the success text.
            AppSettings.setSmartLockEnable(context, true);
            holder.enableButton.setText(R.string.ad_saving_model_btn_enable_succeed);
            EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventClick, "充电屏保");
          }
        });
        break;
      case 5:
        rateUsHolder.container.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Opens the comment screen from the adapter's context and records a click event.
            context.startActivity(new Intent(context, CommentActivity.class));
            EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventClick, "给我好评");
          }
        });
        break;
    }
    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    // Must match the six viewType values, 0 to 5, that the constructors and addCampaigns assign.
    return 6;
  }
}
