/*
 * Provides the shared base for SDK pages: each page builds its own view while this class handles
 * setup, the title bar and navigation. init stores the host context, Handler and Bundle, then
 * calls the subclass hooks initLayout, initListener and initData in that order. Navigation never
 * switches views directly. Every request is posted as a Message to the shared Handler: what holds
 * the target page id or an action code, and arg1 holds the parent page id or a flag. The
 * parent-view lookups cast baseContext to Activity, so a page must be initialized with an
 * Activity.
 */
package com.brivovia.payment.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.callback.Callback;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.LayoutDirection;
import com.brivovia.payment.lib.dialog.CustomScrollView;
import com.brivovia.payment.ui.page.PageSectionComponent;
import com.brivovia.payment.ui.page.PageUtil;
import com.brivovia.payment.ui.page.ProgressUtil;

public abstract class BasePage
  implements Callback
{
  protected Context baseContext;
  protected Handler mHandler;
  protected View page;
  private Bundle mData;
  protected View container;
  protected View rootLayout;
  protected CustomScrollView scrollView;
  protected ProgressDialog progressDialog;
  /**
   * Holds the smaller of the display width and height, set in init, and used as the base for
   * PageUtil.countIntByScreen sizing.
   */
  protected int screenWidth;
  private View mBackBtn;
  /**
   * Sent as EXIT_TAG by exitSDK only when it is non-empty, and returned by getPageTag.
   */
  public String BASE_TAG = "";
  public static final String TAG = "BasePage";
  //parent page id, if back or close to this page!
  public int parentPage;
  public int pageId;
  
  protected abstract void initData(Context context);
  
  protected abstract void initListener(Context context);
  
  protected abstract View initLayout(Context context);
  
  public static final int PRO_DIG_ID = 100110;
  
  protected void showProgressDialog()
  {
    // The dialog is built once and made non-cancelable, then reused until
    // dismissProgressDialogSafety clears it.
    if (progressDialog == null)
    {
      progressDialog = new ProgressUtil().show(baseContext, LocaleStrings.get("orderCreatintgTips"), screenWidth, true);
      progressDialog.setCancelable(false);
    }
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }
  
  public void dismissProgressDialogSafety()
  {
    try
    {
      if ((progressDialog != null) && (progressDialog.isShowing()))
      {
        progressDialog.dismiss();
        // Clearing the reference makes the next showProgressDialog build a new dialog. A dialog
        // that is not showing keeps its reference.
        progressDialog = null;
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  protected View getTitleLogoImage(Context context)
  {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
    ImageView logoView = new ImageView(context);
    logoView.setLayoutParams(layoutParams);
    logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    String logoAsset = "uc.9game.logo.png";
    // Only these two bizId values switch to the alternate logo asset; any other value, including
    // null, keeps the default.
    if (("DAO".equals(GlobalVars.bizId)) || ("GPS".equals(GlobalVars.bizId))) {
      logoAsset = "aligame_logo.png";
    }
    logoView.setBackgroundDrawable(PageSectionComponent.getDrawable(context, logoAsset));
    return logoView;
  }
  
  protected View getTitleBackImage(Context context)
  {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
    LinearLayout backLayout = new LinearLayout(context);
    if (!LayoutDirection.isRtl()) {
      backLayout.setGravity(19);
    } else {
      backLayout.setGravity(21);
    }
    backLayout.setLayoutParams(layoutParams);
    // The icon is 25 units square and has a 5-unit margin on its leading side, both scaled by
    // screenWidth.
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(PageUtil.countIntByScreen(25, screenWidth), PageUtil.countIntByScreen(25, screenWidth));
    if (!LayoutDirection.isRtl()) {
      iconParams.setMargins(PageUtil.countIntByScreen(5, screenWidth), 0, 0, 0);
    } else {
      iconParams.setMargins(0, 0, PageUtil.countIntByScreen(5, screenWidth), 0);
    }
    ImageView backIcon = new ImageView(context);
    backIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
    backIcon.setLayoutParams(iconParams);
    if (!LayoutDirection.isRtl()) {
      backIcon.setBackgroundDrawable(PageSectionComponent.getDrawable(context, "uc.9game.back.png"));
    } else {
      // In right-to-left layouts the same back asset is loaded with a 180 rotation so it points
      // the other way.
      backIcon.setBackgroundDrawable(PageSectionComponent.getDrawable(context, "uc.9game.back.png", new float[] { 180.0F }));
    }
    backLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Sends parentPage as an empty message, the same message finish sends.
        BasePage.this.mHandler.sendEmptyMessage( BasePage.this.parentPage);
      }
    });
    backLayout.addView(backIcon);
    return backLayout;
  }
  
  public void init(Context context, Handler handler, Bundle data)
  {
    baseContext = context;
    mHandler = handler;
    mData = data;
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    screenWidth = windowManager.getDefaultDisplay().getWidth();
    int screenHeight = windowManager.getDefaultDisplay().getHeight();
    // Taking the smaller side keeps scaled sizes the same in portrait and landscape; for example,
    // a 1920x1080 display gives 1080 either way.
    if (screenWidth > screenHeight) {
      screenWidth = screenHeight;
    }
    // initLayout runs first, so initListener and initData can use the views it built.
    page = initLayout(context);
    initListener(context);
    initData(context);
    // When the root layout has no iv_back view, mBackBtn stays null and setBackVisible will throw
    // NullPointerException.
    mBackBtn = getParentRootLayout().findViewById(R.id.iv_back);
    if (mBackBtn != null) {
      mBackBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          ((Activity)BasePage.this.baseContext).onBackPressed();
        }
      });
    }
  }
  
  public void initTitleBar(TextView titleBarTxt, LinearLayout logoLayout)
  {
    try
    {
      // Exceptions thrown by the subclass setTitleText are caught and printed rather than passed
      // to the caller.
      setTitleText(titleBarTxt);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public abstract void onConfigurationChanged(Context context);
 
  protected void setLogoLayout(LinearLayout logoLayout) {}
  protected abstract void setTitleText(TextView titleBarTxt);
  
  protected void setBackVisible(int visibility)
  {
    // Needs the back button that init found; see init.
    mBackBtn.setVisibility(visibility);
  }
  
  public View getPage()
  {
    return page;
  }
  
  protected Drawable getDrawable(Context context, String asset, float... rotation)
  {
    Drawable drawable = null;
    try
    {
      // Returns null when loading the asset throws.
      drawable = PageSectionComponent.getDrawable(context, asset, rotation);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return drawable;
  }
  
  public Bundle getData()
  {
    return mData;
  }
  
  public void setData(Bundle data)
  {
    mData = data;
  }
  
  public void finish()
  {
    mHandler.sendEmptyMessage(parentPage);
  }
  
  protected void startPage(int toPageId, Bundle data, int parentPageId)
  {
    Message msg = new Message();
    // The handler reads what as the id of the page to open.
    msg.what = toPageId;
    msg.arg1 = parentPageId;
    // A null bundle leaves the message with no data. arg1 carries parentPageId.
    if (data != null) {
      msg.setData(data);
    }
    mHandler.sendMessage(msg);
  }
  
  protected void goToMainPageAndClearCache()
  {
    Message msg = new Message();
    // Message code 10000 is sent with arg1 -1 and no data.
    msg.what = 10000;
    msg.arg1 = -1;
    mHandler.sendMessage(msg);
  }
  
  protected void exitSDK(boolean withPrompt)
  {
    Message msg = new Message();
    msg.what = 1000;
    // arg1 is 1 when a prompt is requested and 0 otherwise, sent under code 1000.
    msg.arg1 = (withPrompt ? 1 : 0);
    // equalsIgnoreCase with the empty string matches only an empty tag, so a tag is attached only
    // when it has at least one character.
    if ((BASE_TAG != null) && (!"".equalsIgnoreCase(BASE_TAG)))
    {
      Bundle bundle = new Bundle();
      bundle.putString("EXIT_TAG", BASE_TAG);
      msg.setData(bundle);
    }
    mHandler.sendMessage(msg);
  }
  
  protected void startPageForResult(int toPageId, Bundle data, int parentPageId)
  {
    
  }
  
  public void call(Object... args) {}
  
  public boolean onBackPressed()
  {
    // Returns false by default; subclasses override it to report a different result.
    return false;
  }
  
  public boolean onCloseBtnClick()
  {
    return false;
  }
  
  public void onStart()
  {
    Logs.d(TAG, "onStart " + getClass().getName());
  }
  
  public void onStop()
  {
    Logs.d(TAG, "onStop " + getClass().getName());
  }
  
  public void onActivityStart() {}
  
  public View getParentContainer()
  {
    // Each parent view is looked up once by id and cached. A null result is looked up again on the
    // next call.
    if (container == null) {
      container = ((Activity)baseContext).findViewById(100002);
    }
    return container;
  }
  
  public View getParentRootLayout()
  {
    if (rootLayout == null) {
      rootLayout = ((Activity)baseContext).findViewById(100001);
    }
    return rootLayout;
  }
  
  public CustomScrollView getParentScrollView()
  {
    if (scrollView == null) {
      scrollView = ((CustomScrollView)((Activity)baseContext).findViewById(100006));
    }
    return scrollView;
  }
  
  public void onDestroy() {}
  
  public void onActivityResult(int requestCode, int resultCode, Intent data) {}
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
  
  protected void showFailDialog(String message)
  {
    Message msg = new Message();
    msg.what = 1001;
    msg.obj = message;
    msg.arg1 = 1000;
    // Routed through the Message overload, so a subclass overriding that overload also sees
    // failures raised by message text.
    showFailDialog(msg);
  }
  
  protected void showFailDialog(Message msg)
  {
    mHandler.sendMessage(msg);
  }
  
  public void onPagePrepare() {}
  
  protected String getStringResource(String key)
  {
    String text = "";
    try
    {
      text = LocaleStrings.get(key);
    }
    catch (Exception e) {}
    return text;
  }
  
  public String getPageTag()
  {
    return BASE_TAG;
  }
  
  public int getParentPageId()
  {
    return parentPage;
  }
  
  public int getPageId()
  {
    return pageId;
  }
  
  public void setParentPageId(int parentPageId)
  {
    // Changes where finish and the back icon navigate.
    parentPage = parentPageId;
  }
}
