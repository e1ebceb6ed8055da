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

/**
 * Mixes campaign items (kind 1, viewType 0 to 3) with two in-app cards: the saving-model card
 * (kind 2, viewType 4) and the rate-us card (kind 3, viewType 5). Every viewType must stay within
 * 0 to 5, because getViewTypeCount returns 6.
 */
public class AdListAdapter extends BaseAdapter {

  private Context context;

  /**
   * Without campaigns the list holds only in-app cards. With smart lock off, the saving card comes
   * first and the rate card follows if not yet commented. With it on, only the rate card can
   * appear. Each card is tracked once here, not on every bind.
   */
  public AdListAdapter(Context context, NativeAdLoader callback) {
    this.context = context;
    this.callback = callback;

    inflater = LayoutInflater.from(context);

    if (!AppSettings.isSmartLockEnable(context)) {
      AdListItem adListItem = new AdListItem();
      adListItem.kind = 2;
      adListItem.viewType = 4;
      items.add(0,adListItem);
      EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventShow, "充电屏保");

      if (!RateFeedbackUtils.isCommented(context)) {
        AdListItem adListItem2 = new AdListItem();
        adListItem2.kind = 3;
        adListItem2.viewType = 5;
        items.add(adListItem2);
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
   * If campaigns is null, the list stays empty and gets no in-app cards, unlike the other
   * constructor.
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
        // Cycles through the four campaign layouts, so 5 campaigns get 0, 1, 2, 3, 0.
        adListItem.viewType = i % 4;
        items.add(adListItem);
      }

      if (!AppSettings.isSmartLockEnable(context)) {
        AdListItem adListItem = new AdListItem();
        adListItem.kind = 2;
        adListItem.viewType = 4;
        // Inserting at 0 shifts every campaign down by one.
        items.add(0,adListItem);
        EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventShow, "充电屏保");

        if (!RateFeedbackUtils.isCommented(context)) {
          AdListItem adListItem2 = new AdListItem();
          adListItem2.kind = 3;
          adListItem2.viewType = 5;
          // Places the rate card after the saving card and two campaigns. With 4 campaigns the
          // order is saving, c0, c1, rate, c2, c3. With 0 or 1 campaigns the size is below 3 and
          // the card is appended, and at size 3 both branches put it last.
          if (items.size() >= 3)
            items.add(3,adListItem2);
          else
            items.add(adListItem2);

          EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventShow, "给我好评");
        }
      } else {
        // With smart lock on there is no saving card, so the rate card goes to the top.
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

  private List<AdListItem> items = new ArrayList<AdListItem>();

  private LayoutInflater inflater;

  private NativeAdLoader callback;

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
   * The i % 4 cycle restarts at 0 for each batch, whatever items already exist. A null or empty
   * list changes nothing and sends no notification.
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
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // This value selects both the layout and the holder in getView, so it must be in 0 to 5.
    return items.get(position).viewType;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);
    DebugLog.logDebug("position",position);
    AdType1Holder mHolder1 = null;
    AdType2Holder mHolder2 = null;
    AdType3Holder mHolder3 = null;
    AdType5Holder mHolder5 = null;
    SavingModelHolder mHolder6 = null;
    RateUsHolder mHolder7 = null;
    // Each layout stores its holder under its own tag key, and a recycled view is read back with
    // the key for the same type. ListView reuses a convertView only for the view type it was
    // created with.
    if (convertView == null){
      switch (type) {
        case 0:
          convertView = inflater.inflate(R.layout.ad_item_type1, null);
          mHolder1 = new AdType1Holder();
          mHolder1.appName = convertView.findViewById(R.id.item_ad_app_name);
          mHolder1.appDesc = convertView.findViewById(R.id.item_ad_app_des);
          mHolder1.appIcon = convertView.findViewById(R.id.item_ad_app_icon);
          mHolder1.bigIcon = convertView.findViewById(R.id.item_ad_big_icon);
          mHolder1.installButton = convertView.findViewById(R.id.item_ad_install_now);
          mHolder1.container = convertView.findViewById(R.id.item_ad_type1);
          mHolder1.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_type1, mHolder1);
          break;
        case 1:
          convertView = inflater.inflate(R.layout.ad_item_type2, null);
          mHolder2 = new AdType2Holder();
          mHolder2.appName = convertView.findViewById(R.id.item_ad2_app_name);
          mHolder2.appDesc = convertView.findViewById(R.id.item_ad2_app_des);
          mHolder2.appIcon = convertView.findViewById(R.id.item_ad2_app_icon);
          mHolder2.bigIcon = convertView.findViewById(R.id.item_ad2_big_icon);
          mHolder2.installButton = convertView.findViewById(R.id.item_ad2_install_now);
          mHolder2.container = convertView.findViewById(R.id.item_ad_type2);
          mHolder2.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_type2, mHolder2);
          break;
        case 2:
          convertView = inflater.inflate(R.layout.ad_item_type3, null);
          mHolder3 = new AdType3Holder();
          mHolder3.appName = convertView.findViewById(R.id.item_ad3_app_name);
          mHolder3.appDesc = convertView.findViewById(R.id.item_ad3_app_des);
          mHolder3.bigIcon = convertView.findViewById(R.id.item_ad3_big_icon);
          mHolder3.container = convertView.findViewById(R.id.item_ad_type3);
          mHolder3.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_type3, mHolder3);
          break;
        case 3:
          convertView = inflater.inflate(R.layout.ad_item_type5, null);
          mHolder5 = new AdType5Holder();
          mHolder5.appName = convertView.findViewById(R.id.item_ad5_app_name);
          mHolder5.installButton = convertView.findViewById(R.id.item_ad5_install_now);
          mHolder5.bigIcon = convertView.findViewById(R.id.item_ad5_big_icon);
          mHolder5.container = convertView.findViewById(R.id.item_ad_type5);
          mHolder5.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_type5, mHolder5);
          break;
        case 4:
          convertView = inflater.inflate(R.layout.ad_saving_model, null);
          mHolder6 = new SavingModelHolder();
          mHolder6.container = convertView.findViewById(R.id.item_ad_saving_model);
          mHolder6.enableButton = convertView.findViewById(R.id.tv_btn_enable);
          mHolder6.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_saving_model, mHolder6);
          break;
        case 5:
          convertView = inflater.inflate(R.layout.ad_rate_us, null);
          mHolder7 = new RateUsHolder();
          mHolder7.container = convertView.findViewById(R.id.item_ad_rate_us);
          mHolder7.container.setVisibility(View.VISIBLE);
          convertView.setTag(R.id.item_ad_rate_us, mHolder7);
          break;
      }
    }else{
      switch (type) {
        case 0:
          mHolder1 = (AdType1Holder) convertView.getTag(R.id.item_ad_type1);
          DebugLog.logDebug("mHolder1",mHolder1.toString());
          break;
        case 1:
          mHolder2 = (AdType2Holder) convertView.getTag(R.id.item_ad_type2);
          DebugLog.logDebug("mHolder2",mHolder2.toString());
          break;
        case 2:
          mHolder3 = (AdType3Holder) convertView.getTag(R.id.item_ad_type3);
          DebugLog.logDebug("mHolder3",mHolder3.toString());
          break;
        case 3:
          mHolder5 = (AdType5Holder) convertView.getTag(R.id.item_ad_type5);
          DebugLog.logDebug("mHolder5",mHolder5.toString());
          break;
        case 4:
          mHolder6 = (SavingModelHolder) convertView.getTag(R.id.item_ad_saving_model);
          DebugLog.logDebug("mHolder6",mHolder6.toString());
          break;
        case 5:
          mHolder7 = (RateUsHolder) convertView.getTag(R.id.item_ad_rate_us);
          DebugLog.logDebug("mHolder6",mHolder7.toString());
          break;
      }
    }
    // Types 4 and 5 never read campaign, since those items are built without one. Only types 0 to
    // 3 use it.
    Campaign  campaign = ((AdListItem) getItem(position)).campaign;
    List<View> facebookViews = new ArrayList<View>();//Native展示广告，需要在该集合内加控件，当用户点击这些控件时触发广告点击事件
    switch (type) {
      case 0:
        mHolder1.appName.setText(campaign.getAppName());
        mHolder1.appDesc.setText(campaign.getAppDesc());
        // Campaign type 3 shows the campaign's own call-to-action text, falling back to learn-more
        // when that is empty. Other types get a fixed label.
        if(3==campaign.getType()){
          if(TextUtils.isEmpty(campaign.getAdCall())){
            mHolder1.installButton.setText(R.string.btn_learn_more);
          }else {
            mHolder1.installButton.setText(campaign.getAdCall());
          }
        }else {
          mHolder1.installButton.setText(R.string.btn_get_it_now);
        }
        facebookViews.add(mHolder1.container);
        facebookViews.add(mHolder1.installButton);
        if(campaign.getBigDrawable() != null)
          mHolder1.bigIcon.setImageDrawable(campaign.getBigDrawable());
        else
          ImageLoader.displayImage(context, mHolder1.bigIcon, campaign.getImageUrl());
        if(campaign.getIconDrawable() != null)
          mHolder1.appIcon.setImageDrawable(campaign.getIconDrawable());
        else
          ImageLoader.displayImage(context, mHolder1.appIcon, campaign.getIconUrl());
        // Registration runs on every bind, because a recycled row may now show a different
        // campaign. The button is the main view, and the list holds the views that trigger a
        // click.
        callback.registerView(mHolder1.installButton, facebookViews, campaign);
        break;
      case 1:
        mHolder2.appName.setText(campaign.getAppName());
        mHolder2.appDesc.setText(campaign.getAppDesc());
        if(3==campaign.getType()){
          if(TextUtils.isEmpty(campaign.getAdCall())){
            mHolder2.installButton.setText(R.string.btn_learn_more);
          }else {
            mHolder2.installButton.setText(campaign.getAdCall());
          }
        }else {
          mHolder2.installButton.setText(R.string.btn_get_it_now);
        }
        facebookViews.add(mHolder2.container);
        facebookViews.add(mHolder2.installButton);
        if(campaign.getBigDrawable()!=null)
          mHolder2.bigIcon.setImageDrawable(campaign.getBigDrawable());
        else
          ImageLoader.displayImage(context, mHolder2.bigIcon, campaign.getImageUrl());
        if(campaign.getIconDrawable() != null) {
          mHolder2.appIcon.setImageDrawable(campaign.getIconDrawable());
        } else
          ImageLoader.displayImage(context, mHolder2.appIcon, campaign.getIconUrl());
        callback.registerView(mHolder2.installButton, facebookViews, campaign);
        break;
      case 2:
        mHolder3.appName.setText(campaign.getAppName());
        mHolder3.appDesc.setText(campaign.getAppDesc());
        facebookViews.add(mHolder3.container);
        if(campaign.getBigDrawable()!=null)
          mHolder3.bigIcon.setImageDrawable(campaign.getBigDrawable());
        else
          ImageLoader.displayImage(context, mHolder3.bigIcon, campaign.getImageUrl());
        // This layout has no install button, so the big image is passed as the main view and only
        // the container is in the clickable list.
        callback.registerView(mHolder3.bigIcon, facebookViews, campaign);
        break;
      case 3:
        mHolder5.appName.setText(campaign.getAppName());
        if(3==campaign.getType()){
          if(TextUtils.isEmpty(campaign.getAdCall())){
            mHolder5.installButton.setText(R.string.btn_learn_more);
          }else {
            mHolder5.installButton.setText(campaign.getAdCall());
          }
        }else {
          // This layout labels other campaign types install-now, while types 0 and 1 use
          // get-it-now.
          mHolder5.installButton.setText(R.string.btn_install_now);
        }
        facebookViews.add(mHolder5.container);
        facebookViews.add(mHolder5.installButton);
        if(campaign.getBigDrawable()!=null)
          mHolder5.bigIcon.setImageDrawable(campaign.getBigDrawable());
        else
          ImageLoader.displayImage(context, mHolder5.bigIcon, campaign.getImageUrl());
        callback.registerView(mHolder5.installButton, facebookViews, campaign);
        break;
      case 4:
        // A final copy lets the anonymous listener capture the holder. Each bind replaces the
        // previous listener.
        final SavingModelHolder holder = mHolder6;
        mHolder6.container.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // This enables smart lock and changes the label, but the card stays in the list until
            // a new adapter is built.
            AppSettings.setSmartLockEnable(context, true);
            holder.enableButton.setText(R.string.ad_saving_model_btn_enable_succeed);
            EventTracker.trackEvent(context, EventTracker.listSelfAd, EventTracker.eventClick, "充电屏保");
          }
        });
        break;
      case 5:
        mHolder7.container.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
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
    // One count per viewType value, 0 to 5.
    return 6;
  }
}
